package jpl.mipl.mars.viewer.image;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.RenderedOp;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for inspecting the label-metadata on a terrain class or
 * terrain confidence image file and extracting from it the value, name and
 * color hue lookup tables.
 */
public class TerrainLabelSettingsExtractor {

	/**
	 * Default unknown terrain value for a given class or region.
	 */
	public static final int UNKNOWN_VALUE = -1;
	public static final int UNKNOWN_HUE = 0;

	/**
	 * Scale factor applied to the (0-1.0) hue.
	 */
	public static final int HUE_FACTOR = 255;
	
	/**
	 * Default format name extracting enabled state.
	 */
	protected boolean formatNameEnabled = true;

	
	/**
	 * Version id found on label of image.
	 */
	protected String _classifierVersion;
	
	/**
	 * Image handle for image which we are inspecting.
	 */
	protected RenderedOp _loadImage;
	/**
	 * File path of the image we are processing.
	 */
	protected String _imageFilepath;
	
	/**
	 * Label document of the image.
	 */
	protected Document _labelDocument;

	/**
	 * utils library.
	 */
	protected DOMutils _domutils; 
	
	
	protected static final String CLASSIFIER_VERSION_KEY = "CLASSIFIER_VERSION";

	// Terrain confidence files
	protected static final String CONF_BAND_INDEX = "CLASSIFIER_BAND_INDEX";
	protected static final String CONF_BAND_NAME = "CLASSIFIER_BAND_INDEX_NAME";
	protected static final String CONF_BAND_HUE = "CLASSIFIER_BAND_HUE";

	// Terrain class files
	protected static final String CLS_LABEL_INDEX = "CLASSIFIER_LABEL_INDEX";
	protected static final String CLS_LABEL_NAME = "CLASSIFIER_LABEL_INDEX_NAME";
	protected static final String CLS_LABEL_HUE = "CLASSIFIER_LABEL_HUE";

	protected int terrain_file_mode = TERRAIN_FILE_MODE_NONE;

	protected static int TERRAIN_FILE_MODE_NONE = -1;
	protected static int TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE = 0;
	protected static int TERRAIN_FILE_MODE_TERRAIN_CLASS = 1;

	/**
	 * Data values for the terrain image, meaning pixel values that correspond
	 * to name and color hue array info, member arrays.
	 */
	protected int[] dataValueArray;
	/**
	 * Name array for the terrain image entries.
	 */
	protected String[] dataNameArray;

	/**
	 * Color hue array for terrain image.
	 * Value specified in the label information as a hex color (#RRGGBB),
	 * converted from hex to hue. Hue is a value 0 to 255 scaled from the
	 * HSB hue.
	 */
	protected int[] dataHueArray;

	public TerrainLabelSettingsExtractor(RenderedOp loadImage, String imageFilepath, int terrainFileMode) {
		
		_loadImage = loadImage;
		_imageFilepath = imageFilepath;
		terrain_file_mode = terrainFileMode;

		initialize();
	}

	public TerrainLabelSettingsExtractor(Document labelDocument, int terrainFileMode) {

		_labelDocument = labelDocument;
		terrain_file_mode = terrainFileMode;

		initialize();
	}

	protected void initialize() {
		_domutils = new DOMutils();

		extractInformation();
	}
	
	/**
	 * Gets name array from last extraction.
	 * @return dataNameArray
	 */
	public String[] getNameArray() {
		return (dataNameArray);
	}

	/**
	 * Gets value array from last extraction.
	 * @return dataValueArray.
	 */
	public int[] getValueArray() {
		return (dataValueArray);
	}

	/**
	 * Get hue array from last image processed.
	 * @return dataHueArray as int [], or null if nothing was extracted
	 */
	public int[] getHueArray() {
		return (dataHueArray);
	}


	/*==================================================================*
	 *
	 * Basic Information Processing Logic Here
	 * 
	 *==================================================================*/
	
	/**
	 * Builds the label document if needed and, if available, extracts the
	 * common and mode-specific information from it into the member arrays.
	 */
	protected void extractInformation() {
		
		buildLabel();

		if (_labelDocument != null) {
			extractCommon();
			extractSpecific();
		}

	}

	/**
	 * Helper method, builds label from image name
	 */
	protected void buildLabel() {
		if (_labelDocument == null && _imageFilepath != null) {
			_labelDocument = getLabelAsTree(_imageFilepath);
		}
	}
	/**
	 * Common processing logic, extracts the classifier version string.
	 */
	protected void extractCommon() {
		String versionId = getValueOfPath(_labelDocument, CLASSIFIER_VERSION_KEY);
		_classifierVersion = versionId;

	}
	
	/**
	 * Extracts info specific to terrain file mode (TerrainClass vs. Terrain
	 * Conidence image file).
	 */
	protected void extractSpecific() {
		if (terrain_file_mode == TERRAIN_FILE_MODE_TERRAIN_CLASS) {
			extractTerrainClassInfo();
		} else if (terrain_file_mode == TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE) {
			extractTerrainConfidenceInfo();
		}
	}
	
	/**
	 * Extracts information from label in the terrain class mode.
	 */
	protected void extractTerrainClassInfo() {
		// get name array
		String[] names = getValuesOfPath(_labelDocument, CLS_LABEL_NAME);
		String[] hexRgbs = getValuesOfPath(_labelDocument, CLS_LABEL_HUE);
		String[] indices = getValuesOfPath(_labelDocument, CLS_LABEL_INDEX);
				
		dataNameArray = formatNames(names);
		dataHueArray = hexArrayToHueArray(hexRgbs);
		dataValueArray = strArrayToIntArray(indices);
	}

	/**
	 * Extracts information from label in the terrain confidence file mode.
	 */
	protected void extractTerrainConfidenceInfo() {
		// get name array
		String[] names = getValuesOfPath(_labelDocument, CONF_BAND_NAME);
		String[] hexRgbs = getValuesOfPath(_labelDocument, CONF_BAND_HUE);
		String[] indices = getValuesOfPath(_labelDocument, CONF_BAND_INDEX);
		
		dataNameArray = formatNames(names);
		dataHueArray = hexArrayToHueArray(hexRgbs);
		dataValueArray = strArrayToIntArray(indices);
	}

	/**
	 * Utility method takes hex array and converts,
	 * Converts hex array to hue array.
	 * @param hexRgbs Hex String[].
	 * @return int[] representing hue, or zero array for empty or null input
	 */
	protected int[] hexArrayToHueArray(String[] hexRgbs) {
		int numColors = hexRgbs == null ? 0 : hexRgbs.length;
		int hues[] = new int[numColors];
		for (int i = 0; i < numColors; i++) {
			hues[i] = hexToHue(hexRgbs[i]);
		}
		return (hues);
	}
	
	/**
	 * Utility method takes String array and converts to integer.
	 * @param strArray String array source.
	 * @return Integer array element of strArray, or if a parse error value is UNKNOWN_VALUE
	 */
	protected int[] strArrayToIntArray(String[] strArray) {
		int len = strArray == null ? 0 : strArray.length;
		int[] values = new int[len];
		for (int i = 0; i < len; i++) {
			String curStr = strArray[i];
			int curVal = UNKNOWN_VALUE;
			try {
				curVal = Integer.parseInt(curStr);
			} catch (NumberFormatException nfEx) {}
			values[i] = curVal;
		}
		return (values);
	}

	/**
	 * Returns the classifier version found on the label, or null.
	 * 
	 * @return Classifier version id, if available.
	 */
	public String getClassifierVersion() {
		return (_classifierVersion);
	}

	
	
	/*==================================================================*
	 *
	 * DOMutils# / Image File I/O Methods Here
	 * 
	 *==================================================================*/

	/**
	 * Returns data in form usable by DOM/XML...
	 * 
	 * @param imagePath
	 *              File path.
	 * @return Document. Null if the data cannot be loaded.
	 */
	protected Document getLabelAsTree(String imagePath) {
		ImageUtils imUtil = new ImageUtils();

		imUtil.setFileName(imagePath);
		imUtil.setGetAsRenderedImage(true);
		imUtil.setFormatToByte(true);

		IIOImage iioImage = null;
		try {
			iioImage = imUtil.fullRead();
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}
		IIOMetadata iom = iioImage.getMetadata();

		String nativeFormatName = iom.getNativeMetadataFormatName();
		
		Document document = (Document) iom.getAsTree(nativeFormatName);

		iom.reset();
		iioImage = null;
		imUtil = null;

		return (document);
		
	}

	/**
	 * Gets node value.
	 * @param node Base origin node.
	 * @param key Key of the label item.
	 * @return Found value, or NULL if not found.
	 */
	protected String getValueOfPath(Node node, String key) {
		String[] values = getValuesOfPath(node, key);
		if (values != null && values.length > 0) {
			return values[0];
		}
		return null;
	}
	
	/**
	 * Get node values of a key path, getting from same base path multiple values
	 * under one named node.
	 * @param node  Base origin node.
	 * @param key Key of paths seeking found info, or we return empty array.
	 * @return Values (empty array no map contents, or none under path).
	 */
	protected String[] getValuesOfPath(Node node, String key) {
		String [] values = new String [0];
		
		List<String> nodeValues = new ArrayList<>();
		String xPath = "//item[@key='" + key + "']";

		NodeList nodeList = _domutils.getNodeList(node, xPath);
		if (nodeList == null || nodeList.getLength() == 0) {
			xPath = "//item[@name='" + key + "']";
			nodeList = _domutils.getNodeList(node, xPath);
		}
		if (nodeList.getLength() > 0) {
			Node nodeEntry = nodeList.item(0);
			NodeList children = nodeEntry.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				String value = _domutils.getNodeValue( children.item(i));
				nodeValues.add(value);
			}
		}
		
		values = nodeValues.toArray(values);

		return (values);
	}


	/*==================================================================*
	 *
	 * String and Color Hue Processing Methods
	 * 
	 *==================================================================*/
	
	/**
	 * Converts hex coded '#FF0000'-like color to a hue value.
	 * 
	 * @param colorHex
	 *              Color string.
	 * @return Hue value.
	 */
	public static int hexToHue(String colorHex) {
		if (colorHex == null || !(colorHex.startsWith("#") && colorHex.length() == 7)) return (UNKNOWN_HUE);
		
		try {
			Color color = Color.decode(colorHex);
			float[] hsv = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			if (hsv == null || hsv.length == 0) {
				return (UNKNOWN_HUE);
			}
			int hue = (int) (hsv[0] * HUE_FACTOR);
			return (hue);
		} catch (Exception ex) {
			return (UNKNOWN_HUE);
		}
	}

	/**
	 * Handles formatting names for the name cue array provided by this class
	 * as output.
	 * 
	 * @param input String array with name info for label name or the like, or null.
	 * @return Name output, appropriately formatted for consumption and display or provision.
	 */
	protected String[] formatNames(String input[]) {
		if (input == null) return(null);
		
		String[]output = new String[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = formatName (input[i]);
		}
		return (output);
	}
	
	/**
	 * Handles formatting names for the name cue array provided by this class
	 * as output.
	 * 
	 * @param inputName
	 *              Name info for label name or the like.
	 * @return Name output, appropriately formatted for consumption and display
	 *         or provision.
	 */
	protected String formatName (String inputName) {
		if (formatNameEnabled) {
			// replace consecutive underscores with single blanks.
			String outputName = inputName.replaceAll("_+", " ");
			return (outputName);
		}
		else {
			return (inputName);
		}
	}

	/**
	 * Testing Harness for this logic.
	 * @param args Arguments, first argument used as file path to evaluate, if
	 * the file can be found.
	 */
	public static void main(String[] args) {

		if (args.length != 1) {
			System.err.println("I expected an image path, dude.");
			System.exit(1);
		}
		String path = args[0];
		File file = new File(path);
		
		if (!file.isFile()) {
			System.err.println("You supplied an argument but its not a file: " + file.getAbsolutePath());
			System.exit(1);
		}
		
		RenderedOp rOp = RenderedOpLoader.loadImage(file.getAbsolutePath());
		int mode = TERRAIN_FILE_MODE_NONE;
		if (file.getName().toUpperCase().contains("TER")) {
			mode = TERRAIN_FILE_MODE_TERRAIN_CLASS;
		}
		else if (file.getName().toUpperCase().contains("TEN")) {
			mode = TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE;
		}
		
		TerrainLabelSettingsExtractor test = new TerrainLabelSettingsExtractor (rOp, file.getAbsolutePath(), mode);

		String[] names = test.getNameArray();
		int[] hues = test.getHueArray();
		int[] values = test.getValueArray();
		
		if (names == null) names = new String [0];
		if (hues == null) hues = new int [0];
		if (values == null) values = new int [0];
		
		int max = Math.max(names.length, Math.max(hues.length, values.length));
		for (int i = 0; i < max; i++) {
			String name = i < names.length ? names[i] : "null";
			int hue = i < hues.length ? hues[i] : -1;
			int value = i < values.length ? values[i] : -1;
			
			System.out.println("Entry " + i + 
					": " + name + " " + hue + " " + value);
		}
		
	}
}
