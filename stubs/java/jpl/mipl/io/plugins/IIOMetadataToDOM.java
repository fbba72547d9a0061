/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import javax.imageio.metadata.IIOMetadataNode;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Copies an Image I/O metadata tree (PNG, JPEG, TIFF ... as the JDK reads
 * them) into a DOM Document: an element per metadata node, each of its
 * attributes as an item element (key attribute, value as text), as the
 * VICAR and PDS labels have them.
 */
public class IIOMetadataToDOM {

	protected Document _document;

	public IIOMetadataToDOM(IIOMetadataNode root) {
		_document = new DOMutils().getNewDocument();
		if (root != null)
			_document.appendChild(convert(root));
	}

	protected Element convert(Node node) {
		Element element = _document.createElement(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			Element item = _document.createElement("item");
			item.setAttribute("key", attr.getNodeName());
			item.appendChild(_document.createTextNode(attr.getNodeValue()));
			element.appendChild(item);
		}
		if (node.getNodeValue() != null)
			element.appendChild(_document.createTextNode(node.getNodeValue()));
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			element.appendChild(convert(child));
		return element;
	}

	public Document getDocument() {
		return _document;
	}
}
