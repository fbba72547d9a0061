package jpl.mipl.mars.viewer.mesh;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme3.bounding.BoundingBox;

import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystemScene;

/**
 * The mesh tab's flow: an MSL ODS finder with the OPGS mesh framework, a mesh
 * node activated as MeshSetPanel does it, converted and drawn by jME (Mesa's
 * OpenGL under Xvfb).
 */
public class MeshSceneTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@AfterClass
	public static void stopRendering()
	{
		RenderSystem rs = RenderSystemFactory.getRenderSystem();
		if (rs instanceof JmeRenderSystem)
		{
			((JmeRenderSystem) rs).getApplication().stop();
		}
		System.clearProperty("msl.mesh.framework");
		System.clearProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION);
	}

	@Test
	public void activatedMeshIsConvertedAndDrawn() throws Exception
	{
		System.setProperty("msl.mesh.framework", "opgsops");
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION,
				new File("stubs/antilles/make_obj_server.py").getAbsolutePath());
		File rdr = tmp.newFolder("00021", "opgs", "rdr", "ncam");
		File iv = new File(rdr, "NLB_414937000XYZ_F0151392NCAM00270M1.iv");
		Files.write(iv.toPath(), ("#Inventor V2.0 ascii\nSeparator {\n"
				+ " Coordinate3 { point [ 0 0 0, 2 0 0, 2 2 0, 0 2 0, 1 1 2 ] }\n"
				+ " IndexedFaceSet { coordIndex [ 0, 1, 4, -1, 1, 2, 4, -1, 2, 3, 4, -1, 3, 0, 4, -1 ] }\n}\n")
				.getBytes());

		MslOdsImageFileFinder finder = new MslOdsImageFileFinder(tmp.getRoot().getPath());
		MeshManager manager = MeshManager.getInstance();
		manager.setFileFinder(finder);
		RenderSystem rs = RenderSystemFactory.getRenderSystem();
		assertTrue("a jME render system", rs instanceof JmeRenderSystem);
		assertTrue(manager.isEnabled());

		// as in MIV, where the user picks a mesh well after the finder started jME
		long end = System.currentTimeMillis() + 30000;
		while (((JmeRenderSystem) rs).getApplication().getAssetManager() == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		new RdrMeshNode(null, finder, iv.getPath()).requestActivation();

		JmeRenderSystemScene scene = (JmeRenderSystemScene) rs.getScene();
		BoundingBox bound = null;
		while (System.currentTimeMillis() < end)
		{
			if (scene.getChildCount() > 0 && scene.getBoundingVolume() instanceof BoundingBox)
			{
				bound = (BoundingBox) scene.getBoundingVolume();
				if (bound.getXExtent() > 0.5f)
				{
					break;
				}
			}
			Thread.sleep(100);
		}
		assertTrue("the mesh is in the scene", bound != null && bound.getXExtent() > 0.5f);
		// the pyramid is 2 x 2 x 2, whatever axes the wedge is turned to
		float largest = Math.max(bound.getXExtent(), Math.max(bound.getYExtent(), bound.getZExtent()));
		assertTrue(largest > 0.9f && largest < 1.1f);
	}
}
