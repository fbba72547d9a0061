package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

public class MmmW10nSessionFileSystemService extends W10nServiceBase implements MmmW10nService {

    SessionURL client;

    protected URL url;

    public final static boolean RDR_QUERY_USE_PATTERN = true;

    protected static final String sol_dir = "sol";
    protected static final String soas_dir = "soas";
    protected static final String edr_dir = "edr";
    protected static final String rdr_dir = "rdr";

	public static final String PROPERTY_PRINT_DEBUG = "miv.mmmw10nfsservice.debug.enabled";
    

	// Specific to this subclass:
	protected static boolean printDebug = false;
	
	static {
		checkForDefaultUseOverride();
	}
	
	protected static void checkForDefaultUseOverride() {
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);
		}
	}
	

    public MmmW10nSessionFileSystemService(URL location) {
    }

    @Override
    protected void initialize() {
		super.initialize();
    }
	
	static protected void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		try {
			URL url = new URL(args[0]);
			MmmW10nSessionFileSystemService test = new MmmW10nSessionFileSystemService(null);
			List<FileResource> list = test.queryFiles(url);
			Iterator<FileResource> it = list.iterator();
			while (it.hasNext()) {
				String relLocation = it.next().toString();
				String result = relLocation;
				System.out.println(result);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}
	}
	
	
    /**
     * Get edr directory urls
     * 
     * add sol, soas_dir, edr_dir, and instrument_type sub directories
     * @param url the root URL
     * @param sol the formatted sol
     * @param instruments the instrument types
     * @return one URL per instrument
     */
    @Override
    public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
		URL[] urlArray = new URL[0];
		
		String urlPrefix = url.toExternalForm();
		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		
		String soasEdr = "/" + soas_dir + "/" + edr_dir + "/";
		for (int i=0; i<instruments.length; i++) {
			String theUrlStr = urlPrefix + sol_dir + "/" + sol + soasEdr + instruments[i] + "/";
			try {
				theUrl = new URL(theUrlStr);
			}
			catch (MalformedURLException muEx) {
				muEx.printStackTrace();
				theUrl = null;
			}
			
			if (theUrl != null) {
				urlList.add(theUrl);
			}
		}
		
		urlArray = (URL[])urlList.toArray(urlArray);
		
		return urlArray;
	}
    
    
    /**
     * Get edr and rdr directory urls
     * 
     * strip the last three path segments from the file url, then add the
     * edr_dir or rdr_dir and instrument sub directories (and the pattern, if given)
     * @return the edr and rdr URLs, or an empty array on a malformed URL
     */
    @Override
    public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
    	String prefix = fileUrl.toExternalForm();
    	for (int i=0; i<3; i++) {
			int endIndex = prefix.lastIndexOf("/");
			prefix = prefix.substring(0, endIndex);
    	}
		URL[] searchBaseArray = new URL[0];
		try {
			searchBaseArray = new URL[2];
			String edrUrlStr = prefix + "/" + edr_dir + "/" + instrument + "/";
			String rdrUrlStr = prefix + "/" + rdr_dir + "/" + instrument + "/";
			if (pattern != null) {
				edrUrlStr += pattern + "/";
				rdrUrlStr += pattern + "/";
			}
			searchBaseArray[0] = new URL(edrUrlStr);
			searchBaseArray[1] = new URL(rdrUrlStr);
		}
		catch (MalformedURLException muEx) {
			searchBaseArray = new URL[0];
		}
			
		return searchBaseArray;
	}
	

    class EntryData {
    	String location;
    	long size;
    	long modified;
    	String name;
    }


}
