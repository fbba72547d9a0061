/*
 * Finds MER image products when the root is itself a volume's data directory, laid out as
 * <instrument>/sol<sol>/ with no volume level above it. queryEdrs validates the sol against
 * _solRange, formats it and lists source images from every instrument's sol folder. queryRdrs does
 * the same check and, for each EDR in the request's group, lists derived products from that EDR's
 * own sol folder. getSourceProductPath maps a derived file back to its source in that same folder,
 * using the archive-spec instrument info set in the constructor.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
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

public class MerArchiveVolumeImageFileFinder extends MerImageFileFinder
{
    private final String className_ = "MerArchiveVolumeImageFileFinder";


    /**
     * The unique identifier of this class
     */
    public static final String TYPE_IDENTIFIER = "MER_ARCHIVE_VOLUME";


    protected String[] _sols = null;
    /**
     * Used instead of the inherited SLASH when building paths here; File.separator is the
     * platform's separator, such as / on Unix.
     */
    protected final String slash = File.separator;


    public MerArchiveVolumeImageFileFinder(String newRoot) throws FileFinderException
    {
        super(newRoot);

        _instrumentInfo = new MerArchiveSpecInstrumentInfo();
    }

    public String getType()
    {
        return MerArchiveVolumeImageFileFinder.TYPE_IDENTIFIER;
    }

    public String[] getInstrumentTypes()
    {
        return _instrumentInfo.getInstrumentCategories();
    }

    /**
     * Returns absolute paths of source images for the sol across all instruments, in instrument
     * order and then listFiles order within each folder; missing instrument or sol folders are
     * skipped.
     */
    public List getEdrsForSol(String sol) throws FileFinderException
    {
        List edrs = new Vector();

        String dataPath = _treeRoot.getAbsolutePath() + slash;
        String[] instrumentDirs = _instrumentInfo.getInstrumentNames();
        for (int i = 0; i < instrumentDirs.length; i++)
        {
            File instrumentDir = new File(dataPath, instrumentDirs[i]);
            if ( instrumentDir.canRead() && instrumentDir.isDirectory() )
            {
                File solDir = new File(instrumentDir, "sol" + sol);
                if ( solDir.canRead() && solDir.isDirectory() )
                {
                    File[] contents = solDir.listFiles();
                    for (int j = 0; j < contents.length; j++)
                    {
                        if ( contents[j].canRead() && !contents[j].isDirectory() )
                        {
                            String filename = contents[j].getName();
                            String filepath = contents[j].getAbsolutePath();
                            // Upper-cased names must match the EDR pattern, and the parsed type
                            // must pass isTypeSource for the file to be kept.
                            if ( _edrPattern.matcher(filename.toUpperCase()).matches() )
                            {
                                String imgType = extractImageType(filepath,
                                                                  (short) 0);
                                if ( isTypeSource(imgType) )
                                    edrs.add(filepath);
                            }
                        }
                    }
                }
            }
        }

        return edrs;
    }

    /**
     * Looks only in <root>/<instrument>/sol<sol>, with the instrument parsed from the EDR path,
     * and reports an unrecognised path as a checked FileFinderException with code -3013.
     */
    public List getRdrsForEdr(String edrPath, String sol) throws FileFinderException
    {
        List rdrs = new Vector();
        List filteredList = new Vector();

        String instrument = extractInstrument(edrPath, (short) 0);
        String sourceType = extractImageType(edrPath, (short) 0);

        boolean sourceThumb = isThumbnailType(sourceType);
        boolean sourceRaw = isTypeNominal(sourceType);

        if ( instrument == null )
        {
            throw new FileFinderException(
                    "Could not extract the instrument type from edr path '" +
                    edrPath +
                    "'.",
                    -3013);
        }

        String imagesPath = _treeRoot.getAbsolutePath() + slash + instrument +
            slash + "sol" + sol + slash;

        File imagesDir = new File(imagesPath);
        if ( imagesDir.canRead() && imagesDir.isDirectory() )
        {
            Pattern pattern = createRdrPattern(edrPath);

            List rdr_file_paths;
            try {
                // A scan failure counts as no matches, giving this EDR an empty product list
                // instead of an error.
                rdr_file_paths = grabMatchingRdr(imagesPath, pattern);
            } catch (FileFinderException ffEx) {
                rdr_file_paths = new Vector();
            }
            if ( rdr_file_paths.size() > 0 )
            {
                rdrs.addAll(rdr_file_paths);
            }

            // keep only products whose thumbnail state matches the source
            Iterator it = rdrs.iterator();
            while (it.hasNext())
            {
                String entry = (String)it.next();
                // Only products with the same thumbnail state as the EDR survive: thumbnails for a
                // thumbnail EDR, non-thumbnails otherwise.
                String rdrType = extractImageType(entry, (short) 1);
                boolean rdrThumb = isThumbnailType(rdrType);
                if (rdrThumb == sourceThumb)
                    filteredList.add(entry);
            }

            return filteredList;
        }

        // Reached only when the sol folder is missing or unreadable, so rdrs is still empty here.
        return rdrs;
    }

    /**
     * Accepts exactly three or four characters after sol: sol0123 gives "0123", while sol12 and
     * sol01234 give null; non-numeric text or values outside 0 to 9999 also give null, and type is
     * ignored.
     */
    public String extractSol(String imgPath, short type)
    {
        File imgFile = (new File(imgPath)).getAbsoluteFile();
        File parent = imgFile.getParentFile();
        if (parent == null) return null;

        String parentName = parent.getName();

        if (parentName != null &&
            (parentName.length() == 6 || parentName.length() == 7) &&
            parentName.startsWith("sol"))
        {
            String solString = parentName.substring(3);
            int sol = -1;
            try
            {
                sol = Integer.parseInt(solString);
            }
            catch (NumberFormatException nfEx)
            {
                return null;
            }
            if (sol < 0 || sol > 9999)
                return null;
            return solString;
        }

        return null;
    }

    /**
     * Searches the RDR's own sol folder for files matching the pattern built from the RDR name and
     * returns the first that is a source type with the same nominal and thumbnail flags as the
     * RDR, or null if none is.
     */
    public String getSourceProductPath(String rdrPath) throws FileFinderException
    {
        String source = null;

        String filename = extractFilename(rdrPath);
        String instr = extractInstrument(rdrPath, (short) 1);
        String type = extractImageType(rdrPath, (short) 1);
        String sol = extractSol(rdrPath, (short) 1);

        boolean isRaw = isTypeNominal(type);
        boolean isThumb = isThumbnailType(type);

        List sources = new ArrayList();

        Pattern pattern = createRdrPattern(filename);

        String imagesPath = _treeRoot.getAbsolutePath() + slash + instr +
            slash + "sol" + sol + slash;

        File imagesFile = new File(imagesPath);
        // When the folder is missing, sources stays empty and the method returns null.
        if ( imagesFile.canRead() && imagesFile.isDirectory() )
        {

            try {
                sources = grabMatchingRdr(imagesPath, pattern);
            } catch (FileFinderException ffEx) {
                sources = new ArrayList();
            }
        }

        boolean cont = true;
        int numSources = sources.size();
        for (int i = 0; i < numSources && cont; i++)
        {
            String potential = (String)sources.get(i);

            String srcType = extractImageType(potential, (short) 0);
            boolean srcIsRaw = isTypeNominal(srcType);
            boolean srcIsThumb = isThumbnailType(srcType);

            if (isTypeSource(srcType) &&
                srcIsRaw == isRaw && srcIsThumb == isThumb)
            {
                cont = false;
                source = potential;
            }
        }

        return source;
    }

    protected void initSolRange()
    {
        // Both query methods test sols against this range, and only when isRangeDefined reports
        // true.
        _solRange = new SolRange(1, 9999, 1, false);
    }


    /**
     * Queries for edr file objects given a query object.
     */
    public EdrResult queryEdrs(EdrQuery request) throws
        FileFinderException
    {
        // Out-of-range sols fail with code -3027 before the disk is touched.
        int solVal = request.getSol();
        if (_solRange.isRangeDefined())
        {
            if (! _solRange.contains(solVal))
                throw new FileFinderException(
                    "Invalid sol parameter in request: " + solVal,
                    -3027);
        }

        String sol = formatSol(solVal);

        List solEdrs = getEdrsForSol(sol);

        List edrs = removeRedundantSlashes(solEdrs);
        EdrResult result = new EdrResult(request, this,edrs);

        return result;
    }

    /**
     * Queries for RdrResults given a query object.
     */
    public RdrResult queryRdrs(RdrQuery request) throws
        FileFinderException
    {
        int solVal = request.getSol();
        if (_solRange.isRangeDefined())
        {
            if (! _solRange.contains(solVal))
                throw new FileFinderException(
                    "Invalid sol parameter in request: " + solVal,
                    -3027);
        }
        String sol = formatSol(solVal);

        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();
        WriteableRdrResult result = new RdrResultBase(request);
        while (it.hasNext())
        {
            String edrFile = it.next().toString();
            List rdrList = getRdrsForEdr(edrFile, sol);
            // The EDR path goes first so each result list starts with its source, followed by the
            // filtered derived products.
            rdrList.add(0, edrFile);

            List rdrs    = removeRedundantSlashes(rdrList);

            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }

}
