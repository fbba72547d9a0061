package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.InputStream;

/**
 * An accessor for individual S3 objects.
 */
public class AwsS3ObjectAccessor
extends AwsS3CoreServiceBase
{
	
	/**
	 * Constructor.
	 * 
	 * @param location - A String containing the AWS S3 URL location.
	 * @throws Exception
	 */
	public AwsS3ObjectAccessor(String location)
			throws Exception
	{
		super(location);
	}

	/**
	 * @return An InputStream for the S3 object.
	 * 
	 * @throws Exception
	 */
	public InputStream openStream()
			throws Exception
	{
		GetObjectRequest request = new GetObjectRequest(bucketName, bucketPath);
		 
		S3Object object = s3Client.getObject(request);
		 
		if(object == null)
		{
			return null;
		}
		 
		InputStream objectData = object.getObjectContent();
		
		return objectData;
	}
}
