package jpl.mipl.mars.viewer.finder;

import java.io.File;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;

/**
 * Finds a mission's image products (EDRs, and the RDRs made from them)
 * under a root: a local directory or a remote archive.  Created by type
 * through MarsImageFileFinderFactory.
 *
 * @see AbstractMarsImageFileFinder
 */
public interface MarsImageFileFinder extends MissionSpecFileInfo {

	/** The local path separator, for finders building directory paths. */
	public static final String SLASH = File.separator;

	/**
	 * @return the finder type, as named in the finder registry (e.g. MSL_FLAT)
	 */
	public String getType();
	public String getRoot();
	public boolean isLocal();

	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException;
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException;

	public SolRange getSolRange();
	public String formatSol(int sol);

	public String getProductNamespace();
	public String getSourceProductPath(String imagePath) throws FileFinderException;
	public String getEdrThumbnail(String edrPath, List searchList);

	/**
	 * @return the eye type number of an eye letter (L, R, A, S, M, C, G, X, B, N)
	 */
	public int translateEyeStringToType(String eyeStr);

	public int[] getProjectionTypes();
	public int[] getSizeTypes();
	public int[] getGeometryTypes();
	public int[] getEyeTypes();

	public MeshFramework getMeshFramework();
}
