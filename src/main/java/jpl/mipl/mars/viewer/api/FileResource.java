/*
 * Describes a file in one of two ways. It is either a local file, whose URL, size and modification
 * time are read at construction, or a resource known only by name, whose size and time are marked
 * unset by the -1 sentinels.
 */
package jpl.mipl.mars.viewer.api;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class FileResource {

	protected static final long NULL_MODTIME = -1;
	protected static final long NULL_SIZE = -1;

	protected String name;
	protected String location;
	protected long modTime = NULL_MODTIME;
	protected long size = NULL_SIZE;
	protected boolean isLocal;
	protected URL url;

	/**
	 * If the URL cannot be built, every field keeps its default: name and location are null, size
	 * and time are -1, and isLocal is false. For a file that does not exist, File.length and
	 * lastModified return 0, and 0 counts as set.
	 */
	public FileResource(File file) {
		try {
			url = file.toURI().toURL();
		} catch (SecurityException sEx) {
			url = null;
		} catch (MalformedURLException muEx) {
			url = null;
		}
		if (url != null) {
			location = url.toExternalForm();
			name = file.getName();
			size = file.length();
			modTime = file.lastModified();
			isLocal = true;
		}
	}

	public FileResource(String name) {
		this.name = name;
		isLocal = false;
		modTime = NULL_MODTIME;
		size = NULL_SIZE;
	}

	/**
	 * Prefers the location and falls back to the name, which prints as "null" when both are unset.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if (location != null) {
			buffer.append("").append(location);
		} else {
			buffer.append("").append(name);
		}
		return buffer.toString();
	}

	public String getName() {
		return name;
	}

	/**
	 * Recomputes locality from the new location, overriding the value the constructor set.
	 */
	public void setLocation(String location) {
		this.location = location;
		isLocal = FileResourceUtils.isLocal(location);
	}

	public String getLocation() {
		return location;
	}

	public void setModificationTime(long modtime) {
		this.modTime = modtime;
	}

	public long getModificationTime() {
		return modTime;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isModificationTimeSet() {
		return (modTime != NULL_MODTIME);
	}

	public boolean isSizeSet() {
		return (size != NULL_SIZE);
	}

}
