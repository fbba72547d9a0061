package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.net.URL;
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

/**
 * Finds EDR and RDR products in an OPGS PDS tree on the local file system, laid out as
 * root/<instrument>/DATA/SOL#####.
 */
public class OpgsPdsLocalImageFileFinder extends OpgsPdsImageFileFinder {

    private final String className_ = "MslOpgsPdsW10nImageFileFinder";
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpds.local.failonerror";

    public static final String TYPE_IDENTIFIER = "MSL_ECAM_PDS_LOCAL";
    protected final String slash = java.io.File.separator;
    protected final String path_entry_data = "DATA";
    protected final String path_entry_sol_prefix = "SOL";
    protected OpgsPdsInstrumentPaths _instrumentDirs;
    protected boolean _missingDirectoryIsError = false;
    protected boolean _authenticateUser = false;
    protected DecimalFormat _mslOpgsPdsSolFormatter;

    /**
     * Constructor
     *
     * @param newRoot String representing the root of the directory tree to be
     * searched.
     */
    public OpgsPdsLocalImageFileFinder(String newRoot)
            throws FileFinderException {
        super(newRoot);
        // The fail-on-error property is read here at construction, so it must be set before the
        // finder is built.
        checkOverrides();
        _instrumentDirs = new OpgsPdsInstrumentPaths(getRoot());
    }

    /**
     * Checks for any overrides on the command line that affect this class.
     *
     * The following System properties will be retrieved - miv.mslpds.local.failonerror
     *
     */
    protected void checkOverrides() {

        // REVIEW:  Should this be allowed here?  Want this class to be decoupled
        // from the UI/command line environment.  Could instead just check for
        // such things in the launcher, and send parameters to the finder class.

        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        // An unset or empty property keeps the default of false. Any other value that is not
        // "true" in any case also sets false.
        if ((val != null) && (!val.equals(""))) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
    }

    /**
     * Returns the string describing the type of file finder.
     *
     * @return String describing this file finder type.
     */
    @Override
    public String getType() {
        return OpgsPdsLocalImageFileFinder.TYPE_IDENTIFIER;
    }

    /**
     * Returns the list of EDRs for the given sol.
     *
     * @param sol String representing the mission day.
     * @param filterVersion boolean indicating whether older versions should
     * be removed, leaving only the latest version.
     * @return List object containing Strings representing paths to the EDRs.
     * Guaranteed to be a valid, non-null object.
     */
    public List getEdrsForSol(String sol, boolean filterVersion)
            throws FileFinderException {

        String path_edr_str = null;
        File path_edr = null;
        String filename = null;

        List<String> matchList = null;
        List edrList = new Vector<String>();

        String path_base_str = _treeRootStr + slash;

        File path_base = new File(path_base_str).getAbsoluteFile();
        if (path_base.exists() == true) {

            // Glob out all of the subdirs.
            String[] edrInstrPaths = _instrumentDirs.getEdrSearchPaths();

            String edrRegex = getEdrRegex();
            for (int i = 0; i < edrInstrPaths.length; i++) {
                // The layout is root/<instrument path>/DATA/SOL<sol>/, for example
                // ".../DATA/SOL00012/" for sol "00012". The trailing separator lets file names be
                // appended directly.
                path_edr_str = path_base_str + edrInstrPaths[i] + java.io.File.separator + path_entry_data
                        + java.io.File.separator + path_entry_sol_prefix + sol
                        + java.io.File.separator;

                path_edr = new File(path_edr_str).getAbsoluteFile();

                if (path_edr.exists() == false) {
                    // A sol may not have all the instrument types, so a missing
                    // directory is skipped rather than failing the whole query.
                    continue;
                }

                // Instead of a file filter, use the glob tool class.
                matchList = _directorySearcher.searchRegex(path_edr, edrRegex);

                Iterator<String> it = matchList.iterator();
                while (it.hasNext()) {
                    filename = it.next();

                    // Make sure this is kosher.
                    String category = null;
                    // A file name the category parser rejects, whether by exception or by
                    // returning null, is skipped rather than failing the whole sol.
                    try {
                        category = extractInstrumentCategory(filename);
                    }
                    catch (IllegalArgumentException iaEx) {
                        category = null;
                    }
                    if (category == null) {
                        continue;
                    }

                    // Make sure this is a source.
                    String type = extractImageType(filename, (short) 0);
                    // Only source-type products are listed. Derived products that share the
                    // directory are left out.
                    if (isTypeSource(type) == true) {
                        String filepath = path_edr_str + filename;
                        // Fix errors of file separators.
                        filepath = filepath.replaceAll("/++", "/");
                        filepath = filepath.replaceAll("\\\\++", "\\\\");
                        edrList.add(filepath);
                    }
                }
            }
        }
        else if (_missingDirectoryIsError == true) {
            throw new FileFinderException("Path base '"
                    + path_base_str
                    + " does not exist.  Cannot proceed.",
                    -3011);
        }

        // Only return the best versions.  Unless somebody wants to specify off...
        if (filterVersion == true) {
            edrList = getBestRdrs(edrList);
        }

        return edrList;
    }


    /**
     * Returns a list of the RDRs that are associated with the given EDR product.
     *
     * @param edrFile String representing the path to the EDR image.
     * @return List object containing  Strings representing paths to the
     * corresponding RDR images.  Guaranteed to be a valid, non-null object.
     */
    public List getRdrsForEdr(String edrFile) throws FileFinderException {

        final String methodName = className_ + "::getRdrs(): ";

        List rdrList = new Vector();
        List grabbedRdrs = new Vector<String>();

        String instrument = extractInstrumentCategory(edrFile);

        extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal(edrFile);

        Pattern pattern = null;

        if (instrument != null) {

            pattern = createRdrPattern(edrFile);

            File edrfileFile = new File(edrFile);
            File parent = edrfileFile.getParentFile();
            if (parent == null) {
                throw new FileFinderException(methodName + "Missing a parent directory!",
                        -3011);
            }
            String edrDirStr = parent.getAbsolutePath();
            String rdrDirStr = _instrumentDirs.convertEdrPathToRdrPath(edrDirStr);

            // The EDR directory is searched first, then the RDR directory mapped from it by the
            // instrument path table.
            String[] searchDirStrs = {edrDirStr, rdrDirStr};
            for (int i = 0; i < searchDirStrs.length; i++) {
                String curSearchDirStr = searchDirStrs[i];
                File searchDir = new File(curSearchDirStr);
                // Missing or non-directory search paths throw only in fail-on-error mode;
                // otherwise a warning goes to stderr.
                if (searchDir.exists() == false) {
                    if (_missingDirectoryIsError == true) {
                        throw new FileFinderException(methodName + "Could not find rdr directory:\n"
                                + searchDir.getAbsolutePath(),
                                -3011);
                    }
                    else {
                        System.err.println("Warning: File finder '" + getType()
                                + "' could not find rdr directory: \n" + searchDir.getAbsolutePath());
                        continue;
                    }
                }

                if (searchDir.isDirectory() == false) {
                    if (_missingDirectoryIsError == true) {
                        throw new FileFinderException(methodName + "Expected directory but found a file:\n"
                                + searchDir.getAbsolutePath(),
                                -3011);
                    }
                    else {
                        System.err.println("Warning: File finder '" + getType()
                                + "' found file but expected directory:\n"
                                + searchDir.getAbsolutePath());
                        return rdrList;
                    }
                }

                List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
                if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
                    grabbedRdrs.addAll(curGrabbedRdrs);
                }
            }

            // Keep only the rdrs whose thumbnail status matches the EDR's.
            Iterator it = grabbedRdrs.iterator();
            while (it.hasNext() == true) {
                String entry = (String) it.next();

                // Fix errors of file separators.
                entry = entry.replaceAll("/++", "/");
                entry = entry.replaceAll("\\\\++", "\\\\");

                extractImageType(entry, (short) 1);

                boolean rdrThumb = isThumbnail(entry);
                if (rdrThumb == sourceThumb) {
                    rdrList.add(entry);
                }
            }

            // Only the best version of each product is kept before sorting.
            List bestRdrs = getBestRdrs(rdrList);

            // Sort.
            sortImageList(bestRdrs);

            // The EDR directory is one of the searched directories, so the pattern can match the
            // EDR itself; it is removed here and queryRdrs adds it back at the front.
            if (bestRdrs.contains(edrFile)) {
                bestRdrs.remove(edrFile);
            }
            return bestRdrs;
        }
        else {
            // An EDR path with no recognisable instrument raises an unchecked
            // IllegalArgumentException, not a FileFinderException.
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '"
                    + edrFile + "'.");
        }
    }

    /**
     * Returns the source EDR product that corresponds to the given rdr image.
     *
     * @param rdrPath String representing the path to the rdr image.
     * @return String representing the path to the EDR source product
     * that corresponds to the given rdr path, or null if match not found.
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
        instr = extractInstrument(rdrPath, (short) 1);
        type = extractImageType(rdrPath, (short) 1);

        // If this is already a source, just return it.
        if (isTypeSource(type)) {
            return rdrPath;
        }

        isThumb = isThumbnail(filename);
        isRaw = isNominal(filename);
        // The RDR suffix is swapped for the EDR suffix in the parent path to reach the source
        // directory. String.replace swaps every occurrence, not just the last path entry.
        source_path = new File(rdrPath).getAbsoluteFile().getParent().replace(OpgsPdsInstrumentPaths.NAME_SUFFIX_RDR, OpgsPdsInstrumentPaths.NAME_SUFFIX_EDR);

        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);
        // No candidates in the source directory yields null rather than an exception.
        if (sources.size() == 0) {
            source = null;
        }
        else {
            // Handle subtlety of thumbnails and raw images.
            Iterator it = sources.iterator();
            boolean done = false;
            while (done == false && it.hasNext()) {
                String otherName = (String) it.next();
                String otherType = extractImageType(otherName, (short) 0);
                if (isTypeSource(otherType) == false) {
                    continue;
                }
                boolean otherThumb = isThumbnail(otherName);
                boolean otherRaw = isNominal(otherName);
                // A source counts only if both its thumbnail and nominal flags equal the RDR's;
                // the first such file in search order wins.
                if ((isThumb == otherThumb) && (isRaw == otherRaw)) {
                    source = otherName;
                    done = true;
                }
            }
        }
        return source;
    }

    /**
     * Returns the listing of EDR files, keyed by sol or sol
     *
     * @param request EdrQuery type that defines the query.
     * @return EdrResult which stores a Hashtable of EdrGroups, keyed on sol
     * or other sol.  Will never be a null object.
     */
    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {

        int solVal = request.getSol();
        // When a range is defined, an out-of-range sol is rejected with code -3027 before any disk
        // access.
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }
        String sol = formatSol(solVal);
        boolean filterVersion = true;
        // Filtering defaults to on. Once the parameter is present, any value other than "true" in
        // any case turns it off, because Boolean.parseBoolean is used.
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }

        // Get the list.
        List solEdrs = getEdrsForSol(sol, filterVersion);

        List edrs = removeRedundantSlashes(solEdrs);

        EdrResult result = new EdrResult(request, this, edrs);


        return result;
    }

    /**
     * Returns a RdrResult object that contains the results for the given query.
     */
    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {

        int solVal = request.getSol();
        if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal,
                    -3027);
        }
        formatSol(solVal);

        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();

        WriteableRdrResult result = new RdrResultBase(request);

        String edrFile = null;
        List rdrList = null;

        while (it.hasNext()) {
            edrFile = it.next().toString();

            rdrList = getRdrsForEdr(edrFile);

            // getRdrsForEdr drops the EDR path from its own result, so putting it at index 0 makes
            // the source lead the list without a second copy when the strings match.
            rdrList.add(0, edrFile);
            List rdrs = rdrList;

            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }

    /**
     * Initializes the valid sol range to 0 through 99999.
     */
    @Override
    protected void initSolRange() {
        // The bounds match the five-digit limit in formatSol, so every sol that passes the range
        // check formats to a directory name.
        _solRange = new SolRange(0, 99999, 1, true);
    }

    /**
     * Returns a dir-type string version of the given sol integer.
     * Rules can get complicated as individual classes pile up.  Can
     * either let every string be used, or could use predefined strings.
     *
     * Need to override this for MSL version where it is a five digit number
     */
    @Override
    public String formatSol(int sol) {


        // Integer.MIN_VALUE maps to "N/A", while -1 and any value outside 0..99999 map to "UNK". A
        // valid sol is zero-padded to five digits, so 12 becomes "00012", matching the SOL
        // directory names.
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        }
        if (sol == -1) {
            return "UNK";
        }
        if (sol < 0 || sol > 99999) {
            return "UNK";
        }
        // The formatter is created on first use and reused afterwards.
        if (_mslOpgsPdsSolFormatter == null) {
            _mslOpgsPdsSolFormatter = new DecimalFormat("00000");
        }
        String solStr = _mslOpgsPdsSolFormatter.format(sol);

        return solStr;
    }

    /**
     * Returns the URL of the root of the searched tree.
     *
     * @return URL of the tree root.
     */
    public URL getRootUrl() {
        return _treeRootUrl;
    }

    /**
     * The context in which this finder is operating can be composed of local
     * file resources, as opposed to a web resource.
     *
     * @return Boolean value of true if the resources are not web based.
     * False if any part of the context uses a web source.
     */
    @Override
    public boolean isLocal() {
        return true;
    }
}
