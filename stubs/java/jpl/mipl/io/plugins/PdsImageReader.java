/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.IIOException;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import jpl.mipl.io.vicar.VicarLabel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a PDS3 image: the ODL label up to END, whose ^IMAGE pointer (a
 * record number, or a byte number with unit BYTES) gives where the IMAGE
 * object's data (LINES, LINE_SAMPLES, BANDS, SAMPLE_TYPE, SAMPLE_BITS,
 * BAND_STORAGE_TYPE, LINE_PREFIX_BYTES, LINE_SUFFIX_BYTES) starts. Metadata
 * format "PDS_LABEL": items (key attribute) in OBJECT and GROUP elements
 * (name attribute). A VICAR label at the ^IMAGE_HEADER pointer becomes the
 * extra metadata format "VICAR_LABEL" and the image property "vicar_label".
 */
public class PdsImageReader extends LabelImageReader {

	public PdsImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	protected void parseLabel(ImageInputStream in) throws IOException {
		in.seek(0);
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("END"))
				break;
			text.append(line).append('\n');
		}
		Document doc = newDocument();
		Element root = doc.createElement("PDS_LABEL");
		doc.appendChild(root);
		new OdlParser(text.toString(), doc).parse(root);

		int recordBytes = intItem(root, "RECORD_BYTES", 0);
		Element image = null;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("OBJECT") && "IMAGE".equalsIgnoreCase(((Element) n).getAttribute("name")))
				image = (Element) n;
		}
		if (image == null || item(root, "^IMAGE") == null)
			throw new IIOException("PDS label has no ^IMAGE pointer and IMAGE object");
		_offset = pointer(root, "^IMAGE", recordBytes);
		_nl = intItem(image, "LINES", 0);
		_ns = intItem(image, "LINE_SAMPLES", 0);
		_nb = intItem(image, "BANDS", 1);
		int bits = intItem(image, "SAMPLE_BITS", 8);
		String type = value(image, "SAMPLE_TYPE");
		type = type == null ? "UNSIGNED_INTEGER" : type.toUpperCase();
		boolean real = type.contains("REAL") || type.contains("FLOAT");
		if (type.startsWith("VAX") && real)
			throw new IIOException("PDS SAMPLE_TYPE not supported: " + type);
		boolean little = type.startsWith("LSB") || type.startsWith("PC_") || type.startsWith("VAX");
		_order = little ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
		if (bits == 8 && !real)
			_dataType = DataBuffer.TYPE_BYTE;
		else if (bits == 16 && !real)
			_dataType = type.contains("UNSIGNED") ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_SHORT;
		else if (bits == 32)
			_dataType = real ? DataBuffer.TYPE_FLOAT : DataBuffer.TYPE_INT;
		else if (bits == 64 && real)
			_dataType = DataBuffer.TYPE_DOUBLE;
		else
			throw new IIOException("PDS SAMPLE_BITS " + bits + " of " + type + " not supported");
		String storage = value(image, "BAND_STORAGE_TYPE");
		if ("LINE_INTERLEAVED".equalsIgnoreCase(storage))
			_org = RasterCodec.BIL;
		else if ("SAMPLE_INTERLEAVED".equalsIgnoreCase(storage))
			_org = RasterCodec.BIP;
		else
			_org = RasterCodec.BSQ;
		_prefix = intItem(image, "LINE_PREFIX_BYTES", 0);
		int count = _org.equals(RasterCodec.BIP) ? _ns * _nb : _ns;
		_recordSize = _prefix + count * RasterCodec.bytesPerSample(_dataType)
				+ intItem(image, "LINE_SUFFIX_BYTES", 0);

		VicarLabel vicar = null;
		if (item(root, "^IMAGE_HEADER") != null)
			vicar = VicarLabel.read(in, pointer(root, "^IMAGE_HEADER", recordBytes));
		if (vicar != null) {
			_properties.put("vicar_label", vicar);
			Document vicarDoc = newDocument();
			vicar.toXML(vicarDoc);
			_metadata = new LabelMetadata(new String[] { "PDS_LABEL", "VICAR_LABEL" },
					new Document[] { doc, vicarDoc });
		} else {
			_metadata = new LabelMetadata(new String[] { "PDS_LABEL" }, new Document[] { doc });
		}
	}

	/** Byte offset a pointer item gives: a record number, or a byte number (unit BYTES), from 1. */
	protected static long pointer(Element parent, String key, int recordBytes) throws IIOException {
		Element ptr = item(parent, key);
		if (ptr.getElementsByTagName("subitem").getLength() > 0)
			throw new IIOException("PDS " + key + " in a detached file is not supported");
		long n = intItem(parent, key, 1);
		if ("BYTES".equalsIgnoreCase(ptr.getAttribute("unit")))
			return n - 1;
		return (n - 1) * recordBytes;
	}

	/** The item of the key directly under the parent, or null. */
	protected static Element item(Element parent, String key) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("item") && key.equalsIgnoreCase(((Element) n).getAttribute("key")))
				return (Element) n;
		}
		return null;
	}

	protected static String value(Element parent, String key) {
		Element item = item(parent, key);
		return item == null ? null : item.getTextContent().trim();
	}

	protected static int intItem(Element parent, String key, int dflt) throws IIOException {
		String v = value(parent, key);
		if (v == null || v.length() == 0)
			return dflt;
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException ex) {
			throw new IIOException("Bad PDS label item " + key + " = " + v);
		}
	}

	/**
	 * Parses ODL statements KEY = VALUE (a number, "text", 'symbol', a
	 * (list) or {set}, each with an optional <unit>), OBJECT/GROUP = NAME
	 * up to END_OBJECT/END_GROUP, and comments, into DOM elements.
	 */
	static class OdlParser {
		final String s;
		final Document doc;
		int pos;

		OdlParser(String s, Document doc) {
			this.s = s;
			this.doc = doc;
		}

		void parse(Element root) {
			Deque<Element> stack = new ArrayDeque<Element>();
			stack.push(root);
			while (true) {
				skipSpace();
				if (pos >= s.length())
					break;
				int start = pos;
				while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && s.charAt(pos) != '=')
					pos++;
				String key = s.substring(start, pos);
				if (key.equals("END"))
					break;
				skipSpace();
				boolean hasValue = pos < s.length() && s.charAt(pos) == '=';
				if (hasValue) {
					pos++;
					skipSpace();
				}
				String upper = key.toUpperCase();
				if (upper.equals("OBJECT") || upper.equals("GROUP")) {
					Element group = doc.createElement(upper);
					group.setAttribute("name", hasValue ? scalar(group) : "");
					stack.peek().appendChild(group);
					stack.push(group);
				} else if (upper.equals("END_OBJECT") || upper.equals("END_GROUP")) {
					if (hasValue)
						scalar(doc.createElement("x"));
					if (stack.size() > 1)
						stack.pop();
				} else if (hasValue && key.length() > 0) {
					Element item = doc.createElement("item");
					item.setAttribute("key", key);
					value(item);
					stack.peek().appendChild(item);
				}
			}
		}

		/** Skips blanks, line ends and comments. */
		void skipSpace() {
			while (pos < s.length()) {
				if (Character.isWhitespace(s.charAt(pos)))
					pos++;
				else if (s.startsWith("/*", pos)) {
					int end = s.indexOf("*/", pos + 2);
					pos = end < 0 ? s.length() : end + 2;
				} else
					break;
			}
		}

		void value(Element item) {
			char c = pos < s.length() ? s.charAt(pos) : ' ';
			if (c == '(' || c == '{') {
				list(item);
			} else {
				item.appendChild(doc.createTextNode(scalar(item)));
			}
		}

		/** Reads a list into subitems (nested lists are flattened). */
		void list(Element item) {
			pos++;
			while (true) {
				skipSpace();
				if (pos >= s.length())
					return;
				char c = s.charAt(pos);
				if (c == ')' || c == '}') {
					pos++;
					return;
				} else if (c == ',') {
					pos++;
				} else if (c == '(' || c == '{') {
					list(item);
				} else {
					Element sub = doc.createElement("subitem");
					item.appendChild(sub);
					sub.appendChild(doc.createTextNode(scalar(sub)));
				}
			}
		}

		/** Reads one value and its unit; marks quoted values on the element. */
		String scalar(Element e) {
			String v;
			char c = pos < s.length() ? s.charAt(pos) : ' ';
			if (c == '"' || c == '\'') {
				int end = s.indexOf(c, pos + 1);
				if (end < 0)
					end = s.length();
				v = s.substring(pos + 1, end).replaceAll("\\s*\\n\\s*", " ");
				pos = Math.min(end + 1, s.length());
				Element quoted = e.getNodeName().equals("subitem") ? (Element) e.getParentNode() : e;
				quoted.setAttribute("quoted", "true");
			} else {
				int start = pos;
				while (pos < s.length() && !Character.isWhitespace(s.charAt(pos))
						&& ",)}<".indexOf(s.charAt(pos)) < 0 && !s.startsWith("/*", pos))
					pos++;
				v = s.substring(start, pos);
			}
			int save = pos;
			while (pos < s.length() && (s.charAt(pos) == ' ' || s.charAt(pos) == '\t'))
				pos++;
			if (pos < s.length() && s.charAt(pos) == '<') {
				int end = s.indexOf('>', pos);
				if (end < 0)
					end = s.length() - 1;
				e.setAttribute("unit", s.substring(pos + 1, end).trim());
				pos = end + 1;
			} else
				pos = save;
			return v;
		}
	}
}
