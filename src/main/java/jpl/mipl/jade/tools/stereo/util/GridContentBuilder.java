package jpl.mipl.jade.tools.stereo.util;

import javax.media.jai.RenderedOp;

import jpl.mipl.jade.tools.stereo.image.RdrDispGridImageContent;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.RdrImageOverlay;
import jpl.mipl.mars.viewer.image.RdrImageOverlayFactory;

/**
 * Class building object associated with the Grid
 * 
 *
 */
public class GridContentBuilder {

	public RdrImageContent buildContentWithOverlay(String disparityPath,String sourcePath,PropertyManager model){
		RenderedOp op = getDefaultRenderedOp(sourcePath,model);
		RdrImageContent content = buildContent(disparityPath,op,model);
		RdrImageOverlay overlay = buildOverlay(content,op,model); 
		content.setOverlay(overlay);
		return content;
	}
	
	public RdrImageContent buildContentWithOverlay(String disparityPath,RdrImageContent sourceContent,PropertyManager model){
		RenderedOp op = getDefaultRenderedOp(sourceContent);
		RdrImageContent content = buildContent(disparityPath,op,model);
		RdrImageOverlay overlay = buildOverlay(content,op,model); 
		content.setOverlay(overlay);
		return content;
	}
	
	public RdrImageContent buildContentWithOverlay(String disparityPath,RenderedOp sourceImage,PropertyManager model){
		RdrImageContent content = buildContent(disparityPath,sourceImage,model);
		RdrImageOverlay overlay = buildOverlay(content,sourceImage,model); 
		content.setOverlay(overlay);
		return content;
	}
	
	public RdrImageContent buildContent(String disparityPath,String sourcePath,PropertyManager model){
		RenderedOp op = getDefaultRenderedOp(sourcePath,model);
		return buildContent(disparityPath,op,model);
	}
	
	public RdrImageContent buildContent(String disparityPath,RdrImageContent sourceContent,PropertyManager model){
		RenderedOp op = getDefaultRenderedOp(sourceContent);
		return buildContent(disparityPath,op,model);
	}
	
	/**
	 * Build an RdrImageContent with specified source image data.
	 * @param disparityPath the path to the disparity image
	 * @param sourceImage the source image
	 * @param model PropertyManager driving the app
	 * @return configured RdrImageContent
	 */
	public RdrImageContent buildContent(String disparityPath,RenderedOp sourceImage,PropertyManager model){
		RdrImageContent ctnt = null;
		ctnt = RdrImageContentFactory.createProduct(disparityPath, "GRD", model);
		if (ctnt == null){
			ctnt = new RdrDispGridImageContent(disparityPath,"Disparity",model);
		}
		ctnt.setSourceImage(sourceImage);
		return ctnt;
	}
	
	public RdrImageOverlay buildOverlay(RdrImageContent disparityCtnt,String sourcePath,PropertyManager model){
		RenderedOp op = getDefaultRenderedOp(sourcePath,model);
		return buildOverlay(disparityCtnt,op,model);
	}
	
	public RdrImageOverlay buildOverlay(RdrImageContent disparityCtnt,RdrImageContent sourceContent,PropertyManager model){
		RenderedOp op = getDefaultRenderedOp(sourceContent);
		return buildOverlay(disparityCtnt,op,model);
	}
	
	/**
	 * The mechanism to construct an overlay for use with stereo grid.
	 * @param disparityCtnt the content that contains the disparity
	 * @param sourceImage the source image
	 * @param model PropertyManager driving the app
	 * @return an initialize overlay ready for use in a view
	 */
	public RdrImageOverlay buildOverlay(RdrImageContent disparityCtnt,RenderedOp sourceImage,PropertyManager model){
		RdrImageOverlay overlay = null;
		overlay = RdrImageOverlayFactory.createProduct(null, "GRD", 
							(RenderedOp)disparityCtnt.getImage(),
							(RenderedOp)disparityCtnt.getLoadImage(), 
							sourceImage, model);
		return overlay;
	}
	
	protected RenderedOp getDefaultRenderedOp(String sourcePath,PropertyManager model){
		RdrImageContent content = RdrImageContentFactory.createProduct(sourcePath, "Source", model);
		return (RenderedOp)content.getImage();
	}
	
	protected RenderedOp getDefaultRenderedOp(RdrImageContent content){
		return (RenderedOp)content.getImage();
	}
	
}
