/*
 * Turns image paths into short type labels, filter values and supplementary text for the viewer,
 * asking the held mosaic file finder to parse each path.
 */
package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class MerMosaicUiContext implements MissionSpecUiContext {

	MerMosaicImageFileFinder info;
	
	public MerMosaicUiContext(MerMosaicImageFileFinder info) {
		this.info = info;
	}

	/**
	 * Joins the image type, a processing-state suffix and the extension. Type T in an archive
	 * directory with extension LBL gives "T-A.lbl". An img extension is dropped, so a plain T.IMG
	 * gives "T". A null type shows as "???".
	 */
	public String getTypeShortDisplay(String imgPath) {
		String imgType = this.info.extractImageType(imgPath, (short) 1);
		String projStr = this.info.extractProjection(imgPath);
		String extnStr = this.info.extractExtension(imgPath);
		String procStr = "";
		int procType = this.info.extractProcessState(imgPath);
		// Codes 2 and 1 are the archive and special states from extractProcessState.
		if (procType == 2) {
			procStr = "-A";
		} else if (procType == 1) {
			procStr = "-S";
		}
		if (imgType == null) {
			imgType = "???";
		}
		if (projStr == null) {
			projStr = "";
		}
		if (extnStr == null) {
			extnStr = "";
		}
		extnStr = extnStr.toLowerCase();
		if (extnStr.equals("img")) {
			extnStr = "";
		} else {
			extnStr = "." + extnStr;
		}
		
		String retVal = imgType + procStr + extnStr;
		return retVal;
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

	public String getDescriptionFor(String imagePath) {
		
		return "";
	}
	
	/**
	 * Lists the processing state and any extension other than img, joined by " , " and wrapped in
	 * parentheses, for example "(Processing State: Special , Extension: lbl)". With neither, it
	 * returns an empty string.
	 */
	public String getSupplementalDescription(String imgPath) {
		String desc = "";
		List<String> components = new ArrayList<String>();
		int procType = info.extractProcessState(imgPath);
		if (procType == 2) {
			String procComp = "Processing State: Archive";
			components.add(procComp);
		} else if (procType == 1) {
			String procComp = "Processing State: Special";
			components.add(procComp);
		}
		String extnStr = info.extractExtension(imgPath);
		extnStr = (extnStr == null) ? null : extnStr.toLowerCase();
		if (! "img".equals(extnStr)) {
			String extComp = "Extension: " + extnStr;
			components.add(extComp);
		}
		desc = IOUtils.join(components, " , ");
		if (! desc.isEmpty()) {
			desc = "(" + desc + ")";
		}

		return desc;
	}
	
}
