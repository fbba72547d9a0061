/*
 * Finds Mars 2020 PDS image products in a remote directory tree through a file query service. The
 * constructor reads system properties, fetches credentials for the root URL if they are required,
 * then builds the query service and a remote thumbnail selector. EDR lookups check the sol against
 * the range from initSolRange and format it as five digits. They then query every instrument path
 * and keep names that match the EDR pattern and have a source image type. RDR lookups take the sol
 * directory from each EDR's path and build a wildcard query from the EDR name. They then filter
 * the matches by thumbnail status before sorting and version selection.
 */
package jpl.mipl.mars.viewer.finder.mission.m20pds;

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
import jpl.mipl.mars.viewer.finder.mission.m20.M20ImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.m20.M20OcsInstrumentPaths;
import jpl.mipl.mars.viewer.finder.mission.m20.M20W10nService;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

public class M20PdsW10nImageFileFinder extends M20ImageFileFinder
{
	private final String className_ = "M20PdsW10nImageFileFinder";
	
	/**
	 * A property that tells the finder to fail if a directory is missing.
	 * This system property is true or false.  True causes failure.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.m20.pds.failonerror";

	/**
	 * System property telling the finder to expect the base url to require authentication.
	 */
	public static final String PROPERTY_AUTHTICATE = "miv.m20.w10n.authenticate";
	
	
	/**
	 * Makes this finder eligible to handle roots of type M20_PDS
	 */
	public static final String TYPE_IDENTIFIER = "M20_PDS";


	protected final String slash = "/";
	
	/**
	 * Set from PROPERTY_FAIL_ON_ERROR by checkOverrides; stays false when that property is absent
	 * or empty.
	 */
	protected boolean _missingDirectoryIsError = false;
	
	/**
	 * Set from PROPERTY_AUTHTICATE by checkOverrides and read by checkAuth, so checkOverrides must
	 * run first.
	 */
	protected boolean _authenticateUser = false;

	
	/**
	 * Built by createClient; supplies the query URLs and file listings for both the EDR and RDR
	 * searches.
	 */
	protected M20W10nService _queryInterface;
	
	protected ThumbnailSelector _thumbnailSelector;
	

	/**
	 * Created on the first in-range call to formatSol; the "00000" pattern pads to five digits, so
	 * 42 becomes 00042.
	 */
	protected DecimalFormat _ocsSolFormatter;
	protected static final String FORMAT_SOL = "00000";

	
	/**
	 * @param newRoot
	 * @throws FileFinderException
	 */
	public M20PdsW10nImageFileFinder(String newRoot) throws FileFinderException
	{
		super(newRoot);

		// The order matters: checkAuth depends on the flag set here, and the client and
		// credentials both use _treeRootUrl, which the superclass constructor prepares.
		checkOverrides();
		checkAuth();
		createClient();
		_thumbnailSelector = new RemoteThumbnailSelector();
	}
	
	@Override
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}
	
	protected void checkAuth() throws FileFinderException
	{
		// CredentialGetter.create is called only for its effect on the root URL string; a
		// CredentialException becomes error code -3026.
		if(_authenticateUser)
		{
			try
			{
				String location = _treeRootUrl.toString();
				CredentialGetter.create(location);
			}
			catch (CredentialException cEx)
			{
				 cEx.printStackTrace();
				throw new FileFinderException("Could not authenticate user for "+_treeRootUrl.toString(), 
						-3026);
			}
		}
	}


	/**
	 * @throws FileFinderException 
	 */
	protected void createClient() throws FileFinderException
	{
		try
		{
			// Any failure during construction, checked or unchecked, is wrapped as code -3010 and
			// keeps its cause.
			_queryInterface = new M20PdsW10nSessionFileSystemService(_treeRootUrl);
		}
		catch (Exception ex)
		{
			throw new FileFinderException(ex.getMessage(), -3010,
					ex);
		}

	}
	
	
	/**
	 * getEdrsForSol searches the instrument directories listed in the shared M20 imaging path
	 * list.
	 */
	public String[] getInstrumentPaths()
	{
		return M20OcsInstrumentPaths.getImagingPaths();
	}

	
	protected void checkOverrides()
	{
		String val = null;

		val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An absent or empty value keeps the default; otherwise Boolean.parseBoolean applies, so
		// only a case-insensitive "true" sets the flag, and "yes" gives false.
		if(val!=null && ! val.equals(""))
		{
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}

		val = System.getProperty(PROPERTY_AUTHTICATE);
		if(val!=null && ! val.equals(""))
		{
			_authenticateUser = Boolean.parseBoolean(val);
		}
	}
	
	
	/**
	 * Produces a 5 digit string rep of <code>sol</code>.
	 * 
	 * @param sol
	 * 
	 * @return "N/A" if the sol is Integer.MIN_VALUE; "UNK" for -1 or a sol outside 0..99999.  The rep otherwise.
	 */
	@Override
	public String formatSol(int sol)
	{
		// Integer.MIN_VALUE means no sol and is tested before the range check; -1 and any value
		// outside 0..99999 give UNK.
		if(sol == Integer.MIN_VALUE)
		{
			return "N/A";
		}
		if(sol == -1)
		{
			return "UNK";
		}
		if(sol<0 || sol>99999)
		{
			return  "UNK";
		}
		
		if(_ocsSolFormatter==null)
		{
			_ocsSolFormatter = new DecimalFormat(FORMAT_SOL);
		}

		String solStr = _ocsSolFormatter.format(sol);

		return solStr;
	}
	
	/**  
	 * Enables PDS returns for EdrQuery request.
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery request)
			throws FileFinderException
	{
		int solVal = request.getSol();
		
		
		// When the range is defined, a sol outside 0..99999 fails with -3027 before any remote
		// query runs.
		if(_solRange.isRangeDefined())
		{
			if(!_solRange.contains(solVal))
			{
				throw new FileFinderException("Invalid sol parameter in request: "+solVal,
						-3027);
			}
		}
		
		String sol = formatSol(solVal);


		boolean filterVersion = true;
		
		// Version filtering is on by default; the parameter is read through toString, so either
		// Boolean.FALSE or the text "false" turns it off.
		Object value = request.getParameter("filterVersions");
		if(value!=null)
		{
			filterVersion = Boolean.parseBoolean(value.toString());
		}


		List solEdrs = getEdrsForSol(sol, filterVersion);
		
		EdrResult result = new EdrResult(request, this, solEdrs);
		
		return result;

	}

	
	
	@Override
	public RdrResult queryRdrs(RdrQuery request)
			throws FileFinderException
	{
		
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		
		WriteableRdrResult result = new RdrResultBase(request);;

		while(it.hasNext())
		{

			String edrFile = null;
			
			edrFile = it.next().toString();
			
			List rdrList = null;

			rdrList = getRdrsForEdr(edrFile);
		
			// The EDR goes at the head of its own list; getRdrsForEdr removes it from its result,
			// so it appears exactly once, first.
			rdrList.add(0, edrFile);
			
			List rdrs = rdrList;
			
			result.addAllRdrs(edrFile, rdrs, false);

		}

		return result;
	}

	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException
	{
		
		return null;
	}

	
	/**
	 * Finds the EDR products of the given sol by querying each instrument path.
	 * 
	 * @param sol formatted sol string
	 * @param filterVersion if true, only the best version of each product is kept
	 * @return list of product locations meeting that criteria
	 * @throws FileFinderException
	 */
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException
	{
		String filename = null;
		Pattern edrPattern;
		List edrList = new Vector();

		edrPattern = getEdrPattern();
		
		String[] instrPaths = getInstrumentPaths();
		
		// The service returns all query URLs in one call, and each URL is queried on its own.
		URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrPaths);

		for(int i=0; i<queryUrls.length; ++i)
		{
			List<FileResource> resultList = null;

			URL queryUrl = queryUrls[i];
			
			try
			{
				resultList = _queryInterface.queryFiles(queryUrl);
			}
			catch(IOException ioEx)
			{
				// An IOException on one URL is printed and that URL is skipped, so the method can
				// return a partial list instead of failing.
				ioEx.printStackTrace();
			}

			if(resultList ==null)
			{
				continue;
			}
			
			
			for(int j=0; j<resultList.size(); ++j)
			{
				FileResource potentialProduct = resultList.get(j);
				
				filename = potentialProduct.getName();
				
				Matcher matcher = edrPattern.matcher(filename);
				if (!matcher.matches())
				{
					continue;
				}
				
				String category = null;
				// Names that fit the EDR pattern but give no instrument category, or throw while
				// extracting it, are dropped.
				try
				{
					category = extractInstrumentCategory(filename);
				}
				catch (IllegalArgumentException iaEx)
				{
					category = null;
				}
				
				if (category == null)
				{
					continue;
				}
				
				
				String type = extractImageType(filename, (short) 0);
				// Only products whose image type counts as a source type are collected.
				if (isTypeSource(type))
				{
					edrList.add(potentialProduct.getLocation());
				}

			}
			
			
		}

		if(filterVersion)
		{
			// The whole collected list goes to getBestRdrs, the same reduction later applied to
			// RDR lists.
			edrList = getBestRdrs(edrList);
		}
		return edrList;
	}	
	
	
	/**
	 * Finds the RDRs of the given EDR by consulting the query interface.
	 * 
	 * @param edrFile
	 * @return list of RDR locations, without the EDR itself
	 * @throws FileFinderException
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException
	{
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();

		String instrument = extractInstrumentCategory(edrFile);
		
		extractImageType(edrFile, (short) 0);
		
		// The EDR's thumbnail status decides which RDRs survive the filter further down.
		boolean sourceThumb = isThumbnail(edrFile);
		
		isNominal(edrFile);

		Pattern pattern = null;

		if (instrument == null)
		{
			throw new IllegalArgumentException(
					"M20PdsW10nImageFileFinder:;getRdrs(): " + "Could not extract the instrument type from edr path '"
							+ edrFile + "'.");
		}

		pattern = createRdrPattern(edrFile);
		
		String wildcardPattern = createRdrWildcardExpression(edrFile, true);
		
		URL fileUrl = null;
		try
		{
			 // A malformed location leaves fileUrl null, and that null is passed on to
			 // getRdrQueryUrls.
			 fileUrl = new URL(edrFile);
		}
		catch(MalformedURLException muEx)
		{
			fileUrl=null;
		}

		String partA;
		int index = edrFile.indexOf(_treeRootStr);
		if (index == -1)
		{
			throw new IllegalArgumentException(
					"M20PdsW10nImageFileFinder:;getRdrs(): " + "Could not extract the sol from edr path '"
							+ edrFile + "'.");
		}
		partA = edrFile.substring(_treeRootStr.length());

		while (partA.startsWith(slash))
		{
			partA = partA.substring(1);
		}
		index = partA.indexOf(slash);
		String solStr = partA.substring(0, index);

		URL[] queryUrls = null;
		
		queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, solStr, instrument, wildcardPattern);

		for (int i = 0; i < queryUrls.length; ++i)
		{
			List<FileResource> resultList = null;

			URL queryUrl = queryUrls[i];

			try
			{
				resultList = _queryInterface.queryFiles(queryUrl);
			}
			catch (IOException ioEx)
			{
			// Unlike the EDR search, an IOException here aborts the whole lookup with code -3008.
			throw new FileFinderException(
					"Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.",
					-3008);
			}

			// A null listing is treated as empty, so that URL adds nothing.
			if(resultList==null)
			{
				resultList = new ArrayList<FileResource>();
			}

			for (int j = 0; j < resultList.size(); ++j)
			{
				FileResource potentialProduct = resultList.get(j);

				String filename = potentialProduct.getName();

				Matcher matcher = pattern.matcher(filename);
				if (matcher.matches())
				{
					String category = null;
					try
					{
						category = extractInstrumentCategory(filename);
					}
					catch (IllegalArgumentException iaEx)
					{
						category = null;
					}

					if (category == null)
					{
						continue;
					}

					grabbedRdrs.add(potentialProduct.getLocation());
				}

			}
		}

		
		Iterator it = grabbedRdrs.iterator();
		while(it.hasNext())
		{
			String entry = (String) it.next();
			
			extractImageType(entry, (short) 1);

			boolean rdrThumb = isThumbnail(entry);
			
			// An RDR is kept only if its thumbnail status equals the EDR's, so full-size EDRs pair
			// with full-size RDRs and thumbnails with thumbnails.
			if(rdrThumb==sourceThumb)
			{
				rdrList.add(entry);
			}
			
		}
		
		
		// Each remove at i followed by an insert at 0 keeps the size fixed; for example, [A, B, S]
		// becomes [S, A, B] when only S is a source type.
		int size = rdrList.size();
		
		// move source-type products to the front
		for (int i = 0; i < size; ++i)
		{
			String entry = (String) rdrList.get(i);
			
			String rdrType = extractImageType(entry, (short) 1);
			
			if(isTypeSource(rdrType))
			{
				rdrList.remove(i);
				rdrList.add(0, entry);
			}

		}

		sortImageList(rdrList);

		rdrList = getBestRdrs(rdrList);

		// Removing the EDR lets queryRdrs put it back at the front without a duplicate.
		if (rdrList.contains(edrFile))
		{
			rdrList.remove(edrFile);
		}

		return rdrList;
	}
	
	
	// Builds a wildcard expression keeping the fixed parts of the product name
	protected String createRdrWildcardExpression(String filename, boolean matchEye)
	{
		// The fixed offsets below work on the bare file name and need at least 33 characters.
		filename = extractFilename(filename);
		
		if(! isProductNameFormatted(filename))
		{
			throw new IllegalArgumentException("M20PdsW10nImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}
		
		String eyeWildcard = "[LRASGXB]";
		String stereoWildcard	= "[?ASGXB]";
		

		String part_1;
		
		// With matchEye, the character at index 4 replaces the ? in the set, so that character or
		// A, S, G, X, B matches; otherwise index 4 stays literal and the next position accepts
		// [LRASGXB].
		if (matchEye)
		{
			String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(4));
			part_1 = filename.substring(0, 4);
			part_1 += myStereoWildcard;
		}
		else
		{
			part_1 = filename.substring(0, 5);
			part_1 += eyeWildcard;
		}


		// Characters 5 to 18, 24 to 27 and 29 to 32 are kept as literals with * between them, so
		// indexes 19 to 23, index 28, and everything after 33 including the extension match
		// anything; the result has the form p1*p2*p3*p4*.*
		String part_2 = filename.substring(5, 19);
		String part_3 = filename.substring(24, 28);
		String part_4 = filename.substring(29, 33);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(part_1);
		buffer.append("*");
		buffer.append(part_2);
		buffer.append("*");
		buffer.append(part_3);
		buffer.append("*");
		buffer.append(part_4);
		buffer.append("*");
		buffer.append(".");
		buffer.append("*");
		
		return buffer.toString();
	}
	
	
	@Override
	protected void initSolRange()
	{
		// The upper bound 99999 is the largest sol formatSol can render in five digits.
		_solRange = new SolRange(0, 99999, 0, true);
	}
	
	
	@Override
	public String extractFilename(String path)
	{
		String filename = path;
		// Returns the text after the last slash, or the whole path if it has no slash; a trailing
		// slash gives an empty name.
		int index = path.lastIndexOf(slash);
		if (index != -1)
		{
			filename = path.substring(index + 1);
			if(filename==null)
			{
				filename = path;
			}
		}

		return filename;
	}

}
