/*
 * Finds mosaic image products over w10n-style web directory listings. A
 * NsytMosaicPdsW10nSessionFileSystemService builds query URLs from the tree root and lists the
 * files at them. queryEdrs checks the sol against the sol range and collects source products for
 * that sol through getEdrsForSol. queryRdrs groups the EDRs and gets derived products for each
 * group through getRdrsForEdr, which uses a wildcard and regex built from the EDR file name. The
 * fail-on-error system property decides whether a failed EDR listing stops the search or is
 * skipped.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytpdsmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsytmosaic.NsytMosaicW10nService;
import jpl.mipl.mars.viewer.finder.util.EdrGroupUtil;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;

/**
 * See {@link jpl.mipl.mars.viewer.finder.MarsImageFileFinder}.
 * 
 * <P>See {@link jpl.mipl.mars.viewer.finder.util.AbstractWebImageFileFinder}
 * for additional information.
 * 
 */
public class NsytMosaicPdsW10nImageFileFinder extends NsytMosaicImageFileFinder {
   
    /**
     * System property read by checkOverrides; a non-empty value is parsed with
     * Boolean.parseBoolean, so any text other than "true" (in any case) gives false.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.nsytmosaic.pds.failonerror";

    public static final String TYPE_IDENTIFIER = "NSYT_MOSAIC_PDS";
    
    /**
     * When true, a failed listing in getEdrsForSol throws FileFinderException; when false it is
     * printed and that URL is skipped.
     */
    protected boolean _missingDirectoryIsError = false;
    protected NsytMosaicW10nService _queryInterface;
    protected ThumbnailSelector _thumbnailSelector;
    
   
    /**
     * Finds images in any tree structure.
     * 
     * @param newRoot The root to the directory tree to search for images.
     * @throws FileFinderException
     */
    public NsytMosaicPdsW10nImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
        // Runs after super(newRoot), so a non-empty property replaces the false default before any
        // query is made.
        checkOverrides();
        _queryInterface = new NsytMosaicPdsW10nSessionFileSystemService(_treeRootUrl);
        _thumbnailSelector = new RemoteThumbnailSelector();
    }

    
    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }

    // check connection to src/raw url
    protected void testUrl(URL url) throws FileFinderException  {
        boolean looksOk = false;
        // Reduces the URL to its host and port and tests that through UrlUtils only when the
        // reduced URL is non-null.
        URL topUrl = UrlUtils.getHostPortUrl(url);
        if ((topUrl != null) && (UrlUtils.testUrl(topUrl))) {
            looksOk = true;
        }
    }

    protected void checkOverrides() {
        String val = System.getProperty(PROPERTY_FAIL_ON_ERROR); 
        // A missing or empty property leaves _missingDirectoryIsError unchanged.
        if ((val != null) && (!val.equals(""))) {
            boolean bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
    }
    


    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        int solVal = request.getSol();
        
        // The sol is checked only when the range is defined; initSolRange sets 0 to 9999, so a sol
        // of 10000 fails with code -3027.
        if (_solRange.isRangeDefined()) {
            if (!_solRange.contains(solVal)) {
                String msg = "Invalid " + "sol" + " parameter in request: "
                        + solVal;
                throw new FileFinderException(msg, -3027);
            }
        }
        String sol = formatSol(solVal);

        // Filter by edr version
        boolean filterVersion = true;
        // Version filtering is on unless the request carries a filterVersions parameter; its
        // toString is parsed, so "false" or any value other than "true" turns filtering off.
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = (Boolean.parseBoolean(value.toString()));
        }
        List solEdrs = getEdrsForSol(sol, filterVersion);

        EdrResult result = new EdrResult(request, this, solEdrs);

        return result;
    }
    

    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
    	EdrGroup group = request.getEdrGroup();
    	// EDRs are partitioned by the regex key that matches them, and each partition shares one
    	// RDR list taken from its first entry, so each partition must hold at least one entry or
    	// get(0) throws.
    	Map<String,List<String>> regexMap = EdrGroupUtil.partitionByRegex(group);
    	Iterator<String> regexIt = regexMap.keySet().iterator();
    	WriteableRdrResult result = new RdrResultBase(request);

    	while (regexIt.hasNext()) {
    		String selectorId = regexIt.next();
    		List<String> selList = regexMap.get(selectorId);
    		// First one is used to get the list of rdrs shared by the whole group
    		String firstEntry = selList.get(0);
    		List rdrList = this.getRdrsForEdr(firstEntry);
    		for (String selEdrEntry: selList) {
    			// Add selected edr entry as first
    			rdrList.add(0, selEdrEntry);
    			result.addAllRdrs(selEdrEntry, rdrList, false);
    			// Remove selected edr entry from front
    			rdrList.remove(0);
    		}
    	}
         
        return result;
    }

    @Override
    /**
     * @return null
     */
    public String getSourceProductPath(String rdrPath) throws FileFinderException {
    	// This finder does not map an RDR back to its source product.
    	return null;
    }

    public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
        String filename = null;
        String type = null;
        Matcher matcher = null;
        List edrList = new Vector();
        short solInt = 0;
        
        // One or more listing URLs are built for the sol, and the matches from all of them are
        // gathered into one list.
        URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol);
        String category;
        for (int i = 0; i < queryUrls.length; i++) {
        	List<FileResource> listContents = null;
        	
        	URL queryUrl = queryUrls[i];
        	
        	try {
        		listContents = _queryInterface.queryFiles(queryUrl);
        	} catch (IOException ioEx) {
        		if (_missingDirectoryIsError) {
        			throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
        		}
        		ioEx.printStackTrace();
        	}
        	
        	if (listContents != null) {
		        for (int j = 0; j < listContents.size(); j++) {
		        	FileResource potentialProduct = listContents.get(j);
		        	filename = potentialProduct.getName();
		            matcher = _edrPattern.matcher(filename);
		            
		            // A file is kept only when its name matches the EDR pattern, has an instrument
		            // category, and its image type is a source type; a name whose category
		            // extraction throws IllegalArgumentException is dropped.
		            if (matcher.matches()) {
		                category = null;
		                
		                try {
		                    category = extractInstrumentCategory(filename);
		                } catch (IllegalArgumentException iaEx) {
		                    category = null;
		                }
		                
		                if (category != null) {
		                    type = extractImageType(filename, solInt);
		                    
		                    if (isTypeSource(type)) {
		                    		edrList.add(potentialProduct.getLocation());
		                    }
		                }
		            }
		        }
        	}
        }
        
        if (filterVersion) {
            // With filtering on, getBestRdrs reduces the gathered locations to the preferred
            // versions.
            edrList = getBestRdrs(edrList);
        }
       
        return edrList;
    }

    public List getRdrsForEdr(String edrFile) throws FileFinderException {
        String filename;
        String type;
        String rdrType;
        String instrument;
        short solInt;
        Pattern pattern;
        boolean sourceThumb;
        boolean rdrThumb;
        boolean nominal;
        List rdrList = new Vector();
        List grabbedRdrs = new Vector();

        solInt = 0;
        type = null;

        instrument = extractInstrumentCategory(edrFile);
        type = extractImageType(edrFile, solInt);
        sourceThumb = isThumbnail(edrFile);
        nominal = isNominal(edrFile);
        pattern = null;
        
        if (instrument == null) {
            throw new IllegalArgumentException(getClass().getName()
                    + ":;getRdrs(): Could not "
                    + "extract the instrument type from edr path '" + edrFile
                    + "'.");
        }

        // The regex gives the exact match on each listed name, and the wildcard (see
        // createRdrWildcardExpression) is handed to the service to build the listing URLs.
        pattern = createRdrPattern(edrFile);
        String wildcardPattern = createRdrWildcardExpression(edrFile, true);

        URL fileUrl = null;
        try {
        	fileUrl = new URL(edrFile);
        } catch (MalformedURLException muEx) {
        	fileUrl = null;
        }
        
        // /NSYT_PDS_1/data/sol/104/mipl/edr/prx/1MAA_1040885805023157EDR_F0005_0003M1.IMG
       
        int index = edrFile.indexOf(_treeRootStr);
        if (index == -1) {
            throw new IllegalArgumentException(getClass().getName()
                    + ":;getRdrs(): Could not "
                    + "extract the sol from edr path '" + edrFile
                    + "'.");            	
        }
        
        // The sol is the first path segment after the root prefix length with leading slashes
        // stripped: if what follows the root is /104/mipl/edr/..., solStr is 104. If no slash
        // follows the sol, indexOf gives -1 and substring throws.
        String partA = edrFile.substring(_treeRootStr.length());
        while(partA.startsWith("/")) {
        	partA = partA.substring(1);
        }
        index = partA.indexOf("/");
        String solStr = partA.substring(0, index);

        URL[] queryUrls = null;
        
        queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, solStr, instrument, wildcardPattern);
 
        for (int i = 0; i < queryUrls.length; i++) {
        	URL queryUrl = queryUrls[i];
        	List<FileResource> listContents = null;
        	try {
        		listContents = _queryInterface.queryFiles(queryUrl);
        	} catch (IOException ioEx) {
        		// Unlike getEdrsForSol, a failed listing here always throws, whatever the
        		// fail-on-error property says.
        		throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.",  -3008);
        	}        	
       
	        if (listContents == null) {
	        	listContents = new ArrayList();
	        }
	        
		        for (int j = 0; j < listContents.size(); j++) {
		        	FileResource potentialProduct = listContents.get(j);
		        	String category;
		        	filename = potentialProduct.getName();
		            Matcher matcher = pattern.matcher(filename);
		         
		            if (matcher.matches()) {
		                category = null;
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

        Iterator it = grabbedRdrs.iterator();
        
        while (it.hasNext()) {
            String entry = (String) it.next();
            rdrType = extractImageType(entry, solInt);
            rdrThumb = isThumbnail(entry);
            // Only products whose thumbnail flag equals the EDR's are kept, so a full-size EDR
            // gets full-size RDRs and a thumbnail EDR gets thumbnails.
            if (rdrThumb == sourceThumb) {
                rdrList.add(entry);
            }
        }

        // Rearrange, putting source images at the beginning of list
        int size = rdrList.size();
        for (int i = 0; i < size; i++) {
            String entry = (String) rdrList.get(i);
        
            String rdrType2;
            rdrType2 = extractImageType(entry, solInt);
            // Each entry whose image type is a source type is taken out and put at index 0, ahead
            // of the derived products.
            if (isTypeSource(rdrType2)) {
                rdrList.remove(i);
                rdrList.add(0, entry);
            }
        }

        sortImageList(rdrList);

        List bestRdrs = getBestRdrs(rdrList);

        // The EDR itself can come back from the listing, so it is removed to leave only the other
        // products.
        if (bestRdrs.contains(edrFile)) {
            bestRdrs.remove(edrFile);
        }

        return bestRdrs;
    }

    protected String createRdrWildcardExpression(String filename, boolean matchEye) {
    	filename = extractFilename(filename);
    	
    	// The name must pass isProductNameFormatted, because the fixed substring offsets below
    	// assume that layout.
    	if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException(getClass().getName()+ "::createRdrPattern(): "   + "File name is not of the correct format.  Cannot continue.");
        }
        String instrumentCat = extractInstrumentCategory(filename);
        
        boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
        
        boolean startsWithDifferentLetter = (instrumentCat == "mhli") ? true : false;
        String eyeWildcard = "[LRASGBX]";
        String stereoWildcard = "[?ASGBX]";
        
        String part_1;

        // Non-stereo instruments keep the first three characters as they are. For stereo ones,
        // matchEye keeps the eye at index 2 and also allows A, S, G, B or X there; otherwise any
        // of L, R, A, S, G, B or X is allowed.
        if (!isInstrumentStereo) { // not stereo 
        	part_1 = filename.substring(0, 3);
        } else {
	        if (matchEye) {
	        	// set to eye
	        	String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(2));
	        	part_1 = filename.substring(0, 2) + myStereoWildcard;
	        } else {
	        	// wild card
	        	part_1 = filename.substring(0, 2);
	        	part_1 += eyeWildcard;
	        }
        }
          
        // Example: 1MAA_1040885805023157EDR_F0005_0003M1.IMG with a non-stereo category gives
        // 1MA***40885*023157*_F0005_0003M*.*; for a stereo category with matchEye the first part
        // becomes 1M[AASGBX].
        String part_2 = "*";
        String part_3 = filename.substring(7, 12);
        String part_4 = filename.substring(15, 21);
        String part_5 = filename.substring(24, 36);

        StringBuffer buffer = new StringBuffer();
        buffer.append(part_1).append("*").append(part_2).append("*").
        append(part_3).append("*").
        append(part_4).append("*").
        append(part_5).append("*").
        append(".").append("*");

        return buffer.toString();
    }
   
    @Override
    protected void initSolRange() {
    	// Sol range used for mosaics
    	_solRange = new SolRange(0, 9999, 0, true);
    }
    /**
     * Extracts just the filename part of a file path and returns it.
     * 
     * @param path String that contains a file path
     * @return Just the filename part of a file path, or the entire path if
     *         no slash ("/") was found.
     */
    @Override
    public String extractFilename(String path) {
        String filename = path;

        // Only the last slash counts, so "a/b/c.IMG" gives "c.IMG" and a path ending in a slash
        // gives an empty name.
        int index = path.lastIndexOf("/");
        if (index != -1) {
            filename = path.substring(index + 1);
            if (filename == null) {
                filename = path;
            }
        }

        return filename;
    }
    


}
