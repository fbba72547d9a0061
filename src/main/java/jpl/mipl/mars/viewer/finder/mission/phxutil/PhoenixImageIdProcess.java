/*
 * Command-line tool that runs a PhoenixImageIdExtractor over a file finder type and root, then
 * writes the resulting PhoenixIdMap to an output file with PhoenixImageIdMapWriter. Both helpers
 * are built in the constructor, so an output path naming a directory is reported before any
 * extraction. run does the work, extracting first and then writing.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Create lookup of id values for Phoenix image names.
 */
public class PhoenixImageIdProcess {

	String ffType;
	String ffRoot;
	String outLocation;

	PhoenixImageIdExtractor extractor;
	PhoenixImageIdMapWriter writer;
	
	public PhoenixImageIdProcess(String fileFinderType, String fileFinderRoot, String outputLocation) throws Exception {
		this.ffType = fileFinderType;
		this.ffRoot = fileFinderRoot;
		this.outLocation = outputLocation;
		init();
	}
	
	protected void init() throws Exception {
		extractor = new PhoenixImageIdExtractor(ffType, ffRoot);
		writer = new PhoenixImageIdMapWriter(outLocation);
	}

	public void run() throws Exception {
		try {
			extractor.run();
		} catch (Exception ex) {
			throw ex;
		}

		PhoenixIdMap results = extractor.getLookup();
		String[] comments = getHeaderComments();
		try {
			writer.write(comments, results);
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Produces header lines such as "File finder type: X", which the writer prefixes with "## "
	 * after its generated-on line.
	 */
	protected String[] getHeaderComments() {
		String[] comments = new String[0];
		List<String> comList = new ArrayList<String>();
		comList.add("File finder type: " + ffType);
		comList.add("File finder root: " + ffRoot);
		comments = comList.toArray(comments);
		return comments;
	}

	public static void main(String[] args) {
		
		// Exits with status 1 when fewer than three arguments are given; any extra arguments are
		// ignored.
		if (args.length < 3) {
			System.err.println("Hey psycho.  I expected some arguments: finderType  finderRoot  outputFile");
			System.exit(1);
		}
		
		String fftype = args[0];
		String ffroot = args[1];
		String outfile = args[2];

		PhoenixImageIdProcess process = null;
		try {
			process = new PhoenixImageIdProcess(fftype, ffroot, outfile);
		} catch (Exception ex) {
			System.err.println("Error occured while initializing process instance.");
			ex.printStackTrace();
			return;
		}
		
		try {
			process.run();
		} catch (Exception ex) {
			System.err.println("Error occured during process invocation.");
			ex.printStackTrace();
		}
	}

}
