/*
 * Adapts the local OCS image finder to tile products: the constructor swaps in tile-specific
 * grouping and best-of-key helpers, getEdrRegex supplies a cached tile filename pattern, and both
 * search-directory methods expand each location into edr, tdr and trdr subdirectories, always in
 * that order. Camera-spec matching is handed to M20TileFilenameRegex.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.FileFinderException;

public class M20OcsLocalTileImageFileFinder 
extends M20OcsLocalImageFileFinder
{

  protected static final String path_entry_edr = "edr";
  protected static final String path_entry_tdr = "tdr";
  protected static final String path_entry_trdr = "trdr";
  /**
   * Each prefix has a slash at both ends, so appending it after a sol yields sol, slash, ids,
   * slash, entry, slash.
   */
  protected static final String path_prefix_edr = M20OcsLocalImageFileFinder.slash + "ids" + M20OcsLocalImageFileFinder.slash + path_entry_edr + M20OcsLocalImageFileFinder.slash;
  protected static final String path_prefix_tdr = M20OcsLocalImageFileFinder.slash + "ids" + M20OcsLocalImageFileFinder.slash + path_entry_tdr + M20OcsLocalImageFileFinder.slash;
  protected static final String path_prefix_trdr = M20OcsLocalImageFileFinder.slash + "ids" + M20OcsLocalImageFileFinder.slash + path_entry_trdr + M20OcsLocalImageFileFinder.slash;

  public static final String TYPE_IDENTIFIER = "M20_ECAMTILE_OCS_LOCAL";


  public M20OcsLocalTileImageFileFinder (String root) 
    throws FileFinderException 
  {
    // The parent constructor runs first and sets its own helpers; the two assignments below then
    // replace them.
    super (root);

    //// Re-instantiate the group identifier and best-of-key generator
    //// members to be their corresponding tile type.
    _groupIdentifier = new M20TileGroupIdentifier (this);
    _bestOfKeyGen = new M20TileBestOfKeyGenerator (this);
  }


  /**
   * Regular expression for tile EDR filenames, built once and cached.
   */
  public String getEdrRegex () {
// The pattern is built on the first call and reused afterwards, so the extension regex is read
// only once.
if (instanceEdrRegex == null) {
    String extensionRegex = null;

    extensionRegex = getEdrExtensionRegex ();

    // The fixed-width parts add up to a 54-character stem whose 48th character must be an
    // underscore. One more character and the extension then follow.
    instanceEdrRegex = 
        "[A-Z]{2}" +
        "\\w" +
        "\\w" +
        "\\w{4}" +
        "\\w" +
        "[0-9_]{10}" +
        "\\w" +
        "\\p{Digit}{3}" +
        "[A-Z]{3}" +
        "\\w" +
        "\\w" +
        "\\w{3}" +
        "\\w{4}" +
        "\\w{9}" +
        "\\w{3}_" +
        "\\w" +
        "\\w{2}" +
        "\\w" +
        "\\w{2}" +
        "." +
        extensionRegex;
} // end null check

    return (instanceEdrRegex);
  }


  public String getType () {
    return (TYPE_IDENTIFIER);
  }


  protected String [] getEdrSearchDirs (String sol) {
    // For a sol of 00123 the first entry is root, slash, 00123, slash, ids, slash, edr, slash.
    String edrSearchDirStr = _treeRootStr + slash + sol + path_prefix_edr;
    String tdrSearchDirStr = _treeRootStr + slash + sol + path_prefix_tdr;
    String trdrSearchDirStr = _treeRootStr + slash + sol + path_prefix_trdr;

    String [] searchDirStrs = new String [] {
      edrSearchDirStr,
      tdrSearchDirStr,
      trdrSearchDirStr
    };

    return (searchDirStrs);
  }


  protected String [] getRdrSearchDirs (String parent, String instrDir) {
    // Here the product type comes before instrDir, giving parent/edr/instrDir/ and so on.
    String edrSearchDirStr = parent + slash + path_entry_edr + slash + instrDir + slash;
    String tdrSearchDirStr = parent + slash + path_entry_tdr + slash + instrDir + slash;
    String trdrSearchDirStr = parent + slash + path_entry_trdr + slash + instrDir + slash;

    String [] searchDirStrs = new String [] {
      edrSearchDirStr,
      tdrSearchDirStr,
      trdrSearchDirStr
    };

    return (searchDirStrs);
  }



  protected String getCameraSpecRegexStr (String filename) {
    return (M20TileFilenameRegex.getCameraSpecRegexStr (filename));
  }

}
