package jpl.mipl.mars.viewer.awss3;

/**
 * Core interface for AWS S3 services.
 */
public interface AwsCoreService extends AwsServiceInfo
{	
	/**
	 * Tests the connection to the given endpoint.
	 * @throws Exception
	 */
	public void testConnection() throws Exception;

	/**
	 * Shuts down this service.
	 */
	public void shutdown();

}
