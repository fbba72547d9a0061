/*
 * Builds a PhoenixIdLookup from tab-separated text. The constructor opens the source. The first
 * getLookup call reads every line, skips blank lines and "##" comments, registers each remaining
 * name against the line's leading id, and then closes the reader. Later getLookup calls return the
 * same cached lookup without reading again, so the input is consumed only once.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Read lookup entries from a file.
 * Assumes a tab-delimited file format with the following form:
 *  id	name1	name2	name2 ...
 *  id	name1
 *  id	name1	name2
 */
public class PhoenixImageIdLookupReader {
	
	protected String location;
	protected OutputStream os;
	public static final String COMMENT_CHAR = "##";
	public static final String ENTRY_SEPARATOR = "\t";

	BufferedReader reader;
	InputStream is;
	
	PhoenixIdLookup lookup;
	
	public PhoenixImageIdLookupReader(String location) throws IOException {
		this.location = location;
		init();
	}
	
	public PhoenixImageIdLookupReader(InputStream is) throws IOException {
		this.is = is;
		init();
	}
	
	/**
	 * A path is checked and opened here, during construction, so a missing, directory or
	 * unreadable file fails in the constructor rather than in getLookup.
	 */
	protected void init() throws IOException {
		if (location != null) {
			File file = new File(location);
			if (!file.exists()) {
				throw new IOException("Input file parameter does not exist: " + file.getAbsolutePath());
			}
			if (file.isDirectory()) {
				throw new IOException("Input file parameter is an existing directory: " + file.getAbsolutePath());
			}
			if (!file.canRead()) {
				throw new IOException("Input file parameter exists but is not readable: " + file.getAbsolutePath());
			}
			is = new FileInputStream(location);
		}
		if (is != null) {
			Reader wrapper = new InputStreamReader(is);
			reader = new BufferedReader(wrapper);		
		}
	}
	
	protected void openInput() throws IOException {
	}
	
	protected void closeInput() throws IOException {
		if (reader != null) {
			reader.close();
		}
	}
	
	protected void populateLookup(PhoenixIdLookup lookup) throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (this.shouldParseLine(line)) {
				populateLookup(lookup, line);
			}
		}
	}
	
	protected boolean shouldParseLine(String line) {
		if (line == null) {
			return false;
		}
		if (isComment(line)) {
			return false;
		}
		// isComment trims first, so "  ## note" counts as a comment, but this empty test is not
		// trimmed, so a whitespace-only line is passed on and yields no names.
		if (line.isEmpty()) {
			return false;
		}
		return true;
	}
	
	protected boolean isComment(String line) {
		if (line == null) {
			return false;
		}
		line = line.trim();
		if (line.startsWith(COMMENT_CHAR)) {
			return true;
		}
		return false;
	}
	
	protected void populateLookup(PhoenixIdLookup lookup, String line) throws IOException {
		// The split drops trailing empty fields but keeps inner ones. "ID7\tfoo\tbar" gives
		// add("foo","ID7") and add("bar","ID7"), with the name first and the id second, while
		// "ID7\t\tbar" also passes an empty name.
		String[] parts = line.split(ENTRY_SEPARATOR);
		if ((parts == null) || (parts.length == 0)) {
			return;
		}
		String idPart = parts[0];
		for (int i = 1; i < parts.length; i++) {
			if (parts[i] == null) {
				continue;
			}
			lookup.add(parts[i], idPart);
		}
	}
		
	public PhoenixIdLookup getLookup() throws IOException {
		if (this.lookup == null) {
			this.lookup = new PhoenixIdLookup();
			openInput();
			populateLookup(this.lookup);
			closeInput();
		}
		return this.lookup;
	}

}
