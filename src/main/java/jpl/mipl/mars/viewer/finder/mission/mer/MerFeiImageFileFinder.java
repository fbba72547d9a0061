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
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Class which locates image files from the MER FEI datasets.  The code
 * makes assumptions about the naming and locations of files in the file
 * tree which are specific to the MER missions: EDRs and RDRs live in
 * "{prefix}{instrument}_edr" and "{prefix}{instrument}_rdr" directories.
 * This class does not support flat directory structures.  The source product
 * of an RDR group is moved to the front of the returned RDR list.
 *
 */
public class MerFeiImageFileFinder extends MerImageFileFinder {

    private final String className_ = "MerFeiImageFileFinder";

    public static final String TYPE_IDENTIFIER = "MER_FEI";

    protected final String slash = File.separator;
    protected String _directoryPrefix = null;

    /**
    * Constructor.
    * @param newRoot the root of the FEI file system.
    * @throws  FileFinderException if the string is not a valid root file system
    *   or no directory prefix could be extracted from it.
    */
    public MerFeiImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);  // checks path for validity

        _directoryPrefix = extractDirPrefix(_treeRootStr);
        if (_directoryPrefix == null)
        {
            throw new FileFinderException("Could not extract a directory prefix given root path.",
                -3016);
        }
    }

    public String getType()
    {
        return TYPE_IDENTIFIER;
    }

    /**
     * Extracts the MER FEI-based directory prefix from the given dirname.
     * This function is called by the constructor, which will determine whether
     * or not the directory is a valid RDR prefix or not.  The prefix is considered
     * to be the part of the name from the beginning up to and including the
     * second-to-last underscore '_'.  Returns null if there is no such underscore.
     */
    protected String extractDirPrefix(String dirname)
    {
        // search for the last index of a underscore character
        int last_uscore_index = dirname.lastIndexOf("_");
        if (last_uscore_index < 1) { return null; }

        // search backwards for the underscore before the last one (if any)
        int pent_uscore_index = dirname.lastIndexOf("_", last_uscore_index-1);
        if (pent_uscore_index == -1) { return null; }

        // finding underscores is sufficient.  Now construct prefix
        String prefix = dirname.substring(0,pent_uscore_index+1);

        return prefix;
    }

    /**
     * Returns a list of EDR Source Products for the current FEI collection
     * of files.  The EDR directory of every known instrument is searched,
     * and all matching source products are taken regardless of which eye
     * of an instrument they belong to.
     */
    protected List getEdrs() throws FileFinderException {
        String path_edr_str = null;
        File path_edr = null;
        String[] contents = null;
        String filename = null;
        Matcher matcher = null;
        List edrList = new Vector();

        // collect all FEI EDRs
        String[] instrTypes = new String[] {
            "pcam","ncam","rcam","fcam","mi","ecam","dimes" };

        for (int i = 0; i < instrTypes.length; i++)
        {
            // check for matches within edr directory
            path_edr_str = _directoryPrefix + instrTypes[i] + "_edr" + slash;
            path_edr = new File(path_edr_str).getAbsoluteFile();
            if (path_edr.exists())
            {
                contents = path_edr.list();
                for (int j = 0; j < contents.length; j++)
                {
                    filename = contents[j];
                    matcher = _edrPattern.matcher(filename);
                    if (matcher.matches())
                    {
                        // double check that the file is a source product
                        String type = extractImageType(filename,
                            (short) 0);
                        if (isTypeSource(type))
                        {
                            edrList.add(path_edr_str+filename);
                        }
                    }
                }
            }
        } // for i

        return edrList;
    }

    /**
     * Returns a list of RDR for the specified EDR file.
     * @throws FileFinderException if the instrument could not be extracted
     *   from the filename or the RDR directory does not exist.
     */
    public List getRdrsForEdr(String edrFile)
        throws FileFinderException
    {
        // create initial return value
        List rdrList = new Vector();
        List filteredList = new Vector();

        String path_rdr_str = null;
        File path_rdr = null;

        String instrument = extractInstrument(edrFile,(short) 0);
        String sourceType = extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnailType(sourceType);
        isTypeNominal(sourceType);
        Pattern pattern = null;
        String searchDir = null;
        List rdr_file_paths = null;

        if (instrument == null)
        {
            throw new FileFinderException(
                "Could not extract the instrument type from edr path '" +edrFile+"'.",
                -3013);
        }

        searchDir = _directoryPrefix + instrument + "_rdr" + slash;
        path_rdr = (new File(searchDir)).getAbsoluteFile();

        // ecam RDRs are looked up in the dimes directory if no ecam directory exists
        if (!path_rdr.exists() && instrument.equalsIgnoreCase("ecam"))
        {
            instrument = "dimes";
            searchDir = _directoryPrefix + instrument + "_rdr" + slash;
            path_rdr = (new File(searchDir)).getAbsoluteFile();
        }

        // exist check
        if (!path_rdr.exists())
        {
            throw new FileFinderException("RDR path base does not exist.  Cannot proceed.\nPath: "+searchDir,
                -3011);
        }

        pattern = createRdrPattern(edrFile);

        // Grab the matching RDR products
        rdr_file_paths = grabMatchingRdr(searchDir, pattern);
        if (rdr_file_paths.size() > 0)
        {
            rdrList.addAll(rdr_file_paths);
        }

        // keep only RDRs whose thumbnail status matches the source
        Iterator it = rdrList.iterator();
        String entry = null;
        String rdrType = null;
        boolean rdrThumb = false;
        int size = 0;
        while (it.hasNext())
        {
            entry = (String)it.next();
            rdrType = extractImageType(entry, (short) 1);
            rdrThumb = isThumbnailType(rdrType);
            if (rdrThumb == sourceThumb)
            {
                filteredList.add(entry);
            }
        }

        // move source products to the front of the list
        size = filteredList.size();
        for (int i = 0; i < size; i++)
        {
            entry = (String)filteredList.get(i);
            rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType))
            {
                filteredList.remove(i);
                filteredList.add(0,entry);
            }
        }

        return filteredList;
    }

    /**
     * Given the path to a relevant rdr product file,
     * find the source product (full resolution edr typically).
     * Returns the path itself if it is already a source product,
     * or null if no matching source product was found.
     * @throws FileFinderException if the search for the source product fails.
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
        boolean isThumb = false;

        List sources = null;
        Pattern pattern = null;
        String source = null;

        filename = extractFilename(rdrPath);

        // need to do lots of string processing due to naming
        // order of path.

        // grab instrument name from filename
        instr = extractInstrument(filename, (short) 1);

        // extract the image type
        type = extractImageType(filename, (short) 1);

        // if this path is already the source product, return it directly
        if (isTypeSource(type))
        {
            return rdrPath;
        }

        // extract whether the type is thumbnail and/or raw (EDR-based)
        isThumb = isThumbnailType(type);
        isRaw = isTypeNominal(type);

        // build the source directory for the current instrument
        if (isRaw)
        {
            // raw/nominal products should be in "_edr/" directory
            source_path = _directoryPrefix + instr+ "_edr" + slash;
        }
        else
        {
            // derived/processed products are in "_rdr/" directory
            source_path = _directoryPrefix + instr+ "_rdr" + slash;
        }

        // search the directory for products matching the file name
        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);

        // pick first in ordered list that matches the extended conditions
        if (sources.size() == 0)
        {
            source = null;
        }
        else
        {
            String otherName = null;
            String otherType = null;
            boolean doContinue = true;
            boolean otherRaw = false;
            boolean otherThumb = false;
            Iterator it = sources.iterator();

            while (doContinue && it.hasNext())
            {
                otherName = (String)it.next();
                otherType = extractImageType(otherName, (short) 0);
                if (isTypeSource(otherType))
                {
                    otherThumb = isThumbnailType(otherType);
                    otherRaw = isTypeNominal(otherType);

                    if ( isThumb == otherThumb && isRaw == otherRaw )
                    {
                        // same thumbnail and raw status
                        source = otherName;
                        doContinue = false; // break
                    }
                }
            }
        }

        return source;
    }

    /**
     * Finds information on the EDRs which are part of the FEI image collection.
     * @param request the description for what images to pull while constructing the result.
     * @return available EDR products
     */
    public EdrResult queryEdrs(EdrQuery request)
        throws FileFinderException
    {
        // get all the FEI files
        List edrList = getEdrs();
        // remove redundant slashes
        List edrs = removeRedundantSlashes(edrList);
        EdrResult result = new EdrResult(request, this, edrs);

        return result;
    }

    /**
     * Finds information on the RDRs associated with the EDR Grouping.
     *
     * @param request the RDR query to apply to the image files
     * @return the RDRs found for each EDR of the group.
     */
    public RdrResult queryRdrs(RdrQuery request)
        throws FileFinderException
    {
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        String edrFile = null;
        List rdrList = null;
        List rdrs = null;
        WriteableRdrResult result = new RdrResultBase(request);

        while (it.hasNext())
        {
            edrFile = it.next().toString();

            rdrList = getRdrsForEdr(edrFile);

            // add EDR file to beginning of list
            rdrList.add(0, edrFile);

            // remove redundant '\' and '/' characters
            rdrs = removeRedundantSlashes(rdrList);

            // add the results for this EDR
            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }

}
