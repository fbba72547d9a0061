/*
 * Converts one mesh file into a model (.obj) and texture (.png) pair by running an external
 * executable script, then describes the result as a MeshInfo with one tile, one level of detail
 * and one texture. init looks for the script in a system property, then an environment variable,
 * then a fixed default path. Only if one is found does it create a temporary session directory and
 * the map of per-mesh output directories; isEnabled reports whether that setup succeeded.
 * getMetadata finds or creates a subdirectory for the mesh's location and runs the script only
 * when an expected output file is missing. It then checks that both files exist and builds the
 * metadata, so initialize must run before getMetadata.
 */
package jpl.mipl.mars.viewer.mesh.antilles.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.util.SystemCommandExecutor;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

public class MslOpgsIv2ObjSimpleService extends BaseAntillesService {
    /**
     * Checked first by determineScriptLocation, before the environment variable and the built-in
     * default.
     */
    public static final String PROPERTY_SCRIPT_LOCATION = "miv.msl.opgs.antilles.script";
    public static final String PROPERTY_SCRIPT_VERBOSE = "miv.msl.opgs.antilles.script.verbose";
    public static final String ENVVAR_SCRIPT_LOCATION = "MIV_MSL_OPGS_ANTILLES_SCRIPT";

    /**
     * Timestamp pattern appended to the session id, with the fields running from year down to
     * second, separated by dots.
     */
    protected static final String dateFormatStr = "yyyy.MM.dd.HH.mm.ss";
    /**
     * Suffixes concatenated onto the mesh location in buildMetadata to form the tile,
     * level-of-detail and texture ids.
     */
    protected static final String TILE_ID = "tile0";
    protected static final String LOD_ID = "lod0";
    protected static final String TEXTURE_ID = "texture0";

    protected boolean everythingShouldBeInSessionDir;
    /**
     * Keyed by the mesh location string exactly as given, so two spellings of the same path get
     * separate directories; entries are only ever added.
     */
    protected Map<String, File> meshIdToTempDirMap;

    protected String sessionId = null;

    public static final String EXTENSION_PNG = "png";
    public static final String EXTENSION_OBJ = "obj";
    public static final String DEFAULT_SESSION_PREFIX = "mivmesh";
    String sessionPathBase;
    protected File sessionDirectory;
    protected String scriptLocation = null;
    /**
     * Becomes true only after a script was found and the session directory was created; isEnabled
     * returns it.
     */
    protected boolean canDoIt = false;
    protected boolean dumpOutputToStderr = true;
    protected boolean dumpErrorToStderr = true;
    /**
     * When false, a cancelled run falls through and its stdout is still read instead of raising an
     * exception.
     */
    protected boolean throwAntExWhenCancelled = true;
    /**
     * Last fallback for the script path, used only if that file exists and is executable on this
     * machine.
     */
    public static final String DEFAULT_COMMAND_SCRIPT = "/home/mslopgs/tools/sbin/make_obj_server.csh";

    @Override
    public boolean isEnabled() {
        return canDoIt;
    }

    public MslOpgsIv2ObjSimpleService() throws AntillesException {
        super();
    }

    @Override
    public void initialize() throws AntillesException {
        init();
    }

    protected void init() throws AntillesException {
        // we should place everything into a directory rooted at the
        // session dir because the script might write other artifacts
        // of which we wouldn't be aware
        everythingShouldBeInSessionDir = false; // one directory per mesh, under the session dir
        // The map and the session directory must exist before getDirectoryForMesh is called, so
        // they are created here, after the script was found.
        checkOverrides();
        try {
            checkScript();
            if (scriptLocation != null) {
                meshIdToTempDirMap = new HashMap<>();
                initSession();
                createSessionDir();
                canDoIt = true;
            } else {
                // No usable script is not an error: the service is simply disabled and no
                // directory is created.
                canDoIt = false;
            }
        } catch (Exception ex) {
            // Any failure, such as the IOException from createSessionDir, disables the service;
            // only its message is carried into the AntillesException.
            canDoIt = false;
            AntillesException antEx = new AntillesException("Error occurred while initializing service: " + ex.getMessage());
            throw antEx;
        }
    }

    protected void checkOverrides() {
        String propVal = System.getProperty(PROPERTY_SCRIPT_VERBOSE);
        if ((propVal != null) || (Boolean.parseBoolean(propVal))) {
            dumpOutputToStderr = true;
        }
    }

    protected void checkScript() {
        scriptLocation = determineScriptLocation();
    }

    /**
     * Each candidate must be an existing regular file that is executable. A property naming a
     * missing file therefore falls through to the environment variable, and then to the default,
     * instead of failing. The result is an absolute path, or null when none qualifies.
     */
    protected String determineScriptLocation() {
        File file = null;
        // try a property first
        String propVal = System.getProperty(PROPERTY_SCRIPT_LOCATION);
        if (propVal != null) {
            file = new File(propVal);
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        // property not found...try an env var
        String envVal = System.getenv(ENVVAR_SCRIPT_LOCATION);
        if (envVal != null) {
            file = new File(envVal);
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        // env var not found...use default value
        String defVal = DEFAULT_COMMAND_SCRIPT;
        if (defVal != null) {
            file = new File(defVal);
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    protected void initSession() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
        String dateStr = dateFormat.format(now);
        // With user name u, the id is mivmesh, then u, then the formatted timestamp; the user name
        // falls back to "user" when the property is unset.
        String username = System.getProperty("user.name", "user");
        sessionId = DEFAULT_SESSION_PREFIX + username + dateStr;
    }

    protected void createSessionDir() throws IOException {
        try {
            // The session id is only a prefix: Files.createTempDirectory creates the directory
            // under the default temporary location and adds its own generated characters to the
            // name.
            Path path = Files.createTempDirectory(sessionId);
            sessionDirectory = path.toFile();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            sessionDirectory = null;
            // Rethrown so that init wraps it and leaves the service disabled.
            throw ioEx;
        }
    }

    protected File getDirectoryForMesh(String meshLocation) {
        return getDirectoryForMesh(meshLocation, false);
    }

    /**
     * Returns the cached directory for the location, or creates and caches a new one. A null
     * result from creation is not cached, so the next call tries again.
     */
    protected File getDirectoryForMesh(String meshLocation, boolean create) {
        // init sets this flag to false, so the per-mesh branch below is the one used.
        if (everythingShouldBeInSessionDir) {
            // relax!... just use the session dir
            return sessionDirectory;
        }

        // but if everything is not supposed to be in session dir...

        File dir = null;
        // see if we already have a directory for this mesh location
        if (meshIdToTempDirMap.containsKey(meshLocation)) {
            dir = meshIdToTempDirMap.get(meshLocation);
        }

        // if not found, create it
        if (dir == null) {
            dir = createDirectoryForMesh(meshLocation);
            if (dir != null) {
                // remember it for next time
                meshIdToTempDirMap.put(meshLocation, dir);
            }
        }

        return dir;
    }

    /**
     * Names the directory after the last path element, with dots replaced by underscores. For
     * example, /data/foo.v2.iv becomes foo_v2_iv under the session directory. If that name is
     * taken, it tries foo_v2_iv_1, foo_v2_iv_2 and so on until a free name is found.
     */
    protected File createDirectoryForMesh(String meshLocation) {
        File tmpFile = new File(meshLocation);
        String filename = tmpFile.getName();
        filename = filename.replaceAll("\\.", "_");
        String dirname = sessionDirectory + File.separator + filename;
        File tempDir = null;
        tempDir = new File(dirname);
        for (int i = 1; tempDir.exists(); i++) {
            tempDir = new File(dirname + "_" + i);
        }
        if (!tempDir.exists()) {
            boolean mkdirSuccess = tempDir.mkdir();
            // A failed mkdir yields null, which buildWedgeInfo turns into an AntillesException.
            if (!mkdirSuccess) {
                // would have been nice...
                tempDir = null;
            } else {
                // mark directory for deletion on exit
                tempDir.deleteOnExit();
            }
        }
        return tempDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MeshInfo getMetadata(MeshReference wedge) throws AntillesException {
        return buildWedgeInfo(wedge);
    }

    /**
     * Converts the mesh to model and texture files (running the script if
     * they are not present yet) and builds a MeshInfo from them.
     *
     * @param wedge reference to the mesh
     * @return MeshInfo corresponding to the contained data
     * @throws AntillesException if the directory could not be created, the script failed,
     *         or one or more files are found missing (the script completed OK but may not have made the files we expect)
     */
    protected MeshInfo buildWedgeInfo(MeshReference wedge) throws AntillesException {
        MeshInfo result = null;
        String wedgeLocation = wedge.getLocation();
        // create a temporary directory for this mesh (if necessary)
        File directory = getDirectoryForMesh(wedgeLocation, true);
        if (directory == null) {
            throw new AntillesException("Could not create temporary directory for mesh conversion");
        }

        String directoryPath = directory.getAbsolutePath();

        String modelFilename = getModelFilename(wedge);
        String textureFilename = getTextureFilename(wedge);

        // Both outputs are named after the mesh's base name. For example, /x/foo.iv gives foo.obj
        // and foo.png inside the mesh directory.
        String modelPath = directoryPath + File.separator + modelFilename;
        String texturePath = directoryPath + File.separator + textureFilename;

        File modelFile = new File(modelPath);
        File textureFile = new File(texturePath);

        // Existing outputs are reused, so repeated requests for the same location skip the script.
        // If only one of the two files exists, the script runs again.
        boolean shouldRunScript = !modelFile.exists() || !textureFile.exists();
        if (shouldRunScript) {
            runScript(wedgeLocation, directory.getAbsolutePath(), modelFile, textureFile);
        }

        // everything should exist now...the script should have made them
        if (!modelFile.exists()) {
            throw new AntillesException("Model file '" + modelFile.getAbsolutePath() + "' not found!");
        }
        if (!textureFile.exists()) {
            throw new AntillesException("Texture file '" + textureFile.getAbsolutePath() + "' not found!");
        }

        // finally!! build the wedge info object
        result = buildMetadata(wedge, modelPath, texturePath);

        return result;
    }

    /**
     * Runs the script.
     *
     * @param wedgeLocation
     * @param outputDir
     * @param modelFile
     * @param textureFile
     * @throws AntillesException if the script could not be run, returned a non-zero value,
     *         or was cancelled
     */
    protected void runScript(String wedgeLocation, String outputDir, File modelFile, File textureFile) throws AntillesException {
        String scriptOutput = null;
        // The script is called with exactly two arguments: the input mesh location, then the
        // output directory.
        String cmd = getScriptLocation(); // expected to be 3 args: script inputFile outputDir
        String file = wedgeLocation;
        String dir = outputDir;
        List<String> commandList = new ArrayList<String>();
        commandList.add(cmd);
        commandList.add(file);
        commandList.add(dir);

        SystemCommandExecutor executor = new SystemCommandExecutor(commandList);
        // Sentinel value: if executeCommand throws, this value is never examined, and a returned
        // -99 is treated below as cancellation rather than as a script error.
        int returnValue = -99;
        try {
            returnValue = executor.executeCommand();

        } catch (Exception ex) {
            // Failures to launch or wait on the process are wrapped, keeping the command path in
            // the message.
            throw new AntillesException("Error occurred while running '" + cmd + "' : " + ex.getMessage());
        }

        if (returnValue != 0) {
            if (returnValue != -99) {
                // grab the stderr
                StringBuilder errStrBldr = executor.getStandardErrorFromCommand();
                String errStr = errStrBldr.toString();
                // The process's stderr is attached with setErrorLog so callers can show why the
                // conversion failed.
                AntillesException antEx = new AntillesException("Error occurred while running service (errno=" + returnValue + ")");
                antEx.setErrorLog(errStr);
                if (dumpErrorToStderr) {
                    System.err.println("Stderr from running '" + cmd + "' on file\n'" + file + "': \n");
                    System.err.println(errStr);
                }
                throw antEx;
            } else {
                // -99 means it was interrupted!!
                // note...still going into the next section

                AntillesException antEx = new AntillesException("Antilles process was cancelled/interupted");
                // When this flag is false, a cancelled run continues to the stdout handling below
                // as if it had succeeded.
                if (throwAntExWhenCancelled) {
                    throw antEx;
                }
            }
        }
        // return value was 0 or we didn't throw an exception
        // grab the stdout
        StringBuilder outStrBldr = executor.getStandardOutputFromCommand();

        // Stdout is only echoed when dumpOutputToStderr is set; it is neither parsed nor returned.
        scriptOutput = outStrBldr.toString();
        if (dumpOutputToStderr) {
            System.err.println("Stdout from running '" + cmd + "' on file\n'" + file + "': \n");
            System.err.println(scriptOutput);
        }
    }

    /**
     * Ids come from string concatenation with no separator. For location /x/foo.iv the tile id is
     * /x/foo.ivtile0, the level id is /x/foo.ivtile0lod0 and the texture id is /x/foo.ivtexture0.
     * The single model sits at level 0, and the texture is attached to the whole mesh rather than
     * to the tile.
     */
    protected MeshInfo buildMetadata(MeshReference wedge, String modelPath, String texturePath) {
        String wedgeId = wedge.getLocation();

        MeshInfo metadata = new MeshInfo(wedge, wedgeId);

        String tileId = wedgeId + TILE_ID;
        TileInfo tileInfo = new TileInfo(tileId, metadata);

        String tileLodId = tileId + LOD_ID;
        TileLodInfo tileLodInfo = new TileLodInfo(tileLodId, 0, tileInfo);
        tileLodInfo.setLocation(modelPath);

        String textureId = wedgeId + TEXTURE_ID;
        TextureInfo texInfo = new TextureInfo(textureId, texturePath, metadata);

        tileInfo.addLodInfo(tileLodInfo);
        metadata.addTileInfo(tileInfo);
        metadata.setTextureInfo(texInfo);

        return metadata;
    }

    protected String getModelFilename(MeshReference meshRef) {
        String modelName = null;
        // reuse the mesh name
        String location = meshRef.getLocation();
        String rootName = getBasenameNoExtension(location);
        modelName = rootName + "." + EXTENSION_OBJ;
        return modelName;
    }

    protected String getTextureFilename(MeshReference meshRef) {
        String textureName = null;
        // reuse the mesh name
        String location = meshRef.getLocation();
        String rootName = getBasenameNoExtension(location);
        textureName = rootName + "." + EXTENSION_PNG;
        return textureName;
    }

    /**
     * Splits on File.separator and then on the last dot. Examples: /x/foo.iv gives foo, foo gives
     * foo, and a.b.c gives a.b. A location ending in the separator, such as /x/, gives null, and
     * so does a base name ending in a dot, such as foo.
     */
    protected String getBasenameNoExtension(String location) {
        String basename = null;
        int index = location.lastIndexOf(File.separator);
        // A separator in the final position leaves basename null instead of taking an empty name.
        if ((index != -1) && (index != location.length() - 1)) {
            basename = location.substring(index + 1);
        } else if (index == -1) {
            basename = location;
        }

        String rootname = null;
        if (basename != null) {
            index = basename.lastIndexOf(".");
            // Only the last dot counts, so multi-part extensions keep everything before the final
            // one.
            if ((index != -1) && (index != basename.length() - 1)) {
                rootname = basename.substring(0, index);
            } else if (index == -1) {
                rootname = basename;
            }
        }

        return rootname;
    }

    public File getSessionDirectory() {
        return sessionDirectory;
    }

    public String getScriptLocation() {
        return scriptLocation;
    }

    /**
     * Command-line check for one mesh file: exits with status 1 on a wrong argument count, a path
     * that is not a regular file, an initialization error, a disabled service or a conversion
     * error.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Expected the location of an IV file, you bloody fool!");
            System.exit(1);
        }
        String ivFilepath = args[0];
        File file = new File(ivFilepath);
        if (!file.isFile()) {
            System.err.println("Expected the location of an IV file, you bloody fool!");
            System.exit(1);
        }
        MslOpgsIv2ObjSimpleService service = null;
        try {
            service = new MslOpgsIv2ObjSimpleService();
            service.initialize();
        } catch (AntillesException aEx) {
            aEx.printStackTrace();
            System.exit(1);
        }
        if (!service.isEnabled()) {
            System.err.println("Service instance was unsuccessful setting up...quitting.");
            System.exit(1);
        }
        String scriptLocation = service.getScriptLocation();
        System.out.println("Script location = " + scriptLocation);
        File sessionDir = service.getSessionDirectory();
        System.out.println("Session directory = " + sessionDir);

        // Only the getMetadata call is timed, which includes the script run when no cached outputs
        // exist yet.
        long requestTime = System.currentTimeMillis();

        MarsImageFileFinder finder = null;
        // No finder is supplied; the reference is built from the path alone.
        MeshReference meshRef = new MeshReference(finder, ivFilepath);
        MeshInfo metadata = null;
        try {
            metadata = service.getMetadata(meshRef);
        } catch (AntillesException aEx) {
            aEx.printStackTrace();
            System.exit(1);
        }
        long resultTime = System.currentTimeMillis();

        // Visits every tile and level of detail, reporting whether each model file exists and, if
        // so, its size in bytes.
        String[] tileIds = metadata.getTileInfoIds();
        for (String tileId : tileIds) {
            TileInfo tileInfo = metadata.getTileInfo(tileId);
            String[] lodIds = tileInfo.getLodIds();
            for (String lodId : lodIds) {
                TileLodInfo lodInfo = tileInfo.getLodInfo(lodId);
                String lodLocation = lodInfo.getLocation();
                File modelFile = new File(lodLocation);
                boolean modelExists = modelFile.isFile();
                if (!modelExists) {
                    System.err.println("Model file DOES not exist: " + lodLocation);
                } else {
                    System.out.println("Model file exists: " + lodLocation + " with size " + modelFile.length() + " bytes");
                }
                String mesg = (modelExists ? "Model file exists: " : "Model file DOES NOT exist: ");
                System.out.println(mesg + lodLocation);
            }
        }

        // buildMetadata always sets a texture, so texInfo is not null on this path.
        TextureInfo texInfo = metadata.getTextureInfo();
        String texLocation = texInfo.getLocation();
        File texFile = new File(texLocation);
        boolean texExists = texFile.isFile();
        if (!texExists) {
            System.err.println("Texture file DOES not exist: " + texLocation);
        } else {
            System.out.println("Texture file exists: " + texLocation + " with size " + texFile.length() + " bytes");
        }

        long processTime = resultTime - requestTime;
        // Converts milliseconds to seconds; for example, 2500 ms prints as 2.5 seconds.
        double processTimeS = processTime / 1000.0;
        System.out.println("Processing time: " + processTimeS + " seconds");

    }

}
