package jpl.mipl.mars.viewer.image;

import java.awt.Point;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.media.jai.RenderedOp;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

import org.w3c.dom.Document;

/**
 * The viewable content of one RDR product: the loaded image, the display graph
 * (scale, translation, rotation, stretch) built on it, its optional overlay,
 * its controls and its pixel data.  Contents listen to the application's
 * property model (zoom, rotation, stretch, file finder).
 *
 * @see RdrImageContentBase
 * @see RdrImageContentFactory
 */
public interface RdrImageContent extends PropertyChangeListener {

	/** @return the displayed (scaled, rotated, possibly overlaid) image. **/
	public RenderedImage getImage();

	/** @return the displayed image before rotation (the overlay image in overlay mode). **/
	public RenderedImage getNonRotatedImage();

	/** @return the image as loaded from the product file. **/
	public RenderedImage getLoadImage();

	/** @return the panel holding this content's controls. **/
	public JPanel getControl();

	/** @return the control component, creating the controls first if needed. **/
	public JPanel getControlComponent();

	/** @return true when this content has controls. **/
	public boolean hasControl();

	/** @return the tree node listing the pixel data of the current coordinate. **/
	public DefaultMutableTreeNode getDataNode();

	/** @return the product label as a DOM document. **/
	public Document getLabel();

	/** @return the values of each band at the source image coordinate (x,y). **/
	public List getPixelData(int x, int y);

	/**
	 * Updates the pixel data for a coordinate of the displayed image; ignored when
	 * the geometry, size or projection type differs from this content's.
	 * Integer.MIN_VALUE for both x and y resets the data.
	 */
	public void updateCoordinate(int x, int y, int geoType, int sizeType, int projType, String imageType);

	/** @return the displayed image coordinate of a source image point, or null. **/
	public Point getFinalImageCoordiantes(int x, int y);

	/** @return the source image coordinate of a displayed image point, or null. **/
	public Point getSourceImageCoordiantes(int x, int y);

	public void setScale(float scale);
	public float getScale();

	public void setTranslation(float xTrans, float yTrans);
	public void setXTranslation(float xTrans);
	public float getXTranslation();
	public void setYTranslation(float yTrans);
	public float getYTranslation();

	/** Sets the (absolute) rotation angle in radians. **/
	public void setRotationAngle(float angle);
	public float getRotationAngle();

	public void setStretchType(int stretchType);
	public int getStretchType();

	/** Shows the overlay image instead of the content's own image, or not. **/
	public void enableOverlayMode(boolean enableFlag);
	public boolean getOverlayMode();

	/** Sets the underlay image the default overlay is drawn over. **/
	public void setSourceImage(RenderedOp sourceImage);

	/** Sets an external overlay that takes precedence over the default one (null: none). **/
	public void setOverlay(RdrImageOverlay overlay);

	/** @return the overlay id the file finder gives this product. **/
	public String getOverlayId();

	/** @return the product type. **/
	public String getType();

	public void setImageTypeId(String imageTypeId);
	public String getImageTypeId();

	public String getFilename();
	public String getFilepath();

	public int getSizeType();
	public void setSizeType(int sizeType);
	public int getGeometryType();
	public void setGeometryType(int geoType);
	public int getProjectionType();

	public boolean isSource();
	public void setSource(boolean isSource);

	/** Applies the stored image preferences to this content (and its overlay). **/
	public void checkPreferences();

	/** Reads settings (from the image configuration or preferences) into this content. **/
	public void readPreference(ImagePreferenceElement props);

	/** Releases the images and listeners of this content. **/
	public void nullify();
}
