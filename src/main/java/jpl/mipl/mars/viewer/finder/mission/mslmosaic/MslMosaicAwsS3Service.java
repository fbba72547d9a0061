package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryService;

public interface MslMosaicAwsS3Service extends AwsS3QueryService  {
	
	/**
	 * Returns the search query path parameter for raw directory on S3, 
	 * given the sol and path parameter passed in from an MmmEdrQuery.
	 * Returned value will be added to a query string like below. If null is returned,
	 * instead of a non-empty set, a single query will be done for the base service root,
	 * 
	 *    "GET /?prefix=<return value>&max-keys=1000000&delimiter=/ HTTP/1.1
	 *    
	 * It is generally recommended that the first char of the path does not have a 
	 * leading '/', otherwise the S3 service will return zero (0) results.  
	 * 
	 * This method will by default GET the contents at all path(s) returned by this method,
	 * and then test for files having the appropriate filename filter for EDR. Note that  
	 * in so-doing, this will fill up the temp space for the JVM dependent on the 
	 * available disk space.    
	 * 
	 * @param sol
	 * @return an array of paths
	 */
	public String[] getEdrQueryPaths(String sol);
	
	/**
	 * Returns the search query path parameter for path (and child paths) on S3, 
	 * given the edr file path and sol passed in from an MmmRdrQuery.
	 * Returned value will be added to a query string like below. If null is returned,
	 * instead of a non-empty set, a single query will be done for the base service root,
	 * 
	 *    "GET /?prefix=between the .."?prefix="  and "&max-keys=1000000&delimiter=/ HTTP/1.1";
	 * is the returned value from here
	 * 
	 * This method will by default GET the contents at all path(s) suggested by this method,
	 * and then test for files having the appropriate filename filter for EDR. Note that  
	 * in so-doing, this will fill up the temp space for the JVM dependent on the 
	 * available disk space.    
	 * 
	 * @param edrFile that passed by the user
	 * @param sol the is from the edrFile
	 * @return an array of paths
	 */
	public String[] getRdrQueryPaths(String edrFile, String sol);
}
