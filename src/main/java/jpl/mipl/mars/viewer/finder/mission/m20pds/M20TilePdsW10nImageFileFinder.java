/*
 * Finds Mars 2020 tile image products over PDS w10n. It reuses the parent finder but swaps in
 * tile-specific group identification, best-of key generation and filename regexes. createClient
 * connects the finder to a tile session service on the tree root URL. getEdrRegex builds the EDR
 * filename pattern lazily from the extension regex and caches it.
 */
package jpl.mipl.mars.viewer.finder.mission.m20pds;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.m20.M20TileBestOfKeyGenerator;
import jpl.mipl.mars.viewer.finder.mission.m20.M20TileFilenameRegex;
import jpl.mipl.mars.viewer.finder.mission.m20.M20TileGroupIdentifier;

public class M20TilePdsW10nImageFileFinder extends M20PdsW10nImageFileFinder {
    private final String className_ = M20TilePdsW10nImageFileFinder.class.getName();
    public static final String TYPE_IDENTIFIER = "M20_TILE_PDS";

	public M20TilePdsW10nImageFileFinder(String newRoot) throws FileFinderException {
		super(newRoot);
        // Assigned after super(newRoot) returns, so these replace any identifier or generator the
        // parent constructor installed.
        _groupIdentifier = new M20TileGroupIdentifier(this);
        _bestOfKeyGen = new M20TileBestOfKeyGenerator(this);
	}

	@Override
	public String getType() {
		return (TYPE_IDENTIFIER);
	}

	@Override
	protected void createClient() throws FileFinderException {
		try {
			_queryInterface = new M20TilePdsW10nSessionFileSystemService(_treeRootUrl);
		} catch (Exception ex) {
			// Any failure while building the service is rethrown as a FileFinderException that
			// keeps the original message and cause.
			throw (new FileFinderException(ex.getMessage(),
					                       -3010,
					                       ex));
		}
	}

	@Override
	protected void checkOverrides() {
		// Nothing to check for tile products
	}
	@Override
	protected String getCameraSpecRegexStr(String filename) {
		return M20TileFilenameRegex.getCameraSpecRegexStr(filename);
	}
	@Override
	public String getEdrRegex() {
		// Built on the first call only and then reused, so the extension regex is read once; later
		// changes to it are not picked up.
		if (instanceEdrRegex == null) {
			String extensionRegex = getEdrExtensionRegex();
			instanceEdrRegex = "[A-Z]{2}\\w\\w\\w{4}\\w[0-9_]{10}" +
					           "\\w\\p{Digit}{3}[A-Z]{3}\\w\\w\\w{3}\\w{4}" +
					           "\\w{9}\\w{3}_\\w\\w{2}\\w\\w{2}." + extensionRegex;
		}
		return (instanceEdrRegex);
	}
}
