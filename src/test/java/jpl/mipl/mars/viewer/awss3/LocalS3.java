package jpl.mipl.mars.viewer.awss3;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Test support: one s3proxy per test run, over a temporary directory whose subfolders
 * are the buckets, on a free loopback port; get() points the S3 client settings
 * (miv.aws.s3.proxy, the SDK's credentials) at it.
 */
public class LocalS3 {

	public static final String IDENTITY = "local-identity";
	public static final String CREDENTIAL = "local-credential";

	protected static LocalS3 shared;

	protected File baseDir;
	protected S3Proxy proxy;

	/**
	 * Synchronized so concurrent callers start only one proxy. The properties are set on every
	 * call, not just the first, so each caller sees them even if another test cleared them.
	 */
	public static synchronized LocalS3 get() throws Exception {
		if (shared == null) {
			shared = new LocalS3(Files.createTempDirectory("s3proxy").toFile());
		}
		System.setProperty(AwsS3CoreServiceBase.PROPERTY_PROXY, "127.0.0.1:" + shared.proxy.getPort());
		System.setProperty("aws.accessKeyId", IDENTITY);
		System.setProperty("aws.secretKey", CREDENTIAL);
		return shared;
	}

	protected LocalS3(File baseDir) throws Exception {
		this.baseDir = baseDir;
		Properties props = new Properties();
		props.setProperty("jclouds.filesystem.basedir", baseDir.getAbsolutePath());
		BlobStoreContext context = ContextBuilder.newBuilder("filesystem").overrides(props).build(BlobStoreContext.class);
		// Port 0 lets the server pick a free port; getPort then gives the bound one, which get()
		// writes to miv.aws.s3.proxy.
		proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL).build();
		proxy.start();
		// Wait for STARTED so the first client request doesn't reach a server that is still
		// starting.
		while (!"STARTED".equals(proxy.getState())) {
			Thread.sleep(10);
		}
		// The folder is removed only at JVM exit, because the one proxy serves every test of the
		// run.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(baseDir)));
	}

	/** @return the folder of a new bucket */
	public File bucket(String name) {
		File dir = new File(baseDir, name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Depth first, because File.delete removes only empty folders. listFiles is null for a plain
	 * file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
