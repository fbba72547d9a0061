package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.RenderedOp;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.io.vicar.VicarLabel;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class RenderedOpLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected DOMutils dom = new DOMutils();

	/** VICAR label text of the items, padded to a whole number of records. */
	protected static byte[] vicarLabel(String items, int recsize) {
		int size = (20 + items.length()) / recsize * recsize + recsize;
		byte[] label = new byte[size];
		byte[] text = (String.format("LBLSIZE=%-12d", size) + items).getBytes();
		System.arraycopy(text, 0, label, 0, text.length);
		return label;
	}

	static File write(File file, byte[]... parts) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (byte[] part : parts)
				out.write(part);
		}
		return file;
	}

	protected Document label(File file) throws Exception {
		IIOMetadata md = IIOImageUtils.getImage(file.getPath()).getMetadata();
		return (Document) md.getAsTree(md.getNativeMetadataFormatName());
	}

	@Test
	public void loadsVicarImageAndLabel() throws Exception {
		// 2 bands of 2 lines x 3 HALF samples, band-interleaved by line, little-endian;
		// one binary label record first, and 2 binary prefix bytes before each line
		int recsize = 2 + 3 * 2;
		ByteBuffer data = ByteBuffer.allocate(recsize * 5).order(ByteOrder.LITTLE_ENDIAN);
		data.position(recsize);
		for (int line = 0; line < 2; line++)
			for (int band = 0; band < 2; band++) {
				data.putShort((short) 0x7f7f);
				for (int s = 0; s < 3; s++)
					data.putShort((short) (-1000 * band + 10 * line + s));
			}
		File file = write(new File(tmp.getRoot(), "IMAGE.VIC"), vicarLabel("FORMAT='HALF' TYPE='IMAGE' ORG='BIL' NL=2 NS=3 NB=2 "
				+ "NBB=2 NLB=1 RECSIZE=8 INTFMT='LOW' REALFMT='RIEEE' PROPERTY='IDENTIFICATION' "
				+ "INSTRUMENT_ID='MAST_LEFT' FILTER_NAME=('L0','it''s') TASK='TEST' USER='me' ", recsize),
				data.array());

		RenderedOp image = RenderedOpLoader.loadImage(file.getPath());
		Raster r = image.getData();
		assertEquals(DataBuffer.TYPE_SHORT, r.getSampleModel().getDataType());
		assertEquals(2, r.getNumBands());
		assertArrayEquals(new int[] { 0, 1, 2, 10, 11, 12 }, r.getSamples(0, 0, 3, 2, 0, (int[]) null));
		assertArrayEquals(new int[] { -1000, -999, -998, -990, -989, -988 }, r.getSamples(0, 0, 3, 2, 1, (int[]) null));

		Document label = label(file);
		assertEquals("MAST_LEFT", dom.getItemValue(label, "//PROPERTY[@name='IDENTIFICATION']/item[@key='INSTRUMENT_ID']"));
		assertEquals("(L0,it's)", dom.getItemValue(label, "//item[@key='FILTER_NAME']"));
		assertEquals("me", dom.getItemValue(label, "//TASK[@name='TEST']/item[@key='USER']"));
	}

	/**
	 * Writes IMAGE.IMG: a PDS label (INSTRUMENT_ID, GROUP TELEMETRY, IMAGE
	 * object), the embedded VICAR label (CAMERA_SERIAL) at byte 601, then 2
	 * lines of 3 unsigned 16-bit samples 40000..40005 from record 121.
	 */
	static File writePdsWithVicarLabel(File dir) throws Exception {
		String pds = "PDS_VERSION_ID = PDS3\r\nRECORD_TYPE = FIXED_LENGTH\r\nRECORD_BYTES = 6\r\n"
				+ "/* the VICAR label follows the PDS label */\r\n"
				+ "^IMAGE_HEADER = 601 <BYTES>\r\n^IMAGE = 121\r\n"
				+ "INSTRUMENT_ID = \"MAST_RIGHT\"\r\nGROUP = TELEMETRY\r\n  SOL = 12\r\nEND_GROUP = TELEMETRY\r\n"
				+ "OBJECT = IMAGE\r\n  LINES = 2\r\n  LINE_SAMPLES = 3\r\n  SAMPLE_TYPE = MSB_UNSIGNED_INTEGER\r\n"
				+ "  SAMPLE_BITS = 16\r\n  BANDS = 1\r\n  BAND_STORAGE_TYPE = BAND_SEQUENTIAL\r\n"
				+ "END_OBJECT = IMAGE\r\nEND\r\n";
		byte[] pdsLabel = new byte[600];
		java.util.Arrays.fill(pdsLabel, (byte) ' ');
		System.arraycopy(pds.getBytes(), 0, pdsLabel, 0, pds.length());
		byte[] vicar = vicarLabel("FORMAT='HALF' NL=2 NS=3 NB=1 PROPERTY='CAMERA' CAMERA_SERIAL=(31,'X') ", 120);
		ByteBuffer data = ByteBuffer.allocate(12);
		for (int i = 0; i < 6; i++)
			data.putShort((short) (40000 + i));
		return write(new File(dir, "IMAGE.IMG"), pdsLabel, vicar, data.array());
	}

	@Test
	public void loadsPdsImageWithEmbeddedVicarLabel() throws Exception {
		File file = writePdsWithVicarLabel(tmp.getRoot());

		RenderedOp image = RenderedOpLoader.loadImage(file.getPath());
		Raster r = image.getData();
		assertArrayEquals(new int[] { 40000, 40001, 40002, 40003, 40004, 40005 }, r.getSamples(0, 0, 3, 2, 0, (int[]) null));

		Object prop = image.getProperty("vicar_label");
		assertTrue(prop instanceof VicarLabel);
		Document vicarDoc = dom.getNewDocument();
		((VicarLabel) prop).toXML(vicarDoc);
		assertEquals("(31,X)", dom.getItemValue(vicarDoc, "//item[@key='CAMERA_SERIAL']"));

		Document label = label(file);
		assertEquals("MAST_RIGHT", dom.getItemValue(label, "//item[@key='INSTRUMENT_ID']"));
		assertEquals("12", dom.getItemValue(label, "//GROUP[@name='TELEMETRY']/item[@key='SOL']"));
		assertEquals("3", dom.getItemValue(label, "//OBJECT[@name='IMAGE']/item[@key='LINE_SAMPLES']"));
	}
}
