package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryService;

public interface M20MosaicAwsS3Service extends AwsS3QueryService {

	/**
	 * Get the array of paths where EDR mosaics would be stored.
	 * @param sol the sol
	 * @return the query paths
	 */
	String[] getEdrQueryPaths(String sol);

	/**
	 * Get the array of paths where RDR mosaics would be stored.
	 * @param path the EDR path
	 * @param sol the sol
	 * @return the query paths
	 */
	String[] getRdrQueryPaths(String path, String sol);

}
