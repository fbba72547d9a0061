/*
 * Lays out an MSL ODS directory holding one Inventor mesh, points the mesh manager at a finder for
 * it and activates the mesh as a node, then waits for jME to put it in the scene and checks its
 * size. It then shows the render panel in a frame and counts painted pixels until enough are seen.
 * The asset manager wait and the scene wait share one 30 second deadline, and the pixel wait has
 * its own; the system properties set at the start are cleared after the class.
 */
package jpl.mipl.mars.viewer.mesh;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme3.bounding.BoundingBox;
import com.jme3.system.awt.AwtPanel;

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

	/**
	 * Stops the jME application behind the render system and clears the properties the test set,
	 * so later classes start without them.
	 */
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
		// Selects the OPGS mesh framework and the conversion script it runs, before the finder or
		// manager is created.
		System.setProperty("msl.mesh.framework", "opgsops");
		System.setProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_LOCATION,
				new File("stubs/antilles/make_obj_server.py").getAbsolutePath());
		// Nested sol, opgs, rdr and ncam folders under the temporary root that the ODS finder is
		// given.
		File rdr = tmp.newFolder("00021", "opgs", "rdr", "ncam");
		File iv = new File(rdr, "NLB_414937000XYZ_F0151392NCAM00270M1.iv");
		// A square pyramid: base corners from 0 to 2 at z = 0 and apex (1, 1, 2), with four
		// triangular sides, each closed by -1.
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
		// The asset manager stays null until the jME application has started; it is polled every
		// 100 ms.
		while (((JmeRenderSystem) rs).getApplication().getAssetManager() == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		new RdrMeshNode(null, finder, iv.getPath()).requestActivation();

		JmeRenderSystemScene scene = (JmeRenderSystemScene) rs.getScene();
		BoundingBox bound = null;
		// Polls until the scene has a child and a box bound whose x half-extent passes 0.5, which
		// the mesh (half-extent 1) meets and an empty or tiny bound does not.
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
		// Extents are half-widths, so the 2 unit pyramid gives 1 on its widest axes however it is
		// rotated.
		assertTrue(largest > 0.9f && largest < 1.1f);

		// on screen the mesh shows its texture's own grey (the stand-in's 128), not a darker one
		JFrame frame = new JFrame();
		// The frame is built on the Swing event thread, and invokeAndWait returns only after it is
		// visible.
		SwingUtilities.invokeAndWait(() -> { frame.add(rs.getPanel()); frame.setSize(500, 400); frame.setVisible(true); });
		AwtPanel panel = null;
		// The AwtPanel that jME draws into is taken from the children of the application's view
		// component; if there are several, the last one is used.
		for (Component c : ((Container) ((JmeRenderSystem) rs).getApplication().getViewComponent()).getComponents())
			if (c instanceof AwtPanel)
				panel = (AwtPanel) c;
		int grey = 0, other = 0;
		end = System.currentTimeMillis() + 30000;
		// Repaints and recounts every 200 ms until at least 100 mesh pixels are seen.
		while (grey + other < 100 && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			panel.paint(g);
			g.dispose();
			// The counts restart for each capture, so only the last capture decides the assertion.
			grey = other = 0;
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
				{
					int rgb = image.getRGB(x, y) & 0xffffff;
					if (rgb == 0x998066 || rgb == 0) // the background (0.6, 0.5, 0.4), or not drawn yet
						continue;
					// A pixel counts as grey when all three channels equal its blue byte and that
					// value lies within 3 of 128.
					if (rgb == (rgb & 0xff) * 0x010101 && Math.abs((rgb & 0xff) - 128) <= 3)
						grey++;
					else
						other++;
				}
		}
		frame.dispose();
		// Requires at least 100 grey pixels and fewer than a tenth as many of any other colour.
		assertTrue("mesh pixels of grey 128: " + grey + ", others: " + other, grey >= 100 && other < grey / 10);
	}
}
