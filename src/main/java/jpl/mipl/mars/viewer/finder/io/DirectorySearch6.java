package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Java 6 version of getting matching files from directories.  Only regex (not glob) searching
 * is available here; searchGlob() returns null.
 *
 */
public class DirectorySearch6 implements IDirectorySearch {
	
	//  is this what Java 6 looks like?
	protected Method methodToFind = null;
	protected Class myFiles = null;
	protected Class myPath = null;
	protected Class myDirectoryStream = null;
	protected Class myDirectoryIteratorException = null;
	protected Method myClose = null;
	protected Method getIterator = null;
	protected Method myGetFileName = null;
	protected Method dirStream = null;
	
	public void initialize() {
		//stub
	}
	
	protected List<String> getMatchingListFromDir(String prefix, File dir) {
		List<String> found = new ArrayList<String>();
		try {
			Iterator stream = null;
			Object myStream = null;

            //  Wildcard matching isn't very good here in Java 6.  We'll just grab everything,
            //  and use String.startsWith()
            String files[] = dir.list();
            ArrayList<Object> toIterate =
                new ArrayList<Object>(Arrays.asList(files));
            stream = toIterate.iterator();
            
            // An empty listing returns null, not an empty list, so callers must check for null. A
            // non-empty listing with no matches returns an empty list.
            if (!stream.hasNext()) {
				//  empty directory
				return null;
			} else {  //  not null, iterate our dir listing
				while (stream.hasNext()) {
					File qFile = new File(dir.getPath() + File.separator + (String)stream.next());
					if (qFile.getName().startsWith(prefix)) {
						// Full paths (directory path plus name) are returned here, unlike
						// searchRegex, which returns bare entry names.
						found.add(qFile.getPath());
					}
				}
			}
			
			return found;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	public static void main(String[] args) {}
	
	@Override
	public List<String> searchRegex(File dir, String regex) {
		List<String> found = new ArrayList<String>();
		Matcher matcher = null;
		Pattern pattern = null;
		pattern = Pattern.compile(regex);
		
		//  again, we don't have a super-facility here - grab the full list and iterate it.
		String dirEntries[] = dir.list();
		// list() gives null when dir is not a readable directory, and this method then returns an
		// empty list.
		if (dirEntries == null) {
			return found;
		}
		for (int j=0; j<dirEntries.length; j++) {
			String dirEntry = dirEntries[j];
			matcher = pattern.matcher(dirEntry);
			// matches() needs the whole entry name to match, so the pattern "ab" rejects "abc".
			if (matcher.matches()) {
				found.add(dirEntry);
			}
		}
		return found;
	}
	
	@Override
	public List<String> searchGlob(File dir, String glob) {
		// Only regex searching is offered, so this always returns null.
		return null;
	}

}
