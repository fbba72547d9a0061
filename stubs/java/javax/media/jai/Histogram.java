/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.Histogram): written from this
 * project's callers. Per-band bin counts over [low, high).
 */
package javax.media.jai;

import java.awt.image.Raster;

public class Histogram {

	private final int[] numBins;
	private final double[] lowValue, highValue;
	private final int[][] bins;

	/**
	 * JAI throws IllegalArgumentException here when array lengths differ, a bin count is not
	 * positive or a low value is not below its high one; this stub checks nothing.
	 */
	public Histogram(int[] numBins, double[] lowValue, double[] highValue) {
		this.numBins = numBins.clone();
		this.lowValue = lowValue.clone();
		this.highValue = highValue.clone();
		bins = new int[numBins.length][];
		for (int b = 0; b < numBins.length; b++)
			bins[b] = new int[numBins[b]];
	}

	public int getNumBands() { return numBins.length; }
	public int[] getNumBins() { return numBins.clone(); }
	public int getNumBins(int band) { return numBins[band]; }
	public double[] getLowValue() { return lowValue.clone(); }
	public double getLowValue(int band) { return lowValue[band]; }
	public double[] getHighValue() { return highValue.clone(); }
	public double getHighValue(int band) { return highValue[band]; }
	public int[][] getBins() { return bins; }

	/** Pixels counted in each band. */
	public int[] getTotals() {
		int[] t = new int[bins.length];
		for (int b = 0; b < bins.length; b++)
			for (int n : bins[b])
				t[b] += n;
		return t;
	}

	/** Counts every xPeriod-th / yPeriod-th pixel of the raster. */
	void countPixels(Raster r, int xPeriod, int yPeriod) {
		double[] v = null;
		for (int y = r.getMinY(); y < r.getMinY() + r.getHeight(); y += yPeriod)
			for (int x = r.getMinX(); x < r.getMinX() + r.getWidth(); x += xPeriod) {
				v = r.getPixel(x, y, v);
				for (int b = 0; b < bins.length && b < v.length; b++) {
					double w = (highValue[b] - lowValue[b]) / numBins[b];
					if (v[b] >= lowValue[b] && v[b] < highValue[b])
						bins[b][Math.min(numBins[b] - 1, (int) ((v[b] - lowValue[b]) / w))]++;
				}
			}
	}
}
