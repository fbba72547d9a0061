package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.util.List;

/**
 * Lists the entries of a directory whose names match a pattern.
 *
 * @see DirectorySearchFactory
 */
public interface IDirectorySearch {

	/**
	 * @return names of the entries of dir matching the regular expression
	 */
	public List<String> searchRegex(File dir, String regex);

	/**
	 * @return names of the entries of dir matching the glob, or null when
	 *         glob search is not available
	 */
	public List<String> searchGlob(File dir, String glob);
}
