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
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * A mission specific implementation for PHX Science Lander images.  Extends base 
 * PhxImageFileFinder.<br/><br/>
 */

public class PhxSciLanImageFileFinder extends PhxImageFileFinder {
	
    // salient constants 

    private final String className_ =
	"PhxSciLanImageFileFinder";
	
	// static members

	public final static String TYPE_IDENTIFIER =
	"PHX_SCILAN";

    // members

    protected String[] _sols = null;
	/**
	 * File.separator is used so that paths built by string concatenation use the platform's
	 * separator. It is appended after sol and instrument directory segments.
	 */
	protected final String slash = File.separator;

	// the constructed top part of the directory structure leading to the ground root
	// should be altered only if the mission directory structure changes
	protected final String path_prefix_top = "sol" + slash;
	
	// suffixes needed to construct the instrument type
    protected final String EDR_SUFFIX = "_edr";
    protected final String RDR_SUFFIX = "_rdr";
    
	
	// SciLander instrument directories have the designation *_edr when containing
	// raw images and *_rdr when containing other processed types.  We need
	// to construct the names
	protected String[] instrumentSuffixes = 
	{ EDR_SUFFIX, RDR_SUFFIX };
	
	/**
	 * Base constructor
	 *
	 * @param newRoot The root directory under which the image files reside.
	 */
	 
	public PhxSciLanImageFileFinder(
	String newRoot) throws FileFinderException {
	
		super(newRoot);
		
	} // end PhxSciLanImageFileFinder()
	
    // Base class method implementations		
    
	 /**
	 * Method to get the unique type of this file structure 
	 * (the mission).
	 * * <p>
	 *
	 * @return The file structure type.
	 */
	 
	public String getType() {
	   
	    return TYPE_IDENTIFIER;
	    
 	} // end getType()
 	
 	 /**
	 * Method to get the available Source products (EDRs)
	 * for a specified instrument and sol.<p>
	 * 
	 * @param sol The sol for which to get EDRs.
	 * @return A List of EDRs paths as String objects.
	 * @throws FileFinderException Thrown on error. Look at exception code 
	 * and message to determine the cause.
	 */
	 
	public List getEdrsForSol(String sol)
	throws FileFinderException {
	
        String path_edr_str = null;
		File path_edr = null;
		String[] contents = null;
		String filename = null;
		Matcher m = null;
		List edrList = new Vector();

	    // base directory for ground rooted images
		String path_base_str =
		_treeRootStr +  path_prefix_top + sol + slash;
	    // The absolute form is used only for the existence check. Returned paths are built from
	    // path_base_str, so they keep whatever form _treeRootStr has.
	    File path_base = (new File(path_base_str)).getAbsoluteFile();
  
	    // A missing sol directory is an error (-3011), not an empty result. A sol with no I_edr
	    // directories gives an empty list.
	    if (!path_base.exists()) {
			throw new FileFinderException(
			"Path base '" + path_base_str + " does not exist.  Cannot proceed.",
			-3011);
	    }
		
		String[] instrTypes = getInstrumentTypes();
		
	    for (int i = 0; i < instrTypes.length; i++) {
	    	// EDRs are listed only from I_edr. The I_rdr directories are never read here.
	    	path_edr_str = path_base_str + instrTypes[i] + EDR_SUFFIX + slash;
			path_edr = (new File(path_edr_str)).getAbsoluteFile();
		    if (path_edr.exists()) {
				contents = path_edr.list();
				for (int j = 0; j < contents.length; j++) {
					filename = contents[j];
					// The whole file name must match _edrPattern, since matches() is used rather
					// than find().
					m = _edrPattern.matcher(filename);
					if (m.matches()) {
						String type = extractImageType(filename, (short) 0);
						boolean isRaw = isTypeNominal(type);
						// Only files whose type is both a source type and nominal are listed.
						// Pattern matches of any other type are dropped.
						if (isTypeSource(type) && isRaw) {
							// it is a PDS_EDR
		        	    	edrList.add(path_edr_str + filename);
		        	    }
		            } // end if (m.matches())
				} // end for (int j)
	        } // end if (path_edr.exists() ...	   
	    } // end for (int i = 0 ...

	    return edrList;
	    
	} // end getEdrsForSol()
	 	

	 /**
	 * Method to get the available  products (RDRs)
	 * for a given EDR.<p>
	 * 
	 * @param edrFile The EDR file for which to search for RDRs.
	 * @param sol The sol for which to look.
	 * @return A List of RDR paths as String objects.
	 * @throws FileFinderException Thrown on error. Look at exception code 
	 * and message to determine the cause.
	 */
	 
	public List getRdrsForEdr(String edrFile, String sol)
	throws FileFinderException {
	
        List rdrList = new Vector();
        List filteredList = new Vector();
        String instrument = extractInstrument(edrFile, (short) 0);
        String sourceType = extractImageType(edrFile, (short) 0);
		boolean sourceThumb = isThumbnailType(sourceType);
		boolean sourceRaw = isTypeNominal(sourceType);
		Pattern p = null;
		String[] rdrTypes = null;
		String path_rdr_str = null;
		List rdr_file_paths = null;
		String searchDir = null;


		// A path whose instrument cannot be parsed fails with -3013 before any filesystem access.
		if (instrument == null) {
			throw new FileFinderException(
			"Could not extract the instrument type from edr path '" + edrFile + "'.",
			-3013);
		}
		
	    // base directory for ground rooted images
		String path_base_str =
		_treeRootStr +  path_prefix_top + sol + slash;
	    // The base stops at the sol directory, because the suffix is added per search below.
	    File path_base = (new File(path_base_str)).getAbsoluteFile();
  
	    if (!path_base.exists()) {
			throw new FileFinderException(
			"Path base '" + path_base_str + " does not exist.  Cannot proceed.",
			-3011);
	    }
		
	    // SciLander instrument directories have the designation *_edr when containing
	    // raw images and *_rdr when containing other processed types.  We need
	    // to construct the names
	    p = createRdrPattern(edrFile);

		// Check for RDRs
		
		for (int i = 0; i < instrumentSuffixes.length; i++) {
			// No trailing separator is added. For instrument I, the searches are in root + "sol/"
			// + S + "/I_edr" and then ".../I_rdr".
			searchDir = path_base_str + instrument + instrumentSuffixes[i];
			// canRead is false for missing directories too, so an absent I_edr or I_rdr is skipped
			// rather than raising an error.
			if (!(new File(searchDir).canRead()))
				continue;
			rdr_file_paths = grabMatchingRdr(searchDir, p);
			if (rdr_file_paths.size() > 0) {
				rdrList.addAll(rdr_file_paths);
			}
		}

	   // Parse through the list and remove RDRs that do not match the edr
	   // with respect to its thumbnail status
	   Iterator it = rdrList.iterator();
	   // Keeps only entries whose thumbnail status equals the EDR's. A thumbnail EDR gets only
	   // thumbnail products, and a full-size EDR gets only full-size ones.
	   while (it.hasNext()) {
	   	   String entry = (String)(it.next());
	   	   String rdrType = extractImageType(entry, (short) 1);
		   boolean rdrThumb = isThumbnailType(rdrType);
		   boolean rdrRaw = isTypeNominal(rdrType);
		   if (rdrThumb == sourceThumb) {
		   	   filteredList.add(entry);
	   	   }
	   }
	   // The list is sorted in place. queryRdrs later moves the EDR to index 0, so the sort order
	   // holds for the remaining entries only.
	   sortImageList(filteredList);
	   return filteredList;

	} // end getRdrsForEdr()
	 	
	/**
	 * Extract the sol as the name of the directory above the image file's
	 * instrument directory.
	 *
	 * @param imgPath The path to the image file from which the sol
	 * is to be extracted.
	 * @param type The image type code passed to the image type extraction.
	 * @return The sol directory name, or null if it does not exist.
	 */
	public String extractSol(String imgPath, short type) {

		String solarDay = null;
		boolean hasParent = true;

		File imgFile = (new File(imgPath)).getAbsoluteFile();
		File parent = imgFile;
		String imgType = extractImageType(imgPath, type);
		// Both steps are null-checked. A path too shallow to have a grandparent yields null, which
		// getSourceProductPath turns into -3016. For root/sol/S/I_rdr/file, the result is S.
		parent = parent.getParentFile();
		if (parent != null)
			parent = parent.getParentFile();
		if (parent != null && parent.exists()) {
			solarDay = parent.getName();
		}

		return solarDay;

	  } // end extractSol()
	
	/**
	 * Method to get the product sourcing a given Rdr file.
	 * @param rdrPath The product that is in question
	 * @return The path to the product
	 * @throws FileFinderException
	 */
	public String getSourceProductPath(String rdrPath)
		throws FileFinderException {
		
		StringBuffer buffer = new StringBuffer();
		String source_path = null;
		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		boolean isRaw = false;
		List sources = null;
		Pattern pattern = null;
		String source = null;
		
		filename = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short) 1);
		type = extractImageType(rdrPath, (short) 1);
		
		// If rdrPath is already an EDR or sourcelike, then simply return it
		if (isTypeSource(type)) {
			// Source-type input is returned unchanged, with no filesystem lookup.
			return rdrPath;
		}

		// Found the SOL as the directory name above the file's instrument directory.
		sol = extractSol(rdrPath, (short) 1);
		// A null or empty sol name ends the lookup with -3016.
		if ( (sol==null) || sol.equals("") ) {
			throw new FileFinderException (
			"Could not detemine the SOL for the given filename: " + rdrPath, 
			-3016 );
		}
		
		isRaw = isTypeNominal(type);
		buffer.append(_treeRootStr).append(path_prefix_top).append(sol).append(slash).append(instr);
		// Nominal products are looked for in I_edr and others in I_rdr. These literals must stay
		// equal to EDR_SUFFIX and RDR_SUFFIX, because getEdrsForSol and getRdrsForEdr build the
		// same names from the constants.
		if (isRaw)
		    buffer.append("_edr").append(slash);
		else
		    buffer.append("_rdr").append(slash);
		source_path = buffer.toString();
		// The pattern is built from the bare file name, not the full path.
		pattern = createRdrPattern(filename);
		sources = grabMatchingRdr(source_path, pattern);
		if (sources.size() == 0) {
			source = null;
		}
		else {
			Iterator it = sources.iterator();
			source = null;
			// Stops at the first candidate whose nominal status equals the input's, so the order
			// from grabMatchingRdr decides the winner. Returns null when there are no candidates
			// or none agree.
			while(it.hasNext() && ((source == null)) ) {
				String src = (String)(it.next());
				String srcType = extractImageType(src, (short) 1);
				boolean srcRaw = isTypeNominal(srcType);
			    if (srcRaw == isRaw) {
			        source = src;
		        }
		    }
		}
		return source;
	}
	/**
	 * Sets the PHX sol range to 0 through 999.
	 */
	protected void initSolRange() {
		// With this range defined, queryEdrs and queryRdrs reject out-of-range sols with -3027.
		_solRange = new SolRange(0, 999, 0, true);
	} 	
	/**
	 * Queries for EDRs and returns a result containing the EDRs.
	 * This implementation overrides the base implementation by
	 * deferring the actual filesystem crawl to a concrete call of 
	 * <code>getEdrsForSol()</code>.
	 *
	 * @param request The request to find the EDRs.
	 * @return A result containing the EDRs specified in the request.
	 * @throws FileFinderException Thrown when an error occurred during 
	 * the search. Look at the exception code and message to determine 
	 * the cause.
	 */
 	public EdrResult queryEdrs(EdrQuery request)
 	throws FileFinderException {
 		int solVal = request.getSol();
 		// When no range is defined, any int reaches formatSol unchecked.
 		if (_solRange.isRangeDefined()) {
 			if (!_solRange.contains(solVal)) {
 				throw new FileFinderException ( "Invalid sol parameter in request: " + solVal, 
	                                            -3027 );
 			}
 		}
 		
 		// Sol directory names on disk must equal formatSol's output exactly, or the -3011 check
 		// fails.
 		String sol = formatSol(solVal);
 		
 		List solEdrs = getEdrsForSol(sol);
 		// Slash cleanup happens after listing, so it never affects which files are found.
 		List edrs = removeRedundantSlashes(solEdrs);
 		EdrResult result = new EdrResult(request, this, edrs);
 		
 		return result;
	    
 	} // end queryEdrs()
 	
 	/**
 	 * Queries for RDRs associated with an input EDR product.
 	 * This implementation overrides the base implementation by:
 	 * 1. Calling the concrete <code>getRdrsForEdr()</code> method 
 	 * for each EDR
 	 * 2. Adding the EDR paths to the results before returning 
 	 * them to the client.
 	 *
 	 * @param request The request to find the RDRs corresponding to
 	 * each EDR in the query.
 	 * @return A result containing the RDRs (and their source EDR paths)
 	 * that were requested.  
 	 * @throws FileFinderException Thrown when an error occurred during 
	 * the search. Look at the exception code and message to determine 
	 * the cause.
 	 */
 	public RdrResult queryRdrs(RdrQuery request)
 	throws FileFinderException {
 		int solVal = request.getSol();
 		if (_solRange.isRangeDefined()) {
 			if (!_solRange.contains(solVal)) {
 				throw new FileFinderException ( "Invalid sol parameter in request: " + solVal, 
	                                            -3027 );
 			}
 		}
 		
 		String sol = formatSol(solVal);

 		EdrGroup group = request.getEdrGroup();
 		Iterator it = group.iterator();
 		String edrFile = null;
 		WriteableRdrResult result = new RdrResultBase(request);
 		while (it.hasNext()) {
 			edrFile = it.next().toString();
 			List rdrList = getRdrsForEdr(edrFile, sol);
 			// Make sure to set edrFile as the first in the list
 			if (rdrList.contains(edrFile))
 				rdrList.remove(edrFile);
 			// The EDR is inserted even when no RDRs were found, so each EDR's list has at least
 			// one entry. The contains/remove check compares exact strings before slash cleanup, so
 			// only an entry spelled exactly like edrFile is removed first.
 			rdrList.add(0,edrFile);

 			List rdrs = removeRedundantSlashes(rdrList);

 			result.addAllRdrs(edrFile, rdrs, false);
 		}

 		return result;
	    
 	} // end queryRdrs()

} // end class PhxSciLanImageFileFinder
