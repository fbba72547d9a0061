package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Basic AWS S3 query service.
 * It can be extended to provide finders specific to each type of M20
 * source data.
 * 
 * Mission: Mars 2020
 */
public class M20MosaicAwsS3ServiceBase extends AwsS3QueryServiceBase implements M20MosaicAwsS3Service {

	protected static final String ids_dir = "ids";
	protected static final String rdr_dir = "rdr";
	protected static final String mosaic_dir = "mosaic";

	protected static final String RDR_SUBPATH = ids_dir + "/" + rdr_dir + "/";
	protected static final String MOSAIC_SUBPATH = RDR_SUBPATH + mosaic_dir + "/";



	/**
	 * Create a base query service on the given AWS S3 bucket.
	 * @param bucketName the name of an S3 bucket
	 * @throws Exception if the service cannot be set up
	 */
	public M20MosaicAwsS3ServiceBase(String bucketName) throws Exception {
		super(bucketName);
	}

	@Override
	protected void initialize() throws FileFinderException {
		// Ensure the prefix ends in '/'
		if (!serviceRoot.endsWith("/")) {
			serviceRoot += "/";
		}
		try {
			super.initialize();
		} catch (FileFinderException ffEx) {
			throw ffEx;
		} catch (Exception ex) {
			throw new FileFinderException(ex.getMessage(),
					-3010, ex);
		}
	}

	/**
	 * Checks that the user has a valid credential profiles file.
	 * If credentials is not found, then error will be thrown.
	 * 
	 * @throws FileFinderException
	 */
	@Override
	protected void checkCredentials() throws FileFinderException {
		try {
			super.checkCredentials();
		} catch (FileFinderException ffEx) {
			throw ffEx;
		} catch (Exception e) {
            String errMsg = "Cannot load the credentials from the " +
                    "credential profiles file. Please make sure that " +
                    "your credentials file is at the correct location " +
                    "(~/.aws/credentials), and is in valid format.";
            System.err.println("\nAWS S3 Credentials Error: " + errMsg + "\n");
            throw new FileFinderException(errMsg, -3026, e);
		}
	}

	@Override
	public String[] getEdrQueryPaths(String sol) {
		// e.g., <bucketPath><sol>/ids/rdr/mosaic/
		
		if (!bucketPath.endsWith("/")) {
			bucketPath += "/";
		}
		String[] paths = {
				bucketPath + sol + "/" + MOSAIC_SUBPATH
		};

		return paths;
	}

	@Override
	public String[] getRdrQueryPaths(String edrPath, String sol) {
		// e.g., <bucketPath><sol>/ids/rdr/mosaic/
		
		String[] searchPaths = {
				bucketPath + sol + "/" + MOSAIC_SUBPATH
		};
		return searchPaths;
	}

}
