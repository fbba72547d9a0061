package jpl.mipl.mars.viewer.image.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Image Configuration processor.
 * 
 * This class can accept a configuration file in xml form. It will interpret the 
 * contents of that file and populate an instance of ImageConfiguration with the 
 * image lookup and configuration data.
 * 
 *
 */
public class ImageConfigurationBuilder {

	/**
	 * Element name of the image configuration element in the file
	 */
	static public final String ELEMENT_IMAGE_CONFIG = "image_configuration";
	/**
	 * Element tag for the title
	 */
	static public final String ELEMENT_TITLE = "title";
	/**
	 * Element tag for the version
	 */
	static public final String ELEMENT_VERSION = "version";
	/**
	 * Element name of the image types collection
	 */
	static public final String ELEMENT_IMAGE_TYPES = "image_types";
	/**
	 * Element name of a single image type within the image types collection
	 */
	static public final String ELEMENT_IMAGE_TYPE = "image_type";		
	/**
	 *  Id (key) of the image being specified in the <image_type> element
	 */
	static public final String ATTR_ID = "id";
	/**
	 * Name of the image type in the <name> element
	 */
	static public final String ELEMENT_NAME = "name";
	/**
	 * Description for the image type in the <description> element
	 */
	static public final String ELEMENT_DESCRIPTION = "description";
	/**
	 * Band count
	 */
	static public final String ELEMENT_BAND = "band";
    /**
     * The no data value for the image type in the <no_data_value> element.
     */
	static public final String ELEMENT_NO_DATA_VALUE = "no_data_value";
    /**
     * The overlayable value for the image type in the <overlayable> element.
     */
	static public final String ELEMENT_OVERLAYABLE = "overlayable";	
    /**
     * The 3D geometry type element.
     */
	static public final String ELEMENT_GEOMETRY = "geometry";	
	/**
	 * Element name for the <implementation> tag in which content and overlay implementations are defined
	 */
	static public final String ELEMENT_IMPLEMENTATION = "implementation";
	/**
	 * Name of the <image_content> element in which the content implementation name is located
	 */
	static public final String ELEMENT_IMAGE_CONTENT = "image_content";
	/**
	 * Name of the <image_overlay> element in which an overlay implementation name may be specified.
	 */
	static public final String ELEMENT_IMAGE_OVERLAY = "image_overlay";
	/**
	 * Name of the <impl> element in which a content or overlay implementation name is located, within the 
	 * parent element <image_content> or <image_overlay>.
	 */
	static public final String ELEMENT_IMPL = "impl";
	
	/**
	 * Name of the Properties grouping element for custom properties defined for an individual implementation.
	 */
	static public final String ELEMENT_PROPERTIES = "properties";
	
	/**
	 * Name of an individual property element for a scalar key value pair.
	 */
	static public final String ELEMENT_PROPERTY = "property";
	/**
	 * Property name attribute.
	 */
	static public final String ATTR_NAME = "name";
	/**
	 * Property value attribute.
	 */
	static public final String ATTR_VALUE = "value";
	
	/**
	 * Element name for product context property descriptions
	 */
	static public final String ELEMENT_PRODUCT_CONTEXT = "product_context";
	
	/**
	 * Attribute in product context element that indicates another context that this one extends from.
	 */
	static public final String ATTR_EXTENDS = "extends";
	
	/**
     * Element name for product descriptions
     */
    static public final String ELEMENT_PRODUCT_TYPE = "product_type";
	
	/**
	 * Attribute name for 'typeId' in the product_type element
	 */
	static public final String ATTR_TYPE_ID = "typeId";
	/**
	 * Alias element within the product_type element
	 */
	static public final String ELEMENT_ALIAS = "alias";
	
    /**
     * Thumbnail attribute.  This attribute is contained within a product 
     * descriptor alias element.
     */
    static public final String ATTR_THUMBNAIL = "thumbnail";
    
    /**
     * Linearized attribute name located within an {@link #ELEMENT_ALIAS} element in the image
     * configuration file.  Refers to whether the image can be rendered via linearization.  It is
     * only consulted when no {@link #ATTR_GEOMETRY} attribute is present.
     */
    static public final String ATTR_LINEARIZED = "linearized";
    
    /**
     * Geometry attribute.  Pertains to the modeling geometry, or render mode. This can be raw,
     * nominal, actual, linear or trapezoid.
     */
    static public final String ATTR_GEOMETRY = "geometry";
	
    /**
     * Size attribute.  The size of the image.  This can be thumb/thumbnail or full/fullsize.
     */
    static public final String ATTR_SIZE = "size";
    
    /**
     * Stage attribute.  The processing stages of an image.  This can be primary, secondary or special.
     */
    static public final String ATTR_STAGE = "stage";
    
    /**
     * Description attribute.  A description of the alias entry.
     */
    static public final String ATTR_DESCRIPTION = "description";
    
    /**
     * Missions element in which descriptions for the missions enumeration is defined.  
     * This root level element encloses either 0 or more {@link #ELEMENT_MISSION} elements.
     */
    static public final String ELEMENT_MISSIONS = "missions";
	
    /**
     * Mission element in which the namespace is defined that is tied to the mission enum value.  
     */
    static public final String ELEMENT_MISSION = "mission";
    
    /**
     * Namespace attribute.  This value corresponds to the namespace of one of the supported missions.
     * It is used to correlate a subtree of product entries (GRP name space).
     */
    static public final String ATTR_NAMESPACE = "namespace";
    
    /**
     * Id of the product context applied to the document to interpret 
     * product elements and attributes.
     */
    static public final String ATTR_PROD_CTXT_ID = "productContextId";
    
	/**
	 * Deprecated element name for specifying image types in a configuration file that 
	 * does not conform to the new specification.
	 */
	static public final String DEPRECATED_ELEMENT_IMAGETYPES = "image_types";
	
	/**
	 * Instance variable holding reference to the system's DOM utility class.
	 */
	protected DOMutils _domUtils;
	
	/**
	 * Instance holding the data of the image configuration being constructed.
	 */
	protected ImageConfiguration _imageConfiguration;

	/**
	 * Static method to create a new instance of the builder.
	 * 
	 * @return Image configuration builder instance.
	 */
	static public ImageConfigurationBuilder builder() {
		ImageConfigurationBuilder builder = new ImageConfigurationBuilder();
		return(builder);
		
	}
	
	public static ImageConfiguration getImageInfo(InputStream is) {
	    ImageConfigurationBuilder builder = new ImageConfigurationBuilder();
	    builder.build(is);
	    
	    return(builder.getImageInfo());
	}
	
	/**
	 * Protected constructor for the builder.
	 */
	protected ImageConfigurationBuilder() {
		super();
		
		_domUtils = new DOMutils();
		_imageConfiguration = new ImageConfiguration();
	}
	
	/**
	 * Obtain the resultant image configuration that results from build calls.
	 * 
	 * @return The image configuration, or an empty image configuration if no build has occurred.
	 */
	public ImageConfiguration getImageInfo() {
		return(_imageConfiguration);
	}
	
	/**
	 * Builds an image configuration from the given file object.
	 * 
	 * @param configFile Handle to the image configuration file.
	 */
	public void build(File configFile) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(configFile);
		} catch (FileNotFoundException fnfEx) {
			throw(new IllegalArgumentException(fnfEx.getMessage()));
			
		}
		
		build(fis);
	}
	
	/**
	 * Builds an image configuration from the given input stream.
	 * 
	 * @param configStream Input stream encapsulating the image configuration file data.
	 */
	public void build(InputStream configStream) {
		Document doc = null;
		List<ProductContext> contextList = new ArrayList<ProductContext>();
		List<MissionEntry> missionList = new ArrayList<MissionEntry>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(configStream);
			
		} catch (Exception ex) {
			throw(new RuntimeException(ex.getMessage()));
		}
		
		Element docElement = doc.getDocumentElement();
		checkDocument(docElement);	// will throw exception if doc element not recognized.
		
		NodeList nodelist = docElement.getChildNodes();
		int numNodes = nodelist.getLength();
		
		for (int i = 0; i < numNodes; i++) {
			Node node = nodelist.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) node;
				
				if (child.getNodeName().equalsIgnoreCase(ELEMENT_TITLE)) {
					String title = child.getTextContent();
					if (title != null) {
						_imageConfiguration.setTitle(title);
						
					}
					
				} else if (child.getNodeName().equalsIgnoreCase(ELEMENT_VERSION)) {
					String version = child.getTextContent();
					if (version != null) {
						_imageConfiguration.setVersion(version);
						
					}
					
				} else if (child.getNodeName().equalsIgnoreCase(ELEMENT_IMAGE_TYPES)){
					ImageTypeLookup lookup = buildImageTypeLookup(child);
					_imageConfiguration.setImageLookup(lookup);
					
				} else if (child.getNodeName().equalsIgnoreCase(ELEMENT_PRODUCT_CONTEXT)) {
					ProductContext ctxt = buildMissionProductContext(child);
					contextList.add(ctxt);
				} else if (child.getNodeName().equalsIgnoreCase(ELEMENT_MISSIONS)) {
					NodeList missionChildren = docElement.getElementsByTagName(ELEMENT_MISSION);
					int numMissions = missionChildren.getLength();
					for (int j = 0; j < numMissions; j++) {
						Element misEle = (Element)missionChildren.item(j);
						MissionEntry mission = buildMissionEntry(misEle);
						if (mission != null) {
							missionList.add(mission);
						}
					}
					
				} else {
					throw(new RuntimeException("Unrecognized element name: " + child.getNodeName()));
				}
			}
		}
		
		// now insert product context info into image configuration
		Iterator<ProductContext> ctxtIt = contextList.iterator();
		while (ctxtIt.hasNext()) {
			_imageConfiguration.addProductContext(ctxtIt.next());
		}
		
		Iterator<MissionEntry> misIt = missionList.iterator();
		while (misIt.hasNext()) {
			MissionEntry entry = misIt.next();
			String namespace = entry.getNamespace();
			String ctxtId = entry.getProductTypesId();
			try {
				_imageConfiguration.setMissionNamespace(namespace, ctxtId);
			} catch (ImageTypeLookupException ilEx) {
				// for now, print stack trace if this occurs.
				ilEx.printStackTrace();
			}
		}
				
		// loop to resolve any parent context entities.
		Map<String, ProductContext> contextMap = new HashMap<String, ProductContext>();
		ctxtIt = contextList.iterator();
		while (ctxtIt.hasNext()) {
			ProductContext prodCtxt = ctxtIt.next();
			contextMap.put(prodCtxt.getId(), prodCtxt);
		}
		ctxtIt = contextList.iterator();
		while (ctxtIt.hasNext()) {
			ProductContext prodCtxt = ctxtIt.next();
			// if one extends from another, then set it in.
			if (prodCtxt.getParentId() != null) {
				ProductContext parentCtxt = contextMap.get(prodCtxt.getParentId());
				if (parentCtxt == null) {
					throw(new RuntimeException("Product Context '" + prodCtxt.getId() + "' extends a non-existing context '" + 
							prodCtxt.getParentId() + "'"));
				}
				prodCtxt.setParent(parentCtxt);
			}
		}
	}
	
	/**
	 * Method to ensure that the document passed in from the configuration file has the document element
	 * that the builder recognizes.
	 * 
	 * @param docElement Document element from the image configuration file.
	 * 
	 * @throws RuntimeException Thrown if the image configuration file has no document element, the 
	 * document element does not have a name, or if the name of the document element is not recognized by 
	 * this builder class. 
	 */
	protected void checkDocument(Element docElement) throws RuntimeException {
		
		if (docElement == null) {
			throw(new RuntimeException("Image configuration file is missing document element"));
			
		}
	
		String nodeName = docElement.getNodeName();
		if (nodeName == null || nodeName.equals("")) {
			throw(new RuntimeException("Image configuration file contains document element with no name."));
			
		} else if (!nodeName.equals(ELEMENT_IMAGE_CONFIG)) {
			if (nodeName.equals(DEPRECATED_ELEMENT_IMAGETYPES)) {
				throw(new RuntimeException("The current image configuration file is based on a deprecated specification. \n" +
						"Expected document element: " + ELEMENT_IMAGE_CONFIG + "\n" +
						"Discovered document element: " + nodeName));
				
			} else {
				throw(new RuntimeException("Image configuration file contains unrecognized document element: " + nodeName));
				
			}
			
		}
		
		// passed checks - elements present and document element name is recognized..
	}
	
	
	protected String getImageTypeName(Element imageElement) {
		String name = null;
		
		NodeList nodelist = imageElement.getChildNodes();
		int numNodes = nodelist.getLength();
		for (int i = 0; (i < numNodes) && (name == null); i++) {
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_NAME)) {
					name = _domUtils.getNodeValue(node);
				}				
			}
		}
		
		return(name);
	}
	
	protected String getImageTypeDesc(Element imageElement) {
		String desc = null;
		
		NodeList nodelist = imageElement.getChildNodes();
		int numNodes = nodelist.getLength();
		for (int i = 0; (i < numNodes) && (desc == null); i++) {
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_DESCRIPTION)) {
					desc = _domUtils.getNodeValue(node);
				}				
			}
		}
		
		return(desc);
	}
	
	protected ImageTypeLookup buildImageTypeLookup(Element imageTypesElement) {
		ImageTypeLookup lookup = new ImageTypeLookup();
		
		NodeList children = imageTypesElement.getElementsByTagName(ELEMENT_IMAGE_TYPE);
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Element imageTypeEle = (Element) children.item(i);
			ImageTypeEntry entry = buildImageTypeEntry(imageTypeEle);
			if (entry != null) {
				lookup.addImage(entry);
			}
		}
		
		return(lookup);
	}
	
	protected ImageTypeEntry buildImageTypeEntry(Element imageTypeElement) {
		ImageTypeEntry imageEntry = null;

		String id = imageTypeElement.getAttribute(ATTR_ID);
				
		if (id != null & !id.equals("")) {
			imageEntry = new ImageTypeEntry(id);			
			// now interrogate the entry's components for more info.
			
			NodeList children = imageTypeElement.getChildNodes();
			int numChildren = children.getLength();
			for (int i = 0; i < numChildren; i++) {
				Node childNode = children.item(i);
				if (childNode instanceof Element) {
					Element child = (Element) childNode;

					// handle specific elements
					if (child.getNodeName().equals(ELEMENT_NAME)) {
						// NAME
						String name = child.getTextContent();
						imageEntry.setName(name);

					} else if (child.getNodeName().equals(ELEMENT_DESCRIPTION)) {
						// DESCRIPTION
						String desc = child.getTextContent();
						// collapse each run of whitespace into a single space
						desc = desc.replaceAll("\\s+"," ");
						imageEntry.setDescription(desc);

					} else if (child.getNodeName().equals(ELEMENT_BAND)) {
					    String band = child.getTextContent();
					    
					    int bandCount = -1;
					    try {
					        bandCount = Integer.parseInt(band);
					        if (bandCount < 1) {
					            bandCount = -1;
					        }
					    } catch (NumberFormatException nfEx) {
					        bandCount = -1;
					    }
					    
					    if (bandCount != -1) {
					        imageEntry.setBands(bandCount);
					        
					    }

					} else if (child.getNodeName().equals(ELEMENT_NO_DATA_VALUE)) {
					    String noDataValStr = child.getTextContent();
					    double noDataVal = Double.NaN;
					    
					    try {
					        noDataVal = Double.parseDouble(noDataValStr);
					    } catch (NumberFormatException nfEx) {
					        noDataVal = Double.NaN;
					    }
					        
					    if (Double.isNaN(noDataVal)) {
					        // invalid double - do not enter.
					    } else {
					        imageEntry.setNoDataDnValue(noDataVal);
					    }
					    
					} else if (child.getNodeName().equals(ELEMENT_OVERLAYABLE)) {
				        String overText = child.getTextContent();
				        boolean canOverlay = false;
				        
				        canOverlay = Boolean.parseBoolean(overText);
				        imageEntry.setOverlayable(canOverlay);

					} else if (child.getNodeName().equals(ELEMENT_GEOMETRY)) {
					    String geo3Text = child.getTextContent();
					    int geo3Id = TypeIdToName.getGeometry3dType(geo3Text);
					    imageEntry.setGeometry3Type(geo3Id);
					    
					} else if (child.getNodeName().equals(ELEMENT_IMPLEMENTATION)) {
						parseImplementation(imageEntry, child);

					}

				}
			}
		} 
		
		return(imageEntry);
	}	
	
	protected MissionEntry buildMissionEntry(Element missionEntry) {
		MissionEntry mEntry = null;
		
		String ns = missionEntry.getAttribute(ATTR_NAMESPACE);
		String ct = missionEntry.getAttribute(ATTR_PROD_CTXT_ID);
		if (ns != null && ct != null && !ns.equals("") && !ct.equals("")) {
			mEntry = new MissionEntry(ns,ct);
		}
		
		return(mEntry);
	}
	
	protected void parseImplementation(ImageTypeEntry entry, Element impElement) {
		if (entry == null || impElement == null) {
			return;
			
		}
		
		NodeList children = impElement.getChildNodes();
		int numChildren = children.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node childNode = children.item(i);
			if (childNode instanceof Element) {
				Element child = (Element) childNode;
				
				// handle specific elements
				if (child.getNodeName().equals(ELEMENT_IMAGE_CONTENT)) {	
					String implName = getImplClassname(child);
					entry.setContentClassname(implName);
					
					Properties props = getProperties(child);
					if (props != null) {
						Iterator keyIt = props.keySet().iterator();
						while (keyIt.hasNext()) {
							String key = keyIt.next().toString();
							String val = props.getProperty(key);
							entry.setContentProperty(key, val);
						}
					}					
					
				} else if (child.getNodeName().equals(ELEMENT_IMAGE_OVERLAY)) {
					// OVERLAY ELEMENT
					String implName = getImplClassname(child);
					entry.setOverlayClassname(implName);
					
					Properties props = getProperties(child);
					if (props != null) {
						Iterator keyIt = props.keySet().iterator();
						while (keyIt.hasNext()) {
							String key = keyIt.next().toString();
							String val = props.getProperty(key);
							entry.setOverlayProperty(key, val);
						}
					}					
				}
			}
		}
		
	}
	
	protected String getImplClassname(Element imageSubElement) {
		String name = null;
		
		NodeList nodelist = imageSubElement.getChildNodes();
		int numNodes = nodelist.getLength();
		for (int i = 0; (i < numNodes) && (name == null); i++) {
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_IMPL)) {
					name = node.getTextContent();
				}				
			}
		}
		
		return(name);
	}	
	
	protected Properties getProperties(Element element) {
		Properties props = new Properties();
		
		NodeList propsList = element.getElementsByTagName(ELEMENT_PROPERTIES);
		for (int i = 0; i < propsList.getLength(); i++) {
			Element propsElement = (Element) propsList.item(i);
			
			NodeList propList = propsElement.getElementsByTagName(ELEMENT_PROPERTY);
			for (int j = 0; j < propList.getLength(); j++) {
				Element propElement = (Element) propList.item(j);
				
				String propName = propElement.getAttribute(ATTR_NAME);
				String propValue = propElement.getAttribute(ATTR_VALUE);
				if (propName != null && propValue != null) {
					props.setProperty(propName, propValue);
				}
			}
		}
		
		return(props);
	}
	
	protected ProductContext buildMissionProductContext(Element productsElement) {
		ProductContext context = null;
		
		String id = productsElement.getAttribute(ATTR_ID);
		if (id != null) {							
			context = new ProductContext(id);
			
			String extendsFrom = productsElement.getAttribute(ATTR_EXTENDS);
			if (extendsFrom != null && !extendsFrom.isEmpty()) {
				context.setParentId(extendsFrom);
			}
						
			NodeList productList = productsElement.getElementsByTagName(ELEMENT_PRODUCT_TYPE);			
			int numProducts = productList.getLength();			
			for (int i = 0; i < numProducts; i++) {				
				Element curProdEle = (Element)productList.item(i);
				// pick up the typeId attribute found in product_type tag
				String prodTerm = curProdEle.getAttribute(ATTR_TYPE_ID);
				// look for aliases below this node
				if (prodTerm != null && !prodTerm.equals("")) {
					NodeList aliasList = curProdEle.getElementsByTagName(ELEMENT_ALIAS);
					int numAliai = aliasList.getLength();
					for (int j = 0; j < numAliai; j++) {
						Element curAlEle = (Element)aliasList.item(j);
						String prodValue = null;
						prodValue = curAlEle.getTextContent();
						
						// SIZE, GEOMETRY, STAGE
						int sizeType = getSizeFromAttribute(curAlEle);
						int geoType = getGeometryFromAttribute(curAlEle);
						int stageType = getStageFromAttribute(curAlEle);
						
						String descr = getDescriptionFromAttribute(curAlEle);
						
						context.addEntry(prodValue, prodTerm, geoType, sizeType, stageType, descr);
					}
				}
			}
		}						
		
		return(context);
	}

	/**
	 * Locates sizing attribute in an element and converts it to an integer size type.
	 * 
	 * @param element An element in which size might be defined either with an <pre>ATTR_SIZE</pre>
	 * or <pre>ATTR_THUMBNAIL</pre> attribute.
	 * 
	 * @return Integer value representing the size.  
	 * <ul>
	 * <li>0 for full size</li>
	 * <li>1 for thumbnail size</li>
	 * <li>2 if unspecified</li>
	 * </ul> 
	 */
	protected int getSizeFromAttribute(Element element) {
		int type = 2;	// unspecified
		
		String thumbVal = element.getAttribute(ATTR_THUMBNAIL);
		String sizeVal = element.getAttribute(ATTR_SIZE);
		
		if (sizeVal != null && sizeVal.length() > 0) {
			if (sizeVal.equalsIgnoreCase("full") || sizeVal.equalsIgnoreCase("fullsize")) {
				type = 0;
			} else if (sizeVal.equalsIgnoreCase("thumb") || sizeVal.equalsIgnoreCase("thumbnail")) {
				type = 1;
			}
		} else if (thumbVal != null && !thumbVal.equals("")) {			
			type = (Boolean.parseBoolean(thumbVal)) ? 1 : 0;
		}
		
		return(type);
	}

	
	/**
	 * Locates geometry attribute in an element and converts it to an integer geometry type.
	 * The processing hierarchy is:
	 * <ol>
	 * <li>First look for {@link #ATTR_GEOMETRY} and deduce result from this value</li>
	 * <li>If this is not present, look for {@link #ATTR_LINEARIZED} and deduce result from this value</li>
	 * <li>If neither is present, then geometry is unspecified - return -1</li>
	 * </ol>
	 * 
	 * @param element An element in which linearized geometry might be defined either with an 
	 * <pre>ATTR_GEOMETRY</pre> or <pre>ATTR_LINEARIZED</pre> attribute.
	 * 
	 * @return Integer value representing the geometry type.  
	 * <ul>
	 * <li>0 for raw geometry, or linearized false</li>
	 * <li>1 for nominal or linear geometry, or linearized true</li>
	 * <li>2 for actual geometry</li>
	 * <li>3 for trapezoid geometry</li>
	 * <li>-1 if unspecified</li>
	 * </ul> 
	 */
	protected int getGeometryFromAttribute(Element element) {
		int type = -1;	// unspecified
		
		String linVal = element.getAttribute(ATTR_LINEARIZED);
		String geoVal = element.getAttribute(ATTR_GEOMETRY);
		
		if (geoVal != null && geoVal.length() > 0) {
			if (geoVal.equalsIgnoreCase("actual")) {
				type = 2;
			} else if (geoVal.equalsIgnoreCase("nominal")) {
				type = 1;
			} else if (geoVal.equalsIgnoreCase("raw")) {
				type = 0;
			} else if (geoVal.equalsIgnoreCase("linear")) {
			    type = 1;
			    
			} else if (geoVal.equalsIgnoreCase("trapezoid")) {
			    type = 3;
			    
			}
		} else if (linVal != null && linVal.length() > 0) {			
			type = (Boolean.parseBoolean(linVal)) ? 1 : 0;
		}
		
		return(type);
	}
	
	protected int getStageFromAttribute(Element element) {
		int type = -1;	// unspecified
		
		String stageVal = element.getAttribute(ATTR_STAGE);
		
		if (stageVal != null && stageVal.length() > 0) {
			if (stageVal.equalsIgnoreCase("primary")) {
				type = 0;
			} else if (stageVal.equalsIgnoreCase("secondary")) {
				type = 1;
			} else if (stageVal.equalsIgnoreCase("special")) {
				type = 2;
			} 
		}
		
		return(type);
	}
	
	protected String getDescriptionFromAttribute(Element element) {
		String desc = null;
		
		String descVal = element.getAttribute(ATTR_DESCRIPTION);
		
		if (descVal != null && !descVal.isEmpty()) {
			desc = descVal;
		}
		
		return(desc);
	}
	
	public void dump() {
		try {
			_imageConfiguration.testDump(System.out);
			
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
	}
	
	static public void main(String[] args) {
		String configPath = "/home/user/dev/marsview/imagetypes.xml";
		configPath = "C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\image\\config\\image_config.xml";
		File configFile = new File(configPath);
		
		ImageConfigurationBuilder builder = ImageConfigurationBuilder.builder();
		builder.build(configFile);
		builder.dump();
		

	}
}
