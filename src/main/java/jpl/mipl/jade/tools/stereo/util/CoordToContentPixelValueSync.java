/*
 * Pushes the current stereo image position into each image of the model's content triple, so that
 * every image content holds the coordinate that belongs to it. It registers on both the property
 * manager and the stereo state. When the stereo image coordinates change, it reads the content
 * triple from the model and the position from the stereo state. A content triple change is
 * received but does nothing.
 */
package jpl.mipl.jade.tools.stereo.util;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Class to allow synchronization between Pixel Coordinate in Displays
 * and PixelValue info in PixelValueInspectors.
 * 
 * notes
 * when left movemd|clicked , left too
 * when right movemd|clicked , right too 
 *
 */
public class CoordToContentPixelValueSync implements PropertyChangeListener {
	PropertyManager model;
	StereoState stereoModel;
	public CoordToContentPixelValueSync(PropertyManager model){
		this.model = model;
		init();
	}
	
	protected void init(){
		// The stereo state must already be stored under this key before construction, or the
		// listener registration below fails.
		stereoModel = (StereoState)(model.getProperty("stereo_ui_model"));
		model.addPropertyChangeListener(this);
		stereoModel.addPropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent pce){
		String propName = pce.getPropertyName();
		if (propName.equals("content_triple")){
			reactToContentTripleUpdate();
		} else if (propName.equals("stereo_image_coordinates")){
			reactToCoordinateUpdate();
		}
	}
	
	protected void reactToContentTripleUpdate(){
		
	}
	
	protected void reactToCoordinateUpdate(){
		ContentTriple trip = (ContentTriple)(model.getProperty("content_triple"));
		StereoDispPosition sPosition = stereoModel.getStereoImagePosition();
		if (trip == null){
			return;
		}
		if (sPosition == null){
			// An all-null position still lets every image content receive an update, each with no
			// position.
			sPosition = new StereoDispPosition(null,null,null);
		}
		// These two arrays are matched by index: left, right, then disparity.
		RdrImageContent [] contents = {trip.getLeftImage(),trip.getRightImage(),trip.getDisparityImage()};
		Point2D [] positions = {sPosition.getLeftPosition(),sPosition.getRightPosition(),sPosition.getDisparityPosition()};
		for (int i=0;i<contents.length;i++) {
			RdrImageContent content = contents[i];
			Point2D position = positions[i];
			if (content != null) {
				int x,y;
				if (position != null) {
					// The casts truncate toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
					x = (int)position.getX();
					y = (int)position.getY();
				} else {
					// When an image has no position, this pair is passed in place of a coordinate.
					x = Integer.MIN_VALUE;
					y = Integer.MIN_VALUE;
				}
				// The content's own current geometry, size, projection and type values are passed
				// back along with the new coordinate.
				content.updateCoordinate(x,y,content.getGeometryType(),content.getSizeType(),content.getProjectionType(),content.getType());
			}
		}
	}
	
}
