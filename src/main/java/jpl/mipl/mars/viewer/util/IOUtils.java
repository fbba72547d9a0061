/*
 * Stateless static helpers for writing a string to a file or stream, checking for a regular file
 * or an empty string, joining strings with a separator, copying a file through NIO channels, and
 * printing heap figures. The List and Set join overloads turn their input into an array and
 * delegate to the array version.
 */
package jpl.mipl.mars.viewer.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Set;

public class IOUtils {
	public static void stringToFile(String contents, File file) throws IOException {
		// FileWriter replaces any existing content of the file and encodes with the platform
		// default charset.
		Writer w = new BufferedWriter(new FileWriter(file));
		w.write(contents);
		w.close();
	}

	public static void stringToStream(String contents, OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
		// writeBytes keeps only the low eight bits of each char, so characters outside Latin-1 do
		// not survive.
		dos.writeBytes(contents);
		// Closing the wrapper also closes the caller's stream.
		dos.close();
	}

	public static boolean fileExists(String filename) {
	    File file = new File(filename);
	    // Returns false for directories as well as for paths that do not exist.
	    if (file.exists() && file.isFile()) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public static boolean isEmptyString(String s) {
		if (s == null || s.isEmpty()) return true;
		return false;
	}
	
	public static String join(String[] array, String joinWith) {
		// Both a null array and an empty array yield "".
		if (array == null) return "";
		int start = 0;
		int stop = array.length;
		
		StringBuffer joined = new StringBuffer();
		for (int i = start; i < stop; i++) {
            // The separator goes only between elements: {"a","b","c"} joined with ", " gives "a,
            // b, c". A null element is appended as "null".
            if(i > start) joined.append(joinWith);
            joined.append(array[i]);
        }

        return joined.toString();
    }
	
	public static String join(final List<String> list, String joinWith) {
		if (list == null) return "";
		String[] array = new String[0];
		array = list.toArray(array);
		return join(array, joinWith);
    }
	
	public static String join(final Set<String> list, String joinWith) {
		if (list == null) return "";
		// Elements come out in the set's own iteration order.
		String[] array = new String[0];
		array = list.toArray(array);
		return join(array, joinWith);
    }

	public static void copyFile(File source, File dest) throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try{
		    inputChannel = new FileInputStream(source).getChannel();
		    // Opening the output stream truncates an existing destination file.
		    outputChannel = new FileOutputStream(dest).getChannel();
		    // Writes the source's size in bytes, starting at position 0 of the destination.
		    outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} finally{
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
		}
	}
	
	/**
	 * Attempts to print out some memory utilization.
	 */
	public static void printHeapStatisticsDebug(PrintStream os) {
		// Integer division by this value truncates every figure to whole megabytes.
		int mb = 1024*1024;
        
      // Getting the runtime reference from system
      Runtime runtime = Runtime.getRuntime();
     
      // Used memory is total minus free; max is the most the heap may grow to, which can exceed
      // total.
      os.println("##### Heap utilization statistics [MB] #####");
     
      //Print used memory
      os.println("Used Memory:"
          + (runtime.totalMemory() - runtime.freeMemory()) / mb);
 
      //Print free memory
      os.println("Free Memory:"
          + runtime.freeMemory() / mb);
       
      //Print total available memory
      os.println("Total Memory:" + runtime.totalMemory() / mb);
  
      //Print Maximum available memory
      os.println("Max Memory:" + runtime.maxMemory() / mb);

	}

}
