package jpl.mipl.mars.viewer.awss3;

import java.io.IOException;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;

/**
 * Interface for AWS S3 query services.
 */
public interface AwsS3QueryService extends AwsCoreService
{
	/**
	 * Queries this service for files matching the given path.
	 * 
	 * @param bucketPath - The path to query.
	 * @return The List of {@linkplain FileResource} objects that match the query.
	 * @throws IOException - If there is an error querying this service.
	 */
	public List<FileResource> queryFiles(String bucketPath) throws IOException;
	
	/**
	 * Queries this service for folders matching the given path.
	 * 
	 * @param bucketPath - The path to query.
	 * @return The List of String objects that match the query.
	 * @throws IOException - If there is an error querying this service.
	 */
	public List<String> queryFolders(String bucketPath) throws IOException;
}
