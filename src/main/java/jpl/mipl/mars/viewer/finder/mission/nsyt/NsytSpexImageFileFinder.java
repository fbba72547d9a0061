package jpl.mipl.mars.viewer.finder.mission.nsyt;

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
 * Local-filesystem finder for SPEX products laid out as root + sol + [mipl/]edr|rdr + instrument.
 * Paths are joined with File.separator, so the prefix tests below only match paths in the
 * platform's separator form.
 */
public class NsytSpexImageFileFinder extends NsytImageFileFinder {

  private final String className_ = "NsytSpexImageFileFinder";
  
  public static final String TYPE_IDENTIFIER = "NSYT_SPEX";
  
  //
  // This loops through the following paths to hopefully find the data:
  //  1.  "/mipl/edr/"
  //  2.  "/edr/"
  //  3.  "/mipl/rdr/"
  //  4.  "/rdr/"
  // 
  protected final String slash = File.separator;
  protected final String path_prefix_edr_with_mipl = slash + "mipl" + slash + "edr" + slash;
  protected final String path_prefix_rdr_with_mipl = slash + "mipl" + slash + "rdr" + slash;
  protected final String path_prefix_edr_without_mipl = slash + "edr" + slash;
  protected final String path_prefix_rdr_without_mipl = slash + "rdr" + slash;
  
  /**
   * When false, a missing sol directory is skipped quietly; only when true does it stop the search
   * with code -3011.
   */
  protected boolean _missingDirectoryIsError = false;
  
  /**
   * 
   * @param newRoot  root to the NSYT lava tree
   * @throws FileFinderException
   */
  public NsytSpexImageFileFinder(String newRoot) 
    throws FileFinderException 
  {
    super(newRoot);
    return;
  }

  /**
   * Returns the search type of the finder.
   * 
   * @return String depicting the search type of the finder
   */
  @Override
  public String getType() { return TYPE_IDENTIFIER; }
  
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
    String path_edr_str = null, path_base_str = null;
    File path_base = null, path_edr = null;
    String[] contents = null;
    String filename = null;
    Matcher matcher = null; // for edr path pattern
    String[] edrSearchPaths = null;
    List edrList = new Vector();
    String[] searchPathCopy = null;
    
    // Build lists containing the same path options
    edrSearchPaths = new String[] { 
      path_prefix_edr_with_mipl, path_prefix_edr_without_mipl
    };
    
    // Loop through the given SOL search roots
    searchPathCopy = edrSearchPaths;
    // Both EDR roots are searched and their hits are appended to one list, so a product present
    // under both appears twice unless the version filter drops it.
    for (String edrSearchPath : searchPathCopy) {
      // Create the base path
      path_base_str = _treeRootStr + sol + edrSearchPath;
      // The existence check uses the absolute file, but the returned entries are built from
      // path_base_str, so they keep the form of the configured root.
      path_base = new File(path_base_str).getAbsoluteFile();
      if ( path_base.exists() ) {
        // search the subdirectories for each instrument
        String[] instrTypes = getInstrumentTypes();
        for (int typeIndex = 0; typeIndex < instrTypes.length; typeIndex++) {
          path_edr_str = path_base_str + instrTypes[typeIndex] + File.separator;
          path_edr = new File(path_edr_str).getAbsoluteFile();
          if ( path_edr.exists() ) {
            // Grab the list of contents 
            contents = path_edr.list();
            for (int j = 0; j < contents.length; j++) {
              // extract the file name
              filename = contents[j];
              //
              // extract the file name and apply the pattern to it
              //
              matcher = _edrPattern.matcher(filename);
              if ( matcher.matches() ) {
                // Type 0 reads the name in EDR form. Only source-type products are kept, so
                // derived products stored beside them are skipped.
                String type = extractImageType(filename, (short) 0);
                if ( isTypeSource(type) ) {
                  edrList.add( path_edr_str + filename);
                }
              }
            } // end "for"
          }
        } // end category "for"
      } else {
        if (_missingDirectoryIsError) {
          throw new FileFinderException("Path base '" + path_base_str + " "
              + "does not exist.  Cannot proceed.", 
              -3011
          );
        }
      }
    } // end inner for
   
    //
    // Filter the versions based on what was given as an argument
    // to this method.
    //
    if (filterVersion) {
      // The version filter picks the best version of each EDR; with filterVersion false every
      // matching version is returned.
      edrList = getBestRdrs(edrList);
    }
    
    return edrList;
  }

  
  /**
   * Returns a list of corresponding RDR files based on the
   * given EDR filename. 
   * 
   * NOTE:  this method also filters out RDRs whose thumbnail state
   *        differs from the EDR's
   * 
   * @param  edrFile  String containing the full or partial path of the EDR. 
   * @param  sol  String containing the sol directory
   * @return      List of RDR productes
   */
  public List getRdrsForEdr(String edrFile, String sol) 
    throws FileFinderException 
  {
    String path_rdr_str = null, path_base_str = null;
    File path_base = null;
    List rdrList = new Vector(), 
         filteredList = new Vector();
    String instrument = null, sourceType = null, rdrType = null; 
    boolean sourceThumb, rdrThumb;
    Pattern pattern = null;
    String[] rdrTypes = null;
    List rdr_file_paths = null;
    String[] searchPaths = null;
    
    String searchDir = null;
    
    //
    // Extract the instrument type.  
    //
    // ..and error check it
    instrument = extractInstrument(edrFile, (short) 0);
    sourceType = extractImageType(edrFile, (short) 0);
    sourceThumb = isThumbnailType(sourceType);
    // The source type and thumbnail state are computed before this check, so a name without an
    // instrument still goes through extractImageType first.
    if (instrument == null) {
      throw new FileFinderException("Could not extract the instrument type from "
          + "edr path '" + edrFile + "'.", 
          -3013);
    }
    
    // 
    // Create an array containing the two paths
    // to a product location.
    //
    searchPaths = new String[] { 
      path_prefix_rdr_with_mipl, path_prefix_rdr_without_mipl
    };
    
    //
    // SPEX products are all in the same directory, else we would need
    // to grab the list of types for the instumrent and loop
    //
    String[] searchPathCopy = searchPaths;
    for ( String searchPath : searchPathCopy) {
      
      //
      // Put the full path to the product(s) together
      //
      path_base_str = _treeRootStr + sol + searchPath + instrument + slash;
      path_base = new File(path_base_str).getAbsoluteFile();
      if ( path_base.exists() ) {
        //
        // Create a pattern to match to each of the products in the directory
        //
        pattern = createRdrPattern(edrFile);
        
        //
        // Assemble the search directory and attempt to pull a list of matches
        //
        searchDir = path_base_str;
        // Cleared for each root, so each root's matches are thumbnail-filtered once; filteredList
        // keeps collecting across both roots.
        rdrList.clear();
        // An unreadable directory contributes nothing and raises no error.
        if ( new File(searchDir).canRead() ) {
          rdr_file_paths = grabMatchingRdr(searchDir, pattern);
          if (rdr_file_paths.size() > 0) {
            rdrList.addAll(rdr_file_paths);
          }
        }
        
        // Filter thumbnails/non-thumbnails
        for (Iterator it = rdrList.iterator(); it.hasNext(); ) {
          String entry = (String) it.next();
          rdrType = extractImageType(entry, (short) 1);
          rdrThumb = isThumbnailType(rdrType);
          // Keeps only RDRs whose thumbnail state equals the EDR's, so thumbnail EDRs pair with
          // thumbnail RDRs and full frames with full frames.
          if (rdrThumb == sourceThumb) {
            filteredList.add(entry);
          }
        }
      } else {
        if (_missingDirectoryIsError) {
          throw new FileFinderException("Path base '" + path_base_str + " "
              + "does not exist.  Cannot proceed.", 
              -3011
          );
        }
      }
    } // end inner for
    return filteredList;
  }

  
  /**
   * The SOL is encoded as a directory in the product path.  It picks out 
   * the SOL directory by walking up a fixed number of parent directories
   * from the right side of the path.  Given that RDRs are deeper in the
   * tree, a type parameter is passed in to select the distance.
   * 
   * @param  imgPath  String containing path to product of interest
   * @param type  short containing type of file name reference to produce SOL from
   * @return  SOL of the given product
   */
  public String extractSol(String imgPath, short type) {
    String solarDay = null, imgType = null;
    File imgFile = new File(imgPath).getAbsoluteFile();
    File parent = imgFile;
    boolean hasParent = true;
    int i = 0;
    
    imgType = extractImageType(imgPath, type);
    
    // EDR layout: four parents up from "/root/0123/mipl/edr/instr/F" gives instr, edr, mipl, then
    // the sol "0123".
    if ( type == 0) {
      for (i = 0; hasParent && i < 4; i++) {
        parent = parent.getParentFile();
        if (parent == null) {
          hasParent = false;
        }
      }
      if (hasParent) {
        solarDay = parent.getName();
      }
      
    } else if ( isTypeSource(imgType) ) {
      // Same distance as RDR
      for (i = 0; hasParent && i < 6; i++) {
        parent = parent.getParentFile();
        if (parent == null) {
          hasParent = false;
        }
      }
      if (hasParent) {
        solarDay = parent.getName();
      }
      
    } else if ( type == 1 ) {
      // For "/root/0123/mipl/rdr/instr/F" four parents give "0123". Without the mipl segment,
      // three are enough: instr, rdr, 0123.
      for (i = 0; hasParent && i < (imgFile.getPath().contains(path_prefix_rdr_with_mipl) ? 4 : 3); i++) {
        parent = parent.getParentFile();
        if (parent == null) {
          hasParent = false;
        }
      }
      if (hasParent) {
        solarDay = parent.getName();
      }
      
    } else {
      throw new IllegalArgumentException("NsytSpexImageFileFinder::extractSol(): "
          + "Unrecognized type parameter: " + type);
    }
      
    // Running out of parents, because the path is shallower than the layout, yields null rather
    // than a partial name.
    if (!hasParent) {
      solarDay = null;
    }
    return solarDay;
  }
 
  
  /**
   * Given a specified RDR product, this finds its source EDR product in the
   * corresponding sol directory of the local tree.  Source-type products are
   * returned as they are.
   * 
   * @param  rdrPath  String containing the path to the desired rdr
   * @return  String containing the path of the first matching source product, or null
   */
  @Override
  public String getSourceProductPath(String rdrPath) 
    throws FileFinderException 
  {
    StringBuffer buffer = new StringBuffer();
    String source_path = null, type = null, instr = null, sol = null, filename=null;
    boolean isRaw = false;
    List sources = null;
    Pattern pattern = null;
    String source = null;
    
    //
    // Set a few IDs
    //
    filename = extractFilename(rdrPath);
    instr = extractInstrument(rdrPath, (short) 1);
    type = extractImageType(rdrPath, (short) 1);
    
    // If the path string has the "mipl" folder in the directory
    // structure, then let's proceed with that in mind.  Otherwise, it's
    // immaterial.
    boolean usingMiplInPath = rdrPath.contains( path_prefix_rdr_with_mipl );
    String searchPath =
      usingMiplInPath ? path_prefix_edr_with_mipl : path_prefix_edr_without_mipl;
    
    // If the RDR is really an EDR, it kinda stands to reason that we have
    // the answer already..
    if ( isTypeSource(type) ) {
      // Returned before any sol lookup, so source products need no sol directory.
      return rdrPath;
    }
    
    //
    // Extract the sol for this product...
    // and don't continue if we don't have this ID!  
    // 
    sol = extractSol(rdrPath, (short) 1);
    // Without a sol the back path cannot be built, so this is fatal with code -3016.
    if (sol == null || sol.equals("") ) {
      throw new FileFinderException("Could not detemine the SOL for the given "
          + "filename: " + rdrPath, 
          -3016
      );
    }
    //
    // Construct back pointer path to equivalent edr/sol directory structure
    //
    isRaw = this.isTypeNominal(type);
    buffer.append(_treeRootStr).append(sol).append(slash);
    // Nominal products map to the instrument directory. All others map to its "linear"
    // subdirectory.
    if (isRaw) {
      // Raw rdr.. just handle like it's the edr. 
      buffer.append(searchPath).append(instr).append(slash);
    } else {
      // - if linear, then the source is stashed in the linear 
      //   sub-directory of the edr dir...
      buffer.append(searchPath).append(instr).append(slash).append("linear").append(slash);
    }
    source_path = buffer.toString();
    
    //
    // So now that I know the base directory to look into, use the filename to 
    // create a regex pattern and go from there...
    //
    pattern = createRdrPattern(filename);
    sources = grabMatchingRdr(source_path, pattern);

    if (sources.size() == 0) {
        source = null;
    } else {
        // Only the first match is used, in the order grabMatchingRdr returns them; no match gives
        // null.
        source = (String) sources.get(0);
    }
    
    return source;
  }
  
  @Override
  protected void initSolRange() {
    _solRange = new SolRange(0, 9999, 0, false);
    return;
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
    List solEdrs = getEdrsForSol(sol, filterVersion);
    List edrs = removeRedundantSlashes(solEdrs);
    
    EdrResult result = new EdrResult(request, this, edrs);
    return result;
  }
  
  @Override
  public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
    int solVal = request.getSol();
    
    // Check the boundaries
    if ( _solRange.isRangeDefined() && !_solRange.contains(solVal) ) {
      throw new FileFinderException("Invalid sol parameter in request: " + solVal,
          -3027
      );
    }
    String sol = formatSol(solVal);
    
    EdrGroup group = request.getEdrGroup();
    Iterator it = group.iterator();
    WriteableRdrResult result = new RdrResultBase(request);
    while(it.hasNext()) {
      String edrFile = it.next().toString();
      List rdrList = getRdrsForEdr(edrFile, sol);
      // Add the necessary EDR to the list, then 
      // strip redundant slashes from the paths.
      rdrList.add(0, edrFile);
      List rdrs = removeRedundantSlashes(rdrList);
      result.addAllRdrs(edrFile, rdrs, false);
    }
    return result;
  }
    
      
}
