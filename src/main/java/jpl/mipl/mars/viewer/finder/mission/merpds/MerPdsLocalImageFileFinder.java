/*
 * Lists MER PDS image products from a local directory tree and answers EDR and RDR queries for one
 * sol. queryEdrs checks the sol, formats it as four digits and calls getEdrsForSol, which scans
 * each instrument's edr directory for that sol and keeps source-type files whose instrument
 * category can be parsed. queryRdrs walks the requested EDR group and calls getRdrsForEdr for each
 * EDR, which searches the edr and rdr directories beside that EDR for files matching a pattern
 * built from its name. Filename parsing, the regex directory searcher, version filtering, sorting
 * and slash cleanup come from MerPdsImageFileFinder.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class MerPdsLocalImageFileFinder extends MerPdsImageFileFinder
{
	private final String className_ = "MerPdsLocalImageFileFinder";

	/**
	 * Returned by getType to identify this finder variant.
	 */
	public static final String TYPE_IDENTIFIER = "MER_PDS_LOCAL";
	
	/**
	 * Built from the same root in the constructor; getEdrsForSol takes from it the instrument
	 * directory names to scan under the root.
	 */
	protected MerPdsInstrumentPaths _instrPaths;
	protected final String slash = File.separator;

	protected final String SOL_PREFIX = "sol";

	protected final String path_str_data = new StringBuilder("data").append(slash).toString();
	protected final String path_str_edr = new StringBuilder("edr").append(slash).toString();
	protected final String path_str_rdr = new StringBuilder("rdr").append(slash).toString();
	/**
	 * Resolves to "data" + separator + "sol", so appending a formatted sol such as "0042" yields
	 * data/sol0042.
	 */
	protected final String path_prefix = new StringBuilder(path_str_data).append(SOL_PREFIX).toString();

	/**
	 * Left false here, so a missing edr or rdr directory is skipped silently; when true, both
	 * searches throw FileFinderException with code -3011 instead.
	 */
	protected boolean _missingDirectoryIsError = false;

	/**
	 * Created on the first in-range call to formatSol and reused after that.
	 */
	protected DecimalFormat _merPdsSolFormatter;

	public MerPdsLocalImageFileFinder(String newRoot) throws FileFinderException
	{
		super(newRoot);
		
		_instrPaths = new MerPdsInstrumentPaths(newRoot);
	}
	
	@Override
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}

	/**
	 * Expects sol in the form used in directory names, as formatSol produces. With instrument path
	 * pcam and sol 0042 the scanned directory is <root>pcam/data/sol0042/edr/; the root string is
	 * joined directly to the instrument name with no separator added. Results follow
	 * getInstrumentPaths order, and within an instrument the searcher's order.
	 */
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException
	{
		String filename = null;
		List edrList = new Vector();
		
		String[] instrTypes = _instrPaths.getInstrumentPaths();
		for (int i = 0; i < instrTypes.length; i++)
		{
			// path is: <root><instrument>/data/sol<sol>/edr/
			String curPath = 
				new StringBuilder(String.valueOf(_treeRootStr)).append(instrTypes[i]).append(slash).append(path_prefix).append(sol).append(slash).append(path_str_edr).toString();

			File curDir = new File(curPath);
			if (curDir.isDirectory())
			{
				String edrRegex = EDR_REGEX;
				List<String> matchList = _directorySearcher.searchRegex(curDir, edrRegex);
				for (Iterator<String> it=matchList.iterator(); it.hasNext(); )
				{
					filename = it.next();
					// verify that we can extract the instrument category
					String category = null;
					try
					{
						// A name the base class cannot parse either throws
						// IllegalArgumentException or yields null; both cases drop only that file,
						// not the whole sol.
						category = extractInstrumentCategory(filename);
					}
					catch (IllegalArgumentException iaEx)
					{
						// this file name is one we cannot handle.
						category = null;
					}
					
					if (category == null)
					{
						// skip this file.
						continue;
					}
					
					// keep only source image types
					String type = extractImageType(filename, (short)0);
					// Files whose image type is not a source type are skipped, so they never
					// appear as EDR entries.
					if (isTypeSource(type))
					{
						String filepath = curPath + filename;
						filepath = removeRedundantSlashes(filepath);

						edrList.add(filepath);
					}
				}
			}
			else
			{
				if (_missingDirectoryIsError)
				{
					throw new FileFinderException(
							new StringBuilder("EDR base '").append(curPath).append(" does not exist.  Cannot proceed.").toString(),
							-3011);
				}
			}
			
			
		}
		
		// keep only the best version of each product
		if (filterVersion)
		{
			// Uses the same getBestRdrs filter that getRdrsForEdr applies to its matches.
			edrList = getBestRdrs(edrList);
		}
		
		return edrList;
	}
	
	/**
	 * Gathers the products matching createRdrPattern(edrFile) in two sibling directories, then
	 * sorts them, keeps the best versions and removes the EDR itself. Throws FileFinderException
	 * -3013 when no instrument can be extracted from the EDR name.
	 */
	public List getRdrsForEdr(String edrFile, String sol) throws FileFinderException
	{
		List rdrList = new Vector();

		Vector matchTimestamps = new Vector();
		
		String instrument = extractInstrument(edrFile, (short)0);

		String sourceType = extractImageType(edrFile, (short)0);
		// Kept for the check below, so a thumbnail EDR yields only thumbnail products and a
		// full-size EDR only full-size ones.
		boolean sourceThumb = isThumbnailType(sourceType);

		
		Pattern pattern = null;
		
		String[] rdrTypes = null;
		
		String path_rdr_str = null; 
		List rdr_file_paths = null;
		
		String searchDir = null;
		
		
		if (instrument == null)
		{
			throw new FileFinderException(
					new StringBuilder("Could not extract the instrument type from edr path '").append(edrFile).append("'.").toString(),
					-3013);
		}	
		
		pattern = createRdrPattern(edrFile);
		
		// search paths are the edr and rdr directories beside the directory holding this edr.
		File edrFileFile = new File(edrFile);
		// Goes up two levels. For .../pcam/data/sol0042/edr/X.IMG the parent is
		// .../pcam/data/sol0042, so the searches cover .../sol0042/edr/ and .../sol0042/rdr/.
		String parent = edrFileFile.getParentFile().getParent();
		String edrSrchPath = new StringBuilder(String.valueOf(parent)).append(slash).append(path_str_edr).toString();
		String rdrSrchPath = new StringBuilder(String.valueOf(parent)).append(slash).append(path_str_rdr).toString();
		
		// search both EDR & RDR paths
		String[] searchPaths = {edrSrchPath, rdrSrchPath};
		for (int i = 0; i < searchPaths.length; i++)
		{
			String curSearchPath = searchPaths[i];
			File curSearchFile = new File(curSearchPath);
			
			if (curSearchFile.isDirectory() )
			{
				// search for all files matching the rdrPattern in the given directory
				List<String> matchList = _directorySearcher.searchRegex(curSearchFile, pattern.pattern());
				for (Iterator<String> it=matchList.iterator(); it.hasNext();)
				{
					String filename = it.next();
					String filepath = curSearchFile + slash + filename;
					
					String category = null;
					try
					{
						category = extractInstrumentCategory(filename);
					}
					catch (IllegalArgumentException iaEx)
					{
						// can't handle this - ignore.
						category = null;
					}
					
					if (category == null)
					{
						// cant' handle this. skip it.
						continue;
					}
					
					
					boolean rdrThumb = this.isThumbnail(filename);
					// just be sure they are consistent thumb / non - thumb
					if (rdrThumb == sourceThumb)
					{
						rdrList.add(filepath);
					}
				}
			}
			else
			{
				// Directory is not valid.
				if (_missingDirectoryIsError)
				{
					throw new FileFinderException(
							new StringBuilder("Path base '").append(curSearchPath).append(" does not exist.  Cannot proceed.").toString(),
							-3011);
				}
			}
		}
		
		// sort before filtering the list so the results are in a consistent order
		super.sortImageList(rdrList);
		
		// keep only the best versions; the edr itself is not part of the result.
		List bestRdrs = getBestRdrs(rdrList);
		// Removal is by string equality, so the EDR is dropped only when edrFile equals the path
		// built above from the search directory and file name.
		if (bestRdrs.contains(edrFile))
			bestRdrs.remove(edrFile);
		
		return bestRdrs;
	}

	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException
	{
		// TODO: implement. This is for tracing an RDR to the original EDR image.		
		return null;
	}

	@Override
	protected void initSolRange()
	{
		// Sets the sol range that queryEdrs and queryRdrs check before any search. A sol outside
		// it is rejected with code -3027.
		_solRange = new SolRange(1, 9999, 1, true);
	}

	@Override
	public String formatSol(int sol)
	{
		// Valid sols are zero-padded to four digits, so 7 becomes 0007 and 1234 stays 1234.
		// Integer.MIN_VALUE gives N/A, and -1 or any other value outside 0 to 9999 gives UNK.
		if (sol == Integer.MIN_VALUE)
			return "N/A";
		else if (sol == -1)
			return "UNK";
		else if (sol < 0 || sol > 9999)
			return "UNK";

		if (_merPdsSolFormatter == null)
			_merPdsSolFormatter = new DecimalFormat("0000");
		
		String solStr = _merPdsSolFormatter.format(sol);
		
		return solStr;
	}
	
	
	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
	{
		
		int solVal = request.getSol();
		// The sol is checked only when the range is defined. Otherwise any int reaches formatSol,
		// and an out-of-range value is searched as the directory name solUNK.
		if ((_solRange.isRangeDefined()) && (!_solRange.contains(solVal)) )
		{
			throw new FileFinderException(
					new StringBuilder("Invalid sol parameter in request: ").append(solVal).toString(),
					-3027);
		}
		
		String sol = formatSol(solVal);
		
		
		// version filtering can be turned off with the "filterVersions" parameter.
		boolean filterVersion = true;
		Object value = request.getParameter("filterVersions");
		if (value != null)
			filterVersion = Boolean.parseBoolean(value.toString());
		
		List solEdrs = this.getEdrsForSol(sol, filterVersion);
		
		List edrs = removeRedundantSlashes(solEdrs);
		
		
		EdrResult result = new EdrResult(request, this, edrs);
		return result;
	}


	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException
	{
		
		int solVal = request.getSol();
		if ((_solRange.isRangeDefined()) && (!_solRange.contains(solVal)) )
		{
			throw new FileFinderException(
					new StringBuilder("Invalid sol parameter in request: ").append(solVal).toString(),
					-3027);
		}
		
		String sol = formatSol(solVal);
		EdrGroup group = request.getEdrGroup();
		
		// Each group element is turned into a path with toString.
		Iterator it = group.iterator();
		
		WriteableRdrResult result = new RdrResultBase(request);
		
		while(it.hasNext())
		{
			String edrFile = it.next().toString();
			List rdrList = getRdrsForEdr(edrFile, sol);
			
			// getRdrsForEdr left the EDR out, so inserting it at index 0 makes each EDR the first
			// entry of its own list.
			rdrList.add(0, edrFile);
						
			List rdrs = removeRedundantSlashes(rdrList);
			result.addAllRdrs(edrFile, rdrs, false);
			
		}
				
		
		return result;
	}

}
