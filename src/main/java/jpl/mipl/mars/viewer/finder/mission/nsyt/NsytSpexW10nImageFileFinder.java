package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

/**
 * Remote variant. Listings come from the NsytW10nService built for _treeRootUrl, and paths are URL
 * strings joined with "/", independent of the platform.
 */
public class NsytSpexW10nImageFileFinder extends NsytImageFileFinder {

  private final String className_ = "NsytSpexW10nImageFileFinder";
  
  /** Property to specify whether a missing directory is treated
   *  as an error.
   */
  public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.ods.failonerror";
  
  /** Property to specify if the user will be authenticated with the resource.
   *  <p/>
   *  Default is true.
   */
  public static final String PROPERTY_AUTHTICATE = "miv.nsyt.w10n.authenticate";
  
  public static final String TYPE_IDENTIFIER = "NSYT_SPEX_W10N";
  
  // The separator
  protected final String slash = "/";
    
  protected boolean _missingDirectoryIsError = false;
  protected boolean _authenticateUser = true;
  protected NsytW10nService _queryInterface;
  protected ThumbnailSelector _thumbnailSelector = null;
  
  
  /**
   * 
   * @param newRoot  root to the NSYT lava tree
   * @throws FileFinderException
   */
  public NsytSpexW10nImageFileFinder(String newRoot) 
    throws FileFinderException 
  {
    // Overrides are read before anything else. A failed credential check aborts construction with
    // -3026 before any service is obtained.
    super(newRoot);
    
    // Check for overrides for creation defaults
    checkOverrides();
    
    // Check if we wish to authenticate user
    checkAuth();
    
    // Get the query interface for the tree root
    _queryInterface = NsytW10nServiceFactory.getService( _treeRootUrl );
    _thumbnailSelector = new RemoteThumbnailSelector();
    return;
    
  }

  /**
   * Returns the search type of the finder.
   * 
   * @return String depicting the search type of the finder
   */
  @Override
  public String getType() { return TYPE_IDENTIFIER; }
  
  protected void testUrl(URL url) throws FileFinderException {
    // Test that the url is reachable
    boolean looksOk = false;
    
    URL topUrl = UrlUtils.getHostPortUrl( url );
    if (topUrl != null) {
      if ( UrlUtils.testUrl(topUrl) ) {
        looksOk = true;
      } 
    }
    
    return;
  }
  
  protected void checkOverrides() {
    String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    // Boolean.parseBoolean gives false for anything but "true", ignoring case, so any other
    // non-empty value turns the flag off.
    if (val != null && !val.equals("")) {
      boolean bVal = Boolean.parseBoolean(val);
      _missingDirectoryIsError = bVal;
    }
  }
    
  protected void checkAuth()
    throws FileFinderException 
  {
    if (_authenticateUser) {
      try {
        // Just launch the interface if it is integrated...
        String location = _treeRootUrl.toString();
        CredentialGetter.create( location );
      } catch (CredentialException cEx) {
        throw new FileFinderException("Could not authenticate user for " 
            + _treeRootUrl.toString(),
            -3026);
      }
    }
  }
  
  @Override
  public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
    int solVal = request.getSol();
    
    // Check the boundaries
    if ( _solRange.isRangeDefined() && !_solRange.contains(solVal) ) {
      throw new FileFinderException("Invalid sol parameter in request: " + solVal,
          -3027
      );
    }
    String sol = formatSol(solVal);
    
    // Check for existence of the filter version argument
    boolean filterVersion = true;
    Object value = request.getParameter("filterVersions");
    if (value != null) {
      filterVersion = Boolean.parseBoolean(value.toString());
    }
    // Locations are passed on as the service returned them, without removeRedundantSlashes.
    List solEdrs = getEdrsForSol(sol, filterVersion);
    
    EdrResult result = new EdrResult(request, this, solEdrs);
    return result;
  }
  
  @Override
  public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
    // Unlike queryEdrs, no sol range check is made here; each EDR's sol comes from its own path.
    EdrGroup group = request.getEdrGroup();
    Iterator it = group.iterator();
    WriteableRdrResult result = new RdrResultBase(request);
    while(it.hasNext()) {
      String edrFile = it.next().toString();
      List rdrList = getRdrsForEdr(edrFile);
      // Add the necessary EDR to the front of the list
      rdrList.add(0, edrFile);
      List rdrs = rdrList;
      result.addAllRdrs(edrFile, rdrs, false);
    }
    return result;
  }
  
  /**
   * Returns a list of EDR source camera products for a 
   * specified sol directory.
   * 
   * @param sol    String with the product of interest's solar day
   * @param filterVersion  boolean 
   * @return      List of String objects with the edr paths.
   */
  public List getEdrsForSol(String sol, boolean filterVersion) 
    throws FileFinderException 
  {
    String filename=null;
    Matcher matcher = null; // for edr path pattern
    List edrList = new Vector();
    boolean doesExist = false;
    
    // Build a list of each of the instrument types
    String[] instrTypes = getInstrumentTypes();
    
    // Loop through the instruments for the sol
    // - set up a reusable query string
    // - catch the exceptions
    URL[] queryUrls = _queryInterface.getEdrQueryUrls( _treeRootUrl, sol, instrTypes );
    for (int i = 0; i < queryUrls.length; i++) {
      doesExist = true;
      if (doesExist) {
        List<FileResource> listContents = null;
        URL queryUrl = queryUrls[i];
        
        // Grab the list of contents 
        try {
          // A failed listing stops everything with -3008 only when _missingDirectoryIsError is
          // set. Otherwise the trace is printed and that instrument adds nothing.
          listContents = _queryInterface.queryFiles( queryUrl );
        } catch(IOException ioEx) {
          if (_missingDirectoryIsError) {
            throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
          }
          ioEx.printStackTrace();
        }
        
        // From the list build a compensatory list of strings
        // - be careful since there may be other products...
        if (listContents != null) {
          for (int j = 0; j < listContents.size(); j++) {
            FileResource potentialProduct = listContents.get( j );
            //
            // extract the file name and apply the pattern to it
            //
            filename = potentialProduct.getName();
            matcher = _edrPattern.matcher(filename);
            if ( matcher.matches() ) {
              String category = null;
              // Names matching the EDR pattern but with no recognizable category are skipped, not
              // fatal.
              try {
                category = extractInstrumentCategory(filename);
              } catch (IllegalArgumentException iaEx) {
                category = null;
              }
              if (category != null) {
                // Extract image type from path
                String type = extractImageType(filename, (short) 0);
                if ( isTypeSource(type) ) {
                  // The resource location is stored, not the bare name, so entries are full
                  // addresses usable by getRdrsForEdr.
                  edrList.add( potentialProduct.getLocation() );
                }
              }
            }
          } // end products "for"
        }
        
        
      }
    
    } // end query urls "for"
   
    //
    // Filter the versions based on what was given as an argument
    // to this method.
    //
    if (filterVersion) {
      edrList = getBestRdrs(edrList);
    }
    
    return edrList;
  }

  
  /**
   * Returns a sorted list of corresponding RDR files based on the
   * given EDR filename. 
   * 
   * NOTE:  this method also filters out:
   *      -  redudant versions
   *      -  thumbnail/full type
   * 
   * @param  edrFile  String containing the full or partial path of the EDR. 
   * @return      List of RDR productes
   */
  public List getRdrsForEdr(String edrFile) 
    throws FileFinderException 
  {
    List rdrList = new Vector();
    List grabbedRdrs = new Vector();
    String instrument = null;
    String sourceType = null, rdrType = null; 
    boolean sourceThumb, rdrThumb, sourceNominal;
    Pattern pattern = null;
    
    //
    // Extract the instrument type.  
    //
    instrument = extractInstrumentCategory(edrFile);
    sourceType = extractImageType(edrFile, (short) 0);
    sourceThumb = isThumbnail(edrFile);
    sourceNominal = isNominal(edrFile);
    
    // Reported as IllegalArgumentException, not FileFinderException, unlike the local finder.
    if (instrument == null) {
      throw new IllegalArgumentException(className_ + ":;" + "getRdrs(): Could not extract the instrument type from "
          + "edr path '" + edrFile + "'.");
    }
    
    //
    // Put the full path to the product(s) together
    //
    // SPEX products are all in the same directory, else we would need
    // to grab the list of types for the instumrent and loop
    //
    
    //
    // Create a pattern to match to each of the products in the directory
    //
    pattern = createRdrPattern(edrFile);
    String wildcardPattern = createRdrWildcardExpression(edrFile, true);
    
    // Pull a list of matches
    //
    URL fileUrl = null;
    try {
        // edrFile may be a plain path; the service then gets a null file URL.
        fileUrl = new URL( edrFile );
    } catch (MalformedURLException muEx) {
        fileUrl = null;
    }
    
    // extract the sol
    int index = edrFile.indexOf(_treeRootStr);
    if (index == -1) {
      throw new IllegalArgumentException(className_ + ":;" + "getRdrs(): Could not extract the sol from "
          + "edr path '" + edrFile + "'.");
    }
    String partA = edrFile.substring(_treeRootStr.length());
    // strip off leading "/" 
    while ( partA.startsWith("/")) {
      partA = partA.substring(1);
    }
    index = partA.indexOf("/");
    String solStr = partA.substring(0, index);
    URL[] queryUrls = null;
    queryUrls = _queryInterface.getRdrQueryUrls( _treeRootUrl, fileUrl, solStr, instrument, wildcardPattern );

    for ( int i = 0; i < queryUrls.length; i++) {
      URL queryUrl = queryUrls[i];
      List<FileResource> listContents = null;
      try {
        // Any listing failure here is fatal with -3008, whatever _missingDirectoryIsError says.
        listContents = _queryInterface.queryFiles( queryUrl );
      } catch(IOException ioEx) {
        throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  "
            + "Cannot proceed.",
            -3008
        );
      }
      
      // A null listing is treated as empty.
      if (listContents == null) {
        // fill with placeholder
        listContents = new ArrayList<FileResource>();
      }
      
      // From the list build a compensatory list of strings
      for (int j = 0; j < listContents.size(); j++) {
        FileResource potentialProduct = listContents.get( j );
        // Keep only if the product filename matches the pattern
        String filename = potentialProduct.getName();
        // The wildcard only narrows the remote query; the exact regex is applied again locally.
        Matcher matcher = pattern.matcher(filename);
        if (matcher.matches() ) {
          String category = null;
          try {
            category = extractInstrumentCategory(filename);
          } catch (IllegalArgumentException iaEx) {
            category = null;
          }
          if (category != null) {
            grabbedRdrs.add( potentialProduct.getLocation() );
          }
        }
      }
            
    } // end for urls
     
    //
    // Filter the rdrs based on thumbnail state
    //
    for (Iterator it = grabbedRdrs.iterator(); it.hasNext();) {
      String entry = (String) it.next();
      rdrType = extractImageType(entry, (short) 1);
      rdrThumb = isThumbnail(entry);
      if (rdrThumb == sourceThumb) {
        rdrList.add(entry);
      }
    } // end for
    
    //
    // Move source-type products to the front of the list
    //
    int size = rdrList.size();
    for (int i = 0; i < size; i++) {
      String entry = (String) rdrList.get(i);
      rdrType = extractImageType(entry, (short) 1);
      if ( isTypeSource(rdrType) ) {
        // Take the source type out of its place
        rdrList.remove(i);
        // Push the source type to the front of the list
        rdrList.add(0, entry);
      }
    } // end loop
    
    // Sort the list
    sortImageList(rdrList);
    
    // Keep the best version of each product
    rdrList = getBestRdrs( rdrList );
    
    //
    // Drop the source product itself
    //
    if ( rdrList.contains(edrFile) ) {
      rdrList.remove(edrFile);
    }
    
    return rdrList;
  }

  /**
   * <p>
   * Builds a wildcard expression matching the RDRs of the given product,
   * for use in the remote queries.
   * </p>
   */
  protected String createRdrWildcardExpression(String filename, boolean matchEye) {
    filename = extractFilename(filename);
    // The path is reduced to its name first, so URLs and full paths are accepted. The format check
    // must pass before the fixed offsets below up to 33 are read.
    if (!isProductNameFormatted(filename)) {
      throw new IllegalArgumentException(className_ + "::" + "createRdrPattern(): "
          + "File name is not of the correct format.  Cannot continue.");
    }
    
    String part_1 = null, part_2 = null, part_3 = null, part_4 = null, stereoWildcard=null;
    String eyeWildcard = "[LRASGXB]";
    String instrumentCat = extractInstrumentCategory( filename );
    
    // Check to see if the stereo instrument ID category calls for fixing the stereo character
    if (_instrumentInfo.isCategoryStereo(instrumentCat) ) {
      stereoWildcard = "[?ASGXB]";
    } else {
      stereoWildcard = "[?ASGXB]";
    }
    
    if (!matchEye) {
      // Wildcard the blob/order, just sub in the eye only
      part_1 = filename.substring(0, 5);
      part_1 = part_1 + eyeWildcard;
    } else {
      // Use the ?/L/R character to give us the eye most likely to be 
      // represented, .
      stereoWildcard = stereoWildcard.replace('?', filename.charAt(4));
      part_1 = filename.substring(0, 4);
      part_1 = part_1 + stereoWildcard;
    }
    // Characters 19–23 and 28 are left to the "*" wildcards. The result looks like part_1 + "*" +
    // chars 5–18 + "*" + chars 24–27 + "*" + chars 29–32 + "*.*".
    part_2 = filename.substring(5, 19);
    part_3 = filename.substring(24, 28);
    part_4 = filename.substring(29, 33);
    
    // Construct the string
    StringBuffer buffer = new StringBuffer();
    buffer.append(part_1).append("*").append(part_2).append("*").append(part_3).append("*").append(part_4).append("*")
          .append(".").append("*");
    return buffer.toString();
  }
  
  @Override
  public String getSourceProductPath(String rdrPath) throws FileFinderException {
    // not implemented
    return null;
  }
 
  @Override
  protected void initSolRange() {
    _solRange = new SolRange(0, 9999, 0, true);
    return;
  }

  /**
   * Returns the part of the path after the last "/".
   */
  @Override
  public String extractFilename(String path) {
    String filename = path;
    int index = path.lastIndexOf( "/" );
    if (index != -1) {
      filename = path.substring(index + 1);
      if (filename == null) {
        filename = path;
      }
    }
    return filename;
  }

}
