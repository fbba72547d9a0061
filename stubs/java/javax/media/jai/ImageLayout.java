/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.ImageLayout): written from this
 * project's callers, which use it only to hand a color model to an operation.
 */
package javax.media.jai;

import java.awt.image.ColorModel;

public class ImageLayout {

	private ColorModel colorModel;

	public ImageLayout() {
	}

	public ImageLayout setColorModel(ColorModel cm) {
		colorModel = cm;
		return this;
	}

	ColorModel getColorModel() {
		return colorModel;
	}
}
