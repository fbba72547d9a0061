/*
 * Builds an authenticated AWS SDK S3 client for the bucket and region parsed from an S3 URL. It
 * uses that client to check the bucket and to sign GET links for objects. Construction drives the
 * overridden initialize, which parses the URL, then loads credentials from the SDK's default
 * provider chain, then builds the client with them, so createClient depends on both earlier steps
 * having set their fields. An optional system property sends requests through a proxy host and
 * port using plain HTTP and path-style addressing. The client is kept until shutdown releases it.
 */
package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import java.net.URL;
import java.util.Date;

import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Base class for AWS S3 services, holding the S3 client and credentials.
 * 
 */
public class AwsS3CoreServiceBase
extends AwsServiceInfoBase
implements AwsCoreService
{	
	protected AmazonS3 s3Client;
    protected AWSCredentials credentials;
    
	public static final String PROPERTY_EXPIRE_VAL = "miv.aws.s3.signedurl.expiration";
	public static final String PROPERTY_PROXY = "miv.aws.s3.proxy";
	
	protected static final int MILLISECONDS_PER_MINUTE = 1000 * 60;
	protected static final int DEFAULT_EXPIRATION_MINUTES = 60 * 24 * 2;
	
	/**
	 * Shared by all instances. 2880 minutes times 60,000 ms gives 172,800,000 ms, which is two
	 * days and fits in an int.
	 */
	protected static int expirationInMillis = DEFAULT_EXPIRATION_MINUTES * MILLISECONDS_PER_MINUTE;
	
    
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
	public AwsS3CoreServiceBase(String s3Url)
			throws Exception
	{
		super(s3Url);
		
		initialize();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initialize()
			throws Exception
	{
		super.initialize();
		
		checkCredentials();
		createClient();
	}

	/**
	 * Checks the AWS credentials.
	 * 
	 * @throws FileFinderException
	 */
	protected void checkCredentials()
			throws FileFinderException
	{
		AWSCredentials lclCredentials = null;
			    
	    try 
	    {
	        // The default chain searches its standard sources in order. Any failure is wrapped, so
	        // callers see one error code, -3026, with the SDK exception as the cause.
	        AWSCredentialsProviderChain credProvider = DefaultAWSCredentialsProviderChain.getInstance();
	        lclCredentials = credProvider.getCredentials();
	    } 
	    catch (Exception e)
	    {
            String errMsg = "Cannot load the credentials from the credential profiles file. " + 
                "Please make sure that your credentials file is at the correct " +
                "location (~/.aws/credentials), and is in valid format.";
            
            System.err.println("\nAWS S3 Credentials Error: " + errMsg + "\n");
            throw(new FileFinderException(errMsg, -3026, e));
	    }
	    
	    credentials = lclCredentials;
	}

	/**
	 * Creates an AWS S3 client.
	 * 
	 * @throws AmazonClientException
	 */
	protected void createClient()
			throws AmazonClientException
	{
		// The region comes from the parsed URL, so extractInformation and checkCredentials must
		// already have run.
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(credentials))
                .withRegion(regionName);
		// host:port of an S3 server on this machine (e.g. s3proxy) that gets the requests
		String proxy = System.getProperty(PROPERTY_PROXY);
		// A value like localhost:9000 splits at the last colon into host localhost and port 9000.
		// A value with no colon, or one that starts with a colon, is ignored; a non-numeric port
		// makes parseInt throw NumberFormatException.
		if (proxy != null && proxy.indexOf(':') > 0)
		{
			// Path-style access puts the bucket in the request path instead of the host name, so
			// the proxy sees a single host for every bucket.
			builder.withPathStyleAccessEnabled(true).withClientConfiguration(new ClientConfiguration()
					.withProtocol(Protocol.HTTP)
					.withProxyHost(proxy.substring(0, proxy.lastIndexOf(':')))
					.withProxyPort(Integer.parseInt(proxy.substring(proxy.lastIndexOf(':') + 1))));
		}
		s3Client = builder.build();
		
		if(s3Client == null)
		{
			throw(new AmazonClientException("Unable to create AWS S3 Client"));
		}
		else if(printDebug)
		{
			System.out.println("DEBUG:: AwsS3Service:: Created an AWS S3 client with Region: " + regionName
					+ ",Bucket:" + bucketName +
					",Path:" + bucketPath);
		}
	}

	/**
	 * Generates a pre-signed URL for the given key object.
	 * @param keyObject
	 * @return
	 */
	protected URL getSignedUrl(String keyObject)
	{	    
	    // Set the presigned URL to expire after the expiration period.
	    Date expiration = new Date();
	    // Expiry is the current time plus the shared period, so a link signed now with the default
	    // stays valid for two days.
	    long milliSeconds = expiration.getTime();
	    milliSeconds += expirationInMillis;
	    expiration.setTime(milliSeconds);

	    // The key is used as given under the parsed bucket. Only GET is signed, so the link is
	    // valid only for fetching the object.
	    GeneratePresignedUrlRequest generatePresignedUrlRequest = 
	        new GeneratePresignedUrlRequest(bucketName, keyObject);
	    generatePresignedUrlRequest.setMethod(HttpMethod.GET);
	    generatePresignedUrlRequest.setExpiration(expiration);

	    URL url = s3Client.generatePresignedUrl(generatePresignedUrlRequest);

	    if(printDebug)
	    {
		    System.out.println("Generating pre-Signed URL = " + url.toString() + 
		                                " with expiration of " + expiration);
	    }
	    
	    return url;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void testConnection()
			throws Exception
	{
		// Fails with -3008 if no client exists and with -3025 if the bucket check returns false.
		// SDK exceptions thrown by the check propagate unchanged.
		if (s3Client == null)
		{
			throw(new FileFinderException("S3 Client was not created.", -3008));
		}

		boolean bucketExists = s3Client.doesBucketExist(bucketName);

		if (bucketExists == false)
		{
			throw(new FileFinderException("Could not connect to S3 bucket '" + 
						bucketName + "'", -3025));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown()
	{
		// The guard lets shutdown be called even when no client was ever built.
		if (s3Client != null)
		{
			s3Client.shutdown();
		}
	}
	
	/**
	 * A main method for testing.
	 */
	public static void main(String[] args)
	{	
		String[] defUrls = {"http://s3-us-gov-west-1.amazonaws.com/sample-data-bucket/MSL_testdata/ods/phase/sol/",
				"http://sample-data-bucket.s3-us-gov-west-1.amazonaws.com/MSL_testdata/ods/phase/sol/",
				"http://s3-us-gov-west-1.amazonaws.com/sample-data-bucket/MSL_testdata/ods/phase/2017/"
		};
		
		// Command-line arguments, when given, replace the default URLs.
		String[] urlStrsToProcess = (args.length > 0) ? args : defUrls;
		
		for (String urlStrToProcess : urlStrsToProcess)
		{
			System.out.println("");
			System.out.println("Testing URL " + urlStrToProcess);
		}
	}
}
