/*
 * Dispatching finder over the MSL OPGS ODS w10n finder and the MMM ODS w10n finder. When a system
 * property asks for it, EDR results whose finder namespace is MSL drop files from the ML, MR, MD
 * and MH instruments, leaving other namespaces to supply those instruments. checkOverrides reads
 * both flags once, at construction.
 */
package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

public class MslOpgsMmmOdsW10nImageFileFinder extends
AbstractDispatchableImageFileFinder {

	private final String className_ = "MslOpgsMmmOdsW10nImageFileFinder";

	public final static String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	public final static String PROPERTY_REMOVE_OPGS_MMM_PRODUCTS = "miv.msl.filter.opgs.mmm";

	public final static String PRODUCT_NAMESPACE_TO_FILTER = "MSL";
	public final static String[] INSTRUMENTS_TO_FILTER = {"ML", "MR", "MD", "MH"};


	public final static String TYPE_IDENTIFIER = "MSL_OPGS_MMM_ODS_W10N";

	protected final String slash = File.separator;

	protected boolean _missingDirectoryIsError = false;
	protected boolean _removeOpgsVersionOfMmmProducts = false;
    protected URL _treeRootUrl;

	public MslOpgsMmmOdsW10nImageFileFinder(String newRoot)
			throws FileFinderException {
		super(newRoot);

		checkOverrides();

	}

	@Override
	protected List<MarsImageFileFinder> createFinderList(String root)
			throws FileFinderException {
		List<MarsImageFileFinder> finderList = new ArrayList<MarsImageFileFinder>();

		finderList.add(new MslOdsW10nImageFileFinder(root));
		finderList.add(new MmmOdsW10nImageFileFinder(root));

		return finderList;
	}



	protected void checkOverrides() {

		String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);

		if (val != null && ! val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			this._missingDirectoryIsError = bVal;
		}

		// Same rule as the flag above: only a non-empty value changes it, and only "true", in any
		// letter case, enables filtering.
		val = System.getProperty(PROPERTY_REMOVE_OPGS_MMM_PRODUCTS);
		if (val != null && ! val.equals("")) {
			boolean bVal = Boolean.parseBoolean(val);
			this._removeOpgsVersionOfMmmProducts = bVal;
		}
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Returns the input unchanged if it is null, filtering is off, or the finder or its namespace
	 * is null. For the MSL namespace (any letter case) it keeps each file whose extracted
	 * instrument is not in INSTRUMENTS_TO_FILTER. Files [a (ML), b (NL)] give [b].
	 */
	@Override
	protected EdrResult getFilteredEdrResult(EdrResult result)
	{

		boolean passes=true;
		List passedFiles=null;

		if (result == null) {
			return result;
		}

		if (!_removeOpgsVersionOfMmmProducts) {
			return result;
		}

		MarsImageFileFinder finder = result.getFileFinder();

		if (finder == null) {
			return result;
		}

		String curNamespace = finder.getProductNamespace();

		if (curNamespace == null) {
			return result;
		}

		//This filter will filter out any products with namespace MSL, if they are from MMM
		if (curNamespace.equalsIgnoreCase(PRODUCT_NAMESPACE_TO_FILTER)) {
			passedFiles = new ArrayList<String>();

			List<String>files =  result.getFiles();

			if (files == null || files.isEmpty()) {
				return result;
			}

			String instr;
			int inFileCount = files.size();
			for(int i=0; i<inFileCount; i++) { 

				String fileLocation = files.get(i);

				// A single null location, or any instrument id that cannot be extracted, abandons
				// filtering and returns the whole original result.
				if (fileLocation == null) {
					return result;
				}

				instr = null;
				try {
					instr = finder.extractInstrumentId(fileLocation);
				} catch (Exception ex) {
					instr = null;
				}

				if (instr == null) {
					return result;
				}

				//we now filter products where instrument is part of the List (INSTRUMENTS_TO_FILTER)
				boolean shouldAddFile = true;
				for(int j=0; j<INSTRUMENTS_TO_FILTER.length && shouldAddFile; j++) {
					if (instr.equalsIgnoreCase(INSTRUMENTS_TO_FILTER[j])) {
						shouldAddFile = false;
					}
				}
				if (shouldAddFile) {
					passedFiles.add(fileLocation);
				}
			}
		} else {
			// Other namespaces keep their file list as is but still get a new EdrResult.
			passedFiles = result.getFiles();
		}

		EdrResult newResult = new EdrResult(result.getRequest(), finder, passedFiles);
		return newResult;
	}


}
