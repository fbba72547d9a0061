/*
 * Finds mosaic source products for a sol in a local file tree, and the products derived from each
 * one. Under each sol directory they sit in either a mipl/rdr/mosaic or an rdr/mosaic subtree.
 * queryEdrs checks the sol against _solRange, formats it, and calls getEdrsForSol, which lists
 * both subtrees and keeps names that match the EDR pattern and have a source image type. queryRdrs
 * calls getRdrsForEdr for each group entry, putting the entry itself first in its list.
 * getRdrsForEdr searches only the subtree its source lives in and keeps matches whose thumbnail
 * status equals the source's. A missing directory is skipped unless _missingDirectoryIsError is
 * set, in which case it throws code -3011.
 */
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
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class NsytMosaicSpexImageFileFinder extends NsytMosaicImageFileFinder {
	/**
	 * Prefix used in the IllegalArgumentException message that extractSol throws.
	 */
	private final String className_ = "NsytSpexImageFileFinder";
	
    /** Just a convenient constant */
    public static final String TYPE_IDENTIFIER = "NSYT_MOSAIC_SPEX";
    
    protected final String slash = File.separator;
    /**
     * Both prefixes start and end with the platform separator, so on Unix they read
     * "/mipl/rdr/mosaic/" and "/rdr/mosaic/"; they are appended directly after the sol string, and
     * containment checks against them decide which subtree a path is in.
     */
    protected final String path_prefix_mosaic_with_mipl = slash + "mipl" + slash + "rdr" + slash + "mosaic" + slash;
    protected final String path_prefix_mosaic_without_mipl = slash + "rdr" + slash + "mosaic" + slash;
    
    /**
     * Stays false within this class, so a missing sol subtree adds nothing instead of throwing.
     */
    protected boolean _missingDirectoryIsError = false;
    
    public NsytMosaicSpexImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
    }
    
    /**
     * Method to return the type identifier of the file finder.
     */
    @Override
	public String getType() {
        return TYPE_IDENTIFIER;
    }
    
    /**
     * Uses the original miv string representaion of the sol (not
     * the viking sol)
     */
	public List getEdrsForSol(String sol, boolean filterVersion)
    throws FileFinderException {
        String path_mosaic_str = null;
        File path_mosaic = null;
        String[] contents = null;
        String filename = null;
        Matcher matcher = null;
        List edrList = new Vector();
        
        // have to search both directories when doing sol search
        
        // list of all paths to search
        String[] searchPaths = {path_prefix_mosaic_with_mipl,
        						path_prefix_mosaic_without_mipl
        };
        
        for(String searchPath : searchPaths) {
	        // With a root of "/data/" and sol "0123" this gives "/data/0123/mipl/rdr/mosaic/" on
	        // the first pass and "/data/0123/rdr/mosaic/" on the second.
	        path_mosaic_str = _treeRootStr + sol + searchPath;
	        path_mosaic = new File(path_mosaic_str).getAbsoluteFile();
	        if (path_mosaic.exists()) {
	            contents = path_mosaic.list();
	            for (int j=0; j<contents.length; j++) {
	                filename = contents[j];
	                // check to be sure filename looks like an edr
	                matcher = _edrPattern.matcher(filename);
	                if (matcher.matches()) {
	                    // Type code 0 reads the name as a source product; code 1 is used for
	                    // derived products below.
	                    String type = extractImageType(filename, (short) 0);
                        if(isTypeSource(type)) {
                            edrList.add(path_mosaic_str + filename);
                        }
	                }
	            }
	        } else {
	            if (_missingDirectoryIsError) {
	                String message = "Mosaic directorys '" + path_mosaic_str + " does not exist.  Cannot proceed.";
	                FileFinderException ex = new FileFinderException(message, -3011);
	                throw ex;
	            }
	        }
        }
        if (filterVersion) {
            // The whole list is replaced by what getBestRdrs keeps, so later code sees only that
            // result.
            edrList = getBestRdrs(edrList);
        }
        
        return edrList;
    }
    
	/**
	 * The instrument is checked only for null; a null instrument throws code -3013 before any
	 * directory is touched.
	 */
	public List getRdrsForEdr(String edrFile, String sol)
    throws FileFinderException {
        List rdrList = new Vector();
        List filteredList = new Vector();
        String instrument = extractInstrument(edrFile, (short) 0);
        String sourceType = extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnailType(sourceType);
        
        String path_base_str = null;
        File path_base = null;
        Pattern pattern = null;
        String[] rdrTypes = null;
        String path_rdr_str = null;
        List rdr_file_paths = null;
        String searchDir = null;
        
        // Need to determine which path to use for building RDR pathnames
        if (instrument != null) {
            String searchPath = path_prefix_mosaic_with_mipl;
            // The source path decides the subtree, so products are searched only beside the source
            // and never in the other subtree.
            if(!edrFile.contains(path_prefix_mosaic_with_mipl)) {
                searchPath = path_prefix_mosaic_without_mipl;
            }
            path_base_str = _treeRootStr + sol + searchPath;
            path_base = new File(path_base_str).getAbsoluteFile();
            
            if (path_base.exists()) {
                //only create pattern if we're going to use it
                pattern = createRdrPattern(edrFile);
                searchDir = path_base_str;
                
                // An unreadable directory adds nothing to the list and raises no error.
                if(new File(searchDir).canRead()) {
                    rdr_file_paths = grabMatchingRdr(searchDir, pattern);
                    if (rdr_file_paths.size() > 0) {
                        rdrList.addAll(rdr_file_paths);
                    }
                }
                // filter list for thumbnail images
                // require that both source & returned rdr be thumbnails or non-thumbnails
                Iterator it = rdrList.iterator();
                while(it.hasNext()) {
                    String entry = (String) it.next();
                    String rdrType = extractImageType(entry, (short) 1);
                    boolean rdrThumb = isThumbnailType(rdrType);
                    // For example, a thumbnail source keeps only thumbnail products, and a
                    // full-size source drops every thumbnail.
                    if(rdrThumb == sourceThumb) {
                        filteredList.add(entry);
                    }
                }
            } else {
                // directory does not exist
                if (_missingDirectoryIsError) {
                    String message = "Path base '" + path_base_str +
                    " does not exist.  Cannot proceed.";
                    FileFinderException ex = new FileFinderException(message, -3011);
                    throw ex;
                }
            }
        } else {
            String message = "Could not extract the instrument type from edr path '" +
            edrFile + "'.";
            FileFinderException ex = new FileFinderException(message, -3013);
            throw ex;
        }
        return filteredList;
    }
    
    /**
     * The sol is the name of an ancestor directory, found by walking up a fixed number of parents
     * from the absolute path; null is returned when the walk runs past the filesystem root.
     */
    public String extractSol(String imgPath, short type) {
        String solarDay = null;
        boolean hasParent = true;
        File imgFile = new File(imgPath).getAbsoluteFile();
        File parent = imgFile;
        String imgType = extractImageType(imgPath, type);
        
        if (type == 0) {
            //sol dir is four parents away from edr (three without the mipl level)
            for (int i=0; hasParent && i<(imgFile.getPath().contains(path_prefix_mosaic_with_mipl) ? 4 : 3); i++) {
                parent = parent.getParentFile();
                if (parent == null) {
                    hasParent = false;
                }
            }
            if (hasParent) {
                solarDay = parent.getName();
            }
        } else if(isTypeSource(imgType)) {
            // sol dir is six parents away from a source product
            for (int i=0; hasParent && i<6; i++) {
                parent = parent.getParentFile();
                if (parent == null)	{
                    hasParent = false;
                }
            }
            if (hasParent) {
                solarDay = parent.getName();
            }
        } else {
            if(type == 1) {
                
                // sol dir is four parents away from rdr (three without the mipl level)
                for (int i=0; hasParent && i<(imgFile.getPath().contains(path_prefix_mosaic_with_mipl) ? 4 : 3); i++) {
                    parent = parent.getParentFile();
                    if (parent == null)	{
                        hasParent = false;
                    }
                }
                if (hasParent) {
                    solarDay = parent.getName();
                }
            } else {
                String message = className_ + "::extractSol(): " +
                "Unrecognized type parameter: " + type;
                throw new IllegalArgumentException(message);
            }
        }
        
        if (!hasParent) {
            solarDay = null;
        }
        
        return solarDay;
    }
    
    @Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
        // not supported, just return null
        return null;
    }
    
    @Override
	protected void initSolRange() {
        // queryEdrs and queryRdrs reject a sol outside this range only when isRangeDefined reports
        // true.
        _solRange = new SolRange(0, 9999, 0, false);
    }
    
    @Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        int solVal = request.getSol();
        
        if(_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            String message2 = "Invalid sol parameter in request: " + solVal;
            FileFinderException err =
            new FileFinderException(message2, -3027);
            throw err;
        }
        // formatSol turns the int into the string used as the sol directory name.
        String sol = formatSol(solVal);
        
        // getSol returns int
        // use helper method to convert it
        
        boolean filterVersion = true;
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            // The parameter's toString is parsed, so "true" in any letter case enables filtering
            // and any other value disables it; when it is absent, filtering stays on.
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        
        List solEdrs = getEdrsForSol(sol, filterVersion);
        
        List edrs = removeRedundantSlashes(solEdrs);
        
        EdrResult result = new EdrResult(request, this, edrs);
        
        return result;
    }
    
    @Override
	public RdrResult queryRdrs(RdrQuery request)
    throws FileFinderException {
        int solVal = request.getSol();
        
        if(_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            String message2 = "Invalid sol parameter in request: " + solVal;
            FileFinderException err =
            new FileFinderException(message2, -3027);
            throw err;
        }
        String sol = formatSol(solVal);
        
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        // One result collects the lists for every EDR in the group, each keyed by its EDR path.
        WriteableRdrResult result = new RdrResultBase(request);
        
        while (it.hasNext()) {
            String edrFile = it.next().toString();
            
            List rdrList = getRdrsForEdr(edrFile, sol);
            
            // Index 0 of each entry's list is the EDR itself, followed by the matches
            // getRdrsForEdr kept.
            rdrList.add(0, edrFile);
            
            List rdrs = removeRedundantSlashes(rdrList);
            
            result.addAllRdrs(edrFile, rdrs, false);
        }
        return result;
    }
}
