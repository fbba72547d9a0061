package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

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
 * Finder for a tree of M20 mosaic images in a basic "flat" structure, i.e.,
 * image files are all in the tree's root directory, flat, no subdirectories.
 */
public class M20MosaicFlatImageFileFinder extends M20MosaicImageFileFinder {

	/**
	 * The name of this class.
	 */
	private final String className_ = "M20MosaicFlatImageFileFinder";

	/**
	 * The identifying string for this type of file finder.
	 */
    public static final String TYPE_IDENTIFIER = "M20_MOSAIC_FLAT";
    
    /**
     * Simply some string to use in building paths
     */
    protected final String slash = File.separator;

    /**
     * Sets up the file finder for the given &quot;tree root&quot; path.
     * 
     * @param newRoot the &quot;tree root&quot; path name
     * 
     * @throws FileFinderException if the finder cannot be set up
     * 
     */
    public M20MosaicFlatImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
    }

    @Override
    public String getType() {
    	return TYPE_IDENTIFIER;
    }

    /**
     * Scans only the root directory, not subdirectories, and returns the full paths of files that
     * match the EDR pattern and have a source type, in the order the directory listing gives.
     */
    public List getEdrs() throws FileFinderException {
        String[]        contents = null;
        String          filename = null;
        Matcher         matcher = null;
        List            edrList = new Vector();

        // Get list of all files in the root directory
        contents = _treeRoot.list();

        // For each file...
        for (int j = 0; j < contents.length; j++ ) {
            filename = contents[j];
            // If it matches the EDR pattern...
            Pattern edrPattern = _edrPattern;
            matcher = edrPattern.matcher(filename);
            if (matcher.matches()) {
            	// ...get the type and test the type for 'source'ness...
            	String type = extractImageType(filename, (short)0);
            	boolean isSource = isTypeSource(type);
            	// ...and only if it is a source, add to list...

            	if (isSource) {
                    // The separator is appended even when the root already ends with one; the
                    // collapsing below folds the repeat back to one, e.g. "root//a" becomes
                    // "root/a".
                    String filepath = _treeRootStr
                            + slash
                            + filename;
            		// ...but first, or rather, fix the doubled slashes...
            		filepath = filepath.replaceAll("/++", "/");
            		filepath = filepath.replaceAll("\\\\+","\\\\");
                    edrList.add(filepath);
             	}
            }
        }

        return edrList;
    }

	/**
	 * Returns the RDRs in the root that match this EDR and have the same thumbnail flag, sorted,
	 * without the EDR itself. Throws IllegalArgumentException when no instrument can be extracted
	 * from the path.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {

		List    rdrList = new Vector();

		String instrument = extractInstrument(edrFile,(short)0);
		boolean sourceThumb = isThumbnail(edrFile);

		Pattern pattern = null;

		if (instrument == null) {
			throw new IllegalArgumentException(
					"M20MosaicFlatImageFileFinder:;getRdrs(): "  +
					"Could not extract the instrument type from edr path '" +
					edrFile  + "'.");
		}
		pattern  = createRdrPattern(edrFile);
		List grabbedRdrs = grabMatchingRdr(_treeRootStr,pattern);
		// this will get rid of thumbs that match non-thumbs
		for (Iterator it = grabbedRdrs.iterator(); it.hasNext();) {
			String entry = (String) it.next();
    		// this will get rid of doubled slashes...
    		entry = entry.replaceAll("/++", "/");
    		entry = entry.replaceAll("\\\\+","\\\\");
			String rdrType = extractImageType(entry,(short)1);
			boolean rdrThumb = isThumbnail(entry);
			// make sure that only the matching "kind" of isThumbnail is
			// included, e.g., linked mosaics, not full-color mosaic
			// and, linked thumbnails, not linked full-res
            if (rdrThumb == sourceThumb) {
                rdrList.add(entry);
        	}
		}
		// move source products to the front of the list
		int size =  rdrList.size();
		for (int i = 0; i< size; i++) {
			String entry = (String) rdrList.get(i);
			String rdrType = extractImageType(entry,(short)1);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i);
				rdrList.add(0,entry);
			}
		}
        sortImageList(rdrList);
        
        // Remove the edr file from the list of rdrs if present in the list.
        if (rdrList.contains(edrFile)) {
        	rdrList.remove(edrFile);
        }

        return rdrList;
	}

	/**
	 * Returns the path unchanged when it is already a source. Otherwise returns the first source
	 * match in the root with the same thumbnail and nominal flags, or null when there is none.
	 */
	@Override
	public String getSourceProductPath(String rdrPath)
			throws FileFinderException {
		String    source_path = null;

		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		boolean isRaw = false;
		boolean isThumb = false;
		List    sources = null;
		Pattern pattern = null;
		String  source = null;

		//Currently, all rdr results are rooted at _treeRootStr directory
		// Find rdr grouping for the passed in rdr and extract edr.

		// get the type of the passed in product
		filename  = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short)1);
		type = extractImageType(rdrPath, (short)1);
		if (isTypeSource(type)) {
			// already a source, can just return the rdr path
			return rdrPath;
		}
		isThumb = isThumbnail(filename);
        isRaw   = isNominal(filename);

        source_path = _treeRootStr;
		// The pattern is built from the bare filename, since every product sits directly in the
		// root.
		pattern  = createRdrPattern(filename);
		sources = grabMatchingRdr(source_path,pattern);
		if (sources.size() == 0) {
			source = null;
		} else {
			Iterator it = sources.iterator();
			boolean done = false;
			while (!done && it.hasNext()) {
				String otherName = (String) it.next();
				String otherType = extractImageType(otherName,(short)0);
				// find the first source file with the same thumbnail-ness
				// and raw-ness
				if (isTypeSource(otherType)) {
					boolean otherThumb = isThumbnail(otherName);
					boolean otherRaw   = isNominal(otherName);
					if (!(isThumb == otherThumb) || !(isRaw == otherRaw)) {
						continue;
					} else {
						source = otherName;
						done = true;
					}
				}
			}
		}
		return source;
	}

	@Override
	public EdrResult queryEdrs(EdrQuery request)
			throws FileFinderException {
		List edrList = getEdrs();
        // this will get rid of doubled slashes...
        List edrs = removeRedundantSlashes(edrList);
		EdrResult result = new EdrResult(request,this,edrs);
		return result;
	}

	@Override
	public RdrResult queryRdrs(RdrQuery request)
			throws FileFinderException {
		// Each EDR in the group gets its own entry, with the EDR path first and then its RDRs.
		EdrGroup group = request.getEdrGroup();
		Iterator  it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);

		while (it.hasNext()) {
			String edrFile = it.next().toString();
            List rdrList = this.getRdrsForEdr(edrFile);
            rdrList.add(0,edrFile);
            List rdrs = removeRedundantSlashes(rdrList);
            result.addAllRdrs(edrFile,rdrs,false);
		}
		return result;
	}
}
