package jpl.mipl.mars.viewer.finder.preset;

import static jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder.childText;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a FinderPresetRegistry from its XML form:
 * <pre>
 * &lt;presets initial="msl_here" simpleview="false"&gt;
 *   &lt;preset id="msl_here" name="MSL images here"&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;findertype&gt;MSL_FLAT&lt;/findertype&gt;
 *     &lt;location&gt;.&lt;/location&gt;
 *   &lt;/preset&gt;
 * &lt;/presets&gt;
 * </pre>
 * Presets without id, finder type or location are skipped; a preset without
 * name is named by its id.  An initial preset that is not listed is ignored.
 */
public class FinderPresetRegistryBuilder {

    protected FinderPresetRegistry registry = new FinderPresetRegistry();

    protected FinderPresetRegistryBuilder () {}

    public static FinderPresetRegistryBuilder builder () {
        return new FinderPresetRegistryBuilder();
    }

    /**
     * Adds the presets of the XML stream to the registry.  A stream that
     * can't be parsed adds nothing (the error is reported on stderr).
     */
    public void build (InputStream is) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        } catch (Exception ex) {
            System.err.println("Could not parse finder preset configuration: " + ex.getMessage());
            return;
        }
        Element root = doc.getDocumentElement();
        NodeList nodes = root.getElementsByTagName("preset");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            String id = el.getAttribute("id").trim();
            String name = el.getAttribute("name").trim();
            String type = childText(el, "findertype");
            String location = childText(el, "location");
            if (id.isEmpty() || type == null || location == null) {
                continue;
            }
            registry.add(new FileFinderPreset(id, name.isEmpty() ? id : name,
                                              childText(el, "description"), type, location));
        }
        String initial = root.getAttribute("initial").trim();
        if (registry.getPresetInfoById(initial) != null) {
            registry.setInitialPreset(initial);
        }
        registry.setSimpleView("true".equalsIgnoreCase(root.getAttribute("simpleview").trim()));
    }

    public FinderPresetRegistry getRegistry () {
        return registry;
    }
}
