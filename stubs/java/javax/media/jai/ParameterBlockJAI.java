/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.ParameterBlockJAI): written from this
 * project's callers. Parameters are set by name (matched without regard to case); each
 * operation starts from its parameter names and defaults, in ParameterBlock index order.
 */
package javax.media.jai;

import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterBlockJAI extends ParameterBlock {

	/** Operation name -> {name, default, name, default, ...}. */
	static final Map<String, Object[]> PARAMS = new HashMap<String, Object[]>();

	static {
		Object[] none = {};
		for (String op : new String[] { "absolute", "add", "multiply", "min", "max", "bandmerge",
				"invert", "null" })
			PARAMS.put(op, none);
		PARAMS.put("addconst", new Object[] { "constants", new double[] { 0 } });
		PARAMS.put("subtractconst", new Object[] { "constants", new double[] { 0 } });
		PARAMS.put("multiplyconst", new Object[] { "constants", new double[] { 1 } });
		PARAMS.put("dividebyconst", new Object[] { "constants", new double[] { 1 } });
		PARAMS.put("affine", new Object[] { "transform", null, "interpolation", null,
				"backgroundValues", new double[] { 0 } });
		PARAMS.put("rotate", new Object[] { "xOrigin", 0f, "yOrigin", 0f, "angle", 0f,
				"interpolation", null, "backgroundValues", new double[] { 0 } });
		PARAMS.put("scale", new Object[] { "xScale", 1f, "yScale", 1f, "xTrans", 0f, "yTrans", 0f,
				"interpolation", null });
		PARAMS.put("bandcombine", new Object[] { "matrix", null });
		PARAMS.put("bandselect", new Object[] { "bandIndices", null });
		PARAMS.put("binarize", new Object[] { "threshold", null });
		PARAMS.put("clamp", new Object[] { "low", new double[] { 0 }, "high", new double[] { 255 } });
		PARAMS.put("colorconvert", new Object[] { "colorModel", null });
		PARAMS.put("constant", new Object[] { "width", null, "height", null, "bandValues", null });
		PARAMS.put("encode", new Object[] { "stream", null, "format", "tiff", "param", null });
		PARAMS.put("extrema", new Object[] { "roi", null, "xPeriod", 1, "yPeriod", 1 });
		PARAMS.put("histogram", new Object[] { "roi", null, "xPeriod", 1, "yPeriod", 1,
				"numBins", new int[] { 256 }, "lowValue", new double[] { 0 },
				"highValue", new double[] { 256 } });
		PARAMS.put("fileload", new Object[] { "filename", null });
		PARAMS.put("imageread", new Object[] { "input", null });
		PARAMS.put("url", new Object[] { "URL", null });
		PARAMS.put("format", new Object[] { "dataType", DataBuffer.TYPE_BYTE });
		PARAMS.put("lookup", new Object[] { "table", null });
		PARAMS.put("piecewise", new Object[] { "breakPoints", null });
		PARAMS.put("rescale", new Object[] { "constants", new double[] { 1 },
				"offsets", new double[] { 0 } });
		PARAMS.put("threshold", new Object[] { "low", null, "high", null, "constants", null });
		// not JAI operators: fields of packed bits, and contour lines (see Ops)
		PARAMS.put("multiplexmask", new Object[] { "shift", 0, "mask", 3, "width", 2, "count", 16,
				"operation", 1, "sampleFlags", new boolean[0] });
		PARAMS.put("contourstretch", new Object[] { "contourWidth", new double[] { 1 },
				"contourInterval", new double[] { 10 }, "contourOffset", new double[] { 0 },
				"majorContourFactor", new int[] { 5 }, "invalidValue", new double[] { 0 },
				"backgroundDn", 0, "axisDn", 255, "majorContourDn", 255, "minorContourDn", 128,
				"invalidDn", 0 });
	}

	private final String opName;
	private List<String> names = new ArrayList<String>();

	public ParameterBlockJAI(String operationName) {
		opName = operationName.toLowerCase();
		Object[] p = PARAMS.get(opName);
		if (p == null)
			throw new IllegalArgumentException("Unknown operation: " + operationName);
		for (int i = 0; i < p.length; i += 2) {
			names.add((String) p[i]);
			add(p[i + 1]);
		}
	}

	/** Index of a parameter of an operation, or -1. */
	static int indexOf(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++)
			if (names.get(i).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** Index of a parameter in the default order of an operation, or -1. */
	static int indexOf(String opName, String name) {
		Object[] p = PARAMS.get(opName.toLowerCase());
		for (int i = 0; p != null && i < p.length; i += 2)
			if (((String) p[i]).equalsIgnoreCase(name))
				return i / 2;
		return -1;
	}

	/** Sets a parameter; a name the operation doesn't list is added to it. */
	public ParameterBlockJAI setParameter(String paramName, Object obj) {
		// A name the operation does not list is appended as a new parameter in this stub, whereas
		// JAI's setParameter throws IllegalArgumentException for a name that is not one of the
		// operation's parameters.
		int i = indexOf(names, paramName);
		if (i < 0) {
			names.add(paramName);
			add(obj);
		} else
			set(obj, i);
		return this;
	}

	public Object getObjectParameter(String paramName) {
		int i = indexOf(names, paramName);
		// A name the operation does not hold gives null in this stub, unlike JAI, whose
		// getObjectParameter throws IllegalArgumentException for a name that is not a valid
		// parameter.
		return i < 0 ? null : getObjectParameter(i);
	}

	public float getFloatParameter(String paramName) {
		return ((Number) getObjectParameter(paramName)).floatValue();
	}

	public Object clone() {
		ParameterBlockJAI pb = (ParameterBlockJAI) super.clone();
		pb.names = new ArrayList<String>(names);
		return pb;
	}
}
