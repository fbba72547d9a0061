/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.IHSColorSpace): written from this
 * project's callers. Intensity (0..1), hue (0..2 pi radians) and saturation (0..1), with the
 * textbook HSI conversion: I = (R+G+B)/3, S = 1 - min/I, hue measured from red.
 */
package javax.media.jai;

import java.awt.color.ColorSpace;

public class IHSColorSpace extends ColorSpace {

	private static final double TWO_PI = 2 * Math.PI;
	private static IHSColorSpace instance;

	protected IHSColorSpace() {
		super(ColorSpace.TYPE_HSV, 3);
	}

	public static synchronized IHSColorSpace getInstance() {
		if (instance == null)
			instance = new IHSColorSpace();
		return instance;
	}

	public float getMinValue(int component) {
		return 0f;
	}

	public float getMaxValue(int component) {
		return component == 1 ? (float) TWO_PI : 1f;
	}

	public float[] toRGB(float[] ihs) {
		double i = ihs[0], h = ihs[1] % TWO_PI, s = ihs[2];
		if (h < 0)
			h += TWO_PI;
		double third = TWO_PI / 3;
		int sector = Math.min(2, (int) (h / third));
		double hh = h - sector * third;
		double lo = i * (1 - s);
		double hi = i * (1 + s * Math.cos(hh) / Math.cos(Math.PI / 3 - hh));
		double mid = 3 * i - (lo + hi);
		double r, g, b;
		if (sector == 0) { r = hi; g = mid; b = lo; }
		else if (sector == 1) { g = hi; b = mid; r = lo; }
		else { b = hi; r = mid; g = lo; }
		return new float[] { unit(r), unit(g), unit(b) };
	}

	public float[] fromRGB(float[] rgb) {
		double r = rgb[0], g = rgb[1], b = rgb[2];
		double sum = r + g + b;
		double i = sum / 3;
		double s = sum <= 0 ? 0 : 1 - 3 * Math.min(r, Math.min(g, b)) / sum;
		double den = Math.sqrt((r - g) * (r - g) + (r - b) * (g - b));
		double h = 0;
		if (den > 0) {
			h = Math.acos(Math.max(-1, Math.min(1, 0.5 * ((r - g) + (r - b)) / den)));
			if (b > g)
				h = TWO_PI - h;
		}
		return new float[] { (float) i, (float) h, (float) s };
	}

	public float[] toCIEXYZ(float[] ihs) {
		return ColorSpace.getInstance(CS_sRGB).toCIEXYZ(toRGB(ihs));
	}

	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(ColorSpace.getInstance(CS_sRGB).fromCIEXYZ(xyz));
	}

	private static float unit(double v) {
		return (float) Math.max(0, Math.min(1, v));
	}
}
