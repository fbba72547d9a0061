/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.vicar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A VICAR label: the system items, then the PROPERTY sections and the
 * TASK (history) sections, each a list of KEY=VALUE items. A value is a
 * quoted string, a number, or a (a,b,c) list of those.
 */
public class VicarLabel {

	public static final String SYSTEM = "SYSTEM";
	public static final String PROPERTY = "PROPERTY";
	public static final String TASK = "TASK";

	/** One KEY=VALUE label item; a list value has several values. */
	public static class Item {
		public final String key;
		public final List<String> values = new ArrayList<String>();
		public boolean quoted;
		public boolean list;

		public Item(String key) {
			this.key = key;
		}
	}

	/** A label section: the system part, a property or a task. */
	public static class Section {
		public final String type;
		public final String name;
		public final List<Item> items = new ArrayList<Item>();

		public Section(String type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	protected List<Section> _sections = new ArrayList<Section>();

	public VicarLabel() {
		_sections.add(new Section(SYSTEM, null));
	}

	public List<Section> getSections() {
		return _sections;
	}

	/**
	 * Returns the first value of a system item, or null.
	 */
	public String get(String key) {
		for (Item item : _sections.get(0).items) {
			if (item.key.equalsIgnoreCase(key) && !item.values.isEmpty())
				return item.values.get(0);
		}
		return null;
	}

	/**
	 * Adds an item to the last section; PROPERTY and TASK open new sections.
	 */
	public void add(String key, boolean quoted, String... values) {
		if (key.equalsIgnoreCase(PROPERTY) || key.equalsIgnoreCase(TASK)) {
			_sections.add(new Section(key.toUpperCase(), values.length > 0 ? values[0] : ""));
			return;
		}
		Item item = new Item(key);
		item.quoted = quoted;
		item.list = values.length != 1;
		for (String v : values)
			item.values.add(v);
		_sections.get(_sections.size() - 1).items.add(item);
	}

	/**
	 * Parses label text (items separated by blanks; the text ends at the
	 * first NUL).
	 */
	public static VicarLabel parse(String text) {
		VicarLabel label = new VicarLabel();
		int nul = text.indexOf('\0');
		String s = nul < 0 ? text : text.substring(0, nul);
		int[] pos = { 0 };
		while (true) {
			skipBlanks(s, pos);
			int eq = s.indexOf('=', pos[0]);
			if (eq < 0)
				break;
			String key = s.substring(pos[0], eq).trim();
			pos[0] = eq + 1;
			skipBlanks(s, pos);
			List<String> values = new ArrayList<String>();
			boolean[] quoted = { false };
			boolean isList = pos[0] < s.length() && s.charAt(pos[0]) == '(';
			if (isList) {
				pos[0]++;
				while (pos[0] < s.length()) {
					skipBlanks(s, pos);
					values.add(readValue(s, pos, quoted));
					skipBlanks(s, pos);
					char c = pos[0] < s.length() ? s.charAt(pos[0]++) : ')';
					if (c == ')')
						break;
				}
			} else {
				values.add(readValue(s, pos, quoted));
			}
			if (key.length() == 0)
				continue;
			label.add(key, quoted[0], values.toArray(new String[0]));
			label.lastItem().list = isList;
		}
		return label;
	}

	protected Item lastItem() {
		List<Item> items = _sections.get(_sections.size() - 1).items;
		return items.isEmpty() ? new Item("") : items.get(items.size() - 1);
	}

	protected static void skipBlanks(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}

	/** Reads a 'quoted' ('' is a quote) or bare value. */
	protected static String readValue(String s, int[] pos, boolean[] quoted) {
		StringBuilder sb = new StringBuilder();
		int i = pos[0];
		if (i < s.length() && s.charAt(i) == '\'') {
			quoted[0] = true;
			i++;
			while (i < s.length()) {
				char c = s.charAt(i++);
				if (c == '\'') {
					if (i < s.length() && s.charAt(i) == '\'') {
						sb.append('\'');
						i++;
					} else
						break;
				} else
					sb.append(c);
			}
		} else {
			while (i < s.length() && !Character.isWhitespace(s.charAt(i))
					&& s.charAt(i) != ',' && s.charAt(i) != ')')
				sb.append(s.charAt(i++));
		}
		pos[0] = i;
		return sb.toString();
	}

	/**
	 * Reads the label starting (with LBLSIZE=) at the offset of the stream.
	 * @return the label, or null if there is no VICAR label there
	 */
	public static VicarLabel read(ImageInputStream in, long offset) throws IOException {
		in.seek(offset);
		byte[] head = new byte[40];
		int n = in.read(head);
		String start = n <= 0 ? "" : new String(head, 0, n, StandardCharsets.ISO_8859_1);
		if (!start.startsWith("LBLSIZE="))
			return null;
		int i = 8;
		while (i < start.length() && Character.isWhitespace(start.charAt(i)))
			i++;
		int j = i;
		while (j < start.length() && Character.isDigit(start.charAt(j)))
			j++;
		int size = Integer.parseInt(start.substring(i, j));
		byte[] buf = new byte[size];
		in.seek(offset);
		in.readFully(buf);
		return parse(new String(buf, StandardCharsets.ISO_8859_1));
	}

	/**
	 * Formats the label as VICAR label text (without padding).
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Section sec : _sections) {
			if (sec.name != null)
				sb.append(sec.type).append("='").append(sec.name.replace("'", "''")).append("'  ");
			for (Item item : sec.items) {
				sb.append(item.key).append('=');
				if (item.list)
					sb.append('(');
				for (int i = 0; i < item.values.size(); i++) {
					String v = item.values.get(i);
					if (i > 0)
						sb.append(',');
					sb.append(item.quoted ? "'" + v.replace("'", "''") + "'" : v);
				}
				if (item.list)
					sb.append(')');
				sb.append("  ");
			}
		}
		return sb.toString();
	}

	/**
	 * Gives the label as a VICAR_LABEL element of the document: a SYSTEM,
	 * PROPERTY or TASK element (name attribute) per section, holding an
	 * item element (key attribute) per label item, whose text is the value
	 * or whose subitem elements are the list values. The element becomes
	 * the document element when the document has none.
	 */
	public Node toXML(Document doc) {
		Element root = doc.createElement("VICAR_LABEL");
		for (Section sec : _sections) {
			Element secElement = doc.createElement(sec.type);
			if (sec.name != null)
				secElement.setAttribute("name", sec.name);
			for (Item item : sec.items) {
				Element itemElement = doc.createElement("item");
				itemElement.setAttribute("key", item.key);
				if (item.quoted)
					itemElement.setAttribute("quoted", "true");
				if (item.list) {
					for (String v : item.values) {
						Element sub = doc.createElement("subitem");
						sub.appendChild(doc.createTextNode(v));
						itemElement.appendChild(sub);
					}
				} else {
					itemElement.appendChild(doc.createTextNode(item.values.get(0)));
				}
				secElement.appendChild(itemElement);
			}
			root.appendChild(secElement);
		}
		if (doc.getDocumentElement() == null)
			doc.appendChild(root);
		return root;
	}
}
