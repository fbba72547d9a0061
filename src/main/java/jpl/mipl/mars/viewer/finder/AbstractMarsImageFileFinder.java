/*
 * Base for finders that locate Mars image products under either a local directory or a remote URL
 * root. It supplies shared helpers and leaves path parsing and queries to subclasses. The
 * constructor installs a default comparator, group identifier, underlay selector, mesh framework
 * and directory searcher. It then validates the root through setRoot and builds the sol range.
 * Helpers such as getOverlayId and extractInstrument combine the subclass's abstract extract
 * methods with the group identifier and with _instrumentInfo, which a subclass must assign before
 * the instrument methods run. Eye letters map to ids 0 to 8, and getEyeTypes lists ids 1 to 8 by
 * default.
 */
package jpl.mipl.mars.viewer.finder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.io.DirectorySearchFactory;
import jpl.mipl.mars.viewer.finder.io.IDirectorySearch;
import jpl.mipl.mars.viewer.finder.util.DefaultGroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.DefaultImageComparator;
import jpl.mipl.mars.viewer.finder.util.DefaultUnderlySelector;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;
import jpl.mipl.mars.viewer.mesh.api.DefaultMeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public abstract class AbstractMarsImageFileFinder implements MarsImageFileFinder 
{
	private final String className_ = "AbstractMarsImageFileFinder";

	///////////////////////////////////////////////// 
	//////////////  Public constants  ///////////////
	/////////////////////////////////////////////////

	// Sol display strings.
	protected static final String SOL_NOT_APPLICABLE = "N/A";
	protected static final String SOL_UNKNOWN = "UNK";

	// Eye identifiers.
	public static final String EYE_STRING_LEFT = "L";
	public static final String EYE_STRING_RIGHT = "R";
	public static final String EYE_STRING_ANAGLYPH = "A";
	public static final String EYE_STRING_STEREO = "S";          // corresponds to side-by-side stereo
	public static final String EYE_STRING_MONO = "M";
	public static final String EYE_STRING_COLORSTEREO = "C";
	public static final String EYE_STRING_COLORGLYPH = "G";
	public static final String EYE_STRING_MIXED = "X";           // when mixing several eye types in one selection
	public static final String EYE_STRING_NOTAPPLICABLE = "N";
	public static final String EYE_STRING_BOTH = "B";

	///////////////////////////////////////////////// 
	////////////// Protected Variables //////////////
	/////////////////////////////////////////////////

	/**
	 * Contains the root of our prod hierarchy.
	 */
	protected String _treeRootStr = null;

	/**
	 * File (local root) or URL (remote root) form of the tree root.
	 */
	protected File _treeRoot = null;
  /**
   * Set only when setRoot accepts a remote URL, while the local branch fills _treeRoot instead, so
   * each call refreshes at most one of the two.
   */
  protected URL _treeRootUrl = null;
	/**
	 * Built by initSolRange at the end of construction, and getSolRange hands out this same
	 * instance.
	 */
	protected SolRange _solRange = null;

	protected Comparator _comparator = null;
  protected GroupIdentifier _groupIdentifier = null;
	/**
	 * Never assigned in this class, yet extractInstrument and extractInstrumentCategory
	 * dereference it, so both throw NullPointerException while it is null.
	 */
	protected MissionSpecInstrumentInfo _instrumentInfo;

  /**
   * Stays null unless a subclass assigns it, and getProductNamespace returns it as is.
   */
  protected String _productNamespace = null;

	/**
	 * Null until setCredential is called.
	 */
	protected SessionCredential _credential = null;
  protected IDirectorySearch _directorySearcher = null;
	protected UnderlySelector _underlySelector = null;
	protected MeshFramework _meshFramework;



	///////////////////////////////////////////////// 
	////////////////  Constructor  /////////////////
	/////////////////////////////////////////////////
	public AbstractMarsImageFileFinder(String newRoot) throws FileFinderException
	{
		_comparator = new DefaultImageComparator();
		_groupIdentifier = new DefaultGroupIdentifier();
		// The underlay selector receives this before setRoot runs, so during its own construction
		// getRoot still returns null.
		_underlySelector = new DefaultUnderlySelector(this);
		_meshFramework = new DefaultMeshFramework();
    _directorySearcher = DirectorySearchFactory.get();

    // Initialize the tree root.
		setRoot(newRoot);

    // initSolRange is protected and overridable, and because it runs from this constructor, an
    // override executes before the subclass's own field initializers and constructor body.
    initSolRange();
	}


	///////////////////////////////////////////////// 
	/////////// Public Accessor Functions ///////////
	/////////////////////////////////////////////////

	public void setRoot(String newRoot) throws FileFinderException
	{
		// Roots that FileResourceUtils treats as local get a trailing platform separator, are
		// resolved to an absolute File and must exist (-3011) and be readable (-3012); on Unix
		// "data/mars" is stored as "data/mars/" while _treeRoot holds the absolute form.
		if(FileResourceUtils.isLocal(newRoot))
		{
			if(!newRoot.endsWith(File.separator)) newRoot = newRoot + File.separator;
			File rootFile = new File(newRoot).getAbsoluteFile();
			if(!rootFile.exists())
				throw new FileFinderException("Directory root '" + newRoot + "' does not exist.", -3011);
			if(!rootFile.canRead())
				throw new FileFinderException("Directory root '" + newRoot + "' does not have read access.", -3012);
			_treeRootStr = newRoot;
			_treeRoot = rootFile;
		}
		else
		{
			final String urlSeparator = "/";
			// Remote roots are stored ending in "/", matching the trailing separator the local
			// branch guarantees.
			if(!newRoot.endsWith(urlSeparator)) newRoot = newRoot + urlSeparator;
			URL tmpUrl = null;
			try
			{
				tmpUrl = new URL(newRoot);
			}
			catch(MalformedURLException muEx) { tmpUrl = null; }
			if(tmpUrl != null) 
			{
				_treeRootStr = newRoot;
				_treeRootUrl = tmpUrl;
			}
			else	// neither an existing path nor a URL: a local root that isn't there
				throw new FileFinderException("Directory root '" + newRoot + "' does not exist.", -3011);
		}
	}
	public abstract String getType();
	public String getRoot()
	{
		// Returns the root exactly as setRoot stored it, with its trailing separator and not made
		// absolute.
		return _treeRootStr;
	}


	///////////////////////////////////////////////// 
	/////////// Public Utitily Functions ////////////
	/////////////////////////////////////////////////

	public abstract EdrResult queryEdrs(EdrQuery injQuery)
			throws FileFinderException;


	public abstract RdrResult queryRdrs(RdrQuery injQuery)
			throws FileFinderException;

 
	/**
	 * Extract just the filename from the provided filepath.
	 */
	public String extractFilename(String path)
	{
		// Splits only on the platform separator, so with "/" as separator "/data/sol/img.IMG"
		// yields "img.IMG", and a path without the separator comes back unchanged.
		String filename = path;
		int index = path.lastIndexOf(File.separator);
		if(index != -1)
		{
			filename = path.substring(index+1); //bump 1 past the separator itself
			if(filename == null) filename = path;
		}
		return filename;
	}

	public abstract String extractInstrumentId(String imagePath);
	public abstract String extractImageType(String imagePath, short imageType);
	public abstract int extractEyeType(String imagePath, short imageType);

	public int extractProjectionType(String imagePath) 
	{
		// Returns 0 for every path unless overridden.
		return 0;
	}

	public int extractVisualizationType(String imagePath)
	{
		// Returns 1 for every path unless overridden.
		return 1;
	}

	public abstract boolean isThumbnail(String imagePath);
	public abstract boolean isThumbnailType(String imageType);

	public String[] getInstrumentTypes()
	{
		// Returns a fresh zero-length array rather than null, as do getRdrTypes and
		// getCameraEyeTypes.
		return new String[0];
	}

	public String[] getRdrTypes()
	{
		return new String[0];
	}

	public String[] getCameraEyeTypes()
	{
		return new String[0];
	}

	public List removeThumbnails(List inImages)
	{
		// Builds a new Vector in input order and leaves inImages unchanged; each element is cast
		// to String and kept only when isThumbnail returns false, so an empty input gives an empty
		// list.
		List outImages = new Vector();
		String curFilename = null;
		int numInImages = inImages.size();
		for(int i=0; i<numInImages; i++)
		{
			curFilename = (String)inImages.get(i);
			if(!isThumbnail(curFilename)) outImages.add(curFilename);
		}
		return outImages;
	}

	// Finders are equal when they are the same class, share a root and are both local.
	public boolean equals(Object other)
	{
		// Compares class names rather than Class objects, then root strings; since equality also
		// needs isLocal on both sides, a finder whose isLocal returns false equals nothing, itself
		// included.
		if(!(other instanceof MarsImageFileFinder)) return false;
		MarsImageFileFinder otherFinder = (MarsImageFileFinder)other;
		if(!getClass().getName().equals(otherFinder.getClass().getName())) return false;
		if(!getRoot().equals(otherFinder.getRoot())) return false;
		if(isLocal() && otherFinder.isLocal()) return true;
		return false;
	}

	public String formatSol(int sol)
	{
		// Integer.MIN_VALUE marks a sol that does not apply and -1 an unknown one; any other
		// value, including other negatives, is printed in decimal, so 42 gives "42" and -2 gives
		// "-2".
		if(sol == Integer.MIN_VALUE)
		{
			return SOL_NOT_APPLICABLE;
		}
		else if(sol == -1)
		{
			return SOL_UNKNOWN;
		}
		return new StringBuilder().append(sol).toString();
	}

	public abstract String getSourceProductPath(String imagePath)
	throws FileFinderException;

	///////////////////////////////////////////////// 
	///////////////  Ranking Stuff  /////////////////
	/////////////////////////////////////////////////

  public abstract boolean isTypeNominal(String imageType);
  public abstract boolean isTypeSource(String imageType);

	protected void initSolRange()
	{
		_solRange = new SolRange();
	}

	public SolRange getSolRange()
	{
		return _solRange;
	}


	///////////////////////////////////////////////// 
	//////////////////  Thumbnails  /////////////////
	/////////////////////////////////////////////////

	//Do nothing here. Subclass implementations should extend.
	public String getEdrThumbnail(String edrPath, List searchList)
	{
		return null;
	}


	///////////////////////////////////////////////// 
	//////////////////  Objects  ///////////////////
	/////////////////////////////////////////////////

	/**
	 * Fetch the comparator used to order images.
	 */
	public Comparator getImageComparator()
	{
		return _comparator;
	}

	public UnderlySelector getUnderlySelector()
	{
		return _underlySelector;
	}


	///////////////////////////////////////////////// 
	//////////  Group and Overlay Stuff  /////////
	/////////////////////////////////////////////////
	//
	// The overlay ID is the group ID followed by the geometry, eye,
	// projection and size identifiers.


	public String getGroupId(String imagePath)
	{
		String id = null;
		// Returns null in three cases: the name fails isProductNameFormatted, no group identifier
		// is installed, or the identifier throws, in which case the stack trace is printed instead
		// of the exception being propagated.
		if(isProductNameFormatted(imagePath) && (_groupIdentifier != null))
		{
			try
			{
				id = _groupIdentifier.getGroupId(imagePath);
			}
			catch(GroupIdentifierException giEx)
			{
				giEx.printStackTrace();
				id = null;
			}
		}
		return id;
	}


	public abstract String getRegex(String imageType, boolean thumbnail);


	public String getOverlayId(String imagePath)
	{
		String groupId = null;
		int geoId = 0;
		int projId = 0;
		int sizeId = 0;
		int eyeId = 0;
		String overlayId = null;

		groupId = getGroupId(imagePath);
		// A null group id becomes an empty string, so the overlay id keeps all five fields, for
		// example "_0_1_0_0".
		if(groupId == null) groupId = "";

		// The eye type is extracted with imageType 0 regardless of the caller's context.
		eyeId = extractEyeType(imagePath, (short) 0);
		geoId = extractGeometryType(imagePath);
		projId = extractProjectionType(imagePath);
		sizeId = extractSizeType(imagePath);

		// For example, group "G7" with geometry 1, eye 2, projection 0 and size 0 gives
		// "G7_1_2_0_0".
		overlayId = groupId + "_" + 
		geoId + "_" + eyeId + "_" + projId + "_" + sizeId;

		return overlayId;
	}


	///////////////////////////////////////////////// 
	///////////  Instrument Extraction  /////////////
	/////////////////////////////////////////////////
	// Note - _instrumentInfo must be set by the subclass
	// before these are called.

	public String extractInstrument(String imgPath, short imageType)
	{
		String instrId = extractInstrumentId(imgPath);
		// Looks up the extracted instrument id in _instrumentInfo, and a null or empty name is
		// rejected with IllegalArgumentException rather than returned.
		String instrName = _instrumentInfo.getInstrumentName(instrId);
		if((instrName == null) || (instrName.equals("")))
		{
			throw new IllegalArgumentException("AbstractMarsImageFileFinder::extractInstrumentCategory(): " + "Unrecognized instrument type/category '" + instrId + "' from filename.");
		}
		return instrName;
	}

	public String extractInstrumentCategory(String imgPath)
	{
		String instrId = extractInstrumentId(imgPath);
		// Same lookup as extractInstrument but for the category, with the same rejection of null
		// or empty results.
		String instrCat = _instrumentInfo.getInstrumentCategory(instrId);
		if((instrCat == null) || (instrCat.equals("")))
		{
			throw new IllegalArgumentException("AbstractMarsImageFileFinder::extractInstrumentCategory(): " + "Unrecognized instrument type/category '" + instrId + "' from filename.");
		}
		return instrCat;
	}

	// Returns the distinct image types of the given paths, upper-cased and sorted.
	public List extractImageTypes(List imgPaths, short imageType)
	{
		// The TreeSet drops duplicates after upper-casing and keeps natural String order, so types
		// "rad", "EDR" and "edr" from three paths come out as [EDR, RAD]; an empty input gives an
		// empty list.
		TreeSet<String> set = new TreeSet<String>();
		List<String> list = new Vector<String>();
		int size = imgPaths.size();
		String entry = null;
		for(int i=0; i<size; i++)
		{
			entry = (String)imgPaths.get(i);
			entry = extractImageType(entry, imageType);
			// extractImageType must not return null here, since toUpperCase is called on its
			// result.
			set.add(entry.toUpperCase());
		}
		Iterator<String> it = set.iterator();
		while(it.hasNext())
		{
			list.add(it.next());
		}
		return list;
	}


	///////////////////////////////////////////////// 
	/////////////  Product Namespace  //////////////
	/////////////////////////////////////////////////

	public String getProductNamespace()
	{
		return _productNamespace;
	}


	///////////////////////////////////////////////// 
	////////////// Protected Functions //////////////
	/////////////////////////////////////////////////

	protected String removeRedundantSlashes(String path)
	{
		String newPath = path;
		if(newPath != null)
		{
			// Ensure unix '//' gets worked out too.
			while(newPath.contains("//"))
			{
				newPath = newPath.replaceAll("//", "/");
			}
			while(newPath.contains("\\\\"))
			{
				// replace matches literally, so the backslashes need no regex escaping, and runs
				// of backslashes shrink to one just as slashes do.
				newPath = newPath.replace("\\\\", "\\");
			}
		}
		return newPath;
	}


	protected List removeRedundantSlashes(List list)
	{
		// A null list yields null; otherwise each element's toString is normalized into a new
		// Vector in the same order.
		if(list == null) return null;
		List newList = new Vector();
		Iterator it = list.listIterator();
		while(it.hasNext())
		{
			String entry = it.next().toString();
			String uniqueEntry = removeRedundantSlashes(entry);
			if(uniqueEntry != null) newList.add(uniqueEntry);
		}

		return newList;
	}


	///////////////////////////////////////////////// 
	///////////////  Utility Methods  ///////////////
	/////////////////////////////////////////////////

	public int translateEyeStringToType(String eyeStr)
	{
		// Matching ignores case, so "r" gives 2, both "X" and "B" give 8, and null, empty or
		// unrecognized strings give 0, the same id as "N".
		int eyeId = 0;

		if((eyeStr == null) || (eyeStr.equals(""))) return eyeId;  // not resolvable

		// Not applicable
		if(eyeStr.equalsIgnoreCase(EYE_STRING_NOTAPPLICABLE))
		{
			eyeId = 0;
		}

		// Left
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_LEFT))
		{
			eyeId = 1;
		}

		// Right
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_RIGHT))
		{
			eyeId = 2;
		}

		// Anaglyph
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_ANAGLYPH))
		{
			eyeId = 3;
		}

		// Side-by-Side Stereo
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_STEREO))
		{
			eyeId = 4;
		}

		// Mono
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_MONO))
		{
			eyeId = 5;
		}

		// Stereo Color
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_COLORSTEREO))
		{
			eyeId = 6;
		}

		// Color glyph
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_COLORGLYPH))
		{
			eyeId = 7;
		}

		// Mixed
		else if(eyeStr.equalsIgnoreCase(EYE_STRING_MIXED) 
		|| eyeStr.equalsIgnoreCase(EYE_STRING_BOTH))  
		{
			eyeId = 8;
		}

		return eyeId;
	}



	///////////////////////////////////////////////// 
	///////////////  Misc. Methods  /////////////////
	/////////////////////////////////////////////////

	public boolean isLocal()
	{
		// Returns true in this class, and equals requires it to be true on both finders.
		return true;
	}

	public void setCredential(SessionCredential creds)
	{
		_credential = creds;
	}

	public SessionCredential getCredential()
	{
		return _credential;
	}

	/**
	 * Override the Object.toString()
	 */
	public String toString()
	{
		// Produces for example "pkg.Finder[TYPE; data/]", where the middle comes from the
		// subclass's getType and the root part is omitted while _treeRootStr is null.
		String str = getClass().getName() + "[" + getType();
		if(_treeRootStr != null)
		{
			str = str + "; " + _treeRootStr;
		}
		str = str + "]";
		return str;
	}

	// Sub-classes should override these method with a more
	// specific + appropriate approach if they can
	
	public int[] getProjectionTypes()
	{
		// Each call builds a new array, so callers may modify the result without affecting later
		// calls; the same holds for the other type lists below.
		int[] projTypes = { 1, 2, 3, 4, 5, 6, 7, 8 };
		return projTypes;
	}

	public int[] getSizeTypes()
	{
		int[] sizeTypes = { 0, 1 };
		return sizeTypes;
	}

	public int[] getGeometryTypes()
	{
		int[] geoTypes = { 0, 1, 2 };
		return geoTypes;
	}

	public int[] getEyeTypes()
	{
		// These are the ids translateEyeStringToType produces for every recognized letter except
		// "N".
		int[] eyeTypes = { 1, 2, 3, 4, 5, 6, 7, 8 };
		return eyeTypes;
	}

	public MeshFramework getMeshFramework()
	{
		return _meshFramework;
	}
}
