package jpl.mipl.mars.viewer.mesh.antilles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme3.scene.Spatial;

import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskPercent;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeSceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.DefaultDesktopAssetManagerRef;

/**
 * An .iv mesh product goes through the OPGS conversion service (with the
 * converter stand-in of stubs/antilles) and the request manager, and its model
 * and texture are loaded by the jME scene loader.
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

	protected File writeMesh() throws Exception
	{
		File iv = tmp.newFile("MLF_452345678RASLF0030100FHAZ00302M1.iv");
		Files.write(iv.toPath(), ("#Inventor V2.0 ascii\nSeparator {\n"
				+ " Coordinate3 { point [ 0 0 0, 1 0 0, 1 1 0, 0 1 0 ] }\n"
				+ " TextureCoordinate2 { point [ 0 0, 1 0, 1 1, 0 1 ] }\n"
				+ " IndexedFaceSet { coordIndex [ 0, 1, 2, -1, 0, 2, 3, -1 ] }\n}\n").getBytes());
		return iv;
	}

	protected MslOpgsIv2ObjSimpleService startService() throws Exception
	{
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION,
				new File("stubs/antilles/make_obj_server.py").getAbsolutePath());
		MslOpgsIv2ObjSimpleService service = new MslOpgsIv2ObjSimpleService();
		service.initialize();
		return service;
	}

	@Test
	public void convertsMeshToModelAndTexture() throws Exception
	{
		MslOpgsIv2ObjSimpleService service = startService();
		assertTrue(service.isEnabled());

		File iv = writeMesh();
		MeshInfo info = service.getMetadata(new MeshReference(null, iv.getAbsolutePath()));

		String[] tiles = info.getTileInfoIds();
		assertEquals(1, tiles.length);
		TileInfo tile = info.getTileInfo(tiles[0]);
		String objPath = tile.getLodInfo(tile.getLodIds()[0]).getLocation();
		assertTrue(objPath.endsWith("MLF_452345678RASLF0030100FHAZ00302M1.obj"));
		List<String> lines = Files.readAllLines(new File(objPath).toPath());
		assertEquals(4, lines.stream().filter(l -> l.startsWith("v ")).count());
		assertEquals(2, lines.stream().filter(l -> l.startsWith("f ")).count());
		assertTrue(new File(info.getTextureInfo().getLocation()).isFile());
	}

	@Test
	public void serviceIsOffWithoutConverter() throws Exception
	{
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION, tmp.getRoot() + "/missing.csh");
		MslOpgsIv2ObjSimpleService service = new MslOpgsIv2ObjSimpleService();
		service.initialize();
		// only when neither the setting, MIV_MSL_OPGS_ANTILLES_SCRIPT nor the OPGS default is there
		if (System.getenv(MslOpgsIv2ObjSimpleService.ENVVAR_SCRIPT_LOCATION) == null
				&& !new File(MslOpgsIv2ObjSimpleService.DEFAULT_COMMAND_SCRIPT).exists())
		{
			assertFalse(service.isEnabled());
		}
	}

	@Test
	public void converterFailureIsAnError() throws Exception
	{
		MslOpgsIv2ObjSimpleService service = startService();
		File notIv = tmp.newFile("MLF_452345678RASLF0030100FHAZ00302M2.iv");
		Files.write(notIv.toPath(), "not a mesh".getBytes());
		try
		{
			service.getMetadata(new MeshReference(null, notIv.getAbsolutePath()));
			throw new AssertionError("expected AntillesException");
		}
		catch (AntillesException expected)
		{
			assertTrue(expected.getMessage().contains("errno=1"));
		}
	}

	@Test
	public void requestManagerDeliversModelAndTexture() throws Exception
	{
		MslOpgsIv2ObjSimpleService service = startService();
		service.setSceneLoader(new JmeSceneLoader(new DefaultDesktopAssetManagerRef()));

		final List<Object> delivered = new CopyOnWriteArrayList<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		AntillesRequestManager manager = new AntillesRequestManager();
		manager.setAntillesService(service);
		manager.addListener(new AntillesRequestListener()
		{
			public void meshComplete(MeshReference reference) { done.countDown(); }
			public void meshCancelled(MeshReference reference) { }
			public void meshProgress(MeshReference reference, double percent, String mesg) { }
			public void meshError(MeshReference reference, String errMsg) { delivered.add(errMsg); done.countDown(); }
			public void metadataReady(MeshInfo metadata) { delivered.add(metadata); }
			public void modelReady(ISceneModel model) { delivered.add(model); }
			public void textureReady(ISceneTexture texture) { delivered.add(texture); }
		});

		MeshReference ref = new MeshReference(null, writeMesh().getAbsolutePath());
		manager.requestMesh(ref);
		assertTrue(done.await(30, TimeUnit.SECONDS));

		assertEquals(3, delivered.size());
		ISceneModel model = (ISceneModel) delivered.stream().filter(o -> o instanceof ISceneModel).findFirst().get();
		assertTrue(model.getScene() instanceof Spatial);
		assertNotNull(delivered.stream().filter(o -> o instanceof ISceneTexture).findFirst().orElse(null));
		TaskPercent task = manager.getTaskManager().getTask(ref.toString());
		assertTrue(task.isDone());
	}
}
