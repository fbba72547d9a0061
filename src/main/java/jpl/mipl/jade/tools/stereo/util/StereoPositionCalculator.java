package jpl.mipl.jade.tools.stereo.util;

import java.awt.Point;
import java.util.List;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Class will receive Stereo positions via LeftSourcePosition and return RightDisparity position.
 * 
 *
 */
public class StereoPositionCalculator {
	ContentTriple contentTriple;
	
	public StereoPositionCalculator(StereoState stereoUIModel){
	}
	
	public void setContentTriple(ContentTriple ctripl){
		contentTriple = ctripl;
	}

	/**
	 * Compute the parallax offset for a location in the left image, providing point on right image and disparity image
	 * @param leftImagePosition position of left image considered
	 * @return equivalent StereoDispPosition
	 */
	public StereoDispPosition getStereoDispPosition(Point leftImagePosition){
		Point dispImagePosition = null;
        Point rightImagePosition = null;

        if (contentTriple==null){
        	return (new StereoDispPosition(null,null,null));
        }
		boolean relative = contentTriple.isDisparityRelative();
		StereoDispPosition stereoPosition = null;
		if (leftImagePosition!=null) {
			RdrImageContent disp = contentTriple.getDisparityImage();
			if (disp != null){
				List<Float> dispData = disp.getPixelData(leftImagePosition.x,leftImagePosition.y);
				if (dispData != null){
					float rightX = dispData.get(1);
					float rightY = dispData.get(0);
					dispImagePosition = new Point((int)rightX,(int)rightY);
					if (relative){
						rightImagePosition = new Point((int)(leftImagePosition.x+rightX),(int)(leftImagePosition.y+rightY)); 
					} else {
						rightImagePosition = new Point((int)rightX,(int)rightY); 
					}
				}
			}
			stereoPosition = new StereoDispPosition(leftImagePosition,rightImagePosition,dispImagePosition);
		}
		return stereoPosition;
	}
	
	/**
	 * Compute the parallax offset for a location in the left image, providing point on right image and disparity image
	 * @param leftImagePosition position of left image considered
	 * @return equivalent StereoDispPosition
	 */
	public StereoPosition getStereoPosition(Point leftImagePosition){
		StereoPosition sPosition = getStereoDispPosition(leftImagePosition);
		return sPosition;
	}
}
