/*
 * Sets a tracker's cursor scale from the horizontal and vertical gap between the left and right
 * cursor positions held in the stereo state. The stereo state is fetched from the application
 * model under "stereo_ui_model" at construction, so it must already be set there. Each mouse
 * coordinate change then recomputes the scale. The gap is measured after subtracting the right
 * offset and clamped to be non-negative. It is divided by the tracker's cursor size, quartered,
 * multiplied by the zoom factor and capped at the tracker's maximum.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class MouseCursorScaleManager implements PropertyChangeListener {

    PropertyManager model;
    StereoState stereoModel;
    DualPanelMouseTrackOverlay tracker;

    public MouseCursorScaleManager(PropertyManager model, DualPanelMouseTrackOverlay tracker) {
        this.model = model;
        this.tracker = tracker;
        init();
    }

    protected void init() {
        stereoModel = (StereoState)model.getProperty("stereo_ui_model");
        stereoModel.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        if (propName.equals("stereo_mouse_coordinates")) {
            handlePositionUpdateFromMouse();
        }
        if (propName.equals("stereo_image_coordinates")) {
        }
    }

    protected void handlePositionUpdateFromImage() {
        StereoPosition position = stereoModel.getStereoImagePosition();
        double scale = 0.0;
        if (position != null) {
            if (position.isLeftPositionDefined() && position.isRightPositionDefined()) {
                Point2D adjustedRight = position.getRightPosition();
                double xDiff = position.getLeftPosition().getX() - adjustedRight.getX();
                double yDiff = position.getLeftPosition().getY() - adjustedRight.getY();
                if (xDiff < 0.0)
                    xDiff = 0.0;
                if (yDiff < 0.0)
                    yDiff = 0.0;
                double size = tracker.getCursorSize();
                scale = determineScale(xDiff, yDiff, size);
                if (position.getRightPosition().getX() == 0.0 && position.getRightPosition().getY() == 0.0) {
                    scale = 0.0;
                } else if (scale > DualPanelMouseTrackOverlay.MAX_SCALE_VALUE) {
                    scale = DualPanelMouseTrackOverlay.MAX_SCALE_VALUE;
                }
            }
        }
        tracker.setCursorScale(scale);
    }

    /**
     * Worked example: left (120, 80), right (100, 80), no right offset, cursor size 10 and zoom 2
     * give xDiff 20 and yDiff 0, so the scale is (20 + 0) / 10 * 0.25 * 2 = 1.0. A null position,
     * or either side undefined, leaves the scale at 0.
     */
    protected void handlePositionUpdateFromMouse() {
        StereoPosition position = stereoModel.getStereoMousePosition();
        double scale = 0.0;
        if (position != null) {
            if (position.isLeftPositionDefined() && position.isRightPositionDefined()) {
                Point2D adjustedRight = getAdjustedRightPosition(position.getRightPosition());
                double xDiff = position.getLeftPosition().getX() - adjustedRight.getX();
                double yDiff = position.getLeftPosition().getY() - adjustedRight.getY();
                // Only a left position lying right of or below the adjusted right one adds to the
                // gap. Negative differences count as 0.
                if (xDiff < 0.0)
                    xDiff = 0.0;
                if (yDiff < 0.0)
                    yDiff = 0.0;
                double size = tracker.getCursorSize();
                scale = determineScale(xDiff, yDiff, size);
                // This test uses the unadjusted right position, so a right cursor at exactly (0,
                // 0) forces scale 0 whatever the offset is.
                if (position.getRightPosition().getX() == 0.0 && position.getRightPosition().getY() == 0.0) {
                    scale = 0.0;
                } else if (scale > DualPanelMouseTrackOverlay.MAX_SCALE_VALUE) {
                    scale = DualPanelMouseTrackOverlay.MAX_SCALE_VALUE;
                }
            }
        }
        tracker.setCursorScale(scale);
    }

    /**
     * A unit of 0 makes the double division give infinity, which the callers cap, or NaN when both
     * differences are 0. A zoom factor of 0 leaves the value unscaled rather than zeroing it.
     */
    protected double determineScale(double xDiff, double yDiff, double unit) {
        double value = (xDiff + yDiff) / unit;
        value = value * 0.25; // reduce by 1/4
        float zoomFactor = model.getFloatProperty("zoom_factor");
        if (zoomFactor != 0.0F)
            value = value * zoomFactor;
        return value;
    }

    protected Point2D getAdjustedRightPosition(Point2D rightPosition) {
        Point2D rightOffset = stereoModel.getRightOffset();
        double xDiff = rightPosition.getX();
        double yDiff = rightPosition.getY();
        if (rightOffset != null) {
            xDiff -= rightOffset.getX();
            yDiff -= rightOffset.getY();
        }
        return new Point2D.Double(xDiff, yDiff);
    }

}
