package jpl.mipl.mars.viewer.finder.mission.mer;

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
 * This concrete subclass is responsible for extracting the image filepaths
 * for a given set of query parameters - specifically from the MER opgs tree.
 * This class is tasked with finding EDR, RDR and known support file paths
 * given the correct query parameters.
 *
 * This class does not offer query support unless a directory tree with 'tactical'
 * as the first sub-directory from the root is in place.  The directory structure
 * relative to the root is assumed to be identical as below.
 * The expected directory structure below the root folder for MER is as follows:
 * <pre>
 * <root>
 * tactical/
 * tactical/sol/
 * tactical/sol/<SOL>/
 * tactical/sol/<SOL>/opgs/
 * tactical/sol/<SOL>/opgs/edr/
 * tactical/sol/<SOL>/opgs/edr/<INSTR>/
 * tactical/sol/<SOL>/opgs/rdr/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/ilut/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/ilut/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/linear/true_att/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/rad/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/rad/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/rad/raw/sap/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/rad/linear/sap/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/disp/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/disp/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/disp/raw/mask/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/disp/linear/mask/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/disp/raw/temp/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/disp/linear/temp/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/xyz/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/xyz/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/xyz/raw/mask/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/xyz/linear/mask/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/xyz/raw/rover/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/xyz/linear/rover/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/range/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/range/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/range/raw/rover/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/range/linear/rover/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/slope/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/slope/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/slope_rover/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/slope_rover/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/solar/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/solar/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/slope_mag/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/slope_mag/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/slope_head/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/slope_head/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/slope_north/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/slope_north/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/raw/slope_surfnorm/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/normal/linear/slope_surfnorm/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/reach/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/reach/linear/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/reach/raw/mask/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/reach/linear/mask/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/rough/raw/
 * tactical/sol/<SOL>/opgs/rdr/<INSTR>/rough/linear/
 * </pre>
 */
public class MerOssImageFileFinder extends MerImageFileFinder {
	
    private final String className_ = "MerOssImageFileFinder";

    /**
     * Method getType returns this type.
     */
    public static final String TYPE_IDENTIFIER = "MER_OSS";

    protected String[] _sols = null;

    protected final String slash = File.separator;
    
    /**
     * These prefixes are appended directly after _treeRootStr. The leading separator means the
     * root must not end in one, or the path gets a doubled separator.
     */
    protected final String path_prefix_top = slash + "tactical" + slash + "sol" + slash;
    protected final String path_prefix_edr = slash + "opgs" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;

    // subdirectories below each instrument's rdr directory that are searched for RDRs
    protected String[] rdr_subdirs = {
      "ilut" + slash + "raw" + slash,
      "ilut" + slash + "linear" + slash,
      "linear" + slash,
      "linear" + slash + "true_att" + slash,
      "rad" + slash + "raw" + slash,
      "rad" + slash + "linear" + slash,
      "rad" + slash + "raw" + slash + "sap" + slash,
      "rad" + slash + "linear" + slash + "sap" + slash,
      "disp" + slash + "raw" + slash,
      "disp" + slash + "linear" + slash,
      "disp" + slash + "raw" + slash + "mask" + slash,
      "disp" + slash + "linear" + slash + "mask" + slash,
      "disp" + slash + "raw" + slash + "temp" + slash,
      "disp" + slash + "linear" + slash + "temp" + slash,
      "xyz" + slash + "raw" + slash,
      "xyz" + slash + "linear" + slash,
      "xyz" + slash + "raw" + slash + "mask" + slash,
      "xyz" + slash + "linear" + slash + "mask" + slash,
      "xyz" + slash + "raw" + slash + "rover" + slash,
      "xyz" + slash + "linear" + slash + "rover" + slash,
      "range" + slash + "raw" + slash,
      "range" + slash + "linear" + slash,
      "range" + slash + "raw" + slash + "rover" + slash,
      "range" + slash + "linear" + slash + "rover" + slash,
      "normal" + slash + "raw" + slash,
      "normal" + slash + "linear" + slash,
      "normal" + slash + "raw" + slash + "slope" + slash,
      "normal" + slash + "linear" + slash + "slope" + slash,
      "normal" + slash + "raw" + slash + "slope_rover" + slash,
      "normal" + slash + "linear" + slash + "slope_rover" + slash,
      "normal" + slash + "raw" + slash + "solar" + slash,
      "normal" + slash + "linear" + slash + "solar" + slash,
      "normal" + slash + "raw" + slash + "slope_mag" + slash,
      "normal" + slash + "linear" + slash + "slope_mag" + slash,
      "normal" + slash + "raw" + slash + "slope_head" + slash,
      "normal" + slash + "linear" + slash + "slope_head" + slash,
      "normal" + slash + "raw" + slash + "slope_north" + slash,
      "normal" + slash + "linear" + slash + "slope_north" + slash,
      "normal" + slash + "raw" + slash + "slope_surfnorm" + slash,
      "normal" + slash + "linear" + slash + "slope_surfnorm" + slash,
      "reach" + slash + "raw" + slash,
      "reach" + slash + "linear" + slash,
      "reach" + slash + "raw" + slash + "mask",
      "reach" + slash + "linear" + slash + "mask",
      "rough" + slash + "raw" + slash,
      "rough" + slash + "linear" + slash,
    };

  /**
   * When false, a missing base directory gives an empty result rather than a -3011
   * FileFinderException.
   */
  protected boolean _missingDirectoryIsError = false;

    /**
     * Construct the finder based upon start file.
     * @param newRoot - either an image file to start from, or the root of the
     * directory tree.
     * @throws FileFinderException
     */
    public MerOssImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
    }

    /**
     * Returns this finder's type setting.
     * @see ImageFileFinder#getType()
     */
    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }

    /**
     * Finds and returns a list of the full filepaths to all source EDR images
     * in the given sol, searching each instrument directory below the sol's
     * edr directory.
     */
    public List getEdrsForSol(final String sol) throws FileFinderException {
        String path_edr_str = null;
        File path_edr = null;
        String[] contents = null;
        String filename = null;
        Matcher matcher = null;
        final List edrList = new Vector();

        // The prefixes begin and end with a separator, so the sol string sits between them without
        // any added slashes.
        final String path_base_str = _treeRootStr + path_prefix_top + sol + path_prefix_edr;
        final File path_base = new File(path_base_str).getAbsoluteFile();
        if (path_base.exists()) {
            String []instrTypes = getInstrumentTypes();
            for (int i=0; i<instrTypes.length; i++) {
                path_edr_str = path_base_str + instrTypes[i] + File.separator;
                path_edr = new File(path_edr_str).getAbsoluteFile();
                if (path_edr.exists()) {
                    contents = path_edr.list();

                    for (int j = 0; j < contents.length; j++) {
                        filename = contents[j];
                        matcher = _edrPattern.matcher(filename);
                        if (matcher.matches()) {
                            // Only source-type EDRs are returned. Files that match the EDR name
                            // pattern but have another type are dropped.
                            String type = extractImageType(filename, (short)0);
                            if (isTypeSource(type)) {
                                edrList.add(path_edr_str + filename);
                            }
                        }
                    }
                }
            }
        } else if (_missingDirectoryIsError) {
            // This is reached only when _missingDirectoryIsError is set. With the default false, a
            // missing sol or edr directory yields an empty list.
            throw new FileFinderException(
                    "Path base '" + path_base_str + " does not exist.  Cannot proceed.",
                    -3011);
        }
        return edrList;
    }

    /**
     * Finds the RDR filepaths for the given EDR by searching each of the
     * <code>rdr_subdirs</code> below the instrument's rdr directory, keeping
     * only those whose thumbnail status matches that of the EDR.
     */
    public List getRdrsForEdr(final String edrFile, final String sol) throws FileFinderException {
      final List rdrList = new Vector();
      final List filteredList = new Vector();
      // The image type is read with type 0 (EDR), while the RDR matches below are read with type
      // 1.
      String instrument = extractInstrument(edrFile, (short)0);
	  String sourceType = extractImageType(edrFile, (short)0);
	  boolean sourceThumb = isThumbnailType(sourceType);

      // Check input
      if (instrument == null) {
          throw new FileFinderException("Could not extract the instrument type from edr path '"
                  + edrFile + "'.", -3013);
      }

      // The sol comes from the caller, not from the EDR path. If the two disagree, the wrong sol
      // tree is searched.
      final String path_base_str = _treeRootStr + path_prefix_top + sol + path_prefix_rdr + instrument + slash;
      final File path_base = new File(path_base_str).getAbsoluteFile();
      if (path_base.exists()) {
    	  String path_rdr_str = null;
    	  // One pattern built from the EDR name is reused for every subdirectory.
    	  Pattern pattern = createRdrPattern(edrFile);     	  
		  List rdr_file_paths = null;
		  String searchDir = null;
		  for (int i=0; i<rdr_subdirs.length; i++) {
	    	  searchDir = path_base_str + rdr_subdirs[i]; // works directly on absolute paths
	  		  // Subdirectories that are missing or unreadable are skipped quietly. Only the
	  		  // missing instrument directory itself can raise an error.
	  		  if (new File(searchDir).canRead()){
				rdr_file_paths = grabMatchingRdr(searchDir, pattern);
				if (rdr_file_paths.size() > 0) rdrList.addAll(rdr_file_paths);
			  }
		  }
		    
		  // now we need to filter out those who don't match the source thumbnail status
	      Iterator it = rdrList.iterator();
		  while (it.hasNext()){
			String entry = (String)it.next();
			String rdrType = extractImageType(entry, (short)1);
			boolean rdrThumb = isThumbnailType(rdrType);
			// An RDR is kept only when its thumbnail status equals the EDR's, so full-size EDRs
			// never pull in thumbnail RDRs, and the reverse.
			if (rdrThumb == sourceThumb) filteredList.add(entry);
		  }
		} else if (_missingDirectoryIsError) {
          throw new FileFinderException(
              "Path base '" + path_base_str + " does not exist.  Cannot proceed.",
              -3011);
        }
      return filteredList;
    }

    /**
     * Returns the sol extracted from the given filepath. Note that for the
     * top level query this works differently than for the second level.
     * For the first level the given <code>imgPath</code> variable must be
     * an image file.  For the second level it must be a directory path.
     * 
     * @param imgPath - EDR image filepath
     * @param type - either 0 for edr, or 1 for rdr
     * @return a string denoting the sol derived from the input, or null if
     * there was a problem.
     */
    public String extractSol(final String imgPath, final short type) {
      String solarDay = null;
      boolean hasParent = true;
      int i = 0;
      File imgFile = new File(imgPath).getAbsoluteFile();
      File parent = imgFile;
      String imgType = extractImageType(imgPath, type);
      
      // The source-type test comes before the type == 1 test, so a source image always takes the
      // fixed six-level climb, whatever type is passed. Only a non-source image with a type other
      // than 0 or 1 reaches the exception.
      if (type == 0) {
          // Four levels up from an EDR file is the sol directory. For example,
          // .../sol/0042/opgs/edr/<INSTR>/X climbs through <INSTR>, edr and opgs to 0042.
          for (i = 0; hasParent && i < 4; i++) {
              parent = parent.getParentFile();
              if (parent == null) {hasParent = false;}
          }
          if (hasParent) {solarDay = parent.getName();}
      } else if (isTypeSource(imgType)) {
    	  // Six levels fits a file two directories below <INSTR>. For example,
    	  // .../sol/0042/opgs/rdr/<INSTR>/ilut/raw/X climbs through raw, ilut, <INSTR>, rdr and
    	  // opgs to 0042.
    	  for (i = 0; hasParent && i < 6; i++) {
    	      parent = parent.getParentFile();
    	      if (parent == null) {hasParent = false;}
    	  }
    	  if (hasParent) {solarDay = parent.getName();}
      } else if (type == 1) {
          // climb to the opgs/rdr pair; the sol directory sits directly above opgs
          File child = parent;
          parent = parent.getParentFile();
          // This walk handles RDRs at any depth below rdr, such as rad/raw/sap, by stopping only
          // where a directory named opgs has a child named rdr.
          while (parent != null && !(parent.getName().equals("opgs") && child.getName().equals("rdr"))) {
            child = parent;
            parent = parent.getParentFile();
          }
          // A null parent means no opgs/rdr pair was found, or nothing sits above opgs; either way
          // the result is null.
          if (parent != null) {parent = parent.getParentFile();}
          if (parent == null) {hasParent = false;}
          if (hasParent) {solarDay = parent.getName();}
      } else {
          throw new IllegalArgumentException("MerOssImageFileFinder::extractSol(): Unrecognized type parameter: "+type);
      }
      
      // Every branch that fails to reach the sol directory returns null rather than a partial
      // name.
      if(!hasParent){solarDay = null;}
      return solarDay;
    }

    /**
	 * Returns the unique <strong>source</strong> product filepath of
	 * an arbitrary RDR product.
	 *
	 * @param rdrPath - a full product directory path.
	 * @return a full filepath to the associated source product directory.
	 * @throws FileFinderException for problems
	 */
    @Override
    public String getSourceProductPath(final String rdrPath) throws FileFinderException {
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
      instr = extractInstrument(rdrPath, (short)1);
      type = extractImageType(rdrPath, (short)1);
      // A source-type image is its own source, so it comes back unchanged without any directory
      // search.
      if (isTypeSource(type)) {
        // shouldn't be getting source type images in here
        return rdrPath;
      }
      sol = extractSol(rdrPath, (short)1);
      if (sol == null || sol.equals("")) {
        throw new FileFinderException("Could not detemine the SOL for the given filename: "
            + rdrPath, -3016);  	
      }

      // Nominal types are searched for in the EDR directory. All other types are searched for only
      // in rdr/<INSTR>/linear/, not in the other rdr_subdirs.
      isRaw = isTypeNominal(type);
      buffer.append(_treeRootStr);
      buffer.append(path_prefix_top);
      buffer.append(sol);
      buffer.append(slash);
      if (isRaw) {
        buffer.append(path_prefix_edr);
        buffer.append(instr);
        buffer.append(slash);
      } else {
        buffer.append(path_prefix_rdr);
        buffer.append(instr); 
        buffer.append(slash);
        buffer.append("linear");
        buffer.append(slash);
      }
      source_path = buffer.toString();
            
      // Delegate the bulk of the search logic to common routine.
      pattern = createRdrPattern(filename);
      sources = grabMatchingRdr(source_path, pattern);

      // When nothing matches, the result is null, not an exception. When several files match, the
      // first one from grabMatchingRdr wins.
      if (sources.size() == 0) {
        source = null;
      } else {
        // Otherwise return the first element.
        source = (String) sources.get(0);
      }
      return source;
    }

    /**
     * Override of abstract method.
     * @see jpl.mipl.mars.viewer.finder.mission.mer.MerImageFileFinder#initSolRange()
     */
    @Override
    protected void initSolRange() {
        // Sols start at 1 and up to 9999 are supported.
        _solRange = new SolRange(1, 9999, 1, true);
    }

    /**
     * @see ImageFileFinder#queryEdrs(EdrQuery)
     */
    @Override
    public EdrResult queryEdrs(final EdrQuery request) throws FileFinderException {
        // Check for valid SOL.
        final int solVal = request.getSol();
        // The range check is skipped when no range is defined. initSolRange defines 1 to 9999, so
        // sol 0 or 10000 gets -3027.
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }

        // Grab all the EDR filenames for that sol.
        final String sol = formatSol(solVal);
        final List solEdrs = getEdrsForSol(sol);

        // Clean up the paths and store them in the result.
        List edrs = removeRedundantSlashes(solEdrs);
        EdrResult result = new EdrResult(request, this, edrs);
        return result;
    }

    /**
     * @see ImageFileFinder#queryRdrs(RdrQuery)
     */
    @Override
    public RdrResult queryRdrs(final RdrQuery request) throws FileFinderException {
        // Check for valid SOL.
        final int solVal = request.getSol();
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }

        // Walk the EDRs of the request's group for that sol.
        final String sol = formatSol(solVal);
        final EdrGroup group = request.getEdrGroup();
        final Iterator it = group.iterator();
        WriteableRdrResult result = new RdrResultBase(request);

        while (it.hasNext()) {
            // Collect the RDRs for this EDR, with the EDR itself first.
            final String edrFile = it.next().toString();
            // Every EDR in the group is searched under the request's sol.
            final List rdrList = getRdrsForEdr(edrFile, sol);
            // The EDR is inserted at index 0 so it leads its own list before the RDRs.
            // getRdrsForEdr returns a new list each call, so changing it here affects nothing
            // else.
            rdrList.add(0, edrFile);
            List rdrs = removeRedundantSlashes(rdrList);
            result.addAllRdrs(edrFile, rdrs, false);
        }
        return result;
    }

}
