package jpl.mipl.mars.viewer.finder.mission.msl;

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
 * Find EDR, RDR, and other image files that all lie directly in a single
 * (flat) root directory.
 */
public class MslFlatImageFileFinder
    extends MslImageFileFinder
{
    private final String className_ = "MslFlatImageFileFinder";

    public static final String TYPE_IDENTIFIER = "MSL_FLAT";

    /** Default separator */
    protected final String slash = File.separator;

    // constructors
    public MslFlatImageFileFinder(String newRoot) throws FileFinderException
    {
        super(newRoot);
    }

    /**
     * Gets the type of this MarsImageFileFinder.
     * 
     * @see MarsImageFileFinder for available return values
     * @return MSL_FLAT, what this class uses
     */
    @Override
    public String getType()
    {
        return TYPE_IDENTIFIER;
    }

    /**
     * Gets a list of all of the EDR files in the root directory.
     * 
     * @return List of Strings of the EDR files in the root directory.
     * @throws FileFinderException
     */
    public List getEdrs() throws FileFinderException
    {
        String filepath = null;
        String[] contents = null;
        String filename = null;
        String type = null;
        boolean isNominal = false;
        boolean isSource = false;
        Pattern edrPattern = null;
        Matcher matcher = null;
        List edrList = new Vector();

        contents = _treeRoot.list();
        for (int j = 0; j < contents.length; j++) {
            filename = contents[j];

            // try the edr pattern
            edrPattern = getEdrPattern();
            matcher = edrPattern.matcher(filename);
            if (matcher.matches()) {

                // generate the image path
                type = extractImageType(filename, (short) 0);
                isNominal = isNominal(filename);
                isSource = isTypeSource(type);
                if (isSource && isNominal) {
                    filepath = _treeRootStr + slash + filename;
                    // replace duplicate slash sequences with a single slash
                    filepath = filepath.replaceAll("/++", "/");
                    filepath = filepath.replaceAll("\\\\+", "\\\\");

                    edrList.add(filepath);
                }
            }
        }

        return edrList;
    }

    public List getRdrsForEdr(String edrFile) throws FileFinderException
    {
        List rdrList = new Vector();

        // parse edr values from the edr path
        String instrument = extractInstrument(edrFile, (short) 0);
        extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal(edrFile);

        // extract instrument
        // throw if cannot extract.
        Pattern pattern = null;
        if (instrument != null) {
            // create the search pattern
            pattern = createRdrPattern(edrFile);
        }
        else {
            throw new IllegalArgumentException(
                "MslFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"
                + edrFile + "'.");
        }

        // grab the rdrFiles from the source
        List grabbedRdrs = grabMatchingRdr(_treeRootStr, pattern);

        // keep only entries whose thumbnail status matches the EDR
        Iterator it = grabbedRdrs.iterator();
        while (it.hasNext()) {
            String entry = (String) it.next();

            // replace duplicate slash sequences with a single slash
            entry = entry.replaceAll("/++", "/");
            // plus do same with double backslashes
            entry = entry.replaceAll("\\\\+", "\\\\");

            // get what type of image
            extractImageType(entry, (short) 1);

            // get thumb
            boolean rdrThumb = isThumbnail(entry);

            // add both nominal and non-nominal entries; the list is sorted below
            if (rdrThumb == sourceThumb) {
                rdrList.add(entry);
            }
        }

        // Check to see if there are any products of type source, if so,
        // put them first in the list
        int size = rdrList.size();
        for (int i = 0; i < size; i++) {
            String entry = (String) rdrList.get(i);
            String rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType)) {
                rdrList.remove(i);
                // move to front of list
                rdrList.add(0, entry);
            }
        }

        sortImageList(rdrList);

        // remove the EDR itself from the list
        if (rdrList.contains(edrFile)) {
            rdrList.remove(edrFile);
        }

        return rdrList;
    }

    /**
     * Gets the image element path of the product this RDR is produced from.
     * 
     * @param rdrPath
     *            is the full path to the RDR
     * @return path of the product this RDR is produced from. If not found, return 
     * null.
     */
    @Override
    public String getSourceProductPath(String rdrPath) throws FileFinderException
    {
        String source_path = null;
        String type = null;
        String instr = null;
        String sol = null;
        String filename = null;

        boolean isNom = false;
        boolean isThumb = false;

        List sources = null;
        Iterator it = null;

        Pattern pattern = null;

        String source = null;

        // 1) get the rdr filename, instrument and type
        // 2) if the type is a source type, return the rdr path itself
        // 3) otherwise search the root for files matching the rdr pattern
        // 4) return the first match that is a source type with the same
        //    thumbnail and nominal flags

        // get filename, instrument, type
        filename = extractFilename(rdrPath);
        instr = extractInstrument(rdrPath, (short) 1);
        type = extractImageType(rdrPath, (short) 1);

        // IF it is a source type, then return
        if (isTypeSource(type)) {
            return rdrPath;
        }

        isThumb = isThumbnail(filename);
        isNom = isNominal(filename);

        source_path = _treeRootStr; 

        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);

        // now match source type, isThumb, isNom
        if (sources.size() == 0) {
            source = null;
        }
        else {
            // grab matches, return first
            it = sources.iterator();
            boolean done = false;
            while (done == false && it.hasNext()) {
                // if this has source,isThumb,isNom then return
                String otherName = (String) it.next();

                String otheriType = extractImageType(otherName, (short) 0);
                if (false == isTypeSource(otheriType)) {
                    continue; // fast path
                }

                // get parameters from path
                boolean otherThumb = isThumbnail(otherName);
                boolean otherNom = isNominal(otherName);

                // match
                if (isThumb == otherThumb && isNom == otherNom) {
                    source = otherName;
                    done = true;
                }
            } // while
        }

        return source;
    }

    /**
     * Finds all of the EDRs in this finder's root directory.
     * @return EdrResult object that contains the results; never returns null.
     * @throws FileFinderException
     */
    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
    {
        List edrList = getEdrs();
        
        // collapse redundant slashes
        List edrs = removeRedundantSlashes(edrList);

        EdrResult result = new EdrResult(request, this, edrs);
        return result;
    }
    
    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException
    {   	
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();

        // create a writeable rdr representation
        WriteableRdrResult result = new RdrResultBase(request);

        while (it.hasNext()) {
 	
            // get the edr path from the EDR group
            String edrFile = it.next().toString();

            // now use it in the method to return the rdr file paths
            List rdrList = getRdrsForEdr(edrFile);

            // insert this edr path at the beginning of the rdr list
            rdrList.add(0, edrFile);

            // collapse redundant slashes
            List rdrs = removeRedundantSlashes(rdrList);
            
            // add entry to result
            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }


}
