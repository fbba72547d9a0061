/*
 * Loads the preset registry through FinderPresetRegistryBuilder and FinderPresetRegistrySource.
 * The first test loads the shipped presets and checks them against the file finder registry. The
 * second loads a test file that the finder.preset.config property points the source at. That
 * property is set before load creates the source and cleared in finally.
 */
package jpl.mipl.mars.viewer.finder.preset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistrySource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The preset registry: the shipped finderpreset.xml, and another file named by finder.preset.config. */
public class FinderPresetRegistryBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a fresh registry on each call. When finder.preset.config is set, the source reads the
	 * file it names, so callers set it first.
	 */
	static FinderPresetRegistry load() {
		FinderPresetRegistryBuilder builder = FinderPresetRegistryBuilder.builder();
		builder.build(new FinderPresetRegistrySource().getInputStream());
		return builder.getRegistry();
	}

	@Test
	public void shippedPresetsNameRegisteredFinderTypes() {
		FinderPresetRegistry presets = load();
		FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
		builder.build(new FileFinderRegistrySource().getInputStream());
		FileFinderRegistry finders = builder.getRegistry();
		// Every shipped preset must name a finder type the finder registry knows, and must be
		// found by its id as well as its name.
		assertTrue(presets.getSize() > 0);
		assertFalse(presets.isSimpleView());
		assertNotNull(presets.getPresetInfoById(presets.getInitialPreset()));
		for (String name : presets.getPresetNames()) {
			FileFinderPreset preset = presets.getPresetInfoByName(name);
			// The preset name is the assert message, so a failure names the preset.
			assertNotNull(name, finders.getFileFinderInfo(preset.getFinderType()));
			assertEquals(preset, presets.getPresetInfoById(preset.getId()));
		}
	}

	@Test
	public void configPropertyPointsTheSourceAtAnotherFile() throws Exception {
		File xml = tmp.newFile("presets.xml");
		// Preset a has a name, b has none and c has no findertype. The initial id gone names no
		// preset.
		Files.write(xml.toPath(), Arrays.asList("<presets initial=\"gone\" simpleview=\"true\">",
				" <preset id=\"a\" name=\"Sol tree A\"><description>A</description>",
				"  <findertype>MSL_ODS</findertype><location>/data/ods</location></preset>",
				" <preset id=\"b\"><findertype>MER_FLAT</findertype><location>/data/mer</location></preset>",
				" <preset id=\"c\" name=\"no type\"><location>/data/c</location></preset>",
				"</presets>"));
		System.setProperty("finder.preset.config", xml.getAbsolutePath());
		FinderPresetRegistry presets;
		try {
			presets = load();
		} finally {
			System.clearProperty("finder.preset.config");
		}
		// b, which has no name, is listed under its id. c, which has no finder type, is left out.
		assertArrayEquals(new String[] {"Sol tree A", "b"}, presets.getPresetNames());
		assertTrue(presets.isSimpleView());
		assertNull(presets.getInitialPreset());           // 'gone' is not listed
		FileFinderPreset a = presets.getPresetInfoByName("Sol tree A");
		assertEquals("a", a.getId());
		assertEquals("MSL_ODS", a.getFinderType());
		assertEquals("/data/ods", a.getFinderLocation());
		assertEquals("MER_FLAT", presets.getPresetInfoById("b").getFinderType());
		// c is dropped entirely, not only from the names.
		assertNull(presets.getPresetInfoById("c"));
	}
}
