/*
 * Checks FileFinderUtil.testFileFinderRoot with two registered types: MSL_ODS takes a local
 * directory and MSL_ODS_W10N takes a URL. An accepted root comes back as an absolute path, or as
 * the URL as given. A refused one throws FileFinderException, whose errno tells which case it was.
 */
package jpl.mipl.mars.viewer.finder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistrySource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The root check of the finder chooser: a directory for local types, a URL for remote ones. */
public class FileFinderUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the refusal's errno, or fails the test if the root is accepted. fail always throws,
	 * so the return 0 is never reached.
	 */
	static int errno(FileFinderInfo info, String root) {
		try {
			FileFinderUtil.testFileFinderRoot(info, root);
		} catch (FileFinderException ffEx) {
			return ffEx.getErrno();
		}
		fail(root + " accepted");
		return 0;
	}

	@Test
	public void missingDirectoryOrBadUrlIsRefused() throws Exception {
		FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
		builder.build(new FileFinderRegistrySource().getInputStream());
		FileFinderRegistry registry = builder.getRegistry();
		FileFinderInfo local = registry.getFileFinderInfo("MSL_ODS");
		FileFinderInfo remote = registry.getFileFinderInfo("MSL_ODS_W10N");

		// The local check returns the absolute path of the directory.
		assertEquals(tmp.getRoot().getAbsolutePath(), FileFinderUtil.testFileFinderRoot(local, tmp.getRoot().getPath()));
		// Expected errnos: -3011 for a missing directory, -3009 for an empty root and -3024 for a
		// local path given to the remote type.
		assertEquals(-3011, errno(local, new File(tmp.getRoot(), "missing").getPath()));
		assertEquals(-3009, errno(local, ""));
		assertEquals("http://host:8080/ods/", FileFinderUtil.testFileFinderRoot(remote, "http://host:8080/ods/"));
		assertEquals(-3024, errno(remote, tmp.getRoot().getPath()));
	}
}
