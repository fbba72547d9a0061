/*
 * Abstract base for finders over MMM V2 PDS archives. The constructor compiles the EDR label
 * pattern and builds the group identifier, UI context, result wrapper and remote thumbnail
 * selector that the getters return. RDR lookup makes a pattern from an EDR filename, lists the
 * directory for names that fit it, and narrows the hits with getBestRdrs. Thumbnails for local
 * paths use the parent's logic, and remote ones go to the selector. The sol range runs from 0 to
 * SOL_MAX.
 */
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

import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmV2ImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * MmmV2PdsImageFileFinder is the abstract base DFI for MMM V2 PDS data.
 * 
 * 
 */
public abstract class MmmV2PdsImageFileFinder extends MmmV2ImageFileFinder {
    /**
     * Upper sol bound used by initSolRange. It is a non-final static field, so changing it affects
     * every instance created afterwards.
     */
    protected static int SOL_MAX = 9999;
    private final String className_ = "MslMmmV2PdsImageFileFinder";

	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;
	protected ThumbnailSelector _thumbnailSelector;
	/**
	 * Regular expression to pick out file suffixes.
	 */
	public static final String EXTEN_REGEX = "((LBL)|(lbl))";
	/**
	 * Regular expression matching EDR label files.
	 */
	public static final String EDR_REGEX = "[0-9a-zA-Z_]{4}\\p{Alpha}{2}[0-9]{16}\\p{Alpha}\\p{Alnum}\\p{Alnum}[_]\\p{Alpha}{4}."
			+ EXTEN_REGEX + "$";

	public MmmV2PdsImageFileFinder(String root) throws FileFinderException {
		super(root);
		// The regex comes from the overridable getEdrPatternRegex, so a subclass picks the pattern
		// compiled here.
		_edrPattern = Pattern.compile(getEdrPatternRegex());
		// The group identifier and the UI context both receive this finder.
		_groupIdentifier = new MmmV2PdsGroupIdentifier(this);
		_uiContext = new MmmPdsUiContext(this);
		_resultWrapper = new EyeSizeResultWrapper();
		_thumbnailSelector = new RemoteThumbnailSelector();
	}

	@Override
	protected String getEdrPatternRegex() {
		// The default needs 4 characters from [0-9a-zA-Z_], 2 letters, 16 digits, a letter, 2
		// alphanumerics, an underscore, 4 letters and any single character, and it must end in LBL
		// or lbl.
		return EDR_REGEX;
	}

    /**
     * The RDR pattern comes from the EDR filename, and the directory scan and best-RDR filtering
     * happen in grabMatchingRdr.
     */
    protected List grabMatchingRdrs(String directory, String filename) throws FileFinderException {
        Pattern rdrPattern = createRdrPattern(filename);
        List matchingRdrs = grabMatchingRdr(directory, rdrPattern);
        return matchingRdrs;
	}

	protected List grabMatchingRdr(String directory, Pattern pattern) throws FileFinderException {
		// Should yield only one entry, probably.
		List paths = new Vector();

		File dir;
		String[] contents = null;
		// The absolute form is used only to test and list the directory. The returned paths keep
		// the directory string as given.
		dir = new File(directory).getAbsoluteFile();
        // One matcher is reused and reset for each name, so the pattern is not re-matched from
        // scratch per file.
        Matcher matcher = pattern.matcher("");

		  // canRead is false both for a missing directory and for an unreadable one, and both give
		  // error code -3011.
		  if (! dir.canRead() ) {
		    throw new FileFinderException("Directory '" +
		        directory + "' does not exist or is not readable.",
		        -3011);
		  }

		  contents = dir.list();
		  for (int i = 0; i < contents.length; i++) {
		    String filename = contents[i];
            matcher.reset(filename);
            // matches() requires the whole filename to fit the pattern, not just a part of it.
            if (matcher.matches()) {
                String curPath = directory + File.separator + filename;
                // Joining the directory and the separator can double a slash when the directory
                // already ends with one, which is why the path is passed through
                // removeRedundantSlashes.
                curPath = removeRedundantSlashes(curPath);
                paths.add(curPath);
		    }
		  }

		//Attempt to filter the list so that only one rdr is present
		List bestRdrs = getBestRdrs(paths);

		return bestRdrs;
	}

    /**
     * Builds a new three-entry array on each call.
     */
    public String[] getInstrumentTypes() {
        return new String[] { "mcam", "mhli", "mrdi" };
    }

    /**
	 * Attempt to group the passed in list of rdr files.  If there is more than one
	 * of a generic type, then choose the best one.
	 *
	 * Examples:
	 * <ul>
	 * <li>MSLMHL_0001_29201.RSP.LBL
	 * <li>MSL_MHL_JOBS_ovly_001_0001.L0.VIC.IMG.LBL
	 * <li>MSL_MHL_JOBS_ovly_002_0004.L0.VIC.IMG.LBL
	 * <li>MSL_MHL_JOBS_ovly_002_0091.L0.VIC.IMG.LBL
	 * <li>MSL_MHL_JOBS_ovly_005_0003.L0.VIC.IMG.LBL
	 * <li>MSL_MHL_JOBS_ovly_006_0024.L0.VIC.IMG.LBL
	 * </ul>
	 *
	 * @param paths files to consider, 1 or more.
	 * @return the best rdr of each group, sorted.
	 */
	protected List getBestRdrs2(List paths) {
        Pattern pattern = null;
        // Paths are grouped by the text of their version pattern, so names that differ only where
        // that pattern allows fall into one group.
        Map<String, List<String>> versionMap = new Hashtable<String, List<String>>();
        List<String> best = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            String filepath = paths.get(i).toString();
            String filename = extractFilename(filepath);
            pattern = createRdrVersionPattern(filename);
            String patString = pattern.pattern();
            List<String> list = null;
            // Creates a new group on the first path for a pattern and adds to it after that.
            if (versionMap.containsKey(patString)) {
                list = versionMap.get(patString);
            }
            else {
                list = new ArrayList<String>();
                versionMap.put(patString, list);
            }
            list.add(filepath);
        }
        
        // Keep the last entry of each sorted group
        Iterator<String> patIt = versionMap.keySet().iterator();
        // A Hashtable has no fixed key order, so the winners are sorted again at the end.
        while (patIt.hasNext()) {
        	String patStr = patIt.next();
        	List<String> entries = versionMap.get(patStr);
        	// After sorting with _comparator, the last entry is the one kept as the best. For
        	// example, two paths in one group and one in another give a result of two paths.
        	Collections.sort(entries, _comparator);
        	best.add(entries.get(entries.size() - 1));
        }
        
        // The caller's list is cleared and refilled, so it must be mutable, and the same object is
        // returned. An empty input skips both loops and returns the list still empty.
        paths.clear();
        paths.addAll(best);
		Collections.sort(paths, _comparator);
		return paths;
	}

	@Override
	public String getEdrThumbnail(String edrPath, List searchList) {
		// Local paths use the inherited lookup, and every other path goes through the remote
		// thumbnail selector.
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, searchList);
		}
		return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
	}

	@Override
	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	@Override
	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}

	@Override
	protected void initSolRange() {
		// Sols 0 through SOL_MAX, which is 9999 unless the static field was changed first.
		_solRange = new SolRange(0, SOL_MAX, 1, true);
	}
}
