package jpl.mipl.mars.viewer.image;

import java.awt.image.RenderedImage;
import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationLoader;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;

/**
 * A factory for instantiating the different types of
 * overlays.
 *
 */
public class RdrImageOverlayFactory {
    
    private static ImageConfiguration typeInfo; 
    private static boolean inited = false;
    private static boolean showStackTrace = false;
    

    
    /**
     * Load image information from XML-based configuration 
     * file.
     * 
     */
    protected static void loadImageInfo(){
        ImageConfigurationLoader loader = new ImageConfigurationLoader();
        typeInfo = loader.getImageConfiguration();
    }

    /**
     * Produce the RdrImageOverlay extension based
     * on the lookup value (key) for that particular overlay.
     * 
     * @param namespace
     * @param productType
     * @param formattedImage
     * @param unformattedImage
     * @param sourceImage
     * @param model
     * @return (an extension of) RdrImageOverlay
     */
    public static RdrImageOverlay createProduct(String namespace, String productType, RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,
                                                PropertyManager model) {
        ensureInited();
        String imageTypeId = null;
        try {
      	  imageTypeId = typeInfo.getImageTypeId(namespace, productType);
        }catch (ImageTypeLookupException itlEx) {
            System.err.println("Error occured during image lookup: " +itlEx.getMessage());
            imageTypeId = null;
        }
        
        return(createImage(productType, imageTypeId, formattedImage, unformattedImage,
				           sourceImage, model));
    }

    /**
     * 
     * @param productName
     * @param imageTypeId
     * @param formattedImage
     * @param unformattedImage
     * @param sourceImage
     * @param model
     * @return (an extension of) RdrImageOverlay
     */
    public static RdrImageOverlay createImage(String productName, String imageTypeId, RenderedOp formattedImage, RenderedOp unformattedImage, RenderedOp sourceImage,
                                              PropertyManager model){
        ensureInited();
        RdrImageOverlay overlay = null;
        
        String overlayClassname = null;
        String imageName = productName;
        Properties overlayProps = null;
        
        if(imageTypeId != null){
            ImageTypeLookup lookup = typeInfo.getImageLookup();
            overlayClassname = lookup.getOverlayClassname(imageTypeId);
            overlayProps = lookup.getOverlayProperties(imageTypeId);
            imageName = lookup.getImageName(imageTypeId);
        }
        
        if (overlayClassname != null){ // class name exists, so resolve it...
            overlay = buildOverlay(formattedImage,
                                   unformattedImage,
                                   sourceImage,
                                   model,
                                   productName,
                                   overlayClassname);
        }
        else { //otherwise, go with the default
            overlay = new RdrDefaultImageOverlay(formattedImage,
                                                 unformattedImage,
                                                 sourceImage,
                                                 model,
                                                 productName);
        }
 
        if((overlay != null) && (overlayProps != null)){
            ImagePreferenceElement pref =
                propertiesToPreferenceElement(imageName, overlayProps);
            overlay.readPreference(pref);
        }

        return overlay;
    }


    /**
     * Ensure configuration has been initialized
     */
    protected static void ensureInited(){
        //load the image config file and override params if not yet done
        if(!inited){
            loadImageInfo();
            checkOverrides();
            inited = true;
        }
    }

    /**
    * Check to see if user has set any override parameters
    * 
    *
    */
   protected static void checkOverrides(){
	   String value = System.getProperty("overlayfactory.show.exception");
   	if (value != null) {
   		showStackTrace = Boolean.parseBoolean(value);
   	}
	   
   }
   
    
    /*
     * Instantiate the RdrImageOverlay object using 
     * input values.
     * 
     * @param formattedImage
     * @param unformattedImage
     * @param sourceImage
     * @param model
     * @param productType
     * @param overlayClassname
     * @return
     */
    protected static RdrImageOverlay buildOverlay(RenderedImage formattedImage,
            RenderedImage unformattedImage,
            RenderedImage sourceImage,
            PropertyManager model,
            String productType,
            String overlayClassname){
        RdrImageOverlay overlay = null;

        try{
            Class clazz = Class.forName(overlayClassname);
            Class[] paramTypes = {RenderedOp.class,
                                  RenderedOp.class,
                                  RenderedOp.class,
                                  PropertyManager.class,
                                  String.class};
            Object[] paramList = {formattedImage,
                                  unformattedImage,
                                  sourceImage,
                                  model,
                                  productType};
            Constructor constructor = clazz.getConstructor(paramTypes);
            if(constructor != null){
                Object returnObject = constructor.newInstance(paramList);
                if(returnObject instanceof RdrImageOverlay){
                    overlay = (RdrImageOverlay) returnObject;
                }
            }
        }
        catch(Throwable t){
            if (showStackTrace)
				t.printStackTrace();
            overlay = null;
        }

        return overlay;
    }
    
    
    protected static ImagePreferenceElement propertiesToPreferenceElement(String name, Properties properties){
        ImagePreferenceElement prefElement = null;
        prefElement = ImagePreferencesParseUtil.createPreferenceElement(name,properties);
        return prefElement;
    }

}
