package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class NsytMosaicFlatImageFileFinder
extends NsytMosaicImageFileFinder {

    private final static String className_
      = NsytMosaicFlatImageFileFinder.class.getSimpleName();

    /**
     * Magic string that identifies this type of MarsImageFileFinder.
     * Supports FileFinderManager modularity.
     */
    public static final String TYPE_IDENTIFIER
      = "NSYT_MOSAIC_FLAT";

    /**
     * "/" under Unix or "\" under Windows OS.
     */
    protected final String slash
      = java.io.File.separator;

    /**
     * This finder treats a missing or non-directory RDR search path as an error unless the field
     * is changed.
     */
    protected boolean _missingDirectoryIsError = true;

    public NsytMosaicFlatImageFileFinder(String newRoot)
      throws FileFinderException {
      super(newRoot);
    }

    @Override
    public String getType() {
      return(TYPE_IDENTIFIER);
    }

    /**
     * Each entry returned is a path under the tree root with collapsed separators. With
     * filterVersion set, only the best versions are kept, as chosen by getBestRdrs.
     */
    public List getEdrs(boolean filterVersion)
      throws FileFinderException {

      String[] contents = null;
      String filename = null;
      Matcher matcher = null;
      List edrList = new Vector();

      // Make sure we end with a slash.
      String directory = _treeRoot.getAbsolutePath();

      if (!directory.endsWith(File.separator)) {
        directory = directory + File.separator;
      }

      // _treeRoot must be an existing, readable directory, since File.list returns null otherwise.
      // Only its direct entries are scanned, not subdirectories.
      contents = _treeRoot.list();

      for (int j = 0; j < contents.length; j++) {
        // Each file is an EDR.
        // Check for pattern matching before adding to return List.
        filename = contents[j];
        matcher = _edrPattern.matcher(filename);

        if (matcher.matches()) {
          String category = null;

          // Before we can continue, the EDR instrument category needs to
          // match the type we have set...
          try {
            // A file whose instrument category cannot be extracted is skipped, so one bad name
            // does not abort the whole listing.
            category = extractInstrumentCategory(filename);
          }
          catch (IllegalArgumentException iaEx) {
            category = null;
          }

          if (category != null) {
            String type = extractImageType(filename, (short) 0);

            if (isTypeSource(type)) {
              String filepath = directory.concat(filename);
              // This collapses runs of separators, so "/data//x" becomes "/data/x" and "a\\\b"
              // becomes "a\b". The replacement "\\\\" yields one literal backslash.
              filepath = filepath.replaceAll("/++", "/");
              filepath = filepath.replaceAll("\\\\++", "\\\\");

              edrList.add(filepath);
            }
          }
        }                                  // End if pattern matches.
      }

      if (filterVersion) {
        edrList = getBestRdrs(edrList);
      }

      return(edrList);
    }

    /**
     * Looks for rdrs in the directory that holds the edr.
     *
     * @return - List of String objects, each being an rdr absolute path
     */
    public List getRdrsForEdr(String edrFile)
      throws FileFinderException {

      List rdrList = new Vector();
      List grabbedRdrs = new Vector();

      /* An EDR for an instrument pair (ie MAHLI thumb)
      * allows duplicate SBUN, NINT, and so has added
      * rdr restriction that RDR and EDR should be both
      * be thumb, or both not.
      */
      String instrument = extractInstrumentCategory(edrFile);
      // An EDR and an RDR may share SBUN and NINT, so only RDRs whose thumbnail status equals the
      // EDR's are kept.
      boolean sourceThumb = isThumbnail(edrFile);

      Pattern pattern = null;

      if (instrument == null) {
        throw(new IllegalArgumentException(className_
            + ":;getRdrs(): Could not "
            + "extract the instrument type from edr path '"
            + edrFile + "'."));
      }

      // Process the EDR filename.
      // Only look for RDRs with the same mission, instrument,
      // product type, timestamp, etc.
      pattern = createRdrPattern(edrFile);

      // If it has no parent, we have a problem.
      // It should have one.
      File edrFileFile = new File(edrFile);

      File parent = edrFileFile.getParentFile();

      // A bare file name with no directory part has no parent and fails here with code -3011.
      if (parent == null) {
        throw(new FileFinderException(className_
            + "::getRdrs(): Missing a parent directory!",
            -3011));
      }

      // The only place searched is the EDR's own directory.
      String rdrSearchDirStr = parent + slash;
      // Directories to search for rdrs of this edr.
      String[] searchDirStrs
        = {
              rdrSearchDirStr
          };

      for (int i = 0; i < searchDirStrs.length; i++) {
        String curSearchDirStr = searchDirStrs[i];
        File searchDir = new File(curSearchDirStr);

        // When missing directories are tolerated, a warning is printed and an empty list returns
        // at once, and any later search directories go unchecked.
        if (!searchDir.exists()) {
          if (_missingDirectoryIsError) {
            throw(new FileFinderException(className_
                + "::getRdrs(): Could not "
                + "find rdr directory:\n"
                + searchDir.getAbsolutePath(),
                -3011));
          }
          else {
            System.err.println("Warning: File finder '"
              + getType()
              + "' could not find rdr directory: \n"
              + searchDir.getAbsolutePath());

            return(rdrList);
          }
        }
        else if (!searchDir.isDirectory()) {
          if (_missingDirectoryIsError) {
            throw(new FileFinderException(className_
                + "::getRdrs(): Expected "
                + "directory but found a file:\n"
                + searchDir.getAbsolutePath(),
                -3011));
          }
          else {
            System.err.println("Warning: File finder '"
              + getType()
              + "' found file but expected directory:\n"
              + searchDir.getAbsolutePath());

            return(rdrList);
          }
        }                                  // End if exists dir, isDir.
        // Path is ok.
        List curGrabbedRdrs
          = grabMatchingRdr(
              searchDir.getAbsolutePath(), pattern);

        if (curGrabbedRdrs != null
          && !curGrabbedRdrs.isEmpty()) {
          grabbedRdrs.addAll(curGrabbedRdrs);
        }
      }                                    // End for each rdr search dir string.

      // Okay, got our set of RDRs, so we should convert to a List
      // of rdr strings, de-redundanting and converting single slashes.
      Iterator it = grabbedRdrs.iterator();

      while (it.hasNext()) {
        String entry = (String) it.next();
        entry = entry.replaceAll("/++", "/");
        entry = entry.replaceAll("\\\\++", "\\\\");

        extractImageType(entry, (short) 1);
        boolean rdrThumb = isThumbnail(entry);

        if (rdrThumb == sourceThumb) {
          rdrList.add(entry);
        }
      }

      int size = rdrList.size();

      // Make the 0th element be the source image.
      for (int i = 0; i < size; i++) {
        String entry = (String) rdrList.get(i);
        String rdrType = extractImageType(entry, (short) 1);

        if (isTypeSource(rdrType)) {
          rdrList.remove(i);
          rdrList.add(0, entry);
        }
      }

      sortImageList(rdrList);

      // Remove edr from its own rdr list.
      if (rdrList.contains(edrFile)) {
        rdrList.remove(edrFile);
      }

      return(rdrList);
    }

    /**
     * Searches the tree root for rdrs matching the edr.
     *
     * @return - List of String objects, each being an rdr absolute path
     */
    public List getRdrsForEdrNsytMipl(String edrFile)
      throws FileFinderException {

      List rdrList = new Vector();

      String instrument = extractInstrument(edrFile, (short) 0);
      String sourceType = extractImageType(edrFile, (short) 0);
      int geoType = extractGeometryType(edrFile);
      isTypeSource(sourceType);
      boolean isNominal = (geoType == 0);
      isTypeNominal(sourceType);

      Pattern pattern = null;

      if (instrument == null) {
        throw(new IllegalArgumentException("NsytFlatImageFileFinder"
            + "::getRdrs(): Could not extract the instrument type "
            + "from edr path '" + edrFile + "'."));
      }

      // Process the EDR filename.
      // Only look for RDRs with the same mission, instrument,
      // product type, timestamp, etc.
      pattern = createRdrPattern(edrFile);

      List grabbedRdrs
        = grabMatchingRdr(_treeRootStr, pattern);

      Iterator it = grabbedRdrs.iterator();

      while (it.hasNext()) {
        String entry = (String) it.next();
        entry = entry.replaceAll("/++", "/");
        entry = entry.replaceAll("\\\\++", "\\\\");

        String rdrType = extractImageType(entry, (short) 1);
        isThumbnailType(rdrType);

        rdrList.add(entry);
      }

      int size = rdrList.size();

      // Make the 0th element be the source image.
      for (int i = 0; i < size; i++) {
        String entry = (String) rdrList.get(i);
        String rdrType = extractImageType(entry, (short) 1);

        if (isTypeSource(rdrType)) {
          rdrList.remove(i);
          rdrList.add(0, entry);
        }
      }

      // Remove edr from its own rdr list.
      if (rdrList.contains(edrFile)) {
        rdrList.remove(edrFile);
      }

      return(rdrList);
    }


    /**
     * Returns the first source product matching the rdr's pattern
     * whose raw-ness matches the rdr's, or the rdr itself if it is
     * already a source product.
     */
    @Override
    public String getSourceProductPath(String rdrPath)
      throws FileFinderException {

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

      // A path that is already a source type is returned unchanged, with no search.
      if (!isTypeSource(type)) {
        // Only continue if this is an unprocessed image

        int geoType = extractGeometryType(rdrPath);
        // Geometry type 0 counts as raw, and any other value as nominal.
        isRaw = (geoType == 0);
        source_path = _treeRootStr;
        // Must match epoch, id, ...
        pattern = createRdrPattern(filename);

        sources = grabMatchingRdr(source_path, pattern);

        // When no product matches, the method returns null, and callers must allow for that.
        if (sources.size() == 0) {
          source = null;
        }
        else {
          Iterator it = sources.iterator();
          boolean done = false;

          while (!done && it.hasNext()) {
            String otherName = (String) it.next();
            String otherType = extractImageType(otherName, (short) 0);

            if (!isTypeSource(otherType)) {
              continue;                      // to next in list.
            }

            int otherGeoType
              = extractGeometryType(otherName);
            boolean isOtherRaw
              = (otherGeoType == 0);

            // Only use if raw-ness matches
            if (isRaw == isOtherRaw) {
              source = otherName;
              done = true;
            }           // End if same raw or nominal geometry type.
          }           // End while not done and more files to check.
        }           // End if some sources were found.
      }           // End if type not source already.
      else {
        source = rdrPath;
      }

      return(source);
    }

    @Override
    public EdrResult queryEdrs(EdrQuery request)
      throws FileFinderException {

      // Version filtering is on by default. A supplied value turns it off unless its toString
      // parses as "true".
      boolean filterVersion = true;

      Object value = request.getParameter("filterVersions");

      if (value != null) {
        filterVersion = Boolean.parseBoolean(value.toString());
      }

      List edrList = getEdrs(filterVersion);
      List edrs = removeRedundantSlashes(edrList);
      EdrResult result = new EdrResult(request, this, edrs);

      return(result);
    }

    /**
     * Processes the supplied request and returns a list of RDRs
     * satisfying the request objects requirements, format, etc.
     * @param request A request
     * @return resource collection with request as source query ..
     */
    @Override
    public RdrResult queryRdrs(RdrQuery request)
      throws FileFinderException {

      EdrGroup group = request.getEdrGroup();
      Iterator it = group.iterator();
      WriteableRdrResult result = new RdrResultBase(request);

      while (it.hasNext()) {
        // FIXME put names into lists ...
        String edrFile = it.next().toString();
        // FIXME add name of this object to the EDR before the RDRs ...

        List rdrList = getRdrsForEdr(edrFile);
        // getRdrsForEdr has already removed the EDR, so prepending it puts the EDR first ahead of
        // its RDRs.
        rdrList.add(0, edrFile);
        List rdrs = removeRedundantSlashes(rdrList);
        result.addAllRdrs(edrFile, rdrs, false);
      }

      return(result);
    }
}
