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
 * Class which locates image files from a flat MER dataset.  The code
 * makes assumptions about the naming of files in the file tree
 * which are specific to the MER missions.  This class
 * supports FLAT directory structures, where all EDRs and RDRs
 * are in the root directory.
 *
 */
public class MerFlatImageFileFinder extends MerImageFileFinder {

    private final String className_ = "MerFlatImageFileFinder";

    /**
     * This value is what getType reports for this finder.
     */
    public static final String TYPE_IDENTIFIER = "MER_FLAT";

    protected final String slash = File.separator;

    /**
    * Constructor
    * @param newRoot the root of the flat file system
    * @throws FileFinderException if the string is not a valid root file system.
    */
    public MerFlatImageFileFinder(String newRoot) throws FileFinderException {
        super(newRoot);  // checks path for validity
    }


    public String getType()
    {
        return TYPE_IDENTIFIER;
    }

    /**
     * Returns a list of nominal EDR Source Products found in the
     * root directory of the file tree.
     */
    public List getEdrs() throws FileFinderException {
        String[] contents = null;
        String filename = null;
        Matcher matcher = null;
        List edrList = new Vector();


        // all of the EDRs are in the base directory
        // check for matches.
        contents = _treeRoot.list();
        for (int j = 0; j < contents.length; j++)
        {
            filename = contents[j];
            matcher = _edrPattern.matcher(filename);
            if (matcher.matches())
            {
                // double check that the file is a nominal source product
                String type = extractImageType(filename,
                    (short) 0);
                // An EDR is listed only if its type is both a source product and nominal. Other
                // products matching the EDR pattern are skipped.
                if (isTypeSource(type) && isTypeNominal(type))
                {
                    // build the path and collapse repeated separators
                    String filepath = _treeRootStr + slash + filename;
                    // The possessive "/++" matches each run of forward slashes, and every run
                    // becomes one slash, so "root//a.img" becomes "root/a.img". The next line does
                    // the same for backslashes, because "\\\\" in a replacement string yields one
                    // literal backslash.
                    filepath = filepath.replaceAll("/++","/");
                    filepath = filepath.replaceAll("\\\\+","\\\\");
                    edrList.add(filepath);
                }
            }
        }

        return edrList;
    }

    /**
     * Returns a list of RDR for the specified EDR file.
     * Due to the file system structure, all of the RDRs associated with
     * an EDR are given regardless of the file form (JPEG or not).
     * The EDR file itself is not part of the returned list.
     * @throws IllegalArgumentException if the instrument type could not be
     *   extracted from the filename.
     */
    public List getRdrsForEdr(String edrFile)
        throws FileFinderException
    {
        // create initial return value
        List rdrList = new Vector();

        String instrument = extractInstrument(edrFile, (short) 0);
        String sourceType = extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnailType(sourceType);
        isTypeNominal(sourceType);

        Pattern pattern = null;

        // Only the instrument is checked here. A null image type is passed on to the type
        // predicates above as it is.
        if (instrument == null)
        {
            throw new IllegalArgumentException(
                "MerFlatImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '" +edrFile+"'.");
        }

        pattern = createRdrPattern(edrFile);

        // Grab the matching RDR products
        List grabbedRdrs = grabMatchingRdr(_treeRootStr, pattern);

        String entry = null;
        String rdrType = null;
        boolean rdrThumb = false;
        Iterator it = grabbedRdrs.iterator();

        while (it.hasNext())
        {
            entry = (String)it.next();

            // collapse repeated separators in the path
            entry = entry.replaceAll("/++","/");
            entry = entry.replaceAll("\\\\+","\\\\");

            rdrType = extractImageType(entry, (short) 1);
            rdrThumb = isThumbnailType(rdrType);
            // Only RDRs whose thumbnail status matches the EDR's are kept, so a thumbnail EDR
            // yields only thumbnail RDRs.
            if (rdrThumb == sourceThumb)
            {
                rdrList.add(entry);
            }
        }

        // move source products to the front of the list
        int size = rdrList.size();
        // Removing at i and inserting at 0 keeps the size the same. The items before i each shift
        // right by one, so no item is skipped or seen twice. Source products end up at the front
        // in the reverse of their scan order: [A, S1, B, S2] becomes [S1, A, B, S2] and then [S2,
        // S1, A, B].
        for (int i = 0; i < size; i++)
        {
            entry = (String)rdrList.get(i);
            rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType))
            {
                rdrList.remove(i);
                rdrList.add(0,entry);
            }
        }

        // This is an exact string match against the separator-collapsed entries. The EDR is left
        // out only when edrFile is spelled the same way, and only its first occurrence is removed.
        if (rdrList.contains(edrFile))
        {
            rdrList.remove(edrFile);
        }

        return rdrList;
    }


    /**
     * Given the path to a relevant rdr product file,
     * find the source product (full resolution edr typically).
     * Returns the path itself if it is already a source product,
     * or null if no matching source product was found.
     *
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

        // grab instrument name from the path
        instr = extractInstrument(rdrPath, (short) 1);

        // extract the image type
        type = extractImageType(rdrPath, (short) 1);

        // if this path is already the source product, return it directly
        if (isTypeSource(type))
        {
            // A source product is its own source, so the path is returned unchanged and no
            // directory search is done.
            return rdrPath;
        }

        // extract whether the type is thumbnail and/or raw (EDR-based)
        isThumb = isThumbnailType(type);
        isRaw = isTypeNominal(type);

        // all products are in the root directory
         source_path = _treeRootStr;

        // search the directory for products matching the file name
        pattern = createRdrPattern(filename);
        sources = grabMatchingRdr(source_path, pattern);

        // pick first in ordered list that matches the extended conditions
        if (sources.size() == 0)
        {
            // No candidate matched the name pattern, so null is returned rather than the input
            // path.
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

            // The first candidate in the order grabMatchingRdr returns them wins, if it is a
            // source product with the same thumbnail and nominal status. Later matches are
            // ignored.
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
     * Finds information on the EDRs which are part of the flat
     * image collection.
     *
     * @param request the description for what images to pull while
     *   constructing the result.
     * @return available EDR products
     */
    public EdrResult queryEdrs(EdrQuery request)
        throws FileFinderException
    {
        List edrList = getEdrs();
        List edrs = removeRedundantSlashes(edrList);
        EdrResult result = new EdrResult(request, this, edrs);

        return result;
    }


    /**
     * Finds information on the RDRs associated with the EDR Grouping.
     *
     * @param request the RDR query to apply to the image files
     * @return the RDRs found for each EDR of the group.
     * @throws FileFinderException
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
            // Group elements are turned into paths through toString.
            edrFile = it.next().toString();

            // getRdrsForEdr leaves out the EDR itself, so adding it at index 0 below puts it ahead
            // of its source products.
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
