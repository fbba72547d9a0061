/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.JAI): written from this project's
 * callers. Creates RenderedOp nodes by operation name (names are matched without regard to case).
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

public final class JAI {

	/** Hint holding an ImageLayout (its color model is given to the operation's result). */
	public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object val) {
			return val instanceof ImageLayout;
		}
	};

	private JAI() {
	}

	public static RenderedOp create(String opName, ParameterBlock args) {
		return create(opName, args, null);
	}

	/** Creates the node; "encode" is carried out at once, the others on first use. */
	public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
		RenderedOp op = new RenderedOp(opName, args, hints);
		// Unlike JAI, filestore is not rendered at once here.
		if (opName.equalsIgnoreCase("encode"))
			op.getRendering();
		return op;
	}
}
