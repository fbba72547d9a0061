package jpl.mipl.mars.viewer.image;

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
 * This class determines which type of ImageContent
 * to create, and sends the relevant information to
 * that class's constructor.
 *
 */
public class RdrImageContentFactory {
	
	private static ImageConfiguration typeInfo; 
	private static boolean inited = false;

	public static final boolean DEFAULT_JAI_DISABLE_NATIVE_MEDIALIB_FLAG = true;

	private static boolean showStackTrace = true;
    
    protected static void loadImageInfo(){

        ImageConfigurationLoader loader = new ImageConfigurationLoader();
        typeInfo = loader.getImageConfiguration();


    }

    /**
     * Check to see if user has set any override parameters
     * 
     *
     */
    protected static void checkOverrides(){
    	checkNativeJaiUsage();
    	checkContentFactoryExceptions();
    }
    
    
    /*
     * Should stack trace be shown in the error output
     * for the RdrImageContentFactory? By setting param
     * with "contentfactory.show.exception" to true
     * in "-D" argument.  (For debugging purposes)
     */
    protected static void checkContentFactoryExceptions(){
    	String value = System.getProperty("contentfactory.show.exception");
    	if (value != null) {
    		showStackTrace = Boolean.parseBoolean(value);
    	}
    }
    /*
     * Overrides the native JAI's use of MediaLib.
     * 
     */
    protected static void checkNativeJaiUsage(){
    	String value = System.getProperty("miv.allow.jai.medialib");
    	
    	 if (value != null) {//property exists
    	   		boolean allowJaiMedia = Boolean.parseBoolean(value);
    	   		if ( !allowJaiMedia) {
    	   			System.setProperty("com.sun.media.jai.disableMediaLib", Boolean.toString(DEFAULT_JAI_DISABLE_NATIVE_MEDIALIB_FLAG));
    	   		}
    	  }
    }

    /**
     * Create an RdrImageContent based on the values 
     * from the filename and product type.
     * 
     * @param filename Name of the file/product to load
     * @param productType The type of the image.
     * @param model Instance of PropertyManager
     * @return instance of (an extension of) RdrImageContent
     */
        public static RdrImageContent createProduct(String filename, String productType,
                                                     PropertyManager model) {
    	return createProduct(filename, null, productType, model);
        }
        
      /**
        * Create an RdrImageContent based on the values 
        * from the filename and product type.
        * 
        * @param filename Name of the file/product to load
        * @param namespace the namespace for this product
        * @param productType The type of this image within the namespace
        * @param model Instance of PropertyManager
        * @return instance of (an extension of) RdrImageContent
        */
              public static RdrImageContent createProduct(String filename, String namespace, String productType,
                                                           PropertyManager model) {
                  ensureInited();
                  String imageTypeId = null;
                  try {
                	  imageTypeId = typeInfo.getImageTypeId(namespace, productType);
                  }catch (ImageTypeLookupException itlEx) {
                      System.err.println("Error occured during image lookup: " +itlEx.getMessage());
                      imageTypeId = null;
                  }
                  
                  return(createImage(filename, productType, imageTypeId, model));
              }

              /** 
               * Create an RdrImageContent based on an image ID.
               * 
               * @param productName Name of the product
               * @param imageTypeId ID unique to a particular type of image
               * @return A instance of (an extension of) RdrImageContent
               */
              public static RdrImageContent createImage(String filename, String productName, String imageTypeId,
                                                        PropertyManager model){
                  ensureInited();
                  RdrImageContent content = null;

                  String contentClassname = null;
                  Properties contentProps = null;
                  String imageName = productName;
				  
                  if(imageTypeId != null){
                      ImageTypeLookup lookup = typeInfo.getImageLookup();
                      contentClassname = lookup.getContentClassname(imageTypeId);
                      contentProps = lookup.getContentProperties(imageTypeId);
                      imageName = lookup.getImageName(imageTypeId);
                  }

                  if (contentClassname != null){ // class name exists, so resolve it...
                      content = buildContent(filename, productName, model, contentClassname);                      
                  }
                  else { //otherwise, go with the default
                      content = new RdrDefaultImageContent(filename, productName, model);
                  }

                  if((content != null) && (imageTypeId != null)){
                      content.setImageTypeId(imageTypeId);
                  }
                  if((content != null) && (contentProps != null)){
                      assignProperties(content,
                    		  imageName,
                                        contentProps);
                  }
                  return content;
              }



              /**
               * Create an RdrImageContent from an already loaded image.
               */
              public static RdrImageContent createProduct(RenderedOp loadedImage, String name, String productType, 
                        PropertyManager model){
            	  return createProduct(loadedImage,name,null,productType, model);
              }
              
              /**
               * Create an RdrImageContent from an already loaded image.
               */
              public static RdrImageContent createProduct(RenderedOp loadedImage, String name, String namespace,
                                                          String productType, PropertyManager model) {
                  
                  ensureInited();
                  String imageTypeId = null;
                  
                  try {
                	  imageTypeId = typeInfo.getImageTypeId(namespace, productType);
                  }catch (ImageTypeLookupException itlEx) {
                      System.err.println("Error occured during image lookup: " +itlEx.getMessage());
                      imageTypeId = null;
                  }
                  
                  return(createImage(loadedImage, name, productType, imageTypeId, model));
              }



              /**
               * Create an RdrImageContent from an already loaded image,
               * based on an image ID.
               */
              public static RdrImageContent createImage(RenderedOp loadedImage, String name, String productName, String imageTypeId,
                                              PropertyManager model){
                  ensureInited();
                  RdrImageContent content = null;

                  String contentClassname = null;
                  Properties contentProps = null;
                  String imageName = productName;

                  if(imageTypeId != null){
                      ImageTypeLookup lookup = typeInfo.getImageLookup();
                      contentClassname = lookup.getContentClassname(imageTypeId);
                      contentProps = lookup.getContentProperties(imageTypeId);
                      imageName = lookup.getImageName(imageTypeId);
                  }

                  if (contentClassname != null){ // class name exists, so resolve it...
                      content = buildContent(loadedImage, name, productName, model, contentClassname);
                  }
                  else { //otherwise, go with the default
                      content = new RdrDefaultImageContent(loadedImage, name, productName, model);
                  }

                  if((content != null) && (imageTypeId != null)){
                      content.setImageTypeId(imageTypeId);
                  }
                  if((content != null) && (contentProps != null)){
                      assignProperties(content,
                                        imageName,
                                        contentProps);
                  }
                  return content;
              }

              
              
              /**
               * Enact creation of the RdrImageContent instance here.
               * 
               * @param loadedImage
               * @param name
               * @param type A type specifically denoted in PRODUCT_TYPE element.
               * @param model
               * @param contentClassname Name of extension of RdrImageContent.
               * @return
               */
              protected static RdrImageContent buildContent(RenderedOp loadedImage, String name, String type, 
                     PropertyManager model, String contentClassname){
                  RdrImageContent content = null;

                  try{
                      Class clazz = Class.forName(contentClassname);
                      Class[] paramTypes = {RenderedOp.class, String.class, String.class, PropertyManager.class};
                      Object[] paramList = {loadedImage, name, type, model};
                      Constructor constructor = clazz.getConstructor(paramTypes);
                      if(constructor != null){
                          Object returnObject = constructor.newInstance(paramList);
                          if(returnObject instanceof RdrImageContent){
                              content = (RdrImageContent) returnObject;
                          }
                      }
                  }
                  catch(Throwable t){
                      if (showStackTrace)
							t.printStackTrace();
                      content = null;
                  }

                  return content;
              }
        

        protected static RdrImageContent buildContent(String filename, String type, PropertyManager model, String contentClassname){
            RdrImageContent content = null;

            try{
                Class clazz = Class.forName(contentClassname);
                Class[] paramTypes = {String.class, String.class, PropertyManager.class};
                Object[] paramList = {filename, type, model};
                Constructor constructor = clazz.getConstructor(paramTypes);
                if(constructor != null){
                    Object returnObject = constructor.newInstance(paramList);
                    if(returnObject instanceof RdrImageContent){
                        content = (RdrImageContent) returnObject;
                    }
                }
            }
            catch(Throwable t){
                System.err.println("RdrImageContentFactory: Cannot build Image content for "+filename+" : " + t.getMessage());

                if (showStackTrace)
					t.printStackTrace();
                content = null;
            }

            return content;
        }

        /**
         * Set the properties onto the RdrImageContent.
         * 
         * @param content
         * @param type
         * @param contentProps
         */
        protected static void assignProperties(RdrImageContent content, String type, Properties contentProps){
            if((content != null) && (contentProps != null)){
                ImagePreferenceElement pref =
                        propertiesToPreferenceElement(type,
                                                      contentProps);
                content.readPreference(pref);
            }
        }

    protected static void ensureInited(){
        //load the image config file and override params if not yet done
        if(!inited){
            loadImageInfo();
            checkOverrides();
            inited = true;
        }
        
    }

        
    protected static ImagePreferenceElement propertiesToPreferenceElement(String name, Properties properties){
        ImagePreferenceElement prefElement = null;
        prefElement = ImagePreferencesParseUtil.createPreferenceElement(name,properties);
        return prefElement;
    }

}
