package jpl.mipl.mars.viewer.finder.mission.phx;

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
 * Class for locating image files from a FLAT directory tree.
 * This class furnishes information about the location of image files.
 */
public class PhxFlatImageFileFinder extends PhxImageFileFinder {

	private final String className_ = "PhxFlatImageFileFinder";
	public final static String TYPE_IDENTIFIER = "PHX_FLAT";
	
	protected final String slash = File.separator;
	
	
	
    /**
     * Constructor.
     * @param newRoot Path to the root of the flat directory.
     */
	public PhxFlatImageFileFinder(String newRoot)	throws FileFinderException {
		super(newRoot);
	}
	
	/**
	 * Get the type of the file finder.  Used by other classes to determine what type of
	 * file finder has been (@link FileFinderFactory#getMarsImageFileFinder(String, String) created).
	 * @return String used to identify file finder type.
	 */
	@Override
	public String getType() {
		// Identifies this finder as the flat-tree variant.
		return TYPE_IDENTIFIER;
	}	
	
	/**
	 * Get all the EDR paths.
	 * @return List<String> of all EDR paths.
	 * @exception FileFinderException thrown if tree is not valid.
	 */
	public List getEdrs() throws FileFinderException {

		String[] contents = null;
		String filename = null;
		Matcher matcher = null;
		List edrList = new Vector();

		// get all files at top level
		contents = _treeRoot.list();

		int j = 0;
		for (j = 0; j < contents.length; j++) {
			filename = contents[j];
			matcher = _edrPattern.matcher(filename);
			if (matcher.matches()) {
				String type = extractImageType(filename, (short) 0);
				
				// source type image
				if (isTypeSource(type) && isTypeNominal(type)) {
					
					String filepath = _treeRootStr + slash + filename;
					// Collapse runs of '/' and then runs of '\' to a single separator, since the
					// appended separator can double one already at the end of the root, e.g.
					// "/data/phx/" + "/" + "A.IMG" becomes "/data/phx/A.IMG".
					filepath = filepath.replaceAll("/++", "/");
					filepath = filepath.replaceAll("\\\\++", "\\\\");
				    edrList.add(filepath);
				}
			}
		}

		return edrList;
	}

	/**
	 * Get all the RDRs associated with a particular EDR file.
	 * @param edrFile The EDR file.
	 * @return List<String> RDR paths.
	 * @exception FileFinderException thrown if tree is not valid.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {

		List rdrList = new Vector();
		
		// Figure out if EDR file is a thumbnail or not (thumbnails are kept apart from full-size images)
		String instrument = extractInstrument(edrFile, (short) 0);
		
		String sourceType = extractImageType(edrFile, (short) 0);
		boolean sourceThumb = isThumbnailType(sourceType);
		isTypeNominal(sourceType);
		
		Pattern pattern = null;

		// Without an instrument no RDR lookup is attempted, and the caller gets an unchecked
		// exception instead of a FileFinderException.
		if (instrument == null) {
			throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");
		} 

		pattern = createRdrPattern(edrFile);
		
		
		// get all associated RDRs in current directory 
		List grabbedRdrs = grabMatchingRdr(_treeRootStr, pattern);

		// now, we have an set of rdrs, but they're in no particular order!
		Iterator it = grabbedRdrs.iterator();
		while(it.hasNext()) {
			String entry = (String) it.next();
			entry = entry.replaceAll("/++", "/");
			entry = entry.replaceAll("\\\\++", "\\\\");

			String rdrType = extractImageType(entry, (short) 1);
			boolean rdrThumb = isThumbnailType(rdrType);
			
			// Only add matching thumbnail and full-sized images
			// e.g., don't add full-sized if source is thumbnail, and vice versa.
			if (rdrThumb == sourceThumb) {
				rdrList.add(entry);
			}
		}
		
		// put source images at the front of the list.
		int size = rdrList.size();
		// Removing index i and inserting at 0 shifts only the entries before i, so the entry after
		// the moved one stays at i+1 and none is skipped. The list size never changes.
		for (int i=0; i < size; i++) {
			String entry = (String) rdrList.get(i);
			String rdrType = extractImageType(entry, (short) 1);
			if (isTypeSource(rdrType)) {
				rdrList.remove(i);
				rdrList.add(0,entry);
			}
		}
		
		// now order the list
		sortImageList(rdrList);
		
		// remove the EDR itself if it was picked up as an RDR
		if (rdrList.contains(edrFile)) {
			rdrList.remove(edrFile);
		}
		
		return rdrList;
	}
	
	/**
	 * Get the EDR path from an RDR path.
	 * @param rdrPath Path to RDR.
	 * @return String to EDR path.
	 * @exception FileFinderException thrown if tree is not valid.
	 */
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
		
		filename = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short)1);
		
		type = extractImageType(rdrPath, (short) 1);

		// A source-type path is its own source, so it is returned unchanged.
		if (isTypeSource(type)) {
			return rdrPath;
		}

		isThumb = isThumbnailType(type);
		isRaw = isTypeNominal(type);
		// Get source image
		source_path = _treeRootStr;
		
		pattern = createRdrPattern(filename);
		
		sources = grabMatchingRdr(source_path, pattern);
		
		if (sources.size() == 0) {
			source = null;
		}
		else {
			Iterator it = sources.iterator();
			boolean done = false;
			// The first candidate in the order from grabMatchingRdr that agrees on source type,
			// thumbnail size and nominal type wins. If none agrees, null is returned.
			while (!done && it.hasNext()) {
				String otherName = (String) it.next();
				String otherType = extractImageType(otherName, (short) 0);
				// match source type, thumbnail size and nominal type.
				if (isTypeSource(otherType)) {
					if (isThumb == isThumbnailType(otherType)) {
						if (isRaw == isTypeNominal(otherType)) {
							source = otherName;
							done = true;
						}
					}
				}
			}
		}

		return source;
	}
	
	/**
	 * Query tree for EDRs.
	 * @return EdrResult containing the EDRs for the tree.
	 * @exception FileFinderException thrown if tree not valid.
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		List edrList = getEdrs();
		
		List edrs = removeRedundantSlashes(edrList);

		EdrResult result = new EdrResult(request, this, edrs);
		return result;
	}
	
	/**
	 * Query tree for the RDRs 
	 * @param request RdrQuery containing the EdrGroup to get RDRs for.
	 * @return RdrResult.
	 * @exception FileFinderException thrown if tree not valid.
	 */
	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);

		while(it.hasNext()) {

			String edrFile = it.next().toString();

			List rdrList = getRdrsForEdr(edrFile);
			// The EDR goes first in each group's list, ahead of its RDRs.
			rdrList.add(0, edrFile);
			List rdrs = removeRedundantSlashes(rdrList);

			result.addAllRdrs(edrFile, rdrs, false);
		}
		
		return result;
	}
}
