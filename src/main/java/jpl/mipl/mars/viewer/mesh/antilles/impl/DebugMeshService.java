/*
 * Answers every mesh request with one fixed model and texture file pair while optionally delaying
 * calls. At initialization, system properties can pin absolute model and texture paths and set the
 * waits. getMetadata records the parent directory of each existing wedge location. It then builds
 * a MeshInfo with one tile, one LOD and one texture, whose locations come from getLodFile and
 * getTextureFile; those prefer the pinned paths and otherwise search the recorded directories.
 * getTexture and getTileLodData pass that info to the inherited sceneLoader, and initialize must
 * run first because it creates the directory list.
 */
package jpl.mipl.mars.viewer.mesh.antilles.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

public class DebugMeshService extends BaseAntillesService {
	/**
	 * Upper bound on remembered directories; when exceeded, the oldest entries are dropped first.
	 */
	protected static int MAX_DIR_CACHE_SIZE = 16;
	protected List<String> cachedDirectories;
	
	protected String debug_base_name = "FLA_399365049RASLF0030100FHAZ00302M7";
	protected String debug_model_name = debug_base_name+".obj";
	protected String debug_texture_name = debug_base_name+".png";
	protected String debug_model_subdir = "antilles";
	protected String debug_texture_subdir = "antilles";
	/**
	 * Path appended to each cached directory by getFirstMatch, used only while the matching
	 * fullpath field is null.
	 */
	protected String debug_model_path = null;
	protected String debug_texture_path = null;
	/**
	 * When non-null, returned directly and no directory search happens.
	 */
	protected String debug_model_fullpath = null;
	protected String debug_texture_fullpath = null;
	protected String overriding_dir = null;
	
	//any positive value will cause the thread to sleep for that (number of millis)
	protected long artificialMetaWait = -1;
	protected long artificialDataWait = -1;
	
	@Override
	public void initialize() throws AntillesException {
		this.init();
	}

	/**
	 * Properties are read before the cache list is created, and calling this again replaces the
	 * list, so previously recorded directories are forgotten.
	 */
	protected void init() {
		this.checkProperties();
		this.cachedDirectories = new ArrayList<String>();
	}
	
	protected void checkProperties() {
		this.initTestDataLocation();
		this.initWait();
	}
	
	/**
	 * The explicit file properties win; the data directory only fills a fullpath still null and
	 * otherwise just changes the search path.
	 */
	protected void initTestDataLocation() {
		String modelLocation = System.getProperty("miv.debug.mesh.model");
		String textrLocation = System.getProperty("miv.debug.mesh.texture");
		if(modelLocation != null) {
			File file = new File(modelLocation);
			if(file.isFile()) {
				this.debug_model_fullpath = file.getAbsolutePath();
			}
		}
		if(textrLocation != null) {
			File file = new File(textrLocation);
			if(file.isFile()) {
				this.debug_texture_fullpath = file.getAbsolutePath();
			}
		}
		
		// With no data directory, the default is the separator-wrapped subdirectory, so the search
		// path becomes e.g. "/antilles//" plus the model name, and File collapses the doubled
		// separator when joined to a cached directory.
		String locationOfFiles = File.separator + debug_model_subdir + File.separator;
		String propName = System.getProperty("miv.debug.mesh.data.dir");	
		if(propName != null) {
			File testFile = new File(propName);
			if(testFile.isDirectory()) {
				locationOfFiles = testFile.getAbsolutePath();
				File modelFile = new File(testFile, debug_model_name);
				if(this.debug_model_fullpath == null && modelFile.isFile()) {
					this.debug_model_fullpath = modelFile.getAbsolutePath();
				}
				File textrFile = new File(testFile, debug_texture_name);
				if(this.debug_texture_fullpath == null && textrFile.isFile()) {
					this.debug_texture_fullpath = textrFile.getAbsolutePath();
				}
			}
		}
		this.debug_model_path = locationOfFiles+File.separator+debug_model_name;
		this.debug_texture_path = locationOfFiles+File.separator+debug_texture_name;
	}
	
	/**
	 * Seconds become milliseconds. The shared value applies only if above zero, while the specific
	 * values accept zero and override it: wait.sec=3 with meta.wait.sec=0 gives a meta wait of 0
	 * and a data wait of 3000. An unparsable value leaves the setting unchanged.
	 */
	protected void initWait() {
		String propValue = System.getProperty("miv.debug.wait.sec");
		int val = -1;
		if(propValue != null) {
			val = -1;
			try {
				val = Integer.parseInt(propValue);
			} catch(Exception ex) {
				val = -1;
			}
			if(val > 0) {
				long sharedWait = val*1000;
				artificialMetaWait = sharedWait;
				artificialDataWait = sharedWait;
			}
		}
		propValue = System.getProperty("miv.debug.meta.wait.sec");
		if(propValue != null) {
			val = -1;
			try {
				val = Integer.parseInt(propValue);
			} catch(Exception ex) {
				val = -1;
			}
			if(val >= 0) {
				artificialMetaWait = val*1000;
			}
		}
		propValue = System.getProperty("miv.debug.data.wait.sec");
		if(propValue != null) {
			val = -1;
			try {
				val = Integer.parseInt(propValue);
			} catch(Exception ex) {
				val = -1;
			}
			if(val >= 0) {
				artificialDataWait = val*1000;
			}
		}
	}

	@Override
	public MeshInfo getMetadata(MeshReference wedge) {
		// Returns before caching, so without a loader no directory is recorded.
		if(sceneLoader == null) { return null; }
		// Must precede buildInfo so the requested wedge's own directory is already searchable.
		this.cacheDirectory(wedge.getLocation());
		MeshInfo info = this.buildInfo(wedge);
		this.checkWait(artificialMetaWait);
		return info;
	}

	protected void checkWait(long waitVal) {
		// Zero or negative disables the delay; an interrupted sleep is swallowed.
		if(waitVal <= 0) { return; }
		try {
			Thread.sleep(waitVal);
		} catch(Exception ex) {}	
	}
	
	/**
	 * Only an existing location contributes its parent, duplicates are skipped, and the list is
	 * then trimmed from index 0 down to MAX_DIR_CACHE_SIZE.
	 */
	protected void cacheDirectory(String location) {
		File file = new File(location);
		if(file.exists()) {
			File parent = file.getParentFile();
			String parentStr = parent.toString();
			if(!this.cachedDirectories.contains(parentStr)) {
				this.cachedDirectories.add(parentStr);
			}
		}
		while(this.cachedDirectories.size() > MAX_DIR_CACHE_SIZE) {
			this.cachedDirectories.remove(0);
		}
	}
	/**
	 * The reference contributes only its location; tile, LOD and texture ids are fixed, and the
	 * LOD or texture location is null if no file was found.
	 */
	protected MeshInfo buildInfo(MeshReference ref) {
		String location = ref.getLocation();
		MeshInfo wedgeInfo = new MeshInfo(ref, location);
		TileInfo tile = new TileInfo("tile_1", wedgeInfo);
		TileLodInfo lod = new TileLodInfo("lod_1", 1000, tile);
		String modelLocation = this.getLodFile(null);
		lod.setLocation(modelLocation);
		tile.addLodInfo(lod);
		wedgeInfo.addTileInfo(tile);
		
		String texLocation = this.getTextureFile(null);
		TextureInfo textInfo = new TextureInfo("texture_1", texLocation, wedgeInfo);
		wedgeInfo.setTextureInfo(textInfo);
		return wedgeInfo;
	}

	/**
	 * The identifier is ignored, so every LOD resolves to the same file.
	 */
	public String getLodFile(MeshWedgeTileLodIdentifier lodIdentifier) {

		if(this.debug_model_fullpath != null) {
			return this.debug_model_fullpath;
		}
		String resultLocation = this.getFirstMatch(this.debug_model_path);
		return resultLocation;
	}

	public String getTextureFile(MeshWedgeTileLodIdentifier lodIdentifier) {
		if(this.debug_texture_fullpath != null) {
			return this.debug_texture_fullpath;
		}
		String resultLocation = null;
		resultLocation = this.getFirstMatch(this.debug_texture_path);
		return resultLocation;
	}
	
	/**
	 * Directories are tried in insertion order, oldest first; the first existing file wins, and an
	 * empty cache gives null.
	 */
	protected String getFirstMatch(String filepath) {
		String resultLocation = null;
		Iterator<String> dirIt = this.cachedDirectories.iterator();
		
		while(dirIt.hasNext() && resultLocation == null) {
			String curDir = dirIt.next();
			String curAttempt = curDir + File.separator + filepath;
			File curAttFile = new File(curAttempt);
			if(curAttFile.isFile()) {
				resultLocation = curAttFile.getAbsolutePath();
			}
		}
		return resultLocation;
	}

	@Override
	public ISceneTexture getTexture(TextureInfo textureInfo) throws AntillesException {
		// The delay runs before the loader check, so even a call returning null sleeps.
		this.checkWait(artificialDataWait);
		if(this.sceneLoader == null) {return null; }
		
		ISceneTexture sceneTexture = null;
		try {
			sceneTexture = sceneLoader.loadTexture(textureInfo);
		} catch(Exception ex) {
			// Only the message is kept; the original exception is not chained.
			throw new AntillesException("Could not load texture: " + ex.getMessage());
		}
		return sceneTexture;
	}

	@Override
	public ISceneModel getTileLodData(TileLodInfo tileLodInfo) throws AntillesException {
		this.checkWait(artificialDataWait);
		if(this.sceneLoader == null) {return null; }
		
		ISceneModel sceneModel = null;
		try {
			
			sceneModel = sceneLoader.loadModel(tileLodInfo);
		} catch(Exception ex) {
			// Unlike texture failures, the stack trace is printed and the exception class name is
			// added to the message.
			ex.printStackTrace();
			throw new AntillesException("Could not load model: " + ex.getMessage() + "["+ex.getClass().getName()+"]");
		}
		return sceneModel;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
