/*
 * Finds mosaic products for a sol on a local file tree under _treeRootStr, where each sol's
 * products sit in a directory of the form root/sol/opgs/rdr/mosaic/. queryEdrs checks and formats
 * the sol, then getEdrsForSol lists that directory and keeps names that match the EDR pattern,
 * have an instrument category and are of a source image type. queryRdrs then calls getRdrsForEdr
 * for each EDR in the group and prepends the EDR, so the source comes first.
 * _missingDirectoryIsError decides whether a missing directory throws or yields an empty list. A
 * system property can set it at construction, and the setter can change it later.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class MslMosaicOdsImageFileFinder extends MslMosaicImageFileFinder {
  private final String className_ = "MslOdsImageFileFinder";

  public static final String PROPERTY_FAIL_ON_ERROR = 
    "miv.mslmosaic.ods.failonerror";

  public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_ODS";

  protected final String slash = File.separator;

  protected final String path_prefix_edr = slash + "opgs" + slash + "edr" + slash;

  protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;

  protected final String path_prefix_mosaic = "mosaic" + slash;

  /**
   * When true, a missing or non-directory search location throws FileFinderException with code
   * -3011. When false, getEdrsForSol returns an empty list, and getRdrsForEdr prints a warning to
   * stderr and returns an empty list.
   */
  protected boolean _missingDirectoryIsError = false;

  /**
   * Created on first use by formatSol and reused after that.
   */
  protected DecimalFormat _odsSolFormatter;

  protected ThumbnailSelector _thumbnailSelector;
  
  public MslMosaicOdsImageFileFinder(String newRoot) throws FileFinderException {
    super(newRoot);
    // Field initializers have already run by this point, so a property value replaces the false
    // default instead of being overwritten by it.
    checkOverrides();
    _thumbnailSelector = new RemoteThumbnailSelector();
  }

  protected void checkOverrides() {
    String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    // An unset or empty property leaves the flag alone. Boolean.parseBoolean gives true only for
    // "true" in any case, so any other non-empty value such as "yes" sets the flag to false.
    if (val != null && !val.equals("")) {
      boolean bVal = Boolean.parseBoolean(val);
      _missingDirectoryIsError = bVal;
    }
  }

  public String getType() {
    return TYPE_IDENTIFIER;
  }

  public List getEdrsForSol(String sol, boolean filterVersion) 
		  throws FileFinderException {
    String contents [] = null;
    String filename = null;
    String category = null;
    String type = null;
    String filepath = null;
    File   path_base = null;
    Matcher matcher = null;
    List edrList = new Vector();

    // Example on a '/' platform: root "/data" and sol "00123" give "/data/00123/opgs/rdr/mosaic/".
    String path_base_str = _treeRootStr + slash + sol + path_prefix_rdr +
    path_prefix_mosaic;

    path_base = new File(path_base_str).getAbsoluteFile();

    if (!path_base.exists() ) {
      if (_missingDirectoryIsError) {
        throw new FileFinderException("Path base '" + path_base_str + 
      		"' does not exist.  Cannot proceed.", -3011); 
      }
    } else {
      contents = path_base.list();

      for (int j=0; j < contents.length; j++) {
        filename = contents[j];

        // Check if the name matches the pattern for an EDR product.
        matcher = _edrPattern.matcher(filename);
        if ( matcher.matches()) {

          category = null;

          // A name can pass the EDR pattern and still have no usable category; such names are
          // skipped instead of failing the whole listing.
          try {
            category = extractInstrumentCategory(filename);
          } catch (IllegalArgumentException iaEx) {
            category = null;
          }

          if (category != null) {
            type = extractImageType(filename, (short) 0);
            if (isTypeSource(type)) {
              filepath = path_base_str + filename;
              // Collapses runs of separators, for example "/data//00123" becomes "/data/00123".
              // The second replacement does the same for backslash paths.
              filepath = filepath.replaceAll("/++", "/");
              filepath = filepath.replaceAll("\\\\++", "\\\\");
              edrList.add(filepath);
            }
          }
        } 
      }
    }

    if (filterVersion) {
      // Version filtering runs only when requested; otherwise every matching file in the directory
      // is returned.
      edrList = getBestRdrs(edrList);
    }

    return edrList;
  }




  /**
   * Searches only the EDR's own parent directory, because the search list holds just that one
   * entry. It keeps candidates whose thumbnail state equals the EDR's, so a thumbnail EDR yields
   * only thumbnails. Source types are then moved forward, the list is sorted, and the EDR itself
   * is dropped because queryRdrs adds it back at index 0.
   */
  public List getRdrsForEdr(String edrFile) throws FileFinderException{

    List rdrList = new Vector();
    List grabbedRdrs = new Vector();
    Iterator it;
    String instrument = extractInstrumentCategory(edrFile);
    String rdrType = null;
    boolean sourceThumb = isThumbnail(edrFile);
    boolean rdrThumb;
    Pattern pattern = null;

    // A bad EDR name is reported as an IllegalArgumentException, not as a FileFinderException.
    if (instrument == null) {
      throw new IllegalArgumentException("MslOdsImageFileFinder:;getRdrs(): "
          + "Could not extract the instrument type from edr path '" + 
          edrFile + "'.");
    }

    pattern = createRdrPattern(edrFile);

    File edrFileFile = new File(edrFile);
    File parent = edrFileFile.getParentFile();
    // A bare file name such as "X.IMG" has no parent, so there is no directory to search.
    if (parent == null) {
      throw new FileFinderException("MslOdsImageFileFinder::getRdrs(): " +
         "Missing a parent directory!", -3011);
    }
    String rdrSearchDirStr = parent + slash;

    String [] searchDirStrs = {rdrSearchDirStr};
    for (int i=0; i<searchDirStrs.length; i++) {
    	
  	  String curSearchDirStr = searchDirStrs[i];

      File searchDir = new File(curSearchDirStr);
      if (!searchDir.exists()) {
        if (_missingDirectoryIsError) {
          throw new FileFinderException("MslOdsImageFileFinder::getRdrs(): Could not " +
            "find rdr directory:\n" + searchDir.getAbsolutePath(), -3011);
        } else {
          System.err.println("Warning: File finder '" + getType() + 
          "' could not find rdr directory: \n" + searchDir.getAbsolutePath());
          return rdrList;
        }
      }
  
      if (!searchDir.isDirectory()) {
        if (_missingDirectoryIsError) {
          throw new FileFinderException(
            "MslOdsImageFileFinder::getRdrs(): Expected directory but found " +
            "a file:\n" + searchDir.getAbsolutePath(), -3011);
        } else {
          System.err.println("Warning: File finder '" + getType() + 
          "' found file but expected directory:\n" + searchDir.getAbsolutePath());
          return rdrList;
        }
      }
  
      List curGrabbedRdrs = grabMatchingRdr(searchDir.getAbsolutePath(), pattern);
      if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty()) {
    	  grabbedRdrs.addAll(curGrabbedRdrs);
      }
    }

    it = grabbedRdrs.iterator();
    while (it.hasNext()) {
      String entry = (String)(it.next());
      // Entries are normalized before filtering, so later equality checks compare cleaned paths.
      entry = entry.replaceAll("/++", "/");
      entry = entry.replaceAll("\\\\++", "\\\\");

      rdrType = extractImageType(entry, (short) 1);
      rdrThumb = isThumbnail(entry);

      if (rdrThumb == sourceThumb) {
        rdrList.add(entry);
      }
    }

    // Move source products to the front of the list.
    int size = rdrList.size();
    for (int i=0; i<size; i++) {
      String entry = (String)(rdrList.get(i));
      rdrType = extractImageType(entry, (short) 1);
      if (isTypeSource(rdrType)) {
        rdrList.remove(i);
        rdrList.add(0, entry);
      }
    }

    sortImageList(rdrList);

    // Check that the list does not contain "edr file", remove if it does.
    if (rdrList.contains(edrFile)) {
      rdrList.remove(edrFile);
    }

    return rdrList;
  }

  /**
   * Returns rdrPath unchanged when it is already a source type. Otherwise it searches from the
   * tree root with the pattern built from the file name. It returns the first candidate of a
   * source type whose thumbnail and nominal flags both equal the input's, or null if no candidate
   * matches.
   */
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

    if (isTypeSource(type)) {
      return rdrPath;
    }
    isThumb = isThumbnail(filename);
    isRaw = isNominal(filename);


    // Assume the caller is correct.  Since this function should only be used
    // to obtain the source product for a product that is not (as a matter of
    // MSLMosaic File Finder convention) a source product.
    source_path = _treeRootStr;

    pattern = createRdrPattern(filename);
    sources = grabMatchingRdr(source_path, pattern);
    if (sources.size() == 0) {
      source = null;
    } else {

      Iterator it = sources.iterator();
      String otherName;
      String otherType;
      boolean otherThumb;
      boolean otherRaw;
      boolean done = false;
      while (!done && it.hasNext()) {
        otherName = (String)(it.next());
        otherType = extractImageType(otherName, (short) 0);
        if (!isTypeSource(otherType)) {
          continue;  // We only care about source images
        }

        otherThumb = isThumbnail(otherName);
        otherRaw = isNominal(otherName);

        if (isThumb == otherThumb && isRaw == otherRaw) {
          // We have same type of product.  
          source = otherName;
          done = true;
        }

      }
    }

    return source;
  }

  public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
    int solVal = request.getSol();
    // initSolRange sets 0 to 99999, so for example sol 100000 is rejected with code -3027.
    if (_solRange.isRangeDefined()) {
      if (!_solRange.contains(solVal)) {
        throw new FileFinderException("Invalid sol parameter in request: " + 
            solVal, -3027);
      }
    }

    String sol = formatSol(solVal);

    // Version filtering defaults to on. Any non-null parameter is parsed through toString, so
    // Boolean.FALSE and "false" both turn it off.
    boolean filterVersion = true;
    Object value = request.getParameter("filterVersions");
    if (value != null) {
      filterVersion = Boolean.parseBoolean(value.toString());
    }

    List solEdrs = getEdrsForSol(sol, filterVersion);
    List edrs = removeRedundantSlashes(solEdrs);
    EdrResult result = new EdrResult(request, this, edrs);

    return result;
  }

  /**
   * For each EDR in the group, stores its RDR list, with the EDR at index 0, under the EDR's own
   * path.
   */
  public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
    EdrGroup group = request.getEdrGroup();

    Iterator it = group.iterator();

    String edrFile = null;

    WriteableRdrResult result = new RdrResultBase(request);
    List rdrs = null;
    List rdrList = null;

    while (it.hasNext()) {
      edrFile = it.next().toString();

      rdrList = getRdrsForEdr(edrFile);
      rdrList.add(0, edrFile);

      rdrs = removeRedundantSlashes(rdrList);
      
      result.addAllRdrs(edrFile, rdrs, false);
    }

    return result;
  }

  protected void initSolRange() {
    // The bounds 0 and 99999 match the five-digit range that formatSol accepts.
    _solRange = new SolRange(0, 99999, 1, true);
  }

  /**
   * Integer.MIN_VALUE gives "N/A", and any other value outside 0..99999 gives "UNK". Valid sols
   * are zero-padded, so 42 gives "00042".
   */
  public String formatSol(int sol) {
    if (sol == Integer.MIN_VALUE) {
      return "N/A";
    } else if (sol == -1) {
      return "UNK";
    } else if (sol < 0 || sol > 99999) {
      return "UNK";
    } else {
      if (_odsSolFormatter == null) {
        _odsSolFormatter = new DecimalFormat("00000");
      }
      String solStr = _odsSolFormatter.format(sol);
      return solStr;
    }
  }
  public void setMissingDirectoryError(boolean flag) {
    _missingDirectoryIsError = flag;
  }

  public boolean isMissingDirectoryError() {
    return _missingDirectoryIsError;
  }
  public String getEdrThumbnail(String edrPath, List searchList) {
	  // Local paths use the inherited lookup. Other paths go to RemoteThumbnailSelector, which is
	  // passed this finder.
	  if (FileResourceUtils.isLocal(edrPath)) {
		  return super.getEdrThumbnail(edrPath, searchList);
	  } else {
		  return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
	  }	  
  }

}
