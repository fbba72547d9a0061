package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.File;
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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/** This is a file finder that works for a install sol directory for filesystem
 * based storage of EDRs and RDRs in a flat structure.
 * 
 */
public class MslMosaicFlatImageFileFinder extends MslMosaicImageFileFinder {

	private final String className_ = "MslMosaicFlatImageFileFinder";
	public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_FLAT";
	
    protected final String slash = File.separator;
	protected final String path_prefix_mosaic  = "mosaic" + slash;
    
    /**
     * Defaults to true; checkOverrides() is where this is changed to turn a missing rdr directory
     * into a warning and an empty result.
     */
    protected boolean _missingDirectoryIsError = true;
		
	// overrides setting flag for missing directory being an actual error,
    // or just the absence of an optional entry.
	protected void checkOverrides() {
		;
	}
	
    //--------------------------------------------------------------------------
	// constructor and class methods
	public MslMosaicFlatImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);

		// Runs after super(newRoot) so any override is in place before the first query.
		checkOverrides();		
	}

    public String getType() { 
    	return TYPE_IDENTIFIER; 
    }
    
    //--------------------------------------------------------------------------
	// abstract methods to handle product locations
    public List getEdrs(boolean filterVersion) throws FileFinderException {
    	
    	// get all the ids files in the tree root that are edrs
    	String[] contents = null;
    	String filename = null;
    	Matcher matcher = null;
    	List edrList = new Vector();
    	// A trailing separator lets directory + filename form a full path.
    	String directory = _treeRoot.getAbsolutePath();
    	if (! directory.endsWith(slash)) {
    		directory += slash;
    	}
    	
    	// this is a filesystem reference. use the File class
    	// although if there is something bad, just throw an exception
    	contents = _treeRoot.list();
    	
    	// now check each file for the edr filename pattern
    	for (int j=0; j<contents.length; ++j ) {
    		
    		filename = contents[j];
    		matcher = _edrPattern.matcher(filename);

			if (matcher.matches()) {
				String category = null;
				// but still, need to check if it has the right suffix
				try {
					// A name that matches the edr pattern but has no recognized instrument
					// category throws here and is skipped as a non-EDR.
					category = extractInstrumentCategory(filename);
				}
				catch (IllegalArgumentException iaEx) {	
					category = null;
				}
					
				if (category != null) { 
					// extract the type of the file and verify whether or not it is 'source' type
					String type = extractImageType(filename, (short) 0);
					if (isTypeSource(type)) {
						String filepath = directory + filename;
						
						// replace consecutive file-separators with a single slash
		    			// Replace all occurrences of pattern in input
						filepath = filepath.replaceAll("/++", "/");
						filepath = filepath.replaceAll("\\\\++", "\\\\");

						edrList.add(filepath);
					}
				}
			}
    	}

    	// now filter the list to get the best version of each
    	// edr id
    	if (filterVersion) {
    		edrList = getBestRdrs(edrList);
    	}
    	
		return edrList;
    }

    /**
     * Searches the EDR's own directory for files matching a pattern built from the EDR name, keeps
     * those whose thumbnail state equals the EDR's, and returns them sorted without the EDR path
     * itself. Throws if no instrument can be extracted or the path has no parent.
     */
    public List getRdrsForEdr(String edrFile) throws FileFinderException {
    	
    	List rdrList = new Vector();
    	List grabbedRdrs = new Vector();
    	String instrument = extractInstrumentCategory(edrFile);
    	boolean sourceThumb = isThumbnail(edrFile);
    	Pattern pattern = null;
    	
    	if (instrument == null) {
    		throw new IllegalArgumentException(
    				// can I print class name reliably?
    				"MslMosaicFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + 
    				edrFile + "'.");
    	}
    	
    	// need to create a pattern from the input filename and sol.
    	pattern = createRdrPattern(edrFile);
    	
    	//  get the edr file parent dir, which is also searched for the rdrs
    	File edrFileFile = new File(edrFile);
    	File parent = edrFileFile.getParentFile();
    	
    	// A bare filename has no parent directory to search.
    	if (parent == null) {
			throw new FileFinderException
				("MslMosaicFlatImageFileFinder::getRdrs(): Missing a parent directory!",
						-3011);
    	}
    	
    	String rdrSearchDirStr = parent + slash;
    	
    	// directories to be searched
    	String[] searchDirStrs = {rdrSearchDirStr};

    	for (int i=0; i<searchDirStrs.length; ++i) {
    		
    		String curSearchDirStr = searchDirStrs[i];
    		
			File searchDir = new File(curSearchDirStr);
	    	if (! searchDir.exists()) {
	    		// When the flag is off, a missing or non-directory path returns an empty list with
	    		// a warning instead of throwing.
	    		if (_missingDirectoryIsError) {
	    			throw new FileFinderException
	    				("MslMosaicFlatImageFileFinder::getRdrs(): Could not find rdr directory:\n" + searchDir.getAbsolutePath(),
	    						-3011);
	    		}
	    		else {
	    			// this ids instrument has no rdr, but that is ok.
	    			System.err.println("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + searchDir.getAbsolutePath());
		    		return rdrList;
	    		}
	    	}
	    	else if (! searchDir.isDirectory()) {
	    		if (_missingDirectoryIsError) {
	    			throw new FileFinderException
	    				("MslMosaicFlatImageFileFinder::getRdrs(): Expected directory but found a file:\n" + searchDir.getAbsolutePath(),
	    						-3011);
	    		}
	    		else {
	    			// this ids instrument has no rdr, but that is ok.
	    			System.err.println("Warning: File finder '" + getType() + "' found file but expected directory:\n" + searchDir.getAbsolutePath());
		    		return rdrList;
	    		}
	    	}

	    	// get the list of files matching the pattern
	    	List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
	    	// collect only non-empty results
	    	if (curGrabbedRdrs!=null  &&  ! curGrabbedRdrs.isEmpty()) {
	    		grabbedRdrs.addAll(curGrabbedRdrs);
	    	}
    	}
    	
    	// keep only the rdrs whose thumbnail state matches the edr
    	Iterator it = grabbedRdrs.iterator();
    	while (it.hasNext()) {
    		String entry = (String)it.next();
    		
			// replace consecutive file-separators with a single slash
			// Replace all occurrences of pattern in input
			entry = entry.replaceAll("/++", "/");
			entry = entry.replaceAll("\\\\++", "\\\\");
    		
			extractImageType(entry, (short) 1);
    		boolean rdrThumb = isThumbnail(entry);
    		if (rdrThumb == sourceThumb) {
    			rdrList.add(entry);
    		}
    	}

    	// move 'source' to the top of the list
    	int size = rdrList.size();
    	for (int i=0; i<size; ++i) {
    		String entry = (String)rdrList.get(i);
    		String rdrType = extractImageType(entry, (short) 1);
    		if (isTypeSource(rdrType)) {
    			rdrList.remove(i);
    			rdrList.add(0, entry);
    		}
    	}
    	
		// finally sort the list to give a rough order
    	sortImageList(rdrList);

		// and remove the original POSSIBLE the edr from the result list
		if (rdrList.contains(edrFile)){
			// Only an entry equal to edrFile as a string is removed; queryRdrs puts the EDR back
			// at index 0.
			rdrList.remove(edrFile); 
		}
    	
		return rdrList;
    }

    /**
     * Returns rdrPath itself if it is already a source type. Otherwise it searches the tree root,
     * not the rdr's directory, and returns the first source-type match with the same thumbnail and
     * nominal state, or null if none matches.
     */
    public String getSourceProductPath(String rdrPath) throws FileFinderException {
    	
    	String source_path = null;
    	
		// test if this is raw, type, or version 
    	String filename = extractFilename(rdrPath);
    	String instr = extractInstrument(rdrPath, (short) 1);
    	
		// extract the type of the file and verify whether or not it is 'source' type
    	String type = extractImageType(rdrPath, (short) 1);
    	if (isTypeSource(type)) {
    		return rdrPath;
    	}

    	// it was not a source, so lets go find the source
    	String sol = null;
		boolean isThumb = isThumbnail(filename);
		boolean isRaw   = isNominal(filename);
    	List sources = null;
		Pattern pattern = null;
		String source = null;
    	
    	// look for the source file by searching the tree root for
    	// files matching a pattern created from the filename

    	source_path = _treeRootStr;
    	
    	// now search the rdr dir listing for a result we can use to set the source product
    	// path member variable
		pattern = createRdrPattern(filename);
    	sources = grabMatchingRdr(source_path, pattern);
    	
    	if (sources.size() == 0) {
    		source = null;
    	}
    	else {
    		// examine each returned product file name, and check for
    		// a valid source that matches.
    		Iterator it = sources.iterator();
    		boolean done = false;
    		while ( (! done) &&  it.hasNext()) {
				String otherName = (String)it.next();
				String otherType = extractImageType(otherName, (short) 0);
				
				if (isTypeSource(otherType)) {
					boolean otherThumb = isThumbnail(otherName);
					boolean otherRaw = isNominal(otherName);
					if(  isThumb == otherThumb && isRaw == otherRaw ) {
						source = otherName;
						done = true;
					}
				}
    		}
    	}
    	
	    return (source);
    }
    	
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		// if true, then do filter out the non-max edr versions
		boolean filterVersion = true;
		
		// check the query for any optional object overrides. if the 
		// overrides are not there, then just use the defaults (set above inline to true).
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			// Only "true", in any letter case, keeps filtering on; any other value, such as "yes",
			// turns it off.
			filterVersion = Boolean.parseBoolean(value.toString());
		}

		List solEdrs = getEdrs(filterVersion);
		
		// remove any redundant '/' character chains
		solEdrs = removeRedundantSlashes(solEdrs);

		// and create the edr result
		EdrResult result = new EdrResult(request, this, solEdrs);
		return result;
	}


	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request); 
		
		while (it.hasNext()) {
			String edrfile = it.next().toString();
			// Each group entry is taken by its toString() value as the EDR path.
			List edrlist = getRdrsForEdr(edrfile);
			
			// dont forget to add the original edr to the start of the list.
			edrlist.add(0, edrfile);
			
			// remove any redundant '/' character chains
			edrlist = removeRedundantSlashes(edrlist);
			
			// add the list to the result, without sorting so that 
			// the proposed default selection is the first in the list
			result.addAllRdrs(edrfile, edrlist, false);
		}
		
		return result;
	}
}
