/*
 * Drives RdrImageContentFactory and RdrImageOverlayFactory with small synthetic products that
 * VicarTestFiles writes into a temporary folder. The main test walks every image id in the
 * configuration and picks the first mission namespace and product type that map to it. It then
 * writes two data variants with product and checks the configured content and overlay classes, a
 * sample read back from the loaded image, and that both the shown and the overlaid renderings
 * differ between the variants. Before each test, setUp builds a fresh MarsImageViewModel with
 * stretch type 0 and a single-band diagonal ramp background that overlays draw on.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.QueryUtil;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every image type of the shipped image_config.xml, built by the factories
 * from a product file of one of its product types: the configured content and
 * overlay classes, and rendered images that follow from the input.  Then the
 * rules: overlay choice, stretch, mask, unknown product type.
 */
public class RdrImageContentFactoryTest {

	/**
	 * Width and height of every generated image; the pixel formulas assume 32, for example 8-pixel
	 * stripes, a 4×4 no-data corner and a 12×12 one.
	 */
	static final int N = 32;

	/** Band counts of the multi-band image types (others have one band). **/
	static final Map<String, Integer> BANDS = new HashMap<String, Integer>();
	/** Scale of the data of image types whose values lie far from 0..9. **/
	static final Map<String, Double> SCALE = new HashMap<String, Double>();
	/** Image types whose products hold small integer codes (BYTE). **/
	static final List<String> CODED = Arrays.asList("mask", "goodness", "goodnessarmconfig", "reach", "armreach",
			"armpreload", "iep", "terrainclass", "terrainclassv2", "terrainclassv2conf", "terrainclassv21",
			"terrainclassv21conf");
	static {
		// Types that are missing from BANDS get one band in product.
		for (String t : new String[] { "rgb", "xyz", "xyzerror", "normal", "iddpanelangle", "reach", "armreach",
				"armpreload", "armrough", "nsytrough", "nsyttilt", "goodnessdata", "error", "terrainclass", "terrainclassv2conf",
				"terrainclassv21conf" })
			BANDS.put(t, 3);
		BANDS.put("disparity", 2);
		BANDS.put("disparitygrid", 2);
		// Every generated value is multiplied by the type's SCALE entry, which moves the data into
		// that type's configured range; types without an entry use 1.0.
		for (String t : new String[] { "default", "formatonly" })
			SCALE.put(t, 200.0);
		for (String t : new String[] { "iof", "normal", "normalsingle", "iddpanelangle" })
			SCALE.put(t, 0.1);
		SCALE.put("rough", 0.01);
		SCALE.put("rangeerror", 0.01);
		SCALE.put("xyzerror", 0.01);
		SCALE.put("error", 0.01);
		// Coded values are 0..3 before scaling, so with 80 the terrain class codes become 0, 80,
		// 160 and 240, which still fit a byte.
		SCALE.put("terrainclass", 80.0);
		SCALE.put("contour", 3.3);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new model is built for each test in setUp; the factories read stretch_type from it, and
	 * one test changes that value.
	 */
	PropertyManager model;
	/**
	 * The unrotated EDR image from setUp, used as the source that every overlay is drawn on.
	 */
	RenderedOp background;

	@BeforeClass
	public static void noPersistedOptions() {
		// the tests neither write nor depend on the user's saved MIV options
		System.setProperty("miv.prefs.off", "true");
	}

	@AfterClass
	public static void persistedOptionsAgain() {
		// Clearing the property after the class keeps it from leaking into other test classes that
		// run in the same JVM.
		System.clearProperty("miv.prefs.off");
	}

	@Before
	public void setUp() throws Exception {
		model = new MarsImageViewModel();
		// Stretch type 0 is the baseline that the stretch test compares against after it switches
		// to 1.
		model.setProperty("stretch_type", 0);
		// Values run from 60 to 60+4×31=184, a ramp along the diagonal.
		File bg = VicarTestFiles.write(tmp.newFile("bg.IMG"), N, N, 1, false, new VicarTestFiles.Pixels() {
			public double value(int b, int x, int y) { return 60 + 4 * ((x + y) % 32); }
		});
		// The factory builds an MSL EDR content, and its unrotated image is cast to RenderedOp to
		// fit the field.
		RdrImageContent bgContent = RdrImageContentFactory.createProduct(bg.getPath(), "MSL", "EDR", model);
		background = (RenderedOp) bgContent.getNonRotatedImage();
	}

	/** Writes a product of the image type; variant 0 and 1 hold different data and no-data (0) blocks. **/
	File product(String type, final int variant) throws Exception {
		// Band count, coding and scale are looked up per type, falling back to 1 band, non-coded
		// and scale 1.0.
		int nb = BANDS.containsKey(type) ? BANDS.get(type) : 1;
		final boolean coded = CODED.contains(type);
		final double scale = SCALE.containsKey(type) ? SCALE.get(type) : 1.0;
		final int shift = type.equals("terrainclass") ? 1 : 0; // RGB class colors
		// Only CODED types pass false as the flag to write, matching the BYTE storage noted on
		// CODED.
		return VicarTestFiles.write(tmp.newFile(type + variant + ".IMG"), N, N, nb, !coded, new VicarTestFiles.Pixels() {
			public double value(int b, int x, int y) {
				// Variant 0 varies along x and variant 1 along y, so the two files never hold the
				// same image.
				int p = (variant == 0) ? x : y;
				if (coded)
					return scale * ((((variant == 0) ? ((p / 8) % 2) : (1 + (p / 8) % 3)) + shift * b) % 4);
				// The no-data block is the top-left 4×4 in variant 0 and the bottom-right 12×12 in
				// variant 1.
				if ((variant == 0) ? (x < 4 && y < 4) : (x >= N - 12 && y >= N - 12))
					return 0;
				// For example, variant 0 at x=10, band 0, scale 1 gives 0.2+10/4=2.7; each further
				// band adds 0.75.
				return scale * (0.2 + (p + 3 * b) / 4.0);
			}
		});
	}

	RdrImageContent build(String namespace, String productType, File file) {
		// The assertion uses the product type as its message, so a null from the factory names the
		// type that failed.
		RdrImageContent content = RdrImageContentFactory.createProduct(file.getPath(), namespace, productType, model);
		assertNotNull(productType, content);
		return content;
	}

	/**
	 * x and y are relative to the image, and minX/minY are added because a rendered image need not
	 * start at 0,0.
	 */
	static int[] rgb(RenderedImage image, int x, int y) {
		Raster r = image.getData();
		return r.getPixel(x + image.getMinX(), y + image.getMinY(), (int[]) null);
	}

	/**
	 * Compares every band of every pixel in the N×N area and stops at the first difference.
	 */
	static boolean same(RenderedImage a, RenderedImage b) {
		for (int y = 0; y < N; y++)
			for (int x = 0; x < N; x++)
				if (!Arrays.equals(rgb(a, x, y), rgb(b, x, y)))
					return false;
		return true;
	}

	@Test
	public void factoriesBuildEveryImageTypeFromAProductFileOfItsType() throws Exception {
		ImageConfiguration config = ImageConfigurationSingleton.getConfiguration();
		ImageTypeLookup lookup = config.getImageLookup();
		QueryUtil query = new QueryUtil(config);
		List<String> failures = new ArrayList<String>();
		for (String id : lookup.getImageIds()) {
			// a mission and product type that map to this image type
			String namespace = null, productType = null;
			// The productType==null guard keeps the first namespace that maps the id; later
			// namespaces are still scanned but ignored.
			for (String ns : query.getMissionNamespaces()) {
				List<String> products = query.getProductTypesForAllImageTypes(ns).get(id);
				if (products != null && productType == null) {
					namespace = ns;
					productType = products.get(0);
				}
			}
			assertNotNull("no product type maps to image type " + id, productType);

			RenderedImage[] shown = new RenderedImage[2], overlaid = new RenderedImage[2];
			for (int v = 0; v < 2; v++) {
				File file = product(id, v);
				RdrImageContent content = build(namespace, productType, file);
				assertEquals(id, lookup.getContentClassname(id), content.getClass().getName());
				assertEquals(id, id, content.getImageTypeId());
				// the pixel data is the product's
				float expected = (float) ((CODED.contains(id) ? ((v == 0) ? 1 : 2) : 0.2 + 10 / 4.0)
						* (SCALE.containsKey(id) ? SCALE.get(id) : 1.0));
				// The point is (10,5) for variant 0 and (5,10) for variant 1, so p is 10 in both
				// and the point lies outside either no-data block.
				int px = (v == 0) ? 10 : 5, py = (v == 0) ? 5 : 10;
				assertEquals(id, expected, content.getLoadImage().getData().getSampleFloat(px, py, 0), 1e-6);

				// The rendering is taken before the source and overlay mode change, so it records
				// the plain shown image.
				shown[v] = ((RenderedOp) content.getImage()).getRendering();
				// The background becomes the source that the overlay composes with.
				content.setSourceImage(background);
				content.enableOverlayMode(true);
				assertTrue(id, content.getOverlayMode());
				assertEquals(id, lookup.getOverlayClassname(id),
						((RdrImageContentBase) content).getOverlay().getClass().getName());
				overlaid[v] = ((RenderedOp) content.getImage()).getRendering();
				// The overlay keeps the product's width of N pixels.
				assertEquals(id, N, overlaid[v].getWidth());
				assertNotNull(id, content.getControl());
			}
			// Failures are collected rather than asserted at once, so one run reports every image
			// type whose rendering ignores its data.
			if (same(shown[0], shown[1]))
				failures.add(id + ": shown image does not follow the input");
			if (same(overlaid[0], overlaid[1]))
				failures.add(id + ": overlay does not follow the input");
		}
		assertTrue(failures.toString(), failures.isEmpty());
	}

	@Test
	public void overlayIsChosenByProductTypeAndMission() throws Exception {
		RdrImageContent content = build("MSL", "SLP", product("slope", 0));
		RenderedOp formatted = (RenderedOp) content.getNonRotatedImage(), loaded = (RenderedOp) content.getLoadImage();
		// The overlay factory is handed the formatted image, the loaded image, the background and
		// the model, and chooses a class from mission and product type.
		assertTrue(RdrImageOverlayFactory.createProduct("MSL", "SLP", formatted, loaded, background, model)
				instanceof RdrSlopeImageOverlay);
		// the same product type names a reach product for PHX, a camera image for MER
		assertTrue(RdrImageOverlayFactory.createProduct("PHX", "RST", formatted, loaded, background, model)
				instanceof RdrReachImageOverlay);
		assertEquals(RdrDefaultImageOverlay.class, RdrImageOverlayFactory.createProduct("MER", "RST", formatted,
				loaded, background, model).getClass());
		// unknown product type: the default overlay, which shows the content unchanged
		RdrImageOverlay unknown = RdrImageOverlayFactory.createProduct("MSL", "FOO", formatted, loaded, background, model);
		assertEquals(RdrDefaultImageOverlay.class, unknown.getClass());
		// Identity comparison: the default overlay returns the very formatted image object it was
		// given.
		assertTrue(unknown.getImage() == formatted);
	}

	@Test
	public void unknownOrAmbiguousProductTypeGivesTheDefaultContent() throws Exception {
		File file = product("range", 0);
		RdrImageContent unknown = RdrImageContentFactory.createProduct(file.getPath(), "MSL", "FOO", model);
		assertEquals(RdrDefaultImageContent.class, unknown.getClass());
		// The default content carries no image type id.
		assertNull(unknown.getImageTypeId());
		// RST is a camera image for MER but a reach product for PHX: no mission, no type
		RdrImageContent ambiguous = RdrImageContentFactory.createProduct(file.getPath(), "RST", model);
		assertEquals(RdrDefaultImageContent.class, ambiguous.getClass());
		// With the mission given, the same RST product type resolves to the reach content.
		assertEquals(RdrReachImageContent.class,
				RdrImageContentFactory.createProduct(product("reach", 0).getPath(), "PHX", "RST", model).getClass());
	}

	@Test
	public void stretchTypeOfTheModelStretchesTheImage() throws Exception {
		// 8-bit data (60..184) under the camera image range 0..4095
		RdrImageContent edr = RdrImageContentFactory.createProduct(
				VicarTestFiles.write(tmp.newFile("edr.IMG"), N, N, 1, false, new VicarTestFiles.Pixels() {
					public double value(int b, int x, int y) { return 60 + 4 * ((x + y) % 32); }
				}).getPath(), "MSL", "EDR", model);
		// Mapping 0..4095 onto 0..255 turns the maximum of 184 into 184×255/4095≈11.5, hence at
		// most 12.
		int[] none = range(edr.getImage());
		assertTrue(none[1] <= 12);
		model.setProperty("stretch_type", 1); // extrema: the data fill 0..255
		int[] extrema = range(edr.getImage());
		// A small tolerance at both ends allows for rounding in the stretch.
		assertTrue(extrema[0] <= 2 && extrema[1] >= 250);
	}

	@Test
	public void dataRangeOfTheImageTypeScalesTheShownImage() throws Exception {
		// slope 0..90 degrees (image_config.xml) shown as 0..255: 45 degrees near the middle
		RdrImageContent slope = build("MSL", "SLP",
				VicarTestFiles.write(tmp.newFile("slp.IMG"), N, N, 1, true, new VicarTestFiles.Pixels() {
					// x=15 gives 45 degrees and x=30 gives 90 degrees.
					public double value(int b, int x, int y) { return 3.0 * x; }
				}));
		// 45/90×255=127.5, checked with a tolerance of 2.
		assertEquals(128, rgb(slope.getImage(), 15, 3)[0], 2);
		// 90 is the top of the range and so maps to 255.
		assertEquals(255, rgb(slope.getImage(), 30, 3)[0], 1);
	}

	/**
	 * Minimum and maximum of band 0 over the whole raster; the starting values 255 and 0 assume
	 * 8-bit samples.
	 */
	static int[] range(RenderedImage image) {
		Raster r = image.getData();
		int[] s = r.getSamples(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight(), 0, (int[]) null);
		int min = 255, max = 0;
		for (int v : s) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return new int[] { min, max };
	}

	/**
	 * Needs at least three samples per pixel and treats equal first three bands as gray.
	 */
	static boolean gray(int[] p) {
		return p[0] == p[1] && p[1] == p[2];
	}

	@Test
	public void maskOverlayMarksWhatTheMaskHides() throws Exception {
		File mask = VicarTestFiles.write(tmp.newFile("mask.IMG"), N, N, 1, false, new VicarTestFiles.Pixels() {
			// The mask is 1 on the left half and 0 on the right half.
			public double value(int b, int x, int y) { return x < N / 2 ? 1 : 0; }
		});
		RdrImageContent content = build("MSL", "MSK", mask);
		content.setSourceImage(background);
		content.enableOverlayMode(true);
		RenderedImage shown = content.getImage();
		// The left pixel (mask 1) comes out colored, while the right pixel (mask 0) stays gray
		// like the single-band background.
		assertFalse(gray(rgb(shown, 5, 5)));
		assertTrue(gray(rgb(shown, N - 5, 5)));
	}

	/**
	 * Searches the component tree depth first and returns the first button whose text matches
	 * exactly, or null if there is none.
	 */
	static javax.swing.AbstractButton button(java.awt.Container c, String text) {
		for (java.awt.Component comp : c.getComponents()) {
			if (comp instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) comp).getText()))
				return (javax.swing.AbstractButton) comp;
			if (comp instanceof java.awt.Container) {
				javax.swing.AbstractButton b = button((java.awt.Container) comp, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void bandSelectPanelsSwitchTheShownBand() throws Exception {
		// NSYT tilt: goodness, minimum, maximum
		RdrImageContent tilt = build("NSYT", "ITL", product("nsyttilt", 0));
		// The rendering in the starting state, before any band button is clicked.
		RenderedImage state = ((RenderedOp) tilt.getImage()).getRendering();
		button(tilt.getControl(), "Minimum").doClick();
		// _selectModel is read directly because the test shares its package; Minimum selects band
		// 1.
		assertEquals(1, ((RdrNsytTiltImageContent) tilt)._selectModel.getSelectedBand());
		assertFalse(same(state, ((RenderedOp) tilt.getImage()).getRendering()));
		button(tilt.getControl(), "Goodness").doClick();
		// Clicking Goodness again restores a rendering identical, pixel for pixel, to the starting
		// one.
		assertTrue(same(state, ((RenderedOp) tilt.getImage()).getRendering()));

		// goodness data: one button per band name of image_config.xml
		RdrImageContent weights = build("NSYT", "IWT", product("goodnessdata", 0));
		RenderedImage combined = ((RenderedOp) weights.getImage()).getRendering();
		// Value1 selects band 1 and changes the rendering away from the combined start.
		button(weights.getControl(), "Value1").doClick();
		assertEquals(1, ((RdrGoodnessDataImageContent) weights)._selectModel.getSelectedBand());
		assertFalse(same(combined, ((RenderedOp) weights.getImage()).getRendering()));
		button(weights.getControl(), "State").doClick();
		// State brings back the starting rendering.
		assertTrue(same(combined, ((RenderedOp) weights.getImage()).getRendering()));
	}

	@Test
	public void goodnessDataMasksOutANegativeNoSolutionValue() throws Exception {
		// value band: -2000 on the left, the no-solution marker -999 in the middle, 5 on the right
		File file = VicarTestFiles.write(tmp.newFile("weights.IMG"), N, N, 3, true, new VicarTestFiles.Pixels() {
			// Band 0 is 1 everywhere; the other bands are split at x<10 and x<21 (N/3 and 2N/3 in
			// integer arithmetic).
			public double value(int b, int x, int y) { return b == 0 ? 1 : (x < N / 3 ? -2000 : (x < 2 * N / 3 ? -999 : 5)); }
		});
		RdrImageContent weights = build("NSYT", "IWT", file);
		Properties props = new Properties();
		// -999 is the value to mask out, and the range -2000..5 makes -2000 its minimum.
		props.setProperty(RdrGoodnessDataImageContent.PREFERENCE_MASKOUT_VALUE, "-999.0");
		props.setProperty(RdrFormatImageContent.PREFERENCE_DATA_RANGE_MIN, "-2000.0");
		props.setProperty(RdrFormatImageContent.PREFERENCE_DATA_RANGE_MAX, "5.0");
		// The preferences go in as an element built for image type goodnessdata, the same way a
		// saved setting would be read back.
		weights.readPreference(ImagePreferencesParseUtil.createPreferenceElement("goodnessdata", props));
		button(weights.getControl(), "Value1").doClick();
		RenderedImage shown = ((RenderedOp) weights.getImage()).getRendering();
		// x=2 (-2000) and x=16 (masked -999) must render identically, while x=30 (5) must differ.
		assertArrayEquals(rgb(shown, 2, 5), rgb(shown, N / 2, 5));
		assertFalse(Arrays.equals(rgb(shown, 2, 5), rgb(shown, N - 2, 5)));
	}
}
