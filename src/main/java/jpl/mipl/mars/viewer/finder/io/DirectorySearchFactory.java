package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Generates an IDirectorySearch based on the JRE it's running on (6 or 7).
 * A simple factory method, and a main method for testing.
 *
 */
public class DirectorySearchFactory {

	/**
	 * Determines what is available and returns a valid IDirectorySearch.
	 * @return IDirectorySearch an implementation valid for this JRE.
	 */
	public static IDirectorySearch get() {
		if (DirectorySearch7ViaReflection.canRun()) {
			return new DirectorySearch7ViaReflection();
		} else {
			return new DirectorySearch6();
		}
	}
	
	/**
	 * Tests return a valid IDirectorySearch for this JRE.
	 */
	public static void main(String[] args) {
		
		if (args.length != 3) {
			System.err.println("Look, man, I was expecting a number (6 or 7), followed by a directory and then a Regex.  Jerk.");
			System.exit(1);
		}
		
		List<String> list = null;
		String type = args[0];
		File dir = new File(args[1]);
		String expr = args[2];
		IDirectorySearch searcher = null;
		
		if ("6".equals(type)) {
			searcher = new DirectorySearch6();
		} else if ("7".equals(type)) {
			searcher = new DirectorySearch7ViaReflection();
		} else {
			searcher = DirectorySearchFactory.get();
		}

		list = searcher.searchRegex(dir, expr);

		Iterator it = list == null ? null : list.iterator();
		if (it != null) {
			while (it.hasNext()) {
				System.out.println(">>> " + it.next());
			}
		}
		return;
	}

}
