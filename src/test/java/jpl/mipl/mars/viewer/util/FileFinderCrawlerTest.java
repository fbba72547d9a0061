/*
 * Runs FileFinderCrawler's main against local trees and checks its printed report of which sols
 * hold products and how many. An MSL ODS tree and a MER OSS tree each mix sols that hold product
 * files with sols that hold none. A flat MER folder gives no sols at all. A second test calls
 * getPopulatedSols directly, with no chunk size set, and expects every sol from one call.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileFinderCrawler's main over sol trees (MSL ODS, MER OSS) and a flat folder that it crawls. */
public class FileFinderCrawlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void touch(File dir, String name) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), new byte[] {1});
	}

	static String crawl(String type, File root) {
		// main prints its report, so System.out is swapped for a buffer and restored in finally,
		// even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes println output reach the buffer at once.
		System.setOut(new PrintStream(buf, true));
		try {
			FileFinderCrawler.main(new String[] {type, root.getAbsolutePath()});
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void printsTheSolsHoldingDataOfSolTreesAndNoneOfAFlatFolder() throws Exception {
		File ods = tmp.newFolder("ods");
		touch(new File(ods, "00005/opgs/edr/ncam"), "NLB_414937000EDR_F0151392NCAM00270M1.IMG");
		touch(new File(ods, "00012/opgs/edr/fcam"), "FLB_415500000EDR_F0160000FHAZ00100M1.IMG");
		new File(ods, "00007/opgs/edr/ncam").mkdirs();                       // a sol folder without images
		touch(new File(ods, "00009/opgs/edr/ncam"), "README.TXT");          // nor a product name
		String out = crawl("MSL_ODS", ods);
		// Sol numbers are printed without their leading zeros, each followed by two spaces, and
		// the line ends after the last one.
		assertTrue(out, out.contains("Found data in SOLs: 5  12  \n"));
		assertTrue(out, out.contains("Total number of SOLs with data: 2"));

		File oss = tmp.newFolder("oss");
		// MER OSS sols sit under tactical/sol with three-digit names, whereas the MSL ODS sol
		// folders above have five digits and sit at the root.
		touch(new File(oss, "tactical/sol/012/opgs/edr/ncam"), "1N130327154EFF0506P1570L0M1.IMG");
		touch(new File(oss, "tactical/sol/030/opgs/edr/pcam"), "1P131900000EFF0600P2500L2M1.IMG");
		out = crawl("MER_OSS", oss);
		// Sols 12 and 30 appear on separate report lines, while the total still counts both.
		assertTrue(out, out.contains("Found data in SOLs: 12  \n"));
		assertTrue(out, out.contains("Found data in SOLs: 30  \n"));
		assertTrue(out, out.contains("Total number of SOLs with data: 2"));

		// a flat folder has no sols to crawl
		File flat = tmp.newFolder("flat");
		touch(flat, "1N130327154EFF0506P1570L0M1.IMG");
		out = crawl("MER_FLAT", flat);
		assertTrue(out, out.contains("Total number of SOLs with data: 0"));
	}

	@Test
	public void crawlsTheWholeSolRangeInOneCallWithoutAChunkSize() throws Exception {
		File oss = tmp.newFolder("oss");
		touch(new File(oss, "tactical/sol/012/opgs/edr/ncam"), "1N130327154EFF0506P1570L0M1.IMG");
		touch(new File(oss, "tactical/sol/030/opgs/edr/pcam"), "1P131900000EFF0600P2500L2M1.IMG");
		// No setChunkSize call is made here, so one getPopulatedSols call must cover both sols and
		// leave hasMore false.
		FileFinderCrawler crawler = new FileFinderCrawler(MarsImageFileFinderFactory.createInstance("MER_OSS", oss.getAbsolutePath()));
		assertEquals(Arrays.asList(12, 30), crawler.getPopulatedSols().solsWithData);
		assertFalse(crawler.hasMore());
	}
}
