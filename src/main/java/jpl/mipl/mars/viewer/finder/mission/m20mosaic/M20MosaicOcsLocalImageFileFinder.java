package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class M20MosaicOcsLocalImageFileFinder extends
		M20MosaicImageFileFinder {

	private final String className_ = this.getClass().getName(); 
	
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.m20.ocs.failonerror";

	public static final String TYPE_IDENTIFIER = "M20_MOSAIC_OCS_LOCAL";

	protected static final String slash = java.io.File.separator;

	protected final String path_entry_sol = "sol";
	protected static final String path_prefix_rdr = slash+"ids"+slash+"rdr"+slash;
	protected final String path_prefix_mosaic = "mosaic"+slash;

	
	protected boolean _missingDirectoryIsError = false;

	protected boolean _missingDirectoryIsWarning = false;
	
	protected DecimalFormat _ocsSolFormatter;

	protected ThumbnailSelector _thumbnailSelector;
	
	
	protected boolean _doyModeEnabled;
	
	//~ DOY (day of year)
	public static final int SOL_DOY_MIN = 1;
	public static final int SOL_DOY_MAX = 366;
	protected String _solOrDoyMarker;


	protected static final String FORMAT_SOL = "00000";
	protected static final String FORMAT_DOY = "#000";

	public M20MosaicOcsLocalImageFileFinder (String newRoot)
			throws FileFinderException {
		super(newRoot);

		checkOverrides();
		_thumbnailSelector = new RemoteThumbnailSelector();
	}
	

	protected void checkOverrides() {
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}

	
	/**
	 * Returns this instance's type identifier string.
	 *
	 * @return The <code>TYPE_IDENTIFIER</code> constant string.
	 */
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	
	public List getEdrsForSol ( String sol, boolean filterVersion )
			throws FileFinderException {
		String contents[] = null;
		String filename = null;
		Matcher matcher = null;
		Pattern edrPattern = _edrPattern;
		List grabbed = null;
		List siteDriveList = new Vector();

		String path_base_str = _treeRootStr + slash + sol + path_prefix_rdr + path_prefix_mosaic;
	
		String searchDirStrs[] = { path_base_str };
		String searchDirStrsCopy[] = searchDirStrs;
		for (String searchDirStr : searchDirStrsCopy) {
			File path_base = new File(searchDirStr).getAbsoluteFile();

			if (! path_base.exists()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException("Path base '" + searchDirStr + " does not exist.  Cannot proceed.",
							-3011);
				}
				if (_missingDirectoryIsWarning) {
					System.err.println("Path base '" + searchDirStr + " does not exist.  Aborting query.");
				}
				continue;
			}

			//~ If the target directory was NOT missing, then proceed with getting the contents list.
			contents = path_base.list();

			for (int j=0; j<contents.length; j++) {	
				filename = contents[j];
				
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
							String filepath = path_base_str + filename;
							filepath = filepath.replaceAll("/++", "/");
							filepath = filepath.replaceAll("\\\\++", "\\\\");
							siteDriveList.add(filepath);
						}
					}
				}
			}
		}
		
		//~ Filter versions
		if (filterVersion) {
			siteDriveList = getBestRdrs(siteDriveList);
		}
		
		return siteDriveList;
	}

	
	public List getRdrsForEdr(String edrFile)
			throws FileFinderException {
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();
		String instrument = extractInstrumentCategory(edrFile);
		boolean sourceThumb = isThumbnail(edrFile);
		Pattern pattern = null;
		 
		if (instrument == null) {
			  //~ If we couldn't identify the instrument, then we can't search for
			  //~ related RDRs.
			throw new IllegalArgumentException(
				className_+"::getRdrs(): Could not extract the instrument type from edr path '" +
				edrFile + "'."
			);
		}
		
		//~ Try to compile a regex pattern for searching for rdr files.
		pattern = createRdrPattern(edrFile);
		
		File edrFileFile = new File(edrFile);
		
		//~ First, construct an 'rdr search directory path'.  
		//~ The line below gets the edr file's parent directory.
		File parent = edrFileFile.getParentFile();
		if (parent == null) {
			throw new FileFinderException(className_+"::getRdrs(): Missing a parent directory!",
					-3011);
		}
		
		String rdrSearchDirStr = parent + slash;
		String searchDirStrs[] = { rdrSearchDirStr };
		for (int i=0; i<searchDirStrs.length; i++) {
			String curSearchDirStr = searchDirStrs[i];
			
			File searchDir = new File(curSearchDirStr);
			if (! searchDir.exists()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(
						className_+"::getRdrs(): Could not find rdr directory:\n" +
						searchDir.getAbsolutePath(), 
						-3011
					);
				} else if (_missingDirectoryIsWarning) {
					System.err.println(
						"Warning: File finder '" + getType() + "' could not find directory during " +
						"RDR search: " + "\n" + searchDir.getAbsolutePath()
					);
				}
			}
			else if (! searchDir.isDirectory()) {
				if (_missingDirectoryIsError) {
					throw new FileFinderException(
						className_+"::getRdrs(): Expected directory but found a file:\n" +
						searchDir.getAbsolutePath(), 
						-3011
					);
				} else if (_missingDirectoryIsWarning) {
					System.err.println(
						"Warning: File finder '" + getType() + "' found file but expected directory:" + "\n" 
						+ searchDir.getAbsolutePath()
					);
					return rdrList;
				}
			}
			else {
				List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
				if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
					grabbedRdrs.addAll(curGrabbedRdrs);
				}
			}
		}
		
		//~ Gather up the found rdrs into return lists.
		for (Iterator it = grabbedRdrs.iterator(); it.hasNext();) {
			String entry = (String) it.next();
			
			//~ Remove any double slashes.
			entry = entry.replaceAll("/++", "/");
			entry = entry.replaceAll("\\\\++", "\\\\");
			
			String rdrType = extractImageType(entry, (short) 1);
			
			//~ Check if this product is also of thumbnail quality.
			boolean rdrThumb = isThumbnail(entry);
			
			//~ Keep only entries whose thumbnail status matches the source's.
			if (rdrThumb == sourceThumb) {
				rdrList.add(entry);
			}
		}
		
		//~ Now we have a quick iteration for any entry in the RDR list which is a source type,
		//~ and thus a candidate to be the 'representative' rdr for the group.
		int size = rdrList.size();
		for (int i=0; i<size; i++) {
			String entry = (String) rdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			
			if (isTypeSource(rdrType)) {
				//~ Move this entry to the front of the list.
				rdrList.remove(i);
				rdrList.add(0, entry);
			}			
		}

		//~ Filter for best versions
		List bestRdrs = getBestRdrs(rdrList);
		
		//~ Now order the list properly.
		sortImageList(bestRdrs);
		
		//~ Last of all, remove the edr file string from the list (if present).
		if (bestRdrs.contains(edrFile)) {
			bestRdrs.remove(edrFile);
		}
		
		return bestRdrs;
	}

	
	@Override
	public String getSourceProductPath (String rdrPath)
			throws FileFinderException {
		return null;
	}

	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
	{
		int solVal = request.getSol();
		
		//~ Reject sols outside the defined range (also applies in DOY-mode).
		if (_solRange.isRangeDefined() && ! _solRange.contains(solVal)) {
			throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);
		}
			
		String sol = formatSol(solVal);

		boolean filterVersion = true;
		Object value = request.getParameter ( "filterVersions" );
		if ( value != null ) {
			filterVersion = Boolean.parseBoolean ( value.toString() );
		}
		//~ if this filter value was not present then leave at default

		List solEdrs = getEdrsForSol(sol, filterVersion);
		
        List edrs = removeRedundantSlashes(solEdrs);

		EdrResult result = new EdrResult(request, this, edrs);

		return result;
	}


	@Override
	public RdrResult queryRdrs(RdrQuery request)
			throws FileFinderException {
		//~ Get the edrs of interest.
		EdrGroup group = request.getEdrGroup();

		//~ Query the related rdrs.
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);
		
		while (it.hasNext()) {
			String edrFile = it.next().toString();

			List rdrList = getRdrsForEdr(edrFile);
			
			//~ Add the edr file path to the front of the list.
			rdrList.add(0, edrFile);
	            
			List rdrs = removeRedundantSlashes(rdrList);
	            
			//~ Now add the list to the output result object.
			result.addAllRdrs(edrFile, rdrs, false);
		}

		return result;
	}


	protected void determineIfSolOrDoy() {
		//~ Set defaults
		_doyModeEnabled = false;
		_solOrDoyMarker = "sol";
		
		//~ Attempt to parse sol-or-doy marker from the tree root path string.
		String treeRoot = _treeRootStr;
		while (treeRoot.endsWith(slash)) {
			treeRoot = treeRoot.substring(0, treeRoot.length()-1);
		}
		int lastIndex = treeRoot.lastIndexOf(slash);
		if (lastIndex != -1) {
			String parentDirOnly = treeRoot.substring(lastIndex+1);
			boolean solIsReallyANumber = false;
			try {
				Integer.parseInt(parentDirOnly);
				solIsReallyANumber = true;
			}
			catch (NumberFormatException nfEx) {
				solIsReallyANumber = false;
			}
				
			//~ If we DID get a number from the 'sol' component of the path, 
			//~ then swap the sol range to DOY mode (Day of year).
			if (solIsReallyANumber) {
				_doyModeEnabled = true;
				_solOrDoyMarker = parentDirOnly;
			}
		}

	}



	@Override
	protected void initSolRange()
	{
		determineIfSolOrDoy();
	
		//~ Init the core sol range instance.
		_solRange = 
				_doyModeEnabled ? 
				new SolRange ( SOL_DOY_MIN, SOL_DOY_MAX, 1, true, "DOY", "DOY", "Day of Year" ) :
				new SolRange ( 0, 99999, 1, true );
	}
	
	
	public String formatSolDoy ( int sol )
	{
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		else if (sol == -1) {
			return "UNK";
		}
		else if (sol < SOL_DOY_MIN || sol > SOL_DOY_MAX) {
			return "UNK";
		}
		
		if ( _ocsSolFormatter == null ) {
			_ocsSolFormatter = new DecimalFormat ( FORMAT_DOY );
		}
		String solStr = _ocsSolFormatter.format ( sol );
		
		return solStr;
	}
	
	
	@Override
	public String formatSol ( int sol )
	{
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		}
		else if (sol == -1) {
			return "UNK";
		}

		if (_doyModeEnabled) {
			return formatSolDoy(sol);
		}
		
		if ( sol < 0 || sol > 99999 ) {
			return "UNK";
		}

		if ( _ocsSolFormatter == null ) {
			_ocsSolFormatter = new DecimalFormat ( FORMAT_SOL );
		}
		String solStr = _ocsSolFormatter.format ( sol );
		
		return solStr;
	}
	
	
	/** Passing the edr image path, return the thumbnail image path.
	 * Local paths are resolved by the parent implementation; all others
	 * are resolved by the thumbnail selector.
	 * 
	 * @param edrPath	Source path of the image.
	 * @param searchList	List of candidate paths to search.
	 * 
	 * @return The thumbnail image path.
	 */
	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		}
		else {
			return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
		}
	}
}
