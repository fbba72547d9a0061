/*
 * Builds w10n query URLs for a sol directory tree laid out as
 * data/sol/<sol>/mipl/edr|rdr/<instrument>/, and reads a debug flag from a system property when
 * the class loads. EDR URLs come from a base URL, a sol and a list of instruments. RDR URLs are
 * derived from an existing EDR file URL by trimming it back to its mipl directory. Generic query
 * URLs append an optional pattern to a base. A main entry runs the inherited queryFiles on one URL
 * and prints each result.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytpds;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytW10nService;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class NsytPdsW10nSessionFileSystemService extends W10nServiceBase implements NsytW10nService {

    protected static final String data_dir = "data";
    protected static final String sol_dir = "sol";
    protected static final String PATH_ENTRY = data_dir + "/" + sol_dir + "/";
    protected static final String mipl_dir = "mipl";
    protected static final String edr_dir = "edr";
    protected static final String rdr_dir = "rdr";
    
    /**
     * While this is false, getRdrQueryUrls ignores its pattern argument and never URL-encodes it.
     */
    protected static final boolean RDR_QUERY_USE_PATTERN = false;
    
    public static final String PROPERTY_PRINT_DEBUG = "miv.nsytpdsw10nfsservice.debug.enabled";
    protected static boolean printDebug = false;
    static {
        // Runs once at class load, so the debug property must be set before the class is first
        // used.
        checkForDefaultUseOverride();
    }
    
    protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
    protected DateFormat dateFormat;

    public NsytPdsW10nSessionFileSystemService(URL location) {
        super();

    }
    
    protected static void checkForDefaultUseOverride() {
      String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false"); 
      if(propValue != null) {
        // Any value other than "true" (case ignored) leaves printDebug false.
        printDebug = Boolean.parseBoolean(propValue);
      }
    }

    /**
     * Takes exactly one URL argument and exits with status 2 on a wrong argument count or on any
     * exception.
     */
    protected static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Expected a URL!");
            System.exit(2);
        }

        try {
           
            URL url = new URL(args[0]);
            NsytPdsW10nSessionFileSystemService test = new NsytPdsW10nSessionFileSystemService(null);
            
            List<FileResource> list = test.queryFiles(url);
            
            Iterator<FileResource> it = list.iterator();
            while(it.hasNext()) {
                String relLocation =  it.next().toString();
                String result = relLocation;
                System.out.println(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(2);
        }
    }

    public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
        URL[] urlArray = new URL[0];
        String urlPrefix = url.toExternalForm();
        URL theUrl = null;
        List<URL> urlList = new ArrayList<URL>();
        
        String edrPrefix = urlPrefix + data_dir + "/"  + sol_dir + "/" + sol + "/" + mipl_dir + "/" + edr_dir + "/";
        for (int i = 0; i < instruments.length; i++) {

            String  theUrlStr = edrPrefix + instruments[i] + "/";
            
            try {
                theUrl = new URL(theUrlStr);
            }
            catch(MalformedURLException muEx) {
                muEx.printStackTrace();
                theUrl = null;
            }
            // An instrument whose URL is malformed is skipped, so the result can be shorter than
            // instruments.
            if(theUrl != null) {
                urlList.add(theUrl);
            }
            
        }

        // Passing the zero-length array makes toArray return a new array sized to the list.
        urlArray = (URL[]) urlList.toArray(urlArray);
        return urlArray;
    }

    public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
        String prefix = fileUrl.toExternalForm();
        //path is structured as follows: /data/sol/nnnn/mipl/edr/<type>/<filename>
        
        //strip off filename
        //strip off <type> dir
        //strip off edr dir, now we're at /mipl
        for(int i=0; i < 3; i++) {
            // Each pass drops the last "/" and what follows it. For example,
            // ".../sol/0100/mipl/edr/idc/f.img" becomes ".../sol/0100/mipl". A fileUrl ending in
            // "/" or having fewer than three slashes trims the wrong segments or makes substring
            // throw.
            int index = prefix.lastIndexOf("/");
            prefix = prefix.substring(0,index);
        }
        
        //construct url for edr and rdr paths here...
        URL[] searchBaseArray = new URL[0];
        try {
        
        searchBaseArray = new URL[2];
        //edr
        String edrUrlStr = prefix + "/" + edr_dir + "/" + instrument + "/";
        //rdr
        String rdrUrlStr = prefix + "/" + rdr_dir + "/" +
                                          instrument + "/";
        if(RDR_QUERY_USE_PATTERN) {
            String encodedPattern = URLEncoder.encode(pattern, "UTF-8");
            rdrUrlStr += (encodedPattern + "/");
        }
        // Index 0 holds the EDR base and index 1 the RDR base; either exception yields an empty
        // array instead.
        searchBaseArray[0] = new URL(edrUrlStr);
        searchBaseArray[1] = new URL(rdrUrlStr);

        }
        catch(MalformedURLException muEx) {
            searchBaseArray = new URL[0];
        }
        catch(UnsupportedEncodingException ueEx) {
            ueEx.printStackTrace();
            searchBaseArray =  new URL[0];
        }

        return searchBaseArray;
    }

    public URL[] getQueryUrls(URL url, String pattern) {
        String prefix = url.toExternalForm();
        URL[] searchBaseArray = new URL[0];
        try {
        
        searchBaseArray = new URL[1];
        String searchUrlStr = prefix + "/";
        
        if(pattern != null) {
            searchUrlStr += (pattern + "/");
        }
        searchBaseArray[0] = new URL(searchUrlStr);

        }
        catch(MalformedURLException muEx) {
            searchBaseArray = new URL[0];
        }
        return searchBaseArray;
    }
 
}
