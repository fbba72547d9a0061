package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;

/**
 * Model of the DN report: the source content whose data numbers are
 * shown and the extractor that builds the data nodes of the image set.
 * Listeners are told of changes through the properties
 * "image_data_dn_model_sourceContent" and "image_data_dn_model_extractor".
 */
public class ImageDataModel extends PropertyManagerImpl {

	public static final String PROPERTY_SOURCE_CONTENT = "image_data_dn_model_sourceContent";
	public static final String PROPERTY_EXTRACTOR = "image_data_dn_model_extractor";

	public void setSourceContent(RdrImageContent content) {
		setProperty(PROPERTY_SOURCE_CONTENT, content);
	}

	public void setExtractor(ContentDataNodeExtractor extractor) {
		setProperty(PROPERTY_EXTRACTOR, extractor);
	}

	public ContentDataNodeExtractor getExtractor() {
		return (ContentDataNodeExtractor) getProperty(PROPERTY_EXTRACTOR);
	}
}
