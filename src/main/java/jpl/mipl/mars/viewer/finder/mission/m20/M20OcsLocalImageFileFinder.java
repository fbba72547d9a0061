package jpl.mipl.mars.viewer.finder.mission.m20;

import java.io.File;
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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class M20OcsLocalImageFileFinder extends M20ImageFileFinder {
  private final String className_ = "M20OcsLocalImageFileFinder";

  public static final String PROPERTY_FAIL_ON_ERROR = "miv.m20.ocs.failonerror";
  public static final String TYPE_IDENTIFIER = "M20_OCS_LOCAL";

  protected static final String slash = File.separator;

  protected static final String path_entry_sol		= "sol";
  protected static final String path_entry_edr		= "edr";
  protected static final String path_entry_fdr = "fdr";
  protected static final String path_entry_rdr = "rdr";
  protected static final String path_prefix_edr = slash + "ids" + slash + path_entry_edr + slash;
  protected static final String path_prefix_fdr = slash + "ids" + slash + path_entry_fdr + slash;
  protected static final String path_prefix_rdr = slash + "ids" + slash + path_entry_rdr + slash;


  //// These flags control what happens when the higher level directory 
  //// for a search cannot be found.  In one case it may be a critical
  //// error and for another case it might be just a warning.
  protected boolean _missingDirectoryIsError = false;
  protected boolean _missingDirectoryIsWarning = false;
  

  protected DecimalFormat _ocsSolFormatter;


  protected ThumbnailSelector _thumbnailSelector;

  protected boolean _doyModeEnabled;
  public static final int SOL_DOY_MIN = 1;
  public static final int SOL_DOY_MAX = 366;
  protected String _solOrDoyMarker; // either "sol" or the numeric tree root directory name

  protected static final String FORMAT_SOL = "00000";
  protected static final String FORMAT_DOY = "#000";


  public M20OcsLocalImageFileFinder (String newRoot) throws FileFinderException {
    super (newRoot);
    checkOverrides ();
    _thumbnailSelector = new RemoteThumbnailSelector ();
  }


  /**
   * Extended version checks system properties for overrides that might
   * provide additional test functionality.
   */
  protected void checkOverrides () {
    String val;
    boolean bVal;

    //// Missing Directory is Error
    ////
    //// Note if the directory exists but has no files, no error will
    //// result.
    val = System.getProperty (PROPERTY_FAIL_ON_ERROR);
    if (val != null && !val.equals ("")) {
      bVal = Boolean.parseBoolean (val);
      _missingDirectoryIsError = bVal;
    }
  }



  public String getType () { return (TYPE_IDENTIFIER); }



  public String [] getInstrumentPaths () {
    return (M20OcsInstrumentPaths.getImagingPaths ());
  }


  /**
   * Search directories for the given sol, in order: edr, fdr, rdr.
   */
  protected String [] getEdrSearchDirs (String sol) {
    String edrSearchDirStr = _treeRootStr + slash + sol + path_prefix_edr;
    String fdrSearchDirStr = _treeRootStr + slash + sol + path_prefix_fdr;
    String rdrSearchDirStr = _treeRootStr + slash + sol + path_prefix_rdr;

    String [] searchDirStrs = new String [] {
      edrSearchDirStr,
      fdrSearchDirStr,
      rdrSearchDirStr
    };

    return (searchDirStrs);
  }


  protected String [] getRdrSearchDirs (String parent, String instrDir) {
    String edrSearchDirStr = parent + slash + path_entry_edr + slash + instrDir + slash;
    String fdrSearchDirStr = parent + slash + path_entry_fdr + slash + instrDir + slash;
    String rdrSearchDirStr = parent + slash + path_entry_rdr + slash + instrDir + slash;

    String [] searchDirStrs = new String [] {
      edrSearchDirStr,
      fdrSearchDirStr,
      rdrSearchDirStr
    };

    return (searchDirStrs);
  }



  public List getEdrsForSol (String sol, boolean filterVersion)
    throws FileFinderException
  {
    String path_edr_str = null;
    File path_edr = null;
    String filename = null;
    String edrRegex = null;
    getEdrPattern ();
    List<String> matchList = null;
    List edrList = new Vector ();


    //// The search path has an edr, an fdr and an rdr part under the
    //// sol directory.
    String [] searchDirStrs = getEdrSearchDirs (sol);

    for (String searchDirStr : searchDirStrs) {
      File path_base = new File (searchDirStr).getAbsoluteFile ();
      
      //// See if the base directory exists.  If it does not, then either fail
      //// due to error, warning, or just carry on and assume other parts of
      //// the tree are valid.
      checkDir: {
        if (!path_base.exists ()) {
          if (_missingDirectoryIsError) {
            throw new FileFinderException ("Path base '" + searchDirStr + 
                " does not exist.  Cannot proceed.", 
                -3011);
          }
          else if (_missingDirectoryIsWarning) {
            System.err.println ("Path base '" + searchDirStr + 
                " does not exist.  Aborting query.");
          }
          else {
            break checkDir;
          }
        }
      
        String [] instrPaths = getInstrumentPaths ();
        for (int xx = 0; xx < instrPaths.length; xx++) {
          path_edr_str = searchDirStr + instrPaths [xx] + File.separator;
          path_edr = new File (path_edr_str).getAbsoluteFile ();
        
          if (path_edr.exists ()) {
            edrRegex = getEdrRegex ();
            matchList = _directorySearcher.searchRegex (path_edr, edrRegex);

            for (Iterator it = matchList.iterator (); it.hasNext (); ) {
              filename = (String) it.next ();

              //// Files whose instrument category cannot be extracted
              //// are skipped.
              String category = null;
              try {
                category = extractInstrumentCategory (filename);
              }
              catch (IllegalArgumentException iaEx) {
                category = null;
              }

              if (category == null) {
                continue;
              }

              String type = extractImageType (filename, (short) 0);
              if (isTypeSource (type)) {
                String filepath = path_edr_str + filename;

                //// Remove redundant slashes and add any resulting filepath
                //// to the List.
                filepath = filepath.replaceAll ("/++", "/");
                filepath = filepath.replaceAll ("\\\\++", "\\\\");
                edrList.add (filepath);
              }
            } // end search results
          } // end of instrument specific path exists
        } // end instrument
      } // end check dir
    } // end sol related dirs

    if (filterVersion) {
      edrList = getBestRdrs (edrList);
    }

    return (edrList);
  }



  /**
   * @param edrFile
   * @return List of RDR associated with an EDR.  This List lists all RDRs
   *     that match the thumbnail status of the EDR, with source type
   *     records moved ahead of the others before the best versions are
   *     selected and sorted.
   */
  public List getRdrsForEdr (String edrFile) 
    throws FileFinderException
  {
    List rdrList = new Vector ();
    List grabbedRdrs = new Vector ();
    String rdrType = null;
    String instrument = extractInstrumentCategory (edrFile);
    String edrType = extractImageType (edrFile, (short) 0);
    boolean sourceThumb = isThumbnail (edrFile);
    boolean sourceRaw = isNominal (edrFile);
    Pattern pattern = null;

    if (instrument == null) {
      throw new IllegalArgumentException ("M20OcsLocalImageFileFinder::getRdrs(): " +
          "Could not extract the instrument type from edr path '" + 
          edrFile + "'.");
    }

    String instrumentDir = null;
    pattern = createRdrPattern (edrFile);

    File edrFileFile = new File (edrFile);
    File parent = edrFileFile.getParentFile ();
    instrumentDir = (parent != null) ? parent.getName () : null;

    if (parent != null) {
      parent = parent.getParentFile ();
      if (parent != null) {
        parent = parent.getParentFile ();
      }
    }

    if (parent == null) {
      throw new FileFinderException ("M20OcsLocalImageFileFinder::getRdrs(): " +
          "Missing a parent directory!", 
          -3011);
    }

    String [] searchDirStrs = getRdrSearchDirs (parent.getPath (), instrumentDir);
    List curGrabbedRdrs = null;
    File searchDir = null;

    for (int xx = 0; xx < searchDirStrs.length; xx++) {
      String curSearchDirStr = searchDirStrs [xx];
      searchDir = new File (curSearchDirStr);

      if (!searchDir.exists ()) {
        if (_missingDirectoryIsError) {
          throw new FileFinderException ("M20OcsLocalImageFileFinder::getRdrs(): " +
              "Could not find rdr directory:\n" + 
              searchDir.getAbsolutePath (), 
              -3011);
        }
        else if (_missingDirectoryIsWarning) {
          System.err.println ("Warning: File finder '" + getType () + 
            "' could not find directory during RDR " + "search: \n" + 
            searchDir.getAbsolutePath ());
        }
      }
      else if (!searchDir.isDirectory ()) {
        if (_missingDirectoryIsError) {
          throw new FileFinderException ("M20OcsLocalImageFileFinder::getRdrs(): " +
              "Expected directory but found a file:\n" + 
              searchDir.getAbsolutePath (), 
              -3011);
        }
        else if (_missingDirectoryIsWarning) {
          System.err.println ("Warning: File finder '" + getType () + 
              "' found file but expected directory:\n" + 
              searchDir.getAbsolutePath ());
          return (rdrList);
        }
      }
      else {
        curGrabbedRdrs = grabMatchingRdr (searchDir.getAbsolutePath (), pattern);
        if (curGrabbedRdrs != null && !curGrabbedRdrs.isEmpty ()) {
          grabbedRdrs.addAll (curGrabbedRdrs);
        }
      }
    }


    String entry = null;
    List bestRdrs = null;
    for (Iterator it = grabbedRdrs.iterator (); it.hasNext (); ) {
      entry = (String) it.next ();
      
      //// Remove redundant slashes and add any resulting filepath
      //// to the List.
      entry = entry.replaceAll ("/++", "/");
      entry = entry.replaceAll ("\\\\++", "\\\\");

      rdrType = extractImageType (entry, (short) 1);
      boolean rdrThumb = isThumbnail (entry);

      if (rdrThumb == sourceThumb) {
        rdrList.add (entry);
      }
    } // end create rdr list

    //// Re-order list so that source type products come first.
    int size = rdrList.size ();
    for (int xx = 0; xx < size; xx++) {
      entry = (String) rdrList.get (xx);
      rdrType = extractImageType (entry, (short) 1);

      if (isTypeSource (rdrType)) {
        rdrList.remove (xx);
        rdrList.add (0, entry);
      }
    }

    bestRdrs = getBestRdrs (rdrList);

    sortImageList (bestRdrs);

    //// Remove the edrFile from this list if it was found; queryRdrs()
    //// adds it back at the front of the list.
    if (bestRdrs.contains (edrFile)) {
      bestRdrs.remove (edrFile);
    }

    return (bestRdrs);
  }



  public String getSourceProductPath (String rdrPath) 
    throws FileFinderException
  {
    String source_path = null;
    String type = null;
    String instr = null;
    String sol = null;
    String filename = null;
    boolean isRaw = false;
    boolean isThumb = false;
    List sources = null;
    Pattern pattern = null;
    String otherName = null;
    String source = null;


    //// Regardless of what we were given, first determine the
    //// processing type, since this helps determine the best course of
    //// action.
    filename = extractFilename (rdrPath);
    instr = extractInstrument (rdrPath, (short) 1);
    type = extractImageType (rdrPath, (short) 1);
    if (isTypeSource (type)) {
      return (rdrPath);
    }


    isThumb = isThumbnail (filename);
    isRaw = isNominal (filename);
    source_path = _treeRootStr;


    //// Search the tree for products matching this filename, then pick
    //// the source product with the same thumbnail and nominal status.
    pattern = createRdrPattern (filename);
    sources = grabMatchingRdr (source_path, pattern);

    if (sources.size () == 0) {
      source = null;
    }
    else {
      Iterator it = sources.iterator ();
      boolean done = false;

      while (!done && it.hasNext ()) {
        otherName = (String) it.next ();
        String otherType = extractImageType 
          (otherName, (short) 0);

        if (isTypeSource (otherType)) {
          boolean otherThumb = isThumbnail (otherName);
          boolean otherRaw = isNominal (otherName);

          if (isThumb == otherThumb && isRaw == otherRaw) {
            source = otherName;
            done = true;
          }
        }
      }
    }

    return (source);
  }



  public EdrResult queryEdrs (EdrQuery request) throws FileFinderException {
    String sol = null;
    int solVal = request.getSol ();

    if (_solRange.isRangeDefined () && !_solRange.contains (solVal)) {
      throw new FileFinderException ("Invalid sol parameter in request: " + solVal, 
          -3027);
    }

    sol = formatSol (solVal);

    //// Filtering is by default enabled.  However, it can be explicitly
    //// disabled though the parameter named "filterVersions".
    boolean filterVersion = true;
    Object value = request.getParameter ("filterVersions");
    if (value != null) {
      filterVersion = Boolean.parseBoolean (value.toString ());
    }
    List solEdrs = getEdrsForSol (sol, filterVersion);

    List edrs = removeRedundantSlashes (solEdrs);
    EdrResult result = 
      new EdrResult (request, this, edrs);

    return (result);
  }


  public RdrResult queryRdrs (RdrQuery request) throws FileFinderException {
    EdrGroup group = request.getEdrGroup ();
    String edrFile = null;
    Iterator it = group.iterator ();

    WriteableRdrResult result = 
      new RdrResultBase (request);

    //// Each EDR in the group is used to get an RDR List, with the EDR
    //// itself placed at the front.
    while (it.hasNext ()) {
      edrFile = it.next ().toString ();
      List rdrList = getRdrsForEdr (edrFile);
      rdrList.add (0, edrFile);
      List rdrs = removeRedundantSlashes (rdrList);
      result.addAllRdrs (edrFile, rdrs, false);
    }

    return (result);
  }



  /**
   * Updates values pertaining to whether or not the base directory of the
   * working tree is a sol or a doy, and prepares settings accordingly.
   *
   */
  protected void determineIfSolOrDoy () {
    _doyModeEnabled = false;
    _solOrDoyMarker = "sol";

    String treeRoot = _treeRootStr;
    while (treeRoot.endsWith (slash)) {
      treeRoot = treeRoot.substring (0, treeRoot.length () - 1);
    }

    int lastIndex = treeRoot.lastIndexOf (slash);
    
    if (lastIndex != -1) {
      String parentDirOnly = treeRoot.substring (lastIndex + 1);

      //// See if the base directory name of the working tree is a number.
      boolean solIsReallyANumber = false;
      try {
        Integer.parseInt (parentDirOnly);
        solIsReallyANumber = true;
      }
      catch (NumberFormatException nfEx) {
        solIsReallyANumber = false;
      }

      if (solIsReallyANumber) {
        _doyModeEnabled = true;
        _solOrDoyMarker = parentDirOnly;
      }
    }
  }


  protected void initSolRange () {
    determineIfSolOrDoy ();
    _solRange = _doyModeEnabled ? 
      new SolRange (SOL_DOY_MIN, SOL_DOY_MAX, 1, true, 
          "DOY", 
          "DOY", 
          "Day of Year") : 
      new SolRange (0, 99999, 
          1, true);
  }



  public String formatSolDoy (int sol) {
    String solStr = null;

    if (sol == Integer.MIN_VALUE) {
      solStr = "N/A";
    }
    else if (sol == -1) {
      solStr = "UNK";
    }
    else if (sol < SOL_DOY_MIN || sol > SOL_DOY_MAX) {
      solStr = "UNK";
    }
    else {
      if (_ocsSolFormatter == null) {
        _ocsSolFormatter = new DecimalFormat (FORMAT_DOY);
      }
      solStr = _ocsSolFormatter.format (sol);
    }

    return (solStr);
  }


  public String formatSol (int sol) {
    String solStr = null;

    if (sol == Integer.MIN_VALUE) {
      solStr = "N/A";
    }
    else if (sol == -1) {
      solStr = "UNK";
    }
    else if (_doyModeEnabled) {
      solStr = formatSolDoy (sol);
    }
    else if (sol < 0 || sol > 99999) {
      solStr = "UNK";
    }
    else {
      if (_ocsSolFormatter == null) {
        _ocsSolFormatter = new DecimalFormat (FORMAT_SOL);
      }
      solStr = _ocsSolFormatter.format (sol);
    }

    return (solStr);
  }


  public String getEdrThumbnail (String edrPath, List searchList) {

    if (FileResourceUtils.isLocal (edrPath)) {
      return (super.getEdrThumbnail (edrPath, searchList));
    }
    else {
      return (_thumbnailSelector.getEdrThumbnail (this, edrPath, searchList));
    }
  }


  public boolean isLocal () { return (true); }

}
