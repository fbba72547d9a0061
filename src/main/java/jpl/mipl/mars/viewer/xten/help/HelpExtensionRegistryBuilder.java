/*
 * Reads an XML configuration and fills a HelpExtensionRegistry with one HelpExtension per
 * help_extension child of the root element. Callers get an instance from builder(), call one build
 * overload, then getRegistry(). The File overload opens a stream and hands it to the stream
 * overload, which parses it into a DOM and passes that to build(Document). Each entry's title,
 * location, description and submenu come from the first matching child element, matched
 * case-insensitively and read through DOMutils. The registry is created once per builder, so
 * repeated build calls add to the same registry, and the registry drops entries whose submenu and
 * title repeat.
 */
package jpl.mipl.mars.viewer.xten.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Utility class to create a registry full of content from a file.
 * <p> For test purposes it can be run externally. </p>
 *
 * <p> Description: Utility class to create a registry full of content 
 * from a file. </p>
 *
 */
public class HelpExtensionRegistryBuilder {
	
	
	/**
	 * Static factory; the constructor is protected, so outside callers obtain builders through
	 * this method.
	 */
	public static HelpExtensionRegistryBuilder builder() {
		HelpExtensionRegistryBuilder builder = new HelpExtensionRegistryBuilder();
		return builder;
	}
	
	/** Creates a new instance of HelpExtensionRegistryBuilder */
	protected HelpExtensionRegistryBuilder() {
		_domUtils = new DOMutils();
		// Every build call on this builder adds into this one registry instead of replacing it.
		_registry = new HelpExtensionRegistry();
	}
	
	/** Get the help extension registry. */
	public HelpExtensionRegistry getRegistry() {
		return _registry;
	}
	
	/** Parse a configuration file and create a registry from it. */
	public void build(File configFile) {
		
		FileInputStream fis;
		
		try {
			fis = new FileInputStream(configFile);
		}
		catch (FileNotFoundException fnfEx) {
			// A missing file becomes an unchecked IllegalArgumentException carrying only the
			// message, and the stream overload is never reached.
			throw new IllegalArgumentException(fnfEx.getMessage());
		}
		
		// The stream overload closes fis once parsing finishes, so no close is needed here.
		build(fis);
	}
	
	/** Parse a configuration input stream to create a
	 * registry from it. */
	public void build(InputStream configStream) {
		
		Document doc = null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Any exception from factory setup or parsing, for example a feature the parser does
			// not support, is rethrown below as a RuntimeException carrying only the original
			// message.
			doc = builder.parse(configStream);
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
		
		try {
			build(doc);
		}
		finally {
			try {
				// Runs after build(doc) whether it returns or throws; a failed close only prints a
				// warning.
				configStream.close();
			}
			catch (IOException ioEx) {
				// Unlikely
				System.err.println(
						"Warning: Error occurred while attempting to close help extension config stream.");
			}
		}
	}
	
	protected void build(Document doc) {
		
		// Get root element
		Element docElement = doc.getDocumentElement();
		
		// Only direct children of the root are scanned, so help_extension elements nested deeper
		// are not read, and the root's own name is not checked.
		NodeList nodelist = docElement.getChildNodes();
		int numNodes = nodelist.getLength();
		
		// Parse out the contents
		for (int i = 0; i < numNodes; i++) {
			Node node = nodelist.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				
				// The comparison ignores case, so an element named HELP_EXTENSION is also
				// accepted.
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_EXTEN)) {
					
					// parse out the extension, add it
					HelpExtension extenInfo = parseHelpExtension((Element)node);
					// Null means the title or location was missing or empty, and that entry is
					// skipped without notice.
					if (extenInfo != null) {
						_registry.addHelpExtension(extenInfo);
					}
				}
			}
		}
	}
	
	protected HelpExtension parseHelpExtension(Element helpExtElement) {
		
		HelpExtension info = null;
		
		if (helpExtElement == null) return info;
		
		String title = getTitle(helpExtElement);
		String location = getLocation(helpExtElement);
		String desc = getDescription(helpExtElement);
		String submenu = getSubmenu(helpExtElement);
		
		// Title and location must both be non-null and non-empty; the description may be null. An
		// empty submenu string is turned into null so the registry files the entry at the top
		// level.
		if (title != null && !title.isEmpty() && 
				location != null && !location.isEmpty()) {
			info = new HelpExtension(title, location, desc,
					(submenu != null && !submenu.isEmpty()) ? submenu : null);
		}
		
		return info;
	}
	
	protected String getDescription(Element heElement) {
		
		String desc = null;
	
		NodeList nodelist = heElement.getChildNodes();
		int numNodes = nodelist.getLength();
		
		// Get the first matching child element
		for (int i = 0; i < numNodes && desc == null; i++) {
			Node node = nodelist.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE) {	
			
				// The loop stops at the first description child whose value is non-null; a child
				// that yields null lets the scan move on to a later one.
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_DESC)) {					
					desc = getNodeValue(node);
				}
			}
		}
		
		return desc;
	}
	
	protected String getTitle(Element heElement) {
		
		String hint = null;
	
		NodeList nodelist = heElement.getChildNodes();
		int numNodes = nodelist.getLength();
		
		// Get the first matching child element
		for (int i = 0; i < numNodes && hint == null; i++) {
			Node node = nodelist.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE) {	
				
				// Same first-non-null rule as getDescription, applied to title elements.
				if (node.getNodeName().equalsIgnoreCase(ELEMENT_TITLE)) {					
					hint = getNodeValue(node);
				}
			}
		}
		
		return hint;
	}
	
		protected String getSubmenu(Element heElement) {
			
			String name = null;
		
			NodeList nodelist = heElement.getChildNodes();
			int numNodes = nodelist.getLength();
			
			// Get the first matching child element
			for (int i = 0; i < numNodes && name == null; i++) {
				Node node = nodelist.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {	
					
					// Same scan applied to submenu elements; a null result places the entry at the
					// top level.
					if (node.getNodeName().equalsIgnoreCase(ELEMENT_SUBMENU)) {					
						name = getNodeValue(node);
					}
				}
			}
			
			return name;
		}
		
		protected String getLocation(Element heElement) {
			String root = null;
		
			NodeList nodelist = heElement.getChildNodes();
			int numNodes = nodelist.getLength();
			
			// Get the first matching child element
			for (int i = 0; i < numNodes && root == null; i++) {
				Node node = nodelist.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {	
					
					// Same scan applied to location elements; without a location the entry is
					// dropped in parseHelpExtension.
					if (node.getNodeName().equalsIgnoreCase(ELEMENT_LOCATION)) {					
						root = getNodeValue(node);
					}
				}
			}
			
			return root;
		}
	
	public String getNodeValue(Node node) {
		// Text extraction is left entirely to DOMutils, so its output decides what the emptiness
		// checks in parseHelpExtension see.
		return _domUtils.getNodeValue(node);
	}
	
	public void dump() {
		// Writes the registry's testDump text to standard output.
		_registry.testDump(System.out);
	}
	
	/* ***** MAIN METHODS *************************************** */
	
		public static void main(String[] args) {
			
			String configPath = 
					"C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\extensions\\helpexten.xml";
			
			File configFile = new File(configPath);
			
			// Parses one fixed path and dumps the result; if the file is absent, build(File)
			// throws IllegalArgumentException.
			System.out.print("Creating new builder...");
			HelpExtensionRegistryBuilder builder = HelpExtensionRegistryBuilder.builder();
			System.out.println("done.");
			
			System.out.print(new StringBuilder("Parsing file ")
				.append(configFile.getAbsolutePath()).append("...").toString());
			builder.build(configFile);
			System.out.println("done.");
			builder.dump();
		}
	
		protected DOMutils _domUtils;
		protected HelpExtensionRegistry _registry;
		
		public static final String ELEMENT_EXTENS = "help_extensions";
		/**
		 * All these names are compared ignoring case in the scans above.
		 */
		public static final String ELEMENT_EXTEN = "help_extension";
		public static final String ELEMENT_TITLE = "title";
		public static final String ELEMENT_LOCATION = "location";
		public static final String ELEMENT_SUBMENU = "submenu";
		public static final String ELEMENT_DESC = "description";
}
