/*
 * Runs TerrainLabelSettingsExtractor on small VICAR files whose labels carry classifier names,
 * hues and indices, and captures what it prints: one "Entry" line per label with the name, a hue
 * number and the index.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TerrainLabelSettingsExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a one-line BYTE VICAR image whose label holds the given items. */
	protected File writeVicar(String name, String items) throws Exception {
		return VicarTestFiles.write(new File(tmp.getRoot(), name), 4, 1, 1, false, items, (b, x, y) -> 0);
	}

	/**
	 * Redirects System.out to a buffer for the run and restores it in finally, even when main
	 * throws.
	 */
	protected String runMain(File file) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TerrainLabelSettingsExtractor.main(new String[] { file.getPath() });
		} finally {
			System.setOut(stdout);
		}
		// Carriage returns are dropped so the expected text holds with either line separator.
		return buf.toString().replace("\r", "");
	}

	@Test
	public void printsNameHueValueTablesOfClassAndConfidenceLabels() throws Exception {
		File cls = writeVicar("N_TER_0001.VIC", "PROPERTY='TERRAIN' CLASSIFIER_VERSION='2.1' "
				+ "CLASSIFIER_LABEL_INDEX=(0,1,7) CLASSIFIER_LABEL_INDEX_NAME=('SAND','BED__ROCK','X') "
				+ "CLASSIFIER_LABEL_HUE=('#FF0000','#00FF00','#0000FF') ");
		// The hues match degrees scaled to 255 and truncated: red gives 0, green 85, blue 170; the
		// double underscore prints as a space.
		assertEquals("Entry 0: SAND 0 0\nEntry 1: BED ROCK 85 1\nEntry 2: X 170 7\n", runMain(cls));

		// confidence images name their bands under other keys
		File conf = writeVicar("N_TEN_0001.VIC", "PROPERTY='TERRAIN' CLASSIFIER_BAND_INDEX=(1,2) "
				+ "CLASSIFIER_BAND_INDEX_NAME=('SOIL','SKY') CLASSIFIER_BAND_HUE=('#00FFFF','bad') ");
		// Cyan reads 127, and the unparsable 'bad' gives 0.
		assertEquals("Entry 0: SOIL 127 1\nEntry 1: SKY 0 2\n", runMain(conf));
	}
}
