/*
 * Writes a PhoenixIdMap as text. write opens the file, emits a "##" header, writes one line per id
 * holding the id and then its entry names separated by tabs, and closes the stream. That layout
 * matches what PhoenixImageIdLookupReader parses, and it skips the header lines as comments. Ids
 * and names appear in hash iteration order, not sorted.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Write the contents of a PhoenixIdMap to file.
 */
public class PhoenixImageIdMapWriter {
	
	protected String location;
	protected OutputStream os;
	public static final String COMMENT_CHAR = "##";
	public static final char ENTRY_SEPARATOR = '\t';
	public static final String UNIX_NEWLINE = "\n";
	protected long timestamp;
	
	public PhoenixImageIdMapWriter(String location) throws IOException {
		this.location = location;
		init();
	}
	
	/**
	 * Only a directory is rejected here; a missing file is acceptable because openOutput creates
	 * parent directories and FileOutputStream creates or truncates the file.
	 */
	protected void init() throws IOException {
		File file = new File(location);
		if (file.exists()) {
			if (file.isDirectory()) {
				throw new IOException("Output file parameter is an existing directory: " + file.getAbsolutePath());
			}
		}
	}
	
	protected void openOutput() throws IOException {
		File file = new File(location);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			boolean created = parent.mkdirs();
			if (!created) {
				throw new IOException("Unable to create directories for output: " + file.getAbsolutePath());
			}
		}
		os = new FileOutputStream(location);
	}
	
	protected void closeOutput() throws IOException {
		try {
			os.flush();
			os.close();
		} catch (IOException ioEx) {
			throw ioEx;
		}
	}
	
	/**
	 * The generated-on line is always written first, and a null comment becomes a bare "## " line.
	 */
	protected void writeHeader(String[] comments) throws IOException {
		String defHeader = "Phoenix image id file generated on " + new Date();
		writeLine(formatComment(defHeader));
		if ((comments == null) || (comments.length <= 0)) {
			return;
		}
		for (String comment : comments) {
			if (comment == null) {
				comment = "";
			}
			comment = formatComment(comment);
			writeLine(comment);
		}
	}
		
	protected String formatComment(String comment) {
		return COMMENT_CHAR + " " + comment;
	}
	
	/**
	 * A newline is added only when absent, so callers may pass lines with or without one; the
	 * bytes use the platform default charset.
	 */
	protected void writeLine(String line) throws IOException {
		if (!line.endsWith(UNIX_NEWLINE)) {
			line += UNIX_NEWLINE;
		}
		os.write(line.getBytes());
	}
	
	protected void writeFooter() throws IOException {
	}
	
	protected void writeContents(PhoenixIdMap lookup) throws IOException {
		
		String[] ids = lookup.getIds();
		for (String id : ids) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(id);
			PhoenixIdMap.Entry[] entries = lookup.getEntries(id);
			// Entries with a null name are skipped, so an id whose entries all lack names is
			// written as the id alone, e.g. "ID7".
			for (PhoenixIdMap.Entry entry: entries) {
				String val = entry.name;
				if (val != null) {
					buffer.append(ENTRY_SEPARATOR).append(val);
				}
			}
			String entry = buffer.toString();
			writeLine(entry);
		}
	}

	
	public void write(PhoenixIdMap lookup) throws IOException {
		this.write(new String[0], lookup);
	}
	
	public void write(String[] comments, PhoenixIdMap lookup) throws IOException {
		openOutput();
		writeHeader(comments);
		writeContents(lookup);
		writeFooter();
		closeOutput();
	}

	public static void main(String[] args) {
	}

}
