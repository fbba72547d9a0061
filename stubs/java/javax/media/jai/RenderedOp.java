/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.RenderedOp): written from this
 * project's callers. A node of an operation chain: the result (the "rendering") is made on
 * first use and made again after setParameterBlock, after a source node got a new rendering,
 * after a TiledImage source was drawn into, or when a DeferredData parameter went stale.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Vector;

public class RenderedOp extends PlanarImage {

	protected String opName;
	protected ParameterBlock pb;
	protected RenderingHints hints;
	private PlanarImage rendering;
	private Object[] stamps;

	public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints) {
		this.opName = opName;
		this.pb = pb == null ? new ParameterBlock() : (ParameterBlock) pb.clone();
		this.hints = hints;
	}

	public String getOperationName() {
		return opName;
	}

	public ParameterBlock getParameterBlock() {
		return pb;
	}

	public synchronized void setParameterBlock(ParameterBlock pb) {
		this.pb = (ParameterBlock) pb.clone();
		rendering = null;
	}

	/** The current result of this node, computed again when stale. */
	public synchronized PlanarImage getRendering() {
		Object[] now = stamps();
		if (rendering == null || !java.util.Arrays.equals(now, stamps) || deferredStale()) {
			rendering = Ops.create(opName, pb, hints);
			stamps = now;
		}
		return rendering;
	}

	/** What each source is now: a node's rendering, a TiledImage's drawing count, the image. */
	private Object[] stamps() {
		Object[] s = new Object[pb.getNumSources()];
		for (int i = 0; i < s.length; i++) {
			Object src = pb.getSource(i);
			if (src instanceof RenderedOp)
				s[i] = ((RenderedOp) src).getRendering();
			else if (src instanceof TiledImage)
				s[i] = ((TiledImage) src).stamp;
			else
				s[i] = src;
		}
		return s;
	}

	private boolean deferredStale() {
		for (Object p : pb.getParameters())
			if (p instanceof DeferredData && !((DeferredData) p).isValid())
				return true;
		return false;
	}

	PlanarImage impl() {
		return getRendering();
	}

	Raster computeTile(int tx, int ty) {
		return getRendering().getTile(tx, ty);
	}

	public Raster getData(Rectangle rect) {
		return getRendering().getData(rect);
	}

	public WritableRaster copyData(WritableRaster wr) {
		return getRendering().copyData(wr);
	}

	public Object getProperty(String name) {
		return getRendering().getProperty(name);
	}

	public String[] getPropertyNames() {
		return getRendering().getPropertyNames();
	}

	public Vector<RenderedImage> getSources() {
		Vector<RenderedImage> v = new Vector<RenderedImage>();
		for (Object s : pb.getSources())
			if (s instanceof RenderedImage)
				v.add((RenderedImage) s);
		return v;
	}
}
