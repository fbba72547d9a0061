/*
 * Captures standard output while AwsServiceInfoBase.main parses two URLs. One is path-style, with
 * the bucket as the first path segment and the region in an s3-region host. The other is
 * virtual-hosted, with the bucket as the first host label. Both should print the same region and
 * bucket with their own paths.
 */
package jpl.mipl.mars.viewer.awss3;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The S3 URL parser's main, on the path-style and virtual-hosted roots the S3 finders take. */
public class AwsServiceInfoBaseTest {

	@Test
	public void mainPrintsRegionBucketAndPath() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			AwsServiceInfoBase.main(new String[] {"http://s3-us-west-2.amazonaws.com/mybucket/msl/ods/sol/",
					"https://mybucket.s3.us-west-2.amazonaws.com/msl/ocs/2017/"});
		} finally {
			// Restoring System.out in finally keeps later output going to the console even if main
			// throws.
			System.setOut(old);
		}
		String text = out.toString();
		// Passing the captured text as the message shows the whole output when a check fails.
		assertTrue(text, text.contains("Region: us-west-2\nBucket: mybucket\nPath  : msl/ods/sol/"));
		assertTrue(text, text.contains("Region: us-west-2\nBucket: mybucket\nPath  : msl/ocs/2017/"));
	}
}
