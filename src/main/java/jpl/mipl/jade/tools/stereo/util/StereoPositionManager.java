package jpl.mipl.jade.tools.stereo.util;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Class that service StereoViewerManager class.
 * This class allow to prevent the data extraction over Triple Content to occupy Manager
 * code
 * It allow also to notice change in position of different the left,right,disparity image
 * and then to synchronize changement.
 * 
 *
 */
public class StereoPositionManager implements PropertyChangeListener {
	ContentTriple contentTriple;
	PropertyManager model;
	StereoPositionCalculator leftToStereoCalculator;
	StereoState stereoModel;
	public StereoPositionManager(PropertyManager model){
		this.model = model;
		init();
	}
	
	protected void init(){
		stereoModel = (StereoState)model.getProperty("stereo_ui_model");
		leftToStereoCalculator = new StereoPositionCalculator(stereoModel);
		model.addPropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent pce){
		String propName = pce.getPropertyName();
		if (propName.equals("left_mouse_coordinate")){
			reactToLeftCoordinateUpdate();
		} else if (propName.equals("right_mouse_coordinate")){
			reactToRightCoordinateUpdate();
		} else if (propName.equals("content_triple")){
			ContentTriple triple = (ContentTriple)model.getProperty("content_triple");
			setContentTriple(triple);
		}
	}
	
	protected void setContentTriple(ContentTriple contentTriple){
		this.contentTriple = contentTriple;
		leftToStereoCalculator.setContentTriple(this.contentTriple);
	}
	
	/**
	 * Reacts to changes in mouse coordinate provided by the left panel
	 */
	protected void reactToLeftCoordinateUpdate(){
		Point p = (Point)model.getProperty("left_mouse_coordinate"); 
		if (p == null){
			setPositions(null, null);
			return;
		}
		
		ContentTriple trip = contentTriple;
		if (trip == null){
			return;
		}
		Point leftSourcePoint = getLeftSourcePosition(p, trip);
		if (leftSourcePoint == null){
			return;
		}
		
		StereoDispPosition imagePosition = createSourceStereoPoint(leftSourcePoint);
		if (imagePosition == null){
			return;
		}
		
		Point rightSourcePoint = getRightSourcePointFromStereoImagePosition(imagePosition);
		if (rightSourcePoint == null){
			return;
		}
		
		Point rightCompPt = getRightFinalPosition(rightSourcePoint, trip);
		if (rightCompPt == null){
			return;
		}
		
		StereoPosition mousePosition = new StereoPosition(p,rightCompPt);
		
		setPositions(imagePosition, mousePosition);
	}
	
	/**
	 * Reacts to changes in mouse coordinate provided by the right panel
	 */
	protected void reactToRightCoordinateUpdate(){
		Point p = (Point)model.getProperty("right_mouse_coordinate");
		if (p == null){
			setPositions(null, null);
			return;
		}
		
		ContentTriple trip = contentTriple;
		if (trip == null){
			return;
		}
		Point sourcePt = getRightSourcePosition(p, trip);
		if (sourcePt == null){
			return;
		}
		
		StereoDispPosition imagePosition = new StereoDispPosition(null,sourcePt,null);
		StereoPosition mousePosition = new StereoPosition(null,p);
		setPositions(imagePosition, mousePosition);
	}
	
	/**
	 * Gets the left source position given a component position and content triple.
	 * @param componentPosition position in the ScrollPane in left panel
	 * @param triple ContentTriple that contains information used to determine position of left content content
	 * @return position in the left source image
	 */
	protected Point getLeftSourcePosition(Point componentPosition,ContentTriple triple){
		if (triple == null){
			return null;
		}
		Point sourcePoint = null;
		Point p = componentPosition;
		RdrImageContent lContent = triple.getLeftImage();
		if (lContent != null){
			sourcePoint = lContent.getSourceImageCoordiantes(p.x, p.y);
		}
		return sourcePoint;
	}
	
	/**
	 * Gets the right source position given a right panel position and content triple.
	 * @param componentPosition position in the ScrollPane in right panel
	 * @param triple ContentTriple that contains information used to determine position of right content content
	 * @return position in the right source image
	 */
	protected Point getRightSourcePosition(Point componentPosition,ContentTriple triple){
		if (triple == null){
			return null;
		}
		Point sourcePoint = null;
		Point p = componentPosition;
		RdrImageContent rContent = triple.getRightImage();
		if (rContent != null){
			sourcePoint = rContent.getSourceImageCoordiantes(p.x, p.y);
		}
		return sourcePoint;
	}
	
	/**
	 * Gets the right panel position given a right source position and a content triple.
	 * @param sourcePosition position in the right source image
	 * @param triple ContentTriple that contains information about the right image content
	 * @return the ScrollPane position in the right panel
	 */
	protected Point getRightFinalPosition(Point sourcePosition,ContentTriple triple){
		if (triple == null){
			return null;
		}
		Point componentPosition = null;
		Point p = sourcePosition;
		RdrImageContent rContent = triple.getRightImage();
		if (rContent != null){
			componentPosition = rContent.getFinalImageCoordiantes(p.x, p.y);
		}
		return componentPosition;
	}
	
	/**
	 * Given a StereoPosition instance, obtains the point on the right image
	 * @param position StereoPosition instance from which the right point should be gotten
	 * @return a point on the right image
	 */
	protected Point getRightSourcePointFromStereoImagePosition(StereoPosition position){
		Point point = null;
		if (position != null){
			Point2D p2d = position.getRightPosition();
			if (p2d != null){
				point = new Point((int)p2d.getX(),(int)p2d.getY());
			}
		}
		return point;
	}
	
	/**
	 * Create a StereoPosition instance.
	 * @param leftSourcePoint Point on the left image from which the stereo position will be gotten
	 * @return a StereoPosition instance
	 */
	protected StereoDispPosition createSourceStereoPoint(Point leftSourcePoint){
		StereoDispPosition stereoP = null;
		stereoP = leftToStereoCalculator.getStereoDispPosition(leftSourcePoint);
		return stereoP;
	}
	
	 /**
	  * Sets the image and mouse positions in the stereo model.
	  * @param imagePosition position in the source images
	  * @param mousePosition position in the display panels
	  */
	protected void setPositions(StereoDispPosition imagePosition,StereoPosition mousePosition){
		stereoModel.setStereoImagePosition(imagePosition);
		stereoModel.setStereoMousePosition(mousePosition);
	}
}
