package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.phx.PhxFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PhxLabelGroupIdentifier implements GroupIdentifier {

    /**
     * IMAGE_ID is the best key to use to find group ids.
     * Example:  1_0008118
     */
    public static final String KEY_IMAGE_ID = "IMAGE_ID";
    
    protected MarsImageFileFinder finder;
    
    protected DOMutils domUtils;
    
    public PhxLabelGroupIdentifier(MarsImageFileFinder finder) throws Exception {
        this.finder = finder;
        init();
    }
    
    protected void init() throws Exception {
        domUtils = new DOMutils();
    }
    
    public String getGroupId(String file) throws GroupIdentifierException {
        return getGroupIdFromLabel(file);
    }
    
    protected String getGroupIdFromLabel(String filename) {
        String groupId = null;
        Document doc = getLabelAsTree(filename);
        if (doc != null) {
            String imageId = getValueOfPath(doc, KEY_IMAGE_ID);
            groupId = imageId;
        }
        return groupId;
    }

    /**
     * Obtain metadata object from specified image.
     * 
     * @param imagePath
     *            a String instance.
     * @return the native metadata tree, null if the image cannot be read
     */
    protected Document getLabelAsTree(String imagePath) {
        IIOImage iioImage = null;
        try {
            iioImage = IIOImageUtils.getImage(imagePath);
        } catch (IOException ioEx) {
            iioImage = null;
        }
        if (iioImage == null) {
            return null;
        }
        IIOMetadata iom = iioImage.getMetadata();

        String nativeFormatName = iom.getNativeMetadataFormatName();
        Document document = (Document) iom.getAsTree(nativeFormatName);
        iom.reset();
        iom = null;
        iioImage = null;
        return document;
    }

    /**
     * Obtains a String value from XML document. It uses DOMutils to search the
     * XML node tree: It searches first for an Item element that contains an
     * attribute called 'key' equal to the key argument; if it doesn't find any
     * then it searches in the hierarchy for an Item element that has an
     * attribute called 'name' equal to the key. If none of the two searches
     * succeeds, the method returns null.
     * 
     * It assumes the value of the key-XPath is unique, but the key is arbitrary.
     * 
     * @param node
     * @param key
     * @return a String value, null if not found.
     */
    protected String getValueOfPath(Node node, String key) {
        String nodeValue = null;

        // Look for //item[@key='FOO']
        String xPath = "//item[@key='" + key + "']";
        nodeValue = domUtils.getItemValue(node, xPath);
        if (nodeValue == null || nodeValue.equals("")) {
            // Look for //item[@name='FOO']
            xPath = "//item[@name='" + key + "']";
            nodeValue = domUtils.getItemValue(node, xPath);
        }
        if (nodeValue != null && nodeValue.equals("")) {
            nodeValue = null;
        }

        return nodeValue;
    }

    /**
     * Finds labels by applying some heuristic algorithm.  Labels differing less 
     * than a predefined spacecraft clock time delta are selected.
     */
    class HeuristicFileFilter implements FilenameFilter {
        /**
         * Maximum spacecraft clock difference for a label to be accepted.
         */
        protected long timeDelta = 30000L;
        
        /**
         * The spacecraft clock of the source image.
         */
        protected long targetSclk = 0L;
        
        /**
         * Specifies whether time difference should be absolute.
         * true means time difference includes labels taken 1) just before or
         * 2) just after the source image.
         */
        protected boolean deltaAbsolute = true;
        
        public HeuristicFileFilter() {
            this(5L); // default
        }
        
        public HeuristicFileFilter(long ticks) {
            timeDelta = ticks;
        }
        
        public void setSource(String sourceImage) {
            String sclkStr = finder.extractSclk(sourceImage);
            try {
                targetSclk = Long.parseLong(sclkStr);
            } catch (NumberFormatException nfEx) {
                throw new IllegalArgumentException("NumberFormatException: " 
                        + nfEx.getMessage());
            }
        }
        
        public void setSclkDelta(long ticks) {
            timeDelta = ticks;
        }
        
        public void setDeltaAbsolute(boolean absolute) {
            deltaAbsolute = absolute;
        }
        /**
         * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
         */
        public boolean accept(File dir, String name) {
            String otherSclkStr = finder.extractSclk(name);
            long otherSclk = 0L;
            try {
                otherSclk = Long.parseLong(otherSclkStr);
            } catch (NumberFormatException nfEx) {
                return false;
            }
            long diff = otherSclk - targetSclk;
            if (deltaAbsolute) {
                diff = Math.abs(diff);
                if (diff <= timeDelta) {
                    return true;
                }
            } else {
                if (timeDelta > 0L) {
                    if (timeDelta >= diff) {
                        return true;
                    }
                } else {
                    if (timeDelta <= diff) {
                        return true;
                    }
                }
            }
            return false;
        }   
    }

    public static void main(String[] args) {
        String filename = args[0];
        File file = new File(filename);
        if (! file.canRead()) {
            System.err.println("Cannot access " + filename);
            System.exit(1);
        }
        MarsImageFileFinder finder = null;
        try {
            finder = new PhxFlatImageFileFinder(file.getParent());
        } catch (FileFinderException ffEx) {
            ffEx.printStackTrace();
            System.exit(1);
        }
        GroupIdentifier identifier = null;
        try {
            identifier = new PhxLabelGroupIdentifier(finder);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        String groupId = null;
        try {
            groupId = identifier.getGroupId(file.getAbsolutePath());
        } catch (GroupIdentifierException giEx) {
            giEx.printStackTrace();
            System.exit(1);
        }
        System.out.println("Group Id = " + groupId);
    }
}
