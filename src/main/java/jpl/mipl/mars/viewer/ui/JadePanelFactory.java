package jpl.mipl.mars.viewer.ui;

import java.awt.image.BufferedImage;

import jpl.mipl.mars.viewer.util.RdrImageNode;

/**
 * Factory for 1) choosing among Mono or Stereo panels, and then 
 * 2) creating the chosen panel with a placeholder image.
 * 
 *
 */
public class JadePanelFactory {

	protected static final boolean createWithDefaultImage = true;

	protected BufferedImage defaultImage;

	protected int defaultImageDimension = 1;		// used during "loading"

	/**
	 * Creates a Factory class to create JadePanels
	 */
	public JadePanelFactory() {
		//well, we can show something useful to the user, 
		//while waiting for the real image to load
		if (createWithDefaultImage)
			createLoadingImage();
	}

	protected void createLoadingImage() {
			defaultImage =new BufferedImage(defaultImageDimension, defaultImageDimension, BufferedImage.TYPE_INT_RGB);		
	}
	
	public IJadePanel create(RdrImageNode node) {
		IJadePanel panel = null;
		int type = getTypeOf(node);
		switch(type) {
		case 0 :	// standard
			panel = createStandard(node);
			break;
		case 1 :	// stereo
			panel = createStereo(node);
			break;
		default:
			panel = createStandard(node);
		}
		return panel;
	}

	/**
	 * Create a stereo JadePanel showing the placeholder image on both sides.
	 * 
	 * @param node
	 */
	protected IJadePanel createStereo(RdrImageNode node) {
		return createStereoDefaultImage();
	}

	protected IJadePanel createStereoDefaultImage() {
		return new StereoJadePanel(defaultImage,defaultImage);
	}

	protected IJadePanel createStandard(RdrImageNode node) {
		return createStandardDefaultImage();
	}

	protected IJadePanel createStandardDefaultImage() {
		return new MonoJadePanel(defaultImage);
	}
	

	/**
	 * Returns 1 (stereo) for a node holding two images, otherwise 0 (standard).
	 */
	public static int getTypeOf(RdrImageNode node) {
		int type = 0;
		if (node.getSize() == 2)
			type = 1;
		return type;
	}

}
