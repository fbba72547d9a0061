package jpl.mipl.mars.viewer.finder.w10n;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;

/**
 * A query interface to a W10n web service: lists the files (leaves) and
 * folders (nodes) under a W10n location.
 */
public interface W10nService {

	/** Path separator of W10n URLs */
	public static final String slash = "/";

	/**
	 * @param location a W10n folder (or search) URL
	 * @return the files found there; empty when nothing could be read
	 */
	public List<FileResource> queryFiles(URL location) throws IOException;

	/**
	 * @param location a W10n folder URL
	 * @return the folders found there
	 */
	public List<FileResource> queryFolders(URL location) throws IOException;

	/**
	 * @return the W10n URLs under which the EDR products of a sol are listed;
	 * none unless the service knows a mission's product tree
	 */
	public default URL[] getEdrQueryUrls(URL baseUrl, String sol, String[] instruments) {
		return new URL[0];
	}

	/**
	 * @return the W10n URLs under which the RDR products of the EDR at fileUrl are listed;
	 * none unless the service knows a mission's product tree
	 */
	public default URL[] getRdrQueryUrls(URL baseUrl, URL fileUrl, String sol, String instrument, String pattern) {
		return new URL[0];
	}

	/**
	 * Appends a filename pattern (URL-encoded) as a last path entry of a
	 * W10n folder URL string, when a pattern is given.
	 */
	public default String possiblyAddPattern(String urlStr, String pattern) {
		if (pattern == null) {
			return urlStr;
		}
		if (!urlStr.endsWith(slash)) {
			urlStr += slash;
		}
		return urlStr + URLEncoder.encode(pattern, StandardCharsets.UTF_8) + slash;
	}
}
