package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.lang.reflect.Array;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * This class provides a method to dump (display) the contents of a
 * <code>PropertyManager</code> to an output stream.  
 *
 */
public class PropertyManagerDumper {
	public static final int MAX_ARRAY_LENGTH = 6;

	/**
	 * Prints the keys and values of the appModel to <code>System.out</code>.
	 * 
	 * @param manager <code>PropertyManager</code> for which items will be printed.
	 */
	public static void dump(PropertyManager manager){
		dump(manager, System.out);
	}

	/**
	 * Prints the keys and values of the appModel to
	 * <code>PrintStream</code> os.
	 * 
	 * @param manager <code>PropertyManager</code> for which items will be printed.
	 * @param os <code>PrintStream</code> to which items will be printed.
	 */
	public static void dump(PropertyManager manager, PrintStream os){
		os.println("\n** Printing contents of the application model:\n");
		PropertyManagerDumper.dump(manager, os, 0);
	}

	/**
	 * Prints the keys and values of the appModel to <code>PrintStream</code> os.
	 * 
	 * <p>If there are embedded reference to child <code>PropertyManager</code>
	 * instances, those will be dumped recursively.
	 * 
	 * @param manager <code>PropertyManager</code> for which items will be printed.
	 * @param os <code>PrintStream</code> to which items will be printed.
	 * @param depth current depth for indenting purpose.
	 */
	public static void dump(PropertyManager manager, PrintStream os, int depth){
		StringBuffer buffer = new StringBuffer();
		String keyword;
		Object val;
		String value;

		String[] keywords = manager.getPropertyNames();
		for (String keyword1 : keywords) {
			value = "";
			keyword = keyword1;
			val = manager.getProperty(keyword);

			// recurse into child managers
			if (val instanceof PropertyManager){
			    PropertyManager child = (PropertyManager) val;
			    os.println(" CHILD MANAGER = " + keyword + "\n");
			    dump(child,os,depth+1);
			}
			else {
			    if (val == null) {
				value = "NULL";
			    }
			    else {
				if (val.getClass().isArray()) {
				    StringBuffer arrayBuf = new StringBuffer(
					    val.toString()).append(" {");
				    int arrLen = Array.getLength(val);
				    int maxLen = (arrLen > MAX_ARRAY_LENGTH) ? MAX_ARRAY_LENGTH
					    : arrLen;
				    for (int i = 0; i < maxLen; i++) {
					arrayBuf.append(Array.get(val, i)
						.toString()).append(" ");
				    }
				    if (maxLen != arrLen) {
					arrayBuf.append("...");
				    }
				    arrayBuf.append("}");
				    value = arrayBuf.toString();
				}
				else {
				    value = val.toString();
				}
			    }
			    for(int i=0; i<depth; i++)
			    {
				    buffer.append("    ");
			    }
			    buffer.append(" KEYWORD = ").append(keyword).append(
					    "  VALUE = ").append(value).append("\n");
				}
			}
		os.println(buffer.toString());
	}

}
