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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * 
 * Image file finder for NSYT-specific directories containing all of the
 * data products written right into the directory, without subdirectories.
 * 
 */
public class NsytFlatImageFileFinder extends NsytImageFileFinder
{
	public final static String TYPE_IDENTIFIER = "NSYT_FLAT";
	protected final String slash = File.separator;
	
	public NsytFlatImageFileFinder(String newRoot) throws FileFinderException
	{
		super(newRoot);
	}

	/**
	 *   Returns a constant type string
	 * @return String the type string
	 */
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}
	
	public List getEdrs(boolean filterVersion) throws FileFinderException
	{
	    String[] contents = null;
	    String filename = null;
	    String filepath = null;
	    Matcher matcher = null;
	    List edrList = new Vector();
	    
	    contents = _treeRoot.list();
	    for(int j = 0; j < contents.length; j++)
	    {
	        filename = contents[j];
	        matcher = _edrPattern.matcher(filename);
	        if(matcher.matches())
	        {
	            int geoType = extractGeometryType(filename);
	            String type = extractImageType(filename,
	                (short) 0);
	            boolean isSource = isTypeSource(type);
                boolean isNominal = (geoType == 0);
                // Only source-type products with geometry type 0 are listed as EDRs. Other files
                // that match the pattern are skipped.
                if (isSource && isNominal)
                {
                    filepath = _treeRootStr + slash + filename;
                    // remove any duplicate separators
                    filepath = filepath.replaceAll("/++", "/");
                    filepath = filepath.replaceAll("\\\\++", "\\\\");
                    edrList.add(filepath);
                }
	        }
	    }
	    
	    if(filterVersion)
	    {
	        edrList = getBestRdrs(edrList);
	    }
	    
		return edrList;
	}
	
	public List getRdrsForEdr(String edrFile) throws FileFinderException
	{
		List rdrList = new Vector();

		String instrument = extractInstrument(edrFile,
				(short) 0);
		String sourceType = extractImageType(edrFile,
				(short) 0);
		int geoType = extractGeometryType(edrFile);
		boolean isSource = isTypeSource(sourceType);
		boolean isNominal = (geoType == 0);
		boolean isInfo = isTypeNominal(sourceType);
		Pattern pattern = null;

		// Without an instrument no RDR lookup is attempted, and the caller gets an unchecked
		// exception instead of a FileFinderException.
		if (instrument == null)
		{
			throw new IllegalArgumentException("NsytFlatImageFileFinder::getRdrs(): "
							+ "Could not extract the instrument type from "
							+ "edr path '" + edrFile + "'.");
		}

		pattern = createRdrPattern(edrFile);
		List grabbedRdrs = grabMatchingRdr(_treeRootStr, pattern);
		
		for (Iterator it = grabbedRdrs.iterator(); it.hasNext();)
        {
            String entry = (String) it.next();
            
            // remove any duplicate separators
            entry = entry.replaceAll("/++", "/");
            entry = entry.replaceAll("\\\\++", "\\\\");

            String rdrType = extractImageType(entry,
            (short) 1);
            isThumbnailType(rdrType);
            rdrList.add(entry);
        }
		// Make sure source rdrs are at the top
		int size = rdrList.size();
		// Removing at i and then inserting at 0 shifts entries 0..i-1 up by one while later
		// entries keep their index, so the size stays the same and nothing is skipped. Source
		// entries end up at the top in reverse of their original order.
		for (int i = 0; i < size; i++)
		{
			String entry = (String) rdrList.get(i);
			// Check source
			String rdrType = extractImageType(entry,
					(short) 1);
			if (isTypeSource(rdrType))
			{
				rdrList.remove(i); // removes at i
				rdrList.add(0, entry); // inserts at 0
			}
		}
		//Remove itself if it is in the list
		if (rdrList.contains(edrFile))
		{
			rdrList.remove(edrFile);
		}
		return rdrList;
	}
	
	/**
     * Take a filepath or url of a RDR product, and return the path of the
     * source product it was made from. The source is searched for among the
     * files of the root directory matching the RDR name, and must be a source
     * type with the same nominal/non-nominal geometry as the RDR.
     * Returns the input if it already is a source product, and null if no
     * such source exists.
     * 
     * @param rdrPath
     *            RDR filepath or url.
     * 
     * @return the source product path, or null.
     * 
     * @throws FileFinderException
     *             when data source or path of the rdr is invalid.
     */
    public String getSourceProductPath(String rdrPath)
            throws FileFinderException
    {
        String source_path = null;
        String type = null;
        String instr = null;
        String sol = null;
        String filename = null;
        boolean isRaw = false;
        List sources = null;
        Pattern pattern = null;
        String source = null;
        
        filename = this.extractFilename(rdrPath);
        instr = this.extractInstrument(rdrPath,
            (short) 1);
        type = this.extractImageType(rdrPath,
            (short) 1);

        // A path that is already a source product is returned as given, without searching the
        // directory.
        if (isTypeSource(type))
        {
            return rdrPath;
        }

        int geoType = extractGeometryType(rdrPath);
        isRaw = (geoType == 0);
        source_path = _treeRootStr;

        // Find sources matching filename
        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);
        // No file in the root matches the name pattern, so there is no source product and the
        // result is null.
        if (sources.size() == 0)
        {
            source = null;
        }
        else
        {
            // Find matches that match Raw and RDL properties.
            boolean done = false;
            // The loop stops at the first qualifying match, so the order returned by
            // grabMatchingRdr decides which source is chosen.
            for (Iterator it = sources.iterator(); !done
                    && it.hasNext();)
            {
                String otherName = (String) it.next();
                String otherType = extractImageType(otherName,
                    (short) 0);
                
                // Must be a source product
                if (!isTypeSource(otherType))
                {
                    continue;
                }
                
                // Must match Raw/RDL type too
                int otherGeoType = extractGeometryType(otherName);
                boolean isOtherRaw = (otherGeoType == 0);
                // Geometry type 0 counts as raw. A raw RDR pairs only with a raw source, and a
                // non-raw RDR only with a non-raw one.
                if (isRaw == isOtherRaw)
                {
                    source = otherName;
                    done = true;
                }
            }
        }

        return source;
    }
	
	@Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
    {
		List edrList;
	    boolean filterVersion = true;
	    
	    Object value = request.getParameter("filterVersions");
	    // If the parameter is absent, version filtering stays on. Any value other than a
	    // case-insensitive "true" turns it off.
	    if(value != null)
	    {
	        filterVersion = Boolean.parseBoolean(value.toString());
	    }
	    
        edrList = getEdrs(filterVersion);
        edrList = removeRedundantSlashes(edrList);
        EdrResult result = new EdrResult(request,this,edrList);
        return result;
    }
    
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException
    {
        EdrGroup group = request.getEdrGroup();
        RdrResult result;
        
        Iterator it = group.iterator();
        WriteableRdrResult resultBase = new RdrResultBase(request);
        while(it.hasNext())
        {
            String edrFile = it.next().toString();
            List rdrList = getRdrsForEdr(edrFile);
            // The EDR goes first, ahead of the source RDRs that getRdrsForEdr moved to the top. It
            // was removed from that list, so it appears only once.
            rdrList.add(0,edrFile);
            rdrList = removeRedundantSlashes(rdrList);
            resultBase.addAllRdrs(edrFile, rdrList, false);
        }
        
        result = resultBase;
        
        return result;
    }

}
