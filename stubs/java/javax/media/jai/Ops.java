/*
 * Stand-in for Java Advanced Imaging (javax.media.jai): written from this project's callers.
 * The operations, by name (without regard to case): each computes its result from the pixels
 * of its sources, in the data type JAI gives it (the source's, unless the operation says
 * otherwise); integral results are rounded and clamped to their type.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

final class Ops {

	private Ops() {
	}

	/** Computes the result of operation opName. */
	static PlanarImage create(String opName, ParameterBlock pb, RenderingHints hints) {
		String op = opName.toLowerCase();
		P p = new P(op, pb);
		PlanarImage im = make(op, p);
		// Of the hints only the layout's color model is used, and only when it fits the result's
		// sample model; JAI also applies the layout's tile sizes and bounds and other hints such
		// as a border extender or a tile cache.
		ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
		if (layout != null && layout.getColorModel() != null
				&& layout.getColorModel().isCompatibleSampleModel(im.sampleModel))
			im.colorModel = layout.getColorModel();
		return im;
	}

	private static PlanarImage make(String op, P p) {
		switch (op) {
		case "null":
			return new PlanarImage.Wrapper(p.src(0));
		case "absolute":
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return Math.abs(v); }
			};
		case "invert":
			return new PointOp(p.src(0)) {
				double f(double v, int b) {
					switch (type) {
					case DataBuffer.TYPE_BYTE: return 255 - v;
					case DataBuffer.TYPE_USHORT: return 65535 - v;
					default: return -v;
					}
				}
			};
		case "addconst": {
			double[] c = p.doubles("constants");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return v + at(c, b); }
			};
		}
		case "subtractconst": {
			double[] c = p.doubles("constants");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return v - at(c, b); }
			};
		}
		case "multiplyconst": {
			double[] c = p.doubles("constants");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return v * at(c, b); }
			};
		}
		case "dividebyconst": {
			double[] c = p.doubles("constants");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return v / at(c, b); }
			};
		}
		case "rescale": {
			double[] c = p.doubles("constants"), o = p.doubles("offsets");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return v * at(c, b) + at(o, b); }
			};
		}
		case "clamp": {
			double[] lo = p.doubles("low"), hi = p.doubles("high");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return Math.max(at(lo, b), Math.min(at(hi, b), v)); }
			};
		}
		case "threshold": {
			double[] lo = p.doubles("low"), hi = p.doubles("high"), c = p.doubles("constants");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return v >= at(lo, b) && v <= at(hi, b) ? at(c, b) : v; }
			};
		}
		case "piecewise": {
			float[][][] bp = (float[][][]) p.get("breakPoints");
			return new PointOp(p.src(0)) {
				double f(double v, int b) { return piecewise(bp[Math.min(b, bp.length - 1)], v); }
			};
		}
		case "format":
			return new PointOp(p.src(0), p.integer("dataType"), -1) {
				double f(double v, int b) { return v; }
			};
		// JAI's Binarize gives a bilevel image of one bit per pixel in a
		// MultiPixelPackedSampleModel; this stub gives a full byte per pixel holding 0 or 1, shown
		// through a two-entry black and white palette.
		case "binarize": {
			double t = p.number("threshold").doubleValue();
			PointOp im = new PointOp(p.src(0), DataBuffer.TYPE_BYTE, -1) {
				double f(double v, int b) { return v >= t ? 1 : 0; }
			};
			im.colorModel = new IndexColorModel(8, 2, new byte[] { 0, -1 }, new byte[] { 0, -1 },
					new byte[] { 0, -1 });
			return im;
		}
		case "lookup": {
			LookupTableJAI table = (LookupTableJAI) p.get("table");
			return new PointOp(p.src(0), DataBuffer.TYPE_INT, -1) {
				double f(double v, int b) {
					int i = (int) Math.max(0, Math.min(table.data.length - 1, v));
					return table.data[i];
				}
			};
		}
		case "multiplexmask":
			return multiplexMask(p);
		case "contourstretch":
			return contourStretch(p);
		case "add":
		case "multiply":
		case "min":
		case "max":
			return dual(op, p.src(0), p.src(1));
		case "bandcombine":
			return bandCombine(p.src(0), (double[][]) p.get("matrix"));
		case "bandselect":
			return bandSelect(p.src(0), (int[]) p.get("bandIndices"));
		case "bandmerge":
			return bandMerge(p.sources());
		case "constant":
			return constant(p);
		case "colorconvert":
			return colorConvert(p.src(0), (ColorModel) p.get("colorModel"));
		case "scale": {
			double sx = p.number("xScale").doubleValue(), sy = p.number("yScale").doubleValue();
			AffineTransform t = new AffineTransform(sx, 0, 0, sy, p.number("xTrans").doubleValue(),
					p.number("yTrans").doubleValue());
			return new Warp(p.src(0), t, p.get("interpolation"), true);
		}
		case "affine":
			return new Warp(p.src(0), (AffineTransform) p.get("transform"), p.get("interpolation"), false);
		case "rotate": {
			AffineTransform t = AffineTransform.getRotateInstance(p.number("angle").doubleValue(),
					p.number("xOrigin").doubleValue(), p.number("yOrigin").doubleValue());
			return new Warp(p.src(0), t, p.get("interpolation"), false);
		}
		case "extrema":
			return extrema(p);
		case "histogram":
			return histogram(p);
		case "encode":
			return encode(p);
		case "imageread":
		case "fileload":
		case "url":
			return read(op, p);
		// Only the names above are known here, whereas JAI looks operation names up in its
		// operation registry, where further operations can be registered.
		default:
			throw new IllegalArgumentException("Unknown operation: " + op);
		}
	}

	/** Parameters of one operation, by name (a plain ParameterBlock by the default order). */
	static final class P {
		final String op;
		final ParameterBlock pb;

		P(String op, ParameterBlock pb) {
			this.op = op;
			this.pb = pb;
		}

		Object get(String name) {
			Object v;
			if (pb instanceof ParameterBlockJAI)
				v = ((ParameterBlockJAI) pb).getObjectParameter(name);
			else {
				int i = ParameterBlockJAI.indexOf(op, name);
				v = i >= 0 && i < pb.getNumParameters() ? pb.getObjectParameter(i) : null;
				if (i >= 0 && i >= pb.getNumParameters())
					v = ParameterBlockJAI.PARAMS.get(op)[2 * i + 1];
			}
			return v instanceof DeferredData ? ((DeferredData) v).getData() : v;
		}

		Number number(String name) {
			return (Number) get(name);
		}

		int integer(String name) {
			return number(name).intValue();
		}

		double[] doubles(String name) {
			Object v = get(name);
			if (v instanceof double[])
				return (double[]) v;
			if (v instanceof Number)
				return new double[] { ((Number) v).doubleValue() };
			if (v instanceof int[]) {
				int[] a = (int[]) v;
				double[] d = new double[a.length];
				for (int i = 0; i < a.length; i++)
					d[i] = a[i];
				return d;
			}
			if (v instanceof float[]) {
				float[] a = (float[]) v;
				double[] d = new double[a.length];
				for (int i = 0; i < a.length; i++)
					d[i] = a[i];
				return d;
			}
			if (v instanceof Number[]) {
				Number[] a = (Number[]) v;
				double[] d = new double[a.length];
				for (int i = 0; i < a.length; i++)
					d[i] = a[i].doubleValue();
				return d;
			}
			throw new IllegalArgumentException(op + ": parameter " + name + " is " + v);
		}

		/** Source i; of a node, its current rendering (so that a result keeps to the sources it was made from). */
		RenderedImage src(int i) {
			if (i >= pb.getNumSources() || pb.getSource(i) == null)
				throw new IllegalArgumentException(op + ": source " + i + " is missing");
			Object s = pb.getSource(i);
			return s instanceof RenderedOp ? ((RenderedOp) s).getRendering() : (RenderedImage) s;
		}

		RenderedImage[] sources() {
			RenderedImage[] s = new RenderedImage[pb.getNumSources()];
			for (int i = 0; i < s.length; i++)
				s[i] = src(i);
			return s;
		}
	}

	static double at(double[] a, int b) {
		return a[Math.min(b, a.length - 1)];
	}

	static Rectangle bounds(RenderedImage im) {
		return new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
	}

	static int dataType(RenderedImage im) {
		return im.getSampleModel().getDataType();
	}

	/** Writes one band of values, rounded and clamped to the tile's data type. */
	static void store(WritableRaster dst, Rectangle r, int band, double[] v) {
		int type = dst.getSampleModel().getDataType();
		for (int i = 0; i < v.length; i++)
			v[i] = PlanarImage.clamp(v[i], type);
		dst.setSamples(r.x, r.y, r.width, r.height, band, v);
	}

	/** Linear interpolation through breakpoints {x[], y[]}, constant beyond the ends. */
	static double piecewise(float[][] bp, double v) {
		float[] x = bp[0], y = bp[1];
		if (v <= x[0])
			return y[0];
		for (int i = 1; i < x.length; i++)
			if (v <= x[i])
				return y[i - 1] + (y[i] - y[i - 1]) * (v - x[i - 1]) / (x[i] - x[i - 1]);
		return y[y.length - 1];
	}

	/** One source, value by value: dst = f(src) per band. */
	abstract static class PointOp extends OpImage {
		final int type;

		PointOp(RenderedImage src) {
			this(src, dataType(src), -1);
		}

		PointOp(RenderedImage src, int dataType, int bands) {
			super(src);
			type = dataType;
			layout(bounds(src), dataType, bands < 0 ? src.getSampleModel().getNumBands() : bands);
		}

		abstract double f(double v, int band);

		void compute(WritableRaster dst, Rectangle r) {
			Raster s = srcs[0].getData(r);
			double[] v = null;
			for (int b = 0; b < dst.getNumBands(); b++) {
				v = s.getSamples(r.x, r.y, r.width, r.height, Math.min(b, s.getNumBands() - 1), v);
				for (int i = 0; i < v.length; i++)
					v[i] = f(v[i], b);
				store(dst, r, b, v);
			}
		}
	}

	/** The larger of two data types (short with ushort gives int). */
	static int widerType(int a, int b) {
		if (a == b)
			return a;
		if ((a == DataBuffer.TYPE_SHORT && b == DataBuffer.TYPE_USHORT)
				|| (b == DataBuffer.TYPE_SHORT && a == DataBuffer.TYPE_USHORT))
			return DataBuffer.TYPE_INT;
		return Math.max(a, b);
	}

	/** Two sources, pixel by pixel over their common area. */
	static PlanarImage dual(String op, RenderedImage a, RenderedImage b) {
		int na = a.getSampleModel().getNumBands(), nb = b.getSampleModel().getNumBands();
		int bands = na == 1 ? nb : nb == 1 ? na : Math.min(na, nb);
		return new OpImage(a, b) {
			{
				layout(bounds(a).intersection(bounds(b)), widerType(dataType(a), dataType(b)), bands);
			}

			void compute(WritableRaster dst, Rectangle r) {
				Raster ra = srcs[0].getData(r), rb = srcs[1].getData(r);
				double[] u = null, w = null;
				for (int k = 0; k < bands; k++) {
					u = ra.getSamples(r.x, r.y, r.width, r.height, Math.min(k, na - 1), u);
					w = rb.getSamples(r.x, r.y, r.width, r.height, Math.min(k, nb - 1), w);
					for (int i = 0; i < u.length; i++)
						switch (op) {
						case "add": u[i] += w[i]; break;
						case "multiply": u[i] *= w[i]; break;
						case "min": u[i] = Math.min(u[i], w[i]); break;
						default: u[i] = Math.max(u[i], w[i]);
						}
					store(dst, r, k, u);
				}
			}
		};
	}

	/** dst band j = sum over i of m[j][i] * src band i, plus m[j][last]. */
	static PlanarImage bandCombine(RenderedImage src, double[][] m) {
		return new OpImage(src) {
			{
				layout(bounds(src), dataType(src), m.length);
			}

			void compute(WritableRaster dst, Rectangle r) {
				Raster s = srcs[0].getData(r);
				int n = s.getNumBands();
				double[][] in = new double[n][];
				for (int i = 0; i < n; i++)
					in[i] = s.getSamples(r.x, r.y, r.width, r.height, i, (double[]) null);
				double[] out = new double[r.width * r.height];
				for (int j = 0; j < m.length; j++) {
					for (int k = 0; k < out.length; k++) {
						double v = m[j].length > n ? m[j][n] : 0;
						for (int i = 0; i < n && i < m[j].length; i++)
							v += m[j][i] * in[i][k];
						out[k] = v;
					}
					store(dst, r, j, out);
				}
			}
		};
	}

	static PlanarImage bandSelect(RenderedImage src, int[] bands) {
		return new OpImage(src) {
			{
				layout(bounds(src), dataType(src), bands.length);
			}

			void compute(WritableRaster dst, Rectangle r) {
				Raster s = srcs[0].getData(r);
				double[] v = null;
				for (int j = 0; j < bands.length; j++) {
					v = s.getSamples(r.x, r.y, r.width, r.height, bands[j], v);
					store(dst, r, j, v);
				}
			}
		};
	}

	/** The bands of all sources in order, in the widest of their data types. */
	static PlanarImage bandMerge(RenderedImage[] s) {
		int type = dataType(s[0]), bands = 0;
		Rectangle b = bounds(s[0]);
		for (RenderedImage im : s) {
			type = widerType(type, dataType(im));
			bands += im.getSampleModel().getNumBands();
			b = b.intersection(bounds(im));
		}
		Rectangle area = b;
		int nb = bands, dt = type;
		return new OpImage(s) {
			{
				layout(area, dt, nb);
			}

			void compute(WritableRaster dst, Rectangle r) {
				int j = 0;
				double[] v = null;
				for (RenderedImage im : srcs) {
					Raster d = im.getData(r);
					for (int i = 0; i < d.getNumBands(); i++) {
						v = d.getSamples(r.x, r.y, r.width, r.height, i, v);
						store(dst, r, j++, v);
					}
				}
			}
		};
	}

	/** An image of the given size whose bands hold the given values (type from the value class). */
	static PlanarImage constant(P p) {
		Object[] vals = (Object[]) p.get("bandValues");
		int type = vals instanceof Byte[] ? DataBuffer.TYPE_BYTE
				: vals instanceof Short[] ? DataBuffer.TYPE_SHORT
				: vals instanceof Integer[] ? DataBuffer.TYPE_INT
				: vals instanceof Float[] ? DataBuffer.TYPE_FLOAT : DataBuffer.TYPE_DOUBLE;
		double[] d = p.doubles("bandValues");
		if (type == DataBuffer.TYPE_BYTE)
			for (int i = 0; i < d.length; i++)
				d[i] = ((Byte) vals[i]) & 0xff;
		Rectangle b = new Rectangle(0, 0, Math.round(p.number("width").floatValue()),
				Math.round(p.number("height").floatValue()));
		return new OpImage() {
			{
				setLayout(b.x, b.y, b.width, b.height, type, d.length, null);
			}

			void compute(WritableRaster dst, Rectangle r) {
				double[] v = new double[r.width * r.height];
				for (int j = 0; j < d.length; j++) {
					java.util.Arrays.fill(v, d[j]);
					store(dst, r, j, v);
				}
			}
		};
	}

	/** Largest value of an integral data type (1 for float and double). */
	static double typeMax(int type) {
		switch (type) {
		case DataBuffer.TYPE_BYTE: return 255;
		case DataBuffer.TYPE_USHORT: return 65535;
		case DataBuffer.TYPE_SHORT: return Short.MAX_VALUE;
		case DataBuffer.TYPE_INT: return Integer.MAX_VALUE;
		default: return 1;
		}
	}

	/**
	 * From the source's color space (its color model's; RGB or gray when it has none) to that
	 * of the given color model, whose data type and band count the result takes.
	 */
	static PlanarImage colorConvert(RenderedImage src, ColorModel cm) {
		ColorModel scm = src.getColorModel();
		int sb = src.getSampleModel().getNumBands();
		ColorSpace sRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		IndexColorModel palette = scm instanceof IndexColorModel ? (IndexColorModel) scm : null;
		ColorSpace scs = scm != null && palette == null ? scm.getColorSpace()
				: ColorSpace.getInstance(sb < 3 && palette == null ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
		ColorSpace dcs = cm.getColorSpace();
		int db = cm.getNumComponents(), dt = cm.getTransferType(), st = dataType(src);
		int sc = scs.getNumComponents();
		double[] smax = new double[sc], dmax = new double[db];
		for (int i = 0; i < sc; i++)
			smax[i] = componentMax(palette == null ? scm : null, i, st);
		for (int i = 0; i < db; i++)
			dmax[i] = componentMax(cm, i, dt);
		OpImage im = new OpImage(src) {
			{
				setLayout(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight(), dt, db, cm);
			}

			void compute(WritableRaster dst, Rectangle r) {
				Raster s = srcs[0].getData(r);
				double[] px = null;
				float[] c = new float[sc];
				double[] out = new double[db];
				for (int y = r.y; y < r.y + r.height; y++)
					for (int x = r.x; x < r.x + r.width; x++) {
						px = s.getPixel(x, y, px);
						if (palette != null) {
							int rgb = palette.getRGB((int) px[0]);
							px = new double[] { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff };
						}
						for (int i = 0; i < sc; i++) {
							double n = px[Math.min(i, px.length - 1)] / smax[i];
							c[i] = (float) (scs.getMinValue(i) + n * (scs.getMaxValue(i) - scs.getMinValue(i)));
						}
						float[] rgb = scs == sRGB ? c : scs.getType() == ColorSpace.TYPE_GRAY
								? new float[] { c[0], c[0], c[0] } : scs.toRGB(c);
						float[] d = dcs == sRGB ? rgb : dcs.fromRGB(rgb);
						for (int i = 0; i < db; i++) {
							double lo = dcs.getMinValue(Math.min(i, d.length - 1));
							double hi = dcs.getMaxValue(Math.min(i, d.length - 1));
							double n = i < d.length ? (d[i] - lo) / (hi - lo) : 1;
							out[i] = PlanarImage.clamp(n * dmax[i], dt);
						}
						dst.setPixel(x, y, out);
					}
			}
		};
		return im;
	}

	/** Sample value of full intensity of component i: by the color model's bits, else the type's. */
	static double componentMax(ColorModel cm, int i, int type) {
		double max = typeMax(type);
		if (max > 1 && cm != null && i < cm.getNumComponents())
			max = Math.min(max, Math.pow(2, cm.getComponentSize(i)) - 1);
		return max;
	}

	/**
	 * Geometric transform of the source (scale, affine, rotate): each result pixel takes the
	 * source value at the inverse-mapped pixel centre, nearest or bilinear. Scale keeps to the
	 * source's edge; affine and rotate give 0 outside the source.
	 */
	static final class Warp extends OpImage {
		final AffineTransform inv;
		final boolean bilinear, clampEdges;
		final Rectangle sb;

		Warp(RenderedImage src, AffineTransform t, Object interp, boolean clampEdges) {
			super(src);
			try {
				inv = t.createInverse();
			} catch (NoninvertibleTransformException ex) {
				throw new IllegalArgumentException("transform can't be inverted", ex);
			}
			// Anything but InterpolationBilinear, JAI's bicubic interpolations included, falls
			// back to nearest neighbour in this stub, where JAI would resample bicubically.
			bilinear = interp instanceof InterpolationBilinear;
			this.clampEdges = clampEdges;
			sb = bounds(src);
			java.awt.geom.Rectangle2D d = t.createTransformedShape(sb).getBounds2D();
			// edges at the nearest pixel boundary, halves rounded down
			int x0 = (int) Math.ceil(d.getMinX() - 0.5), y0 = (int) Math.ceil(d.getMinY() - 0.5);
			int x1 = (int) Math.ceil(d.getMaxX() - 0.5), y1 = (int) Math.ceil(d.getMaxY() - 0.5);
			layout(new Rectangle(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0)), dataType(src),
					src.getSampleModel().getNumBands());
		}

		void compute(WritableRaster dst, Rectangle r) {
			Rectangle need = inv.createTransformedShape(r).getBounds();
			need.grow(2, 2);
			need = need.intersection(sb);
			int bands = dst.getNumBands();
			double[] out = new double[bands];
			if (need.isEmpty()) {
				for (int y = r.y; y < r.y + r.height; y++)
					for (int x = r.x; x < r.x + r.width; x++)
						dst.setPixel(x, y, out);
				return;
			}
			Raster s = srcs[0].getData(need);
			// pixel centres onto pixel centres (e.g. angle 0): every interpolation is a copy
			boolean exact = inv.getScaleX() == 1 && inv.getScaleY() == 1
					&& inv.getTranslateX() == Math.rint(inv.getTranslateX())
					&& inv.getTranslateY() == Math.rint(inv.getTranslateY());
			if (inv.getShearX() == 0 && inv.getShearY() == 0 && (exact || (!bilinear && clampEdges))) {
				scaleNearest(s, need, dst, r);
				return;
			}
			Point2D.Double pt = new Point2D.Double();
			int type = dst.getSampleModel().getDataType();
			for (int y = r.y; y < r.y + r.height; y++)
				for (int x = r.x; x < r.x + r.width; x++) {
					pt.setLocation(x + 0.5, y + 0.5);
					inv.transform(pt, pt);
					for (int b = 0; b < bands; b++)
						out[b] = PlanarImage.clamp(sample(s, need, pt.x, pt.y, b), type);
					dst.setPixel(x, y, out);
				}
		}

		/** Nearest-neighbour scaling: source columns and rows looked up once per tile. */
		private void scaleNearest(Raster s, Rectangle need, WritableRaster dst, Rectangle r) {
			int[] col = new int[r.width], row = new int[r.height];
			for (int i = 0; i < r.width; i++) {
				int x = (int) Math.floor(inv.getScaleX() * (r.x + i + 0.5) + inv.getTranslateX());
				col[i] = Math.max(need.x, Math.min(need.x + need.width - 1, x)) - need.x;
			}
			for (int j = 0; j < r.height; j++) {
				int y = (int) Math.floor(inv.getScaleY() * (r.y + j + 0.5) + inv.getTranslateY());
				row[j] = Math.max(need.y, Math.min(need.y + need.height - 1, y)) - need.y;
			}
			double[] in = null, out = new double[r.width * r.height];
			for (int b = 0; b < dst.getNumBands(); b++) {
				in = s.getSamples(need.x, need.y, need.width, need.height, b, in);
				for (int j = 0, k = 0; j < r.height; j++)
					for (int i = 0; i < r.width; i++)
						out[k++] = in[row[j] * need.width + col[i]];
				store(dst, r, b, out);
			}
		}

		private double sample(Raster s, Rectangle need, double u, double v, int b) {
			if (!bilinear) {
				int x = (int) Math.floor(u), y = (int) Math.floor(v);
				if (!sb.contains(x, y) && !clampEdges)
					return 0;
				return value(s, need, x, y, b);
			}
			u -= 0.5;
			v -= 0.5;
			int x = (int) Math.floor(u), y = (int) Math.floor(v);
			if (!clampEdges && (x < sb.x - 1 || y < sb.y - 1 || x >= sb.x + sb.width || y >= sb.y + sb.height))
				return 0;
			double fx = u - x, fy = v - y;
			double top = value(s, need, x, y, b) * (1 - fx) + value(s, need, x + 1, y, b) * fx;
			double bot = value(s, need, x, y + 1, b) * (1 - fx) + value(s, need, x + 1, y + 1, b) * fx;
			return top * (1 - fy) + bot * fy;
		}

		private static double value(Raster s, Rectangle need, int x, int y, int b) {
			x = Math.max(need.x, Math.min(need.x + need.width - 1, x));
			y = Math.max(need.y, Math.min(need.y + need.height - 1, y));
			return s.getSampleDouble(x, y, b);
		}
	}

	/** The source unchanged, with property "extrema" = {minima, maxima} per band. */
	static PlanarImage extrema(P p) {
		RenderedImage src = p.src(0);
		// JAI's Extrema also takes a roi and the saveLocations and maxRuns parameters; this stub
		// reads none of them, so every xPeriod-th, yPeriod-th pixel of the whole image counts and
		// no locations are kept.
		int xp = p.integer("xPeriod"), yp = p.integer("yPeriod");
		Raster r = src.getData();
		int n = r.getNumBands();
		double[][] ext = new double[2][n];
		java.util.Arrays.fill(ext[0], Double.POSITIVE_INFINITY);
		java.util.Arrays.fill(ext[1], Double.NEGATIVE_INFINITY);
		double[] v = null;
		for (int y = r.getMinY(); y < r.getMinY() + r.getHeight(); y += yp)
			for (int x = r.getMinX(); x < r.getMinX() + r.getWidth(); x += xp) {
				v = r.getPixel(x, y, v);
				for (int b = 0; b < n; b++) {
					ext[0][b] = Math.min(ext[0][b], v[b]);
					ext[1][b] = Math.max(ext[1][b], v[b]);
				}
			}
		PlanarImage im = new PlanarImage.Wrapper(src);
		im.setProperty("extrema", ext);
		return im;
	}

	/** The source unchanged, with property "histogram" (one entry per band). */
	static PlanarImage histogram(P p) {
		RenderedImage src = p.src(0);
		int n = src.getSampleModel().getNumBands();
		double[] lo = p.doubles("lowValue"), hi = p.doubles("highValue"), nb = p.doubles("numBins");
		int[] bins = new int[n];
		double[] low = new double[n], high = new double[n];
		for (int b = 0; b < n; b++) {
			bins[b] = (int) at(nb, b);
			low[b] = at(lo, b);
			high[b] = at(hi, b);
		}
		Histogram h = new Histogram(bins, low, high);
		// The roi parameter of JAI's Histogram operation is not read, so sampling covers the whole
		// source.
		h.countPixels(src.getData(), p.integer("xPeriod"), p.integer("yPeriod"));
		PlanarImage im = new PlanarImage.Wrapper(src);
		im.setProperty("histogram", h);
		return im;
	}

	/** Writes the source to the stream through Image I/O, in the named format. */
	static PlanarImage encode(P p) {
		RenderedImage src = p.src(0);
		String format = String.valueOf(p.get("format"));
		try {
			// JAI's Encode writes through its own codecs and takes an encoding param; this stub
			// ignores the param and depends on an Image I/O writer serving the format name, so a
			// name JAI accepts may find no writer here.
			if (!ImageIO.write(PlanarImage.wrapRenderedImage(src).getAsBufferedImage(), format,
					(OutputStream) p.get("stream")))
				throw new IllegalArgumentException("encode: no Image I/O writer for " + format);
		} catch (IOException ex) {
			throw new RuntimeException("encode: " + ex.getMessage(), ex);
		}
		return new PlanarImage.Wrapper(src);
	}

	/**
	 * Reads image 0 through Image I/O. The image's own properties (a reader may put e.g. the
	 * "vicar_label" there) are kept; the image metadata is property "JAI.ImageMetadata".
	 */
	static PlanarImage read(String op, P p) {
		// JAI's FileLoad and URL read through JAI codecs and take a decode param that this stub
		// never reads; ImageRead's choice of image and its other reader settings are ignored as
		// well, since image 0 is always read.
		Object in = op.equals("url") ? p.get("URL") : op.equals("fileload") ? p.get("filename")
				: p.get("input");
		try {
			if (in instanceof String)
				in = new File((String) in);
			if (in instanceof URL)
				in = ((URL) in).openStream();
			ImageInputStream iis = in instanceof ImageInputStream ? (ImageInputStream) in
					: ImageIO.createImageInputStream(in);
			Iterator<ImageReader> it = iis == null ? null : ImageIO.getImageReaders(iis);
			if (it == null || !it.hasNext())
				throw new IllegalArgumentException(op + ": no Image I/O reader for " + in);
			ImageReader reader = it.next();
			reader.setInput(iis);
			RenderedImage ri = reader.readAsRenderedImage(0, null);
			IIOMetadata md = reader.getImageMetadata(0);
			PlanarImage im = new PlanarImage.Wrapper(ri);
			if (md != null)
				im.setProperty("JAI.ImageMetadata", md);
			return im;
		} catch (IOException ex) {
			throw new RuntimeException(op + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * "multiplexmask" (no JAI operator): each sample packs fields of "width" bits, starting
	 * "shift" bits up, "count" bits in all. Field i = (v >>> (shift + i*width)) & mask; the
	 * fields whose sampleFlags[i] is set are combined: operation 0 takes their minimum,
	 * 1 their maximum. With no field selected the result is 0.
	 */
	static PlanarImage multiplexMask(P p) {
		int shift = p.integer("shift"), mask = p.integer("mask") & 0xff, width = p.integer("width");
		int fields = p.integer("count") / Math.max(1, width), operation = p.integer("operation");
		boolean[] flags = (boolean[]) p.get("sampleFlags");
		return new PointOp(p.src(0)) {
			double f(double v, int b) {
				long bits = (long) v;
				int res = -1;
				for (int i = 0; i < fields && i < flags.length; i++)
					if (flags[i]) {
						int field = (int) ((bits >>> (shift + i * width)) & mask);
						res = res < 0 ? field : operation == 0 ? Math.min(res, field) : Math.max(res, field);
					}
				return Math.max(0, res);
			}
		};
	}

	/**
	 * "ContourStretch" (no JAI operator): draws contour lines of the data as a byte image.
	 * A value equal to invalidValue gets invalidDn; a value within contourWidth/2 of a level
	 * contourOffset + k * contourInterval is on a contour: the level at the offset (k = 0) gets
	 * axisDn, every majorContourFactor-th level majorContourDn, the others minorContourDn; all
	 * else is backgroundDn. The arrays hold one entry per band (the last one serves the rest).
	 */
	static PlanarImage contourStretch(P p) {
		double[] cw = p.doubles("contourWidth"), ci = p.doubles("contourInterval");
		double[] co = p.doubles("contourOffset"), mf = p.doubles("majorContourFactor");
		double[] inv = p.doubles("invalidValue");
		int bg = p.integer("backgroundDn"), axis = p.integer("axisDn");
		int major = p.integer("majorContourDn"), minor = p.integer("minorContourDn");
		int invalid = p.integer("invalidDn");
		return new PointOp(p.src(0), DataBuffer.TYPE_BYTE, -1) {
			double f(double v, int b) {
				if (v == at(inv, b))
					return invalid;
				double interval = at(ci, b);
				if (interval <= 0)
					return bg;
				long k = Math.round((v - at(co, b)) / interval);
				if (Math.abs(v - (at(co, b) + k * interval)) > at(cw, b) / 2)
					return bg;
				long factor = Math.max(1, (long) at(mf, b));
				return k == 0 ? axis : k % factor == 0 ? major : minor;
			}
		};
	}
}
