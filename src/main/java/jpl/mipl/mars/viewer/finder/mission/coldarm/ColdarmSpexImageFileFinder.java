package jpl.mipl.mars.viewer.finder.mission.coldarm;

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
 * Implements an ImageFileFinder that searches the COLDARM directory tree
 * to find file image products and other needed support methods.
 * 
 */
public class ColdarmSpexImageFileFinder extends ColdarmImageFileFinder {
                                                               
/**
 * Used only to prefix the IllegalArgumentException message thrown by extractSol().
 */
private final String className_ = ColdarmSpexImageFileFinder.class.getSimpleName();

    public static final String TYPE_IDENTIFIER = "COLDARM_SPEX";
    protected final String slash = File.separator;
    
    /**
     * Each sol can hold products under a "mipl" level or directly under the sol directory. Both
     * layouts are searched, and these prefixes also tell the two apart inside a path.
     */
    protected final String path_prefix_edr_with_mipl = slash + "mipl" + slash + "edr" + slash;
    protected final String path_prefix_rdr_with_mipl = slash + "mipl" + slash + "rdr" + slash;
    
    protected final String path_prefix_edr_without_mipl = slash + "edr" + slash;
    protected final String path_prefix_rdr_without_mipl = slash + "rdr" + slash;
    
    /**
     * If true then indicates that not finding one of the search base directories
     * is an error for getEdrsForSol() and getRdrsForEdr().
     */
    protected boolean _missingDirectoryIsError = false;
    
    /**
     * Initialize a new instance with the root of the tree.  The root 
     * contains all the SOL subdirectories.
     * 
     * @param newRoot the root of the data tree.
     * @throws FileFinderException if there is a problem.
     */
    public ColdarmSpexImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
    }
    
    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }


    /** Get the EDR files available for the given SOL.  The given SOL may not exist; if not,
     * the returned vector will be set to 0 size.  (However, it will not be null.)
     * 
     * @param sol The Solar Day number, as defined by user, as a <b>0 
     * padded</b> String matching the subdirectory of the entire SOL,
     * (e.g. "07/") on the local filesystem.
     * @param filterVersion if true then return the "best" version of each EDR.
     *
     * @return a non-null Vector that will contain the Edr pathnames, which
     * will be a 0 size if the given Sol does not exist.
     *
     * @throws FileFinderException if a search base directory is missing and
     * that is configured to be an error.
     */
    public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
        String path_edr_str = null;
        /**
         * File object for the path_edr_str
         */
        File path_edr = null;
        /**
         * Contains the list of edr files from a directory.
         */
        String[] contents = null;
        /**
         * The filename of each entry contained within contents[].
         */
        String filename = null;
        /**
         * The regex pattern matcher for the file.
         */
        Matcher matcher = null;
        // Both layouts are scanned in this order and their hits are combined. An EDR present in
        // both trees appears twice unless version filtering removes it.
        String[] edrSearchPaths = {path_prefix_edr_with_mipl, path_prefix_edr_without_mipl};
        List edrList = new Vector();
        String[] paths = edrSearchPaths;
        int length = edrSearchPaths.length;
        for (int i=0; i<length; i++) {
            String edrSearchPath = paths[i];
            // The prefixes begin with a separator, so a sol given with a trailing slash (e.g.
            // "07/") yields a doubled separator. queryEdrs() strips these afterwards.
            String path_base_str = _treeRootStr + sol + edrSearchPath;
            File path_base = new File(path_base_str).getAbsoluteFile();
            if (path_base.exists()) {
                String[] instrTypes = getInstrumentTypes();
                for (int instrIndex=0; instrIndex<instrTypes.length; instrIndex++) {
                    path_edr_str = path_base_str + instrTypes[instrIndex] + File.separator;
                    path_edr = new File(path_edr_str).getAbsoluteFile();
                    if (path_edr.exists()) {
                        contents = path_edr.list();
                        for (int fileIndex = 0; fileIndex < contents.length; fileIndex++) {
                            filename = contents[fileIndex];
                            matcher = _edrPattern.matcher(filename);
                            if (matcher.matches()) {
                                // Type 0 parses the name as an EDR. Files that match the EDR
                                // pattern but are not a source type are dropped.
                                String type = extractImageType(filename, (short) 0);
                                // Only get source types
                                if (isTypeSource(type)) {
                                    edrList.add(path_edr_str + filename);
                                }
                            }
                        }
                    }
                }
            } else {
                // When the flag is set, both layouts must exist for the sol, since a missing one
                // throws even if the other holds data.
                if (_missingDirectoryIsError) { 
                    // produce error
                    throw new FileFinderException(
                            "Path base '" + path_base_str + " does not exist." 
                            + "  Cannot proceed.", 
                            -3011); 
                } else {
                    // fail silently; let normal list logic dictate
                    // what to do.
                }
            }
            
            
        } // end for each search path
        // if requested filter out all but the best version of each EDR;
        // otherwise return as-is
        if (filterVersion) {
            // The same best-version selection used for RDRs is applied to the EDR list.
            edrList = getBestRdrs(edrList);
        }
        return edrList;
    }

    
    
    /** Return the computed RDR filenames for the given EDR filename specified.
     * The directories searched will be limited to the instrument type parsed from
     * the EDR filename.  Return value also only contains RDRs that match the
     * given EDR and have the same thumbnail status as the EDR.
     * 
     * @param edrFile the Edr that the corresponding RDRs should be returned.
     * @param sol The solar day, typically generated by the SolGroup.
     *
     * @return possible, but not guaranteed, computed RDR filenames which correspond
     * to the given EDR; empty if there are none.
     * @throws FileFinderException if the instrument cannot be extracted from the
     * edr filename, or a search base directory is missing and that is configured
     * to be an error.
     */ 
    public List getRdrsForEdr(String edrFile, String sol) throws FileFinderException {
        List rdrList = new Vector();
        List filteredList = new Vector();
        String instrument = 
            extractInstrument(edrFile, (short) 0);
        String sourceType = 
            extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnailType(sourceType);
        Pattern pattern = null;
        String[] rdrTypes = null;
        String path_rdr_str = null;
        List rdr_file_paths = null;
        String searchDir = null;
        
        // Image type and thumbnail status are already parsed above. Only a null instrument aborts
        // the search.
        if (instrument == null) {
            throw new FileFinderException("Could not extract the instrument type from edr path '" + edrFile + "'.", 
                    -3013);
        }
        
        String[] searchPaths = {path_prefix_rdr_with_mipl, path_prefix_rdr_without_mipl};
        String[] paths = searchPaths;
        int length = searchPaths.length;
        for (int i=0; i<length; i++) {
            String searchPath = paths[i];
            String path_base_str = _treeRootStr + sol + searchPath + instrument + slash;
            File path_base = new File(path_base_str).getAbsoluteFile();
            if (path_base.exists()) {
                pattern = createRdrPattern(edrFile);
                // jam in some RDRs
                searchDir = path_base_str;
                // An existing but unreadable directory is skipped without error, even when
                // _missingDirectoryIsError is set.
                if (new File(searchDir).canRead()) {
                    rdr_file_paths = grabMatchingRdr(searchDir, pattern);
                    if (rdr_file_paths.size() > 0) {
                        rdrList.addAll(rdr_file_paths);
                    }
                }
                // filter out all RDRs that do not match source type (thumbnail versus not)
                for (Iterator it=rdrList.iterator(); it.hasNext(); ) {
                    String entry = (String) it.next();
                    // Type 1 parses the name as an RDR. Only RDRs whose thumbnail status equals
                    // the EDR's are kept.
                    String rdrType = extractImageType(entry, (short) 1);
                    boolean rdrThumb = isThumbnailType(rdrType);
                    if (rdrThumb == sourceThumb && !filteredList.contains(entry)) {
                        filteredList.add(entry);
                    }
                }
            } else {
                if (_missingDirectoryIsError) { 
                    // produce error
                    throw new FileFinderException(
                            "Path base '" + path_base_str + " does not exist." 
                            + "  Cannot proceed.", 
                            -3011); 
                } else {
                    // fail silently; let normal list logic dictate
                    // what to do.
                }
            }
        }        
        
        return filteredList;
    }
    
    /**
     * Extracts the Sol value from the given filename.  If the return value
     * is null it indicates that the Sol is not determinable from the filename.
     * Or, it could also mean that the filename is bad or not in the correct format.
     * <P>
     * In COLDARM the SOL is based on the parent directory; the parent directory
     * of the EDR (on the local filesystem) and works up from the filename.
     * So, the SOL is based on the directory tree the imgPath is contained in,
     * rather than parsing the filename itself.
     * 
     * @param imgPath
     *            The path of the corresponding image.
     * @param type
     *            type determines whether the imgPath is an rdr file or an edr
     *            file. type = 1 for rdr, 0 for edr.
     * @return String containing the sol value of imgPath, or null if impossible
     *         to determine
     * @throws IllegalArgumentException if the type is not recognized
     */
    public String extractSol(String imgPath, short type) {
        String solarDay = null;
        boolean hasParent = true;
        File imgFile = new File(imgPath).getAbsoluteFile();
        File parent = imgFile;
        String imgType = extractImageType(imgPath, type);
        if (type == 0) {
            // try to traverse UP four parent dirs (three when not under mipl)
            int levels = imgPath.contains(path_prefix_edr_with_mipl) ? 4 : 3;
            for (int i=0; hasParent && i<levels; i++) {
                parent = parent.getParentFile();      // traverse upwards
                if (parent == null) {
                    // worked for a while, sort of: "broke" during traversal
                    hasParent = false;
                }
            }
            if (hasParent) {
                solarDay = parent.getName();
            }
        } else if (isTypeSource(imgType)) {
            // try to traverse UP six parent dirs (to soldir)
            for (int i=0; hasParent && i<6; i++) {
                parent = parent.getParentFile();      // traverse upwards
                if (parent == null) {
                    // worked for a while, sort of: "broke" during traversal
                    hasParent = false;
                }
            }
            if (hasParent) {
                solarDay = parent.getName();
            }
        } else if (type == 1) {
            // try to traverse UP four parent dirs (three when not under mipl)
            int levels = imgPath.contains(path_prefix_rdr_with_mipl) ? 4 : 3;
            for (int i=0; hasParent && i<levels; i++) {
                parent = parent.getParentFile();      // traverse upwards
                if (parent == null) {
                    // worked for a while, sort of: "broke" during traversal
                    hasParent = false;
                }
            }
            if (hasParent) {
                solarDay = parent.getName();
            }
        } else {
            throw new IllegalArgumentException(className_ + "::extractSol(): " 
                    + "Unrecognized type parameter: " + type);
        }
        // Running out of parents part way yields null rather than the name of some higher
        // directory.
        if (!hasParent) {
            // failed; should return nothing, not just something broken
            solarDay = null;
        }
        return solarDay;
    }    
    
    
    /**
     * Retrieves the source product path for a given RDR path.
     * If a source type rather than RDR is given as the param then it will be returned as-is.
     * If no matching source product is found then this function will return null.
     *
     * @param rdrPath the path of a RDR; must not be null.
     *
     * @return the path of the source product, or null if none was found.
     *
     * @throws FileFinderException if the SOL cannot be determined from the path.
     */
    @Override
    public String getSourceProductPath(String rdrPath) throws FileFinderException {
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
        // An RDR under the mipl layout has its source searched in the mipl EDR tree, and likewise
        // for the layout without mipl.
        boolean usingMiplInPath = rdrPath.contains(path_prefix_edr_with_mipl)
                || rdrPath.contains(path_prefix_rdr_with_mipl);
        String searchPath = (usingMiplInPath ? path_prefix_edr_with_mipl : path_prefix_edr_without_mipl);
        // Returns before the sol is extracted, so a source path never needs a resolvable sol.
        if (isTypeSource(type)) {
            // this is a source type; return as-is
            return rdrPath;
        }
        sol = extractSol(rdrPath, (short) 1);
        if ((sol == null) || sol.equals("")) {
            throw new FileFinderException("Could not detemine the SOL for the given filename: " + rdrPath, 
                                                                             -3016);
        }
        // this filename is a type that has an actual source 
        isRaw = isTypeNominal(type);    // isRaw is the flag 
        // build the search path
        buffer.append(_treeRootStr).append(sol).append(slash);
        // The path resembles root + sol + "/" + "/mipl/edr/" + INSTR + "/" for nominal types, with
        // "linear/" appended for the others. Doubled separators are left as built.
        if (isRaw) {
            // RAW images are actual in the dir
            buffer.append(searchPath).append(instr).append(slash);
        } else {
            // other types are searched in the linear subdirectory
            buffer.append(searchPath).append(instr).append(slash).append("linear").append(slash);
        }
        source_path = buffer.toString();
        // source search for the file now
        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);
        if (sources.size() == 0) {
            source = null;
        } else {
            // When several files match, the first one returned by grabMatchingRdr() is used.
            source = (String) sources.get(0);
        }
        return source;
    }
    

    /**
     * initialize the range of available SOLs.
     * Default is 0 to 9999 sol.
     */
    @Override
    protected void initSolRange() {
        // Sols 0 through 9999 are accepted by queryEdrs() and queryRdrs() when the range is
        // defined.
        _solRange = new SolRange(0, 9999, 0, false);
    }

    /** Query to get the EDRs for the given parameters.
     * 
     * @param request the EdrQuery containing the query parameters.
     *
     * @throws FileFinderException if there is a problem.
     * 
     * @return possible EdrResult given the parameters.
     */
    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        int solVal = request.getSol();
        // The sol is checked only when a range is defined; otherwise any value is formatted and
        // searched.
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }
        String sol = formatSol(solVal);
        boolean filterVersion = true;   // return only the best version of each edr
        // if true then filter out all but the best version of each edr
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            // Boolean.parseBoolean gives false for anything other than "true" (any case), so an
            // unrecognised value turns filtering off.
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        List solEdrs = getEdrsForSol(sol, filterVersion);
        // remove any redundant slashes
        List edrs = removeRedundantSlashes(solEdrs);
        EdrResult result = new EdrResult(request, this, edrs);
        return result;
    }

    /** Query to get the RDRs for the given parameters.
     * 
     * @param request the RdrQuery containing the query parameters.
     *
     * @throws FileFinderException if there is a problem.
     * 
     * @return possible RdrResult given the parameters.
     */
    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        int solVal = request.getSol();
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }
        String sol = formatSol(solVal);
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        WriteableRdrResult result = new RdrResultBase(request);
        // remove any redundant slashes from each group
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            // The sol comes from the request, not from each EDR's path.
            List rdrList = getRdrsForEdr(edrFile, sol);
            // force add of Edr so that it is always in group
            rdrList.add(0, edrFile);
            List rdrs = removeRedundantSlashes(rdrList);
            result.addAllRdrs(edrFile, rdrs, false);            
        }
        return result;
    }
    
    
}
