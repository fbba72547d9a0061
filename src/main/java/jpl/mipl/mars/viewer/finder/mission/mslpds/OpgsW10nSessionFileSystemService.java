package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * <p>Products query service that builds the query locations from the
 * filesystem layout of the data.</p>
 */
public class OpgsW10nSessionFileSystemService extends W10nServiceBase implements OpgsPdsW10nService {

    protected static final String data_dir = "DATA";
    protected static final String sol_dir = "SOL";
    protected static final String PATH_ENTRY = data_dir + "/" + sol_dir;
    protected static final String edr_dir = "edr";
    protected static final String rdr_dir = "rdr";

    /**
     * Use pattern to filter files. If true, then will only return filename
     * matches of the product form. If false, then it will return any filename.
     */
    protected static final boolean RDR_QUERY_USE_PATTERN = false;

    public static final String PROPERTY_PRINT_DEBUG = "miv.mslpdsw10nfsservice.debug.enabled";
    protected static boolean printDebug = false;
    static {
        checkForDefaultUseOverride();
    }
    /**
     * This holds the instrument name paths.
     */
    OpgsPdsInstrumentPaths _instrumentDirs;

    //
    // -------- constructors
    //
    /**
     * Constructor.
     *
     * @param location The top of the data directory location.
     */
    public OpgsW10nSessionFileSystemService(URL location) {
        _instrumentDirs = new OpgsPdsInstrumentPaths(location.toString());
    }

    /**
     * Check for the default override.
     */
    protected static void checkForDefaultUseOverride() {
        String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
        if (propValue != null) {
            printDebug = Boolean.parseBoolean(propValue);
        }
    }
    //
    // ------- query constructors

    /**
     * Determines the location of the possible content of the EDRs.
     *
     * @param url The basic url
     * @param sol The sol.
     * @return A list of URL locations for where the EDRs can be found.
     */
    @Override
    public URL[] getEdrQueryUrls(URL url, String sol) {
        URL[] urlArray = new URL[0];
        String urlPrefix = url.toExternalForm();
        urlPrefix = UrlUtils.removeEndingSlash(urlPrefix);
        String[] subdirs = _instrumentDirs.getEdrSearchPaths();
        String instrEnty = null;
        URL theUrl = null;
        String theUrlStr = null;
        List<URL> urlList = new ArrayList<>();
        for (int i = 0; i < subdirs.length; i++) {
            instrEnty = subdirs[i];
            // we have the site with the instrument entry, now we create the edr dirpath as well
            theUrlStr = urlPrefix + "/" + instrEnty + "/" + PATH_ENTRY + sol + "/";
            try {
                theUrl = new URL(theUrlStr);
            } catch (MalformedURLException muEx) {
                muEx.printStackTrace();
                theUrl = null;
            }
            if (theUrl == null) {
                continue;
            }
            if (printDebug) {
                System.out.println("DEBUG::OpgsW10nSessionFileSystemService:: Adding EDR URL: " + theUrl);
            }
            urlList.add(theUrl);
        }
        // now list to array
        urlArray = urlList.toArray(urlArray);
        return urlArray;
    }

    // ------- query rdr methods
    /**
     * Determines the locations to search for the RDRs of a given EDR: the
     * folder of the EDR and the matching RDR folder.
     *
     * @param url The basic url
     * @param fileUrl The URL of the EDR file.
     * @param sol The sol.
     * @param instrument The instrument for the requested product.
     * @param pattern The regular expression used to filter out unwanted file
     * names. If the type of service does not support it, then it will not be
     * used by the service.
     * @return A list of URL locations for where the RDRs can be found; empty
     * if no RDR folder could be determined.
     */
    @Override
    public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
        String fileUrlStr = fileUrl.toExternalForm();
        String edrFolder = UrlUtils.getParentUrl(fileUrlStr);
        String rdrFolder = this._instrumentDirs.convertEdrPathToRdrPath(edrFolder);
        URL[] searchBaseArray = new URL[0];
        if (rdrFolder != null) {
            try {
                searchBaseArray = new URL[2];
                searchBaseArray[0] = new URL(edrFolder);
                searchBaseArray[1] = new URL(rdrFolder);
            } catch (MalformedURLException muEx) {
                searchBaseArray = new URL[0];
            }
        }
        return searchBaseArray;
    }

    // ----- test code
    /**
     * Tests code to make sure all is working.
     * @param args An array of command line arguments. Should have the top of
     *             the data to access (URL).
     */
	public static void main(String args[]) {
        List list = null;
        if (args.length != 1) {
            System.err.println("Expected a URL!");
            System.exit(2);
        }
        try {
            URL url0 = new URL(args[0]);
            OpgsW10nSessionFileSystemService test = new OpgsW10nSessionFileSystemService(url0);
            list = test.queryFiles(url0);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String relLocation = it.next().toString();
                String result = relLocation;
                System.out.println(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(2);
        }
    }
}
