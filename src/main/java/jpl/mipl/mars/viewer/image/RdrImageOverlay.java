package jpl.mipl.mars.viewer.image;

import java.awt.image.RenderedImage;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

/**
 * An overlay draws an RDR product over its underlay (source) image.  Overlays
 * listen to the application's property model (zoom factor and the like).
 *
 * @see RdrDefaultImageOverlay
 * @see RdrImageOverlayFactory
 */
public interface RdrImageOverlay extends PropertyChangeListener {

	/** @return the overlaid image to show. **/
	public RenderedImage getImage();

	/** @return the panel with the overlay's controls, or null when there are none. **/
	public JPanel getControl();

	/** Applies the stored image preferences of the identified image. **/
	public void checkPreferences(ImagePreferenceIdentifier identifier);

	/** Reads settings (from the image configuration or preferences) into this overlay. **/
	public void readPreference(ImagePreferenceElement props);

	/** Releases the images and listeners of this overlay. **/
	public void nullify();
}
