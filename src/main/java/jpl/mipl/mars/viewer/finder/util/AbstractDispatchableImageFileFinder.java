/*
 * Makes several single-mission image file finders behave as one finder. Most per-file requests
 * pick the first sub-finder whose product-name format accepts the path and pass the call to it,
 * falling back to a fixed default when none does. Catalogue requests such as types, namespaces and
 * the sol range merge what every sub-finder reports. Queries fan out: EDR queries go to every
 * sub-finder and their file lists are joined, while RDR queries split the EDR group by owning
 * sub-finder. The constructor must build the finder list before the namespace, sol range and
 * dispatching helpers, since each of them reads it.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

/** An imagefileFinder that delegates to a list of sub-imagefileFinders.
 * A lot of the requests for information are specific to a given product,
 * in which case we delegate to the specific sub-imagefileFinder.
 *
 */
public abstract class AbstractDispatchableImageFileFinder
        extends AbstractMarsImageFileFinder
        implements DispatchableMarsImageFileFinder {
    /**
     * Sub-finders in dispatch order; set once by createFinderList in the constructor and read by
     * nearly every method.
     */
    protected List<MarsImageFileFinder> finderList;
    protected MissionResultWrapper resultWrapper;
    protected DispatchableUiContext uiContext;
    /**
     * Upper bound on the slash-joined label text that initSolRange may use as the sol name when
     * finders disagree.
     */
    public static final int MAX_SOL_NAME_LEN = 20;
    /**
     * Name and label given to the merged sol range when sub-finders use different sol names.
     */
    public static final String SOL_LABELS_MIXED = "Mixed";

    public AbstractDispatchableImageFileFinder (String root)
    throws FileFinderException {
         super(root);
         // createFinderList runs from the superclass-style constructor path, so a subclass's own
         // field initializers have not run yet when it is called; everything below depends on
         // finderList being set here.
         finderList = createFinderList(root);
         _productNamespace = createProductNamespace();
         initSolRange();
         uiContext = new DispatchableUiContext(this);
         resultWrapper = new DispatchableResultWrapper(this);
         _instrumentInfo = new DispatchableMissionSpecInstrumentInfo(this);
         _comparator = new DispatchableImageComparator(this);
         _underlySelector = new DispatchableUnderlySelector(this);
    }

    /**
     * Return a list of the single-mission imagefileFinders we will delegate to.
     */
    protected abstract List<MarsImageFileFinder> createFinderList(String root)
    throws FileFinderException;

    /**
     * Merges the namespaces of all sub-finders, ignoring nulls. No namespaces gives null, one
     * gives that value, more give a comma-joined list. For example "a", "b", "a" collapse to the
     * set {a, b} and give "a,b" or "b,a", since HashSet order is not fixed.
     */
    protected String createProductNamespace() {
    	Set<String> namespaceSet = new HashSet<String>();
    	for (MarsImageFileFinder finder : finderList) {
    		String curNamespace = finder.getProductNamespace();
    		if (curNamespace != null) {
    			namespaceSet.add(curNamespace);
    		}
    	}
    	
    	if (namespaceSet.isEmpty()) {
    		return null;
    	}
    	
    	if (namespaceSet.size() == 1) {
            Iterator<String> nsIt = namespaceSet.iterator();
            String singleNamespace = nsIt.next();
    		return singleNamespace;
    	}

    	// create a comma-separated list
        Iterator<String> nsIt = namespaceSet.iterator();
    	String nsStr = nsIt.next();
        while (nsIt.hasNext()) {
            nsStr += ("," + nsIt.next());
        }
        return nsStr;
    }
    

    /**
     * Like most per-path methods below, returns false when no sub-finder recognises the path
     * rather than throwing.
     */
    public boolean isThumbnail(String imgFile) {
        boolean thumbnail = false;
        MarsImageFileFinder finder = getMatchingFileFinder(imgFile);
        if (finder != null) {
            thumbnail = finder.isThumbnail(imgFile);
        }
        return thumbnail;
    }


    public boolean isNominal(String imgFile) {
        boolean isNominal = false;
        MarsImageFileFinder finder = getMatchingFileFinder(imgFile);
        if (finder != null) {
            isNominal = finder.isNominal(imgFile);
        }
        return isNominal;
    }

    
    
    /**
     * Always false at this level; type names alone are not routed to a sub-finder.
     */
    public boolean isThumbnailType(String type) {
        return false;
    }


    public String[] getInstrumentTypes() {
        return _instrumentInfo.getInstrumentCategories();
    }

    /**
     * Union of every sub-finder's RDR types, kept in first-seen order; a type reported by two
     * finders appears once.
     */
    public String[] getRdrTypes() {
        String[] typeArray = new String[0];
        List<String> typeSet = new ArrayList<String>();
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext()) {
            MarsImageFileFinder curFinder = finderIt.next();
            String[] iValues = curFinder.getRdrTypes();
            for (int i = 0; i < iValues.length; i++) {
                String cur = iValues[i];
                if (!typeSet.contains(cur)) {
                    typeSet.add(cur);
                }
            }
        }
        typeArray = typeSet.toArray(typeArray);
        return typeArray;
    }


    /**
     * Same first-seen, duplicate-free union as getRdrTypes, over camera eye types.
     */
    public String[] getCameraEyeTypes() {
        String[] typeArray = new String[0];
        List<String> typeSet = new ArrayList<String>();
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext()) {
            MarsImageFileFinder curFinder = finderIt.next();
            String[] iValues = curFinder.getCameraEyeTypes();
            for (int i = 0; i < iValues.length; i++) {
                String cur = iValues[i];
                if (!typeSet.contains(cur)) {
                    typeSet.add(cur);
                }
            }
        }
        typeArray = typeSet.toArray(typeArray);
        return typeArray;
    }


    public String extractImageType(String imgPath, short type) {
        String imageType = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imgPath);
        if (finder != null) {
            imageType = finder.extractImageType(imgPath, type);
        }
        return imageType;
    }


    /**
     * Yields 0 when no sub-finder matches the path.
     */
    public int extractEyeType(String imgPath, short type) {
        int eyeId = 0;
        MarsImageFileFinder finder = getMatchingFileFinder(imgPath);
        if (finder != null) {
            eyeId = finder.extractEyeType(imgPath, type);
        }
        return eyeId;
    }


    /**
     * Always false here, unlike isTypeSource, which asks the sub-finders.
     */
    public boolean isTypeNominal(String type) {
        return false;
    }



    /**
     * True as soon as any sub-finder calls the type a source; the loop stops at the first true.
     */
    public boolean isTypeSource(String type) {
        boolean isSource = false;
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext() && !isSource) {
            MarsImageFileFinder curFinder = finderIt.next();
            isSource = curFinder.isTypeSource(type);
        }
        return isSource;
    }

    /**
     * Returns the first finder, in list order, whose isProductNameFormatted accepts the path, or
     * null. If two formats overlap, the earlier finder in the list wins, so list order decides
     * routing.
     */
    public MarsImageFileFinder getMatchingFileFinder(String productPath) {
        MarsImageFileFinder finder = null;
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext() && finder == null) {
            MarsImageFileFinder curFinder = finderIt.next();
            if (curFinder.isProductNameFormatted(productPath)) {
                finder = curFinder;
            }
        }
        return finder;
    }

    /** Returns all the file finders for the sub-missions.
     */
    public MarsImageFileFinder[] getFileFinders() {
        // Copies the list into a new array in list order; the finder objects themselves are
        // shared, not copied.
        int finderCount = finderList.size();
        MarsImageFileFinder[] finders = new MarsImageFileFinder[finderCount];
        int finderIndex = 0;
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext()) {
            MarsImageFileFinder curFinder = finderIt.next();
            finders[finderIndex] = curFinder;
            finderIndex++;
        }
        return finders;
    }

    /**
     * Narrows the search list to entries the same sub-finder accepts, so a sub-finder only sees
     * names in its own format. If the EDR matches no finder, nothing is kept and null is returned.
     */
    public String getEdrThumbnail(String edrPath, List searchList) {
        String thumbnail = null;
        MarsImageFileFinder finder = getMatchingFileFinder(edrPath);
        List finderSearchList = new ArrayList();
        Iterator it = searchList.iterator();
        while (it.hasNext()) {
            // Entries are converted with toString, so any object type in the raw list is
            // tolerated.
            String curSearchEntry = it.next().toString();
            if (finder != null && finder.isProductNameFormatted(curSearchEntry)) {
                finderSearchList.add(curSearchEntry);
            }
        }
        if (finder != null) {
            thumbnail = finder.getEdrThumbnail(edrPath, finderSearchList);
        }
        return thumbnail;
    }


    public boolean isStereoPair(String left, String right) {
        boolean isStereo = false;
        MarsImageFileFinder lFinder = getMatchingFileFinder(left);
        MarsImageFileFinder rFinder = getMatchingFileFinder(right);
        // Both images must resolve to the same sub-finder instance; images from different missions
        // are never a stereo pair.
        if (lFinder != null && lFinder == rFinder) {
            isStereo = lFinder.isStereoPair(left, right);
        }
        return isStereo;
    }


    public String getGroupId(String imagePath) {
        String groupId = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            groupId = finder.getGroupId(imagePath);
        }
        return groupId;
    }

    /**
     * True if any sub-finder accepts the name; this gives the same answer as getMatchingFileFinder
     * returning non-null.
     */
    public boolean isProductNameFormatted(String imagePath) {
        boolean isFormatted = false;
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext() && !isFormatted) {
            MarsImageFileFinder curFinder = finderIt.next();
            if (curFinder.isProductNameFormatted(imagePath)) {
                isFormatted = true;
            }
        }
        return isFormatted;
    }

    public String extractSclk(String imagePath) {
        String sclk = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            sclk = finder.extractSclk(imagePath);
        }
        return sclk;
    }

    public String extractInstrumentId(String imgPath) {
        String instrumentId = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imgPath);
        if (finder != null) {
            instrumentId = finder.extractInstrumentId(imgPath);
        }
        return instrumentId;
    }

    /**
     * -1 means no sub-finder recognised the path; extractProjectionType uses the same fallback.
     */
    public int extractGeometryType(String imagePath) {
        int geoType = -1;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            geoType = finder.extractGeometryType(imagePath);
        }
        return geoType;
    }

    public int extractProjectionType(String imagePath) {
        int geoType = -1;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            geoType = finder.extractProjectionType(imagePath);
        }
        return geoType;
    }


    /**
     * Falls back to 0, as extractSizeType does, when the path matches no sub-finder.
     */
    public int extractVisualizationType(String imagePath) {
        int vizType = 0;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            vizType = finder.extractVisualizationType(imagePath);
        }
        return vizType;
    }

    public String extractVersion(String imagePath, short type) {
        String version = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            version = finder.extractVersion(imagePath, type);
        }
        return version;
    }


    public int extractSizeType(String imagePath) {
        int sizeType = 0;
        MarsImageFileFinder finder = getMatchingFileFinder(imagePath);
        if (finder != null) {
            sizeType = finder.extractSizeType(imagePath);
        }
        return sizeType;
    }


    public MissionSpecUiContext getUIContext() {
        return uiContext;
    }

    public MissionResultWrapper getResultWrapper() {
        return resultWrapper;
    }
    
    public MissionSpecInstrumentInfo getInstrumentInfo() {
    	return _instrumentInfo;
    }

    public String getSourceProductPath(String rdrPath) throws FileFinderException {
        String source = null;
        MarsImageFileFinder finder = getMatchingFileFinder(rdrPath);
        if (finder != null) {
            source = finder.getSourceProductPath(rdrPath);
        }
        return source;
    }


    public String getRegex(String filename, boolean matchEye) {
        String regexStr = null;
        MarsImageFileFinder finder = getMatchingFileFinder(filename);
        if (finder != null) {
            regexStr = finder.getRegex(filename, matchEye);
        }
        return regexStr;
    }

    /** Even if a request is honored by passing it to a sub-finder, it
     * may not succeed. If we can still get results back from another sub-finder,
     * we can return those instead of throwing an exception.
     */
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
        List<String> cFiles = new ArrayList<String>();
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext()) {
            MarsImageFileFinder curFinder = finderIt.next();
            try {
                EdrResult curResult = null;
                try {
                    curResult = curFinder.queryEdrs(request);
                    EdrResult filResult = getFilteredEdrResult(curResult);
                    List curFiles = filResult.getFiles();
                    cFiles.addAll(curFiles);
                } catch (FileFinderException ffEx) {
                    if (-3027 == ffEx.getErrno()) {
                        // if the finder's sol range says unknowns do not overlap it,
                        // then nothing says it is okay, and it doesn't really know sol.
                        SolRange curSolRange = curFinder.getSolRange();
                        // A null sol range counts as not using unknown sols.
                        boolean unkIsUsed =
                            (curSolRange == null) ? false : curSolRange.isUnknownUsed();
                        boolean solIsUnk = (request.getSol() == -1);
                        if (solIsUnk && !unkIsUsed) {
                            // an unknown sol this finder does not use: skip it silently
                        } else {
                            throw ffEx;
                        }
                    }
                }
            } catch (FileFinderException ffEx) {
                // Reached only by the rethrow above; the loop then goes on to the next finder.
                System.err.println("Warning: " + ffEx.getMessage());
            }
        }
        // The merged result names this dispatcher, not a sub-finder, as its source.
        EdrResult result = new EdrResult(request, this, cFiles);
        return result;
    }

    /**
     * Hook for subclasses to trim each sub-finder's EDR result before merging; by default it
     * returns the result unchanged.
     */
    protected EdrResult getFilteredEdrResult(EdrResult result) {
    	return result;
    }

    /**
     * RDR counterpart of getFilteredEdrResult, applied to each sub-finder's RDR result in
     * queryRdrs.
     */
    protected RdrResult getFilteredRdrResult(RdrResult result) {
    	return result;
    }
    
    /**
     * First groups the EDR names by the sub-finder that recognises them, skipping unmatched names.
     * Then it sends each finder one query holding only its own files, with the original parameters
     * and sol copied over. Unlike queryEdrs, an exception from any sub-finder propagates and ends
     * the whole query. For example, EDRs e1 and e3 matched by finder A and e2 by finder B give two
     * sub-queries, [e1, e3] to A and [e2] to B.
     */
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
    	EdrGroup group = request.getEdrGroup();
    	WriteableRdrResult result = new RdrResultBase(request);
        Iterator edrIt = group.iterator();
        Map<MarsImageFileFinder, List<String>> finderFilenamesMap = new HashMap<MarsImageFileFinder,List<String>>();
        while (edrIt.hasNext()) {
        	String edrFile = edrIt.next().toString();
        	MarsImageFileFinder curFinder = getMatchingFileFinder(edrFile);
        	if (curFinder == null) {
        		continue;
        	}
        	if (!finderFilenamesMap.containsKey(curFinder)) {
        		finderFilenamesMap.put(curFinder, new ArrayList<String>());
        	}
        	List<String> finderFilenames = finderFilenamesMap.get(curFinder);
        	finderFilenames.add(edrFile);
        }
        // The map is a HashMap, so the order in which sub-finders are queried is not fixed.
        Iterator<MarsImageFileFinder> finderIt = finderFilenamesMap.keySet().iterator();
        while (finderIt.hasNext()) {
        	MarsImageFileFinder curFinder = finderIt.next();
        	List<String> filenames = finderFilenamesMap.get(curFinder);
        	EdrGroup curGroup = new EdrGroup(this, filenames);
        	RdrQuery curQuery = new RdrQuery(curGroup);
        	curQuery.setParameters(request.getParameters());
        	curQuery.setSol(request.getSol());
        	RdrResult curResult = curFinder.queryRdrs(curQuery);
        	RdrResult filterResult = getFilteredRdrResult(curResult);
        	Iterator keyIt = filterResult.getKeys();
        	while (keyIt.hasNext()) {
        		Object key = keyIt.next();
        		String edrFile = key.toString();
        		List values = filterResult.getRdrsFor(edrFile);
        		// EDRs with no RDRs are left out of the merged result.
        		if (!values.isEmpty()) {
        			result.addAllRdrs(edrFile, values, false);
        		}
        	}
         }
        return result;
    }


    /**
     * set the sol range based on the ranges of all the finders.
     * labels, names, and descriptions may be different across finders.
     */
    protected void initSolRange() {
        // Start, end and initial begin at the opposite extremes so the first finder's values
        // always replace them. With finders spanning 1..100 (initial 5) and 0..50 (initial 10) the
        // result is start 0, end 100, initial 5. With an empty list the extremes stay as they are.
        int minStart = Integer.MAX_VALUE;
        int maxEnd = Integer.MIN_VALUE;
        // Despite the name, this keeps the smallest initial sol over all finders.
        int someInitial = minStart;
        // Set if any one finder uses unknown sols.
        boolean unkDefined = false;
        String solName = null;
        String solLabel = null;
        List<String> names = new ArrayList<String>();
        String solDescr = null;
        List<String> descrs = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        // Without a finder list the method returns early and _solRange is not assigned.
        if (finderList == null) {
        	return;
        }

        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext()) {
            MarsImageFileFinder curFinder = finderIt.next();
            SolRange curRange = curFinder.getSolRange();
            if (curRange.getStart() < minStart) {
                minStart = curRange.getStart();
            }
            if (curRange.getEnd() > maxEnd) {
                maxEnd = curRange.getEnd();
            }
            if (curRange.isUnknownUsed()) {
                unkDefined = true;
            }
            if (curRange.getInitial() < someInitial) {
                someInitial = curRange.getInitial();
            }
            String curName = curRange.getName();
            if (curName != null) {
                names.add(curName);
            }
            String curDesc = curRange.getDescription();
            if (curDesc != null) {
                descrs.add(curDesc);
            }
            String curLabel = curRange.getLabel();
            if (curLabel != null) {
                labels.add(curLabel);
            }
        }

        // If all finders share a name, use the first finder's name, label and
        // description; otherwise mark the range as mixed.
        if (!names.isEmpty()) {
        	// names are compared case-insensitively against the first one
        	boolean allSame = true;
        	// Each name is compared with the first, ignoring case, so "Sol" and "SOL" count as the
        	// same.
        	String prev = names.get(0);
        	for (int i = 1; i < names.size(); i++) {
        		String cur = names.get(i);
        		if (!prev.equalsIgnoreCase(cur)) {
        			allSame = false;
        		}
        	}
        	if (allSame) {
                // When the names agree, the first collected name, label and description are used.
                solName = names.get(0);
                solLabel = labels.get(0);
                solDescr = descrs.get(0);
        	} else {
                // Both start as "Mixed"; only the name may be replaced below.
                solName = SOL_LABELS_MIXED;
                solLabel = SOL_LABELS_MIXED;
                // Duplicate labels collapse in the set, and HashSet order decides the order of the
                // joined text.
                Set<String> labelSet = new HashSet<String>(labels);
                String jointComma = IOUtils.join(labelSet, ",");
                String jointSlash = IOUtils.join(labelSet, "/");
                solDescr = "This field has mixed meaning across finders. May be: "
                	+ jointComma;
                // A short joined label list replaces "Mixed" as the name; labels "Sol" and "Day"
                // joined as "Sol/Day" (7 characters, under 20) would become the name, while a long
                // list keeps "Mixed".
                if (jointSlash.length() < MAX_SOL_NAME_LEN) {
                	solName = jointSlash;
                }
        	}
        }
        _solRange = new SolRange(minStart, maxEnd, someInitial,
                                 unkDefined, solName, solLabel, solDescr);
    }


    /**
     * Integer.MIN_VALUE gives "N/A", while -1 and sols outside the merged range give "UNK".
     * Otherwise the first sub-finder that returns a non-null string formats it, and null comes
     * back if none do.
     */
    public String formatSol(int sol) {
        if (sol == Integer.MIN_VALUE) {
            return "N/A";
        }
        if (sol == -1) {
            return "UNK";
        }
        if (sol < _solRange.startSol || sol > _solRange.getEnd()) {
            return "UNK";
        }
        String solStr = null;
        Iterator<MarsImageFileFinder> finderIt = finderList.iterator();
        while (finderIt.hasNext() && solStr == null) {
            MarsImageFileFinder curFinder = finderIt.next();
            solStr = curFinder.formatSol(sol);
        }
        return solStr;
    }

    public String extractInstrument(String imgPath, short code) {
        String instrName = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imgPath);
        if (finder != null) {
            instrName = finder.extractInstrument(imgPath, code);
        }
        return instrName;
    }


    public String extractInstrumentCategory(String imgPath) {
        String instrCat = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imgPath);
        if (finder != null) {
            instrCat = finder.extractInstrumentCategory(imgPath);
        }
        return instrCat;
    }


    public String getOverlayId(String imgPath) {
        String overlayId = null;
        MarsImageFileFinder finder = getMatchingFileFinder(imgPath);
        if (finder != null) {
            overlayId = finder.getOverlayId(imgPath);
        }
        return overlayId;
    }


    /**
     * True only when every sub-finder is local; an empty list gives true.
     */
    public boolean isLocal() {
    	boolean isLocal = true;
    	Iterator<MarsImageFileFinder> it = finderList.iterator();
    	while (it.hasNext() && isLocal) {
    		MarsImageFileFinder finder = it.next();
    		if (!finder.isLocal()) {
    			isLocal = false;
    		}
    	}
        return isLocal;
    }


	/**
	 * The TreeSet merges duplicates and sorts, so finders reporting {3, 1} and {1, 2} give [1, 2,
	 * 3]; the size, geometry and eye variants below follow the same pattern.
	 */
	public int[] getProjectionTypes() {
		Set<Integer> projTypeSet= new TreeSet<Integer>();
    	Iterator<MarsImageFileFinder> it = finderList.iterator();
    	while (it.hasNext()) {
    		MarsImageFileFinder finder = it.next();
    		int[] curTypes = finder.getProjectionTypes();
    		for (int i = 0; i < curTypes.length; i++) {
    			projTypeSet.add(curTypes[i]);
    		}
    	}
    	// The set is boxed to an Integer array first, then unboxed into the int array.
    	Integer[] asArray = new Integer[0];
    	asArray = projTypeSet.toArray(asArray);
    	int[] projTypes = new int[asArray.length];
    	for (int i = 0; i < asArray.length; i++) {
            projTypes[i] = asArray[i].intValue();
        }
    	return projTypes;
	}


	/**
	 * Sorted, duplicate-free union of every sub-finder's size types.
	 */
	public int[] getSizeTypes() {
		Set<Integer> sizeTypeSet= new TreeSet<Integer>();
    	Iterator<MarsImageFileFinder> it = finderList.iterator();
    	while (it.hasNext()) {
    		MarsImageFileFinder finder = it.next();
    		int[] curTypes = finder.getSizeTypes();
    		for (int i = 0; i < curTypes.length; i++) {
    			sizeTypeSet.add(curTypes[i]);
    		}
    	}
    	Integer[] asArray = new Integer[0];
    	asArray = sizeTypeSet.toArray(asArray);
    	int[] sizeTypes = new int[asArray.length];
    	for (int i = 0; i < asArray.length; i++) {
            sizeTypes[i] = asArray[i].intValue();
        }
    	return sizeTypes;
	}


	/**
	 * Sorted, duplicate-free union of every sub-finder's geometry types.
	 */
	public int[] getGeometryTypes() {
		Set<Integer> geoTypeSet= new TreeSet<Integer>();
    	Iterator<MarsImageFileFinder> it = finderList.iterator();
    	while (it.hasNext()) {
    		MarsImageFileFinder finder = it.next();
    		int[] curTypes = finder.getGeometryTypes();
    		for (int i = 0; i < curTypes.length; i++) {
    			geoTypeSet.add(curTypes[i]);
    		}
    	}
    	Integer[] asArray = new Integer[0];
    	asArray = geoTypeSet.toArray(asArray);
    	int[] geoTypes = new int[asArray.length];
    	for (int i = 0; i < asArray.length; i++) {
            geoTypes[i] = asArray[i].intValue();
        }
    	return geoTypes;
	}


	/**
	 * Sorted, duplicate-free union of every sub-finder's eye types.
	 */
	public int[] getEyeTypes() {
		Set<Integer> eyeTypeSet = new TreeSet<Integer>();
    	Iterator<MarsImageFileFinder> it = finderList.iterator();
    	while (it.hasNext()) {
    		MarsImageFileFinder finder = it.next();
    		int[] curTypes = finder.getEyeTypes();
    		for (int i = 0; i < curTypes.length; i++) {
    			eyeTypeSet.add(curTypes[i]);
    		}
    	}
    	Integer[] asArray = new Integer[0];
    	asArray = eyeTypeSet.toArray(asArray);
    	int[] eyeTypes = new int[asArray.length];
    	for (int i = 0; i < asArray.length; i++) {
            eyeTypes[i] = asArray[i].intValue();
        }
    	return eyeTypes;
	}


}
