package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class MslAwsS3ServiceBase
    extends AwsS3QueryServiceBase
    implements MslAwsS3Service
{
    protected static final String ids_dir = "opgs";
    protected static final String edr_dir = "edr";
    protected static final String rdr_dir = "rdr";

    protected static final String EDR_SUBPATH = ids_dir + "/" + edr_dir + "/";
    protected static final String RDR_SUBPATH = ids_dir + "/" + rdr_dir + "/";

    public MslAwsS3ServiceBase(String bucketName)
        throws Exception
    {
        super(bucketName);
    }

    /**
        Check for '/' at end of path, and do additional initialization if
          necessary.
     */
    @Override
    protected void initialize()
        throws FileFinderException
    {
        if (!serviceRoot.endsWith("/")) serviceRoot += "/";
        try {
            super.initialize();
        }
        catch (FileFinderException ffEx) {
            throw ffEx;
        }
        catch (Exception ex) {
            throw new FileFinderException(ex.getMessage(),
                -3010, ex);
        }
    }

    /**
        Throw if credential profile could not be loaded.
     */
    @Override
    protected void checkCredentials()
      throws FileFinderException
    {
        try {
            super.checkCredentials();
        }
        catch (FileFinderException ffEx) {
            throw ffEx;
        }
        catch (Exception e) {
            String errMsg = "Cannot load the credentials from the credential profiles file. "
                + "Please make sure that your credentials file is at the correct location "
                + "(~/.aws/credentials), and is in valid format.";
            System.err.println("\nAWS S3 Credentials Error: " + errMsg + "\n");
            throw new FileFinderException(errMsg, -3026, e);
        }
    }

    /**
        Create and return a list of paths for the EDR search.

        @param sol the sol folder name
     */
    @Override
    public String[] getEdrQueryPaths(String sol, String[] instruments)
    {
        if (!bucketPath.endsWith("/")) bucketPath += "/";  // make sure bucketPath ends in '/'

        int instrCt = instruments.length;
        String[] paths = new String[instrCt];

        for (int i=0; i<instrCt; ++i) {
            String instr = instruments[i];
            String path = bucketPath + sol + "/" +  EDR_SUBPATH + instr + "/";  // bucketPath already ends in /
            paths[i] = path;
        }

        return paths;
    }

    /**
        Create and return a list of paths for the RDR search, which will search two paths for
          the instrument under the sol:  'opgs/edr' and 'opgs/rdr'.  The instrument is used to
          restrict the search to matching instruments.

        @param edrPath path to an EDR
        @param sol sol folder to search in
        @param instrument instrument of the EDR.
        @param pattern search pattern
     */
    @Override
    public String[] getRdrQueryPaths(String edrPath, String sol, String instrument,
        String pattern)
    {
        // The rdr query must search for both EDR and RDR paths, to account for cases where
        //   the EDR only appears under RDR.  So construct paths under the sol for both folders.
        String[] folders ={ EDR_SUBPATH, RDR_SUBPATH };
        int folderCt = folders.length;
        String[] searchPaths = new String[folderCt];

        for (int i=0; i<folderCt; ++i) {
            String folder = folders[i];
            String path = bucketPath + sol + "/" + folder + instrument +  "/";
            searchPaths[i] = path;
        }

        return searchPaths;
    }

}
