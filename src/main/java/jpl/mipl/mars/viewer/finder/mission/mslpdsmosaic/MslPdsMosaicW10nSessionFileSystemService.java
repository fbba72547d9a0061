/*
 * Builds w10n directory URLs for EDR and RDR searches over a mosaic file tree. EDR queries give
 * one URL per instrument, of the form root/instrument/SOL<sol>/. RDR queries give the parent
 * directory of a known file. A static initializer sets a debug flag from a system property, and
 * main lists the files that the inherited queryFiles finds at a URL.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

public class MslPdsMosaicW10nSessionFileSystemService extends W10nServiceBase implements MslPdsMosaicW10nService
{
	protected final static String sol_dir = "SOL";
	
	protected static final boolean RDR_QUERY_USE_PATTERN = false;
	
	
	/**
	 * System property that can be provided to turn on additional
	 * debug output for this class alone
	 */
	public static final String PROPERTY_PRINT_DEBUG = "miv.mslpdsmosaicw10nfsservice.debug.enabled";
	
	/**
	 * By default, verbose output is this false.
	 */
	protected static boolean printDebug = false;
	
	static 
	{
		checkForDefaultUseOverride();
	}

	
	protected static void checkForDefaultUseOverride()
	{
		// With "false" as the default, propValue is never null here. parseBoolean yields true only
		// for "true" in any letter case.
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
		if (null != propValue)
		{
			printDebug = Boolean.parseBoolean(propValue);
		}
	}
	
	public MslPdsMosaicW10nSessionFileSystemService(URL location)
	{
		super();
	
	}
	
	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic.MslPdsMosaicW10nService#getEdrQueryUrls(java.net.URL, java.lang.String, java.lang.String[])
	 */
	@Override
	public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments)
	{
		URL[] urlArray = new URL[0];
		
		String urlPrefix = url.toExternalForm();
		// The trailing slash is stripped so that joining below leaves exactly one separator.
		urlPrefix = UrlUtils.removeEndingSlash(urlPrefix);
		
		URL theUrl = null;
		List<URL> urlList = new ArrayList<URL>();
		for (int i = 0; i < instruments.length; i++)
		{
			String instrEnty = instruments[i];
			
			String theUrlStr =  urlPrefix + "/" + instrEnty + "/" + sol_dir + sol + "/";
			
			try 
			{
				theUrl = new URL(theUrlStr);
				
			}
			catch (MalformedURLException muEx)
			{
				muEx.printStackTrace();
				theUrl = null;
			}
			
			// Malformed entries are dropped, so the result can be shorter than instruments, and it
			// is empty when instruments is empty.
			if (theUrl != null)
				urlList.add(theUrl);
		}

		
		urlArray = urlList.toArray(urlArray);
		
		return urlArray;
	}

	@Override
	public URL[] getRdrQueryUrls(URL rootUrl, URL fileUrl, String sol, String instrument, String pattern) 
	{
		String prefix = fileUrl.toExternalForm();
		// The file name is cut off to reach its directory, which is then normalized to a single
		// trailing slash below.
		prefix = UrlUtils.getParentUrl(prefix);
		prefix = UrlUtils.removeEndingSlash(prefix);
		URL[] searchBaseArray = new URL[0];
		
		try 
		{
			searchBaseArray = new URL[1];
			String rdrUrlStr = prefix + "/";
			searchBaseArray[0] = new URL(rdrUrlStr);
		} 
		catch (MalformedURLException muEx) 
		{
			// On failure an empty array is returned rather than a one-element array holding null.
			searchBaseArray = new URL[0];
		}
		
		return searchBaseArray;
	}

	

	
	
	
	public static void main(String[] args)
	{
		// Exits with status 2 unless exactly one argument is given.
		if (args.length != 1)
		{
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try
		{
			URL url = new URL(args[0]);
			MslPdsMosaicW10nSessionFileSystemService test = new MslPdsMosaicW10nSessionFileSystemService(null);
			// queryFiles is inherited from W10nServiceBase, and each resource it returns is
			// printed by its toString.
			List<FileResource> list =  test.queryFiles(url);
			
			Iterator<FileResource> it = list.iterator();
			while (it.hasNext())
			{
				String relLocation = it.next().toString();
				String result = relLocation;
				System.out.println(result);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(2);
		}
		
		
	}

}
