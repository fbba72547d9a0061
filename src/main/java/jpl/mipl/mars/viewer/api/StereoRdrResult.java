/*
 * Wraps another RdrResult and regroups its RDR entries into fixed categories keyed by eye and
 * size, such as "L-Full" or "M-Thumb", and adds stereo categories built by pairing left and right
 * images. The constructor stores the target and its file finder, then initialize scans every key
 * of the target, sorts each category with the finder's image comparator, pairs left with right
 * lists, and publishes the lists in _map. The file finder classifies each entry by parsing its
 * path, and a group-id cache filled during pairing is kept on the instance. Accessors read from
 * _map, and key lookups report only categories that hold at least one entry.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class StereoRdrResult
implements RdrResult {

	///////////////////////////////////////////////////////////////
	//                            FIELDS                         //
	///////////////////////////////////////////////////////////////
	
	final int VIZ_TYPE = 1;
	
	/**
	 * Process-state codes returned by getProcessStateOf; a source sorts before a product under the
	 * state comparator.
	 */
	public static final int IMAGE_SOURCE = 0;
	public static final int IMAGE_PRODUCT = 1;
	
	/**
	 * One-letter eye prefixes; the key parser reads the first character of a key and maps it back
	 * to an eye code.
	 */
	public static final String KEY_LEFT			= "L";
	public static final String KEY_RIGHT		= "R";
	public static final String KEY_STEREO		= "S";
	public static final String KEY_MONO			= "M";
	public static final String KEY_ANAGLYPH		= "A";
	public static final String KEY_COLORGLYPH	= "G";
	public static final String KEY_MIXED		= "X";

	/**
	 * Size suffixes joined to an eye prefix with a hyphen, so every key is the letter, "-", then
	 * the suffix, which getKeySize relies on.
	 */
	public static final String KEY_FULL				= "Full";
	public static final String KEY_THUMB			= "Thumb";
	public static final String KEY_LEFT_FULL		=  KEY_LEFT			+ "-" + KEY_FULL;
	public static final String KEY_RIGHT_FULL		=  KEY_RIGHT		+ "-" + KEY_FULL;
	public static final String KEY_STEREO_FULL		=  KEY_STEREO		+ "-" + KEY_FULL;
	public static final String KEY_MONO_FULL		=  KEY_MONO			+ "-" + KEY_FULL;
	public static final String KEY_ANAGLYPH_FULL	=  KEY_ANAGLYPH		+ "-" + KEY_FULL;
	public static final String KEY_COLORGLYPH_FULL	=  KEY_COLORGLYPH	+ "-" + KEY_FULL;
	public static final String KEY_MIXED_FULL		=  KEY_MIXED 		+ "-" + KEY_FULL;

	public static final String KEY_LEFT_THUMBNAIL			=  KEY_LEFT			+ "-" + KEY_THUMB;
	public static final String KEY_RIGHT_THUMBNAIL			=  KEY_RIGHT		+ "-" + KEY_THUMB;
	public static final String KEY_STEREO_THUMBNAIL			=  KEY_STEREO		+ "-" + KEY_THUMB;
	public static final String KEY_MONO_THUMBNAIL			=  KEY_MONO			+ "-" + KEY_THUMB;
	public static final String KEY_ANAGLYPH_THUMBNAIL		=  KEY_ANAGLYPH		+ "-" + KEY_THUMB;
	public static final String KEY_COLORGLYPH_THUMBNAIL		=  KEY_COLORGLYPH	+ "-" + KEY_THUMB;
	public static final String KEY_MIXED_THUMBNAIL			=  KEY_MIXED 		+ "-" + KEY_THUMB;

	/**
	 * Category order used when stereo is disabled; it lacks the two stereo keys and fixes the
	 * order of getKeyAt and getKeyList.
	 */
	protected static final List _KEYS_LIST = 
		Arrays.asList(new String[] {
								KEY_LEFT_FULL,
								KEY_RIGHT_FULL,
								KEY_MONO_FULL,
								KEY_ANAGLYPH_FULL,
								KEY_COLORGLYPH_FULL,
								KEY_MIXED_FULL,
								KEY_LEFT_THUMBNAIL,
								KEY_RIGHT_THUMBNAIL,
								KEY_MONO_THUMBNAIL,
								KEY_ANAGLYPH_THUMBNAIL,
								KEY_COLORGLYPH_THUMBNAIL,
								KEY_MIXED_THUMBNAIL
								});

	/**
	 * Category order used when stereo is enabled, with each stereo key placed right after its
	 * right-eye key.
	 */
	protected static final List _SKEYS_LIST = 
		Arrays.asList(new String[] {
								KEY_LEFT_FULL,
								KEY_RIGHT_FULL,
								KEY_STEREO_FULL,
								KEY_MONO_FULL,
								KEY_ANAGLYPH_FULL,
								KEY_COLORGLYPH_FULL,
								KEY_MIXED_FULL,
								KEY_LEFT_THUMBNAIL,
								KEY_RIGHT_THUMBNAIL,
								KEY_STEREO_THUMBNAIL,
								KEY_MONO_THUMBNAIL,
								KEY_ANAGLYPH_THUMBNAIL,
								KEY_COLORGLYPH_THUMBNAIL,
								KEY_MIXED_THUMBNAIL
								});
	

	/**
	 * Per-category lists filled by partitionResults; _map holds these same list objects, so they
	 * are shared, not copied.
	 */
	protected List _leftFullList;
	protected List _rightFullList;
	protected List _leftThumbList;
	protected List _rightThumbList;
	
	/**
	 * Lists of StereoPair objects, always built even when stereo is disabled, so toggling the flag
	 * needs no rescan.
	 */
	protected List _stereoFullList;
	protected List _stereoThumbList;

	protected List _monoFullList;
	protected List _monoThumbList;

	protected List _anagFullList;
	protected List _anagThumbList;
	
	protected List _clrgFullList;
	protected List _clrgThumbList;

	protected List _mixedFullList;
	protected List _mixedThumbList;
	
	/**
	 * Controls only whether the stereo keys appear in _map and in key lists and counts.
	 */
	protected boolean _stereoEnabled = true;
	
	protected Map _map; // Hashtable<String, List>
	protected Map<String, String> _groupIdMap; // maps image filename -> group Id, for quick fetch later
	protected MarsImageFileFinder _fileFinder;
	/**
	 * Source of all entries; it is read only during initialize and for getRequest.
	 */
	protected RdrResult _target;
	
	protected Comparator _stateComparator;

	protected RdrResultKeyParser _keyParser;


	///////////////////////////////////////////////////////////////
	//                         CONSTRUCTORS                      //
	///////////////////////////////////////////////////////////////

	public StereoRdrResult(RdrResult target) {
		// Stereo pairing is on by default.
		this(target, true);
	}
	
	public StereoRdrResult(RdrResult target, boolean stereoEnabled) {
		_stereoEnabled = stereoEnabled;
		_target = target;
		_fileFinder = _target.getFileFinder();
		_stateComparator = new ImageProcessStateComparator();
		// The cache must exist before initialize, because pairing calls isStereoPair, which reads
		// and fills it.
		_groupIdMap = new Hashtable<String, String>();
		initialize();
	}
	
	/**
	 * Order matters: pairing reads the left and right lists that partitionResults builds, and
	 * initMap stores references to all lists, so it must run last.
	 */
	protected void initialize() {
		// populate lists and map
		createKeyParser();
		partitionResults();
		extractStereoPairs();
		
		initMap();
	}
	
	protected void createKeyParser() {
		_keyParser = new InternalRdrResultKeyParser();
	}

	/**
	 * Each call passes VIZ_TYPE 1, so entries whose visualization type differs land in no
	 * category.
	 */
	protected void partitionResults() {
		// eye: 1 left, 2 right, 5 mono, 3 anaglyph, 7 colorglyph, 8 mixed; size: 0 full, 1 thumbnail
		_leftFullList    = extractImages(1, 0, VIZ_TYPE);
		_rightFullList   = extractImages(2, 0, VIZ_TYPE);
		_leftThumbList   = extractImages(1, 1, VIZ_TYPE);
		_rightThumbList  = extractImages(2, 1, VIZ_TYPE);
		
		_monoFullList    = extractImages(5, 0, VIZ_TYPE);
		_monoThumbList   = extractImages(5, 1, VIZ_TYPE);
		
		_anagFullList    = extractImages(3, 0, VIZ_TYPE);
		_anagThumbList   = extractImages(3, 1, VIZ_TYPE);
		
		_clrgFullList    = extractImages(7, 0, VIZ_TYPE);
		_clrgThumbList   = extractImages(7, 1, VIZ_TYPE);
		
		_mixedFullList   = extractImages(8, 0, VIZ_TYPE);
		_mixedThumbList  = extractImages(8, 1, VIZ_TYPE);
	}
	
	protected void extractStereoPairs() {
		// Full images pair only with full, and thumbnails only with thumbnails.
		_stereoFullList  = extractStereoPairs(_leftFullList, _rightFullList);
		_stereoThumbList = extractStereoPairs(_leftThumbList, _rightThumbList);
	}
	
	protected void initMap() {
		// A new map is built and then swapped in, so a rebuild from setStereoEnabled replaces the
		// old mapping whole.
		Map newMap = new Hashtable();
		
		newMap.put(KEY_LEFT_FULL,			_leftFullList);
		newMap.put(KEY_RIGHT_FULL,			_rightFullList);
		// When disabled, the stereo key is absent, so getRdrsFor returns null for it.
		if(_stereoEnabled) newMap.put(KEY_STEREO_FULL,		_stereoFullList);
		newMap.put(KEY_MONO_FULL,			_monoFullList);
		newMap.put(KEY_ANAGLYPH_FULL,		_anagFullList);
		newMap.put(KEY_COLORGLYPH_FULL,		_clrgFullList);
		newMap.put(KEY_MIXED_FULL,			_mixedFullList);
		
		newMap.put(KEY_LEFT_THUMBNAIL,			_leftThumbList);
		newMap.put(KEY_RIGHT_THUMBNAIL,			_rightThumbList);
		if(_stereoEnabled) newMap.put(KEY_STEREO_THUMBNAIL,		_stereoThumbList);
		newMap.put(KEY_MONO_THUMBNAIL,			_monoThumbList);
		newMap.put(KEY_ANAGLYPH_THUMBNAIL,		_anagThumbList);
		newMap.put(KEY_COLORGLYPH_THUMBNAIL,	_clrgThumbList);
		newMap.put(KEY_MIXED_THUMBNAIL,			_mixedThumbList);
				
		_map = newMap;
	}
	
	/**
	 * Create stereo pairs given two lists with <b>left</b> and
	 * <b>right</b> images (eyes). The StereoPair is of size 2 and 
	 * supplies the left and right members (public method). These 
	 * StereoPairs are returned in a List. This list may be empty if 
	 * no pairs were found
	 * 
	 * @param leftList - the list with left images
	 * @param rightList - the list with right images
	 * @return List - a list of StereoPairs, possibly empty
	 */
	protected List extractStereoPairs(List leftList, List rightList) {
		// Each left is tried once against the whole right list; a left with no match is dropped,
		// and the same right may pair with several lefts because matched rights stay in the list.
		List stereoList = new Vector();
		Iterator it = leftList.iterator();
		Object curLeft;
		Object curRight;
		
		while(it.hasNext()) {
			curLeft = it.next();
			curRight = getRightEntryFor(curLeft, rightList);
			
			if(curRight != null) {
				stereoList.add(new StereoPair(curLeft, curRight));
			}
		}
		
		return stereoList;
	}
	
	/**
	 * Scans every RDR under every target key and keeps those whose eye, size and visualization
	 * codes all match. For example, with eyeId 2 and sizeId 1, only right-eye thumbnails pass. The
	 * contains check drops an entry seen under two target keys, and the list is then sorted.
	 */
	protected List extractImages(int eyeId, int sizeId, int vizType) {
		List list = new Vector();
		Iterator it = _target.getKeys();
		int curEye, curSize, curViz;
		String key;
		Object val;
		
		while(it.hasNext()) {
			key = it.next().toString();

			Iterator it2 = _target.getRdrsFor(key).iterator();
			
			while(it2.hasNext()) {
				val = it2.next();
				curEye = getEyeOf(val);
				curSize = getSizeOf(val);
				curViz = getVizTypeof(val);
				
				if( (eyeId == curEye) && (sizeId == curSize) &&
					(vizType == curViz) &&
					( ! list.contains(val) )) {
					list.add(val);
				}
			}
		}
		
		sortList(list);
		return list;
	}
	
	/**
	 * Find the right-eye entry corresponding to <b>left</b> 
	 * in <b>rightList</b>. An entry is considered to 
	 * correspond if the two file paths form a stereo pair
	 * (see isStereoPair). If no right eye entry 
	 * corresponds, return <b>null</b>.
	 * 
	 * @param left Object (String or RdrImageContent)
	 * @param rightList List<String> or List<RdrImageContent>
	 * @return Object 
	 */
	protected Object getRightEntryFor(Object left, List rightList) {
		// Returns the first right entry, in list order, that isStereoPair accepts with this left;
		// null if the left has no path or nothing matches.
		Object right = null;
		String leftPath = getFilepathFor(left);
		
		if(leftPath == null)
			return right;
		
		Iterator it = rightList.iterator();
		Object curRight;
		String rightPath;
		
		while(it.hasNext() && (right == null)) {
			curRight = it.next();
			rightPath = getFilepathFor(curRight);
			
			if(rightPath != null) { 
				if(isStereoPair(leftPath, rightPath)) {
					right = curRight;
				}
			}
		}
		
		return right;
	}
	
	/**
	 * RdrImageContent gives its filename and any other non-null object its toString; null input
	 * yields null.
	 */
	protected String getFilepathFor(Object image) {
		String filepath = null;
		
		if(image instanceof RdrImageContent) {
			filepath = ((RdrImageContent)image).getFilename();
		}

		else {
			if(image != null) {
				filepath = image.toString();
			}
		}
		
		return filepath;
	}

	/**
	 * The starting 5 is overwritten by the finder's answer for the path, with flag 1.
	 */
	protected int getEyeOf(Object image) {
		int returnEyeId = 5;

		String filepath = getFilepathFor(image);
		returnEyeId = _fileFinder.extractEyeType(filepath, (short) 1);
		
		return returnEyeId;
	}
	
	/**
	 * RdrImageContent reports its own size type; any other entry must be non-null and is classed
	 * from its path as 1 for thumbnail or 0 for full.
	 */
	protected int getSizeOf(Object image) {
		int sizeId = 2;
		boolean isThumbnail = false;
		
		if(image instanceof RdrImageContent) {
			sizeId = ((RdrImageContent)image).getSizeType();
		}
		
		else {
			boolean isThumb = _fileFinder.isThumbnail(image.toString());
			sizeId = isThumb ? 1 : 0;
		}

		return sizeId;
	}
	
	
	/**
	 * RdrImageContent always counts as 1, equal to VIZ_TYPE, so such entries pass the
	 * visualization filter; path strings are classified by the finder.
	 */
	protected int getVizTypeof(Object product) {
		int vizId = 0;
		
		if(product instanceof RdrImageContent) {
			vizId = 1;
		}
		
		else {
			vizId = _fileFinder.extractVisualizationType(product.toString());
		}
		
		return vizId;
	}	
	
	/**
	 * Source status comes from the content itself, or from the finder checking the image type
	 * parsed from the path with flag 0.
	 */
	protected int getProcessStateOf(Object image) {
		int typeId = IMAGE_PRODUCT;
		boolean isSource = false;
		
		if(image instanceof RdrImageContent) {
			isSource = ((RdrImageContent)image).isSource();
		}
		
		else {
			String type = _fileFinder.extractImageType(image.toString(), (short) 0);
			isSource = _fileFinder.isTypeSource(type);
		}
		
		return isSource ? IMAGE_SOURCE : IMAGE_PRODUCT;
	}

	///////////////////////////////////////////////////////////////
	//                         ACCESSOR OVERRIDES                //
	///////////////////////////////////////////////////////////////	
	public Iterator getKeys() {
		// Unlike getKeyListAll, empty categories are left out; the list is rebuilt on each call.
		List list = getPopulatedKeys();

		return list.iterator();
	}
	
	public List getKeyList() {
		List returnedList = getPopulatedKeys();
		return returnedList;
	}
	
	public List getKeyListAll() {
		List list = new ArrayList();
		// Returns a new ArrayList, so callers may change it without touching the shared static key
		// list.
		List srcList = _stereoEnabled ? _SKEYS_LIST : _KEYS_LIST;
		
		// return a clone
		list = new ArrayList( srcList );
		return list;
	}
	
	/**
	 * Returns the keys associated with populate lists only.
	 * 
	 * @return List containing keys (Strings) that have values
	 */
	protected List getPopulatedKeys() {
		// Walks the active key order and keeps keys whose list is non-null and non-empty; e.g.
		// with only left and right full images, the result is "L-Full", "R-Full", plus "S-Full" if
		// pairs exist and stereo is on.
		List list = new ArrayList();
		Iterator allKeys = _stereoEnabled ? _SKEYS_LIST.iterator() : _KEYS_LIST.iterator();
		String key;
		List rdrsForKey;
		
		while(allKeys.hasNext()) {
			key = allKeys.next().toString();
			rdrsForKey = getRdrsFor(key);
			
			if( (rdrsForKey != null) && ! rdrsForKey.isEmpty()) {
				list.add(key);
			}
		}
		return list;
	}

	
	public List getRdrsFor(String key) {
		// Returns the shared list itself, or null for an unknown key or for a stereo key while
		// stereo is disabled.
		return (List)_map.get(key);
	}
	
	public RdrQuery getRequest() {
		return _target.getRequest();
	}

	public MarsImageFileFinder getFileFinder() {
		return _fileFinder;
	}

	
	///////////////////////////////////////////////////////////////
	//              EXTENDED ACCESSORS/MUTATORS                  //
	///////////////////////////////////////////////////////////////
	
	public RdrResult getTarget() {
		return _target;
	}
	
	/**
	 * Sets whether or not stereo group is included in Results
	 */
	public void setStereoEnabled(boolean flag) {
		// The map is rebuilt only when the flag actually changes; the lists themselves are reused.
		if(_stereoEnabled != flag) {
			_stereoEnabled = flag;
			initMap();
		}
	}
	
	/**
	 * Returns weather or not stereo pairing of images is enabled 
	 * @return
	 */
	public boolean isStereoEnabled() {
		return _stereoEnabled;
	}

	public int getTotalCount() {
		// Sums all category sizes, each stereo pair counting as one; e.g. 3 left full, 3 right
		// full and 2 pairs give 6, or 8 with stereo on, since paired images are also counted in
		// their eye lists.
		int size = _leftFullList.size() + _rightFullList.size()
				+ _leftThumbList.size() + _rightThumbList.size();
		
		size += _monoFullList.size() + _monoThumbList.size()
				+ _anagFullList.size() + _anagThumbList.size()
				+ _clrgFullList.size() + _clrgThumbList.size()
				+ _mixedFullList.size() + _mixedThumbList.size();
		
		if(_stereoEnabled)
			size += _stereoFullList.size() + _stereoThumbList.size();
		return size ;
	}
	
	public int getKeyCount() { 
		List list = getPopulatedKeys();
		return list.size();
	}
	
	/**
	 * Gets the key at the n-th position (0 <= n < getKeyCount() )
	 * 
	 * @param index
	 * @return the key at the index or null
	 */
	public String getKeyAt(int index) {
		// The index is relative to populated keys only; if just "L-Full" and "R-Thumb" hold
		// entries, index 1 gives "R-Thumb" and index 2 gives null.
		List list = getPopulatedKeys();
		
		if( (index < 0) || (index >= list.size()) )
			return null;
		
		return (String)list.get(index);
	}
	///////////////////////////////////////////////////////////////
	//                    UTILITY METHODS                        //
	///////////////////////////////////////////////////////////////
	
	public boolean isStereoPair(String left, String right) {
		String leftType;
		String rightType;
		String leftInstr;
		String rightInstr;
		String leftInstrCat;
		String rightInstrCat;
		int leftEye;
		int rightEye;
		int leftGeo;
		int rightGeo;
		int leftProj;
		int rightProj;
		String leftId;
		String rightId;
		
		boolean isStereo = false;
	
		// Every property of both paths is read first; the flag 1 passed here is the same one
		// getEyeOf uses.
		leftType 	    = 	_fileFinder.extractImageType(left,  (short) 1);
		rightType 	    = 	_fileFinder.extractImageType(right, (short) 1);
		
		leftInstr 	    = 	_fileFinder.extractInstrument(left,  (short) 1);
		rightInstr 	    = 	_fileFinder.extractInstrument(right, (short) 1);
		
		leftInstrCat 	= 	_fileFinder.extractInstrumentCategory(left);
		rightInstrCat 	= 	_fileFinder.extractInstrumentCategory(right);
		
		leftEye			=	_fileFinder.extractEyeType(left, (short) 1);
		rightEye		=	_fileFinder.extractEyeType(right, (short) 1);
		
		leftGeo			= 	_fileFinder.extractGeometryType(left);
		rightGeo		= 	_fileFinder.extractGeometryType(right);
		
		leftProj        =   _fileFinder.extractProjectionType(left);
		rightProj       =   _fileFinder.extractProjectionType(right);
		
		// Group ids are cached per path, but only non-null ids are stored, so a path with no id is
		// asked of the finder again on each call.
		leftId 			= _groupIdMap.get(left);
		rightId			= _groupIdMap.get(right);
		
		if(leftId == null) {
			leftId = _fileFinder.getGroupId(left);
			if(leftId != null) {
				_groupIdMap.put(left, leftId);
			}
		}

		if(rightId == null) {
			rightId = _fileFinder.getGroupId(right);
			if(rightId != null) {
				_groupIdMap.put(right, rightId);
			}
		}
		
		// SAME IMAGE TYPE ?
		// SAME INSTRUMENT (or instrument category) ?
		// SAME GROUP   ?
		// LEFT eye correct ?
		// RIGHT eye correct ?
		// LEFT & RIGHT GEOMETRIES ARE EQUAL?
		// LEFT & RIGHT PROJECTIONS ARE EQUAL?
		isStereo = 
				leftType.equals(rightType) &&
				(leftInstr.equals(rightInstr) || leftInstrCat.equals(rightInstrCat)) &&
				(leftId != null && leftId.equals(rightId)) &&
				(leftEye == 1) &&
				(rightEye == 2) &&
				(leftGeo == rightGeo) &&
				(leftProj == rightProj);
		
		// True only when types, geometries and projections match, instrument or instrument
		// category matches, both share a non-null group id, and the eyes are exactly 1 and 2;
		// swapping the arguments therefore fails.
		return isStereo;
	}
	
	/**
	 * Sorts the provided list according to the finder's comparator
	 * 
	 * @param list
	 */
	protected void sortList(List list) {
		// Sorting is skipped, leaving scan order, when the target, its finder or its comparator is
		// null.
		if(_target == null)
			return;
		
		MarsImageFileFinder finder = _target.getFileFinder();
		
		if(finder == null)
			return;
		
		Comparator comp = finder.getImageComparator();
		
		if(comp == null)
			return;
		
		Collections.sort(list, comp);
	}

	public RdrResultKeyParser getKeyParser() {
		return _keyParser;
	}

	///////////////////////////////////////////////////////////////
	//                    INNER CLASSES                          //
	///////////////////////////////////////////////////////////////

	/**
	 * Compares for source image state
	 */
	class ImageProcessStateComparator
	implements Comparator {

		/**
		 * Yields -1, 0 or 1 from the state codes, so sources order before products.
		 */
		public int compare(Object o1, Object o2) {
			int state1 = getProcessStateOf(o1);
			int state2 = getProcessStateOf(o2);
			
			return state1 - state2;
		}
		
		public boolean equals(Object obj) {
			if(compare(this, obj) == 0) return true;
			
			return false;
		}
	}

	/**
	 * Wraps two images for stereo viewing
	 */
	class StereoPair 
	extends ArrayList {
		
	    ///////////////////////////////////////////////////////////////////////////
	    //                        Properties                                     //
	    ///////////////////////////////////////////////////////////////////////////
		protected Object _left;
		protected Object _right;
	
	    ///////////////////////////////////////////////////////////////////////////
	    //                        Constructors                                   //
	    ///////////////////////////////////////////////////////////////////////////

		public StereoPair(Object left, Object right) {
			// The pair is also a two-element list, left at index 0 and right at index 1, so
			// callers treating entries as lists see both images.
			_left = left;
			_right = right;
			this.add(_left);
			this.add(_right);
		}
		
	    ///////////////////////////////////////////////////////////////////////////
	    //                        Access                                         //
	    ///////////////////////////////////////////////////////////////////////////	
	
		public Object getLeft() {
			return _left;
		}
		
		public Object getRight() {
			return _right;
		}
	}
	
	/**
	 * Default key parser
	 */
	class InternalRdrResultKeyParser
	implements RdrResultKeyParser {
		public int getKeyGeometry(String key){ return -1; } // not supported at this time
		
		public int getKeySize(String key){	
			// Skips the eye letter and hyphen, e.g. "R-Thumb" gives "Thumb" and so 1; a key
			// shorter than two characters throws, and an unknown suffix gives 2.
			String sizeStr = key.substring(2);
			
			if(sizeStr.equals(KEY_FULL)) {
				return 0;
			}
			if(sizeStr.equals(KEY_THUMB)) {
				return 1;
			}
			return 2;
		}
		
		public int getKeyProjection(String key){ return 0; }
		
		public int getKeyEye(String key){ 
			// Reads the first letter; stereo maps to 4, a code partitionResults never uses, and an
			// unknown letter gives 0.
			String eyeStr = key.substring(0, 1);
			
			if(eyeStr.equals(KEY_LEFT)) {
				return 1;
			}
			if(eyeStr.equals(KEY_RIGHT)) {
				return 2;
			}
			if(eyeStr.equals(KEY_STEREO)) {
				return 4;
			}
			if(eyeStr.equals(KEY_MONO)) {
				return 5;
			}
			if(eyeStr.equals(KEY_ANAGLYPH)) {
				return 3;
			}
			if(eyeStr.equals(KEY_COLORGLYPH)) {
				return 7;
			}
			if(eyeStr.equals(KEY_MIXED)) {
				return 8;
			}
			return 0; 
		}
		
		public int getKeyVisualization(String key){ return 1; }
		
		public String getKeyDescription(String key){ 
			String desc = "";
			
			// Uses both codes from this parser, e.g. "A-Full" gives eye 3 and size 0, then falls
			// back to placeholder text where TypeIdToName returns null.
			int size = getKeySize(key);
			int eye = getKeyEye(key);
			
			String eyeStr = TypeIdToName.getEyeName(eye);
			String sizeStr = TypeIdToName.getSizeName(size);

			if(eyeStr == null)
				eyeStr = "Unknown Eye";
			if(sizeStr == null)
				sizeStr = "Unknown Size";
			
			desc = eyeStr + ", " + sizeStr;
			
			return desc;
		}
	}


}
