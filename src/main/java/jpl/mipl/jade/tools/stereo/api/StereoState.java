/*
 * Holds the stereo viewer's settings as named entries in the inherited options map, keyed by the
 * PROPERTY_ string constants, with typed getters and setters that cast or wrap the stored objects.
 * The constructor seeds defaults through init, which then applies the miv.stereo.mode system
 * property, so that override lands after the defaults. Setters go through setProperty, while the
 * defaults and the override are written into the map directly. Each getter casts whatever is
 * stored, so a value of another type under a key fails with a ClassCastException on read.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

import jpl.mipl.jade.tools.stereo.util.StereoPositionManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * Maintains the current state of the Stereo controller.
 */
public class StereoState extends PropertyManagerImpl {

	/**
	 * Seeds defaults: both offsets start at (0,0), the panels start in stereo mode, adjacent
	 * panels default to horizontal and the grid overlay starts off. The stereo mode key gets no
	 * default here and is filled only by the system property override or setStereoMode.
	 */
	protected void init() {
		_optionsMap.put(PROPERTY_RIGHT_OFFSET, new Point2D.Double());
		_optionsMap.put(PROPERTY_SHARED_OFFSET, new Point2D.Double());

		_optionsMap.put(PROPERTY_PANELS_VIEW_MODE, StereoPanelMode.STEREO);

		_optionsMap.put(PROPERTY_GRID_OVERLAY_SELECTED, false);
		_optionsMap
				.put(PROPERTY_STEREO_MOUSE_POSITION, new StereoPosition());
		_optionsMap.put(PROPERTY_STEREO_IMAGE_COORDINATES,
				new StereoDispPosition());
		_optionsMap.put(PROPERTY_ADJACENT_ORIENTATION,
				AdjacentOrientation.HORIZONTAL);
		

		// Runs last so a system property value is applied after the defaults just put in the map.
		checkSystemPropertyOverrides();
	}

	StereoPositionManager prime;

	public static final String PROPERTY_RIGHT_OFFSET = "right_offset";
	public static final String PROPERTY_SHARED_OFFSET = "shared_offset";
	public static final String PROPERTY_PANELS_VIEW_MODE = "stereo_panels_view_mode";
	public static final String PROPERTY_GRID_OVERLAY_SELECTED = "grid_overlay_selected";
		
	public static final String PROPERTY_GRID_OVERLAY_ENABLED = "grid_overlay_enabled";
	public static final String PROPERTY_STEREO_MOUSE_POSITION = "stereo_mouse_coordinates";
	public static final String PROPERTY_STEREO_IMAGE_COORDINATES = "stereo_image_coordinates";
	public static final String PROPERTY_ADJACENT_ORIENTATION = "adjacent_orientation";
	public static final String PROPERTY_STEREO_MODE = "stereo_mode";


	/**
	 * Both this and AdjacentOrientation are stored as enum objects, while the stereo mode is
	 * stored as an Integer and the StereoMode enum is not read here.
	 */
	public static enum StereoPanelMode {
		STEREO, ADJACENT
	};

	public static enum AdjacentOrientation {
		HORIZONTAL, VERTICAL
	};

	public static enum StereoMode {
		ANAGLYPH, HARDWARE
	};

	/**
	 * Initializes the default stereo state.
	 * 
	 */
	public StereoState() {
		super();

		init();
	}

	public AdjacentOrientation getAdjacentOrientation() {
		return (AdjacentOrientation) getProperty(PROPERTY_ADJACENT_ORIENTATION);
	}

	public void setAdjacentOrientation(AdjacentOrientation adjacentOrientation) {
		setProperty(PROPERTY_ADJACENT_ORIENTATION, adjacentOrientation);
	}

	/**
	 * The grid view flag is read from and written to the grid overlay selected key, not the grid
	 * overlay enabled key.
	 */
	public boolean isGridViewEnabled() {
		return getBooleanProperty(PROPERTY_GRID_OVERLAY_SELECTED);
	}

	public void setGridViewEnabled(boolean gridViewEnabled) {
		setProperty(PROPERTY_GRID_OVERLAY_SELECTED, gridViewEnabled);
	}

	public Point2D getRightOffset() {
		return (Point2D) getProperty(PROPERTY_RIGHT_OFFSET);
	}

	public void setRightOffset(Point2D rightOffset) {
		setProperty(PROPERTY_RIGHT_OFFSET, rightOffset);
	}

	public Point2D getSharedOffset() {
		return (Point2D) getProperty(PROPERTY_SHARED_OFFSET);
	}

	public void setSharedOffset(Point2D sharedOffset) {
		setProperty(PROPERTY_SHARED_OFFSET, sharedOffset);
	}

	public StereoPosition getStereoMousePosition() {
		return (StereoPosition) getProperty(PROPERTY_STEREO_MOUSE_POSITION);
	}

	public void setStereoMousePosition(StereoPosition stereoPosition) {
		setProperty(PROPERTY_STEREO_MOUSE_POSITION, stereoPosition);
	}

	public StereoDispPosition getStereoImagePosition() {
		return (StereoDispPosition) getProperty(PROPERTY_STEREO_IMAGE_COORDINATES);
	}

	public void setStereoImagePosition(StereoDispPosition stereoPosition) {
		setProperty(PROPERTY_STEREO_IMAGE_COORDINATES, stereoPosition);
	}

	/**
	 * @return the dual panel view mode
	 */
	public StereoPanelMode getDualPanelViewMode() {
		return ((StereoPanelMode) getProperty(PROPERTY_PANELS_VIEW_MODE));
	}

	public int getStereoMode() {
		return getIntProperty(PROPERTY_STEREO_MODE);
	}
	
	/**
	 * Any other value is dropped without notice and the previous mode stays; for example,
	 * setStereoMode(3) changes nothing.
	 */
	public void setStereoMode(int stereoMode) {
		// 5 is anaglyph, 6 is hardware (GL) stereo
		if (stereoMode == 5 || stereoMode == 6) {
			setProperty(PROPERTY_STEREO_MODE, new Integer(stereoMode));
		}
	}

	/**
	 * This method queries the system properties for override values of various
	 * settings.
	 */
	@Override
	protected void checkSystemPropertyOverrides() {
		String value = null;

		// Specifies the stereo mode (anaglyph or hardware stereo)
		value = System.getProperty("miv.stereo.mode");
		if (value != null) {
			int mode = 5;
			if (value.equalsIgnoreCase("gl") || value.equalsIgnoreCase("hardware")) {
				mode = 6;
			}
			_optionsMap.put(PROPERTY_STEREO_MODE, new Integer(mode));
		}

	}

	public void setDualPanelsViewMode(StereoPanelMode stereoViewMode) {
		setProperty(PROPERTY_PANELS_VIEW_MODE, stereoViewMode);
	}

}
