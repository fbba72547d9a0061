/*
 * Finds mosaic products for a sol through a W10N web service rather than a local directory, so the
 * root is a URL and every path is a '/'-separated location string. The constructor applies the
 * fail-on-error property, obtains credentials for the root, probes the host, and then gets a
 * service object for the root URL. getEdrsForSol asks that service for query URLs for the sol and
 * the instrument types, lists the FileResources it returns, and keeps the locations of source-type
 * EDR names. getRdrsForEdr reads the sol from the "/sol/" segment of the EDR path, narrows the
 * query with a wildcard name and filters the results with a regex. It then keeps matching
 * thumbnail state, moves source types forward, sorts, applies version filtering and drops the EDR
 * itself.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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

public class MslMosaicOdsW10nImageFileFinder extends MslMosaicImageFileFinder {
  private final String className_ = "MslMosaicOdsW10nImageFileFinder";

  public static final String PROPERTY_FAIL_ON_ERROR = 
    "miv.mslmosaic.ods.failonerror";

  public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_ODS_W10N";

  /**
   * Fixed to '/' because roots and product paths are URLs, not platform file paths.
   */
  protected final String slash = "/";
  protected final String path_entry_edr= "edr";
  protected final String path_entry_rdr = "rdr";
  protected final String path_prefix_edr = slash + "opgs" + slash + path_entry_edr + slash;
  protected final String path_prefix_rdr = slash + "opgs" + slash + path_entry_rdr + slash;

  /**
   * When true, a failed EDR listing query throws code -3008. When false, that query URL is skipped
   * after a stack trace is printed.
   */
  protected boolean _missingDirectoryIsError = false;

  /**
   * Defaults to true, so construction asks for credentials unless a subclass changes this.
   */
  protected boolean _authenticateUser = true;

  protected DecimalFormat _odsSolFormatter;

  /**
   * Builds the EDR and RDR query URLs and lists the files at them. Both getEdrsForSol and
   * getRdrsForEdr depend on it.
   */
  protected MslMosaicW10nService _queryInterface;
  
  public MslMosaicOdsW10nImageFileFinder(String newRoot) throws FileFinderException {
    super(newRoot);
    checkOverrides();
    checkAuth();
    // setRoot must already have produced _treeRootUrl, since checkAuth, testUrl and the factory
    // all read it.
    testUrl(_treeRootUrl);
    _queryInterface = MslMosaicW10nServiceFactory.getService(_treeRootUrl);
  }

  protected void testUrl(URL url) throws FileFinderException {
    boolean looksOk = false;
    // Reduces the URL to its host and port and probes that with UrlUtils.testUrl when it is
    // non-null.
    URL topUrl = UrlUtils.getHostPortUrl(url);
    if (topUrl != null && UrlUtils.testUrl(topUrl)) {
      looksOk = true;
    }

  }

  protected void checkOverrides() {
    String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    if (val != null && !val.equals("")) {
      boolean bVal = Boolean.parseBoolean(val);
      _missingDirectoryIsError = bVal;
    }
  }

  protected void checkAuth() throws FileFinderException {
    if (_authenticateUser) {
      try {
        String location = _treeRootUrl.toString();
        // Credentials are keyed by the full root URL string. A CredentialException is rethrown as
        // code -3025.
        CredentialGetter.create(location);
      } catch (CredentialException cEx) {
        throw new FileFinderException("Could not authenticate user for " +
        		_treeRootUrl.toString(), -3025);
      }
    }
  }
  
  public String getType() {
    return TYPE_IDENTIFIER;
  }

  public String extractFilename(String path) {
    String filename = path;
    
    // Get last occurence of "/"
    int index = path.lastIndexOf(slash);
    if (index != -1) {
      filename = path.substring(index+1);
      // Only '/' separators are expected in W10N locations.
      if (filename == null) {
        filename = path;
      }
    }
    return filename;
  }

  public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
    String instrTypes [] = null;
    String filename = null;
    String category = null;
    String type = null;
    Matcher matcher = null;
    List<FileResource> listContents = null;
    List edrList = new Vector();
    URL[] queryUrls;

    instrTypes = getInstrumentTypes();

    // The service may return several query URLs for one sol, for example one per instrument type.
    // Each one is listed separately.
    queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);
    for (int i=0; i<queryUrls.length; i++) {
      boolean doesExist = true;

      if (doesExist) {
        listContents = null;
        URL queryUrl = queryUrls[i];
        try {
          listContents = _queryInterface.queryFiles(queryUrl);
        } catch (IOException ioEx) {
          if (_missingDirectoryIsError) {
            throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
          }
          // In the tolerant mode, a failed query only loses that URL's products and the loop goes
          // on to the next one.
          ioEx.printStackTrace();
        }
        if (listContents != null) {
          for (int j=0; j < listContents.size(); j++) {
            FileResource potentialProduct = listContents.get(j);
            filename = potentialProduct.getName();

            // Check if the name matches the pattern for an EDR product.
            matcher = _edrPattern.matcher(filename);
            if ( matcher.matches()) {

              category = null;

              try {
                category = extractInstrumentCategory(filename);
              } catch (IllegalArgumentException iaEx) {
                category = null;
              }

              if (category != null) {
                type = extractImageType(filename, (short) 0);
                if (isTypeSource(type)) {
                  // Stores the full resource location, not the bare name, so later steps and
                  // callers get addressable paths.
                  edrList.add(potentialProduct.getLocation());
                }
              }
            } 
          }
        }
      }
    }

    if (filterVersion) {
      edrList = getBestRdrs(edrList);
    }

    return edrList;
  }




  public List getRdrsForEdr(String edrFile) throws FileFinderException{

    List rdrList = new Vector();
    List grabbedRdrs = new Vector();
    Iterator it;
    String instrument = extractInstrumentCategory(edrFile);
    String edrType = extractImageType(edrFile, (short) 0);
    String rdrType = null;
    boolean sourceThumb = isThumbnail(edrFile);
    boolean sourceRaw = isNominal(edrFile);
    boolean rdrThumb;
    Pattern pattern = null;
    String wildcardPattern = null;

    if (instrument == null) {
      throw new IllegalArgumentException("MslMosaicOdsW10nImageFileFinder:;getRdrs(): "
          + "Could not extract the instrument type from edr path '" + 
          edrFile + "'.");
    }

    pattern = createRdrPattern(edrFile);
    // The wildcard expression lets the service narrow the listing. The regex is still applied to
    // each returned name afterwards.
    wildcardPattern = 
    	createRdrWildcardExpression(edrFile, true);
    
    URL fileUrl = null;
	try {
	  // A value that is not a valid URL is passed on to the service as null instead of failing
	  // here.
	  fileUrl = new URL(edrFile);
	} catch (MalformedURLException muEx) {
		fileUrl = null;
	}
    
    // Extract the sol from the edr path
    String solPath = "/sol/";
    int index = edrFile.indexOf(solPath);
    if (index == -1) {
        throw new IllegalArgumentException("MslMosaicOdsW10nImageFileFinder:;getRdrs(): "
            + "Could not extract the sol from edr path '" + 
            edrFile + "'.");
    }
    // Example: ".../sol/00123/opgs/edr/X.IMG" gives partA "00123/opgs/edr/X.IMG" and solStr
    // "00123". If no '/' follows the sol segment, indexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    String partA = edrFile.substring(index+solPath.length());
    index = partA.indexOf("/");
    String solStr = partA.substring(0, index);
    
    URL[] queryUrls = null;
      
    queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, solStr, instrument, wildcardPattern);
    for (int i=0; i < queryUrls.length; i++) {
      URL queryUrl = queryUrls[i];
      List<FileResource> listContents = null;
	    try {
	        listContents = _queryInterface.queryFiles(queryUrl);
	      } catch (IOException ioEx) {
	    	  // Unlike getEdrsForSol, any query failure here throws, whatever
	    	  // _missingDirectoryIsError says.
	    	  throw new FileFinderException("Error occurred while querying  '" + queryUrl + 
	           "'.  Cannot proceed.", -3008);
	      }
	
	      for (int j=0; j < listContents.size(); j++) {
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

    it = grabbedRdrs.iterator();
    while (it.hasNext()) {
      String entry = (String)(it.next());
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

    // Here the RDR list always goes through version filtering. The EDR is removed from the
    // filtered list, since queryRdrs prepends it.
    List bestRdrs = getBestRdrs(rdrList);
      
    // Check that the list does not contain "edr file", remove if it does.
    if (bestRdrs.contains(edrFile)) {
      bestRdrs.remove(edrFile);
    }

    return bestRdrs;
  }

  /**
   * The file name must pass isProductNameFormatted, or an IllegalArgumentException is thrown.
   * Characters 0-1, 7-11, 15-17 and 24-34 are kept, with '*' between and after them, followed by
   * ".*". For example "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghij.IMG" gives
   * "AB*HIJKL*PQR*YZabcdefghi*.*".
   */
  protected String createRdrWildcardExpression(String filename, boolean matchEye) {
	    filename = extractFilename(filename);
	    if (!isProductNameFormatted(filename)) {
	      throw new IllegalArgumentException("MslMosaicOdsW10nImageFileFinder" +
	          "::createRdrPattern(): File name is not of the correct format.  " +
	          "Cannot continue.");
	    }

	    String instrumentCat = extractInstrumentCategory(filename);
	    boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);

		String wildcard_1 = "*";
		String wildcard_2 = "*";
		String wildcard_3 = "*";
		String wildcard_4 = "*";
		String wildcard_5 = "*";
		
	    boolean preserveEye = matchEye || !isInstrumentStereo;

	    // Keep fixed segments of the file name, wildcard the rest
	    String part_1 = filename.substring(0, 2);
	    String part_2 = filename.substring(7, 12);
	    String part_3 = filename.substring(15, 18);
		String part_4 = filename.substring(24, 35);

	    StringBuffer buffer = new StringBuffer();

	    buffer.append(part_1).append(wildcard_1).
	    	append(part_2).append(wildcard_2).
	    	append(part_3).append(wildcard_3).
	    	append(part_4).append(wildcard_4).
	    	append(".").append(wildcard_5);

	    return buffer.toString();
	  }

  /**
   * Returns rdrPath when it is already a source type. Otherwise it takes the first source-type
   * match from the root search whose thumbnail and nominal flags equal the input's, or null if
   * none matches. Here the root string passed to grabMatchingRdr is a URL.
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
    // Sols outside the 0..99999 range set by initSolRange are rejected with code -3027.
    // filterVersions defaults to true.
    if (_solRange.isRangeDefined()) {
      if (!_solRange.contains(solVal)) {
        throw new FileFinderException("Invalid sol parameter in request: " + 
            solVal, -3027);
      }
    }

    String sol = formatSol(solVal);

    boolean filterVersion = true;
    Object value = request.getParameter("filterVersions");
    if (value != null) {
      filterVersion = Boolean.parseBoolean(value.toString());
    }

    List solEdrs = getEdrsForSol(sol, filterVersion);
    // Locations from the service are passed through without slash cleanup.
    List edrs = solEdrs; 
    EdrResult result = new EdrResult(request, this, edrs);

    return result;
  }

  /**
   * Each EDR maps to its best-version RDR list, with the EDR itself inserted at index 0.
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

      rdrs = rdrList;
      
      result.addAllRdrs(edrFile, rdrs, false);
    }

    return result;
  }

  protected void initSolRange() {
    // The bounds 0 and 99999 match the five-digit range that formatSol pads to.
    _solRange = new SolRange(0, 99999, 1, true);
  }

  /**
   * Integer.MIN_VALUE gives "N/A", and any other value outside 0..99999 gives "UNK". Valid sols
   * are zero-padded, so 7 gives "00007".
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

  // Root must end with '/' and be a valid URL
  public void setRoot(String newRoot) throws FileFinderException { 
	  if (!newRoot.endsWith(slash)) {
		  newRoot += slash;
	  }
	  URL rootUrl = null;
	  try {
		 rootUrl = new URL(newRoot);
	  } catch (MalformedURLException muEx) {
		  throw new FileFinderException("Root location '" + 
				  newRoot + "' is not a valid URL.", -3024);
	  }
	  _treeRootStr = newRoot;
	  _treeRootUrl = rootUrl;
  }

  public URL getRootUrl() {
      return _treeRootUrl;
  }
  public boolean isLocal() {
	  // Product locations are remote URLs, never local files.
	  return false;
  }
}
