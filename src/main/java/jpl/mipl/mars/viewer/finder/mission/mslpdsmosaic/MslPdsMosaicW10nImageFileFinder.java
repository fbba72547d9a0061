package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * 
 * ImageFileFinder extension for the mosaic imaging products located in a web-accessible,
 * hierarchical tree that is queried through a w10n service.
 * 
 */
public class MslPdsMosaicW10nImageFileFinder extends MslMosaicImageFileFinder {

	private final String className_ = "MslPdsMosaicW10nImageFileFinder";
	
	/**
	 * Property key that determines the behavior
	 * when a directory selected by the user is missing.
	 * This property only takes boolean values, and defaults
	 * to <code>false</code>.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpdsmosaic.w10n.failonerror";   
	public static final String PROPERTY_AUTHTICATE = "miv.mslpdsmosaic.w10n.authenticate";
 
	/**
	 * The string used to denote EDR/RDR mosaic product in the
	 * GUI or command-line arguments.
	 */
	public static final String TYPE_IDENTIFIER = "MSL_PDS_MOSAIC_W10N";
	
	protected final String slash = "/";
	
	protected final String path_entry_sol_prefix = "sol";
	
	
	/**
	 * Value that determines whether a missing directory is treated
	 * as an error when looking for data in the directories.
	 */
	protected boolean _missingDirectoryIsError = false;

	/** a flag to force an authentication step for clients when the URL provided
	 * needs authentication or authorization
	 */
	protected boolean _authenticateUser = false;
	
	/**
	 * Decimal formatter for filenames of sol into a string
	 */
	protected DecimalFormat _mslPdsMosSolFormatter;

	public static final int SOL_MAX = 99999;	
	
	public final static String SOL_UNKNOWN = "UNK";
	

	protected MslPdsMosaicW10nService _queryInterface;
	
	protected MslPdsMosaicInstrumentPaths _mslPdsInstrPaths;
	
	protected ThumbnailSelector _thumbnailSelector;
	
	
	public MslPdsMosaicW10nImageFileFinder(String newRoot) throws FileFinderException
	{
		 super(newRoot);
		 checkOverrides();
		 checkAuth();
		 // The three preceding calls must run first: each reads _treeRootUrl, which the superclass
		 // constructor sets, and checkAuth may throw before any service is created.
		 testUrl(_treeRootUrl);
		 _queryInterface = MslPdsMosaicW10nServiceFactory.getService(_treeRootUrl);
		 _thumbnailSelector = new RemoteThumbnailSelector();
	}
	
	protected void testUrl(URL url) throws FileFinderException
	{
		boolean looksOk = false;
		
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if (topUrl != null)
		{
			if (UrlUtils.testUrl(topUrl))
				looksOk = true;
		}
	}
	
	/**
	 * An absent or empty property leaves the false default in place. Boolean.parseBoolean turns
	 * any value other than a case-insensitive "true" into false.
	 */
	protected void checkOverrides()
	{
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (null == val || val.equals(""))
			return;
		
		boolean bVal = Boolean.parseBoolean(val);
		_missingDirectoryIsError = bVal;
	}
	
	/**
	 * The authenticate property overrides the false default only when it is present and not empty.
	 * When authentication is on, a failure to create credentials for the root URL aborts
	 * construction with code -3026.
	 */
	protected void checkAuth() throws FileFinderException 
	{
		String authVal = System.getProperty(PROPERTY_AUTHTICATE);
		if (null != authVal && !authVal.equals(""))
			this._authenticateUser = Boolean.parseBoolean(authVal);
		
		if (this._authenticateUser)
		{
			try
			{
				String location = _treeRootUrl.toString();
				CredentialGetter.create(location);
			}
			catch (CredentialException cEx)
			{
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3026);
			}
		}
	}
	
	@Override
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}


	/**
	 * Remove the URL portion of the string, in case the implementation
	 * has included the entire URL including protocol and host and remote
	 * file directories.
	 */
	@Override
	public String extractFilename(String path)
	{
		String filename = path;
		
		int index = path.lastIndexOf(slash);
		if (index != -1)
		{
			filename = path.substring(index+1);
			if (null == filename)
				filename = path;
		}
		
		return filename;
	}
	
	/**
	 * The instrument paths are built once from the root string on first use and reused afterwards.
	 */
	protected String[] getInstrumentPaths()
	{
		if (null == _mslPdsInstrPaths)
			_mslPdsInstrPaths = new MslPdsMosaicInstrumentPaths(_treeRootStr);
		
		return _mslPdsInstrPaths.getInstrumentPaths();
	}
	
	
	//for each instr, do a query of the entire dir.
	//furthermore, remove all versions except the latest
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException
	{
		

		Matcher matcher = null;
		String filename = null;
		List edrList = new Vector();

			

			//construct a series of URLS that'll give us all the object from the instrument
			//from a SOL
			String[] instrTypes = getInstrumentPaths();

			URL[] queryUrls = _queryInterface.getEdrQueryUrls(this._treeRootUrl, sol, instrTypes);
			
			for (int i = 0; i < queryUrls.length; i++)
			{
				boolean doesExist = true;
				if (doesExist)
				{
					List<FileResource> listContents = null;
					
					URL queryUrl = queryUrls[i];
					
					try
					{
						listContents = _queryInterface.queryFiles(queryUrl);
					}
					catch (IOException ioEx)
					{
						if (_missingDirectoryIsError)
						{
							throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
						}
						// TODO log error
						ioEx.printStackTrace();
					}
					
					if (listContents != null)
					{
						for (int j = 0; j < listContents.size();j++)
						{
							FileResource potentialProduct = listContents.get(j);
							filename = potentialProduct.getName();
							
								matcher = _edrPattern.matcher(filename);
								if (matcher.matches()) 
								{
									// this filename could either match a dir pattern, RDR or EDR pattern.
									// we test the EDR since an edr better matches than any other pattern...
									
									String category =  null;
									try
									{
										category = extractInstrumentCategory(filename);
									}
									catch (IllegalArgumentException iaEx)
									{
										category = null;
									}
		
									if (category != null)
									{
										String type = extractImageType(filename, (short) 0);
										if (isTypeSource(type))
										{
											edrList.add(potentialProduct.getLocation());
										}
									}
								}				 
							} 
					}
				}
			}
		
		
		if (filterVersion)
			edrList = getBestRdrs(edrList);

		return edrList;
	}
	
	


	/**
	 * Unlike getEdrsForSol, any query failure here aborts with -3008 whatever the
	 * missing-directory setting is. The returned list never contains edrFile itself.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();
		
		String instrument = extractInstrumentCategory(edrFile);		
		String edrType = extractImageType(edrFile,(short) 0); // TODO: use instrument?
		boolean sourceThumb = isThumbnail(edrFile);

		
		boolean isNomCamera = isNominal(edrFile);
		Pattern pattern = null;
		

		
		if (instrument == null) 
		{
			throw new IllegalArgumentException(
					"MslPdsMosaicW10nImageFileFinder:;getRdrs(): Could not extract the instrument type "+
					"from edr path '" + edrFile + "'.");
		}

		//create a pattern from the edr filename
		pattern = createRdrPattern(edrFile);

		String wildcardPattern = this.createRdrWildcardExpression(edrFile, true);
		
		
		URL fileUrl = null;
		try
		{
			// A path that is not a URL leaves fileUrl null, and the service builds the query URLs
			// from the root and the wildcard alone.
			fileUrl = new URL(edrFile);
		}
		catch (MalformedURLException muEx)
		{
			//for now, let value be set to null
			fileUrl = null;
		}
		
		URL[] queryUrls = null;
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, null, null, wildcardPattern);
		
		for (int i = 0; i < queryUrls.length; i++)
		{
			URL queryUrl = queryUrls[i];
			List<FileResource> listContents = null;
			try {
				listContents = _queryInterface.queryFiles(queryUrl);
			} catch (IOException ioEx) {
				throw new FileFinderException(
						"Error occurred while querying  '" + queryUrl
								+ "'.  Cannot proceed.",
						-3008);
			}

			if (listContents == null) 
				listContents = new ArrayList<FileResource>();

			for (int j = 0; j < listContents.size(); j++) 
			{
				FileResource potentialProduct = listContents.get(j); 
				String filename = potentialProduct.getName();

				// keep only the files matching the rdr pattern built from the edr
				Matcher matcher = pattern.matcher(filename);
				if (matcher.matches())
				{
					String category = null;

					try {
						category = extractInstrumentCategory(filename);
					} catch (IllegalArgumentException iaEx) {
						category = null;
					}

					if (category != null) 
					{
						grabbedRdrs.add( potentialProduct.getLocation());
					}
				}
			}
		}
		
		
		
		
		//next, weed out the none matches
		Iterator it = grabbedRdrs.iterator();
		while (it.hasNext())
		{
			String entry = (String)it.next();

			String rdrType = extractImageType(entry,(short) 1); // TODO: use instrument?
			boolean rdrThumb = isThumbnail(entry);

			boolean looksOk = true;
			
			// An RDR is kept only when its thumbnail state equals that of the EDR, so full-size
			// and thumbnail products never mix.
			if (rdrThumb != sourceThumb)
				looksOk = false;
			

			
			if (looksOk)
			{
				rdrList.add(entry);
			}

		}
		
		
		// if the edr (entry) is found in the list of rdr.
		// swap it to the top (position 0).
		int size = rdrList.size();
		// Each entry moved to the front keeps the list size unchanged, so the loop bound stays
		// valid.
		for (int i = 0; i < size; i++)
		{
			String entry = (String)rdrList.get(i);
			String rdrType = extractImageType(entry,(short) 1);
			boolean isMySource = this.isTypeSource(rdrType);
			if (isMySource)
			{
				rdrList.remove(i);
				rdrList.add(0,entry); 
			}
		}
		
		// now, sort the set of rdr images
		this.sortImageList(rdrList);

		//get the best of these sorted images
		List bestRdrs = this.getBestRdrs(rdrList);
		
		//remove self edr from rdr product list if it's in there.
		if (bestRdrs.contains(edrFile))
		{
			bestRdrs.remove(edrFile);
		}
		
		return bestRdrs;

	}

	
	
	/**
	 * Change characters of a given EDR filename to match approximately an
	 * RDR filename.  By altering several characters, we can construct a
	 * string that matches a group of files (those of the various types of
	 * instruments and viewpoints).
	 */
	protected String createRdrGlobExpression(String filename)
	{
		String result = null;

		filename = extractFilename(filename);
		
		result = filename.substring(0, 2) + "*" +
				filename.substring(7,12) + "*" + 
				filename.substring(15,18) + "*" + 
				filename.substring(24,35) + "*" ;

		return result;
	}
	
	/**
	 * Builds a wildcard for the remote RDR query from a formatted product name. Characters 0-10
	 * and 14-24 are kept, and the type slot (11-13) becomes "*". When matchEye is false, character
	 * 23 also becomes "*". The tail is always "**.*", so any producer, version and extension
	 * match.
	 */
	protected String createRdrWildcardExpression(String filename, boolean matchEye)
	{
		String wcStr = null;
		
		filename = extractFilename(filename);
		if (false == isProductNameFormatted(filename)) 
		{
			throw new IllegalArgumentException(
					"MslPdsMosaicW10nImageFileFinder::createRdrPattern(): File name is not of the write format.  Cannot continue.");
		}
		
		String typeWildcard = "*";
		String eyeWildcard = "*";
		String whoWildcard = "*";
		String versionWildcard = "*";
		String extensionWildcard = "*";
		
		String part_1 = filename.substring(0, 11);
		String part_2;
		
		if (matchEye)
		{
			part_2 = filename.substring(14, 25);
		}
		else
		{
			part_2 = filename.substring(14, 23) + eyeWildcard + filename.substring(24,25); 
		}
		
		 wcStr = part_1 + typeWildcard + part_2 + whoWildcard + versionWildcard + "." + extensionWildcard;
		
		return wcStr;
	}

	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException
	{
		String source_path = null;
		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		boolean isRaw = false;
		boolean isThumb = false;
		List sources = null;
		Pattern pattern = null;
		String source = null;
		
		filename = this.extractFilename(rdrPath);
		instr = this.extractInstrument(rdrPath, (short) 1);
		
		type = extractImageType(rdrPath,(short) 1);
		if (isTypeSource(type)) // this is itself the source, return path as is.
			return rdrPath;
		
		
		isThumb = isThumbnail(filename);
		isRaw = this.isNominal(filename);
		
		source_path = _treeRootStr;
		
		pattern = createRdrPattern(filename);
		
		sources = grabMatchingRdr(source_path,pattern);
	
		if (sources.size() == 0) // when no source can be found
		{
			source=null;
		}
		else
		{
			Iterator it = sources.iterator();
			boolean done = false;
			while ((done == false) && (it.hasNext()))
			{
				String otherName = (String)it.next();
				String otherType = extractImageType(otherName,(short) 0);
				
				
				// first, check if it's a source type first, and then check for rawness
				// then match the raw and thumbness state
				if (isTypeSource(otherType))
				{
					boolean otherThumb = isThumbnail(otherName);			
					boolean otherRaw = isNominal(otherName);
					
					if ((isThumb == otherThumb) && (isRaw == otherRaw))
					{
						source = otherName;
						done = true;
					}
				}
			}
		}
		
		return source;
	}
	
	
	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException 
	{
		
		// When a sol range is defined, a sol outside it is rejected with code -3027 before any
		// remote query.
		int solVal = request.getSol();
		
		if ((_solRange.isRangeDefined()) && (!_solRange.contains(solVal)))
		{
			throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);
		}
		
		String sol = formatSol(solVal);
		

		// Version filtering is on unless the request passes a "filterVersions" value that does not
		// parse as true.
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");
		if (value != null)
			filterVersion = Boolean.parseBoolean(value.toString());
		
		
		List solEdrs = getEdrsForSol(sol, filterVersion);

		EdrResult result = new EdrResult(request, this, solEdrs);
		return result;
		
	}
	
	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException 
	{
		
		
		
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);
		while (it.hasNext()) 
		{
			String edrFile = it.next().toString();
			List rdrList = getRdrsForEdr(edrFile);
			// Index 0 of every group holds the EDR, ahead of its RDRs.
			rdrList.add(0,edrFile);
			List rdrs = rdrList;
			result.addAllRdrs(edrFile, rdrs, false);
		}		
		return result;
	}
	
	
	@Override
	protected void initSolRange()
	{
		// Sols 0 to SOL_MAX (99999) are accepted, which matches the five-digit width used by
		// formatSol.
		_solRange = new SolRange(0, SOL_MAX, 1, false);
	}
	
	/**
	 * Produces a string result representing a sol value.
	 * The string can be "N/A" (undefined), "UNK" (unknown) or "00000" to "99999"
	 * @param sol - sol value represented as an <code>int</code>.
	 * @return the name of a sol for the MSLMOS pipeline
	 */
	@Override
	public String formatSol(int sol)
	{
		if (sol == Integer.MIN_VALUE)
			return "N/A";
		
		if (sol == -1)
			return MslPdsMosaicW10nImageFileFinder.SOL_UNKNOWN;
		
		
		if ((sol < 0) || (sol > MslPdsMosaicW10nImageFileFinder.SOL_MAX))
			return MslPdsMosaicW10nImageFileFinder.SOL_UNKNOWN;

		
		if (_mslPdsMosSolFormatter == null)
			_mslPdsMosSolFormatter = new DecimalFormat("00000");
		
		String solStr = _mslPdsMosSolFormatter.format(sol);
		return solStr;
	}
	
	
	public URL getRootUrl() 
	{
		return _treeRootUrl;
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.api.ImageFileFinderAPI#isLocal()
	 */
	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public String getEdrThumbnail(String edrPath, List searchList) 
	{
		// Local paths go to the superclass lookup, and anything else goes through the remote
		// thumbnail selector.
		if (FileResourceUtils.isLocal(edrPath))
		{
			return super.getEdrThumbnail(edrPath, searchList);
		}	
		else
		{
			return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
		}
	}
}
