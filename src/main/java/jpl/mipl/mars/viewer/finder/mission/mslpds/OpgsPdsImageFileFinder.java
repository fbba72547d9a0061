package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.msl.MslImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Base abstract class for MSL EDR and RDR PDS image file services, both local and remote.
 *
 */
public abstract class OpgsPdsImageFileFinder
extends MslImageFileFinder
{
    private final String className_ = "MslPdsImageFileFinder";
    
    protected Pattern _edrPattern = null;
    
    protected Map _geoemtryGroupMap;
    
    protected MissionSpecUiContext _uiContext;
    
    protected MissionResultWrapper _resultWrapper;
    
    protected ThumbnailSelector _thumbnailSelector;
    
    public OpgsPdsImageFileFinder(String root) throws FileFinderException
    {
        super(root);
        _productNamespace = "MSL";

        _comparator = new OpgsPdsImageComparator(this);
        
        String edrRegex = this.getEdrRegex();
        _edrPattern = Pattern.compile(edrRegex);
        
        _groupIdentifier = new OpgsPdsGroupIdentifier(this);
        
        _instrumentInfo = new OpgsPdsSpecInstrumentInfo();
        
        initGeometryGroupMap();
        
        _uiContext = new OpgsPdsUiContext(this);
        
        _resultWrapper = new EyeSizeResultWrapper();
        
        _thumbnailSelector = new RemoteThumbnailSelector();
    }
    
    /**
     * @override
     */
    protected String getEdrExtensionRegex()
    {
        if (instanceEdrExtensionRegex == null)
        {
            instanceEdrExtensionRegex = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png))";
        }
        return instanceEdrExtensionRegex;
    }
    
    
    /////////////MSLImageFileFinder overrides
    
    /**
     * Overridden to return sorted list of best RDRs
     * @override
     */
    protected List grabMatchingRdrs(String directory, String edrPath) throws FileFinderException
    {
        return grabMatchingRdr(directory, createRdrPattern(edrPath));
    }
    
    /**
     * Overridden to return sorted list of best RDRs
     * @override
     */
    protected List grabMatchingRdr(String directory, Pattern rdrPattern) throws FileFinderException
    {
        List paths = new Vector();
        String[] contents = null;
        File dir = new File(directory).getAbsoluteFile();

        Matcher mat = rdrPattern.matcher("");
        List matchList = null;

        String regex = rdrPattern.pattern();

        if (!dir.canRead())
        {
            throw new FileFinderException("Directory '"+directory+"' does not exist or is not readable.", -3011);
        }

        matchList = _directorySearcher.searchRegex(dir, regex);

        // Convert filenames to paths:
        Iterator it = matchList.iterator();
        for(;it.hasNext();)
        {
            String filename = (String) it.next();
            String curPath = directory + File.separator + filename;
            curPath = removeRedundantSlashes(curPath);
            paths.add(curPath);
        }
        
        //now grab only the best:
        List bestRdrs = getBestRdrs(paths);
        
        return bestRdrs;
    }
    
    
    /**
     * Inspects the list of paths given and returns back subset that are the best for each group of
     * same products, ie: versions of the same product.
     * 
     * @param paths list of paths
     * 
     * @return sorted subset of paths consisting of best member of each product group
     */
    protected List getBestRdrs(List paths)
    {
        int curIndex = 1;
        int preIndex = 0;
        boolean done = false;
        String curPath = null;
        String prePath = null;
        
        Pattern pattern = null;
        Matcher matcher = null;

        Map versionMap = new Hashtable();  //key = the version pattern for the product, values = entries for it
        
        // Group entries by product:
        for (int i=0; i < paths.size(); i++)
        {
            String filepath = paths.get(i).toString();
            String filename = extractFilename(filepath);
            pattern = createRdrVersionPattern(filename);
            
            String patString = pattern.pattern();
            List list = null;
            if (versionMap.containsKey(patString))
            {
                list = (List) versionMap.get(patString);
            }
            else
            {
                list = new ArrayList();
                versionMap.put(patString, list);
            }
            
            if (! list.contains(filepath))
            {
                list.add(filepath);
            }
        }

        List bestPaths = new ArrayList();
        Iterator patIt = versionMap.keySet().iterator();
        while (patIt.hasNext())
        {
            String patStr = (String) patIt.next();
            List l = (List) versionMap.get(patStr);
            int listSize = l.size();
            if (listSize > 1)
            {
                Collections.sort(l, _comparator);
            }
            // Last entry after sorting is the best:
            String bestip = (String) l.get(listSize - 1);
            bestPaths.add(bestip);
        }

        // Sort the best entries
        Collections.sort(bestPaths, _comparator);
        return bestPaths;
    }
    
    /**
     * Called to obtain an EDR thumbnail using the EDR path and search list.
     * 
     * @param edrPath URL path to the EDR
     * @param searchList List of URL paths to search
     * 
     * @return the thumbnail for this EDR
     */
    public String getEdrThumbnail(String edrPath, List searchList)
    {
        if (FileResourceUtils.isLocal(edrPath))
        {
            return super.getEdrThumbnail(edrPath, searchList);
        }
        
        return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
    }


    /**
     * Sorts images using the comparator
     */
    protected void sortImageList(List rdrList)
    {
        Collections.sort(rdrList, _comparator);
    }
    
    ////////////////MissionProductFileFinder
    
    /**
     * @override 
     */
    public MissionSpecUiContext getUIContext()
    {
        return _uiContext;
    }
    
    /**
     * @override 
     */
    public MissionResultWrapper getResultWrapper()
    {
        return _resultWrapper;
    }
    
    /**
     * Returns no projection types
     * @override 
     */
    public int[] getProjectionTypes()
    {
        return new int[0];

    }
    
}
