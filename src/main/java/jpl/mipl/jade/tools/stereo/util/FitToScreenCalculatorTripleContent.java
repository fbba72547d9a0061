package jpl.mipl.jade.tools.stereo.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.FitToScreenCalculator;

/**
 * Calculates the ratio need to fit of appropriate ContentTriple images to the view port.
 * 
 *
 */
public class FitToScreenCalculatorTripleContent implements FitToScreenCalculator {
	PropertyManager _model;
	
	/**
	 * Constructor taking a model.
	 * @param model PropertyManager driving the app
	 */
	public FitToScreenCalculatorTripleContent(PropertyManager model){
		_model = model;
		init();
	}
	
	protected void init(){
		
	}
	
	/**
	 * Determines the drawing area of the view port by examining the JPanel used to
	 * display the images.
	 * @return The Dimension of the view port
	 */
	public Dimension getDisplayDimension(){
		Dimension dim = null;
		JPanel panel = (JPanel) _model.getProperty("application_image_panel");
		if (panel != null){
			Rectangle bounds = panel.getBounds();
			int w = bounds.width;
			int h = bounds.height;
			if ((w>0)&&(h>0)){
				dim = new Dimension(w,h);
			}
		}
		return dim;
	}
	
	/**
	 * Determines the content dimension by examining the left image of the ContentTriple in the model
	 * and determining its width and height.
	 * @return Dimension of the ContentTriple
	 */
	public Dimension getImageDimension(){
		Dimension dim = null;
		ContentTriple triple = (ContentTriple)_model.getProperty("content_triple");
		if (triple != null){
			RdrImageContent content = triple.getLeftImage();
			if (content != null){
				RenderedImage image = content.getLoadImage();
				int w = image.getWidth();
				int h = image.getHeight();
				if ((w>0)&&(h>0)){
					dim = new Dimension(w,h);
				}
			}
		}
		return dim;
	}
	
	protected float calculateWidthRatio(){
		Dimension imageDim = getImageDimension();
		Dimension panelDim = getDisplayDimension();
		if ((imageDim!=null)&&(panelDim!=null)){
			float widthRatio = ((float)panelDim.width)/((float)imageDim.width);
			return widthRatio;
		}
		return -1.0F;
	}
	
	protected float calculateHeightRatio(){
		Dimension imageDim = getImageDimension();
		Dimension panelDim = getDisplayDimension();
		if ((imageDim!=null)&&(panelDim!=null)){
			float heightRatio = ((float)panelDim.height)/((float)imageDim.height);
			return heightRatio;
		}
		return -1.0F;
	}
	
	/**
	 * Calculates the correct ratio to make the ContentTriple fit within the view port.
	 * @return ratio to apply to images
	 */
	public float getImageDisplayRatio(){
		float wRatio = calculateWidthRatio();
		float hRatio = calculateHeightRatio();
		float fRatio = Math.min(wRatio, hRatio);
		return fRatio;
	}
	
	public float getImageDisplayWidthRatio(){
		float wRatio = calculateWidthRatio();
		return wRatio;
	}
	
	public float getImageDisplayHeightRatio(){
		float hRatio = calculateHeightRatio();
		return hRatio;
	}
	
	/**
	 * Determines whether or not the ratio in the model should be reset.
	 * @return boolean indicating whether or not the zoom ratio should be reset
	 */
	public boolean shouldResetZoom(){
		boolean shouldReset = true;
		ContentTriple triple = (ContentTriple)_model.getProperty("content_triple");
		if (triple != null){
			shouldReset = false;
		}
		return shouldReset;
	}
}
