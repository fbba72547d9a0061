/*
 * Locates M20 product folders in an AWS S3 bucket by building per-sol, per-instrument prefixes
 * under the ids/edr, ids/tdr and ids/trdr subfolders, and adapts the base service's setup and
 * credential checks so their failures surface as FileFinderException. Both path builders emit
 * folders in DR_SUBPATHS order and depend on bucketPath ending in a slash.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class M20TileAwsS3ServiceBase extends AwsS3QueryServiceBase implements M20AwsS3Service {
	

    protected static final String ids_dir = "ids";
    protected static final String edr_dir = "edr";
    protected static final String tdr_dir = "tdr";
    protected static final String trdr_dir = "trdr";
    protected static final String EDR_SUBPATH = ids_dir + "/" + edr_dir + "/";
    protected static final String TDR_SUBPATH = ids_dir + "/" + tdr_dir + "/";
    protected static final String TRDR_SUBPATH = ids_dir + "/" + trdr_dir + "/";
    /**
     * Order matters: getEdrQueryPaths fills slots at offsets 0, 1 and 2 with EDR, TDR and TRDR
     * paths, so this array must keep exactly these three entries in this order.
     */
    protected static final String[] DR_SUBPATHS = new String[] {
    	EDR_SUBPATH,
    	TDR_SUBPATH,
    	TRDR_SUBPATH
    };
	
	
	public M20TileAwsS3ServiceBase(String bucketName) throws Exception {
		super(bucketName);
	}
	
	
	@Override
	protected void initialize() throws FileFinderException {
		// Add slash to end of service root, in case it's not there 
		if (! serviceRoot.endsWith("/")) {
			serviceRoot += "/";
		}
		
		// The slash is appended before super.initialize so the base setup sees a normalized root;
		// FileFinderExceptions pass through untouched and anything else is wrapped with code
		// -3010, keeping the original as the cause.
		try {
			super.initialize();
		}
		catch (FileFinderException ffEx) {
			throw ffEx;
		}
		catch (Exception ex) {
			throw new FileFinderException(
					ex.getMessage(), -3010, ex);
		}
	}


	@Override
	protected void checkCredentials() throws FileFinderException {
		// Report a readable error to the user if the AWS credentials
		// cannot be loaded.
		try {
			super.checkCredentials();
		}
		catch (FileFinderException ffEx) {
			throw ffEx;
		}
		catch (Exception e) {
			String errMsg = "Cannot load the credentials from the credential profiles file. " + 
					"Please make sure that your credentials file is at the correct " + 
				"location (~/.aws/credentials), and is in valid format.";
			System.err.println("\nAWS S3 Credentials Error: " + errMsg + "\n");
			throw new FileFinderException(errMsg, 
					-3026, e);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.mission.m20.M20AwsS3Service#getEdrQueryPaths(java.lang.String, java.lang.String[])
	 */
	@Override
	public String[] getEdrQueryPaths(String sol, String[] instruments) {
		
		// This normalizes the shared bucketPath field itself, so getRdrQueryPaths called later
		// also sees the trailing slash.
		if (! bucketPath.endsWith("/")) {
			bucketPath += "/";
		}
		
		final int instrCt = instruments.length;
		String[] paths = new String[instrCt * M20TileAwsS3ServiceBase.DR_SUBPATHS.length];
		
		for (int i = 0; i < instrCt; i++) {
			// Each instrument owns a block of three slots; for instruments {"A","B"}, six paths
			// result, and B's EDR, TDR and TRDR paths land at 3, 4 and 5.
			int edrIndex = i * M20TileAwsS3ServiceBase.DR_SUBPATHS.length;
			int tdrIndex = edrIndex + 1;
			int trdrIndex = edrIndex + 2;
			
			String instr = instruments[i];
			
			// Gives, e.g., bucketPath + "0100/ids/edr/A/" for sol "0100" and instrument "A"; the
			// trailing slash keeps the prefix from matching sibling folders that share a leading
			// name.
			String edrPath = 
					bucketPath + 
					sol + "/" + 
					M20TileAwsS3ServiceBase.EDR_SUBPATH + 
					instr + "/";			
			
			String tdrPath = 
					bucketPath + 
					sol + "/" + 
					M20TileAwsS3ServiceBase.TDR_SUBPATH + 
					instr + "/";			

			String trdrPath = 
					bucketPath + 
					sol + "/" + 
					M20TileAwsS3ServiceBase.TRDR_SUBPATH + 
					instr + "/";	
			
			paths[edrIndex] = edrPath;
			paths[tdrIndex] = tdrPath;
			paths[trdrIndex] = trdrPath;
			
		}

		
		return paths;
	}

	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.mission.m20.M20AwsS3Service#getRdrQueryPaths(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String[] getRdrQueryPaths(String edrPath, String sol, String instrument, String pattern) {

		// Only sol and instrument shape the result: one path per DR subfolder, in EDR, TDR, TRDR
		// order, built the same way as in getEdrQueryPaths.
		final int folderCt = M20TileAwsS3ServiceBase.DR_SUBPATHS.length;
		String[] searchPaths = new String[folderCt];

		for (int i = 0; i < folderCt; i++) {
			String folder = M20TileAwsS3ServiceBase.DR_SUBPATHS[i];
			
			String path = 
					bucketPath + 
					sol + "/" + 
					folder +
					instrument + "/";
			searchPaths[i] = path;
		}
		
		
		return searchPaths;
	}
	

}
