/*
 * Turns a parsed S3 object URL into two S3 web console links: one for the object's key and one for
 * the folder that holds it. The base constructor runs the overridden initialize, which first
 * parses bucket, region and key and only then builds both links. The getters therefore return
 * values fixed at construction.
 */
package jpl.mipl.mars.viewer.awss3;

public class AwsS3ConsoleTranslator
extends AwsServiceInfoBase
{	
	/**
	 * buildConsoleUrl joins these pieces in this order: base, host part, bucket path segment,
	 * bucket name, slash, key or parent folder, then the region query.
	 */
	protected static final String baseUrlPart = "https://console.";
	protected static final String awsUrlStdPart = "aws.amazon";
	protected static final String awsUrlGovPart = "amazonaws-us-gov";
	protected static final String s3UrlPart = ".com/s3/buckets/";
	protected static final String govRegionPart = "us-gov-";
	protected static final String queryDelimPart = "?";
	protected static final String regionQueryPath = "region=";
	
	
	/**
	 * Both links are assigned while the superclass constructor is still running. A field
	 * initializer here would overwrite them once that constructor returns.
	 */
	protected String consoleUrl;
	protected String parentUrl;

	
	public AwsS3ConsoleTranslator(String location)
			throws Exception
	{
		super(location);
	}

	@Override
	protected void initialize()
			throws Exception
	{
		super.initialize();
		
		buildConsoleUrl();
	}

	protected void buildConsoleUrl()
	{
		String regionBasedUrl = getRegionBasedUrlString();
		
		// Without a region neither link is built, so both getters return null.
		if(regionBasedUrl == null)
		{
			return;
		}
		
		String queryStr = getQueryString();
		
		if(queryStr == null)
		{
			return;
		}
		
		String parPath = getParentPath();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(baseUrlPart);
		buffer.append(regionBasedUrl);
		buffer.append(s3UrlPart);
		buffer.append(bucketName);
		buffer.append("/");
		buffer.append(bucketPath);
		buffer.append(queryStr);
		
		consoleUrl = buffer.toString();
		
		buffer = new StringBuffer();
		buffer.append(baseUrlPart);
		buffer.append(regionBasedUrl);
		buffer.append(s3UrlPart);
		buffer.append(bucketName);
		buffer.append("/");
		buffer.append(parPath);
		buffer.append(queryStr);
		
		parentUrl = buffer.toString();
		
	}

	protected String getParentPath()
	{
		String curPath = bucketPath;
		
		// Cuts at the last slash and adds one back, so dir/sub/file.IMG becomes dir/sub/. A key
		// with no slash is returned unchanged.
		int idx = curPath.lastIndexOf("/");
		
		if(idx != -1)
		{
			curPath = curPath.substring(0, idx);
			
			if(curPath.endsWith("/") == false)
			{
				curPath = curPath + "/";
			}
		}
		
		return curPath;
	}
	
	public String getConsoleUrl()
	{
		return consoleUrl;
	}
	
	public String getConsoleParentUrl()
	{
		return parentUrl;
	}

	protected String getRegionBasedUrlString()
	{
		if(regionName == null)
		{
			return null;
		}
		
		// Any region containing us-gov- maps to the government-region console host part; all
		// others use the standard one.
		if(regionName.contains(govRegionPart))
		{
			return awsUrlGovPart;
		}
		else
		{
			return awsUrlStdPart;
		}
	}

	protected String getQueryString()
	{
		return queryDelimPart + regionQueryPath + regionName;
	}
	
	public static void main(String[] args)
	{
		
		String url1 = "https://sample-data-bucket.s3-us-gov-west-1.amazonaws.com/MSL_testdata/ods/phase/sol/00021/opgs/edr/fcam/FL__0000_0555996295EDR_D_P0010000AUT_04096J01.IMG";
		
		String[] urls = { url1 };
		
		for(String url : urls)
		{
			System.out.println("Input : " + url);
			
			try
			{
				AwsS3ConsoleTranslator test = new AwsS3ConsoleTranslator(url);
				String conUrl = test.getConsoleUrl();
				String parUrl = test.getConsoleParentUrl();
				System.out.println("Console: " + conUrl);
				System.out.println("Parent : " + parUrl + "\n");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
