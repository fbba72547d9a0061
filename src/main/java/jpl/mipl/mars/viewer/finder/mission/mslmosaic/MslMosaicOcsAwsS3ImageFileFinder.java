/*
 * Finds MSL mosaic image products kept in an AWS S3 source, with listing done through an
 * MslMosaicAwsS3Service client. The constructor reads the fail-on-error property, runs the auth
 * hook, creates the client for the tree root and tests the connection. queryEdrs formats the
 * requested sol and lists the service's EDR query paths. It keeps names that match the EDR pattern
 * and are of a source type, and can optionally reduce them to the best versions. queryRdrs looks
 * up each EDR's RDRs in the same sol or DOY directory. determineIfSolOrDoy decides from the root's
 * last path segment whether sol or day-of-year mode applies, and that choice drives the sol range,
 * the number formatting and the directory marker used to parse EDR paths.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * An ImageFileFinder for accessing MSL mosaic OCS products stored in an AWS S3 source.
 *
 */
public class MslMosaicOcsAwsS3ImageFileFinder extends MslMosaicImageFileFinder {

    /**
     * Used as the prefix of the IllegalArgumentException messages thrown by getRdrsForEdr.
     */
    private final String className_ = "MslMosaicOcsAwsS3ImageFileFinder";

	/** System property that, when set, overrides whether a missing directory is treated as an error.
	 *  Legal values are true and false, with false being the default (property not set).
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmosaic.ocs.failonerror";

	/**
	 * Value returned by getType to identify this finder type.
	 */
	public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_OCS_S3";

    protected final String slash = "/";
    protected final String path_entry_sol = "sol";
    protected final String path_entry_rdr = "rdr";
    protected final String path_entry_team = "opgs";
    /**
     * Evaluates to "/opgs/rdr/".
     */
    protected final String path_prefix_rdr = slash + path_entry_team + slash + path_entry_rdr + slash;

	/**
	 * When false, a failed listing in getEdrsForSol is logged and skipped; checkOverrides may set
	 * it from the system property. getRdrsForEdr throws on a failed listing whatever this holds.
	 */
	protected boolean _missingDirectoryIsError = false;
	protected boolean _authenticateUser = true;
	/**
	 * Created lazily by whichever of formatSol or formatSolDoy runs first, with that method's
	 * pattern, and reused by both afterwards.
	 */
	protected DecimalFormat _odsSolFormatter;
	protected MslMosaicAwsS3Service _queryInterface;
    protected ThumbnailSelector _thumbnailSelector;

    /**
     * Set by determineIfSolOrDoy; true when the tree root's last path segment parses as an
     * integer.
     */
    protected boolean _doyModeEnabled;
    public static final int SOL_DOY_MIN = 1;
    public static final int SOL_DOY_MAX = 366;
    /**
     * Directory name searched for in EDR paths: "sol" in sol mode, or the numeric root directory
     * name in DOY mode.
     */
    protected String _solOrDoyMarker;

    /**
     * "00000" pads to five digits, so 42 becomes "00042"; "#000" pads to at least three, so 9
     * becomes "009".
     */
    protected static final String FORMAT_SOL = "00000";
    protected static final String FORMAT_DOY = "#000";

    /**
	 * Constructs a new instance.
	 * @param newRoot the path to the initial directory where a product search is to commense; may not be null or an empty string
	 * @throws FileFinderException if an error occurs during initialization of this instance
	 */
	public MslMosaicOcsAwsS3ImageFileFinder(String newRoot) throws FileFinderException {
		// The client must exist before testConnection runs. A failed test aborts construction, so
		// a returned instance has already reached the S3 source once.
		super(newRoot);
		checkOverrides();
		checkAuth();
		createClient();
		testConnection();
    	_thumbnailSelector = new RemoteThumbnailSelector();
	}

	protected void createClient() throws FileFinderException {
		try {
			// A FileFinderException from the client passes through unchanged; any other exception
			// is wrapped with code -3010 and kept as the cause.
			_queryInterface = new MslMosaicAwsS3ServiceBase(_treeRootStr);
		} catch (FileFinderException ffEx) {
			throw ffEx;
		} catch (Exception ex) {
			throw new FileFinderException(ex.getMessage(), -3010, ex);
		}
    }

    protected void testConnection() throws FileFinderException {
      	try {
        		_queryInterface.testConnection();
        } catch (Exception ex) {
        		// Any failure of the connection test is reported as code -3025.
        		throw new FileFinderException("Unable to create a connection to the S3 source", -3025);
        }
    }


    protected void checkOverrides() {
    	// An empty value counts as unset. Boolean.parseBoolean gives true only for "true" in any
    	// case, so a value such as "yes" sets the flag to false.
    	String val = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    	if ( val != null && !val.equals("") ) {
    		boolean bVal = Boolean.parseBoolean(val);
    		_missingDirectoryIsError = bVal;
    	}
    }

    /**
     * Hook with no behaviour here; the constructor calls it before the client is created.
     */
    protected void checkAuth() throws FileFinderException {
    }


	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}


	@Override
	public String extractFilename(String path) {
		String filename = path;
		// "a/b/c.IMG" yields "c.IMG", a path ending in a slash yields "", and a path without a
		// slash is returned whole.
		int index = path.lastIndexOf(slash);
		if ( index != -1 ) {
			filename = path.substring(index + 1);
			if ( filename == null )
				filename = path;
		}
		return filename;
	}


    /**
     * Collects the locations of source-type EDRs for an already formatted sol by listing every
     * query path the service gives for it.
     */
    public List getEdrsForSol(String sol, boolean filterVersion) throws FileFinderException {
    		    String filename = null;
            List edrList = new Vector();     // Makes thread safe copies

            String queryPaths[] = _queryInterface.getEdrQueryPaths(sol);
            for ( int i = 0; i < queryPaths.length; ++i ) {
                List listContents = null;
                String queryPath = queryPaths[i];
                try {
                    listContents = _queryInterface.queryFiles(queryPath);
                } catch (IOException ioEx) {
                    // In strict mode the first listing failure aborts the whole search with code
                    // -3008.
                    if (_missingDirectoryIsError) {
                        throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.", -3008);
                    }
                    System.err.println("Error occurred while querying: " + queryPath);
                    ioEx.printStackTrace();
                    // In lenient mode this path contributes nothing and the loop goes on with the
                    // remaining paths.
                    listContents = null;
                }
                if ( listContents != null ) {
                    for ( int j = 0; j < listContents.size(); j++ ) {

                        FileResource  potentialProduct = (FileResource) listContents.get(j);
                        filename = potentialProduct.getName();
                        // A name is kept only if it matches the EDR pattern, yields an instrument
                        // category without an IllegalArgumentException, and has an image type
                        // accepted by isTypeSource. Its location, not its name, is stored.
                        Matcher matcher = _edrPattern.matcher(filename);
                        if ( matcher.matches() ) {
                                String category = null;
                                try {
                                        category = extractInstrumentCategory(filename);
                                } catch ( IllegalArgumentException iaEx ) {
                                        category = null;
                                }
                                if ( category != null ) {
                                        String type = extractImageType(filename, (short) 0);
                                        if ( isTypeSource(type) )
                                            edrList.add(potentialProduct.getLocation());
                                }
                        }
                    }
                }
            }

            // When filtering is on, the list is reduced by getBestRdrs.
            if ( filterVersion )
                edrList = getBestRdrs(edrList);

            return edrList;

    	}



	/**
	 * Returns RDR locations from the EDR's sol or DOY directory that match an RDR pattern built
	 * from the EDR path. The EDR itself is excluded, and source-type entries are moved ahead
	 * before sorting and version filtering.
	 */
	public List getRdrsForEdr(String edrFile) throws FileFinderException {
	    List workingRdrList = new Vector();  // Makes thread safe copies
        List initialRdrList = new Vector();  // collect matches
        String filename = null;
        String instrument = extractInstrumentCategory(edrFile);
        String type = extractImageType(edrFile, (short) 0);
        boolean sourceThumb = isThumbnail(edrFile);
        isNominal(edrFile);
        // Remove query parameter if there is one

        int queryparamIndex = edrFile.indexOf("?");
        // Strips a query string, so "x/sol/00042/f.IMG?v=1" becomes "x/sol/00042/f.IMG"; the bare
        // path is what gets parsed and what is removed from the final list.
        if (queryparamIndex != -1) {
            String edrFileWithoutParam = edrFile.substring(0, queryparamIndex);
            edrFile = edrFileWithoutParam;
        }

        Pattern pattern = null;
        if ( instrument != null )
            pattern = createRdrPattern(edrFile);
        else
            throw new IllegalArgumentException(className_ + "::getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");




        // With marker "sol", ".../sol/00042/opgs/edr/f.IMG" gives "00042". If no slash follows
        // that segment, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String solOrDoyDir = slash + _solOrDoyMarker + slash;
        int index = edrFile.lastIndexOf(solOrDoyDir);
        if ( index == -1 ) {
            String solOrDoy = _doyModeEnabled ? "doy" : "sol";
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the " + solOrDoy + " from edr path '" + edrFile + "'.");
        }

        String partA = edrFile.substring(index + solOrDoyDir.length());
        index = partA.indexOf(slash);
        String solOrDoyStr = partA.substring(0, index);


   		String queryPaths[] = null;
	  	queryPaths = _queryInterface.getRdrQueryPaths( edrFile, solOrDoyStr );


        for ( int i = 0; i < queryPaths.length; ++i ) {
            String queryPath = queryPaths[i];
            List listContents = null;
            try {
                listContents = _queryInterface.queryFiles(queryPath);
            } catch (IOException ioEx) {
                // Unlike getEdrsForSol, a listing failure here always aborts with code -3008.
                throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.", -3008);
            }
            if ( listContents == null )
                listContents = new ArrayList();

            for ( int j = 0; j < listContents.size(); j++ ) {
                FileResource potentialProduct = (FileResource) listContents.get(j);
                filename = potentialProduct.getName();
                Matcher matcher = pattern.matcher(filename);
                if ( matcher.matches() ) {
                    String category = null;
                    try {
                        category = extractInstrumentCategory(filename);
                    } catch ( IllegalArgumentException iaEx ) {
                        category = null;
                    }
                    if ( category != null )  {
                        initialRdrList.add(potentialProduct.getLocation());
                    }
                }
            }
        }

        // go through initialRdrList list, add matching thumbnail settings
        Iterator it = initialRdrList.iterator();
        while (it.hasNext()) {
            String entry = (String) it.next();
            type = extractImageType(entry, (short) 1);
            // Keeps only RDRs whose thumbnail status equals the EDR's, so a thumbnail EDR is
            // paired only with thumbnail RDRs.
            boolean rdrThumb = isThumbnail(entry);
            if (rdrThumb == sourceThumb) workingRdrList.add(entry);
        }

        // go through initial list, move source rdr to list front          
        int size = workingRdrList.size();
        // Each source-type entry is removed and reinserted at index 0, so the list size stays the
        // same throughout the loop.
        for (int i=0; i<size; ++i) {
            String entry = (String) workingRdrList.get(i);        
            String rdrType = extractImageType(entry, (short) 1);
            if (isTypeSource(rdrType)) {
                workingRdrList.remove(i);
                workingRdrList.add(0, entry);
            }
        }
        sortImageList(workingRdrList);
        // The EDR path is removed from the result because queryRdrs puts it at the head of each
        // list itself.
        List finalList = getBestRdrs(workingRdrList);
        if (finalList.contains(edrFile)) {
            finalList.remove(edrFile);
        }

    	return finalList;
	}


	/**
     * Given a RDR file, this will return the filename of it's "parent".
     * @return string containing a path to an EDR file
     * @throws FileFinderException if an error occurs while searching for the source product
	 */
    @Override
	public String getSourceProductPath( String rdrPath ) throws FileFinderException {
		// A path already of a source type is returned as is. Otherwise products matching an RDR
		// pattern from the file name are searched under the tree root. The first source-type
		// candidate with the same thumbnail and nominal flags is returned, or null if none
		// qualifies.
		String source_path = null;
 		String type = null;
		String instr = null;
		String sol = null;
        String filename = null;
        boolean isRaw = false;
        boolean isThumb = false;
        List sources = null;
        Pattern pattern = null;
        String source = null;
        filename = extractFilename(rdrPath);

        instr = extractInstrument(rdrPath, (short) 1);
        type = extractImageType(rdrPath, (short) 1);
		if ( isTypeSource(type) ) {
			return rdrPath;
		}
		isThumb = isThumbnail(filename);
		isRaw = isNominal(filename);

		source_path = _treeRootStr;
		pattern = createRdrPattern( filename );
		sources = grabMatchingRdr( source_path, pattern );
		if ( sources.size() == 0 ) {
			source = null;
		} else {
			Iterator it = sources.iterator();
			boolean done = false;

			while (!done && it.hasNext()) {
				String otherName = (String) it.next();
				String otherType = extractImageType(otherName, (short) 0);
				if (!isTypeSource(otherType)) continue;
				boolean otherThumb = isThumbnail(otherName);
				boolean otherRaw = isNominal(otherName);

				if (isThumb == otherThumb && isRaw == otherRaw) {
					source = otherName;
					done = true;
				}
			}
		}
		return source;
	}


    @Override
    public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {

    	int solVal = request.getSol();
    	// A sol is rejected with code -3027 only when a range is defined and the sol falls outside
    	// it.
    	if (_solRange.isRangeDefined() && !_solRange.contains(solVal) ) {
    		throw new FileFinderException( "Invalid sol parameter in request: " + solVal, -3027);
    	}

        String sol = formatSol(solVal);

        boolean filterVersion = true;  // default
        // Defaults to true; any non-null value is parsed from its toString, so "TRUE" gives true
        // and "no" gives false.
        Object value = request.getParameter("filterVersions");
        if (value != null) filterVersion = Boolean.parseBoolean(value.toString());

        List solEdrs = getEdrsForSol(sol, filterVersion);
        EdrResult result = new EdrResult(request, this, solEdrs);
        return result;
    }

    @Override
    public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
        List rdrs;
        EdrGroup group = request.getEdrGroup();

        Iterator it = group.iterator();

        // Each EDR gets a list with the EDR itself first, followed by its RDRs from getRdrsForEdr.
        WriteableRdrResult result = new RdrResultBase(request);

        while (it.hasNext()) {
            String edrFile = it.next().toString();
            rdrs = getRdrsForEdr(edrFile);
            rdrs.add(0, edrFile);
            result.addAllRdrs(edrFile, rdrs, false);

        }
        return result;
    }




    /**
     * Sol mode is the default. For "root/x/123/" the trailing slash is stripped and "123" parses,
     * so DOY mode is used with marker "123". For "root/x/sol", or a root without any slash, sol
     * mode stays.
     */
    protected void determineIfSolOrDoy() {
        _doyModeEnabled = false;
        _solOrDoyMarker = path_entry_sol;

        // Where should I look to find out if I'm working in sol or DOY mode?
        String treeRoot = _treeRootStr;
        while ( treeRoot.endsWith(slash) )
            treeRoot = treeRoot.substring(0, treeRoot.length() - 1);

        int lastIndex = treeRoot.lastIndexOf(slash);
        if ( lastIndex != -1 ) {
            // Get the directory name
            String parentDirOnly = treeRoot.substring(lastIndex + 1);
            boolean solIsReallyANumber = false;

            // Try to convert you to a number
            try {
                Integer.parseInt(parentDirOnly);
                solIsReallyANumber = true;
            } catch (NumberFormatException nfEx) {
                solIsReallyANumber = false;
            }

            // If you're a number, then parent was instead converted to doy mode; no "sol" directories exist
            if ( solIsReallyANumber ) {
                _doyModeEnabled = true;
                _solOrDoyMarker = parentDirOnly;
                return;
            }
        }
    }

    // Specifies the range:  Sol/DOY, and its limits
    @Override
    protected void initSolRange() {
        determineIfSolOrDoy();
        // DOY mode allows days 1 to 366 with DOY labels. Sol mode allows 0 to 99999, since 00000
        // is an octal literal for zero.
        _solRange = _doyModeEnabled
           ? new SolRange( SOL_DOY_MIN, SOL_DOY_MAX, 1, true, "DOY", "DOY", "Day of Year" )
           : new SolRange( 00000, 99999, 1, true );
    }


    /**
     * gets string formatted for doy directory
     * eg formats 9 as "009".
     * @param sol sol to format
     * @return gets string formatted for doy directory
     */

    public String formatSolDoy(int sol) {
    		// Integer.MIN_VALUE gives "N/A", and -1 or any value outside 1 to 366 gives "UNK".
    		// Otherwise 9 gives "009" and 123 gives "123".
    		if ( sol == Integer.MIN_VALUE ) {
    			return "N/A";
    		} else if ( sol == -1 ) {
    			return "UNK";
    		} else if ( sol < SOL_DOY_MIN || sol > SOL_DOY_MAX ) {
    			return "UNK";
    		} else {
    			if ( _odsSolFormatter == null ) {
    				_odsSolFormatter = new DecimalFormat(FORMAT_DOY);
    			}
    			String solStr = _odsSolFormatter.format(sol);
    			return solStr;
    		}
    }

    @Override
    public String formatSol(int sol) {
    		if ( sol == Integer.MIN_VALUE ) {
    			return "N/A";
    		} else if ( sol == -1 ) {
    			return "UNK";
    		} else {
                 // In DOY mode the 1 to 366 limits of formatSolDoy apply instead of the sol
                 // limits.
                 if (_doyModeEnabled) {
                   return formatSolDoy(sol);
                 }

    			// Sols outside 0 to 99999 give "UNK"; 42 gives "00042".
    			if ( sol < 00000 || sol > 99999 ) {
    				return "UNK";
    			} else {
    				if ( _odsSolFormatter == null ) {
    					_odsSolFormatter = new DecimalFormat(FORMAT_SOL);
    				}
    				String solStr = _odsSolFormatter.format(sol);
    				return solStr;
    			}
    		}
    }


    // Local paths use the default lookup; remote ones go through the thumbnail selector.
    @Override
    public String getEdrThumbnail(String edrPath, List searchList) {
    	// Local paths use the default lookup; remote ones go through the thumbnail selector.
    	if ( FileResourceUtils.isLocal(edrPath) ) {
    		return super.getEdrThumbnail(edrPath, searchList);
    	} else {
        	return _thumbnailSelector.getEdrThumbnail(this, edrPath, searchList);
    	}
    }



    @Override
	public boolean isLocal() {
	    // Always reports the source as remote.
	    return false;
	}

}
