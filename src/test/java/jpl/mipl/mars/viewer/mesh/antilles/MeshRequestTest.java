/*
 * Tests the OPGS Inventor-to-OBJ mesh service. Each test sets the system property that names the
 * converter script, builds the service and calls initialize before asking for metadata. The
 * property is JVM-wide, so it is cleared after every test. The tests check three things: whether
 * the service counts as enabled comes only from the environment variable and the default script,
 * two same-named meshes in different folders each yield their own converted model, and a failing
 * conversion surfaces as an AntillesException.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;

/**
 * The OPGS mesh conversion service (with the converter stand-in of
 * stubs/antilles): off without a converter, an error when conversion fails.
 */
public class MeshRequestTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearScript()
	{
		System.clearProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION);
	}

	protected MslOpgsIv2ObjSimpleService startService() throws Exception
	{
		// The relative path resolves against the working directory, so the tests find the
		// converter only when run from a directory that holds stubs/antilles.
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION,
				new File("stubs/antilles/make_obj_server.py").getAbsolutePath());
		MslOpgsIv2ObjSimpleService service = new MslOpgsIv2ObjSimpleService();
		service.initialize();
		return service;
	}

	@Test
	public void serviceIsOffWithoutConverter() throws Exception
	{
		// The property names a file that does not exist under the temporary folder, so it cannot
		// enable the service.
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION, tmp.getRoot() + "/missing.csh");
		MslOpgsIv2ObjSimpleService service = new MslOpgsIv2ObjSimpleService();
		service.initialize();
		// on only where MIV_MSL_OPGS_ANTILLES_SCRIPT or the OPGS default names a converter
		String env = System.getenv(MslOpgsIv2ObjSimpleService.ENVVAR_SCRIPT_LOCATION);
		File def = new File(MslOpgsIv2ObjSimpleService.DEFAULT_COMMAND_SCRIPT);
		// The expected value recomputes both fallbacks: the variable must name an existing
		// executable file, or else the default script must be one.
		assertEquals(env != null && new File(env).isFile() && new File(env).canExecute()
				|| def.isFile() && def.canExecute(), service.isEnabled());
	}

	@Test
	public void sameNamedMeshesOfTwoFoldersKeepTheirOwnModels() throws Exception
	{
		MslOpgsIv2ObjSimpleService service = startService();
		// The same file name sits in both folders, and the second request must not be answered
		// with the first mesh's model.
		String name = "NLB_414937000XYZ_F0151392NCAM00270M1.iv";
		File first = new File(tmp.newFolder("00021"), name);
		File second = new File(tmp.newFolder("00022"), name);
		Files.write(first.toPath(), ("#Inventor V2.0 ascii\nSeparator {\n Coordinate3 { point [ 0 0 0, 1 0 0, 0 1 0 ] }\n"
				+ " IndexedFaceSet { coordIndex [ 0, 1, 2, -1 ] }\n}\n").getBytes());
		// The second triangle is the first scaled by five, so only its OBJ output holds the vertex
		// line "v 5 0 0".
		Files.write(second.toPath(), ("#Inventor V2.0 ascii\nSeparator {\n Coordinate3 { point [ 0 0 0, 5 0 0, 0 5 0 ] }\n"
				+ " IndexedFaceSet { coordIndex [ 0, 1, 2, -1 ] }\n}\n").getBytes());
		// The first mesh is converted first, so its output already exists when the second is
		// requested.
		service.getMetadata(new MeshReference(null, first.getAbsolutePath()));
		MeshInfo info = service.getMetadata(new MeshReference(null, second.getAbsolutePath()));
		TileInfo tile = info.getTileInfo(info.getTileInfoIds()[0]);
		// Follows the first tile's first level of detail to the location of its converted file,
		// and reads that file as text.
		String model = new String(Files.readAllBytes(new File(tile.getLodInfo(tile.getLodIds()[0]).getLocation()).toPath()));
		assertTrue(model, model.contains("v 5 0 0"));
	}

	@Test
	public void converterFailureIsAnError() throws Exception
	{
		MslOpgsIv2ObjSimpleService service = startService();
		// The name has the .iv extension but the content is not Inventor data, so the converter is
		// reached and fails.
		File notIv = tmp.newFile("MLF_452345678RASLF0030100FHAZ00302M2.iv");
		Files.write(notIv.toPath(), "not a mesh".getBytes());
		try
		{
			service.getMetadata(new MeshReference(null, notIv.getAbsolutePath()));
			throw new AssertionError("expected AntillesException");
		}
		catch (AntillesException expected)
		{
			// Only a message that names errno=1 counts as the expected failure.
			assertTrue(expected.getMessage().contains("errno=1"));
		}
	}
}
