/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for image labels and XML files: new documents, text values
 * of nodes, and XPath look-ups such as //item[@key='INSTRUMENT_ID'].
 */
public class DOMutils {

	/** A new empty document. */
	public Document getNewDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The value of a node: a text or attribute node's own value, an
	 * element's text (its text children, trimmed), or null if none.
	 */
	public String getNodeValue(Node node) {
		if (node == null)
			return null;
		if (node.getNodeType() != Node.ELEMENT_NODE && node.getNodeType() != Node.DOCUMENT_NODE)
			return node.getNodeValue();
		StringBuilder sb = null;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (sb == null)
					sb = new StringBuilder();
				sb.append(child.getNodeValue());
			}
		}
		return sb == null ? null : sb.toString().trim();
	}

	/**
	 * The nodes an XPath expression selects from the node; empty if none
	 * or if the expression is not valid.
	 */
	public NodeList getNodeList(Node node, String xPath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xPath, node, XPathConstants.NODESET);
		} catch (XPathExpressionException ex) {
			return new NodeList() {
				public Node item(int index) {
					return null;
				}

				public int getLength() {
					return 0;
				}
			};
		}
	}

	/**
	 * The value of the first label item the XPath expression selects: its
	 * text, or its subitem values as "(a,b,c)"; null if none.
	 */
	public String getItemValue(Node node, String xPath) {
		NodeList nodes = getNodeList(node, xPath);
		if (nodes.getLength() == 0)
			return null;
		Node item = nodes.item(0);
		if (item.getNodeType() == Node.ELEMENT_NODE) {
			NodeList subitems = ((Element) item).getElementsByTagName("subitem");
			if (subitems.getLength() > 0) {
				StringBuilder sb = new StringBuilder("(");
				for (int i = 0; i < subitems.getLength(); i++)
					sb.append(i > 0 ? "," : "").append(getNodeValue(subitems.item(i)));
				return sb.append(")").toString();
			}
		}
		return getNodeValue(item);
	}
}
