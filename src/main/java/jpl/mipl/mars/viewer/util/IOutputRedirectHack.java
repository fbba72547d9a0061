package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Redirects both or either stdout and/or stderr output to a temporary file and
 * optionally notifies via a Swing dialog.
 * 
 * Set the property 'miv.io.redirect' to one of these true values to enable redirect:
 * <ul>
 * <li>{'out', 'err', 'both', 'all', 'on', 'true'}</li>
 * </ul>
 * And set it to to left out or one one these false value to disable redirect:
 * <ul>
 * <li>{'false', '' empty string, null (undefined)}
 */

public class IOutputRedirectHack {
	    private static final String VALUE_OUT = "out";
	    private static final String VALUE_ERR = "err";
	    private static final String VALUE_BOTH = "both";
	    private static final String VALUE_ALL = "all";
	    private static final String VALUE_ON = "on";
	    private static final String VALUE_TRUE = "true";
	    private static final String TS_FORMAT = "yyyy-MM-dd'T'HH.mm.ss.SSSZ";
	    
	    private static boolean reassignStdout = false;
	    private static boolean reassignStderr = false;
	    private static String filepath;
	    
	    private static String timestamp;
	    
	    // Runs when the class is loaded.
	    static {
	    	testRedirectState();
	    }
	    
	    protected static void testRedirectState() {
	    	
	    	SimpleDateFormat formatter = new SimpleDateFormat(TS_FORMAT);

	    	timestamp = formatter.format(new Date());
	    	
	    	String propVal = System.getProperty("miv.io.redirect");
	    	
	    	// No need for redirection unless value is one of the strings
	    	// {'out', 'err', 'both', 'all', 'on', 'true'}
			/////////////////////////////////////////////////////////////////////////////////////////
	    	if (propVal != null && !propVal.isEmpty()) {
	    		boolean both = propVal.equalsIgnoreCase(VALUE_BOTH) || 
	    							               propVal.equalsIgnoreCase(VALUE_ALL) ||
	    							               propVal.equalsIgnoreCase(VALUE_ON) ||
	                                              propVal.equalsIgnoreCase(VALUE_TRUE);
	    		reassignStdout = both || propVal.equalsIgnoreCase(VALUE_OUT);
			    reassignStderr = both || propVal.equalsIgnoreCase(VALUE_ERR);    			    		
	    	} else {
	    		reassignStderr = false;
			    reassignStdout = false;
	    	}
	    }
	    
	    /**
	     * @param root - A prefix for the temporary file toe be created
	     * @param notifyUser - Pass in true to pop up a dialog showing the path
	     * to the file.
	     * @return true if one or both stderr and stdout was redirectly successfully, false
	     * otherwise.
	     */
		public static boolean attemptToRedirect(String root, boolean notifyUser) {
	        if (!reassignStdout && !reassignStderr) {
	        	return false;
	        }

	        String noWsRoot = root.replaceAll("\\s+", ""); // only ASCII whitespace
	        String safeRoot = noWsRoot.replaceAll("\\W+", "").toLowerCase();

			String tempFilename = safeRoot + "_" + timestamp + "_";
	        try {
	        	File outfile = File.createTempFile(tempFilename, ".log");            
	        	String outfilename = outfile.getAbsolutePath();
	        	filepath = outfilename;
	        	PrintStream ps = new PrintStream(new FileOutputStream(outfile));
	        	
	        	if (reassignStdout) {
	        		reassignOut(ps);
	        	}
	        	if (reassignStderr) {
	        		reassignErr(ps);
	        	}

	        	if (notifyUser) {
	        		notifyViaSwing(outfilename);
	        	}
	        	return true;
	        } catch (IOException ioEx) {
	        	ioEx.printStackTrace();
	        }
	        
	        return false;
		}
		
		protected static void reassignOut(PrintStream stream) {
			System.setOut(stream);
		}
		
		protected static void reassignErr(PrintStream stream) {
			System.setErr(stream);
		}
		
		protected static void notifyViaSwing(final String name){
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					String mesg = "Sorry to bother you, BUT...the stdout and/or stderr has been redirected to a temporary file."+
							"\n\nIf you didn't want this, then be sure to remove the Java property '"+"miv.io.redirect"+"' from launcher."+
							"\n\nLocation of file (in case you want to copy it to clipboard) is: ";
					JOptionPane.showInputDialog(mesg, name);
				}
			});
		}
		
		public static String getOutputPath(){
			return filepath;
		}
	}
