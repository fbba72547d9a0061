/*
 * Finds MER image products in a directory tree laid out as
 * root/tactical/sol/<sol>/opgs/{edr,rdr}/<instrument>/, answering EDR and RDR queries one sol at a
 * time. queryEdrs checks the sol and calls getEdrsForSol, which lists the EDR directories and then
 * adds source files from selected RDR directories, skipping any that isSourceUnique reports as
 * already present. queryRdrs calls getRdrsForEdr for each EDR in the request group; that method
 * matches files in every rdr_subdirs directory against a pattern built from the EDR name.
 * getSourceProductPath works the other way, from a derived product back to its source, and
 * recovers the sol from the path through extractSol. All of these methods build paths from the
 * shared path-prefix fields.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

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

public class MerRemoteOssImageFileFinder extends MerImageFileFinder {
     private final String className_ = "MerRemoteOssImageFileFinder";
     /**
      * Returned by getType as the identifier for this finder.
      */
     public static final String TYPE_IDENTIFIER = "MER_REMOTE_OSS";

     protected String[] _sols = null;
     protected final String slash = File.separator;
     /**
      * Each of these three prefixes starts and ends with a separator. For sol "0123", the EDR
      * directory becomes root/tactical/sol/0123/opgs/edr/ followed by the instrument name.
      */
     protected final String path_prefix_top = slash+"tactical"+slash+"sol"+slash;
     protected final String path_prefix_edr = slash+"opgs"+slash+"edr"+slash;
     protected final String path_prefix_rdr = slash+"opgs"+slash+"rdr"+slash;
     /**
      * The RDR directories under rdr/<instrument>/ that getRdrsForEdr scans, in this order, so the
      * RDRs it returns are grouped by directory in this order. Every entry already ends with a
      * separator.
      */
     protected String[] rdr_subdirs = {"ilut"+slash+"raw"+slash,"ilut"+slash+"linear"+slash,"linear"+slash,
               "rad"+slash+"raw"+slash,"rad"+slash+"linear"+slash,"rad"+slash+"raw"+slash+"sap"+slash ,"rad"+slash+"linear"+slash+"sap"+slash,
               "disp"+slash+"raw"+slash,"disp"+slash+"linear"+slash,"xyz"+slash+"raw"+slash,"xyz"+slash+"linear"+slash,"range"+slash+"raw"+slash,"range"+slash+"linear"+slash,
               "normal"+slash+"raw"+slash,"normal"+slash+"linear"+slash,"normal"+slash+"raw"+slash+"slope"+slash,"normal"+slash+"linear"+slash+"slope"+slash,
               "normal"+slash+"raw"+slash+"slope_rover"+slash,"normal"+slash+"linear"+slash+"slope_rover"+slash, "normal"+slash+"raw"+slash+"slope_mag"+slash,"normal"+slash+"linear"+slash+"slope_mag"+slash,
               "normal"+slash+"raw"+slash+"slope_head"+slash, "normal"+slash+"linear"+slash+"slope_head"+slash,"normal"+slash+"raw"+slash+"slope_north"+slash,"normal"+slash+"linear"+slash+"slope_north"+slash,
               "normal"+slash+"raw"+slash+"slope_surfnorm"+slash, "normal"+slash+"linear"+slash+"slope_surfnorm"+slash, "normal"+slash+"raw"+slash+"solar"+slash,"normal"+slash+"linear"+slash+"solar"+slash,
               "reach"+slash+"raw"+slash, "reach"+slash+"linear"+slash,  "rough"+slash+"raw"+slash, "rough"+slash+"linear"+slash,

     };

     public MerRemoteOssImageFileFinder(String newRoot) throws FileFinderException {
    	super(newRoot);
     }

     @Override
     public String getType() {
    	return TYPE_IDENTIFIER;
     }

   public List getEdrsForSol(String sol) throws FileFinderException {
      String path_edr_str = null;
      File path_edr = null;
      String[] contents = null;
      String filename = null;
      Matcher matcher = null;
      List edrList = new Vector();

      // The instrument name and a separator are appended to this base for each directory scanned
      // below.
      String path_base_str = _treeRootStr+path_prefix_top+sol+path_prefix_edr;
      File path_base = (new File(path_base_str)).getAbsoluteFile();

      String[] instrTypes = getInstrumentTypes();

      for (int i = 0; i < instrTypes.length; i++) {
         path_edr_str = path_base_str+instrTypes[i]+slash;
         path_edr = (new File(path_edr_str)).getAbsoluteFile();

         if (path_edr.exists()) {
            contents = path_edr.list();

            for (int j = 0; j < contents.length; j++) {
               filename = contents[j];

               // A file is kept only if it matches the EDR name pattern and its image type, read
               // with type 0, passes isTypeSource.
               matcher = _edrPattern.matcher(filename);
               if (!matcher.matches()) {
                  continue;
               }

               String type = extractImageType(filename, (short) 0);
               if (isTypeSource(type)) {
                  edrList.add(path_edr_str+filename);
               }
            }
         }
      }

      // RDRs can also act as source images (e.g., sapboards) without an
      // associated EDR.  These files are treated as EDRs.

      path_base_str = _treeRootStr+path_prefix_top+sol+path_prefix_rdr;

      // These are the RDR directories whose files are also accepted as sources. Each entry ends
      // with a separator, and the loop adds another, so the paths contain doubled separators;
      // queryEdrs collapses them before it returns.
      String[] rdrSrcDirs = {"ilut"+slash+"raw"+slash,
                             "rad"+slash+"raw"+slash+"sap"+slash,
                             "linear"+slash,
                             "ilut"+slash+"linear"+slash,
                             "rad"+slash+"linear"+slash+"sap"+slash,
      };

      for (int i = 0; i < instrTypes.length; i++) {
         String path_rdr_str = path_base_str+instrTypes[i]+slash;
         for (int k = 0; k < rdrSrcDirs.length; k++) {
            String path_type_str = path_rdr_str+rdrSrcDirs[k]+slash;
            File rdrTypeDir = new File(path_type_str);
            if (rdrTypeDir.exists() && rdrTypeDir.isDirectory()) {
               contents = rdrTypeDir.list();

               for (int j = 0; j < contents.length; j++) {
                  filename = contents[j];

                  matcher = _edrPattern.matcher(filename);
                  if (!matcher.matches()) {
                     continue;
                  }

                  String type = extractImageType(filename, (short) 0);
                  if (isTypeSource(type)) {
                     // A source RDR is added only when no entry already in the list, whether an
                     // EDR or an RDR added earlier, matches it. The directory order above
                     // therefore decides which duplicate is kept.
                     if (isSourceUnique(edrList, filename)) {
                        edrList.add(path_type_str+filename);
                     }
                  }
               }
            }
         }
      }      

      return edrList;
   }

   /**
    * Returns false as soon as one list entry's filename matches the RDR pattern built from the
    * candidate's filename and has the same thumbnail status. An empty list gives true. The loop
    * condition stops at the first match.
    */
   protected boolean isSourceUnique(List list, String source) {
      boolean isUnique = true;

      String fileName = extractFilename(source);
      boolean fileThumb = isThumbnail(fileName);
      Pattern pattern = createRdrPattern(fileName);
      int listSize = list.size();

      for (int i = 0; i < listSize && isUnique; i++) {
         String listEntry = (String)list.get(i);
         String entryName = extractFilename(listEntry);
         if (pattern.matcher(entryName).matches() && (isThumbnail(entryName)==fileThumb)) {
            isUnique = false;
         }
      }

      return isUnique;
   }

   /**
    * Lists the RDR paths derived from one EDR for the given sol, keeping only those whose
    * thumbnail status matches the EDR's. Throws -3013 if no instrument can be read from the EDR
    * path and -3011 if the sol's rdr/<instrument>/ directory does not exist.
    */
   protected List getRdrsForEdr(String edrFile, String sol) throws FileFinderException {
      List rdrList = new Vector();
      List filteredList = new Vector();

      String instrument = extractInstrument(edrFile, (short) 0);
      String sourceType = extractImageType(edrFile, (short) 0);
      String edrFilename = extractFilename(edrFile);
      boolean sourceThumb = isThumbnailType(sourceType);
      isTypeNominal(sourceType);

      Pattern pattern = null;
      List rdr_file_paths = null;
      String[] rdrTypes = null;
      String path_rdr_str = null;
      String searchDir = null;
      
      if (instrument == null) {
         String err = "Could not extract the instrument type from edr path '"+edrFile+"'.";
         throw new FileFinderException(err, -3013);
      }

      String path_base_str = _treeRootStr+path_prefix_top+sol+path_prefix_rdr+instrument+slash;
      File path_base = (new File(path_base_str)).getAbsoluteFile();
      if (!path_base.exists()) {
         String err = "Path base '"+path_base_str+"' does not exist.  Cannot proceed.";
         throw new FileFinderException(err, -3011);
      }

      // One pattern built from the EDR name is reused for every subdirectory. Directories that
      // cannot be read are skipped without error.
      pattern = createRdrPattern(edrFile);
      for (int i = 0; i < rdr_subdirs.length; i++) {
         searchDir = path_base_str+rdr_subdirs[i];
         if (new File(searchDir).canRead()) {
            rdr_file_paths = grabMatchingRdr(searchDir, pattern);
            
            int numRdrFiles = rdr_file_paths.size();
            for (int j = 0; j < numRdrFiles; j++) {
               String rdrPath = (String)rdr_file_paths.get(j);
               String rdrFile = extractFilename(rdrPath);
               // A file with exactly the EDR's own filename is excluded, so a source RDR is never
               // listed as its own product.
               if (!edrFilename.equals(rdrFile)) {
                  rdrList.add(rdrPath);
               }
            }
         }
      }

      // Keep only RDRs whose thumbnail status matches the source
      Iterator it = rdrList.iterator();
      while (it.hasNext()) {
        String entry = (String)it.next();
        // RDR types are read with type 1, while the EDR's type above was read with type 0.
        String rdrType = extractImageType(entry, (short) 1);
        boolean rdrThumb = isThumbnailType(rdrType);
        if (rdrThumb == sourceThumb) {
          filteredList.add(entry);
        }
      }
      return filteredList;
   }

   /**
    * Returns the sol directory name for an image path, or null when the tree is not deep enough.
    * With type 0, four parents up from root/tactical/sol/0123/opgs/edr/ncam/file: ncam, edr, opgs,
    * 0123. For source types, six parents up from
    * root/tactical/sol/0123/opgs/rdr/ncam/ilut/raw/file: raw, ilut, ncam, rdr, opgs, 0123. Any
    * other type-1 path is resolved by findRdrSolDir.
    */
   public String extractSol(String imgPath, short type) {
      String solarDay = null;
      boolean hasParent = true;
      File imgFile = (new File(imgPath)).getAbsoluteFile();
      File parent = imgFile;
      String imgType = extractImageType(imgPath, type);

      if (type == 0) {
         for (int i = 0; hasParent && i < 4; i++) {
            parent = parent.getParentFile();
            if (parent == null) {
            	hasParent = false;
            }
         }
         if (hasParent) {
         	solarDay = parent.getName();
         }

      } else if (isTypeSource(imgType)) {
      	for (int i = 0; hasParent && i < 6; i++) {
            parent = parent.getParentFile();
            if (parent == null) {
            	hasParent = false;
            }
         }
         if (hasParent) {
         	solarDay = parent.getName();
         }
      } else if (type == 1) {
         parent = findRdrSolDir(imgFile);
         hasParent = (parent != null);

      	if (hasParent) {
         	solarDay = parent.getName();
         }

      } else {
         hasParent = false;
      }

      if (!hasParent) {
         solarDay = null;
      }

      return solarDay;
   }

   /**
    * Walks up the path until it finds a directory named "rdr" whose parent is named "opgs", then
    * returns the directory above that parent, which is the sol directory. Unlike fixed parent
    * counts, this works at any subdirectory depth. It returns null if no such pair is found.
    */
   private File findRdrSolDir(File file) {
      File parent = file.getParentFile();
      while (parent != null) {
         File up = parent.getParentFile();
         if (parent.getName().equals("rdr") && up != null && up.getName().equals("opgs")) {
            return up.getParentFile();
         }
         parent = up;
      }
      return null;
   }

   @Override
   public String getSourceProductPath(String rdrPath) throws FileFinderException {
      String type = null, instr = null, sol = null, filename = null, source = null;
      Pattern pattern = null;
      List sources = null;
      boolean isRaw = false, isThumb = false;

      filename = extractFilename(rdrPath);
      instr = extractInstrument(rdrPath, (short) 1);
      type = extractImageType(rdrPath, (short) 1);

      if (isTypeSource(type)) {
         return rdrPath;
      }
      sol = extractSol(rdrPath, (short) 1);
      if ((sol == null) || sol.equals("")) {
         String err = "Could not detemine the SOL for the given filename: "+rdrPath;
         throw new FileFinderException(err, -3016);
      }
      // Raw (nominal) products are looked up among EDRs, ilut/raw and rad/raw/sap. All other
      // products are looked up in linear, ilut/linear and rad/linear/sap. Directories are tried in
      // that order.
      isRaw = isTypeNominal(type);
      isThumb = isThumbnailType(type);
      String topDir = _treeRootStr+path_prefix_top+sol+slash;
      String topRdrDir = topDir+path_prefix_rdr+instr+slash;
      String[] searchDirs = null;

      if (isRaw) {
      	// topDir ends with a separator and path_prefix_edr starts with one; java.io.File collapses
      	// the doubled separator when the path is checked.
      	searchDirs = new String[] {topDir+path_prefix_edr+instr+slash, 
                                   topRdrDir+"ilut"+slash+"raw",
                                   topRdrDir+"rad"+slash+"raw"+slash+"sap"+slash
                                  };
      } else {
      	searchDirs = new String[] {topRdrDir+"linear"+slash, 
      								topRdrDir+"ilut"+slash+"linear"+slash, 
      								topRdrDir+"rad"+slash+"linear"+slash+"sap"+slash
      							};
      }

      pattern = createRdrPattern(filename);

      for (int i = 0; i < searchDirs.length && source == null; i++) {
         String sourcePath = searchDirs[i];
         if ((new File(sourcePath)).isDirectory()) {
            sources = grabMatchingRdr(sourcePath, pattern);
            int numSources = sources.size();
            if (numSources > 0) {
               for (int j = 0; j < numSources && source == null; j++) {
                  String entry = (String)sources.get(j);
                  String entryType = extractImageType(entry, (short) 1);
                  // A candidate must match both the nominal status and the thumbnail status of the
                  // RDR. The first match ends both loops through the source == null conditions.
                  if (isTypeNominal(entryType) == isRaw &&
                      isThumbnailType(entryType) == isThumb) {
               	      source = entry;
               	  }
               }
            }
         }
      }

      return source;
   }

   @Override
   protected void initSolRange() {
     // Both query methods reject a sol outside this range before any directory is read.
     _solRange = new SolRange(1, 9999, 1, true);
   }

   @Override
   public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
      // A sol is rejected only when the range is defined and does not contain it; failure throws
      // -3027.
      int solVal = request.getSol();

   	  // Check the sol given in the query to make sure it is valid.

   	  if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
          String err = "Invalid sol parameter in request: "+solVal;
          throw new FileFinderException(err, -3027);
      }

      // The formatted sol string is the directory name that getEdrsForSol appends under
      // tactical/sol/.
      String sol = formatSol(solVal);

      List solEdrs = getEdrsForSol(sol);

      // Convert entries to include proper absolute path (i.e., no doubled slashes)

      List edrs = removeRedundantSlashes(solEdrs);

      EdrResult result = new EdrResult(request, this, edrs);

      return result;
   }

   @Override
   public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
   	// Validates the sol in the same way as queryEdrs.
   	int solVal = request.getSol();

   	  // Check the sol given in the query to make sure it is valid.

   	  if (_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
          String err = "Invalid sol parameter in request: "+solVal;
          throw new FileFinderException(err, -3027);
      }

      String sol = formatSol(solVal);

   	EdrGroup group = request.getEdrGroup();
   	Iterator it = group.iterator();
   	WriteableRdrResult result = new RdrResultBase(request);

   	while (it.hasNext()) {
         String edrFile = it.next().toString();
      	// Every EDR in the group is looked up under the request's single sol, not under a sol
      	// taken from its own path. Any FileFinderException from getRdrsForEdr stops the whole
      	// query.
      	List rdrList = getRdrsForEdr(edrFile, sol);

         // Convert entries to include proper absolute path (i.e., no doubled slashes)
         rdrList.add(0, edrFile);
   			List rdrs = removeRedundantSlashes(rdrList);

         result.addAllRdrs(edrFile, rdrs, false);
   	}

      return result;
   }
}
