package jpl.mipl.mars.viewer.awss3;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Test support: s3proxy over a directory (its subfolders are the buckets) on a free
 * loopback port, with the S3 client settings (miv.aws.s3.proxy, SDK credentials) pointing at it.
 */
public class LocalS3 {

	public static final String IDENTITY = "local-identity";
	public static final String CREDENTIAL = "local-credential";

	protected S3Proxy proxy;

	public LocalS3(File baseDir) throws Exception {
		Properties props = new Properties();
		props.setProperty("jclouds.filesystem.basedir", baseDir.getAbsolutePath());
		BlobStoreContext context = ContextBuilder.newBuilder("filesystem").overrides(props).build(BlobStoreContext.class);
		proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL).build();
		proxy.start();
		while (!"STARTED".equals(proxy.getState())) {
			Thread.sleep(10);
		}
		System.setProperty(AwsS3CoreServiceBase.PROPERTY_PROXY, "127.0.0.1:" + proxy.getPort());
		System.setProperty("aws.accessKeyId", IDENTITY);
		System.setProperty("aws.secretKey", CREDENTIAL);
	}

	public void stop() throws Exception {
		System.clearProperty(AwsS3CoreServiceBase.PROPERTY_PROXY);
		proxy.stop();
	}
}
