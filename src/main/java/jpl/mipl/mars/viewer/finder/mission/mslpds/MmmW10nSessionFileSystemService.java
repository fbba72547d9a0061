/*
 * Builds search URLs for EDR and RDR products from a base URL, a sol and instrument names. EDR
 * URLs come from string concatenation onto the base URL, while the RDR URL is the parent directory
 * of a known file URL. A static initializer sets the debug flag from a system property before any
 * instance exists. The main method runs the inherited queryFiles against a URL given on the
 * command line.
 */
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
 * Query service that builds the EDR and RDR directory URLs of the MSL PDS
 * product tree.
 */
public class MmmW10nSessionFileSystemService extends W10nServiceBase implements MmmPdsW10nService {

	
	/** Path entry for the DATA directory, closely underneath the ODS version directory. */
	protected static final String data_dir = "DATA";
	protected static final String rdr_dir = "RDR";
	protected static final String surface_dir = "SURFACE";

	/**
	 * Both path pieces are joined with slash, and a trailing slash is added, so a sol can be
	 * appended directly after path_entry.
	 */
	protected static final String path_entry = data_dir + slash + rdr_dir + slash + surface_dir + slash;
	
	protected static final boolean RDR_QUERY_USE_PATTERN = false;

   
	
   /** Set this property value to a string value of "true" or "false" to
    * activate printing of some debug messages. */
   public static final String PROPERTY_PRINT_DEBUG = "miv.mslpdsw10nfsservice.debug.enabled";


    /**
     * Assigned only in the static initializer, so changing the property later has no effect.
     */
    protected static boolean printDebug = false;

    static
    {
      checkForDefaultUseOverride();
    }
   
   
   
   /** Constructor.
    */
   public MmmW10nSessionFileSystemService(URL location) {



   }

   
 
   protected static void checkForDefaultUseOverride() {
      // The "false" default means a missing property yields false, and parseBoolean gives true
      // only for "true" in any letter case.
      String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
      if (propValue != null) {
         printDebug = Boolean.parseBoolean(propValue);
      }
         
   }
   
   
   
   
	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
		// The zero-length array serves as the type template for toArray, and it is returned empty
		// if no instrument yields a valid URL.
		URL[] urlArray = new URL[0];
		
		String urlPrefix = url.toExternalForm();
		urlPrefix = UrlUtils.removeEndingSlash(urlPrefix);
		
		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		for (int i=0; i<instruments.length; i++) {
			String instrEnty = instruments[i];
			// The trailing slash is stripped from the prefix first, so joining base, instrument,
			// path_entry and sol with slash yields exactly one separator between each part and one
			// slash at the end.
			String theUrlStr = urlPrefix +
			                     slash +
			                   instrEnty +
			                      slash +
			                      path_entry +
			                      sol +
			                      slash;
			try {
				theUrl = new URL(theUrlStr);
			}
			catch(MalformedURLException muEx) {
				// A malformed entry is skipped rather than failing the call, so the result can be
				// shorter than instruments.
				muEx.printStackTrace();
				theUrl = null;
			}
			if (theUrl != null)
				urlList.add(theUrl);
		}
		
		urlArray = urlList.toArray(urlArray);
		
		return urlArray;
	}
	
	
	@Override
	public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
		
		String prefix = fileUrl.toExternalForm();
		prefix = UrlUtils.getParentUrl(prefix);
		prefix = UrlUtils.removeEndingSlash(prefix);
		URL[] searchBaseArray = new URL[0];
		
		
		
		try {
			searchBaseArray = new URL[1];

			String rdrUrlStr = prefix;
			searchBaseArray[0] = new java.net.URL(rdrUrlStr);
		}
		catch (MalformedURLException urlEx) {
			// On a malformed URL an empty array is returned instead of an array holding null.
			searchBaseArray = new URL[0];
		}
		
    	return searchBaseArray;
	}

	@SuppressWarnings("null")
    public static void main(String[] args) {

	  // Exit status 2 covers both a wrong argument count and any failure while querying.
	  if (args.length != 1) {
	     System.err.println("Expected a URL!");
	     System.exit(2);
	  }
	  
	  
	  try {
	     URL url = new URL(args[0]);


	     // Passing null is harmless because the constructor does not use its argument.
	     MmmW10nSessionFileSystemService test = new MmmW10nSessionFileSystemService(null /* no query URL used for this */);
	     
	     // Each resource returned by the inherited queryFiles is printed using its toString form.
	     List<FileResource> list = test.queryFiles(url);
	     Iterator<FileResource> it = list.iterator();
	     while (it.hasNext()) {
	        String relLocation = (it.next()).toString();
	        String result = relLocation;
	        System.out.println(result);
	     }
	     
	  }
	  catch (Exception ex) {
	     ex.printStackTrace();
	     System.exit(2);
	  }
      
      
  }

    

	
	

}
