package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.image.desc.DescriptionBasicFormatter;
import jpl.mipl.mars.viewer.image.desc.DescriptionFormatter;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionEntry;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptions;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionsSingleton;

/**
 * Generates tooltip strings for a given L_ID, given access
 * to the extract image type functionality of the file finder.
 * 
 * <p>The ToolTip derivation depends on a number of items including
 * the appModel, the product file finder, and application image
 * configurations.
 */
public class ProductToolTipGenerator {
	
	ImageConfiguration imageConfig;
	ImageDescriptions imageDescs;
	ImageTypeLookup imageLookup;
	PropertyManager appModel;

    /**
     * Constructor.
     * 
     * @param model application model, used in the lookup
     * of the namespace, for example
     */
	public ProductToolTipGenerator(PropertyManager model) {
		appModel = model;
		init();
	}
	
	/**
	 * Initialize configuration/singleton pointers.
	 */
	protected void init() {
		imageConfig = ImageConfigurationSingleton.getConfiguration();
		imageLookup = imageConfig.getImageLookup();
		imageDescs = ImageDescriptionsSingleton.getInstance();
		if (appModel == null)
			appModel = ApplicationPropertyManager.get();
	}
	
	/**
	 * Derive the tooltip text for an image product given a path
	 * to the product.
	 * 
	 * <p>Only supplemental descriptions provided by the file finder's
	 * UI context will return a non-null tooltip.  Other loads
	 * will return null.
	 * 
	 * @param imagePath path to an image product.
	 */
	public String getToolTipTextForImage(String imagePath) {
		String tip = null;
		if (appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder ff = null;
			ff = (MarsImageFileFinder) appModel.getProperty("file_finder");

			MissionSpecUiContext uiCtx = ff.getUIContext();
            if (uiCtx != null) {
		        // attempt to retrieve a supplemental description
                String str = uiCtx.getSupplementalDescription(imagePath);
                if (str != null && ! str.isEmpty())
        		    tip = str;
            }
		}
		
		return tip;
	}
	
	
	/**
	 * Derive the tooltip description for a given image product path.
	 * 
	 * <p>The returned description represents a multiline tooltip.  Each line is
	 * separated by HTML line break tags (&lt;br /&gt;).
	 * 
	 * @param imagePath path/identifer for the image, used to extract product
	 * info.
	 * @return tooltip description
	 */
	public String getToolTipDescriptionForImage(String imagePath) {
		String tip = null;
		String imageTypeId = getImageTypeId(imagePath);
		if (imageTypeId != null) {
			ImageDescriptionEntry entry = imageDescs.getImageDescription(imageTypeId);
			if (entry != null) {
				int[] fieldsOfInterest = {2, 4, 8, 64};
				DescriptionFormatter formatter = new DescriptionBasicFormatter();
				String formatted = formatter.format(entry, fieldsOfInterest);
				tip = formatted.replaceAll("(\r\n|\n)", "<br />");
			}
		}
		return tip;
	}
	
	
	/**
	 * Derives the image type id for the given image product identifer/path.
	 * 
	 * @param productPath image path or identifier, used in deriving product type othber info
	 * @return image type id
	 */
	protected String getImageTypeId(String productPath) {
		String namespace = getNamespace();
				
		String productType = getProductType(productPath);

		String imageTypeId = null;
		if (namespace != null && productType != null) {
            try {
                imageTypeId = imageConfig.getImageTypeId(namespace, productType);
            } catch (ImageTypeLookupException ilEx) {
                ilEx.printStackTrace();
                imageTypeId = null;
            }
		}
		
		return imageTypeId;
	}
	
	
	/**
	 * Returns the product type for the given image product identifer/path.
	 * 
	 * @param productPath path or identifier for the image product
	 * @return product type, for example L_ID as product type
	 */
	protected String getProductType(String productPath) {
		String productType = null;
		if (appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder ff = null;
			ff = (MarsImageFileFinder) appModel.getProperty("file_finder");
			productType = ff.extractImageType(productPath, (short)0);
		}
		
		return productType;
	}
	
	
	/**
	 * Returns the product namespace, as provided by the file finder
	 * stored in the appModel.
	 * 
	 * @return product namespace
	 */
	protected String getNamespace() {
		String namespace = null;
		if (appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder ff = null;
			ff = (MarsImageFileFinder) appModel.getProperty("file_finder");
			namespace = ff.getProductNamespace();
		}
		
		return namespace;
	}
	
	
	/**
	 * Derive the tooltip text for a given image product file path/identifer.
	 * 
	 * <p>The text derived corresponds to the product name and any description
	 * associated with the specific product type.
	 * 
	 * @param productPath
	 *            Path/identifer for an image product
	 * @return tooltip text
	 */
	public String getToolTipTextForProduct(String productPath) {
		String namespace = getNamespace();
				
		String productType = getProductType(productPath);

		String imageTypeId = getImageTypeId(productPath);

		String tooltiptext = productType;
		if (imageTypeId != null) {
			String name = null;
			String desc = null;
			name = imageLookup.getImageName(imageTypeId);

            try {
                desc = imageConfig.getProductDescription(namespace, productType);
            } catch (ImageTypeLookupException itlEx) {
                desc = null;
            }
            
            if (desc == null)
                desc = imageLookup.getImageDescription(imageTypeId);

			if (name == null) {
				tooltiptext = productType + " [" + imageTypeId + "]";
			} else if (desc == null) {
				tooltiptext = name + ": (no description)";
			} else {
				tooltiptext = name + ": " + desc;
			}
		} else {
			tooltiptext = productType;
		}

		return tooltiptext;
	}
	
}
