package jpl.mipl.mars.viewer.finder.mission.mermosaic;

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

/**
 * This is the class which is responsible for finding MER mosaic flat type FILES
 * described by the Mars Image Viewer application.  It understands four
 * basic types of files: EDRs, RDRS for a single EDR, RDRs for an EDR
 * group, and the source PDRs for a given PDR or EDR.
 */
public class MerMosaicFlatImageFileFinder
             extends MerMosaicImageFileFinder
{
    private final String className_ = "MerMosaicFlatImageFileFinder";
    
    public final static String TYPE_IDENTIFIER = "MER_MOSAIC_FLAT";
    
    protected final String slash = java.io.File.separator;
    protected final String path_prefix_mosaic = "mosaic" + slash; //$NON-NLS-1$
    
    /**
     * Defaults to true. The checkOverrides method in this class is empty, so nothing in this class
     * changes the value.
     */
    protected boolean _missingDirectoryIsError = true;
    
    /**
     * Constructor.  Also initialises the location of the root directory.
     * @param newRoot a newly provided root directory.
     * 
     * @throws FileFinderException
     * if the base class complains.
     */
    public MerMosaicFlatImageFileFinder(String newRoot) throws FileFinderException {
        
        super(newRoot);
        checkOverrides();
    }
    
    //  ////////////////////////////////////////////////////////////////////
    //      PROTECTED METHODS
    //  ////////////////////////////////////////////////////////////////////
    
    /**
     * Checks whether any system properties have been provided which override the defaults.
     * No overrides are currently supported.
     */
    protected void checkOverrides()
    {
    }
	
	    
	/**
	 * Returns a List of Strings identifying the EDR products found in the root directory to which this instance was constructed.
	 * 
     * @param filterVersion		True if only highest versions of each EDR are to be taken (default), otherwise false
	 * @return List all files matching the EDR pattern present in the top root directory.
     * @throws FileFinderException if a problem occurrs during the search.
	 */
	public List getEdrs(boolean filterVersion) throws FileFinderException
	{
		String[] contents = null;
		String filename = null;
		Matcher matcher = null;

		List edrList = new Vector();
		
		String directory = _treeRoot.getAbsolutePath();
		if ( !directory.endsWith(java.io.File.separator)) {
			directory = directory + java.io.File.separator;
		}

		contents = _treeRoot.list();
		for (int j = 0; j < contents.length; j++) {
			filename = contents[j];
				
			matcher = _edrPattern.matcher(filename);

			if (matcher.matches()) {
				String category = null;
				try {
					category = extractInstrumentCategory(filename);
				} catch (IllegalArgumentException iaEx) {
					// A name that matches the EDR pattern but fails category extraction is skipped
					// rather than failing the whole listing.
					category = null; // Not a good format
				}
				if (category != null) {
					String type = extractImageType(filename, (short) 0);
					if (isTypeSource(type)) { // Keep.  All edrs are sources
						String filepath = directory + filename;
						// Collapses runs of forward slashes into one, so "a//b" becomes "a/b". The
						// next line does the same for backslashes, where the replacement "\\\\"
						// yields a single backslash.
						filepath = filepath.replaceAll("/++", "/"); //$NON-NLS-1$ //$NON-NLS-2$
						filepath = filepath.replaceAll("\\\\++", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
						edrList.add(filepath);
					}
				}
			}

		}

    	// Version filtering runs on the whole collected list, after pattern and category matching.
    	if ( filterVersion) {
        	edrList = getBestRdrs(edrList); // Get rid of all except the highest versions
    	}
		return edrList;
	}

	/**
	 * Returns a List of Strings identifying the RDR products found in the directory of the given EDR.
	 * 
     * @param edrFile		The EDR product for which you want RDRs returned
	 * @return List all RDR File names (paths) which match this EDR (pattern-wise).
     * @throws FileFinderException if the search directory is missing, or a
     * problem occurrs during the search.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException
	{
		final short method = (short) 1;
		List rdrList = new Vector();
		List grabbedRdrs = new Vector();

		String instrument = extractInstrumentCategory(edrFile);
		boolean sourceThumb = isThumbnail(edrFile);
		Pattern pattern = null;

		if (instrument == null) {
			throw new IllegalArgumentException("MerMosaicFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + //$NON-NLS-1$
					edrFile + "'."); //$NON-NLS-1$
		}
		pattern = createRdrPattern(edrFile);

		File edrFileFile = new File(edrFile);
		File parent = edrFileFile.getParentFile();
		// A path with no directory part has no parent, so there is no directory to search.
		if (parent == null) {
			String msg = "MerMosaicFlatImageFileFinder::getRdrs(): Missing a parent directory!"; //$NON-NLS-1$
			throw new FileFinderException(msg, -3011);
		}

		// RDRs are searched for only in the EDR's own directory.
		String rdrSearchDirStr = parent + slash;

		String[] searchDirStrs = { rdrSearchDirStr };

		for (int i = 0; i < searchDirStrs.length; i++) {

			String curSearchDirStr = searchDirStrs[i];
			File searchDir = new File(curSearchDirStr);
			// A missing search path, or one that is not a directory, either throws -3011 or, when
			// _missingDirectoryIsError is false, prints a warning and returns the empty list.
			if (!searchDir.exists()) {
                if (_missingDirectoryIsError) {
                    String msg = "MerMosaicFlatImageFileFinder::getRdrs(): Could not find rdr directory:\n" + searchDir.getAbsolutePath(); //$NON-NLS-1$
                    throw new FileFinderException(msg, -3011);
                }
                System.err.println("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + searchDir.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
                return rdrList;
			}
			if (!searchDir.isDirectory()) {
                if (_missingDirectoryIsError) {
                    String msg = "MerMosaicFlatImageFileFinder::getRdrs(): Expected directory but found a file:\n" + searchDir.getAbsolutePath(); //$NON-NLS-1$
                    throw new FileFinderException(msg, -3011);
                }
                System.err.println("Warning: File finder '" + getType() + "' found file but expected directory:\n" + searchDir.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
                return rdrList;
			}
			List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
			if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
				grabbedRdrs.addAll(curGrabbedRdrs);
			}
		}

		String entry = null;
		String rdrType = null;
		for (Iterator it = grabbedRdrs.iterator(); it.hasNext();) {
			entry = (String) it.next();
			// Same slash collapsing as in getEdrs, done before the thumbnail check and the source
			// reordering.
			entry = entry.replaceAll("/++", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			entry = entry.replaceAll("\\\\++", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$

			rdrType = extractImageType(entry, (short) 1);
			boolean rdrThumb = isThumbnail(entry);

			// Only RDRs whose thumbnail status matches the EDR's are kept, so thumbs go with
			// thumbs and full images with full images.
			if (rdrThumb == sourceThumb) { // Thumb v thumb, full v full
				rdrList.add(entry);
			}

		}

		// Put any 'source' images at the head of the list. Do not alter filename.
		// EDR 'sources' will go at the head of the list (the edrs)
		int size = rdrList.size();
		// Each removal is paired with an insert at the head, so the size stays fixed. Entries
		// before i shift up by one while entry i+1 stays put, so no entry is skipped or visited
		// twice.
		for (int i = 0; i < size; i++) {
			entry = (String) rdrList.get(i);
			rdrType = extractImageType(entry, method);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i);
				rdrList.add(0, entry);
			}
		}
		
		// Sort the RDRs by the criteria derived from their filenames.
		sortImageList(rdrList);

		// The EDR is dropped from its own RDR list, and queryRdrs puts it back at index 0. The
		// match is on the exact string.
		if ( rdrList.contains(edrFile) ) {
			rdrList.remove(edrFile);
		}
		
		return rdrList;
	}
	
	/**
	 * Returns rdrPath unchanged if it is already a source type. Otherwise it searches the tree
	 * root for the first source whose thumbnail and nominal flags both match the RDR's, and
	 * returns null if none matches.
	 */
	public String getSourceProductPath (String rdrPath) throws FileFinderException {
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

        filename = extractFilename(rdrPath);
        instr    = extractInstrument(rdrPath, (short) 1);
        type     = extractImageType(rdrPath, (short) 1);

        // Easy mode.  If the file we are given is a source,
        // just return its path
        if (isTypeSource(type))	return rdrPath;
        
		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);
		source_path = _treeRootStr; 
		
		// The pattern is built from the bare filename, not the full path.
		pattern = createRdrPattern(filename);
		sources = grabMatchingRdr(source_path,pattern);	
		if ( sources.size() == 0) source = null;
		else {
			Iterator it = sources.iterator();
			boolean done = false;
			while (!done && it.hasNext() ) {
				String otherName = (String) it.next();
				String otherType = extractImageType(otherName, (short) 0);
				if ( !isTypeSource(otherType) ) continue; // not here
				// OK Type =  source.  Now check
				// that this file is under the same
				// thumb and raw bins as our
				// original rdr.
				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);
				if ( isThumb == otherThumb && isRaw == otherRaw ) {
					// found it
					source = otherName;
					done = true;
				}
			}
		}
		return source;
	}
	
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        boolean filterVersion = true;
        // Find out whether the caller wishes to have only the highest
        // versions of EDRs, or all available.  Default is only high.
        Object value = request.getParameter("filterVersions");
        // Any value whose string form is not "true" in some letter case turns filtering off. An
        // absent parameter keeps it on.
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        // Do the query.
        List solEdrs = getEdrs(filterVersion);
//      Clean up redundant slashes in the list
        List edrs = removeRedundantSlashes(solEdrs);

        EdrResult result = new EdrResult(request, this, edrs);

        return result;
	}
	
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        WriteableRdrResult result = new RdrResultBase(request);
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            List rdrList = getRdrsForEdr(edrFile);
            // The EDR goes first, ahead of its RDRs, because getRdrsForEdr leaves it out.
            rdrList.add(0, edrFile);
            List rdrs = removeRedundantSlashes(rdrList);
            result.addAllRdrs(edrFile, rdrs, false);
        }
        return result;
	}

	//  ////////////////////////////////////////////////////////////////////
	//      PUBLIC METHODS
	//  ////////////////////////////////////////////////////////////////////
	/**
	 * Return the human-readable identifier for this image finder.
	 * 
	 * @return A human-readable String identifier for this instance.
	 */
	public String getType() {
		return TYPE_IDENTIFIER;
	}

}
