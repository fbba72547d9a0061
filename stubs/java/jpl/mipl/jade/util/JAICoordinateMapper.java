/*
 * Stand-in for JPL's JADE display library
 * (jpl.mipl.jade.util.JAICoordinateMapper): written from this project's
 * callers.
 */
package jpl.mipl.jade.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

/**
 * Maps pixel coordinates through a JAI operation chain: from an image to an
 * image made from it (forward) and back. The geometric operations of the
 * chain ("scale", "affine", "rotate") move points as they move pixels (their
 * transform applies to pixel centres); all other operations keep coordinates.
 * Coordinates are those of the images' own pixel grids (minX/minY included).
 */
public class JAICoordinateMapper {

	/**
	 * Maps a point of <code>source</code> to <code>dest</code>, an image made
	 * (through operations) from it.
	 *
	 * @return the point in dest, or null if dest is not made from source
	 */
	public static Point2D forwardMap(RenderedImage source, Point2D p, RenderedImage dest) {
		List<RenderedOp> path = path(dest, source);
		if (path == null)
			return null;
		Point2D q = new Point2D.Double(p.getX() + 0.5, p.getY() + 0.5);
		for (int i = path.size() - 1; i >= 0; i--) {
			AffineTransform t = transform(path.get(i));
			if (t != null)
				t.transform(q, q);
		}
		return new Point2D.Double(q.getX() - 0.5, q.getY() - 0.5);
	}

	/**
	 * Maps a point of <code>dest</code> back to <code>source</code>, an image
	 * dest is made from.
	 *
	 * @return the point in source, or null if dest is not made from source
	 *         (or a transform on the way can't be inverted)
	 */
	public static Point2D backwardMap(RenderedImage dest, Point2D p, RenderedImage source) {
		List<RenderedOp> path = path(dest, source);
		if (path == null)
			return null;
		Point2D q = new Point2D.Double(p.getX() + 0.5, p.getY() + 0.5);
		try {
			for (RenderedOp op : path) {
				AffineTransform t = transform(op);
				if (t != null)
					t.inverseTransform(q, q);
			}
		} catch (NoninvertibleTransformException ex) {
			return null;
		}
		return new Point2D.Double(q.getX() - 0.5, q.getY() - 0.5);
	}

	/** The operations from dest down to (not including) source, dest first; null if none leads there. */
	protected static List<RenderedOp> path(RenderedImage dest, RenderedImage source) {
		if (dest == null || source == null)
			return null;
		if (dest == source)
			return new ArrayList<RenderedOp>();
		if (!(dest instanceof RenderedOp))
			return null;
		RenderedOp op = (RenderedOp) dest;
		ParameterBlock pb = op.getParameterBlock();
		for (int i = 0; i < pb.getNumSources(); i++) {
			Object s = pb.getSource(i);
			if (s instanceof RenderedImage) {
				List<RenderedOp> path = path((RenderedImage) s, source);
				if (path != null) {
					path.add(0, op);
					return path;
				}
			}
		}
		return null;
	}

	/** The transform of a geometric operation (pixel-centre coordinates), or null for the others. */
	protected static AffineTransform transform(RenderedOp op) {
		String name = op.getOperationName().toLowerCase();
		ParameterBlock pb = op.getParameterBlock();
		if (name.equals("scale"))
			return new AffineTransform(number(pb, "xScale", 0), 0, 0, number(pb, "yScale", 1),
					number(pb, "xTrans", 2), number(pb, "yTrans", 3));
		if (name.equals("affine"))
			return (AffineTransform) param(pb, "transform", 0);
		if (name.equals("rotate"))
			return AffineTransform.getRotateInstance(number(pb, "angle", 2),
					number(pb, "xOrigin", 0), number(pb, "yOrigin", 1));
		return null;
	}

	/** A parameter by name, or by its index in the operation's parameter order. */
	protected static Object param(ParameterBlock pb, String name, int index) {
		if (pb instanceof ParameterBlockJAI)
			return ((ParameterBlockJAI) pb).getObjectParameter(name);
		return index < pb.getNumParameters() ? pb.getObjectParameter(index) : null;
	}

	protected static double number(ParameterBlock pb, String name, int index) {
		Object v = param(pb, name, index);
		return (v instanceof Number) ? ((Number) v).doubleValue() : 0;
	}
}
