/*
 * Does the same source and derived product lookup as the local mosaic finder, but through a remote
 * web service, and works with the URL locations that service reports. The constructor reads the
 * fail-on-error system property, gets credentials for the tree root when _authenticateUser is set,
 * and only then builds the service for _treeRootUrl. getEdrsForSol asks the service for query
 * URLs, queries each one, and keeps locations whose names match the EDR pattern, have an
 * instrument category and have a source type. queryRdrs groups the requested EDRs with
 * EdrGroupUtil.partitionByRegex and looks up derived products once per group, from its first
 * entry. getRdrsForEdr reads the sol from the EDR location itself and builds a wildcard expression
 * for the service, then filters, sorts and version-reduces what comes back.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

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
import jpl.mipl.mars.viewer.finder.util.EdrGroupUtil;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

public class NsytMosaicSpexW10nImageFileFinder extends NsytMosaicImageFileFinder {
    private final String className_ = "NsytMosaicSpexW10nImageFileFinder";
	public final static String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.ods.failonerror";
	public final static String PROPERTY_AUTHTICATE = "miv.nsyt.w10n.authenticate";
    /** Just a convenient constant */
    public static final String TYPE_IDENTIFIER = "NSYT_MOSAIC_SPEX_W10N";
    
    protected boolean _missingDirectoryIsError = false;
	/**
	 * Left true, so checkAuth always runs from the constructor.
	 */
	protected boolean _authenticateUser = true;
    
    protected NsytMosaicW10nService _queryInterface;
    protected ThumbnailSelector _thumbnailSelector;
	
    /**
     * checkOverrides and checkAuth run before the service is created, so a credential failure
     * throws code -3026 before any service exists.
     */
    public NsytMosaicSpexW10nImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);
		checkOverrides();
		checkAuth();
        _queryInterface = NsytMosaicW10nServiceFactory.getService(_treeRootUrl);
		
        _thumbnailSelector = new RemoteThumbnailSelector();
    }
    
    /**
     * Method to return the type identifier of the file finder.
     */
    @Override
	public String getType() {
        return TYPE_IDENTIFIER;
    } 
	
	protected void testUrl(URL url) throws FileFinderException {
		boolean looksOk = false;
		URL topUrl = UrlUtils.getHostPortUrl(url);
		if(topUrl != null) {
			if(UrlUtils.testUrl(topUrl)) {
				looksOk = true;
			}
		}
	}
	
	/**
	 * Only a non-empty value changes the flag: "true" in any letter case sets it, and any other
	 * text clears it; when the property is unset the default of false stays.
	 */
	protected void checkOverrides() {
		// check properties
		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if(val != null && !val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			_missingDirectoryIsError = bVal;
		}
	}
	
	protected void checkAuth() throws FileFinderException {
		// make sure credentials for the tree root are available up front
		if(_authenticateUser) {
			try {
				String location = _treeRootUrl.toString();
				// The created getter is not kept; creating it is the check, and a
				// CredentialException becomes a FileFinderException.
				CredentialGetter.create(location);
			} catch (CredentialException cEx) {
				throw new FileFinderException("Could not authenticate user for " +
				_treeRootUrl.toString(), 
				-3026);
			}
		}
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
        String sol = formatSol(solVal);
        
        // getSol returns int
        // use helper method to convert it
        
        boolean filterVersion = true;
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }
        
        // Unlike the local finder, the service locations are passed on without
        // removeRedundantSlashes.
        List solEdrs = getEdrsForSol(sol, filterVersion);
        
        EdrResult result = new EdrResult(request, this, solEdrs);
        
        return result;
    }
	
	// returned rdrs are the locations reported by the remote service
    @Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        EdrGroup group = request.getEdrGroup();
        
        Map<String,List<String>> regexMap = EdrGroupUtil.partitionByRegex(group);
        
        Iterator<String> regexIt = regexMap.keySet().iterator();
        String selectorId;
        List<String> selList;
        
        WriteableRdrResult result = new RdrResultBase(request);
        while(regexIt.hasNext()) {
            selectorId = regexIt.next();
            selList = regexMap.get(selectorId);
            
            // rdrs are looked up once per selector, relative to the first
            // product name in the set, and shared by all its entries
            String firstEntry = selList.get(0);
            // Each entry in a group receives derived products found from the group's first entry,
            // so the remote lookup runs once per group, not once per EDR.
            List rdrList = getRdrsForEdr(firstEntry);
            
            for(String selEdrEntry : selList) {
                // The shared list is given the current entry at index 0 for addAllRdrs, and the
                // entry is removed again so the next entry does not carry it.
                rdrList.add(0, selEdrEntry);
                
                result.addAllRdrs(selEdrEntry, rdrList, false);
                rdrList.remove(0);
            }
        }
        return result;
    }
    
    @Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException	{
        // not supported, just return null
        return null;
    }
    
    /**
     * Unlike the local finder, a failed query is fatal only when _missingDirectoryIsError is set;
     * otherwise the stack trace is printed and the remaining query URLs are still tried.
     */
    public List getEdrsForSol(String sol, boolean filterVersion)
    throws FileFinderException {
        String filename = null;
        Matcher matcher = null;
        List edrList = new Vector();
        
        // query server for URLs
        URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol);
        
        for(int i=0; i<queryUrls.length; i++) {
            boolean doesExist = true;
            if(doesExist) {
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
                if(listContents != null) {
                    for (int j=0; j<listContents.size(); j++) {
                        FileResource potentialProduct = listContents.get(j);
                        filename = potentialProduct.getName();
                        // check to be sure filename looks like an edr
                        matcher = _edrPattern.matcher(filename);
                        
                        if (matcher.matches()) {
                            String category = null;
                            try {
                                category = extractInstrumentCategory(filename);
                            } catch(IllegalArgumentException iaEx) {
                                category = null;
                            }
                            if(category != null) {
                                String type = extractImageType(filename, (short) 0);
                                // check just for source
                                if(isTypeSource(type)) {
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
    
    // this function should get rdrs, but get them as urls
    public List getRdrsForEdr(String edrFile)
    throws FileFinderException {
        List rdrList = new Vector();
        List grabbedRdrs = new Vector(); // for filtering all, thumbs, nominals
        // A null category makes the method throw IllegalArgumentException rather than
        // FileFinderException.
        String instrument = extractInstrumentCategory(edrFile);
        String sourceType = extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        boolean sourceNominal = isNominal(edrFile);

        Pattern pattern = null;
        
        // Overkill to read directly from server, just run regex for instrument 
        if (instrument != null) {
            //only create pattern if we're going to use it
            pattern = createRdrPattern(edrFile);
            // replace EDR specific parts with wildcards
            String wildcardPattern = createRdrWildcardExpression(edrFile, true);
            
            // query server for URLs
            URL[] queryUrls = null;
            
            URL fileUrl = null;
            try {
                // A location that is not a valid URL is passed to the service as null instead of
                // failing here.
                fileUrl = new URL(edrFile);
            } catch(MalformedURLException muEx) {
                fileUrl = null;
            }
            // the sol is the first path element after the tree root
            int index = edrFile.indexOf(_treeRootStr);
            if(index == -1) {
                String message = className_ + ":;getRdrs(): " +
                "Could not extract the sol from edr path '" +
                edrFile + "'.";
                throw new IllegalArgumentException(message);
            } else {
                // The root length is cut from the front of the location, so for root +
                // "/0123/mosaic/X.IMG" the leading slashes are stripped, leaving
                // "0123/mosaic/X.IMG", and the sol is "0123".
                String partA = edrFile.substring(_treeRootStr.length());
                while(partA.startsWith("/")) {
                    partA = partA.substring(1);
                }
                index = partA.indexOf("/");
                String solStr = partA.substring(0, index);
				queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, fileUrl, 
                solStr, instrument, wildcardPattern);
            }
            // for each query, build complete list
            for(int i=0; i<queryUrls.length; i++) {
                URL queryUrl = queryUrls[i];
                
                List<FileResource> listContents = null;
            
                try {
                    listContents = _queryInterface.queryFiles(queryUrl);
                } catch (IOException ioEx) {
                    String message = "Error occurred while querying  '" + queryUrl +
                    "'.  Cannot proceed.";
                    // Here every query failure throws code -3008, whatever the fail-on-error
                    // setting.
                    throw new FileFinderException(message, -3008);
                }
                if(listContents == null) {
                    // A null listing counts as empty, so a query that returns nothing just adds no
                    // products.
                    listContents = new ArrayList<FileResource>();
                }
                for (int j=0; j<listContents.size(); j++) {
                
                    FileResource potentialProduct = listContents.get(j);
                    String filename = potentialProduct.getName();
                    // check to be sure filename looks like a matching rdr
                    Matcher matcher = pattern.matcher(filename);
                    
                    if (matcher.matches()) {
                        String category = null;
                        try {
                            category = extractInstrumentCategory(filename);
                        } catch(IllegalArgumentException iaEx) {
                            category = null;
                        }
                        if(category != null) {
                            grabbedRdrs.add(potentialProduct.getLocation());
                        }
                    }
                }
            }
            // filter list for thumbnails, put into rdrList
            // require that both source & returned rdr be thumbnails or non-thumbnails
            Iterator it = grabbedRdrs.iterator();
            while(it.hasNext()) {
                String entry = (String) it.next();
                String rdrType = extractImageType(entry, (short) 1);
                // Thumbnail status comes from isThumbnail on the location rather than from the
                // image type used by the local finder.
                boolean rdrThumb = isThumbnail(entry);
                
                if(rdrThumb == sourceThumb) {
                    rdrList.add(entry);
                }
            }
            
            // move source product (if present) to front of list
             int size = rdrList.size();
             for(int i=0; i<size; i++) {
                 String entry = (String) rdrList.get(i);
                 String rdrType = extractImageType(entry, (short) 1);
                if(isTypeSource(rdrType)) {
                    rdrList.remove(i);
                    rdrList.add(0, entry);
                }
            }
             
            // sort the image list
            sortImageList(rdrList);
            
            // keep only the best version of each rdr
            List bestRdrs = getBestRdrs(rdrList);
            
            // if source is part of list, remove
            if(bestRdrs.contains(edrFile)) {
                // The EDR is dropped if the service listed it, because queryRdrs prepends it to
                // each list itself.
                bestRdrs.remove(edrFile);
            }
            
            return bestRdrs;
        } else {
            // no instrument
            String message = className_ + ":;getRdrs(): " +
                    "Could not extract the instrument type from edr path '" +
                    edrFile + "'.";
           throw new IllegalArgumentException(message);
        }
          
    }
    
    /**
     * Builds a wildcard expression by keeping fixed character slices of the name with "*" between
     * them; substring needs a name of at least 36 characters.
     */
    protected String createRdrWildcardExpression(String filename,
    boolean matchEye) {
        filename = extractFilename(filename);
        if (isProductNameFormatted(filename)) {
            String instrumentCat = extractInstrumentCategory(filename);
            
            boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
            
            // tweak for handling MHLI filenames
            boolean startsWithDifferentLetter = (instrumentCat == "mhli");
            // With matchEye set, a stereo name keeps its own third character inside the class with
            // A, S, G, B and X; without matchEye, the third character can be any letter in
            // eyeWildcard.
            String eyeWildcard = "[LRASGBX]";
            String stereoWildcard = "[?ASGBX]";
            String part_1;
            if(!isInstrumentStereo) {
                part_1 = filename.substring(0, 3);
            } else {
                if(matchEye) {
                    String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(2)); 
                    part_1 = filename.substring(0, 2) + myStereoWildcard;
                } else {
                    part_1 = filename.substring(0, 2);
                    part_1 = part_1 + eyeWildcard;
                }
            } 
            String part_2 = "*";
            String part_3 = filename.substring(7, 12);
            String part_4 = filename.substring(15, 21);
            // For a non-stereo name "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.IMG" the slices are
            // "ABC", "HIJKL", "PQRSTU" and "YZ0123456789", and the result is
            // "ABC***HIJKL*PQRSTU*YZ0123456789*.*".
            String part_5 = filename.substring(24, 36);
            StringBuffer buffer = new StringBuffer();
            buffer.append(part_1);
            buffer.append("*");
            buffer.append(part_2);
            buffer.append("*");
            buffer.append(part_3);
            buffer.append("*");
            buffer.append(part_4);
            buffer.append("*");
            buffer.append(part_5);
            buffer.append("*");
            buffer.append(".");
            buffer.append("*");
            
            
            String pattern = buffer.toString();
            return pattern;
        } else {
            String message = className_ + "::createRdrPattern(): " +
            "File name is not of the correct format.  Cannot continue.";
            throw new IllegalArgumentException(message);
        }
    }
    
    
    @Override
    protected void initSolRange() {
        // Matches the local finder's range except for the last argument.
        _solRange = new SolRange(0, 9999, 0, true);
    }
    
    @Override
    public String extractFilename(String path) {
        String filename = path;
        int index = path.lastIndexOf("/");
        if(index != -1) {
            filename = path.substring(index+1);
            if(filename==null) {
                filename=path;
            }
        }
        return filename;
    }  
}
