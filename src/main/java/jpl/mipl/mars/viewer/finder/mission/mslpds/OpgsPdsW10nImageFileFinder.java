package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * File finder for OPGS PDS images that are accessed through a w10n query
 * service.
 */
public class OpgsPdsW10nImageFileFinder extends OpgsPdsImageFileFinder {

    private final String className_ = "MslOpgsPdsW10nImageFileFinder";
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslpds.oss.failonerror";

    /**
     * System property name for requesting credential retrieval.
     */
    public static final String PROPERTY_AUTHTICATE = "miv.mslpds.w10n.authenticate";
    public static final String TYPE_IDENTIFIER = "MSL_ECAM_PDS_W10N";
    protected final String slash = "/";
    protected final String path_entry_data = "DATA";
    protected final String path_entry_sol_prefix = "SOL";
    protected boolean _missingDirectoryIsError = false;
    protected boolean _authenticateUser = false;
    protected DecimalFormat _mslOpgsPdsSolFormatter;
    /**
     * This is the adapter that hide the actual location and format of the files
     * from this code.
     */
    protected OpgsPdsW10nService _queryInterface;

    /**
     * The order matters: checkOverrides sets _authenticateUser, which checkAuth reads, and both
     * use _treeRootUrl as set by the superclass constructor. The query service is created last, so
     * a failed authentication stops construction before any service exists.
     */
    public OpgsPdsW10nImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
        checkOverrides();
        checkAuth();
        testUrl(_treeRootUrl);
        _queryInterface = OpgsW10nServiceFactory.getService(_treeRootUrl);
    }

    /**
     * Quick check on the URL to make sure it looks like a server and server at
     * the end point. The outcome of the check is not reported.
     *
     * @param url The URL to test.
     * @throws FileFinderException declared for sub-classes.
     */
    protected void testUrl(URL url) throws FileFinderException {
        // The result of the probe is only kept in a local, so an unreachable host never stops
        // construction.
        boolean looksOk = false;
        URL topUrl = UrlUtils.getHostPortUrl(url);
        if (topUrl != null) {
            if (UrlUtils.testUrl(topUrl)) {
                looksOk = true;
            }
        }
    }

    /**
     * Check for overrides such as failing on a missing directory.
     */
    protected void checkOverrides() {
        // An unset or empty property leaves the default of false. Any value other than "true" (in
        // any case) turns the option off.
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        if (val != null && !val.equals("")) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
        val = System.getProperty(PROPERTY_AUTHTICATE);
        if (val != null && !val.equals("")) {
            _authenticateUser = Boolean.parseBoolean(val);
        }
    }

    /**
     * If authentication is turned on, then it invokes the authentication
     * mechanism.
     *
     * @throws FileFinderException if the user cannot be authenticated.
     */
    protected void checkAuth() throws FileFinderException {
        if (_authenticateUser) {
            try {
                String location = _treeRootUrl.toString();
                CredentialGetter.create(location);
            } catch (CredentialException cEx) {
                // A credential failure becomes a FileFinderException with code -3026, which ends
                // construction.
                throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), -3026);
            }
        }
    }

    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }

    /**
     * Extracts the file name from the filesystem path.
     *
     * @param path the path string.
     * @return The file name.
     */
    @Override
    public String extractFilename(String path) {
        // A path with no slash is returned whole. A path ending in a slash gives an empty name.
        String filename = path;
        int index = path.lastIndexOf(slash);
        if (index != -1) {
            filename = path.substring(index + 1);

            if (filename == null) {
                filename = path;
            }
        }

        return filename;
    }

    /**
     * Retrieves a list of the EDR paths for a given sol (directory under DATA).
     *
     * @param sol The sol, as a string (5 digits).
     * @param filterVersion Indicates if the version is to be filtered (typical
     * use is true).
     * @return EDR paths, as a list of strings.
     */
    @SuppressWarnings("unchecked")
	public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
        List edrList;
        String filename = null;
        Matcher matcher = null;
        edrList = new Vector();

        // Each query URL is tried in turn. A failed query only stops the search when fail-on-error
        // is set; otherwise the error is printed and the next URL is tried.
        URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol);
        for (int i = 0; i < queryUrls.length; i++) {
            boolean doesExist = true;
            if (doesExist) {
                List<FileResource> listContents = null;
                URL queryUrl = queryUrls[i];
                try {
                    listContents = _queryInterface.queryFiles(queryUrl);
                } catch (IOException ioEx) {
                    if (_missingDirectoryIsError) {
                        throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
                    }
                    ioEx.printStackTrace();
                }

                if (listContents != null) {
                    for (int j = 0; j < listContents.size(); j++) {
                        FileResource potentialProduct = listContents.get(j);
                        filename = potentialProduct.getName();
                        // An entry is kept only if its name matches the EDR pattern, yields an
                        // instrument category, and has a source image type. A name that makes
                        // category extraction throw is skipped rather than failing the sol.
                        matcher = _edrPattern.matcher(filename);
                        if (matcher.matches()) {
                            String category = null;
                            try {
                                category = extractInstrumentCategory(filename);
                            } catch (IllegalArgumentException iaEx) {
                                category = null;
                            }
                            if (category != null) {
                                String type = extractImageType(filename, (short) 0);
                                // type is ok?
                                if (isTypeSource(type)) {
                                    // The resource location is stored, not the bare name, so later
                                    // steps work on full paths.
                                    edrList.add(potentialProduct.getLocation());
                                }// type is okay

                            }
                        } // is edr filename
                    } // for each entry in the dir
                } //list is not null
            } // dir exists
        } // for all candidate dirs (each instrument)
        // if filtering versions, do so here
        if (filterVersion) {
            // With filtering on, only the versions chosen by getBestRdrs remain.
            edrList = getBestRdrs(edrList);
        }

        return edrList;
    }

    /**
     * Returns a list containing the file paths for the derived products of the
     * given EDR product (path). These paths are relative to the top directory
     * of the overall database.
     *
     * @param edrFile the basic data product.
     * @param sol The sol from which the product's data was collected.
     * @return A list containing the potential derived paths. They have NOT been
     * checked for existence!
     */
    @SuppressWarnings("unchecked")
	public List getRdrsForEdr(String edrFile, String sol) throws FileFinderException {
        List rdrList = new Vector();
        List grabbedRdrs = new Vector();
        String instrument = extractInstrumentCategory(edrFile);
        extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal(edrFile);

        Pattern pattern = null;
        // A missing instrument is a caller error, so it is thrown as IllegalArgumentException
        // rather than FileFinderException.
        if (instrument == null) {
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");
        }

        pattern = createRdrPattern(edrFile);
        String wildcardPattern = createRdrWildcardExpression(edrFile, true);

        URL fileUrl = null;
        try {
            // A plain path that is not a URL is passed on as null; the query service is still
            // given the sol and instrument.
            fileUrl = new URL(edrFile);
        } catch (MalformedURLException muEx) {
            fileUrl = null;
        }
        URL[] queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, sol, instrument, wildcardPattern);
        for (int i = 0; i < queryUrls.length; i++) {
            URL queryUrl = queryUrls[i];
            List<FileResource> listContents = null;
            try {
                listContents = _queryInterface.queryFiles(queryUrl);
            } catch (IOException ioEx) {
                // Unlike the EDR search, any failed RDR query ends the whole call, whatever
                // fail-on-error says.
                throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
            }
            if (listContents == null) {
                listContents = new ArrayList<>();
            }

            for (int j = 0; j < listContents.size(); j++) {
                FileResource potentialProduct = listContents.get(j);
                String filename = potentialProduct.getName();
                Matcher matcher = pattern.matcher(filename);
                if (matcher.matches()) {
                    String category = null;
                    try {
                        category = extractInstrumentCategory(filename);
                    } catch (IllegalArgumentException iaEx) {
                        category = null;
                    }
                    if (category != null) {
                        grabbedRdrs.add(potentialProduct.getLocation());
                    }
                }
            }
        }
        // now filter the list
        Iterator it = grabbedRdrs.iterator();
        while (it.hasNext()) {
            String entry = (String) it.next();
            extractImageType(entry, (short) 1);
            boolean rdrThumb = isThumbnail(entry);
            // Only products with the same thumbnail state as the EDR are kept, and the EDR itself
            // is dropped (case-insensitive match) so it never appears as its own derivative.
            if (rdrThumb == sourceThumb) {
                // must not be the exact entry or it is useless!
                if (!entry.equalsIgnoreCase(edrFile)) {
                    rdrList.add(entry);
                }
            }
        }// for each item in list
        // reorganize: best one is first in list
        int size = rdrList.size();
        // Moving the entry at i to the front shifts only the entries before it, so index i+1 still
        // holds an entry not yet visited and the size stays the same.
        for (int i = 0; i < size; i++) {
            String entry = (String) rdrList.get(i);
            String rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType)) {
                rdrList.remove(i);
                rdrList.add(0, entry);
            }
        }
        // sort if more than one entry
        sortImageList(rdrList);
        List bestRdrs = getBestRdrs(rdrList);
        return bestRdrs;
    }

    /**
     * Constructs the 'wildcard' look-a-like pattern expression for matching
     * RDRs within a dirlist.
     *
     * @param filename The path of the edr.
     * @return The pattern (in the form of a string).
     */
    protected String createRdrGlobExpression(String filename) {
        String result = null;
        filename = extractFilename(filename);

        // The name must be at least 35 characters long, or substring throws. The kept ranges are
        // [0,2), [7,12), [15,18) and [24,35), each followed by "*": 2+1+5+1+3+1+11+1 = 25
        // characters.
        result = new StringBuilder().append(filename.substring(0, 2)).append("*").append(filename.substring(7, 12)).append("*").append(filename.substring(15, 18)).append("*").append(filename.substring(24, 35)).append("*").toString();

        return result;
    }

    /**
     * Constructs the 'wildcard' look-a-like pattern expression for matching
     * RDRs within a dirlist.
     *
     * @param filename The path of the edr.
     * @return The pattern (in the form of a string).
     */
    protected String createRdrWildcardExpression(String filename, boolean matchEye) {
        filename = extractFilename(filename);
        // Names not in the product format are rejected before any substring indexing, so the fixed
        // offsets below stay in range.
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(className_ + "::createRdrPattern()" + ": File name is not of the write format.  Cannot continue.");
        }

        final String typeWildcard = "*";
        final String eyeWildcard = "*";
        final String whoWildcard = "*";
        final String versionWildcard = "*";
        final String extensionWildcard = "*";

        // Characters 11 to 13 are replaced by the type wildcard. With matchEye, 14 to 24 are kept
        // as they are. Without it, character 23 also becomes "*". Both forms end in "**.*", e.g.
        // 11 chars + "*" + 11 chars + "**.*" = 27 characters.
        String part_1 = filename.substring(0, 11);
        String part_2 = null;
        if (matchEye) {
            part_2 = filename.substring(14, 25);
        } else {
            part_2 = new StringBuilder().append(filename.substring(14, 23)).append(eyeWildcard).append(filename.substring(24, 25)).toString();
        }
        String wcStr = new StringBuilder().append(part_1).append(typeWildcard).append(part_2).append(whoWildcard).append(versionWildcard).append(".").append(extensionWildcard).toString();

        return wcStr;
    }

    /**
     * Given the path for a derived product, finds the original EDR product used
     * to create it. Only sub-classes know the file organization and name
     * structure, so this must be run on the sub-class.
     *
     * @param rdrPath The path for which to find the source.
     * @return The path of the (best) source product. Only null if none found.
     */
    @SuppressWarnings("unused")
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

        filename = this.extractFilename(rdrPath);
        // grab fields from filename
        instr = this.extractInstrument(rdrPath, (short) 1);
        type = this.extractImageType(rdrPath, (short) 1);
        // A product that already has a source type is its own source, so it is returned without
        // searching.
        if (isTypeSource(type)) {
            return rdrPath;
        }

        isThumb = isThumbnail(filename);
        isRaw = isNominal(filename);

        // build the directory path to search
        source_path = _treeRootStr;

        // search for the match
        pattern = createRdrPattern(filename);
        // The search starts at the tree root. The first candidate of source type with the same
        // thumbnail and nominal state wins; null is returned when none qualifies.
        sources = grabMatchingRdr(source_path, pattern);
        if (sources.size() == 0) {
            // no source product found!
            source = null;
        } else {
            // looop thru each one, pick top one that matches thumbnail and
            // raw/calrated and is a source
            Iterator it = sources.iterator();
            boolean done = false;
            while ((!done) && it.hasNext()) {
                String otherName = (String) it.next();
                String otherType = extractImageType(otherName, (short) 0);
                if (!isTypeSource(otherType)) {
                    continue; // reloop
                }
                boolean otherThumb = isThumbnail(otherName);
                boolean otherRaw = isNominal(otherName);

                // verify size and cal state
                if ((isThumb == otherThumb) && (isRaw == otherRaw)) {
                    source = otherName;
                    done = true;
                }
            }
        } // end else found something

        return source;
    }//method getSourceProductPath

    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        int solVal;
        String sol;
        List solEdrs;
        EdrResult result = null;

        // check if sol is valid
        solVal = request.getSol();
        // The sol is checked only when a range is defined. An out-of-range sol fails with code
        // -3027 before any query is made.
        if (_solRange.isRangeDefined()) {
            if (_solRange.contains(solVal) == false) {
                throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);
            }
        }

        // check if 'filterVersions' key is present, along with it's value
        sol = formatSol(solVal);
        // Version filtering defaults to on. Any supplied value is read through toString, so
        // anything other than "true" turns it off.
        boolean filterVersion = true;
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        // now we're ready to query for EDRs for that particular sol
        solEdrs = this.getEdrsForSol(sol, filterVersion);
        result = new EdrResult(request, this, solEdrs);

        return result;
    }//method queryEdrs

    @SuppressWarnings("unchecked")
	@Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        int solVal;
        String sol;

        // check if sol is valid
        solVal = request.getSol();
        if (_solRange.isRangeDefined()) {
            if (_solRange.contains(solVal) == false) {
                throw new FileFinderException("Invalid sol parameter in request: " + solVal, -3027);
            }
        }

        // this is the same sol as the one determinned at query of edr
        sol = this.formatSol(solVal);

        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        WriteableRdrResult result = new RdrResultBase(request);
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            // now we're ready to query for RDRs of that particular EDR
            List rdrList = this.getRdrsForEdr(edrFile, sol);
            // The EDR is inserted at index 0, so every group in the result starts with its EDR,
            // even when no RDRs were found. This needs the list from getRdrsForEdr to accept
            // insertion.
            rdrList.add(0, edrFile);
            List rdrs = rdrList;
            result.addAllRdrs(edrFile, rdrs, false);
            // do not check any edr filters here, do it on edr list only
        }// for each file

        return result;
    }//method queryRdrs

    // -------------------------- SOL Range Methods ---------------------------
    /**
     * Initializes the field #_solRange. Gives it a range of [0, 99999]
     */
    @Override
    protected void initSolRange() {
        // The upper bound 99999 matches the five-digit form produced by formatSol.
        _solRange = new SolRange(0, 99999, 1, true);
    }

    /**
     * Takes an integer and returns a 5-digit string to represent that same
     * value. If the input integer is invalid, and one of the special values
     * MslOpsPdsImageFileFinder.SOL_NA or MslOpsPdsImageFileFinder.SOL_UNKNOWN,
     * the correct string is returned. If the value is invalid in any way, the
     * string for the 'unknown' value is returned.
     *
     * @param sol The sol that is to be converted.
     * @return A 5-digit string, prepended with zeros as necessary, which
     * represents the sol. The special values may also appear here.
     */
    @Override
    public String formatSol(int sol) {
        // Integer.MIN_VALUE maps to "N/A". Both -1 and any other value outside [0, 99999] map to
        // "UNK".
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        }
        if (sol == -1) {
            return "UNK";
        }
        if ((sol < 0) || (sol > 99999)) {
            return "UNK";
        }

        if (_mslOpgsPdsSolFormatter == null) {
            // The formatter is created on first use and reused afterwards. Example: 42 becomes
            // "00042".
            _mslOpgsPdsSolFormatter = new DecimalFormat("00000");
        }
        String solStr = _mslOpgsPdsSolFormatter.format(sol);
        return solStr;
    }

    /**
     * Retrieve matching thumbnail. If path is local, then invokes super
     * implementation, else it manually invokes a variation of current code from
     * the EDR result.
     *
     * @param edrPath The EDR (data) product path.
     * @param searchList Optional product path list used to refine searches.
     * @return The matching thumbnail path, or null if none was found.
     */
    @Override
    public String getEdrThumbnail(String edrPath, List searchList) {
        // If working local,then use local code
        if (FileResourceUtils.isLocal(edrPath)) {
            return super.getEdrThumbnail(edrPath, searchList);
        }
        // else code from the EDR RDR result class
        List thumbSearchList = new ArrayList();
        // With a null search list the loop runs over the empty list, so no thumbnail is found and
        // null is returned.
        Iterator it = (searchList != null) ? searchList.iterator() : thumbSearchList.iterator();
        while (it.hasNext()) {
            String current = it.next().toString();
            int sizeType = extractSizeType(current);
            // size type 1 marks a thumbnail
            if (sizeType == 1) {
                thumbSearchList.add(current);
            }
        }
        // now we match group and overlay ids
        String groupId = getGroupId(edrPath);
        String overlId = getOverlayId(edrPath);
        String thumbCandidate = null;
        // Both ids must be present on the EDR, but only the group id is compared. The first
        // thumbnail with an equal group id is returned.
        if ((groupId == null) || (overlId == null)) {
            // we can't MATCH if we don't have this
        } else {
            it = thumbSearchList.iterator();
            while (it.hasNext() && (thumbCandidate == null)) {
                String current = it.next().toString();
                String curGrp = getGroupId(current);
                getOverlayId(current);
                if (groupId.equals(curGrp)) {
                    thumbCandidate = current;
                }
            }
        }
        return thumbCandidate;
    }

    /**
     * Returns the "_treeRootUrl" field.
     */
    public URL getRootUrl() {
        return _treeRootUrl;
    }

    @Override
    public boolean isLocal() {
        //this is a non-local implementation    
        return false;
    }
}
