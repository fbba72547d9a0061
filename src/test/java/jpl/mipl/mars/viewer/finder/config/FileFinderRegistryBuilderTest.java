/*
 * Loads the finder registry through FileFinderRegistrySource and FileFinderRegistryBuilder. The
 * first test checks that the shipped registry lists the expected types, that each entry has a
 * description, a root hint and a MarsImageFileFinder class with a String constructor, and that
 * local finders built over an empty folder report their registry name. The second writes its own
 * file, points file.finder.config at it, and checks parsing and that non-XML gives an empty
 * registry.
 */
package jpl.mipl.mars.viewer.finder.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The finder registry: the shipped filefinder.xml, and another file named by file.finder.config. */
public class FileFinderRegistryBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new source on each call means a file.finder.config set just before load() takes effect.
	 */
	static FileFinderRegistry load() {
		FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
		builder.build(new FileFinderRegistrySource().getInputStream());
		return builder.getRegistry();
	}

	@Test
	public void shippedRegistryNamesFinderClassesAndLocalOnesByTheTypeTheyReport() throws Exception {
		FileFinderRegistry registry = load();
		List<String> names = Arrays.asList(registry.getFileFinderNames());
		assertTrue(names.containsAll(Arrays.asList("MSL_FLAT", "MSL_ODS", "M20_FLAT", "M20_OCS_LOCAL", "MER_FLAT", "MER_OSS",
				"PHX_FLAT", "NSYT_FLAT", "MSL_PDS_UBER_LOCAL", "MER_PDS_UBER_LOCAL", "MSL_ODS_W10N", "M20_OCS_S3")));
		String root = tmp.getRoot().getAbsolutePath();
		int made = 0;
		for (String name : names) {
			FileFinderInfo info = registry.getFileFinderInfo(name);
			assertNotNull(name, info.getDescription());
			assertNotNull(name, info.getRootHint());
			Class<?> clazz = Class.forName(info.getFileFinderClass());
			assertTrue(name, MarsImageFileFinder.class.isAssignableFrom(clazz));
			// Remote finders are only checked for a String constructor and are never built.
			if (!info.isLocal()) {
				clazz.getConstructor(String.class);
				continue;                         // remote finders need their server
			}
			MarsImageFileFinder finder;
			try {
				// The root is empty, so finders that need a particular layout throw
				// FileFinderException, which reflection wraps in InvocationTargetException.
				finder = (MarsImageFileFinder) clazz.getConstructor(String.class).newInstance(root);
			} catch (java.lang.reflect.InvocationTargetException itEx) {
				assertTrue(name, itEx.getCause() instanceof FileFinderException);  // root of another shape
				continue;
			}
			// The registry key and the type a finder reports must match.
			assertEquals(name, finder.getType());
			assertTrue(name, finder.isLocal());
			made++;
		}
		// More than 40 local finders must build over the empty root, so the FileFinderException
		// skip cannot hide a broad failure.
		assertTrue("" + made, made > 40);
	}

	@Test
	public void configPropertyPointsTheSourceAtAnotherFile() throws Exception {
		File xml = tmp.newFile("finders.xml");
		// NO_CLASS has no class attribute and is dropped, leaving X_W10N as the only name.
		Files.write(xml.toPath(), Arrays.asList("<filefinders>",
				" <filefinder type=\"X_W10N\" class=\"a.b.XFinder\" local=\"false\" secure=\"true\">",
				"  <description>X images,\n     remote</description><roothint>http://host/x/</roothint>",
				" </filefinder>",
				" <filefinder type=\"NO_CLASS\"/>",
				"</filefinders>"));
		System.setProperty("file.finder.config", xml.getAbsolutePath());
		FileFinderRegistry registry;
		try {
			registry = load();
		} finally {
			// Cleared in finally so later loads read the shipped registry again.
			System.clearProperty("file.finder.config");
		}
		assertArrayEquals(new String[] {"X_W10N"}, registry.getFileFinderNames());
		FileFinderInfo info = registry.getFileFinderInfo("X_W10N");
		assertEquals("a.b.XFinder", info.getFileFinderClass());
		// The newline and indentation inside the description collapse to one space.
		assertEquals("X images, remote", info.getDescription());
		assertEquals("http://host/x/", info.getRootHint());
		assertFalse(info.isLocal());
		assertTrue(info.isSecure());
		// The configured file replaces the shipped registry rather than adding to it.
		assertNull(registry.getFileFinderInfo("MSL_FLAT"));

		// a file that is not XML gives an empty registry
		Files.write(xml.toPath(), Arrays.asList("not xml"));
		System.setProperty("file.finder.config", xml.getAbsolutePath());
		try {
			// A parse failure gives an empty registry instead of throwing.
			assertEquals(0, load().getFileFinderNames().length);
		} finally {
			System.clearProperty("file.finder.config");
		}
	}
}
