package jpl.mipl.jade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jpl.mipl.mars.viewer.image.VicarTestFiles;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SimpleOverlayer, LessSimpleOverlayer and ProductVisualizer run as a user
 * runs them on a range product and a camera image background, and the PNGs
 * they write: the range colored over the background, no-data left as the
 * background (or transparent).
 */
public class OverlayerToolsTest {

	/**
	 * Side of the square test images in pixels.
	 */
	static final int N = 32;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File range, bg;

	@BeforeClass
	public static void noPersistedOptions() {
		// the tools neither write nor depend on the user's saved MIV options
		System.setProperty("miv.prefs.off", "true");
	}

	@AfterClass
	public static void persistedOptionsAgain() {
		System.clearProperty("miv.prefs.off");
	}

	@Before
	public void setUp() throws Exception {
		// range 1..30 m left to right, no data (0) in the top-left 8x8 block
		range = VicarTestFiles.write(tmp.newFile("rng.IMG"), N, N, 1, true, new VicarTestFiles.Pixels() {
			// The probe columns: x = 4 gives 1 + 4 * 29 / 31, about 4.7 m; x = 28 gives about 27.2
			// m; x = 31 gives 30 m.
			public double value(int b, int x, int y) { return (x < 8 && y < 8) ? 0 : 1 + x * 29.0 / (N - 1); }
		});
		bg = VicarTestFiles.write(tmp.newFile("bg.IMG"), N, N, 1, false, new VicarTestFiles.Pixels() {
			// Gray levels 60 to 184 repeating along the diagonals, so every background pixel is
			// gray and nonzero.
			public double value(int b, int x, int y) { return 60 + 4 * ((x + y) % 32); }
		});
	}

	/** Runs a class's main in its own JVM (the tools call System.exit), in the given folder. **/
	static int java(File dir, String... args) throws Exception {
		// Five fixed entries come before the class name and its arguments.
		String[] cmd = new String[args.length + 5];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-Djava.awt.headless=true";
		cmd[2] = "-Dmiv.prefs.off=true";
		cmd[3] = "-cp";
		// The child JVM sees the same classes as the test run.
		cmd[4] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 5, args.length);
		// inheritIO puts the tool's output in the test log; waitFor returns its exit code.
		Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
		return p.waitFor();
	}

	static boolean gray(BufferedImage im, int x, int y) {
		Color c = new Color(im.getRGB(x, y));
		// Equal channels mean the background shows through, uncolored by the range.
		return c.getRed() == c.getGreen() && c.getGreen() == c.getBlue();
	}

	static float hue(BufferedImage im, int x, int y) {
		Color c = new Color(im.getRGB(x, y));
		return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[0];
	}

	/** Range colored over the background: no-data gray, data colored, the hue changes with the range. **/
	static void assertRangeOverlay(BufferedImage im) {
		assertEquals(N, im.getWidth());
		// (2,2) lies in the no-data block; (4,20) and (28,20) lie at about 4.7 m and 27.2 m.
		assertTrue(gray(im, 2, 2));
		assertFalse(gray(im, 4, 20));
		assertFalse(gray(im, 28, 20));
		// The two ranges must differ in hue by more than 0.01 of the hue circle.
		assertTrue(Math.abs(hue(im, 4, 20) - hue(im, 28, 20)) > 0.01);
	}

	@Test
	public void simpleOverlayerWritesTheOverlaidImage() throws Exception {
		File out = new File(tmp.getRoot(), "over.png");
		assertEquals(0, java(tmp.getRoot(), "jpl.mipl.jade.SimpleOverlayer", "-i", range.getPath(), "-t", "RNG",
				"-b", bg.getPath(), "-o", out.getPath(), "-s", "percent"));
		assertRangeOverlay(ImageIO.read(out));
		// An output folder that does not exist makes the tool exit with 1.
		assertEquals(1, java(tmp.getRoot(), "jpl.mipl.jade.SimpleOverlayer", "-i", range.getPath(), "-t", "RNG",
				"-b", bg.getPath(), "-o", new File(tmp.getRoot(), "no/such/over.png").getPath(), "-s", "percent"));
	}

	@Test
	public void simpleOverlayerOverwritesALargerFile() throws Exception {
		File out = new File(tmp.getRoot(), "over.png");
		// A 1 MiB file: a shorter result shows the PNG replaced it rather than being written over
		// its start.
		Files.write(out.toPath(), new byte[1 << 20]);
		assertEquals(0, java(tmp.getRoot(), "jpl.mipl.jade.SimpleOverlayer", "-i", range.getPath(), "-t", "RNG",
				"-b", bg.getPath(), "-o", out.getPath(), "-s", "percent"));
		assertTrue(String.valueOf(out.length()), out.length() < (1 << 20));
		assertEquals(N, ImageIO.read(out).getWidth());
	}

	@Test
	public void lessSimpleOverlayerWritesTheOverlaidImage() throws Exception {
		File byProduct = new File(tmp.getRoot(), "byproduct.png");
		assertEquals(0, new LessSimpleOverlayer().run(new String[] { "-i", range.getPath(), "-p", "RNG", "-m", "MSL",
				"-b", bg.getPath(), "-o", byProduct.getPath() }));
		BufferedImage im = ImageIO.read(byProduct);
		assertRangeOverlay(im);

		// by image type, no background: a constant gray one, and an alpha mask of the no-data
		File byType = new File(tmp.getRoot(), "bytype.png");
		assertEquals(0, new LessSimpleOverlayer().run(new String[] { "-i", range.getPath(), "-t", "range",
				"-d", "100", "-a", "-o", byType.getPath() }));
		BufferedImage alpha = ImageIO.read(byType);
		// Alpha byte 0: the no-data block is fully transparent.
		assertEquals(0, alpha.getRGB(2, 2) >>> 24);
		assertTrue((alpha.getRGB(20, 20) >>> 24) > 0);

		// an unknown product type is an error: nothing written
		File none = new File(tmp.getRoot(), "none.png");
		assertEquals(1, new LessSimpleOverlayer().run(new String[] { "-i", range.getPath(), "-p", "FOO", "-m", "MSL",
				"-o", none.getPath() }));
		assertFalse(none.exists());

		// an output folder that does not exist is an error too
		assertEquals(1, new LessSimpleOverlayer().run(new String[] { "-i", range.getPath(), "-p", "RNG", "-m", "MSL",
				"-o", new File(tmp.getRoot(), "nofolder/out.png").getPath() }));
	}

	@Test
	public void productVisualizerWritesOutputPng() throws Exception {
		// Runs this class's main in a child JVM with the temporary folder as its working folder,
		// where ProductVisualizer writes output.png.
		assertEquals(0, java(tmp.getRoot(), OverlayerToolsTest.class.getName(), range.getPath(), "range"));
		BufferedImage im = ImageIO.read(new File(tmp.getRoot(), "output.png"));
		assertFalse(gray(im, 4, 20));
		assertTrue(gray(im, 2, 2));
	}

	/** ProductVisualizer writes output.png in the working folder: run it there. **/
	public static void main(String[] args) {
		new ProductVisualizer().visualize(args[0], args[1], "");
	}
}
