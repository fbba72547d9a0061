package jpl.mipl.mars.viewer.finder.mission.mslmmm;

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

/**
 * This is the File Finder for the MSL MMM V2.0 format
 * data products arranged in the style of an "Operational Datasets" (ODS)
 * layout.
 * <br />
 * MIVView looks for the following layout:
 * <br /><pre>
 * root path
 *  /NNNNN
 *    /soas/
 *      /edr
 *        /INSTNAME
 *          *
 *        /INSTNAME
 *          *
 *        ...
 *      /rdr
 *        /INSTNAME
 *          *
 *        /INSTNAME
 *          *
 *        ...
 * </pre>
 * Sol values from 0 to 99999 are supported.
 */
public class MmmV2OdsImageFileFinder extends MmmV2ImageFileFinder {
  private final String className_ = "Mmm2OdsImageFileFinder";

  /**
   * System / runtime configuration property used to change whether
   * or not root and product directory lookup failures are treated as
   * errors or warnings. The default is for the lookup failures to
   * put out warning messages and do nothing. Setting this to
   * "true" (in any case) will change lookup errors into
   * a <code>FileFinderException</code> being thrown.
   */
  public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
  /**
   * The file type identifier string used to identify this file
   * finder type.
   */
  public static final String TYPE_IDENTIFIER = "MSL_MMM_V2_ODS";
  /**
   * String representing directory separator slash charater. This
   * is system dependent and may be "/" or "\\" depending on the
   * current operating system.
   */
  protected final String slash = File.separator;
  // The directory layout used by the ODS product arrangement for
  // MMM data: The EDR and RDR products are nested underneath
  // the top directory in separate directories.
  /**
   * String representing the "subroot" path where the EDR column
   * tree can be found.
   */
  protected final String path_prefix_edr = slash + "soas" + slash + "edr" + slash;
  /**
   * String representing the "subroot" path where the RDR column
   * tree can be found.
   */
  protected final String path_prefix_rdr = slash + "soas" + slash + "rdr" + slash;
  /**
   * Boolean flag used to determine if a lookup failure on a 
   * root or product directory is treated as an error or a warning.
   * The default is to treat a miss as a warning.
   */
  protected boolean _missingDirectoryIsError = false;
  /**
   * A decimal format object used to properly format the ODS sol folder names.
   */
  protected DecimalFormat _odsSolFormatter;

  /**
   * Constructor that requires a root directory to search.
   *
   * @param newRoot - the root directory to search for files in.
   */
  public MmmV2OdsImageFileFinder(final String newRoot) throws FileFinderException {
    // The flag is still false while the superclass constructor runs. Any lookup done there treats
    // a missing directory as a warning.
    super(newRoot);

    // See if we should treat missing directories as real errors.
    checkOverrides();
  }

  /**
   * Check for overrides of the default behaviors. Changes how
   * missing product or root directories are processed.
   */
  protected void checkOverrides() {
    String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);

    // A missing or empty property keeps the default. Otherwise only "true", in any case, enables
    // failing. Any other non-empty value explicitly sets warnings-only.
    if ((val != null) && (!val.equals(""))) {
      // Make it case insensitive.
      boolean bVal = Boolean.parseBoolean(val);
      _missingDirectoryIsError = bVal;
    }
  }

  /**
   * Get the identifier string of this particular file finder type.
   * The identifier is used to uniquely identify the file finder
   * and is frequently used to label a menu item in File menu of
   * the top level window so that users can interactively choose
   * a particular format.
   *
   * @return the string type identifier
   */
  @Override
  public String getType() {
    return TYPE_IDENTIFIER;
  }

  /**
   * Get a list of EDR products for the requested sol.
   *
   * @param sol - the sol day of interest.
   * @param filterVersion - should the returned list be filtered
   *     by the file version?
   * @return the list of available EDR products. The products
   *  are returned as strings to avoid memory bloat.
   */
  public List getEdrsForSol(final String sol, final boolean filterVersion) throws FileFinderException {
    String path_edr_str;
    File path_edr;
    String[] contents;
    String filename;
    Matcher matcher;

    List edrList = new Vector();

    // The sol string is expected in formatSol form, e.g. sol 12 gives root/00012/soas/edr/.
    String path_base_str = _treeRootStr + slash + sol + path_prefix_edr;
    File path_base = new File(path_base_str).getAbsoluteFile();

    if (path_base.exists()) {
      String[] instrTypes = getInstrumentTypes();

      // For every supported instrument....
      for (int i = 0; i < instrTypes.length; i++) {
        path_edr_str = path_base_str + instrTypes[i] + File.separator;
        path_edr = new File(path_edr_str).getAbsoluteFile();

        // Does it exist?
        if (path_edr.exists()) {
          // List all of its contents....
          contents = path_edr.list();

          // For all the contents....
          for (int j = 0; j < contents.length; j++) {
            filename = contents[j];

            // If it is an EDR of the expected format and
            // produced by acceptable instrument....
            matcher = _edrPattern.matcher(filename);

            if (matcher.matches()) {
              String category = null;

              // Grab the instrument category
              try {
                // A name that matches the EDR pattern but has no recognizable category is skipped
                // quietly rather than aborting the listing.
                category = extractInstrumentCategory(filename);
              } catch (IllegalArgumentException iaEx) {
                // Don't print a stack trace.
                category = null;
              }

              if (category != null) {
                // Is it a data source?
                String type = extractImageType(filename, (short) 0);

                // Only source (raw) products are listed per sol. Derived products are reached
                // later through getRdrsForEdr.
                if (isTypeSource(type)) {
                  // Add its path the name to the file list.
                  String filepath = path_edr_str + filename;
                  // Collapse runs of forward slashes into one, e.g. "root//00012/soas/edr/INST/x"
                  // becomes "root/00012/soas/edr/INST/x". The next line does the same for runs of
                  // backslashes, so both separator styles are handled.
                  filepath = filepath.replaceAll("/++", "/");
                  filepath = filepath.replaceAll("\\\\++", "\\\\");
                  edrList.add(filepath);
                }
              } // end if (category != null)
            } // end if (matches...
          } // end for(j...
        } // end if (path_edr.exists())
      } // end instrument loop.
    } else {
      // Leave the list empty unless missing directories are errors.
      if (_missingDirectoryIsError) {
        // This is only reached when failures are configured as errors. Otherwise a sol with no
        // directory yields an empty list.
        throw new FileFinderException("Path base '" + path_base_str + " does not exist.  Cannot proceed.",
                -3011);
      } // end if ...
    } // end if (path_base.exists()) ... else ...

    // Only include unique occurrences and take latest versions
    // of any product.
    if (filterVersion) {
      // Keeps one entry per product, choosing the latest version.
      edrList = getBestRdrs(edrList);
    }

    return edrList;
  }

  /**
   * Get a list of RDR products for the requested EDR.
   *
   * @param edrFile - the EDR data product to get siblings for.
   * @return the list of available RDR products. The products
   *    are returned as strings to avoid memory bloat.
   */
  public List getRdrsForEdr(final String edrFile) throws FileFinderException {
    List rdrList = new Vector();
    List grabbedRdrs = new Vector();
    String instrument = extractInstrumentCategory(edrFile);
    extractImageType(edrFile, (short) 0);
    boolean sourceThumb = isThumbnail(edrFile);
    isNominal(edrFile);
    Pattern pattern = null;

    // Without an instrument the search directories below cannot be built.
    if (instrument == null) {
      throw (new IllegalArgumentException("Mmm2OdsImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'."));
    }

    // Create the pattern used to identify the RDR in the EDR and RDR repositories.
    pattern = createRdrPattern(edrFile);

    // Walk up from the file to the directory holding "edr" and "rdr".
    File edrFileFile = new File(edrFile);
    // Walk up three levels from the product file: instrument directory, then "edr", then "soas".
    // For root/00012/soas/edr/INST/file this yields root/00012/soas, the parent of both "edr" and
    // "rdr". A path with fewer than three ancestors ends up null and is rejected below.
    File parent = edrFileFile.getParentFile();

    if (parent != null) {
      parent = parent.getParentFile();

      if (parent != null) {
        parent = parent.getParentFile();
      }
    }

    if (parent == null) {
      throw (new FileFinderException("Mmm2OdsImageFileFinder::getRdrs(): Missing a parent directory!", -3011));
    }

    // Look in EDR directory and RDR directory for potential files
    // matching the pattern.
    String edrSearchDirStr = parent + slash + "edr" + slash + instrument + slash;
    String rdrSearchDirStr = parent + slash + "rdr" + slash + instrument + slash;

    String[] searchDirStrs = new String[] {
      edrSearchDirStr,
      rdrSearchDirStr,};

    // The EDR directory is searched first, then the RDR directory, and matches are gathered in
    // that order.
    for (int i = 0; i < searchDirStrs.length; i++) {
      String curSearchDirStr = searchDirStrs[i];

      File searchDir = new File(curSearchDirStr);

      // A missing directory only warns and moves on to the next directory, unless failures are
      // configured as errors.
      if (!searchDir.exists()) {
        if (_missingDirectoryIsError) {
          throw (new FileFinderException("Mmm2OdsImageFileFinder::getRdrs(): Could not find rdr directory:\n" + searchDir.getAbsolutePath(), -3011));
        }

        System.err.println("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + searchDir.getAbsolutePath());

        continue;
      } // end if ...

      // A path that exists but is not a directory stops the whole search and returns the result
      // list, which is still empty at this point.
      if (!searchDir.isDirectory()) {
        if (_missingDirectoryIsError) {
          throw (new FileFinderException("Mmm2OdsImageFileFinder::getRdrs(): Expected directory but found a file:\n" + searchDir.getAbsolutePath(), -3011));
        }

        System.err.println("Warning: File finder '" + getType() + "' found file but expected directory:\n" + searchDir.getAbsolutePath());

        return rdrList;
      } // end if ...

      // Grab all of the matching RDRs in this directory.
      List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);

      if ((curGrabbedRdrs != null) && (!curGrabbedRdrs.isEmpty())) {
        grabbedRdrs.addAll(curGrabbedRdrs);
      }
    } // end for ( int i = 0; i < searchDirStrs.length; i++ ) {

    // For all of grabbed RDRs make a list of just the
    // product matching the thumbnail status.
    Iterator it = grabbedRdrs.iterator();

    while (it.hasNext()) {
      String entry = (String) it.next();
      // Normalize separators the same way as the EDR list, so the contains/remove check on the EDR
      // path below compares like with like.
      entry = entry.replaceAll("/++", "/");
      entry = entry.replaceAll("\\\\++", "\\\\");

      extractImageType(entry, (short) 1);
      boolean rdrThumb = isThumbnail(entry);

      // If the thumbnail status matches the source EDR file
      // then add it to the list.
      if (rdrThumb == sourceThumb) {
        rdrList.add(entry);
      }
    } // end while ( it.hasNext() ) {

    // Move the RDR source to the head of the list.
    int size = rdrList.size();

    for (int i = 0; i < size; i++) {
      String entry = (String) rdrList.get(i);

      String rdrType = extractImageType(entry, (short) 1);

      // Source-type entries are moved to the front. Removing and re-adding one entry leaves the
      // list size unchanged, so the loop bound stays valid.
      if (isTypeSource(rdrType)) {
        rdrList.remove(i);
        rdrList.add(0, entry);
      } // end if ...
    } // end for ( int i = 0; i < size; i++ ) {

    // Finally reorder the list to be in the "preferred" order.
    sortImageList(rdrList);

    // The EDR matches its own pattern in the EDR directory, so it is dropped here. The comparison
    // is exact string equality against the normalized entries. queryRdrs puts the EDR back at the
    // head of the list.
    if (rdrList.contains(edrFile)) {
      rdrList.remove(edrFile);
    }

    return rdrList;
  } // end getRdrs() ...

  /**
   * Extract the source product given a RDR product. 
   *
   * @param rdrPath - the RDR path to find the source for.
   * @return the source image path.
   */
  @Override
  public String getSourceProductPath(final String rdrPath) throws FileFinderException {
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

    // Get type of image.
    type = extractImageType(rdrPath, (short) 1);

    // Raw images are their own source.
    if (isTypeSource(type)) {
      // A source-type product is its own source, so the input path is returned unchanged.
      return rdrPath;
    }

    // The source must match the thumbnail and nominal status.
    isThumb = isThumbnail(filename);
    isRaw = isNominal(filename);

    source_path = _treeRootStr;

    pattern = createRdrPattern(filename);
    sources = grabMatchingRdr(source_path, pattern);

    if (sources.size() == 0) {
      source = null;
    } else {
      Iterator it = sources.iterator();
      boolean done = false;

      // Stop at the first candidate that is a source type and matches both the thumbnail and the
      // nominal status of the input. If none qualifies, null is returned.
      while ((!done) & it.hasNext()) {
        String otherName = (String) it.next();

        String otherType = extractImageType(otherName, (short) 0);

        // Raw file?
        if (!isTypeSource(otherType)) {
          continue;
        }

        boolean otherThumb = isThumbnail(otherName);

        if (isThumb != otherThumb) {
          continue;
        }

        boolean otherRaw = isNominal(otherName);

        if (isRaw != otherRaw) {
          continue;
        }

        // OK: Found what we are looking for.
        source = otherName;
        done = true;
      } // end while ( (!done) & it.hasNext() ) {
    } // end else ...

    return source;
  } // end getSourceProductPath...

  /**
   * Get a list of EDR products based upon the search criteria 
   * in a query request.  Only instruments of interest will be
   * included.
   *
   * @param request - the query request.
   * @return the query result.
   */
  @Override
  public EdrResult queryEdrs(final EdrQuery request) throws FileFinderException {
    int solVal = request.getSol();

    // Verify the sol is possible.
    if (_solRange.isRangeDefined()) {
      // This is checked only when a range is defined. With initSolRange that range is 0 to 99999,
      // the same bounds formatSol accepts.
      if (!_solRange.contains(solVal)) {
        throw (new FileFinderException("Invalid sol parameter in request: " + solVal,
                                       -3027));
      } // end if ...
    }

    // The sol must be zero-padded to match the directory names, e.g. 42 becomes "00042".
    String sol = formatSol(solVal);

    // Get list of all of the requested EDRs
    // Default: Always filter version number by default.
    boolean filterVersion = true;
    // When the parameter is absent, filtering stays on. When present, only a value whose text is
    // "true", in any case, keeps it on.
    Object value = request.getParameter("filterVersions");

    if (value != null) {
      filterVersion = Boolean.parseBoolean(value.toString());
    }

    List solEdrs = getEdrsForSol(sol, filterVersion);

    List edrs = removeRedundantSlashes(solEdrs);

    // Build the result.
    EdrResult result = new EdrResult(request, this, edrs);

    return result;
  } // end queryEdrs()

  /**
   * Get a list of RDR products based upon the search criteria 
   * in a query request.
   *
   * @param request - the query request.
   * @return a result of the query.
   */
  @Override
  public RdrResult queryRdrs(final RdrQuery request) throws FileFinderException {
    EdrGroup group = request.getEdrGroup();
    Iterator it = group.iterator();
    WriteableRdrResult result = new RdrResultBase(request);

    while (it.hasNext()) {
      String edrFile = it.next().toString();
      List rdrList = getRdrsForEdr(edrFile);
      // getRdrsForEdr removes the EDR itself, so it is put back here as the first entry of its own
      // group.
      rdrList.add(0, edrFile);

      List rdrs = removeRedundantSlashes(rdrList);

      result.addAllRdrs(edrFile, rdrs, false);
    } // end while ( it.hasNext() ) ...

    return result;
  } // end queryRdrs() ...

  /**
   * Initialize the range of valid sol values.
   * The valid minimum sol is 0 and the valid maximum sol is
   * 99999.
   */
  @Override
  protected void initSolRange() {
    // These are the same bounds as the class's five-digit sol directory names.
    _solRange = new SolRange(0, 99999, 1, true);
  }

  /**
   * Given an integer representing a sol day, return a
   * String representation of that sol day.  This
   * is necessary to normalize the processing of
   * sols; not all file finder implementations define
   * sols in the same format.
   *
   * @param sol an integer representing the sol day.
   * @return a string representing the sol day.
   */
  @Override
  public String formatSol(int sol) {

    // Sentinel values: Integer.MIN_VALUE gives "N/A", and -1 or any value outside 0..99999 gives
    // "UNK". Such strings match no sol directory.
    if (sol == Integer.MIN_VALUE) {
      return "N/A";
    } // end else if ...
    else if (sol == -1) {
      return "UNK";
    } // end else if ...
    else if ((sol >= 0) && (sol <= 99999)) {
      // noop ...
    } // end else if ...
    else {
      return "UNK";
    } // end if ...

    if (_odsSolFormatter == null) {
      // Five-digit zero padding, e.g. 7 becomes "00007". The range check above keeps values at
      // five digits at most.
      _odsSolFormatter = new DecimalFormat("00000");
    } // end if ...

    // Match the pattern size...
    String solStr = _odsSolFormatter.format(sol);

    return solStr;
  } // end formatSol()

} // end class MmmV2OdsImageFileFinder ...
