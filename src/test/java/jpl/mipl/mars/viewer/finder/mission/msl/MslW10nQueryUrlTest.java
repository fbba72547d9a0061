/*
 * Checks how the MSL W10n services turn a root URL, a sol and instruments into query URLs, and
 * reads results back through a W10nStubServer that serves the temporary folder. The first test
 * only builds URLs and starts no server. The other two start the stub on a free port and stop it
 * in finally, so a failed assert leaves no server running. The search service and the session
 * search service are expected to give the same located file for one search URL.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmW10nSessionSearchService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/** The W10n query URLs of the MSL ODS tree, and a search's results read back. */
public class MslW10nQueryUrlTest {

	/**
	 * Holds the sol tree the stub serves. It is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A left full-frame NCAM EDR. Its frame part F0050104NCAM is what the RDR pattern below
	 * matches.
	 */
	static final String EDR = "NLA_404029620EDR_F0050104NCAM00105M1.IMG";

	@Test
	public void folderUrlsFollowTheSolTreeAndRdrPattern() throws Exception {
		// This root is only used to build URLs, and no server runs in this test.
		URL root = new URL("http://127.0.0.1:1/ods/");
		MslW10nSessionFileSystemService fs = new MslW10nSessionFileSystemService(root);
		// One EDR folder URL per instrument, in the order given, under sol/<sol>/opgs/edr/.
		URL[] edr = fs.getEdrQueryUrls(root, "00086", new String[] {"ncam", "fcam"});
		assertEquals("http://127.0.0.1:1/ods/sol/00086/opgs/edr/ncam/", edr[0].toString());
		assertEquals("http://127.0.0.1:1/ods/sol/00086/opgs/edr/fcam/", edr[1].toString());
		// An RDR query gives two glob URLs, each ending in a slash: the pattern in the
		// instrument's edr folder, then in its rdr folder.
		URL[] rdr = fs.getRdrQueryUrls(root, new URL(edr[0] + EDR), "00086", "ncam", "NL*_F0050104NCAM*.IMG");
		assertEquals("http://127.0.0.1:1/ods/sol/00086/opgs/edr/ncam/NL*_F0050104NCAM*.IMG/", rdr[0].toString());
		assertEquals("http://127.0.0.1:1/ods/sol/00086/opgs/rdr/ncam/NL*_F0050104NCAM*.IMG/", rdr[1].toString());
	}

	@Test
	public void searchQueryFindsTheSolsEdrs() throws Exception {
		// The stub serves the tree as it lies on disk, so the file is at sol/00086/opgs/edr/ncam.
		File ncam = tmp.newFolder("sol", "00086", "opgs", "edr", "ncam");
		Files.write(new File(ncam, EDR).toPath(), new byte[7]);
		tmp.newFolder("sol", "00086", "opgs", "edr", "fcam");
		W10nStubServer server = new W10nStubServer(tmp.getRoot(), null, null);
		// Port 0 lets the stub pick a free port, read back with getPort.
		server.start(0);
		try {
			String root = "http://127.0.0.1:" + server.getPort() + "/";
			URL[] urls = new MslW10nSessionSearchService(null).getEdrQueryUrls(new URL(root), "00086", new String[] {"ncam"});
			String url = urls[0].toString();
			// The search URL carries JSON output and paging (start 0, limit 500), then the query.
			// The query is Base64 and then URL encoded, so it is decoded in reverse order here.
			assertEquals(root + "search/?output=json&start=0&limit=500&query=", url.substring(0, url.indexOf("query=") + 6));
			// The decoded query asks for leaf files whose path lies in the sol's ncam edr folder
			// and ends in IMG. The trailing space is part of the expected text.
			assertEquals("w10n.type:fs.dir AND type:leaf AND (path:/*sol/00086/opgs/edr/ncam/*IMG ) ",
					new String(Base64.getDecoder().decode(URLDecoder.decode(url.substring(url.indexOf("query=") + 6), "UTF-8"))));

			// The result is located at the root plus the file's path, not at the search URL, and
			// has the 7 bytes written above.
			List<FileResource> found = new MslW10nSearchService(null).queryFiles(urls[0]);
			assertEquals(1, found.size());
			assertEquals(EDR, found.get(0).getName());
			assertEquals(root + "sol/00086/opgs/edr/ncam/" + EDR, found.get(0).getLocation());
			assertEquals(7, found.get(0).getSize());

			List<FileResource> listed = new MslW10nSessionSearchService(null).queryFiles(urls[0]);
			assertEquals(1, listed.size());
			assertEquals(root + "sol/00086/opgs/edr/ncam/" + EDR, listed.get(0).getLocation());
			assertEquals(7, listed.get(0).getSize());
		} finally {
			server.stop();
		}
	}

	@Test
	public void mmmSearchQueryFindsTheSolsEdrs() throws Exception {
		// A Malin-style name in the soas tree, under mcam. The first URL is for mcam, so it alone
		// holds this file.
		String edr = "0005ML0000100000E1_DXXX.IMG";
		Files.write(new File(tmp.newFolder("sol", "00005", "soas", "edr", "mcam"), edr).toPath(), new byte[7]);
		W10nStubServer server = new W10nStubServer(tmp.getRoot(), null, null);
		server.start(0);
		try {
			String root = "http://127.0.0.1:" + server.getPort() + "/";
			MmmW10nSessionSearchService search = new MmmW10nSessionSearchService(null);
			URL[] urls = search.getEdrQueryUrls(new URL(root), "00005", new String[] {"mcam", "mhli", "mrdi"});
			List<FileResource> listed = search.queryFiles(urls[0]);
			assertEquals(1, listed.size());
			assertEquals(root + "sol/00005/soas/edr/mcam/" + edr, listed.get(0).getLocation());
		} finally {
			server.stop();
		}
	}
}
