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

public class ArmPreloadBandNames {  
  protected PropertyManager _propertyManager;
  protected List<String> _bandNames;
  protected RenderedOp _loadImage;
  protected String _imageFilepath;
  protected Document _labelDocument;
  protected DOMutils _domutils;
  
  protected final static String CONFIGURATION_BAND_ID_KEY = "CONFIGURATION_BAND_ID";
  
  // change to false if label is never to be used
  protected boolean _inferFromFileFinderName = true;
  
  // static configuration names for MSL in reversed order
  protected static String[] msl_config_names_reversed = {
    "ARM_SI_ED_WD",
    "ARM_SI_ED_WU",
    "ARM_SI_EU_WD",
    "ARM_SI_EU_WU",
    "ARM_SO_ED_WD",
    "ARM_SO_ED_WU",
    "ARM_SO_EU_WD",
    "ARM_SO_EU_WU"
  };
  
  // static configuration names as fallback for MSL
  protected static String[] msl_config_names = {
    "ARM_SO_EU_WU",
    "ARM_SO_EU_WD",
    "ARM_SO_ED_WU",
    "ARM_SO_ED_WD",
    "ARM_SI_EU_WU",
    "ARM_SI_EU_WD",
    "ARM_SI_ED_WU",
    "ARM_SI_ED_WD"
  };
  
  public ArmPreloadBandNames(RenderedOp loadImage, String imageFilepath, PropertyManager propertyManager) {
    _loadImage = loadImage;
    _imageFilepath = imageFilepath;
    _propertyManager = propertyManager;
    initialize();
  }
  
  public ArmPreloadBandNames(Document labelDocument, PropertyManager propertyManager) {
    _labelDocument = labelDocument;
    _propertyManager = propertyManager;
    initialize();
  }
  
  public ArmPreloadBandNames(Document labelDocument) {
    this(labelDocument, null);
  }
  
  protected void initialize() {
    _bandNames = new Vector<String>();
    // use for re-purposed dom utility
    _domutils = new DOMutils();
    determineBandNames();
  }
  
  /**
   * 
   * @return true if band names are discovered and inferred 
   */
  public boolean isSet() {
    return !_bandNames.isEmpty();
  }
  
  public int getBandCount() {
    return _bandNames.size();
  }
  
  public List<String> getBandsNames() {
    return _bandNames;
  }
  
  /**
   * determine the configuration band names from the product namespace,
   *   or else from the label, falling back to the static MSL names
   */
  protected void determineBandNames() {
    // allow label lookup when -Dmiv.armpreload.always.label=true 
    String propValue = System.getProperty("miv.armpreload.always.label");
    if (propValue != null) {
      _inferFromFileFinderName = !Boolean.parseBoolean(propValue);
    }
    if (_inferFromFileFinderName && _propertyManager != null) {
      MarsImageFileFinder finder = null;    
      finder = (MarsImageFileFinder) _propertyManager.getProperty("file_finder");
      String productNamespace = (finder == null)? null : finder.getProductNamespace();
      // MSL config names
      if (productNamespace != null) {
        if (productNamespace.equalsIgnoreCase("MSL")) {
          for(String cName : msl_config_names) {
            _bandNames.add(cName);
          }
        }
      }
      
    }
    if (_bandNames.isEmpty()) {
      //load the band names from the label    
      examineLabel();
      if (_bandNames.isEmpty()) {
        for(final String bName : msl_config_names) {
          _bandNames.add(bName);
        }
      }
    }
  }
  
  protected void examineLabel() {
    if (_labelDocument == null && _imageFilepath != null && _loadImage != null) {
      //read the label from the image file
      _labelDocument = getLabelAsTree(_imageFilepath);
    }
    if (_labelDocument == null) {
      //there is no label document to be searched
      return;
    }
    
    String[] configValues = getValuesOfPathNew(_labelDocument, CONFIGURATION_BAND_ID_KEY);
    
    if (configValues == null) {
      return;
    }
    for(final String bName : configValues) {
      _bandNames.add(bName);
    }
  }
  
  /**
   * pull out the metadata tree for the label of the current file
   * @param imagePath 
   * @return Document DOM tree of the tagged label metadata
   */
  protected Document getLabelAsTree(String imagePath) {
    ImageUtils imUtil = new ImageUtils();
    imUtil.setFileName(imagePath);
    imUtil.setGetAsRenderedImage(true);
    imUtil.setFormatToByte(true);
    IIOImage iioImage = null;
    try {
      iioImage = imUtil.fullRead();
    } catch(IOException e) {
      e.printStackTrace();
      return null;
    }
    // at this point the image and metadata have been loaded.
    // The metadata will be in iioimage metadata,.
    IIOMetadata iom = iioImage.getMetadata();

    // duplicated from ArmReach--get to a common metadata location
    String nativeFormatName = iom.getNativeMetadataFormatName();
    // pull out the new Document DOM Tree representation of the label/metadata
    Document document = (Document) iom.getAsTree(nativeFormatName);
    
    iom.reset();
    iioImage = null;
    imUtil = null;
    return document;
  }
  
  /**
   * collect the values of the first label item matching the key
   * @param node root of the label tree
   * @param key item key or name to look up
   * @return values of the item's children, empty if not found
   */
  protected String[] getValuesOfPathNew(Node node, String key){
    String[] values = new String[0];
    List<String> nodeValues = new ArrayList<String>();

    // look up the item by @key first
    String xPath = "//item[@key='" + key + "']";
    NodeList nodeList = _domutils.getNodeList(node, xPath);
    if (nodeList == null || nodeList.getLength() == 0) {
      // re-try with @name
      xPath = "//item[@name='" + key + "']";
      nodeList = _domutils.getNodeList(node, xPath);
    }

    if (nodeList.getLength() > 0) {
      Node nodeEntry = nodeList.item(0);
      NodeList children = nodeEntry.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        String value = _domutils.getNodeValue(children.item(i));
        nodeValues.add(value);
      }
    }
    values = nodeValues.toArray(values);
    return values;
  }
}
