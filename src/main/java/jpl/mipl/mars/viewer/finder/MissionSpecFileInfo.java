package jpl.mipl.mars.viewer.finder;

import java.util.Comparator;
import java.util.List;

/**************************************************************************
 * Interface for classes that implement the extraction of information from
 * imaging requests which is mission dependent.  This allows mission-specific
 * code to be maintained separately from the code that does the visualization
 * (which can be reused for multiple missions).
 **************************************************************************/
public interface MissionSpecFileInfo {

	public String extractFilename (String fullName);
	public String extractInstrument (String fileName, short instrType);

    public String extractInstrumentId (String fileName);

	public String extractVersion (String fileName, short instrType);
	public String extractImageType (String fileName, short instrType);
	public List extractImageTypes (List fileNames, short instrType);
	public int extractEyeType (String fileName, short instrType);
	public String extractSclk (String fileName);
	public boolean isThumbnail (String fileName);
	public boolean isNominal (String fileName);
	public boolean isThumbnailType (String imageType);
    public String[] getInstrumentTypes();
    public String[] getRdrTypes();
    public String[] getCameraEyeTypes();

    public boolean equals (Object mgr);

	public boolean isTypeNominal(String imageType);
	public boolean isTypeSource(String imageType);

	/* Returns a group id that is supposed to be common to products that may be
	 * grouped together.  The overlay id (what an overlay is is up to the
	 * user) can be used to take groupings of some smaller size (such as
	 * products that are colors of each other, or even just red/blue + green)
	 * and group them together.
	 */
	public String getGroupId (String fileName);
	
	public String getOverlayId (String fileName);

    /**
     * When in doubt, the ancillary products are thrown
     * into some condensed naming pattern
     */
    public boolean isProductNameFormatted(String fileName);

	public Comparator getImageComparator ();

	public boolean isStereoPair (String name1, String name2);

    public String extractInstrumentCategory (String fileName);
    public int extractGeometryType (String name);
    public int extractSizeType (String fileName);
    public int extractProjectionType (String fileName);
    public int extractVisualizationType (String fileName);

	public MissionSpecInstrumentInfo getInstrumentInfo ();
	public MissionSpecUiContext getUIContext ();
	public MissionResultWrapper getResultWrapper ();
    public UnderlySelector getUnderlySelector();
    public String getRegex (String patternName, boolean filtered);
}
