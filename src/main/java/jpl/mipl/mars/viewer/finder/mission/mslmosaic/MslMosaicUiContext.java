package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;

/**
 * UI texts for MSL mosaics: the product type (with its extension when
 * it is not IMG), filtered by projection.
 */
public class MslMosaicUiContext implements MissionSpecUiContext {

	MslMosaicImageFileFinder info;

	public MslMosaicUiContext(MslMosaicImageFileFinder info) {
		this.info = info;
	}

	public String getTypeShortDisplay(String imgPath) {
		String imgType = info.extractImageType(imgPath, (short) 1);
		if (imgType == null) {
			imgType = "???";
		}
		return imgType + getExtensionSuffix(imgPath);
	}

	public String getTypeLongDisplay(String imgPath) {
		return null;
	}

	public String getFilterName() {
		return "Projection";
	}

	public String getFilterEntry(String imagePath) {
		return info.extractProjection(imagePath);
	}

	public String getSupplementalDescription(String imgPath) {
		String ext = getExtensionSuffix(imgPath);
		if (ext.isEmpty()) {
			return "";
		}
		return "(Extension: " + ext.substring(1) + ")";
	}

	/**
	 * @return "." and the lower-case extension, or "" for IMG (or none)
	 */
	protected String getExtensionSuffix(String imgPath) {
		String ext = info.extractExtension(imgPath);
		if (ext == null || ext.equalsIgnoreCase("img")) {
			return "";
		}
		return "." + ext.toLowerCase();
	}
}
