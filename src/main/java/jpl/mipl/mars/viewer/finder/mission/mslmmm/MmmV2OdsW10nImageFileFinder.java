package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/***************************************
 * The MmmV2OdsW10nImageFileFinder extracts file product information
 * from a file location using MSL MMM v2 ODS file naming conventions
 * and access using w10n interfaces.
 *
 **********************/
public class MmmV2OdsW10nImageFileFinder extends MmmV2ImageFileFinder {
	/** Name of this class for logging purposes */
	private final String className_ = "MmmV2OdsW10nImageFileFinder";

	final public static String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";
	final public static String TYPE_IDENTIFIER = "MSL_MMM_V2_ODS_W10N";
	
	final protected String slash = "/";
	final protected String path_entry_edr = "edr";
	final protected String path_entry_rdr = "rdr";
	final protected String path_prefix_edr = slash+"soas"+slash+path_entry_edr+slash;
	final protected String path_prefix_rdr = slash+"soas"+slash+path_entry_rdr+slash;
	
	protected boolean _missingDirectoryIsError = false;
	protected boolean _authenticateUser = true;
	
    protected DecimalFormat _odsSolFormatter;
	
	protected URL _treeRootUrl;

	protected MmmW10nService _queryInterface;
	
	protected ThumbnailSelector _thumbnailSelector;

	/******************************************
	 * Create a file finder using a treeRoot as base
	 * directory.
	 *
	 * @param newRoot The base directory for the file
	 * tree to be searched.
	 *
	 * @exception FileFinderException
	 *****************************************/
	public MmmV2OdsW10nImageFileFinder(String newRoot) throws FileFinderException {
	
		super(newRoot);
	
		checkOverrides();
		
		// Make sure the user is authenticated for the root location
		checkAuth();
		
	    testUrl(_treeRootUrl);
		
		_queryInterface = MmmW10nServiceFactory.getService(_treeRootUrl);
			
		_thumbnailSelector = new RemoteThumbnailSelector();
	
	} // end: MmmV2OdsW10nImageFileFinder constructor
	
	protected void testUrl(URL url) throws FileFinderException {
		boolean looksOk = false;
		// reduce the URL to its server-port
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if (topUrl != null) {
			if (UrlUtils.testUrl(topUrl)) {
				looksOk = true;
			}
		}
	}
	
	protected void checkOverrides() {
		// If system property for error on failure is set, then set _missingDirectoryIsError
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if ((val != null) && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}
	
	protected void checkAuth() throws FileFinderException {
		if (_authenticateUser) {
			try {
			
				String location = _treeRootUrl.toString();
			
				// Establish the credentials for the root location
				CredentialGetter.create(location);

			} catch (CredentialException cEx) {
				throw new FileFinderException("Could not authenticate user for "+_treeRootUrl.toString(), -3025);
			}
		}
	}
	
	/** Return this finder's type */
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Extracts the filename from the path.
	 *
	 * @param path A string representing a file path.
	 * @return The filename portion of the path.
	 */
	@Override
	public String extractFilename(String path) {
		String filename = path;

		// The file name occurs in the string after the
		// final slash.  Return the input path if no
		// slash is found
		int index = path.lastIndexOf(slash);
		if(index != -1) {
			filename = path.substring(index + 1);
			if (filename == null) {
				filename = path;
			}
		}

		return filename;

	} // end: MmmV2OdsW10nImageFileFinder.extractFilename()

	
	/**
	 * Search ODS spec for all image product file names matching the
	 * given sol and add result to EdrList.
	 *
	 * @param sol Sol to be searched
	 * @param filterVersion if true, the newest version of the RDR products will be return.
	 *
	 * @return A List instance containing URLs
	 * of all image products found in ODS format for
     * the given sol, or an empty List if no files were found
	 *
	 * @exception FileFinderException
	 */
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
		String filename = null;
		Matcher matcher = null;
		
		List edrList = new Vector();
		
		// Get instrument types
		String[] instrTypes = getInstrumentTypes();
	
		// Get query string(s) from 'get' method
		URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);
		
		for (int i=0; i<queryUrls.length; i++) {
		
			// Assume base directory exists
			boolean doesExist = true;
	
			List listContents = null;
			URL queryUrl = queryUrls[i];
			
			try {
				listContents = _queryInterface.queryFiles(queryUrl);
			}
			catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
	
			if (listContents != null) {
				for (int j=0; j<listContents.size(); j++) {
					FileResource potentialProduct = (FileResource)listContents.get(j);
					filename = potentialProduct.getName();
					matcher = _edrPattern.matcher(filename);
					if (matcher.matches()) {
						String category = null;
						try {
							category = extractInstrumentCategory(filename);
						}
						catch (IllegalArgumentException iaEx) {
							category = null;
						}
						if (category != null) {
							String type = extractImageType(filename, (short) 0);
							if (isTypeSource(type)) {
								edrList.add(potentialProduct.getLocation());
							}
						}
					}
				}
			} // end: if (listContents != null)
	
		} // end: for (int i=0; i<queryUrls.length; i++)
	
		if (filterVersion) {
			edrList = getBestRdrs(edrList);
		}
	
		return edrList;
	
	} // end: MmmV2OdsW10nImageFileFinder.getEdrsForSol()
	
	
	/**
	 * Get file names of all downlinked images whose name indicates that they
	 * are RDR products.
	 *
	 * @return A List instance containing URLs
	 * of all downlinked image products found in ODS format, or an empty List
	 * if no files were found
	 *
	 * @exception FileFinderException
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		// Need to extract sol, instrument name, and key from the EDR.
		// Products with the same thumbnail state as the EDR are collected,
		// then sorted and reduced to the best versions; the EDR itself
		// is removed from the result.
		
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();
		
		String instrument = extractInstrumentCategory(edrFile);
		String edrType = extractImageType(edrFile, (short) 0);
		boolean sourceThumb = isThumbnail(edrFile);
		boolean sourceRaw = isNominal(edrFile);
		Pattern pattern = null;
		if (instrument == null) {
			throw new IllegalArgumentException("MmmV2OdsW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"+edrFile+"'.");
		}
	
		pattern = createRdrPattern(edrFile);
		String wildcardPattern = createRdrWildcardExpression(edrFile, true);
		String glob_expression = createRdrGlobExpression(edrFile);

		URL fileUrl = null;
		try {
			fileUrl = new URL(edrFile);
		}
		catch (MalformedURLException muEx) {
			fileUrl = null;
		}

		// Get the sol out of the URL
		String solPath = "/sol/";
		int index = edrFile.indexOf(solPath);
		if (index == -1) {
			// Sanity check
			throw new IllegalArgumentException("MmmV2OdsW10nImageFileFinder:;getRdrs(): Could not extract the sol from edr path '"+edrFile+"'.");
		}
		String partA = edrFile.substring(index + solPath.length());
		index = partA.indexOf("/");
		String solStr = partA.substring(0, index);
		
		URL[] queryUrls = null;
		
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, solStr, instrument, wildcardPattern);
		for (int i=0; i<queryUrls.length; i++) {
			
			URL queryUrl = queryUrls[i];
			List listContents = null;
			try {
				listContents = _queryInterface.queryFiles(queryUrl);
			}
			catch (IOException ioEx) {
				throw new FileFinderException("Error occurred while querying  \'"+queryUrl+"\'.  Cannot proceed.", -3008);
			}

			// The query may not apply the specific matching needed here,
			// so the result is still checked against the pattern.
			for (int j=0; j<listContents.size(); j++) {
				FileResource potentialProduct = (FileResource)listContents.get(j);
				
				String filename = potentialProduct.getName();
				Matcher matcher = pattern.matcher(filename);
				if (matcher.matches()) {
					String category = null;
					try {
						category = extractInstrumentCategory(filename);
					}
					catch (IllegalArgumentException iaEx) {
						category = null;
					}
					if (category != null) {
						// Collect the locations as strings for later filtering
						String tmpPath = potentialProduct.getLocation();
						grabbedRdrs.add(tmpPath);
					}
				}
			}

		}
		
		// Keep only products whose thumbnail state matches the EDR
		for (Iterator it = grabbedRdrs.iterator(); it.hasNext(); ) {
			String entry = (String)it.next();
			String entryType = extractImageType(entry, (short) 1);
			boolean desiredThumb = isThumbnail(entry);
			if (desiredThumb == sourceThumb) {
				rdrList.add(entry);
			}
		}
		
		// Move source-type products to the front of the list
		int size = rdrList.size();
		for (int i=0; i<size; i++) {
			String entry = (String)rdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i);
				rdrList.add(0, entry);
			}
		}
		
		sortImageList(rdrList);
		
		List bestRdrs = getBestRdrs(rdrList);

		if (bestRdrs.contains(edrFile)) {
			bestRdrs.remove(edrFile);
		}

		return bestRdrs;

	} // end: MmmV2OdsW10nImageFileFinder.getRdrsForEdr()

	protected String createRdrGlobExpression(String filename) {
		String result = null;
		
		// Take off any path information and work with the filename, only
		filename = extractFilename(filename);

		// Keep characters 0-21 and the character at position 30, wildcard the rest
		result = filename.substring(0, 22) + "*" + filename.substring(30, 31) + "*";
		
		return result;
	}

	/**
	 * Create a wildcard (not reg-ex) expression.
	 */
	protected String createRdrWildcardExpression(String filename, boolean matchEye) {
		// First, take off the path, if there is one
		filename = extractFilename(filename);
		
		// Make sure we have a good name
		if (!isProductNameFormatted(filename)) {
			throw new IllegalArgumentException("MmmV2OdsW10nImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}

		// Variable components
		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		String instrWildCard = "";
		String procWildcard = "*";
		String versionWildcard = "*";
		String extensionWildcard = "*";
		
		// The eye character is kept when requested or when the instrument
		// is not stereo; otherwise it is wildcarded
		String eyeWildcard = "*";
		boolean preserveEye = matchEye || !isInstrumentStereo;
		
		// Assemble
		String part_1 = null;
		if (preserveEye) {
			part_1 = filename.substring(0,6);
		}
		else {
			part_1 = filename.substring(0,5);
			part_1 += eyeWildcard;
		}
		String part_2 = filename.substring(6,24);
		String part_3 = filename.substring(25, 26);
		
		String part_4 = ".";
		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1).append(part_2).append(versionWildcard).append(part_3).append(procWildcard).append(part_4).append(extensionWildcard);

		return buffer.toString();
	}

	/***************************************************
	 * Determines the source product given a rdr path.
	 *
	 * @param rdrPath The string containing the RDR product
	 * path.
	 *
	 * @return the source product of the given rdr path, or
	 * null if the source product is not found.
	 *
	 **********************************************/
	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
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

		// Get instrument, type, filename
		filename = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short) 1);
		type = extractImageType(rdrPath, (short) 1);
		
		if (isTypeSource(type)) {
			// If you are looking for the source of a source, return that source
			return rdrPath;
		}
		
		// Get the keywords from the filename we need for RDR-to-EDR match
		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);

		// Search from the tree root
		source_path = _treeRootStr;
		
		pattern = createRdrPattern(filename);
		
		sources = grabMatchingRdr(source_path, pattern);
		if (sources.size() == 0) {
			source = null;
		}
		else {
			boolean done = false;
			for (Iterator it = sources.iterator(); !done && it.hasNext(); ) {
				String otherName = (String)it.next();
				String otherType = extractImageType(otherName, (short) 0);
				if (isTypeSource(otherType)) {
					boolean otherThumb = isThumbnail(otherName);
					boolean otherRaw = isNominal(otherName);
					if ( (isThumb == otherThumb) && (isRaw == otherRaw)) {
						source = otherName;
						done = true;
					}
				} // end: if is type source
			} // end: for (Iterator...)
		}
		
		return source;

	} // end: MmmV2OdsW10nImageFileFinder.getSourceProductPath()

	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		int solVal = request.getSol();
		if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
			throw new FileFinderException("Invalid sol parameter in request: "+solVal, -3027);
		}

		String sol = formatSol(solVal);
		
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}
		
		List solEdrs = getEdrsForSol(sol, filterVersion);
		EdrResult result = new EdrResult(request, this, solEdrs);
		return result;
	}
	
	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);
		while (it.hasNext()) {
			String edrFile = it.next().toString();
			List rdrList = getRdrsForEdr(edrFile);
			// Add EDR to the list... easier than passing flag, checking flag, later
			rdrList.add(0, edrFile);
			
			List rdrs = rdrList;
			result.addAllRdrs(edrFile, rdrs, false);
		}
		
		return result;
	}
	
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		// If local, then select on own
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		}
		return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
	}
	
	@Override
	protected void initSolRange() {
		_solRange = new SolRange(0, 99999, 1, true);
	}

	/**
	 * Format the Sol integer value into a decimal string.
	 * Lead pad out to five positions.
	 *
	 * @param sol Sol as an integer value.
	 *
	 * @return A string containing Sol encoded as a 5
	 * place decimal string.
	 *
	 **********************************************************/
	@Override
	public String formatSol(int sol) {
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		
		if (sol == -1) {
			return "UNK";
		}
		
		if ( (sol < 0) || (sol > 99999) ) {
			return "UNK";
		}
		
		if (_odsSolFormatter == null) {
			_odsSolFormatter = new DecimalFormat("00000");
		}

		String solStr = _odsSolFormatter.format(sol);
			
		return solStr;

	} // end: MmmV2OdsW10nImageFileFinder.formatSol

	
	@Override
	public void setRoot(String newRoot) throws FileFinderException {
	
		// Make sure string is properly formatted.
		if (!newRoot.endsWith("/")) {
			newRoot += "/";
		}

		URL rootUrl = null;
		try {
			rootUrl = new URL(newRoot);
		}
		catch (MalformedURLException muEx) {
			throw new FileFinderException("Root location '"+newRoot+"' is not a valid URL.", -3024);
		}
	
		_treeRootStr = newRoot;
		_treeRootUrl = rootUrl;
		
	}
	
	public URL getRootUrl() {
		return _treeRootUrl;
	}
	
	@Override
	public boolean isLocal() {
		return false;
	}

} // end: class MmmV2OdsW10nImageFileFinder
