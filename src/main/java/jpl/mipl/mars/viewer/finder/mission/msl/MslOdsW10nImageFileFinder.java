package jpl.mipl.mars.viewer.finder.mission.msl;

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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class MslOdsW10nImageFileFinder extends MslImageFileFinder
{
	private final String className_ = "MslOdsW10nImageFileFinder";

	
	public final static String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	public final static String PROPERTY_AUTHTICATE = "miv.msl.w10n.authenticate";

	public final static String TYPE_IDENTIFIER = "MSL_ODS_W10N";


	protected final String slash = "/";
	protected final String path_entry_edr = "edr";
	protected final String path_entry_rdr = "rdr";
	protected final String path_prefix_edr = "/opgs/edr/";
	protected final String path_prefix_rdr = "/opgs/rdr/";

	protected boolean _missingDirectoryIsError = false;
	protected boolean _authenticateUser = true;

	protected DecimalFormat _odsSolFormatter;
	protected MslW10nService _queryInterface;
	protected ThumbnailSelector _thumbnailSelector;


	/**
	 * Creates a finder rooted at the given location, checks the
	 * overrides and the user's credentials, and sets up the
	 * w10n query service and the remote thumbnail selector.
	 */
	public MslOdsW10nImageFileFinder(String newRoot) throws FileFinderException
	{
		super(newRoot);

		// The overrides and credentials are checked before the query service is built, so a failed
		// authentication stops construction with error -3026.
		checkOverrides();
		checkAuth();
		testUrl(_treeRootUrl);

		_queryInterface = MslW10nServiceFactory.getService(_treeRootUrl);
		_thumbnailSelector = new RemoteThumbnailSelector();
	}  // end of constructor

	
	protected void testUrl(URL url) throws FileFinderException
	{
		boolean looksOk = false;
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if((topUrl != null) && UrlUtils.testUrl(topUrl))
		{
			looksOk = true;
		}
	}

	
	protected void checkOverrides()
	{
		// See if the overrides match what we have, for the purpose
		// of reporting error if an expected directory can not
		// be found.

		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An absent or empty property leaves the default of false. Any value other than "true",
		// ignoring case, also gives false.
		if((val != null) && !val.equals(""))
		{
			boolean bVal = Boolean.parseBoolean(val);

			// The default value is false.

			_missingDirectoryIsError = bVal;
		}

	}


	protected void checkAuth() throws FileFinderException
	{
		// The field initializer has already run by the time the constructor calls this, so
		// authentication is attempted unless a subclass changes the flag first.
		if(_authenticateUser)
		{
			// Check user authentication against the tree root location.

			try
			{
				String location = _treeRootUrl.toString();
				CredentialGetter.create(location);
			}
			catch(CredentialException cEx)
			{
				throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(),
						-3026);
			}
		}
	}

	
	/**
	 * Returns the type string supported by this class ('MSL_ODS_W10N').
	 */
	public String getType()
	{
		return(TYPE_IDENTIFIER);
	}

	
	/**
         * Returns the filename (sans path) of the given string which
	 * is presumed to be a full path.
         */
	public String extractFilename(String path)
	{
		String filename = path;

		// "a/b/c.IMG" gives "c.IMG", a path with no slash is returned whole, and a trailing slash
		// gives an empty name.
		int index = path.lastIndexOf(slash);
		if(index != -1)
		{
			filename = path.substring(index + 1);
			
			if(filename == null)
			{
				filename = path;
			}
		}

		return(filename);
	}

	
	/**
	 * Queries each EDR location for the given sol and returns the
	 * locations of the source EDRs found there.
	 */ 
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException
	{
		List<FileResource> listContents = null;

		String filename = null;
		URL queryUrl = null;
		Matcher matcher = null;

		List edrList = new Vector();
		String[] instrTypes = getInstrumentTypes();
		URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);

		for(int i=0; i<queryUrls.length; i++)
		{
			boolean doesExist = true;

			if(doesExist)
			{
				listContents = null;

				// Retrieve and iterate over the directory's file list.
				queryUrl = queryUrls[i];
				try
				{
					listContents = _queryInterface.queryFiles(queryUrl);
				}
				catch(IOException ioEx)
				{
					// When not failing on error, an unreadable location is logged and skipped,
					// leaving listContents null.
					if (_missingDirectoryIsError)
					{
						throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
					}
					ioEx.printStackTrace();
				}

				if(listContents != null)
				{
					for(int j=0; j<listContents.size(); j++)
					{
						FileResource potentialProduct = listContents.get(j);

						filename = potentialProduct.getName();

						// Enforce the filename pattern

						Pattern edrPattern = getEdrPattern();
						matcher = edrPattern.matcher(filename);
						if(matcher.matches())
						{
							// The regex succeeded, but that may simply be
							// that a digit matched the '*' wildcard.  This
							// is because some files will fail the regex test
							// if '*' isn't used to match [A-Za-z] for the 'is stereo'
							// check (ufm vs. ?um).  Ensure that the file name
							// contains a corresponding caracter for the assumed
							// name.

							String category = null;
							try
							{
								category = extractInstrumentCategory(filename);
							}
							catch(IllegalArgumentException iaEx)
							{
								category = null;
							}
							if(category != null)
							{
								String type = extractImageType(filename, (short) 0);
								if(isTypeSource(type))
								{
									// only accept the EDR if it's a 'source' image type

									edrList.add(potentialProduct.getLocation());
								}
							}
						}
					}
				}
			}
		}

		// Nuke any images that aren't the latest version
		// if asked to do so.

		if(filterVersion)
		{
			// Version filtering runs over the whole collected list, across all query locations.
			edrList = getBestRdrs(edrList);
		}

		return(edrList);
	}

	
	/**
	 * Returns the best versions of the RDRs related to the given EDR,
	 * excluding the EDR itself.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException
	{
		List<FileResource> listContents = null;
		String filename = null;
		Matcher matcher = null;
		int index = 0;

		List rdrList = new Vector();
		List grabbedRdrs = new Vector();

		// First, grab all the images that have the instrument section of the filename in
		// common.  These form a group of 'potentials'.

		String instrument = extractInstrumentCategory(edrFile);
		String type = extractImageType(edrFile, (short) 0);
		boolean sourceThumb = isThumbnail(edrFile);
		boolean sourceRaw = isNominal(edrFile);
		Pattern pattern = null;

		if(instrument != null)
		{
			pattern = createRdrPattern(edrFile);
		}
		else
		{
			throw new IllegalArgumentException("MslOdsW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");  //TODO: LOCALIZE
		}

		// Create a wildcard expression that mimics the regular expression.

		String wildcardPattern = createRdrWildcardExpression(edrFile, true);

		URL fileUrl = null;
		try
		{
			// A path that is not a URL leaves fileUrl null, and null is what the query service
			// receives.
			fileUrl = new URL(edrFile);
		}
		catch(MalformedURLException muEx)
		{
			fileUrl = null;
		}

		// Extract the sol directory from the given path to be used for queries.
		// Look for /sol/ in the given path and take the following characters as
		// the sol component.

		String solPath = "/sol/";
		int solLength = solPath.length();
		index = edrFile.indexOf(solPath);
		String solStr;
		if(index != -1)
		{
			// The sol is the text between "/sol/" and the next slash, so ".../sol/00042/..." gives
			// "00042". The path must contain a slash after the sol component.
			String partA = edrFile.substring(index + solLength);
			index = partA.indexOf(slash);
			solStr = partA.substring(0, index);
			partA = null;
		}
		else
		{
			throw new IllegalArgumentException("MslOdsW10nImageFileFinder:;getRdrs(): Could not extract the sol from edr path '" + edrFile + "'.");  //TODO: LOCALIZE
		}

		URL[] queryUrls = null;
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, solStr, instrument, wildcardPattern);

		for(int i=0; i<queryUrls.length; i++)
		{
			// Retrieve and iterate over the directory's file list.
			URL queryUrl = queryUrls[i];
			listContents = null;
			try
			{
				listContents = _queryInterface.queryFiles(queryUrl);
			}
			catch(IOException ioEx)
			{
				// Unlike the EDR search, any query failure here aborts regardless of the
				// fail-on-error setting.
				throw new FileFinderException("Error occurred while querying  '" + queryUrl +
					"'.  Cannot proceed.", -3008);
			}

			if(listContents == null)
			{
				listContents = new ArrayList();
			}

			for(int j=0; j<listContents.size(); j++)
			{
				FileResource potentialProduct = listContents.get(j);

				filename = potentialProduct.getName();
				matcher = pattern.matcher(filename);
				if(matcher.matches())
				{
					// The regex succeeded, but that may simply be
					// that a digit matched the '*' wildcard.  This
					// is because some files will fail the regex test
					// if '*' isn't used to match [A-Za-z] for the 'is stereo'
					// check (ufm vs. ?um).  Ensure that the file name
					// contains a corresponding character for the assumed
					// name.

					String category = null;
					// A name that passes the pattern but has no recognised instrument category is
					// dropped, not propagated as an error.
					try
					{
						category = extractInstrumentCategory(filename);
					}
					catch(IllegalArgumentException iaEx)
					{
						 category = null;
					}

					if(category != null)
					{
						grabbedRdrs.add(potentialProduct.getLocation());
					}
				}
			}
		}

		// ==================================
		// Keep only the images whose thumbnail state matches
		// that of the EDR.
		// ==================================

		Iterator it = grabbedRdrs.iterator();
		while(it.hasNext())
		{
			String entry = (String)it.next();
			String rdrType = extractImageType(entry, (short) 1);
			boolean rdrThumb = isThumbnail(entry);
			// Only RDRs whose thumbnail state equals the EDR's are kept.
			if(rdrThumb == sourceThumb)
			{
				rdrList.add(entry);
			}
		}

		// ==================================
		// Now reorder the list so that source-type entries
		// are moved to the front of the vector.  Capture the
		// list size first to bound the iteration.
		// ==================================

			int size = rdrList.size();
			// Each remove followed by an insert at 0 leaves the size unchanged, so the captured
			// bound stays valid. Entries after i keep their positions, so none is skipped. Source
			// entries end up at the front in reverse order of discovery.
			for(int i=0; i<size; i++)
			{
				String entry = (String)rdrList.get(i);
				String rdrType = extractImageType(entry, (short) 1);
				if(isTypeSource(rdrType))
				{
					rdrList.remove(i);
					rdrList.add(0, entry);
				}
			}

		// Nuke any images that aren't the latest version.

		sortImageList(rdrList);
		rdrList = getBestRdrs(rdrList);

		// In case the RDR group contains the original EDR, strip it out.

		if(rdrList.contains(edrFile))
		{
			rdrList.remove(edrFile);
		}

		return(rdrList);
	}  // end of getRdrsForEdr()



	/**
	 * Creates a filename glob expression that can be used with the
	 * File(String dir, String globFormattedFilterString) and
	 * String.matches() constructor and methods, respectively.
	 */
	protected String createRdrGlobExpression(String filename)
	{
		String result = null;

		filename = extractFilename(filename);

		// Needs a file name of at least 35 characters. It keeps characters 0-1, 7-11, 15-17 and
		// 24-34, with a '*' after each kept run.
		result = filename.substring(0, 2) + "*" +
				filename.substring(7, 12) + "*" +
				filename.substring(15, 18) + "*" +
				filename.substring(24, 35) + "*";

		return(result);
	}


	/**
	 * Creates the wildcard expression used to query for the RDRs
	 * related to the given file name.
	 */
	protected String createRdrWildcardExpression(String filename, boolean matchEye)
	{
		String result;

		filename = extractFilename(filename);

		// Confirm format before proceeding

		if(!isProductNameFormatted(filename))
		{
			throw new IllegalArgumentException("MslOdsW10nImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");  //TODO: LOCALIZE
		}

		String instrumentCat = extractInstrumentCategory(filename);
		boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
		boolean startsWithDifferentLetter = "mhli".equals(instrumentCat);

		String part1 = null;
		String eyeWildcard = "[LRASG]";
		String stereoWildcard = "[?ASG]";      // also used for no_eye instrument case

		boolean preserveEye = matchEye || !isInstrumentStereo;

		if(!isInstrumentStereo)
		{
			// For non-stereo instruments the first two characters are kept as they are.
			part1 = filename.substring(0, 2);
		}
		else if(startsWithDifferentLetter)
		{
			// For the "mhli" category the first two characters are replaced by an alternation of
			// the four accepted prefixes.
			part1 = "((MH)|(HG)|(HA)|(HS))";
		}
		else if(matchEye)
		{
			// ACTUAL eye character
			// Trust regex operation of: [LRASG] to match any
			// 1 of a list of character enables us to use
			// a SINGLE string.

			String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(1));
			part1 = filename.substring(0, 1);
			part1 += myStereoWildcard;
		}
		else
		{
			// Eye unknown; substitute [LRASG] for the eye character
			part1 = filename.substring(0, 1);
			// With no eye to match, any of L, R, A, S or G is accepted in the second position.
			part1 += eyeWildcard;
		}

		// Needs a name of at least 34 characters. part2 is characters 4-12 (nine) and part3 is
		// characters 17-33 (seventeen). The result is part1*part2*part3*.* as a single string.
		String part2 = filename.substring(4, 13);
		String part3 = filename.substring(17, 34);

		StringBuffer buffer = new StringBuffer();
		buffer.append(part1).append("*").append(part2).append("*").append(part3).
				append("*").append(".").append("*");
		result = buffer.toString();

		return(result);
	}  // end of createRdrWildcardExpression


	/**
	 * Returns the path of the source product matching the given RDR,
	 * or null if none is found.
	 */
	public String getSourceProductPath(String rdrPath) throws FileFinderException
	{
		String source = null;
		String source_path = null;

		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		boolean isRaw = false;
		boolean isThumb = false;

		List sources = null;
		Pattern pattern = null;

		// Determine if what we have is already the source.  If so,
		// just leave.

		filename = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short) 1);
		type = extractImageType(rdrPath, (short) 1);
		// A path that is already a source type is returned unchanged without querying.
		if(isTypeSource(type))
		{
			// Supplied rdr filename is already the source
			// title; save it and get out.

			source = rdrPath;
			return(rdrPath);
		}
		else
		{
			isThumb = isThumbnail(filename);
			isRaw = isNominal(filename);
		}

		// The search for the source starts from the tree root, not from the RDR's own directory.
		source_path = _treeRootStr;

		pattern = createRdrPattern(filename);
		sources = grabMatchingRdr(source_path, pattern);
		if(sources.size() == 0)
		{
			// No source image available.  Originals removed?

			source = null;
		}
		else
		{
			boolean done = false;

			for(Iterator iter = sources.iterator(); !done && iter.hasNext();)
			{
				String otherName = (String)iter.next();

				// don't even bother with titles that aren't
				// the source products.

				String otherType = extractImageType(otherName, (short) 0);
				if(!isTypeSource(otherType))
				{
					continue;
				}

				// If the thumbnail state agree, and the raw state agrees,
				// we officially found a match.

				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);

				// The first source product whose thumbnail and raw states both agree wins. Null is
				// returned when none agree or nothing matches.
				if((isThumb == otherThumb) && (isRaw == otherRaw))
				{
					source = otherName;
					done = true;
				}
			}
		}

		return(source);
	}

	
	/**
	 * Returns the EDRs for the sol of the given request.  Versions
	 * are filtered unless the request's "filterVersions" parameter
	 * says otherwise.
	 */
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
	{
		int solVal = request.getSol();

		// See if the requested sol is in the currently
		// defined range

		if(_solRange.isRangeDefined() && !_solRange.contains(solVal))
		{
			throw new FileFinderException("Invalid sol parameter in request: " + solVal,
					-3027);
		}

		String sol = formatSol(solVal);
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");
		if(value != null)
		{
			// Only a value whose text is "true", ignoring case, keeps filtering on. Any other text
			// turns it off.
			filterVersion = Boolean.parseBoolean(value.toString());
		}

		List solEdrs = getEdrsForSol(sol, filterVersion);

		EdrResult result = new EdrResult(request, this, solEdrs);

		return(result);
	}  // end of queryEdrs()


	/**
	 * Given a potential EDR, return a list of URLs
	 * of related RDRs.
	 *
	 * Leaves the original URL in the list.
	 */
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException
	{
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();

		WriteableRdrResult result = new RdrResultBase(request);

		while(it.hasNext())
		{
			String edrFile = it.next().toString();

			List rdrList = getRdrsForEdr(edrFile);
			// The EDR is always first in each group, ahead of the best-version RDRs.
			rdrList.add(0, edrFile);

			List rdrs = rdrList; 
			result.addAllRdrs(edrFile, rdrs, false);

		}  // end of stepping through produceage

		return(result);

	}  // end of queryRdrs()

	
	/**
	 * Creates and initializes a SolRange instance
	 * using the default values:
	 * 0 to 99999, with step size 1 and
	 * range enabled.
	 */
	protected void initSolRange()
	{
		// These bounds match the five-digit range that formatSol accepts.
		_solRange = new SolRange(0, 99999, 1, true);
	}

	
	/**
	 * Called thru queryEdrs(). but can be used externally.
	 */
	public String formatSol(int sol)
	{
		String result = null;

		// Integer.MIN_VALUE means no sol ("N/A"). -1, any other negative value and anything above
		// 99999 give "UNK".
		if(sol == Integer.MIN_VALUE)
		{
			result = "N/A";
		}
		else if(sol == -1)
		{
			result = "UNK";
		}
		else
		{
			if((sol < 0) || (sol > 99999))
			{
				result = "UNK";
			}
			else
			{
				// The formatter is created on first use and reused afterwards. It pads to five
				// digits, so 42 becomes "00042".
				if(_odsSolFormatter == null)
				{
					_odsSolFormatter = new DecimalFormat("00000");
				}

				result = _odsSolFormatter.format(sol);
			}
		}

		return(result);
	}


	/**
	 * Determines if the edr entry has a matching thumbnail.  Assumes that the start point
	 * is the Raw edr or a non-thumbnail edr.
	 */
	public String getEdrThumbnail(String edrPath, List searchList)
	{
		String result = null;

		// Local paths use the inherited lookup; every other path goes to the remote thumbnail
		// selector.
		if(FileResourceUtils.isLocal(edrPath))
		{
			// The edrPath is local

			result = super.getEdrThumbnail(edrPath, searchList);
		}
		else
		{
			// Pass control over to the remote thumbnail selector

			result = _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
		}

		return(result);
	}  // end of getEdrThumbnail()
	

	public URL getRootUrl()
	{
		return(_treeRootUrl);
	}


	public boolean isLocal()
	{
		// This finder always reports itself as remote.
		return(false);
	}

}
