package jpl.mipl.mars.viewer.ui;

import java.awt.Point;

/**
 * State of an image set panel that is kept across a refresh of its
 * images: the planted cursor and the panning offset.
 */
public interface ImageSetPanelStateIf {

	/** Plants the cursor at the given image coordinates. */
	public void setPlantedCursor(Point p);

	/** @return the planted cursor coordinates, or null if not planted */
	public Point getPlantedCursor();

	/** Pans all displays of the set to the given view position. */
	public void setPanOffset(Point newPoint);

	/** @return the view position of the selected display, or null */
	public Point getPanOffset();

	/** Re-applies cached state to a newly created display panel. */
	public void reactToNewPanelInstance();
}
