/*
 * Runs the simple and PDS description reports on the description file found on the classpath and
 * checks which sections each prints. It then checks that every configured image type has a
 * description, and that the miv.image.description.config property makes the loader read another
 * file instead.
 */
package jpl.mipl.mars.viewer.image.desc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The description reports on the shipped image_descriptions.xml, and the
 * description file that the miv.image.description.config setting names.
 */
public class DescriptionsReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * toURI turns the resource URL into a file path with escaped characters decoded.
	 */
	static String shippedFile() throws Exception {
		return new File(ImageDescriptionLoader.class.getResource(
				"/jpl/mipl/mars/viewer/image/desc/image_descriptions.xml").toURI()).getPath();
	}

	/**
	 * Captures what the chosen report's main prints; System.out is restored in finally.
	 */
	static String run(boolean pds, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			if (pds)
				DescriptionsPdsReport.main(args);
			else
				DescriptionsSimpleReport.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void reportsPrintTheShippedDescriptions() throws Exception {
		// The second argument selects the section: gen prints only the general text, ovis the
		// overlay text, ctrl the controls.
		String simple = run(false, shippedFile(), "gen");
		assertTrue(simple, simple.contains("Image type id: range\n\nGeneral:\n\tDistance in meters"));
		assertTrue(simple, !simple.contains("Visualization:"));
		String ovis = run(false, shippedFile(), "ovis");
		assertTrue(ovis, ovis.contains("Overlay:\n\tHue over the intensity") && !ovis.contains("Controls:"));
		String ctrl = run(false, shippedFile(), "ctrl");
		assertTrue(ctrl, ctrl.contains("Controls:\n\tContour width") && !ctrl.contains("Overlay:"));

		// The PDS report takes just the file and lists types by mission, with their product type
		// identifiers.
		String pds = run(true, shippedFile());
		assertTrue(pds, pds.contains("MISSION: NSYT\n"));
		assertTrue(pds, pds.contains("Instrument deployment tilt: Tilt of a deployed instrument"));
		assertTrue(pds, pds.matches("(?s).*Product Type Identifiers: \\n \\+ RNG: Distance in meters.*"));
	}

	@Test
	public void everyImageTypeHasADescription() throws Exception {
		// Without the property, the loader reads the shipped descriptions.
		ImageDescriptions descs = new ImageDescriptionLoader().getImageDescriptions();
		for (String id : ImageConfigurationSingleton.getConfiguration().getImageLookup().getImageIds())
			assertNotNull(id, descs.getImageDescription(id));
	}

	@Test
	public void settingNamesTheDescriptionFile() throws Exception {
		File file = tmp.newFile("descs.xml");
		FileWriter w = new FileWriter(file);
		w.write("<image_descriptions><image_description id=\"range\"><general>Own</general>"
				+ "</image_description></image_descriptions>");
		w.close();
		System.setProperty("miv.image.description.config", file.getPath());
		try {
			ImageDescriptions descs = new ImageDescriptionLoader().getImageDescriptions();
			// The named file replaces the shipped descriptions rather than adding to them, so only
			// its one id is left.
			assertEquals(1, descs.getIds().length);
			assertEquals("Own", descs.getImageDescription("range").getDescription());
		} finally {
			// Cleared in finally so other tests load the shipped file again.
			System.clearProperty("miv.image.description.config");
		}
	}
}
