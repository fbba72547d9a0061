package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrMaskImageContent extends RdrImageContentBase {
    private final String __classname = RdrMaskImageContent.class.getName();
    
    protected ParameterBlockJAI _bandSelectPB = null;
    protected RenderedOp _bandSelectImage = null;

    /**
     * Read in the image based on the filename,
     * instantiating a RenderedOp.
     * 
     * @param filename Name of the file to load
     */
    public RdrMaskImageContent(String filename, String type, PropertyManager model){
        super(filename, type, model);
       
    }
    
    /**
     * Use the given RenderedOp as the source image. 
     * 
     * @param loadedImage
     */
    public RdrMaskImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model){
        super(loadedImage, name, type, model);
    }
    
    protected void createGraph() {
        super.createGraph();

        int bandCount = _finalImage.getNumBands();
        _bandSelectPB = new ParameterBlockJAI("bandcombine");
        double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, bandCount);
        _bandSelectPB.setParameter("matrix",  bandMatrix);
        _bandSelectPB.setSource(_finalImage, 0);

        _bandSelectImage = JAI.create("bandcombine", _bandSelectPB);
        _finalImage = _bandSelectImage;
    }
    
    /**
     * Set the image sources and operators to null,
     * (to discard them so they can be garbage collected)
     */
    public void nullify() {
        _bandSelectImage = null; 
        _bandSelectPB = null;
 
        super.nullify();
    }

    
    /**
     * Get the data node keys.
     * 
     * @return
     */
    protected String[] getDataNodeKeys() {
        int bandCount = _scaleImage.getNumBands();
        String[] keys = new String[bandCount];
        if (bandCount != 1) {
            for (int i = 0; i < bandCount; i++) {
                keys[i] = "Mask " + i;
            }
        }
        else {
            keys[0] = "Mask ";
        }
        return keys;
    }
    
    /**
     * Get pixel data at the image coordinate position.
     * 
     * @param x
     * @param y
     * @return
     */
    public List<Float> getPixelData(int x, int y) {
    	int numBands = _loadImage.getNumBands();
    	float[] samples = new float[numBands];
    	Raster r = _loadImage.getData(new java.awt.Rectangle(x,y,1,1));
    	
        samples = r.getPixel(x, y,  samples);
        List sampleList = new ArrayList();
        for (int i = 0; i < samples.length; i++) {
            sampleList.add(new Float (samples[i]));
        }
        
        return sampleList;
    }
    
}
