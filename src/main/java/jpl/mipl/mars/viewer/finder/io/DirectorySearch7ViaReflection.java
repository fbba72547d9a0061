package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides searching via glob or regex for Java 7 without the dependency.  Still needs Java 7 to run.
 *
 */
public class DirectorySearch7ViaReflection implements IDirectorySearch {
	
	//  is this what Java 6 looks like?
	protected Method methodToFind = null;
	protected Class clazzFiles = null;
	protected Class clazzPath = null;
	protected Class clazzDirectoryStream = null;
	protected Class clazzDirectoryIteratorException = null;
	protected Method methDirectoryStreamClose = null;
	protected Method methDirectoryStreamIterator = null;
	protected Method methPathGetFileName = null;
	protected Method methFilesNewDirectoryStream = null;
	
	protected Class clazzFileSystems;
	protected Class clazzFileSystem;
	protected Class clazzPathMatcher;
	protected Method methFileSystemsGetDefault;
	protected Method methFileSystemGetPathMatcher;
	protected Method methPathMatcherMatches;
	
	
	/**
	 * Indicates whether this class can run in the current JRE.  Checks for the
	 * existence of File.toPath() method.
	 * @return boolean True if Java 1.7 or higher is running (and that the File.toPath() call is available).
	 */
	public static boolean canRun() {
		try {
			Method m = File.class.getMethod("toPath", null);
			if (m != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			//  File.toPath() not available
			return false;
		}
	}
	
	public DirectorySearch7ViaReflection() {
		initialize();
	}
	
	public void initialize() {
		try {
			methodToFind = File.class.getMethod("toPath", null);
			if (methodToFind != null) {
				//  go ahead and set up other access we will need...
				ClassLoader classLoader = DirectorySearch7ViaReflection.class.getClassLoader();
				
				clazzPath = classLoader.loadClass("java.nio.file.Path");
				clazzDirectoryStream = classLoader.loadClass("java.nio.file.DirectoryStream");
				clazzDirectoryIteratorException = classLoader.loadClass("java.nio.file.DirectoryIteratorException");
				clazzFiles = classLoader.loadClass("java.nio.file.Files");
				
				clazzFileSystems = classLoader.loadClass("java.nio.file.FileSystems");
				clazzFileSystem = classLoader.loadClass("java.nio.file.FileSystem");
				clazzPathMatcher = classLoader.loadClass("java.nio.file.PathMatcher");
				
				methDirectoryStreamClose = clazzDirectoryStream.getMethod("close", null);
				methPathGetFileName = clazzPath.getMethod("getFileName", null);
				methDirectoryStreamIterator = clazzDirectoryStream.getMethod("iterator", null);
				methFilesNewDirectoryStream = clazzFiles.getMethod("newDirectoryStream", clazzPath);
				
				methFileSystemsGetDefault = clazzFileSystems.getMethod("getDefault", null);
				methFileSystemGetPathMatcher = clazzFileSystem.getMethod("getPathMatcher", String.class);
				methPathMatcherMatches = clazzPathMatcher.getMethod("matches", clazzPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected boolean canDoStuff() {
		if (methodToFind != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the list of matching entries for a directory.
	 * @param dir File.  The directory to list.
	 * @param filterSyntaxAndExpression String.  Something like:  syntax:foo (for syntax=glob or regex)
	 * @return List<String>.  a list of matching entries.
	 */
	protected List<String> getMatchingListFromDir(File dir, String filterSyntaxAndExpression) {
		List<String> found = new ArrayList<String>();
		
		try {
			Iterator stream = null;
			Object myStream = null;

			//  reflective equivalent of FileSystems.getDefault().getPathMatcher(...) and
			//  Files.newDirectoryStream(dir.toPath())
			if (methodToFind != null) {
				Object filesystem = methFileSystemsGetDefault.invoke(null);
				Object pathmatcher = methFileSystemGetPathMatcher.invoke(filesystem, filterSyntaxAndExpression);
				
				Object myObj = methodToFind.invoke(dir, null);
				myStream = methFilesNewDirectoryStream.invoke(clazzFiles, myObj);
				Object myIterator = methDirectoryStreamIterator.invoke(myStream, null);
				
				stream = (Iterator)myIterator;
				
				while (stream.hasNext()) {
					Object curDirEntry = stream.next();
					Object curFileName = methPathGetFileName.invoke(curDirEntry, null);
					//  have the checkitem, see if it matches...
					//  foo.matches(filename) - we need to pass the filename obj here, it's from the
					//  java.nio.file.Path class.  
					Object matches = methPathMatcherMatches.invoke(pathmatcher, curFileName);
					if (matches instanceof Boolean && ((Boolean)matches).booleanValue()) {
						found.add(curFileName.toString());
					}
				}
				if (myStream != null) {
					methDirectoryStreamClose.invoke(myStream, null);
				}
				return found;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	
	@Override
	public List<String> searchRegex(File dir, String regex) {
		if (dir != null && regex != null) {
			String regexExpr = "regex:" + regex;
			return getMatchingListFromDir(dir, regexExpr);
		}
		return null;
	}

	@Override
	public List<String> searchGlob(File dir, String glob) {
		if (dir != null && glob != null) {
			String globExpr = "glob:" + glob;
			return getMatchingListFromDir(dir, globExpr);
		}
		return null;
	}
	
	public static void main(String[] args) {
		
		if (args.length != 2) {
			System.err.println("Look, man, I was expecting a directory followed by a glob.  Jerk.");
			System.exit(1);
		}
		
		List<String> list = null;
		File dir = new File(args[0]);
		String expr = args[1];
		DirectorySearch7ViaReflection access = new DirectorySearch7ViaReflection();
		
		if (!access.canDoStuff()) {
			System.err.println("This test kinda requires Java 7, which you don't seem to be running.  I'm out.");
			System.exit(1);
		}

		list = access.searchRegex(dir, expr);

		Iterator it = list == null ? null : list.iterator();
		if (it != null) {
			while (it.hasNext()) {
				System.out.println(">>> " + it.next());
			}
		}
		return;
	}

}
