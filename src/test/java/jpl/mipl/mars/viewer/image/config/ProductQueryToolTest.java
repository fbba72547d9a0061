package jpl.mipl.mars.viewer.image.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * ProductQueryTool on the shipped image_config.xml, and the image type
 * lookup by product type and mission it prints.
 */
public class ProductQueryToolTest {

	/**
	 * Runs the tool's main with one argument (none for null) and returns what it printed.
	 * System.out is restored in finally even if main throws.
	 */
	static String run(String arg) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ProductQueryTool.main(arg == null ? new String[0] : new String[] { arg });
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void printsMissionsImageTypesAndProductTypes() {
		String missions = run("-missions");
		// Each mission is printed on its own line, indented by two spaces.
		for (String ns : new String[] { "MER:", "MSL:", "M20:", "NSYT:", "PHX:", "COLDARM:", "MSL-MMM:" })
			assertTrue(missions, missions.contains("  " + ns + "\n"));

		String types = run("-imagetypes");
		// (?s) lets .* run across lines. An image type line holds the id, the quoted name and the
		// quoted description.
		assertTrue(types, types.matches("(?s).*\\n   range +'Range' +'Distance in meters.*"));
		assertTrue(types, types.contains("nsyttilt"));

		String rng = run("MSL:RNG");
		assertTrue(rng, rng.matches("(?s)   MSL:RNG +range +Distance in meters.*"));
		// a product type of two missions with different image types: one line per mission
		String rst = run("RST");
		// MER's line must come before PHX's.
		assertTrue(rst, rst.matches("(?s)   MER:RST +default .*\\n   PHX:RST +reach .*"));
	}

	@Test
	public void imageTypeIsLookedUpByProductTypeAndMission() throws Exception {
		ImageConfiguration config = ImageConfigurationSingleton.getConfiguration();
		assertEquals("range", config.getImageTypeId("MSL", "RNG"));
		// Without a mission, a product type held by one mission only still resolves, bare or as
		// MISSION:TYPE.
		assertEquals("range", config.getImageTypeId(null, "RNG"));
		assertEquals("range", config.getImageTypeId(null, "MSL:RNG"));
		// mission contexts extend the common one; some types belong to one mission only
		assertEquals("nsyttilt", config.getImageTypeId("NSYT", "ITL"));
		assertNull(config.getImageTypeId("MSL", "ITL"));
		assertEquals("default", config.getImageTypeId("MER", "RST"));
		assertEquals("reach", config.getImageTypeId("PHX", "RST"));
		// a combined finder's namespaces are tried in turn
		assertEquals("reach", config.getImageTypeId("MSL,PHX", "RST"));
		assertNull(config.getImageTypeId("MSL", "FOO"));
		assertNull(config.getImageTypeId(null, "FOO"));
		// Without a mission, a product type found in two namespaces throws errno 2 and names both.
		// They are sorted so the check does not depend on their order.
		try {
			config.getImageTypeId(null, "RST");
			fail("ambiguous product type");
		} catch (ImageTypeLookupException ex) {
			assertEquals(2, ex.getErrno());
			String[] ns = ex.getNamespaces();
			Arrays.sort(ns);
			assertArrayEquals(new String[] { "MER", "PHX" }, ns);
		}
	}
}
