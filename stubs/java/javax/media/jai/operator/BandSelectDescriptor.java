/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.operator.BandSelectDescriptor):
 * written from this project's callers.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class BandSelectDescriptor {

	public static RenderedOp create(RenderedImage source0, int[] bandIndices, RenderingHints hints) {
		ParameterBlockJAI pb = new ParameterBlockJAI("bandselect");
		pb.setSource(source0, 0);
		pb.setParameter("bandIndices", bandIndices);
		return JAI.create("bandselect", pb, hints);
	}
}
