package jpl.mipl.mars.viewer.finder.mission.nsytpds;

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
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.nsyt.NsytW10nService;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;

/**
 * Finds NSYT PDS image products by listing directories through a web service rather than a local
 * file system. EDRs are found per sol, and RDRs are found per EDR.
 */
public class NsytPdsW10nImageFileFinder extends NsytImageFileFinder {

    private final String className_ = "NsytPdsW10nImageFileFinder"; 
    
    public final static String PROPERTY_FAIL_ON_ERROR = "miv.nsyt.pds.failonerror";
    public final static String PROPERTY_AUTHTICATE = "miv.nsyt.w10n.authenticate";
    public final static String TYPE_IDENTIFIER = "NSYT_PDS";
    
    protected final String slash = "/";
    protected boolean _missingDirectoryIsError = false;
    
    /** Handles querying of the PDS web service */
    protected NsytW10nService _queryInterface; 
    
    /** Handles the selection of thumbnails for images. */
    protected ThumbnailSelector _thumbnailSelector;
    
    /**
     * checkOverrides runs after the superclass constructor, so the fail-on-error flag is set
     * before any query can be made.
     */
    public NsytPdsW10nImageFileFinder(String newRoot) throws FileFinderException {
        
        super(newRoot);
        
        checkOverrides();
        
        _queryInterface = new NsytPdsW10nSessionFileSystemService(_treeRootUrl);
        _thumbnailSelector = new RemoteThumbnailSelector();
    }
    
    /** 
     * Return identifier specific to NSYT PDS disk version.
     */
     public String getType() {
         return TYPE_IDENTIFIER;
     }
    
    protected void checkOverrides() {
        
        String val;
        boolean bVal;
        
        // Only a non-empty value overrides the default of false. parseBoolean turns anything other
        // than "true" (in any case) into false.
        val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        if(val != null && !val.equals("")) {
            bVal = Boolean.parseBoolean(val);
            _missingDirectoryIsError = bVal;
        }
        
    }

    /**
     * Returns an object that contains a list of requested Edrs.
     * 
     * @param request  A single sol and the filter to apply to the result
     * @return  A list of Edrs that satisfied the query request
     */
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        
        EdrResult result = null;

        // Extract request parameters
        int solVal = request.getSol();

        // Validate sol range
        if(_solRange.isRangeDefined() && !_solRange.contains(solVal)) {
            throw new FileFinderException("Invalid sol parameter in request: " + solVal, 
                        -3027);
        }
        String sol = formatSol(solVal);
        
        // interpret parameter filterVersions
        // this parameter controls which will be retrieved
        // if a request contains multiple versions of the same image 
        boolean filterVersion = true;
        // When the parameter is absent, version filtering stays on. Any value is read through
        // toString, so a Boolean and the string "true" act alike.
        Object value = request.getParameter("filterVersions");
        if (value != null) {
            filterVersion = Boolean.parseBoolean(value.toString());
        }

        // Find files matching request and build result object
        List solEdrs = getEdrsForSol(sol, filterVersion);
        result = new EdrResult(request, this, solEdrs);

        return result;
    }
    
    /**
     * @param request  A list of EDRs to retrieve the corresponding RDRs for
     * @return  RdrResult object containing list of RDRs corresponding to each source EDR.
     * @throws FileFinderException
     */
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        RdrResult result = null;
        Iterator it = null;
        
        EdrGroup group = request.getEdrGroup();
        it = group.iterator();
        
         WriteableRdrResult wResult = new RdrResultBase( (RdrQuery)request);
        
        while(it.hasNext()) {
            String edrFile = it.next().toString();
            List rdrList = getRdrsForEdr(edrFile);
            // The EDR path must be the first element of the list given to addAllRdrs, followed by
            // its RDRs in the order getRdrsForEdr returned them.
            rdrList.add(0, edrFile); //must add full EDR path to front of list
            List rdrs = rdrList;
            
            wResult.addAllRdrs(edrFile, rdrs, false);
        }
        
        result = wResult;
        
        return result;
    }

    /*
     * Not implemented; always returns null.
     * @see jpl.mipl.mars.viewer.finder.FileFinder#getSourceProductPath(java.lang.String)
     */
    public String getSourceProductPath(String rdrPath) throws FileFinderException {
        String edrPath = null;

        return edrPath;
    }
    
    /*
     * Functions for interfacing with data on the server 
     */
    
    public List getEdrsForSol(String sol, boolean filterVersion ) throws FileFinderException {
        String filename = null;
        boolean doesExist;
        Matcher matcher = null;
        URL queryUrl = null;
        List edrList = new Vector();
       
        String[] instrTypes = getInstrumentTypes();
        URL[] queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);  
        
        for (int i = 0; i < queryUrls.length; i++) {
            
            // the existence of the directory is not checked; every url is queried
            doesExist = true;
            
            // This test is always true, so every query URL is listed.
            if(doesExist) { 
                List /*<String>*/ listContents = null;

                queryUrl = queryUrls[i];
                try {
                    listContents = _queryInterface.queryFiles(queryUrl);
                }
                catch (IOException ioEx) {
                     // With fail-on-error set, one failed listing aborts the whole sol with code
                     // -3008. Otherwise that URL is skipped and the search goes on.
                     if (_missingDirectoryIsError) {
                         throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
                     }
                     ioEx.printStackTrace();
                }
                if (listContents != null) {
                    for (int j = 0; j < listContents.size(); j++) {
                        
                        //TODO:  this completely discards the resource metadata provided by the web service
                        FileResource potentialProduct = (FileResource) listContents.get(j);
                        filename = potentialProduct.getName();
                        
                        //NOTE: the assumption is made that if the actual file is valid, then the
                        // subject directory is valid also.  If this turns out to not always be
                        // true, then an additional regex check will be needed against the
                        // subject path as well.
                        matcher = _edrPattern.matcher(filename);
                        if (matcher.matches()) {
                            
                            String category = null;
                            try {
                                category = extractInstrumentCategory(filename);
                            }
                            catch(IllegalArgumentException iaEx) {
                                // A file whose category cannot be extracted is skipped rather than
                                // failing the query.
                                category = null;
                            }
                            if (category != null) {
                                String type = extractImageType( filename, (short) 0);
                                
                                if(this.isTypeSource( type )) {
                                    edrList.add(potentialProduct.getLocation());
                                }
                                
                            }
                            
                        }
                    }
                }
            }
            
        } //for-i loop

        // With filtering on, the EDRs pass through getBestRdrs, the same reduction used for RDRs.
        if (filterVersion) {
            List bestEdrs = getBestRdrs(edrList);
            return bestEdrs;
        }

        return edrList;
    }
    
    /**
     * @param edrFile full path to EDR
     * @return a List of Strings (file paths)
     * @throws FileFinderException
     */
    public List getRdrsForEdr( String edrFile ) throws FileFinderException {
        List /*<String>*/ rdrList = new Vector();
        List /*<String>*/ grabbedRdrs = new Vector();

        String instrument = extractInstrumentCategory( edrFile);
        extractImageType( edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal( edrFile);
        Pattern pattern = null;
        
        if (instrument == null) {
           throw new IllegalArgumentException("NsytPdsW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");
        }

        pattern = createRdrPattern(edrFile);
        String wildcardPattern = createRdrWildcardExpression(edrFile, true);
        URL fileUrl = null;
        try {
          // A path that is not a valid URL is passed on as a null fileUrl rather than failing
          // here.
          fileUrl = new URL(edrFile);
        }
        catch( MalformedURLException muEx) {
          fileUrl = null;
        }
        
        //the sol is the first directory below the tree root
        
        int index = -1;
        index = edrFile.indexOf(_treeRootStr);
        if(index == -1) {
            throw new IllegalArgumentException("NsytPdsW10nImageFileFinder:;getRdrs(): Could not extract the sol from edr path '" + edrFile + "'.");
        }
        
        String partA = edrFile.substring(_treeRootStr.length());
        while(partA.startsWith(slash)) { partA = partA.substring(1); }
         
        index = partA.indexOf(slash);
       
        String solStr = partA.substring(0,index);
         
        URL[] queryUrls = null;
        queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl,  fileUrl, 
                                                        solStr, instrument, wildcardPattern);

        for (int i = 0; i < queryUrls.length; i++) {
            
            List /*<String>*/ listContents;
            
            URL queryUrl = queryUrls[i];
            listContents = null;
            try {
                listContents = _queryInterface.queryFiles(queryUrl);
            } catch (IOException ioEx) {
               // Unlike the EDR search, a failed RDR listing always aborts, whatever the
               // fail-on-error setting.
               throw new FileFinderException("Error occurred while querying  '" + queryUrl +"'.  Cannot proceed.",
                       -3008);
            }
            
            // A null listing is treated as an empty directory.
            if(listContents == null) { 
              listContents = new ArrayList();
            }
            
            for (int j = 0; j < listContents.size(); j++) {
                
                //TODO:  see similar note in getEdrsForSol() on discarding of resource metadata

                FileResource potentialProduct = (FileResource) listContents.get(j);
                String filename = potentialProduct.getName();
                
                Matcher matcher = pattern.matcher(filename);
                if (matcher.matches()) {
                    
                    String category = null;
                    try {
                        category = extractInstrumentCategory(filename);
                    }
                    catch(IllegalArgumentException iaEx) {
                        category = null;
                    }
                    
                    if (category != null) {
                        grabbedRdrs.add(potentialProduct.getLocation());
                    }
               }
              
            }  //for j loop
            
        }  //for i loop
        
        //keep only the rdrs whose thumbnail status matches that of the edr
        for (Iterator it = grabbedRdrs.iterator(); it.hasNext();) {
            String entry = (String) it.next();
            
            extractImageType( entry, (short) 1);
           
            boolean rdrThumb = isThumbnail(entry);
            // An RDR is kept only when it is a thumbnail exactly when the EDR is one.
            if (rdrThumb == sourceThumb) {
              rdrList.add(entry);
            }
            
        }
        
        //move source types to the front of the list
        int size = rdrList.size();
        for (int i = 0; i < size; i++) {
            String entry = (String) rdrList.get(i);
            String rdrType = extractImageType( entry, (short) 1);
            if(this.isTypeSource(rdrType)) {
                 // Removing at i and inserting at 0 keeps the size constant and shifts only
                 // entries 0 to i-1, so the loop index stays valid and no entry is visited twice.
                 rdrList.remove(i);
                 rdrList.add(0, entry); 
            }
        }
       
        sortImageList( rdrList);
        List bestRdrs = getBestRdrs(rdrList);
        
        //Must ensure that the source (EDR) file itself is not contained in the result list
        
        if(bestRdrs.contains(edrFile)) {
            bestRdrs.remove(edrFile);
        }
        
        return bestRdrs;        
    }
    
    /** 
     * Creates a wildcard expression to match the RDR images 
     * for an EDR file.
     * 
     * @param filename EDR path
     * @param matchEye whether to keep the [eye] field of the EDR
     * @return RDR search pattern 
     */
    protected String createRdrWildcardExpression(String filename, boolean matchEye ) {
        filename = extractFilename(filename);
        if (!isProductNameFormatted(filename)) {
            throw new IllegalArgumentException("NsytPdsW10nImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
        }
        
        //TODO: not yet sure how to use this
        String instrumentCat = extractInstrumentCategory(filename);
        _instrumentInfo.isCategoryStereo(instrumentCat);
        
        // Field widths of the product name. The name must have at least 33 characters, or a
        // substring call throws.
        final int PREFIX_SIZE = 5;
        final int SESSION_SIZE = 14;
        final int UNIQUE_SIZE = 4;
        final int SURFI_SIZE = 4;
        String eyeWildcard = "[LRASGXB]"; 
        String stereoWildcard = "[?ASGXB]";
      
        int start = 0;
        int end = PREFIX_SIZE;
        String part_1 = filename; 
        if(matchEye) {
            // The '?' becomes the EDR's own character at index 4, so the eye class keeps that eye
            // plus A, S, G, X and B. For example, 'L' gives "[LASGXB]".
            String myStereoWildcard = stereoWildcard.replace('?', filename.charAt(4));
            part_1 = filename.substring(start, end - 1);
            part_1 += myStereoWildcard;
        }
        else {
            part_1 = filename.substring(start, end);
            part_1 += eyeWildcard;
        }
        start = end;
        end += SESSION_SIZE;
        // Characters 5 to 18 are the 14-character session field.
        String part_2 = filename.substring(start, end);
    
        // Skips the 4-character unique field and one separator, so part_3 is characters 24 to 27.
        start = end + UNIQUE_SIZE + 1;
        end = start + SURFI_SIZE;
        String part_3 = filename.substring(start, end);
       
        // Skips one more separator, so part_4 is characters 29 to 32. The result is
        // part_1*part_2*part_3*part_4*.* with the skipped characters left to the wildcards.
        start = end + 1; 
        end = start + 4;
        String part_4 = filename.substring(start, end);
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(part_1)
              .append("*")
              .append(part_2)
              .append("*")
              .append(part_3)
              .append("*")
              .append(part_4) 
              .append("*")
              .append(".")
              .append("*");
          
        return buffer.toString();    
    }
    
    /*
     * Miscellaneous
     */
    
    protected void initSolRange() {
        // When a range is defined, queryEdrs rejects sols outside it with code -3027.
        _solRange = new SolRange(0, 9999, 0, true);
    }
    
    public String extractFilename(String path) {
      String filename = path;
      // A path without a slash is returned unchanged.
      int index = path.lastIndexOf(slash);
      if(index != -1) {
        filename = path.substring(index+1);
        if(filename == null) {
          filename = path;
        }
      }
      return filename;
    }
    
}
