/*
 * Collects product metadata for every sol in the file finder's range, keyed by group id.
 * Construction runs init, which builds the PhoenixIdMap and the finder, so run can be called
 * straight away. run walks the sols from start to end inclusive, plus sol -1 when unknown sols are
 * in use. For each sol it queries all EDR versions, then queries RDRs for each group of those
 * EDRs. Every EDR and RDR is passed through processProduct, which files its path, name,
 * instrument, eye, projection, size and geometry in the shared map.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

/**
 * Extracts the id list from the Phoenix products.
 */
public class PhoenixImageIdExtractor {

	String ffType;
	String ffRoot;
	String outLocation;
	MarsImageFileFinder finder;
	SolRange solRange;
	PhoenixIdMap lookup;
	
	public PhoenixImageIdExtractor(String fileFinderType, String fileFinderRoot) throws Exception {
		this(fileFinderType, fileFinderRoot, null);
	}
	
	public PhoenixImageIdExtractor(String fileFinderType, String fileFinderRoot, String outputLocation) throws Exception {
		this.ffType = fileFinderType;
		this.ffRoot = fileFinderRoot;
		this.outLocation = outputLocation;
		init();
	}

	protected void init() throws Exception {
		initDataStructs();
		initFinder();
	}
	
	protected void initDataStructs() {
		lookup = new PhoenixIdMap();
	}
	
	protected void initFinder() throws Exception {
		try {
			finder = MarsImageFileFinderFactory.createInstance(ffType, ffRoot);
			// The sol range is read once here, so a range of 3 to 5 makes run query sols 3, 4 and
			// 5.
			solRange = finder.getSolRange();
		} catch (IOException ioEx) {
			// The IOException is rethrown as it is, and any other exception from the factory
			// leaves through the throws clause.
			throw ioEx;
		}
	}

	public void run() {
		int start = solRange.getStart();
		int end = solRange.getEnd();

		for (int curSol = start; curSol <= end; curSol++) {
			querySol(curSol);
		}
		if (solRange.isUnknownUsed()) {
			// -1 queries the products with an unknown sol
			querySol(-1);
		}
	}

	protected void querySol(int sol) {

		System.out.println("Examining SOL " + sol);

		EdrQuery request = new EdrQuery();
		request.setSol(sol);
		// With version filtering off, the finder returns every version of each EDR, so older
		// versions also get map entries.
		request.setParameter("filterVersions", false); // return all versions

		try {
			EdrResult result = finder.queryEdrs(request);
			processEdrResult(result);
		} catch (FileFinderException e) {
			System.err.println("Failed to query SOL " + sol + ": " + e.getMessage());
		}

	}

	protected void processEdrResult(EdrResult edrResult) {
		List<String> products = edrResult.getFiles();
		// The sol is taken back from the request so that each RDR query targets the same sol as
		// the EDR query that produced its group.
		int sol = edrResult.getRequest().getSol();

		for (String product : products) {

			System.out.println("Processing EDR " + product);

			processProduct(product);
		}

		// group the products
		EdrGroupGenerator groupGen = new EdrGroupGenerator(edrResult);
		groupGen.setGroupByIdEnabled(false);
		
		EdrGroup[] edrGroups = groupGen.getGroups();
		for (EdrGroup edrGroup : edrGroups) {

			RdrQuery rdrRequest = new RdrQuery(edrGroup);
			rdrRequest.setSol(sol);
			RdrResult rdrResult = null;

			try {
				rdrResult = finder.queryRdrs(rdrRequest);
			} catch (FileFinderException ffEx) {
				System.err.println(ffEx.getMessage());
				// A failed RDR query is logged and treated as no result, so the remaining groups
				// are still queried.
				rdrResult = null;
			}

			if (rdrResult != null) {
				processRdrResult(rdrResult);
			}
		}
	}

	protected void processRdrResult(RdrResult rdrResult) {
		Iterator it = rdrResult.getKeys();
		while (it.hasNext()) {
			// Keys are cast to String, so a key of any other type would throw ClassCastException
			// here.
			String key = (String) it.next();
			List rdrObjs = rdrResult.getRdrsFor(key);
			for (Object rdrObj : rdrObjs) {
				// The toString form of each RDR object is used as its product path.
				String rdr = rdrObj.toString();
				processProduct(rdr);
			}
		}
	}

	protected void processProduct(String product) {

		String path = product;
		String name = finder.extractFilename(product);
		int eye = finder.extractEyeType(product, (short) 0);
		int geo = finder.extractGeometryType(product);
		int prj = finder.extractProjectionType(product);
		int siz = finder.extractSizeType(product);
		String grp = finder.getGroupId(product);
		String ins = finder.extractInstrument(product, (short) 0);
		
		System.out.println("Group id " + grp + " for product " + product);
		
		//TODO check whether need to close file finder cache manager
		
		PhoenixIdMap.Entry entry = lookup.new Entry(path, name, ins, eye, prj, siz, geo);
		// Entries are filed under the group id, so EDRs and RDRs from the same group end up under
		// one key.
		lookup.addEntry(grp, entry);
	}
	
	public PhoenixIdMap getLookup() {
		// This returns the map itself, not a copy, so entries added by later run calls also show
		// up in it.
		return lookup;
	}

	public static void main(String[] args) {
	}

}
