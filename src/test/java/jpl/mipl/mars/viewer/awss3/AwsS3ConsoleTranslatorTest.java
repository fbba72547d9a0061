/*
 * Checks that a virtual-hosted S3 object URL becomes console links, with the bucket taken from the
 * host and the region passed as a query parameter, and that a URL whose path names no bucket is
 * rejected.
 */
package jpl.mipl.mars.viewer.awss3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AwsS3ConsoleTranslatorTest
{
	@Test
	public void translatesVirtualHostedUrlToGovConsoleUrls() throws Exception
	{
		AwsS3ConsoleTranslator t = new AwsS3ConsoleTranslator(
				"https://data.s3-us-gov-west-1.amazonaws.com/MSL/sol/00021/FL_1.IMG");
		assertEquals("https://console.amazonaws-us-gov.com/s3/buckets/data/MSL/sol/00021/FL_1.IMG?region=us-gov-west-1",
				t.getConsoleUrl());
		// The parent link drops the file name FL_1.IMG and keeps the trailing slash after 00021.
		assertEquals("https://console.amazonaws-us-gov.com/s3/buckets/data/MSL/sol/00021/?region=us-gov-west-1",
				t.getConsoleParentUrl());
	}

	@Test(expected = Exception.class)
	public void rejectsUrlWithoutBucket() throws Exception
	{
		new AwsS3ConsoleTranslator("https://s3-us-west-2.amazonaws.com/");
	}
}
