package jpl.mipl.jade.tools.stereo.util;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.DefaultContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.image.VirtualRdrDispImageContent;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;

/**
 * ContentTriple builder.
 * Given an ImageTriple, this class populates a ContentTriple with the underlying RdrImageContents.
 * 
 *
 */
public class ContentTripleBuilder {
	PropertyManager model;
	
	/**
	 * Default constructor for builder.
	 * @param model PropertyManager driving the application state
	 */
	public ContentTripleBuilder(PropertyManager model) {
		this.model=model;
	}
	
	String disparityType="DIS";
	
	public static String defaultType = "Default";
	public static String leftType = "Left";
	public static  String rightType = "Right";
	
	/**
	 * Populates a ContentTriple given an ImageTriple.
	 * This method sets the RdrImageContents for the left and right images,
	 * as well as the supplied disparity image (or creates an appropriate
	 * virtual disparity image).
	 * @param triple ImageTriple of images to turn into ContentTriple
	 * @return populated ContentTriple
	 */
	public ContentTriple create(ImageTriple triple){
		DefaultContentTriple ctntTrip = null;
		try {
			ctntTrip = new DefaultContentTriple(triple);
			RdrImageContent content = createDefaultContent(triple.getLeftImage(),leftType);
			ctntTrip.setLeftImage(content);
			content = createDefaultContent(triple.getRightImage(),rightType);
			ctntTrip.setRightImage(content);
			content = createDisparityContent(triple);
			ctntTrip.setDisparityImage(content);
		} catch (Exception ex){
			ex.printStackTrace();
			ctntTrip = null;
		}
		return ctntTrip;
	}
	
	protected RdrImageContent createDisparityContent(ImageTriple imageTriple){
		if (!imageTriple.isDisparityVirtual()){
			String imagePath = imageTriple.getDisparityImage();
			RdrImageContent content = RdrImageContentFactory.createProduct(imagePath, disparityType, model);
			return content;
		} else {
			RdrImageContent content = new VirtualRdrDispImageContent("Disparity",model,0,0,false,imageTriple.getLineDisparity(),imageTriple.getSampleDisparity());
			return content;
		}
	}
	
	protected RdrImageContent createDefaultContent(String imagePath){
		return createDefaultContent(imagePath,defaultType);
	}
	
	protected RdrImageContent createDefaultContent(String imagePath,String type){
		RdrImageContent content = RdrImageContentFactory.createProduct(imagePath, type, model);
		return content;
	}
	
}
