package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Base implementation of sub-interface for Mars2020 AWS S3 services.  Note
 * that a query service differs from the file finder service in that the
 * file finder processes all results from AwsS3Service, returning only files
 * that are Mars2020 EDR and RDR products organized in directory structure(s)
 * like this
 * <p>
 *    <directory root>/SOL/[ids/]TYPE/INSTR/...
 * </p>
 * <p>
 * where the 'ids' sub-directory is optional, TYPE is 'edr', 'fdr', or 'rdr',
 * and INSTR is an instrument identifier such as 'mastcam-z' or 'sherloc'.
 * </p>
 * <p>
 * A query service simply returns whatever it returns from list of directories/
 * files under a particular  path on S3 that may exist in a particular
 * configuration.
 * </p>
 */
public 
class M20AwsS3ServiceBase
extends
    AwsS3QueryServiceBase
implements
    M20AwsS3Service
{
    // SECTION: CONTANTS ////////////////////////////////////////////////////////

    // Names for various directories in the directory structure where the
    // EDR and RDR products might lie.
    protected static final String ids_dir = "ids";
    protected static final String edr_dir = "edr";
    protected static final String fdr_dir = "fdr";
    protected static final String rdr_dir = "rdr";


    /** 
     * Product relative search path under bucket common root where Mars2020
     * EDR products live.
     */
    protected static final String EDR_SUBPATH = ids_dir + "/" + edr_dir + "/";


    /** 
     * Product relative search path under bucket common root where Mars2020
     * FDR products live.
     */
    protected static final String FDR_SUBPATH = ids_dir + "/" + fdr_dir + "/";


    /** 
     * Product relative search path to where Mars2020
     * RDR products live.
     */
    protected static final String RDR_SUBPATH = ids_dir + "/" + rdr_dir + "/";


    /**
     * Set of paths under the SOL directory to query for EDR and FDR files.
     */
    protected static final String[] DR_SUBPATHS_SHORT = 
        new String[]{ EDR_SUBPATH, FDR_SUBPATH };


    /**
     * Set of paths under the SOL directory to query for EDR, FDR and RDR files.
     */
    protected static final String[] DR_SUBPATHS_LONG =
        new String[]{ EDR_SUBPATH, FDR_SUBPATH, RDR_SUBPATH };


    /** 
     * Set of paths under the SOL directory to query.
     */
    protected static final String[] DR_SUBPATHS = DR_SUBPATHS_LONG;



// SECTION: CONSTRUCTORS ///////////////////////////////////////////////////


/**
 * Simple constructor.
 * @param bucketName name of the S3 bucket.
 */
public M20AwsS3ServiceBase(String bucketName) 
throws Exception
{
    super(bucketName);

} /* END CONSTRUCTOR M20AwsS3ServiceBase() */




// SECTION: INHERITENTANCE METHODS


    /**
      * initialize the file search root.
      * @throws FileFinderException if initialization fails.
      */
    @Override
    protected
    void initialize()
    throws
                FileFinderException
    {
        if ( !serviceRoot.endsWith("/") )
        {
            serviceRoot += "/";
        }

        try
        {
            super.initialize();
        }
        catch ( FileFinderException ffEx )
        {
            throw ffEx;
        }
        catch (  Exception ex )
        {
            throw new FileFinderException( ex.getMessage(), -3010, ex );
        }

    } // END initialize()





    /**
     * Checks that we can find and load the credentials.
     * @throws FileFinderException if an error is encountered.
     */
    @Override
    protected
    void checkCredentials()
    throws
    FileFinderException
    {
        try
        {
            super.checkCredentials();
        }
        catch ( FileFinderException ffEx )
        {
            throw ffEx;
        }
        catch (  Exception e )
        {
            String errMsg = 
                "Cannot load the credentials from the credential profiles file. "
                +
                "Please make sure that your credentials file is at the correct "
                +
                "location (~/.aws/credentials), and is in valid format.";

            System.err.println( "\nAWS S3 Credentials Error: " + errMsg + "\n" );
            
            throw new FileFinderException( errMsg, -3026, e );
        }

    } // END checkCredentials()






// SECTION: INTERFACE METHODS ///////////////////////////////////

    @Override
    public
    String[] getEdrQueryPaths(
        String sol,
        String[] instruments
    )
    {
        // Make sure we have the trailing slash on the 
        // bucket path.
        if ( !bucketPath.endsWith("/") )
            bucketPath += "/";


        // One path per instrument and product sub-folder.
        String[] dr_paths = DR_SUBPATHS;
        int instrCt = instruments.length;
        int drCt = dr_paths.length;
        String[] paths = new String[ instrCt * drCt ];
        for ( int i = 0; i < instrCt; i++ )
        {
            String instr = instruments[i];

            for ( int j = 0; j < drCt; j++ )
            {
                String drPath = dr_paths[j];
                int pathsIdx = (i * drCt + j);
                paths[pathsIdx] = bucketPath + sol + "/" + drPath + instr + "/";
            }
        }

        return paths;

    } // END getEdrQueryPaths()




    @Override
    public
    String[] getRdrQueryPaths(
        String edrPath,
        String sol,
        String instrument,
        String rdrRegexStr
    )
    {
        // Search all possible locations for RDR products, as we will filter RDR entries later.
        int folderCt = DR_SUBPATHS.length;
        String[] searchPaths = new String[folderCt];
        for (int i = 0; i < folderCt; i++)
        {
            String folder = DR_SUBPATHS[i];
            String path = bucketPath + sol + "/" + folder + instrument + "/";
            searchPaths[i] = path;
        }

        return searchPaths;

    } // END getRdrQueryPaths()




} /* END CLASS M20AwsS3ServiceBase() */
