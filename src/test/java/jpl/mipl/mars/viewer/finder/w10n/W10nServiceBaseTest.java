/*
 * Serves a temporary tree through the W10n stub and reads it with the W10nServiceBase methods of
 * an MSL PDS mosaic session service. start and stop give each test a fresh tree and server: one
 * sol folder with an IMG, an LBL and a thumbs folder, plus an empty sibling sol. File listings
 * give files with location, size and time. Folder listings give folders, and a glob as the last
 * path part filters the names.
 */
package jpl.mipl.mars.viewer.finder.w10n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic.MslPdsMosaicW10nSessionFileSystemService;
import jpl.mipl.mars.viewer.security.CredentialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/** W10n folder listings (JSON) read into located file resources, through the W10n stand-in. */
public class W10nServiceBaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	W10nStubServer server;
	String root;
	/**
	 * JUnit makes a new instance per test, so each test gets its own service, built here with
	 * null.
	 */
	W10nServiceBase service = new MslPdsMosaicW10nSessionFileSystemService(null);

	@Before
	public void start() throws Exception {
		File sol = tmp.newFolder("NCAM", "SOL00086");
		Files.write(new File(sol, "N_A086_0_0086ML0004900000E1_DXXX.IMG").toPath(), new byte[10]);
		Files.write(new File(sol, "N_A086_0_0086ML0004900000E1_DXXX.LBL").toPath(), new byte[3]);
		new File(sol, "thumbs").mkdir();
		tmp.newFolder("NCAM", "SOL00087");
		// Clears any stored credential so requests reach the stub without one.
		CredentialManager.getManager().setCredential(null);
		server = new W10nStubServer(tmp.getRoot(), null, null);
		// Port 0 picks a free port, and root is built from the port the stub bound.
		server.start(0);
		root = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void folderListingGivesFilesWithLocationSizeAndTimeAndFolders() throws Exception {
		List<FileResource> files = service.queryFiles(new URL(root + "NCAM/SOL00086/"));
		// Two files, IMG then LBL. The thumbs folder is not among the files.
		assertEquals(2, files.size());
		FileResource img = files.get(0);
		assertEquals("N_A086_0_0086ML0004900000E1_DXXX.IMG", img.getName());
		assertEquals(root + "NCAM/SOL00086/N_A086_0_0086ML0004900000E1_DXXX.IMG", img.getLocation());
		assertEquals(10, img.getSize());
		long mtime = new File(tmp.getRoot(), "NCAM/SOL00086/N_A086_0_0086ML0004900000E1_DXXX.IMG").lastModified();
		// Both times are divided by 1000, so only whole seconds must agree.
		assertEquals(mtime / 1000, img.getModificationTime() / 1000);

		List<FileResource> folders = service.queryFolders(new URL(root + "NCAM/"));
		assertEquals(2, folders.size());
		// Folder locations carry no trailing slash, and SOL00087 comes second after SOL00086.
		assertEquals(root + "NCAM/SOL00087", folders.get(1).getLocation());
	}

	@Test
	public void globListingLocatesMatchingFilesInItsFolder() throws Exception {
		// The glob N_*.IMG keeps the IMG and drops the LBL. The location is the file in its
		// folder, not a path under the glob.
		List<FileResource> files = service.queryFiles(new URL(root + "NCAM/SOL00086/N_*.IMG/"));
		assertEquals(1, files.size());
		assertEquals(root + "NCAM/SOL00086/N_A086_0_0086ML0004900000E1_DXXX.IMG", files.get(0).getLocation());
	}

	@Test
	public void emptyOrMissingFolderGivesNoFiles() throws Exception {
		assertTrue(service.queryFiles(new URL(root + "NCAM/SOL00087/")).isEmpty());
		// A sol folder that does not exist gives an empty list, not an error.
		assertTrue(service.queryFiles(new URL(root + "NCAM/SOL09999/")).isEmpty());
	}
}
