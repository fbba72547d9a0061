/*
 * Lists the direct children of a bucket prefix, turning file keys into FileResource entries and
 * returning subfolder prefixes as strings. Both queries use the inherited client and bucket name
 * and page through results until the listing is no longer truncated. File results are also added
 * to the shared FileResourceMetadataCache singleton, when one exists.
 */
package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.util.FileResourceMetadataCache;

/**
 * An AWS S3 Service implementation of {@linkplain AwsS3QueryService}.
 * 
 */
public class AwsS3QueryServiceBase
extends AwsS3CoreServiceBase
implements AwsS3QueryService
{
	static 
	{
		// Runs once when the class is first loaded, before any instance is built.
		checkForDefaultUseOverride();
	}
    
    /**
     * Constructor.
     * 
     * @param serviceRoot - A String containing the format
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
	public AwsS3QueryServiceBase(String serviceRoot)
			throws Exception
	{
		super(serviceRoot);
	}
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<FileResource> queryFiles(String bucketPath)
			throws IOException
	{
		List<FileResource> entries = new ArrayList<FileResource>();

		if(printDebug)
		{
			System.out.println("DEBUG:: AwsS3Service:: Querying bucket '"+ bucketName +
					"' with path '" + bucketPath + "'");
		}
		
		// The "/" delimiter stops each key at the next slash after the prefix. For example, prefix
		// "a/" returns "a/x.txt" as an object but rolls "a/b/y.txt" into the common prefix "a/b/".
		ListObjectsRequest requestObj = new ListObjectsRequest()
				.withBucketName(bucketName)
				.withPrefix(bucketPath)
				.withDelimiter("/");
		
		ObjectListing objListing = s3Client.listObjects(requestObj);

		boolean cont = true;

		while(cont)
		{
			List<S3ObjectSummary> objSums = objListing.getObjectSummaries();

			for(S3ObjectSummary objSum : objSums)
			{
				String key = objSum.getKey();

				// Keys ending in "/" name a folder rather than a file, so they are left out of the
				// file list.
				if(key.endsWith("/"))
				{
					continue;
				}
				
				Date date = objSum.getLastModified();		
				long size = objSum.getSize();
				URL url = s3Client.getUrl(bucketName, key);
				// For the key "dir/sub/f.img" the index is 7, so the name is "f.img". With no
				// slash the index is -1, so the whole key is used.
				int filenameIndex = key.lastIndexOf("/");
				
				String name = key.substring(filenameIndex + 1);
				
				FileResource fileResource = new FileResource(name);
				fileResource.setModificationTime(date.getTime());
				fileResource.setSize(size);
				fileResource.setLocation(url.toString());
				
				if(printDebug)
				{
					// The signed URL is built only for the debug line and is not stored on the
					// resource.
					URL signedUrl = this.getSignedUrl(key);
					System.out.println("DEBUG:: AwsS3Service:: Query result '" + 
							key + "' with URL '" + url + "'" + 
							" and SignedUrl '" + signedUrl + "'");	
				}
				
				entries.add(fileResource);
			}

			// Each response holds one page, so the loop keeps requesting the next batch while the
			// listing reports truncation.
			if(objListing.isTruncated())
			{
				objListing = s3Client.listNextBatchOfObjects(objListing);
			}
			else
			{
				cont = false;
			}
		}
		
		cacheRemoteFileMetadata(entries);

		return entries;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> queryFolders(String bucketPath)
			throws IOException
	{
		ObjectListing objListing = s3Client.listObjects(new ListObjectsRequest()
				.withBucketName(bucketName)
				.withPrefix(bucketPath)
				.withDelimiter("/"));

		// The prefixes are copied into a new list so later pages can be appended. Entries are full
		// prefixes such as "a/b/", not bare folder names.
		List<String> prefixes = new ArrayList<String>(objListing.getCommonPrefixes());

		while(objListing.isTruncated())
		{
			objListing = s3Client.listNextBatchOfObjects(objListing);
			prefixes.addAll(objListing.getCommonPrefixes());
		}

		return prefixes;
	}
	
	/**
	 * Caches the remote file metadata if available.
	 * @param resources - The List of {@linkplain FileResource} objects to cache.
	 */
	protected void cacheRemoteFileMetadata(List<FileResource> resources)
	{
		FileResourceMetadataCache metadataCache = FileResourceMetadataCache.getInstance();

		// When no cache instance is available, caching is skipped silently.
		if(metadataCache != null)
		{
			for(FileResource resource : resources)
			{
				metadataCache.addEntry(resource);
			}
		}
	}
	
	protected static void checkForDefaultUseOverride()
	{
	}
}
