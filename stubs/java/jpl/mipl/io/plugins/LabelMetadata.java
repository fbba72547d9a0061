/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.plugins;

import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Image metadata of a VICAR or PDS image: the label as a DOM Document per
 * format name ("VICAR_LABEL", "PDS_LABEL"); getAsTree gives a copy.
 */
public class LabelMetadata extends IIOMetadata {

	protected Document[] _docs;

	/**
	 * @param names native format name first, then the extra ones
	 * @param docs the label documents, one per name
	 */
	public LabelMetadata(String[] names, Document[] docs) {
		super(false, names[0], null, extra(names), names.length < 2 ? null : new String[names.length - 1]);
		_docs = docs;
	}

	protected static String[] extra(String[] names) {
		if (names.length < 2)
			return null;
		String[] extra = new String[names.length - 1];
		System.arraycopy(names, 1, extra, 0, extra.length);
		return extra;
	}

	public boolean isReadOnly() {
		return true;
	}

	public Node getAsTree(String formatName) {
		String[] names = getMetadataFormatNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(formatName))
				return _docs[i].cloneNode(true);
		}
		throw new IllegalArgumentException("Unsupported metadata format: " + formatName);
	}

	public void mergeTree(String formatName, Node root) {
		throw new IllegalStateException("Label metadata is read-only");
	}

	public void reset() {
		// read-only: nothing was changed
	}
}
