package jpl.mipl.mars.viewer.awss3;

/**
 * Interface for information about AWS S3 resources.
 */
public interface AwsServiceInfo
{
	public static final String PROPERTY_PRINT_DEBUG = "miv.awsservice.debug.enabled";

	/**
	 * @return The S3 bucket name.
	 */
	public String getBucketName();
	
	/**
	 * @return The internal region name.
	 */
	public String getRegionName();
	
	/**
	 * @return The bucket path.
	 */
	public String getBucketPath();

}
