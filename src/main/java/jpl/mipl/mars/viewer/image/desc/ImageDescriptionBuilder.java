/*
 * Parses an XML image-description configuration into an ImageDescriptions collection. build(File)
 * opens the file and hands the stream to build(InputStream), which parses it with a DOM parser and
 * runs the checkDocument hook. It then walks the root element's direct child elements: title and
 * version set collection-level strings, and each image_description becomes an
 * ImageDescriptionEntry through buildDescriptionEntry. Any other root child aborts with
 * RuntimeException. Results accumulate in the single ImageDescriptions the builder owns, so two
 * build calls on one builder merge into it, while getImageInfo uses a fresh builder per call.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageDescriptionBuilder {
	// Dom helper
	protected DOMutils _domUtils = new DOMutils();
	// Image descriptions (all images)
	protected ImageDescriptions _imageDescriptions = new ImageDescriptions();

	// Element/tag names
	public static final String ELEMENT_IMAGE_DESCRS= "image_descriptions";
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_VERSION = "version";
	public static final String ELEMENT_IMAGE_DESCR = "image_description";
	
	public static final String ATTR_ID = "id";
	public static final String ELEMENT_NAME = "name";
	// Generic description
	public static final String ELEMENT_GENERAL = "general";
	public static final String ELEMENT_VIS_STANDARD = "visualization_standard";
	public static final String ELEMENT_VIS_OVERLAY = "visualization_overlay";
	public static final String ELEMENT_CTL_STANDARD = "controls_standard";
	public static final String ELEMENT_CTL_OVERLAY = "controls_overlay";
	public static final String ELEMENT_DFT_SETTINGS = "default_settings";
	
	/**
	 * Callers outside the package obtain a builder through this factory because the constructor is
	 * protected; each one starts with an empty collection.
	 */
	public static ImageDescriptionBuilder builder() {
		return new ImageDescriptionBuilder();
	}
	
	/**
	 * Parses the stream with a fresh builder and returns its collection; parse errors and unknown
	 * root elements surface as RuntimeException.
	 */
	public static ImageDescriptions getImageInfo(InputStream is) {
		ImageDescriptionBuilder builder = new ImageDescriptionBuilder();
		builder.build(is);
		return builder.getImageDescriptions();
	}
		
	protected ImageDescriptionBuilder() {
		
	}
	
	
	public ImageDescriptions getImageDescriptions() {
		return _imageDescriptions;
	}
	
	/**
	 * A missing file is rethrown as IllegalArgumentException carrying only the original message;
	 * otherwise the opened stream is passed to build(InputStream).
	 */
	public void build(File configFile) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(configFile);
		} catch (FileNotFoundException fnfEx) {
			throw new IllegalArgumentException(fnfEx.getMessage());
		}
		build(fis);
	}
	
	
	
	
	public void build(InputStream configStream) {
		Document doc = null;
		// Parse the document
		try {
	     	DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    DocumentBuilder builder=factory.newDocumentBuilder();
		    doc = builder.parse(configStream);
		} catch(Exception ex) {
			// Any parser or configuration failure is rewrapped as an unchecked RuntimeException
			// holding just the message, which is why the loader catches Exception.
			throw new RuntimeException(ex.getMessage());
		}
		
		// We do not know the exact structure - rather, the build structures
		Element docElement = doc.getDocumentElement();
		// Runs before any child is read, so a subclass can reject the document by throwing without
		// having changed the collection.
		checkDocument(docElement);
		
		NodeList nodelist = docElement.getChildNodes();
		int numNodes = nodelist.getLength();
		// Only direct children of the root are visited here; elements nested inside an image
		// description are read by buildDescriptionEntry.
		for(int i = 0; i < numNodes; i++){
			Node node = nodelist.item(i);
			// We skip anything that is not an Element node
			if(node.getNodeType() != Element.ELEMENT_NODE){
				continue;
			}
			// We are left with various name elements
			Element child = (Element)node;

			// Root-level names match case-insensitively, so TITLE and Title are both accepted,
			// unlike the exact matching used inside entries.
			if(child.getNodeName().equalsIgnoreCase(ELEMENT_TITLE)){
				String title = child.getTextContent();
				// An empty title element gives an empty string, which is still stored and replaces
				// any earlier title.
				if(title != null) {
					_imageDescriptions.setTitle(title);
				}
			} else if(child.getNodeName().equalsIgnoreCase(ELEMENT_VERSION)){
				String version = child.getTextContent();
				if(version != null) {
					_imageDescriptions.setVersion(version);
				}
			} else if( child.getNodeName().equalsIgnoreCase(ELEMENT_IMAGE_DESCR)){
				ImageDescriptionEntry entry = buildDescriptionEntry(child);
				// Entries without an id come back null and are skipped; a repeated id replaces the
				// earlier entry in the collection.
				if(entry != null) {
					_imageDescriptions.addImageDescription(entry);
				}
			} else {
				// Entries added before the unrecognized element stay in the collection when this
				// is thrown.
				throw new RuntimeException("Unrecognized element name: " + child.getNodeName());
			}
		}
				
	}
	
	protected void checkDocument(Element docElement) throws RuntimeException {
		// Allows customized sanity check
	}

	/**
	 * The id attribute is required: getAttribute returns an empty string when it is absent, and
	 * then null is returned with nothing built. Each direct child element fills the matching field
	 * by exact, case-sensitive name, unknown children are ignored, and a repeated child overwrites
	 * the earlier value.
	 */
	protected ImageDescriptionEntry buildDescriptionEntry(Element descElement) {
		ImageDescriptionEntry imageEntry = null;
		String id = descElement.getAttribute(ATTR_ID);
		if(id != null & !id.equals("")) {
			// Create
			imageEntry = new ImageDescriptionEntry(id);
		} else {
			// No id, no entry
			return imageEntry;
		}
		// We do not know the exact structure - rather, the build structures
		NodeList children = descElement.getChildNodes();
		int numChildren = children.getLength();
		for(int i = 0; i < numChildren; i++) {
			Node childNode = children.item(i);
			if(!(childNode instanceof Element)) {
				continue;
			}
			Element child = (Element)childNode;
			if(child.getNodeName().equals(ELEMENT_NAME) ){
				String name = child.getTextContent();
				// An empty name element sets an empty string rather than the id, because setName
				// falls back to the id only on null.
				imageEntry.setName(name);
			}  
			else if(child.getNodeName().equals(ELEMENT_GENERAL) ){
				String content = child.getTextContent();
				imageEntry.setDescription(content);
			} else if(child.getNodeName().equals(ELEMENT_VIS_STANDARD) ){
				String content = child.getTextContent();
				imageEntry.setVsualizationStandard(content);
			} else if(child.getNodeName().equals(ELEMENT_VIS_OVERLAY) ){
				String content = child.getTextContent();
				imageEntry.setVsualizationOverlay(content);
			} else if(child.getNodeName().equals(ELEMENT_CTL_STANDARD) ){
				String content = child.getTextContent();
				imageEntry.setControlsStandard(content);
			} else if(child.getNodeName().equals(ELEMENT_CTL_OVERLAY) ){
				String content = child.getTextContent();
				imageEntry.setControlsOverlay(content);
			} else if(child.getNodeName().equals(ELEMENT_DFT_SETTINGS) ){
				String content = child.getTextContent();
				imageEntry.setDefaultSettings(content);
			} else {
				// Unrecognized or ignored element
			}
		}
		
		return imageEntry;
	}
	
	
	/**
	 * Collects the name and value attributes of every property element below every properties
	 * element into one Properties object. getElementsByTagName searches all depths, so nested
	 * blocks are read as well and a later property with the same name overwrites an earlier one.
	 */
	protected Properties getProperties(Element element) {
		Properties props = new Properties();
		// Get child properties
		NodeList propsList = element.getElementsByTagName("properties");
		for(int i = 0; i < propsList.getLength(); i++){
			Element propsElement = (Element)propsList.item(i);
			// Get list of individual values
			NodeList propList = propsElement.getElementsByTagName("property");
			for(int j = 0; j < propList.getLength(); j++){
				Element propElement = (Element)propList.item(j);
				String propName = propElement.getAttribute("name");
				String propValue = propElement.getAttribute("value");
				if(propName != null && propValue != null){
					props.setProperty(propName, propValue);
				}
			}
		}
		return props;
	}
	

	
	/**
	 * Writes the collection's text form to standard output; a write error is printed instead of
	 * thrown.
	 */
	public void dump() {
		try {
			_imageDescriptions.testDump(System.out);
		} catch(IOException ioEx){
			ioEx.printStackTrace();
		}
	}
	
	/**
	 * Manual check: builds from a fixed local path and prints the result.
	 */
	public static void main(String[] args) {
		String configPath = "/home/jdoe/dev/marsview/imagetypes.xml";
		configPath = "C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\image\\config\\image_descriptions.xml";
		
		File configFile = new File(configPath);
		ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
		builder.build(configFile);

		builder.dump();
	}

}
