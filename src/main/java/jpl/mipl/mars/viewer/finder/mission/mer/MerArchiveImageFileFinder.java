/*
 * Finds MER image products under a root that holds archive volume directories, each laid out as
 * data/<instrument>/sol<sol>/. The volume directory names split the two product kinds: EDR-named
 * volumes are searched for source images and RDR-named volumes for products derived from them.
 * queryEdrs checks the sol against _solRange, formats it and gathers source files across all EDR
 * volumes. queryRdrs does the same check and, for each EDR in the request's group, collects
 * matching derived files from every RDR volume. getSourceProductPath runs the reverse lookup from
 * a derived file back into the EDR volumes, with path parsing and name patterns inherited from
 * MerImageFileFinder.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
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

public class MerArchiveImageFileFinder extends MerImageFileFinder
{
    private final String className_ = "MerArchiveImageFileFinder";


    /**
     * The unique identifier of this class
     */
    public static final String TYPE_IDENTIFIER = "MER_ARCHIVE";

    
    protected String[] _sols = null;
    
    /**
     * Accepts both volume kinds: mer1op_0001 and mer2op_1003 both match, while mer3op_0001 and
     * mer1op_2001 do not.
     */
    protected Pattern volumePattern = Pattern.compile("^mer[1-2]op_[0-1][0-9]{3}$");
    /**
     * EDR volumes have 0 as the first digit after the underscore, as in mer1op_0001; the search
     * loops stop at the first pattern that matches, so a directory is added at most once however
     * many patterns are listed.
     */
    protected Pattern[] edrVolumePatterns = new Pattern[] { Pattern.compile("^mer[1-2]op_0[0-9]{3}$") };
    /**
     * RDR volumes have 1 in that position, as in mer2op_1003, so no directory name can match both
     * arrays.
     */
    protected Pattern[] rdrVolumePatterns = new Pattern[] { Pattern.compile("^mer[1-2]op_1[0-9]{3}$") };

    
    Properties instrumentDirectoryLookup;


    public MerArchiveImageFileFinder(String newRoot) throws FileFinderException
    {
        super(newRoot);

        // Every instrument lookup below goes through this object, including the instrument
        // directory names tried under each volume's data folder.
        _instrumentInfo = new MerArchiveSpecInstrumentInfo();
    }

    public String getType()
    {
        return MerArchiveImageFileFinder.TYPE_IDENTIFIER;
    }

    public String[] getInstrumentTypes()
    {
        return _instrumentInfo.getInstrumentCategories();
    }

    /**
     * Returns absolute paths of source images for the sol, taking EDR volumes in sorted path order
     * so files from earlier volumes come first; the sol string is used verbatim in the sol<sol>
     * folder name, so it must already be in the archive's form.
     */
    public List getEdrsForSol(String sol) throws FileFinderException
    {
        List edrs = new Vector();

        List matchingDirs = new Vector();

        // listFiles returns null when the root is not a directory, so the root must be one;
        // copying into a list lets Collections.sort order the entries by path.
        File[] contentsMessy = _treeRoot.listFiles();
        List contents = new ArrayList();
        for (int i = 0; i < contentsMessy.length; i++)
            contents.add(contentsMessy[i]);
        Collections.sort(contents);

        int contentLength = contents.size();
        for (int i = 0; i < contentLength; i++)
        {
            File content = (File) contents.get(i);

            if (content.canRead() && content.isDirectory())
            {
                String dirname = content.getName();
                String dirpath = content.getAbsolutePath();

                boolean cont = true;
                for (int j = 0; j < edrVolumePatterns.length && cont; j++)
                {
                    Pattern curEdrPattern = edrVolumePatterns[j];
                    if (curEdrPattern.matcher(dirname).matches())
                    {
                        matchingDirs.add(dirpath);
                        cont = false;
                    }
                }
            }
        }

        int numMatchingDirs = matchingDirs.size();
        for (int i = 0; i < numMatchingDirs; i++)
        {
            String volumeDir = (String) matchingDirs.get(i);

            List edrsFromVol = getEdrsFromVolume(volumeDir, sol);
            edrs.addAll(edrsFromVol);
        }

        return edrs;
    }

    /**
     * Collects source images from one volume; a null, unreadable or non-directory volume yields an
     * empty list rather than an error.
     */
    protected List getEdrsFromVolume(String volumePath, String sol)
    {
        List edrs = new Vector();
        if (volumePath == null) return edrs;

        File volumeFile = new File(volumePath);
        if ( !(volumeFile.canRead() && volumeFile.isDirectory()) )
        {
            return edrs;
        }

        String dataPath = volumeFile.getAbsolutePath() + SLASH + "data" +
                SLASH;
        // Each instrument name is tried as a subdirectory of data, and instruments without that
        // directory or without a sol<sol> folder are skipped.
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
                            // Names are upper-cased before matching, so the pattern sees one case
                            // whatever the archive uses; a matching file is kept only if its
                            // parsed type passes isTypeSource.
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
     * Searches every RDR volume under the root for products derived from edrFile; unlike
     * getEdrsForSol the volumes are taken in listFiles order without sorting.
     */
    protected List getRdrsForEdr(String edrFile, String sol) throws
        FileFinderException
    {
        List rdrs = new Vector();

        List matchingDirs = new Vector();

        File[] contents = _treeRoot.listFiles();
        for (int i = 0; i < contents.length; i++)
        {
            if (contents[i].isDirectory() && contents[i].canRead())
            {
                String dirname = contents[i].getName();
                String dirpath = contents[i].getAbsolutePath();

                boolean cont = true;
                for (int j = 0; j < rdrVolumePatterns.length && cont; j++)
                {
                    Pattern curRdrPattern = rdrVolumePatterns[j];
                    if (curRdrPattern.matcher(dirname).matches())
                    {
                        matchingDirs.add(dirpath);
                        cont = false;
                    }
                }
            }
        }

        int numMatchingDirs = matchingDirs.size();
        for (int i = 0; i < numMatchingDirs; i++)
        {
            List rdrsFromVol = getRdrsFromVolume((String) matchingDirs.get(i),
                                                 edrFile, sol);
            rdrs.addAll(rdrsFromVol);
        }

        return rdrs;
    }

    /**
     * Looks in data/<instrument>/sol<sol> of one volume, with the instrument parsed from the EDR
     * path, and returns files matching the pattern built from that path; a missing or unreadable
     * volume or sol folder gives an empty list.
     */
    protected List getRdrsFromVolume(String volumePath, String edrPath,
                                     String sol)
    {
        List rdrs = new Vector();
        List filteredList = new Vector();
        if (volumePath == null) return rdrs;

        File volumeFile = new File(volumePath);
        if ( !(volumeFile.canRead() && volumeFile.isDirectory()) )
        {
            return rdrs;
        }

        String instrument = extractInstrument(edrPath, (short) 0);
        String sourceType = extractImageType(edrPath, (short) 0);

        boolean sourceThumb = isThumbnailType(sourceType);
        boolean sourceRaw = isTypeNominal(sourceType);

        // An unrecognised EDR path ends the whole query with an unchecked exception, which passes
        // through getRdrsForEdr and queryRdrs without being caught.
        if ( instrument == null )
        {
            throw new IllegalArgumentException(
                    "MerArchiveImageFileFinder::getRdrs(): " +
                    "Could not extract the instrument type from edr path '" +
                    edrPath +
                    "'.");
        }

        String imagesPath = volumeFile.getAbsolutePath() + SLASH + "data" +
            SLASH + instrument + SLASH + "sol" + sol + SLASH;

        File imagesDir = new File(imagesPath);
        if ( imagesDir.canRead() && imagesDir.isDirectory() )
        {
            Pattern pattern = createRdrPattern(edrPath);

            List rdr_file_paths;
            // A failed scan counts as no matches, so one bad volume does not stop the search of
            // the remaining volumes.
            try {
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
                // Derived names are parsed with type 1 and the EDR with type 0; a thumbnail EDR
                // keeps only thumbnail products and a full-size EDR only non-thumbnails.
                String rdrType = extractImageType(entry, (short) 1);
                boolean rdrThumb = isThumbnailType(rdrType);
                if (rdrThumb == sourceThumb)
                    filteredList.add(entry);
            }
            return filteredList;
        }

        return rdrs;
    }

    /**
     * Reads the sol from the parent directory name, so .../sol0123/x.img gives "0123" with its
     * leading zeros kept; the type argument is not consulted.
     */
    public String extractSol(String imgPath, short type)
    {
        File imgFile = (new File(imgPath)).getAbsoluteFile();
        File parent = imgFile.getParentFile();
        if (parent == null) return null;

        String parentName = parent.getName();

        // At least three characters must follow sol, so sol12 is rejected; text that does not
        // parse, or parses outside 0 to 9999 such as sol-12 or sol10000, gives null.
        if (parentName != null && parentName.length() >= 6 &&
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
     * Finds the source image an RDR came from by parsing instrument, type and sol from the RDR
     * path and searching that sol folder in the EDR volumes; returns null when no candidate fits.
     */
    public String getSourceProductPath(String rdrPath) throws
        FileFinderException
    {
        String source = null;

        String filename = extractFilename(rdrPath);
        String instr = extractInstrument(rdrPath, (short) 1);
        String type = extractImageType(rdrPath, (short) 1);
        String sol = extractSol(rdrPath, (short) 1);

        boolean isRaw = isTypeNominal(type);
        boolean isThumb = isThumbnailType(type);

        String subPath = SLASH + "data" + SLASH + instr + SLASH + "sol" + sol + SLASH;

        List volumeDirs = new Vector();

        File[] contents = _treeRoot.listFiles();
        for (int i = 0; i < contents.length; i++)
        {
            if (contents[i].canRead() && contents[i].isDirectory())
            {
                String dirname = contents[i].getName();
                String dirpath = contents[i].getAbsolutePath();

                boolean cont = true;
                for (int j = 0; j < edrVolumePatterns.length && cont; j++)
                {
                    Pattern curEdrPattern = edrVolumePatterns[j];
                    if (curEdrPattern.matcher(dirname).matches())
                    {
                        volumeDirs.add(dirpath);
                        cont = false;
                    }
                }
            }
        }

        // Only the first EDR volume, in listFiles order, whose sol folder exists is searched;
        // later volumes are not tried even if that one yields no candidate.
        int numVolumes = volumeDirs.size();
        boolean cont = true;
        List sources = new ArrayList();

        // Built from the RDR's own file name with the same helper getRdrsFromVolume applies to EDR
        // paths.
        Pattern pattern = createRdrPattern(filename);

        for (int i = 0; i < numVolumes && cont; i++)
        {
            String volumePath = (String)volumeDirs.get(i);

            String imagesPath = volumePath + SLASH + subPath;

            File imagesFile = new File(imagesPath);
            if ( imagesFile.canRead() && imagesFile.isDirectory() )
            {
                cont = false;

                try {
                    sources = grabMatchingRdr(imagesPath, pattern);
                } catch (FileFinderException ffEx) {
                    sources = new ArrayList();
                }
            }
        }

        cont = true;
        int numSources = sources.size();
        // The first candidate whose nominal and thumbnail flags both equal the RDR's wins, so a
        // thumbnail RDR can only resolve to a thumbnail source.
        for (int i = 0; i < numSources && cont; i++)
        {
            String potential = (String)sources.get(i);

            String srcType = extractImageType(potential, (short) 0);
            boolean srcIsRaw = isTypeNominal(srcType);
            boolean srcIsThumb = isThumbnailType(srcType);

            if (srcIsRaw == isRaw && srcIsThumb == isThumb)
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
     * Rejects an out-of-range sol with code -3027 before any disk access, then wraps the collected
     * paths, after removeRedundantSlashes, in an EdrResult tied to this finder.
     */
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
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

        List solEdrs = getEdrsForSol(sol);

        List edrs = removeRedundantSlashes(solEdrs);
        EdrResult result = new EdrResult(request, this, edrs);

        return result;
    }

    /**
     * Each EDR in the group gets a list holding the EDR itself at index 0 followed by its derived
     * products; the key passed to addAllRdrs is the EDR string as given, not the slash-cleaned
     * form.
     */
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException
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
            // getRdrsForEdr returns a fresh Vector, so inserting at the front changes no list
            // shared elsewhere.
            rdrList.add(0, edrFile);

            List rdrs    = removeRedundantSlashes(rdrList);

            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }

}
