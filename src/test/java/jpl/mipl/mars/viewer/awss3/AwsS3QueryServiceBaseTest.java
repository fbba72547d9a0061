/*
 * Runs AwsS3QueryServiceBase against the LocalS3 proxy. start() writes one three-byte object and
 * an empty sol folder into bucket querybucket. The tests then list files and folders, read an
 * object back through the URL a listing reports, page past one listing, and expect the connection
 * test to fail on a missing bucket. LocalS3.get() also sets the system properties that point the
 * S3 client at the proxy, so each test reaches it through start() before any service is built.
 */
package jpl.mipl.mars.viewer.awss3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;

import org.junit.Before;
import org.junit.Test;

/** Listing and reading a bucket of s3proxy on this machine through the miv.aws.s3.proxy setting. */
public class AwsS3QueryServiceBaseTest {

	byte[] data = {5, 6, 7};

	@Before
	public void start() throws Exception {
		// Bucket folders are plain directories under the proxy's base directory, so files written
		// here show up as objects under keys starting ods/sol/.
		File sol = new File(LocalS3.get().bucket("querybucket"), "ods/sol");
		File ncam = new File(sol, "00086/opgs/edr/ncam");
		ncam.mkdirs();
		// Three bytes, which is why the listed size below is 3.
		Files.write(new File(ncam, "NLA_1.IMG").toPath(), data);
		// 00087 holds no files, so it counts as a folder (2 folders with 00086) but gives an empty
		// file list.
		new File(sol, "00087").mkdirs();
	}

	@Test
	public void listsFilesAndFoldersAndReadsObjectsByTheirS3Url() throws Exception {
		AwsS3QueryServiceBase service = new AwsS3QueryServiceBase("http://s3-us-west-2.amazonaws.com/querybucket/ods/sol/");
		service.testConnection();
		List<FileResource> files = service.queryFiles("ods/sol/00086/opgs/edr/ncam/");
		assertEquals(1, files.size());
		assertEquals("NLA_1.IMG", files.get(0).getName());
		assertEquals(3, files.get(0).getSize());
		String location = files.get(0).getLocation();
		// The reported location uses the dotted host s3.us-west-2 with the bucket in the path, not
		// the dashed host given to the constructor.
		assertEquals("http://s3.us-west-2.amazonaws.com/querybucket/ods/sol/00086/opgs/edr/ncam/NLA_1.IMG", location);
		assertArrayEquals(data, new AwsS3ObjectAccessor(location).openStream().readAllBytes());

		assertEquals(2, service.queryFolders("ods/sol/").size());
		assertTrue(service.queryFiles("ods/sol/00087/").isEmpty());
		// A prefix with no objects at all gives an empty list rather than an error.
		assertTrue(service.queryFiles("ods/sol/09999/").isEmpty());
	}

	@Test
	public void listsFoldersBeyondOneListingPage() throws Exception {
		File sols = new File(LocalS3.get().bucket("querybucket"), "ods/many");
		// S3 returns at most 1000 keys per listing page, so 1001 folders (00000 to 01000) need a
		// second page to be counted.
		for (int i = 0; i < 1001; i++) {
			new File(sols, String.format("%05d", i)).mkdirs();
		}
		AwsS3QueryServiceBase service = new AwsS3QueryServiceBase("http://s3-us-west-2.amazonaws.com/querybucket/ods/many/");
		assertEquals(1001, service.queryFolders("ods/many/").size());
	}

	@Test(expected = Exception.class)
	public void missingBucketFailsConnectionTest() throws Exception {
		// No nobucket folder is ever created under the proxy.
		new AwsS3QueryServiceBase("http://s3-us-west-2.amazonaws.com/nobucket/ods/").testConnection();
	}
}
