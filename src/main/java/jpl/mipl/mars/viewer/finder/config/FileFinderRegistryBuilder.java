package jpl.mipl.mars.viewer.finder.config;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a FileFinderRegistry from its XML form:
 * <pre>
 * &lt;filefinders&gt;
 *   &lt;filefinder type="MSL_FLAT" class="...MslFlatImageFileFinder" local="true" secure="false"&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;roothint&gt;...&lt;/roothint&gt;
 *   &lt;/filefinder&gt;
 * &lt;/filefinders&gt;
 * </pre>
 * local defaults to true and secure to false.  Entries without type or
 * class are skipped.
 */
public class FileFinderRegistryBuilder {

    protected FileFinderRegistry registry = new FileFinderRegistry();

    protected FileFinderRegistryBuilder () {}

    public static FileFinderRegistryBuilder builder () {
        return new FileFinderRegistryBuilder();
    }

    /**
     * Adds the entries of the XML stream to the registry.  A stream that
     * can't be parsed adds nothing (the error is reported on stderr).
     */
    public void build (InputStream is) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        } catch (Exception ex) {
            System.err.println("Could not parse file finder configuration: " + ex.getMessage());
            return;
        }
        NodeList nodes = doc.getElementsByTagName("filefinder");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            String type = el.getAttribute("type").trim();
            String clazz = el.getAttribute("class").trim();
            if (type.isEmpty() || clazz.isEmpty()) {
                continue;
            }
            registry.add(new FileFinderInfo(type, clazz,
                                            childText(el, "description"), childText(el, "roothint"),
                                            !"false".equalsIgnoreCase(el.getAttribute("local").trim()),
                                            "true".equalsIgnoreCase(el.getAttribute("secure").trim())));
        }
    }

    public FileFinderRegistry getRegistry () {
        return registry;
    }

    /** @return the text of el's first tag element, spaces collapsed, or null */
    public static String childText (Element el, String tag) {
        NodeList nodes = el.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return null;
        return nodes.item(0).getTextContent().trim().replaceAll("\\s+", " ");
    }
}
