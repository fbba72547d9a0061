package jpl.mipl.jade.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.UnderlySelector;
import jpl.mipl.mars.viewer.finder.util.DefaultUnderlySelector;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * The file finder of the single-image tools (ImageViewPanel, SimpleOverlayer,
 * LessSimpleOverlayer): it searches nothing, it only knows the one image
 * being viewed, its product type and, optionally, its source (background)
 * image.  Every product it knows shares one overlay id, so the image pairs
 * with its source; sizes, geometries and projections are "unspecified"
 * (2, -1, 0), the values image preferences given on a command line use.
 */
public class SimpleImageFileFinder implements MarsImageFileFinder {

	public static final String TYPE = "SIMPLE";
	public static final String OVERLAY_ID = "simple";

	protected String _imagePath = null;
	protected String _imageType = null;
	protected String _sourcePath = null;
	protected SessionCredential _credential = null;

	public SimpleImageFileFinder() {
	}

	/**
	 * Sets the image being viewed and its product type.
	 * @throws FileFinderException when the image does not exist
	 */
	public void setImage(String path, String productType) throws FileFinderException {
		if (path == null || !FileResourceUtils.resourceExists(path))
			throw new FileFinderException("Image '" + path + "' does not exist.", -1);
		_imagePath = path;
		_imageType = productType;
	}

	/**
	 * Sets the source (background) image of the viewed image; null for none.
	 * @throws FileFinderException when the source does not exist
	 */
	public void setSource(String path) throws FileFinderException {
		if (path != null && !FileResourceUtils.resourceExists(path))
			throw new FileFinderException("Source image '" + path + "' does not exist.", -1);
		_sourcePath = path;
	}

	protected boolean isImage(String path) {
		return (path != null) && (_imagePath != null)
			&& extractFilename(path).equals(extractFilename(_imagePath));
	}

	public String getType() { return TYPE; }

	/** The root is the folder of the image (null before an image is set). **/
	public String getRoot() {
		if (_imagePath == null)
			return null;
		return new File(_imagePath).getAbsoluteFile().getParent();
	}

	public void setRoot(String newRoot) throws FileFinderException { }

	public boolean isLocal() {
		return (_imagePath == null) || FileResourceUtils.isLocal(_imagePath);
	}

	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
		throw new FileFinderException("The simple image finder does not search for products.", -1);
	}

	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
		throw new FileFinderException("The simple image finder does not search for products.", -1);
	}

	public SolRange getSolRange() { return null; }
	public String formatSol(int sol) { return Integer.toString(sol); }

	/** No mission: product types are looked up across all missions. **/
	public String getProductNamespace() { return null; }

	/** @return the source image of the viewed image, the image itself when there is none. **/
	public String getSourceProductPath(String imagePath) throws FileFinderException {
		return (_sourcePath != null) ? _sourcePath : imagePath;
	}

	public String getEdrThumbnail(String edrPath, List searchList) { return null; }
	public List removeThumbnails(List images) { return new ArrayList(images); }
	public int translateEyeStringToType(String eyeStr) { return -1; }

	public int[] getProjectionTypes() { return new int[] { 0 }; }
	public int[] getSizeTypes() { return new int[] { 2 }; }
	public int[] getGeometryTypes() { return new int[] { -1 }; }
	public int[] getEyeTypes() { return new int[0]; }

	public void setCredential(SessionCredential creds) { _credential = creds; }
	public SessionCredential getCredential() { return _credential; }

	public MeshFramework getMeshFramework() { return null; }

	public String extractFilename(String fullName) {
		return FileResourceUtils.getBasename(fullName);
	}

	public String extractInstrument(String fileName, short instrType) { return null; }
	public String extractInstrumentId(String fileName) { return null; }
	public String extractVersion(String fileName, short instrType) { return null; }

	/** @return the product type of the viewed image, null for other files. **/
	public String extractImageType(String fileName, short instrType) {
		return isImage(fileName) ? _imageType : null;
	}

	public List extractImageTypes(List fileNames, short instrType) {
		List types = new ArrayList();
		for (Object name : fileNames)
			types.add(extractImageType((String) name, instrType));
		return types;
	}

	public int extractEyeType(String fileName, short instrType) { return -1; }
	public String extractSclk(String fileName) { return null; }
	public boolean isThumbnail(String fileName) { return false; }
	public boolean isNominal(String fileName) { return false; }
	public boolean isThumbnailType(String imageType) { return false; }
	public String[] getInstrumentTypes() { return new String[0]; }
	public String[] getRdrTypes() { return new String[0]; }
	public String[] getCameraEyeTypes() { return new String[0]; }

	public boolean isTypeNominal(String imageType) { return false; }

	/** Any type other than the viewed image's is its source (background). **/
	public boolean isTypeSource(String imageType) {
		return (imageType != null) && !imageType.equals(_imageType);
	}

	public String getGroupId(String fileName) { return OVERLAY_ID; }
	public String getOverlayId(String fileName) { return OVERLAY_ID; }
	public boolean isProductNameFormatted(String fileName) { return false; }
	public Comparator getImageComparator() { return null; }
	public boolean isStereoPair(String name1, String name2) { return false; }
	public String extractInstrumentCategory(String fileName) { return null; }

	public int extractGeometryType(String name) { return -1; }
	public int extractSizeType(String fileName) { return 2; }
	public int extractProjectionType(String fileName) { return 0; }
	public int extractVisualizationType(String fileName) { return 1; }

	public MissionSpecInstrumentInfo getInstrumentInfo() { return null; }
	public MissionSpecUiContext getUIContext() { return null; }
	public MissionResultWrapper getResultWrapper() { return null; }
	/** The source pairs with the image: without a finder the selector keeps every source offered. **/
	public UnderlySelector getUnderlySelector() { return new DefaultUnderlySelector(null); }
	public String getRegex(String patternName, boolean filtered) { return null; }
}
