package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class MslMosaicAwsS3ServiceBase extends AwsS3QueryServiceBase implements MslMosaicAwsS3Service {
	
	// path subdirs under a sol directory
	protected static final String   ids_dir = "opgs";
	protected static final String   rdr_dir = "rdr";
	protected static final String   mosaic_dir = "mosaic";

	protected static final String   RDR_SUBPATH   = ids_dir + "/" + rdr_dir + "/";
	protected static final String   MOSAIC_SUBPATH   = ids_dir + "/" + rdr_dir + "/" + mosaic_dir + "/";

	//--------------------------------------------------------------------------
	// class methods from parent class AwsS3QueryService

	public MslMosaicAwsS3ServiceBase(String bucketName) throws Exception {
		super(bucketName);
	}

	protected void initialize() throws FileFinderException {
		
		// make sure that the service root is terminated with a '/'
		if (! serviceRoot.endsWith("/")) {
			serviceRoot = serviceRoot + "/";
		}
		
		try {
			super.initialize();
		}
		catch (FileFinderException ffEx) {
			throw ffEx;
		}
		catch (Exception ex) {
			throw new FileFinderException(ex.getMessage(), -3010, ex);
		}
	}
	
	protected void checkCredentials() throws FileFinderException {
		
		try {
			super.checkCredentials();
		}
		catch (FileFinderException ffEx) {
			// assume that the super method reported it all
			throw ffEx;
		}
		catch (Exception e) {
			String errMsg = "Cannot load the credentials from the credential profiles file. Please make sure that your credentials file is at the correct location (~/.aws/credentials), and is in valid format.";
			System.err.println("\nAWS S3 Credentials Error: " + errMsg+ "\n");
			throw new FileFinderException(errMsg, -3026, e);
		}
	}

	//--------------------------------------------------------------------------
	// class methods from parent class MslMosaicAwsS3Service

	public String[] getEdrQueryPaths(String sol) {
		
		// $$$$ note for now we are assuming that the same sol format being used on server
		// $$$$ e.g. 00083 and can just concatenate this string.
		//  
		// make sure that the bucket path is terminated with a '/'
		if (! bucketPath.endsWith("/")) {
			bucketPath = bucketPath + "/";
		}
		
		// create query for the mosaic directory of the sol
		String[] paths = new String[1];
		String path = bucketPath + sol + "/" + MOSAIC_SUBPATH;
		paths[0] = path;
		
		return paths;
	}

	public String[] getRdrQueryPaths(String edrFile, String solStr) {

		// the rdrs are searched for in the mosaic directory of the sol
		String[] searchPaths = new String[1];
		String path = bucketPath + solStr + "/" + MOSAIC_SUBPATH;
		searchPaths[0] = path;
		
		return searchPaths;
	}


}
