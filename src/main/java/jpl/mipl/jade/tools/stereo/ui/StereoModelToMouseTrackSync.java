/*
 * Moves the left and right cursor overlays to the mouse position held in the stereo state whenever
 * "stereo_mouse_coordinates" changes. A missing position on either side is encoded as
 * Integer.MIN_VALUE in both coordinates and is reported to that tracker as outside the image.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;

public class StereoModelToMouseTrackSync implements PropertyChangeListener {

    StereoState stereoModel;
    DualPanelMouseTrackOverlay leftTracker;
    DualPanelMouseTrackOverlay rightTracker;
    
    public StereoModelToMouseTrackSync(StereoState stereoModel, 
            DualPanelMouseTrackOverlay leftTracker, DualPanelMouseTrackOverlay rightTracker) {
        this.stereoModel = stereoModel;
        this.leftTracker = leftTracker;
        this.rightTracker = rightTracker;
        init();
    }
    
    protected void init() {
        stereoModel.addPropertyChangeListener(this);
    }
    
    protected void refreshMousePosition() {
        StereoPosition position = stereoModel.getStereoMousePosition();
        Point2D leftPos = null;
        Point2D rightPos = null;
        boolean inLeftImage = false;
        boolean inRightImage = false;
        // Integer.MIN_VALUE marks a side with no position. A null StereoPosition leaves both sides
        // marked.
        int null_coord = Integer.MIN_VALUE;
        if (position != null) {
            leftPos = position.getLeftPosition();
            rightPos = position.getRightPosition();
        }
        Point lPoint;
        if (leftPos == null) {
            lPoint = new Point(null_coord, null_coord);
        } else {
            // The cast truncates toward zero, so (12.7, -3.2) becomes (12, -3).
            lPoint = new Point((int)leftPos.getX(), (int)leftPos.getY());
        }
        Point rPoint;
        if (rightPos == null) {
            rPoint = new Point(null_coord, null_coord);
        } else {
            rPoint = new Point((int)rightPos.getX(), (int)rightPos.getY());
        }
        // A side counts as inside only when neither coordinate is the marker.
        if (lPoint.x != null_coord && lPoint.y != null_coord) {
            inLeftImage = true;
        }
        if (rPoint.x != null_coord && rPoint.y != null_coord) {
            inRightImage = true;
        }
        // The in-image flag is set before the coordinates. Both trackers are updated on every
        // change, even when only one side moved.
        leftTracker.setCursorInImage(inLeftImage);
        leftTracker.setCursorCoordinates(lPoint.x,lPoint.y);
        rightTracker.setCursorInImage(inRightImage);
        rightTracker.setCursorCoordinates(rPoint.x, rPoint.y);
    }
    
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        if (propName.equals("stereo_mouse_coordinates")) {
            refreshMousePosition();
        }
    }

}
