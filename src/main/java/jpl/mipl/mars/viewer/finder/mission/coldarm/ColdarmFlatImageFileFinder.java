/*
 * Finds image products in a flat mission directory, where every product sits directly under the
 * tree root. EDRs are the source-type images with geometry type 0, and the RDRs for an EDR are the
 * root entries that match a pattern built from that EDR's path. queryEdrs calls getEdrs, which can
 * narrow the list with the best-of version filter. queryRdrs calls getRdrsForEdr for each EDR in
 * the group and records each list with its EDR first. getSourceProductPath maps a derived product
 * back to the source image that agrees with it on raw geometry.
 */
package jpl.mipl.mars.viewer.finder.mission.coldarm;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class ColdarmFlatImageFileFinder extends ColdarmImageFileFinder {
	public static final String TYPE_IDENTIFIER = "COLDARM_FLAT";
	/**
	 * Platform separator used to join the tree root with a listed file name.
	 */
	protected final String slash = File.separator;

	public ColdarmFlatImageFileFinder(String newRoot)
			throws FileFinderException {
		super(newRoot);
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	public List getEdrs(boolean filterVersion) throws FileFinderException {
		String [] contents = null;
		String filename = null;
		Matcher matcher = null;
		List edrList = new Vector();
		
		contents = _treeRoot.list();
		for (int j=0; j < contents.length; j++) {
			filename = contents[j];
			matcher = _edrPattern.matcher(filename);
			if (matcher.matches()) {
				int geoType = extractGeometryType(filename);
				String type = extractImageType(filename, (short)0);
				boolean isSource = isTypeSource(type);
				// Geometry type 0 counts as nominal, and an entry becomes an EDR only when it is
				// both a source type and nominal.
				boolean isNominal = (geoType == 0 ? true : false);
				
				if (isSource && isNominal) {
					String filepath = _treeRootStr + slash + filename;
					filepath = removeRedundantSlashes(filepath);
					edrList.add(filepath);
				}
			}
		}
		
		//  apply sequence filtering ('best of' algo) if requested.
		if (filterVersion) {
			// The scanned list is replaced by whatever getBestRdrs returns, so callers get that
			// result rather than the raw scan.
			edrList = getBestRdrs(edrList);
		}
		return edrList;
	}


	public List getRdrsForEdr(String edrFile) throws FileFinderException {
		List rdrList = new Vector();
		String instrument = extractInstrument(edrFile, (short)0);
		Pattern pattern = null;
		// Fails before any directory search when no instrument can be read from the path.
		if (instrument == null) {
			throw new IllegalArgumentException("ColdarmFlatImageFileFinder::getRdrsForEdr(): Could not extract the instrument type from edr path '" + edrFile + "'.");
		}
		pattern = createRdrPattern(edrFile);
		
		List grabbedRdrs = grabMatchingRdr(_treeRootStr, pattern);
		//  fixup any something//something in path...
		Iterator it = grabbedRdrs.iterator();
		while (it.hasNext()) {
			String entry = (String)it.next();
			// Collapses each run of forward slashes to one, so 'root//x///y' becomes 'root/x/y';
			// the next line does the same for runs of backslashes.
			entry = entry.replaceAll("/++", "/");
			entry = entry.replaceAll("\\\\++", "\\\\");
			rdrList.add(entry);
		}

		//  take the source if we found one and move to the front
		int size = rdrList.size();
		// size stays fixed because each move removes one entry and reinserts it, so the list
		// length never changes; a source found at index 3 goes to index 0 and entries 0 to 2 shift
		// to 1 to 3, while the loop carries on at index 4.
		for (int i=0; i<size; i++) {
			String entry = (String)rdrList.get(i);
			String rdrType = extractImageType(entry, (short)1);
			if (isTypeSource(rdrType)) {
				//  remove and put on front.
				rdrList.remove(i);
				rdrList.add(0,entry);
			}
		}
		
		//  Strip any instance of the EDR...
		if (rdrList.contains(edrFile)) {
			rdrList.remove(edrFile);
		}

		return rdrList;
	}


	@Override
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
		String source_path = null;
		String type = null;
		String instr = null;
		String sol = null;
		String filename = null;
		boolean isRaw = false;
		List sources = null;
		Pattern pattern = null;
		String source = null;
		
		filename = extractFilename(rdrPath);
		instr = extractInstrument(rdrPath, (short)1);
		type = extractImageType(rdrPath, (short)1);
		// A source product is its own source, so no search is needed.
		if (isTypeSource(type)) {
			//already pointing to source, return it.
			return rdrPath;
		}
		int geoType = extractGeometryType(rdrPath);
		// Raw means geometry type 0, and the chosen source must agree with the input on this.
		isRaw = geoType == 0 ? true : false;
		
		source_path = _treeRootStr;
		pattern = createRdrPattern(filename);
		sources = grabMatchingRdr(source_path, pattern);
		
		if (sources.size() == 0) {
			//  none found, return null...
			source = null;
		} else {
			//  take the first source with the same geometry type...
			Iterator it = sources.iterator();
			boolean done = false;
			// Takes the first qualifying candidate in the order grabMatchingRdr returns them; if
			// no candidate is both a source and geometry-matched, the result stays null.
			while (!done && it.hasNext()) {
				String otherName = (String)it.next();
				String otherType = extractImageType(otherName, (short)0);
				if (isTypeSource(otherType)) {
					// grab the raw|eng type of the rdr (depending on type of edr)
					int otherGeoType = extractGeometryType(otherName);
					boolean isOtherRaw = otherGeoType == 0 ? true : false;
					if (isRaw == isOtherRaw) {
						source = otherName;
						done = true;
					}
				}
			}
		}

		return source;
	}


	@Override
	public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
		boolean filterVersion = true;
		// With the parameter absent, filtering stays on; any value whose text is not 'true'
		// (ignoring case) turns it off, so 'yes' gives false.
		Object value = request.getParameter("filterVersions");
		if (value != null) {
			filterVersion = Boolean.parseBoolean(value.toString());
		}

		List edrList = getEdrs(filterVersion);
		List edrs = removeRedundantSlashes(edrList);
		EdrResult result = new EdrResult(request, this, edrs);
		return result;
	}

	@Override
	public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
		EdrGroup group = request.getEdrGroup();
		Iterator it = group.iterator();
		WriteableRdrResult result = new RdrResultBase(request);
		
		while (it.hasNext()) {
			// The string form of each group element is used as the EDR path.
			String edrFile = it.next().toString();
			List rdrList = getRdrsForEdr(edrFile);
			//  add the EDR to the head of the RDR list.  Do before removing
			//  redundant slashes so resulting string is as expected.
			rdrList.add(0, edrFile);
			List rdrs = removeRedundantSlashes(rdrList);
			result.addAllRdrs(edrFile, rdrs, false);
		}
		return result;
	}

}
