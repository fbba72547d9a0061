package jpl.mipl.mars.viewer.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jpl.mipl.mars.viewer.awss3.LocalS3;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;
import jpl.mipl.mars.viewer.security.CredentialManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/**
 * FileFinderCrawler over a W10n root (W10n stand-in, with login) and an S3 root (s3proxy),
 * both on this machine; the first chunk of sols, as its main crawls them.
 */
public class FileFinderCrawlerRemoteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void touch(File dir, String name) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), new byte[] {1});
	}

	static FileFinderCrawler crawler(String type, String root) throws Exception {
		FileFinderCrawler crawler = new FileFinderCrawler(MarsImageFileFinderFactory.createInstance(type, root));
		// The test data use sols and days 5 to 12, which the tests expect within the first chunk
		// of 20.
		crawler.setChunkSize(20);
		return crawler;
	}

	@Test
	public void findsTheSolsHoldingDataOfAW10nTree() throws Exception {
		File ods = new File(tmp.getRoot(), "ods/sol");
		touch(new File(ods, "00005/opgs/edr/ncam"), "NLB_414937000EDR_F0151392NCAM00270M1.IMG");
		touch(new File(ods, "00012/opgs/edr/fcam"), "FLB_415500000EDR_F0160000FHAZ00100M1.IMG");
		// This sol's only file is not a product name, so it must not count as holding data.
		touch(new File(ods, "00009/opgs/edr/ncam"), "README.TXT");
		W10nStubServer server = new W10nStubServer(tmp.getRoot(), "miv", "secret");
		server.start(0);
		// The shared credential manager is reset, and the login user and password are supplied as
		// system properties. The finally block undoes both, so later tests see neither.
		CredentialManager.getManager().setCredential(null);
		System.setProperty("miv.auth.ui.username", "miv");
		System.setProperty("miv.auth.ui.password", "secret");
		try {
			FileFinderCrawler crawler = crawler("MSL_ODS_W10N", "http://127.0.0.1:" + server.getPort() + "/ods/");
			assertEquals(Arrays.asList(5, 12), crawler.getPopulatedSols().solsWithData);
		} finally {
			System.clearProperty("miv.auth.ui.username");
			System.clearProperty("miv.auth.ui.password");
			CredentialManager.getManager().setCredential(null);
			server.stop();
		}
	}

	@Test
	public void findsTheDaysHoldingDataOfAnS3Bucket() throws Exception {
		// The bucket folder comes from LocalS3, and the year path below it matches the key prefix
		// in the root URL given to the crawler.
		File year = new File(LocalS3.get().bucket("crawlbucket"), "msl/ocs/2017");
		touch(new File(year, "005/opgs/edr/ncam"), "NLB_414937000EDR_F0151392NCAM00270M1.IMG");
		touch(new File(year, "012/opgs/edr/fcam"), "FLB_415500000EDR_F0160000FHAZ00100M1.IMG");
		// Day 7 exists only as an empty folder, so it must not be reported.
		new File(year, "007/opgs/edr/ncam").mkdirs();
		// The URL names the bucket and prefix, while the files exist only in the local bucket.
		FileFinderCrawler crawler = crawler("MSL_OCS_S3", "http://s3-us-west-2.amazonaws.com/crawlbucket/msl/ocs/2017/");
		assertEquals(Arrays.asList(5, 12), crawler.getPopulatedSols().solsWithData);
	}
}
