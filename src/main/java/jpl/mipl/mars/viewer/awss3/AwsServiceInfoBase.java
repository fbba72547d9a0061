/*
 * Splits an S3 URL into region, bucket and object key and keeps them for subclasses and callers.
 * The constructor stores the URL and calls initialize. The overrides call super.initialize first,
 * so the parsed fields exist before their own steps run. Parsing is delegated to the SDK's
 * AmazonS3URI, while extractInformationOriginal parses the two hyphenated host styles by hand.
 * Both accept a URL only when all three parts are found, and otherwise throw.
 */
package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.services.s3.AmazonS3URI;

/**
 * A class for providing access to AWS S3 resources.
 */
public class AwsServiceInfoBase
implements AwsServiceInfo
{
	protected static final String PATH_DELIMITER = "/";

	protected static final String HTTP_SUBSTRING = "http://";
	protected static final String HTTPS_SUBSTRING = "https://";
	protected static final String AWS_SUBSTRING = ".amazonaws.com/";
	protected static final String S3_SUBSTRING = "s3-";

	protected String serviceRoot;
	protected String regionName;
	protected String bucketName;
	protected String bucketPath;
	/**
	 * Static, so one setting applies to every instance. It stays false unless
	 * checkForDefaultUseOverride reads the property.
	 */
	protected static boolean printDebug = false;
	
	/**
	 * Checks system properties for override values.
	 */
	protected static void checkForDefaultUseOverride() 
	{
		String propValue = null;
	  
		propValue = System.getProperty(AwsServiceInfo.PROPERTY_PRINT_DEBUG);
		
	    if (propValue != null)
	    {
	    	// parseBoolean yields true only for "true" in any letter case; any other value turns
	    	// debugging off.
	    	printDebug = Boolean.parseBoolean(propValue);
	    }	    
	}
    
    /**
     * Constructor.
     * 
     * @param s3Url - A String containing the format
     * '{@code [http|https]://s3-<region>.amazonaws.com/<bucket>/<path-to-file-or-folder>}'
     * or
     * '{@code [http|https]://<bucket>.s3-<region>.amazonaws.com/<path-to-file-or-folder>}'
     * 
     * Example1:  http://s3-us-gov-west-1.amazonaws.com/mybucket/mydirectory
     * 
     * Example2:  http://mybucket.s3-us-gov-west-1.amazonaws.com/mydirectory
     * 
     * @throws Exception - if there is an error parsing the URL string.
     */
	public AwsServiceInfoBase(String s3Url)
			throws Exception
	{
		serviceRoot = s3Url;		
		
		initialize();
	}

	/**
	 * Initializes this service object.
	 * 
	 * @throws Exception
	 */
	protected void initialize()
			throws Exception
	{
		extractInformation();
	}

	/**
	 * Extracts bucket, region, and path name from the given service root.
	 * 
	 * @throws Exception
	 */
	protected void extractInformation()
			throws Exception
	{
		String workingStr = serviceRoot;
		                    
		String bucket = null;
		String region = null;
		String path   = null; 
		
		// AmazonS3URI handles both path-style and virtual-hosted-style hosts. The fields are
		// written only after all three parts come back non-null.
		AmazonS3URI awsUri = new AmazonS3URI(serviceRoot);
		
		region = awsUri.getRegion();
		bucket = awsUri.getBucket();
		path = awsUri.getKey();
		
		if(bucket != null && region != null && path != null)
		{
			bucketName = bucket;
			regionName = region;
			bucketPath = path;
			
			return;
		}
		else
		{
			throw(new Exception("Could not parse '" + serviceRoot + "'.  Only path-style and virtual-hosted-style"
					+ " AWS S3 URLs are supported."));
		}
		
	}
	
	/**
	 * Extracts bucket, region, and path name by parsing the service root string directly.
	 * 
	 * @throws Exception
	 */
	protected void extractInformationOriginal()
			throws Exception
	{
		String workingStr = serviceRoot;
		                    
		String bucket = null;
		String region = null;
		String path   = null; 
	
		if(workingStr.startsWith(HTTP_SUBSTRING))
		{
			workingStr = workingStr.substring(HTTP_SUBSTRING.length());
		}
		else if(workingStr.startsWith(HTTPS_SUBSTRING))
		{
			workingStr = workingStr.substring(HTTPS_SUBSTRING.length());
		}
	                        
	    // Path-style example: s3-us-gov-west-1.amazonaws.com/mybucket/mydirectory drops s3-, takes
	    // us-gov-west-1 before .amazonaws.com/ as the region, then splits mybucket/mydirectory at
	    // its first slash into bucket and path.
	    if(workingStr.startsWith(S3_SUBSTRING))
	    {
			workingStr = workingStr.substring(S3_SUBSTRING.length());
			
	        int awsStrStartIndex = workingStr.indexOf(AWS_SUBSTRING);
	        int awsStrEndIndex = workingStr.indexOf(AWS_SUBSTRING) + AWS_SUBSTRING.length();
	        
            // If .amazonaws.com/ is absent, the index is -1 and this substring throws
            // StringIndexOutOfBoundsException instead of the parse error below.
            region = workingStr.substring(0, awsStrStartIndex);
            String endBits = workingStr.substring(awsStrEndIndex);
            int bucketDelimIdx = endBits.indexOf(PATH_DELIMITER);
            
        	// With no slash after the bucket, bucket stays null and the check below throws. A
        	// trailing slash alone gives an empty path.
        	if(bucketDelimIdx != -1)
        	{
        		bucket = endBits.substring(0, bucketDelimIdx);
        		
        		if(bucketDelimIdx + 1 < endBits.length())
        		{
        			path = endBits.substring(bucketDelimIdx + 1);
        		}
        		else
        		{
        			path = "";
        		}
        	}
	    }
	    else if(workingStr.contains(AWS_SUBSTRING))
	    {
	    	// Virtual-hosted example: mybucket.s3-us-gov-west-1.amazonaws.com/mydirectory gives
	    	// firstBit mybucket.s3-us-gov-west-1 and path mydirectory. The first s3- is at index
	    	// 9, so mybucket. loses its dot to become the bucket and us-gov-west-1 becomes the
	    	// region.
	    	int awsStrIdx = workingStr.indexOf(AWS_SUBSTRING);
	    	String firstBit = workingStr.substring(0, awsStrIdx);
	    	path = workingStr.substring(awsStrIdx + AWS_SUBSTRING.length());
	    	// A host without s3- gives -1 here, and the substring that follows throws
	    	// StringIndexOutOfBoundsException.
	    	int s3StrIndex = firstBit.indexOf(S3_SUBSTRING);
	    	
	    	String bktWithDotStr = firstBit.substring(0, s3StrIndex);
	    	bucket = bktWithDotStr.substring(0, bktWithDotStr.length() - 1);
	    			
	    	region = firstBit.substring(s3StrIndex + S3_SUBSTRING.length());
	    }
	    
	    if(bucket != null && region != null && path != null)
	    {
	    	bucketName = bucket;
	    	regionName = region;
	    	bucketPath = path;
	    }
	    else
	    {
	    	throw(new Exception("Could not parse '" + serviceRoot + "'.  Only " +
	    			"path-style and virtual-hosted-style AWS S3 " +
	    			"URLs are supported."));
	    }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getBucketName()
	{
		return bucketName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRegionName()
	{
		return regionName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getBucketPath()
	{
		return bucketPath;
	}
	
	/**
	 * A main method for testing.
	 */
	public static void main(String[] args)
	{	
		String[] defUrls = {"http://s3-us-gov-west-1.amazonaws.com/sample-data-bucket/MSL_testdata/ods/phase/sol/",
				"http://sample-data-bucket.s3-us-gov-west-1.amazonaws.com/MSL_testdata/ods/phase/sol/",
				"http://s3-us-gov-west-1.amazonaws.com/sample-data-bucket/MSL_testdata/ods/phase/2017/",
				"https://sample-data-bucket.s3.us-gov-west-1.amazonaws.com/ocs/test/sol/01800/opgs/rdr/ncam/NAB_557297817RADLF0652720NCAM07753M1.IMG"
		};
		
		// Command-line arguments, when given, replace the default URLs. A failed parse is printed
		// and the loop goes on to the next URL.
		String[] urlStrsToProcess = (args.length > 0) ? args : defUrls;
		
		for (String urlStrToProcess : urlStrsToProcess)
		{
			System.out.println("");
			System.out.println("Testing URL " + urlStrToProcess);
			
			try
			{
				AwsServiceInfoBase client = new AwsServiceInfoBase(urlStrToProcess);
				
				System.out.println("Region: " + client.getRegionName());
				System.out.println("Bucket: " + client.getBucketName());
				System.out.println("Path  : " + client.getBucketPath());				
			}
			catch(Exception ex)
			{
				System.out.println("Well that failed...\n");
				ex.printStackTrace();
			}
		}
	}
}
