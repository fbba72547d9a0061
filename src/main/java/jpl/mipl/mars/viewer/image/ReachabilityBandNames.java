package jpl.mipl.mars.viewer.image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.RenderedOp;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Produces reachability band names.
 * It uses the type of the MarsImageFileFinder to determine
 * which arm band names to set. If none are found or the system property "miv.idd.always.label" is set to true, 
 * it does a label search for INSTRUMENT_BAND_ID and CONFIGURATION_BAND_ID
 */
public class ReachabilityBandNames {
	
	protected PropertyManager _propertyManager;
	protected List<String> _bandNames;
	
	protected RenderedOp _loadImage;
	protected String _imageFilepath;
	protected Document _labelDocument;
	protected DOMutils _domutils;
	// label keys for band naming in the CONFIGURATION_BAND_ID and INSTRUMENT_BAND_ID
	protected final static String CONFIGURATION_BAND_ID_KEY = "CONFIGURATION_BAND_ID";
	protected final static String INSTRUMENT_BAND_ID_KEY = "INSTRUMENT_BAND_ID";
	protected boolean _inferFromFileFinderName = true;

	protected static String mer_idd_band_names[] = {
		"MI_ELBOW_UP_WRIST_UP", "MI_ELBOW_UP_WRIST_DOWN", "MI_ELBOW_DOWN_WRIST_UP", "MI_ELBOW_DOWN_WRIST_DOWN",
		"RAT_ELBOW_UP_WRIST_UP", "RAT_ELBOW_UP_WRIST_DOWN", "RAT_ELBOW_DOWN_WRIST_UP", "RAT_ELBOW_DOWN_WRIST_DOWN",
		"MB_ELBOW_UP_WRIST_UP", "MB_ELBOW_UP_WRIST_DOWN", "MB_ELBOW_DOWN_WRIST_UP", "MB_ELBOW_DOWN_WRIST_DOWN",
		"APXS_ELBOW_UP_WRIST_UP", "APXS_ELBOW_UP_WRIST_DOWN", "APXS_ELBOW_DOWN_WRIST_UP", "APXS_ELBOW_DOWN_WRIST_DOWN"
	};
	protected static String phx_idd_band_names[] = {
		"SCOOP_ELBOW_UP", "SCOOP_ELBOW_DOWN",
		"SCOOP_BTM_ELBOW_UP", "SCOOP_BTM_ELBOW_DOWN",
		"BLADE_ELBOW_UP", "BLADE_ELBOW_DOWN",
		"ISAD1_ELBOW_UP", "ISAD1_ELBOW_DOWN", "ISAD2_ELBOW_UP", "ISAD2_ELBOW_DOWN",
		"TECP_ELBOW_UP", "TECP_ELBOW_DOWN"
	};
	
    // create the object from a loaded image and the path of its file
	public ReachabilityBandNames(RenderedOp loadImage, String imageFilepath, PropertyManager propertyManager) {
		_loadImage = loadImage;
		_imageFilepath = imageFilepath;
		_propertyManager = propertyManager;
		initialize();
	}
	
    // create the object from an already parsed label document
	public ReachabilityBandNames(Document labelDocument, PropertyManager propertyManager) {
		_labelDocument = labelDocument;
		_propertyManager = propertyManager;
		initialize();
	}

	public ReachabilityBandNames(Document labelDocument) {
		this(labelDocument, null);
	}

	protected void initialize() {
		_bandNames = new Vector<String>();
		_domutils = new DOMutils();
		determineBandNames();
	}

	public boolean isSet() {
		return !_bandNames.isEmpty();
	}
	
	public int getBandCount() {
		return _bandNames.size();
	}
	
	public List<String> getNames() {
		return _bandNames;
	}
	
	/**
	 * get the reachability band names, falling back to the label
	 * when the file finder type gives none.
	 */
	protected void determineBandNames() {
		String propValue = System.getProperty("miv.idd.always.label");
		if (propValue != null) {
			// purposely inverted
			_inferFromFileFinderName = !Boolean.parseBoolean(propValue);
		}
		if (_inferFromFileFinderName && _propertyManager != null) {
        	MarsImageFileFinder finder = null;
        	finder = (MarsImageFileFinder)_propertyManager.getProperty("file_finder");
        	String finderType = (finder==null)?null: finder.getType();
        	if (finderType != null) {
        		if (finderType.startsWith("MER")) {
        			for(String name: mer_idd_band_names) {
        				_bandNames.add(name);
        			}
        		} else if (finderType.startsWith("PHX")) {
        			for(String name: phx_idd_band_names) {
        				_bandNames.add(name);
        			}
        		}
        	}
		}
		// look to the label otherwise
		if (_bandNames.isEmpty()) {
			examineLabel();
		}
	}

	
	/**
	 * do a crude build up from parts. 
	 */
	protected void examineLabel() {
		if (_labelDocument == null && _imageFilepath != null && _loadImage != null) {
			_labelDocument = getLabelAsTree(_imageFilepath);
		}
		if (_labelDocument == null) {
			return;
		}
		String instrValues[] = getValuesOfPathNew(_labelDocument, INSTRUMENT_BAND_ID_KEY);
		String configValues[] = getValuesOfPathNew(_labelDocument, CONFIGURATION_BAND_ID_KEY);
		String bandNames[] = createFromPairs(instrValues, configValues);
		if (bandNames == null || bandNames.length == 0) {
			return;
		}
		for (String name: bandNames) {
			_bandNames.add(name);
		}
	}
	
    /**
     * get the label as a org.w3c.dom.Document tree.
     * @param imagePath
     * @return the Document or null if one was not found
     */
    protected Document getLabelAsTree(String imagePath) {
    	ImageUtils imUtil = new ImageUtils();
	
    	imUtil.setFileName(imagePath);
    	imUtil.setFormatToByte(true);
	
    	IIOImage iioImage = null;  // create an image object
	
    	try {
    		iioImage = imUtil.fullRead();
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
	
    	IIOMetadata iom = iioImage.getMetadata();
    	String nativeFormatName = iom.getNativeMetadataFormatName();
	
    	Document document =(Document)iom.getAsTree(nativeFormatName); 
    	iom.reset();
    	iioImage = null;
    	imUtil = null;
    	return document;	 
    }

    
	/*
    *  Return the values associated with a particular label element key.
    */
	protected String[] getValuesOfPathNew(Node node, String key) {
		String values[] = new String[0];
		List<String> nodeValues = new ArrayList<String>();		

		String xPath = "//item[@key='" + key + "']";
		NodeList nodeList = _domutils.getNodeList(node, xPath);
		if (nodeList == null || nodeList.getLength() == 0) {
			xPath = "//item[@name='" + key + "']";
			nodeList = _domutils.getNodeList(node,  xPath);
		}
		if (nodeList == null || 
			nodeList.getLength() == 0) {
			// leave values as an empty array
		} else {
			Node nodeEntry = nodeList.item(0);
			NodeList children = nodeEntry.getChildNodes();
			// for non item intermediate elements, filter out the value
			for (int i=0; i<children.getLength(); i++) {
				String value = _domutils.getNodeValue(children.item(i));
				if (value != null) {
					nodeValues.add(value);
				}
			}				
		}	
		values = nodeValues.toArray(values);
		return values;
	}
	
	/**
	 * return an array of pairs from each array,
	 * with underbars in between the pairs. Where a pair
	 * is incomplete, just use plain Band indexing.
	 * @param parts
	 * @param configs
	 */
	protected String[] createFromPairs(String parts[], String configs[]) {
		String results[] = new String[0];
		if (parts != null && configs != null) {
			int maxSize = Math.max(parts.length, configs.length);
			int minSize = Math.min(parts.length, configs.length);
			results = new String[maxSize];
			for(int i=0; i<minSize; i++) {
				if (parts[i] != null && configs[i] != null) {
					results[i] = parts[i] + "_" + configs[i];
				} else {
					results[i] = "Band " + (i+1);
				}
			}
			// fill the remainder
			for(int i=minSize; i<maxSize; i++) {
				results[i] = "Band " + (i+1);
			}
		}
		return results;
	}

}
