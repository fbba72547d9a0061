package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * PhxLabelGroupIdentifier provides a method of identifying related
 * products by looking at the label information contained within
 * the products themselves.
 */
public class PhxLabelGroupIdentifier implements GroupIdentifier
{
    /**
     * Key into products label that represents the image identifier.
     */
    public static final String KEY_IMAGE_ID = "IMAGE_ID";
    
    /**
     * Key into products label that represents the source identifier.
     */
    public static final String KEY_SOURCE_ID = "SOURCE_ID";

    
    //////////////////////////////
    // Instance Data
    //////////////////////////////
    /**
     * Heuristic filter that defines the relationship between images.
     */
    protected HeuristicFileFilter fileFilter;
    
    /**
     * Handles grabbing all the files of interest.
     */
    protected MarsImageFileFinder finder;
    
    /**
     * Utility used to read values from a DOM document.
     */
    protected DOMutils domUtils;
    
    //////////////////////////////
    //
    //////////////////////////////
    public PhxLabelGroupIdentifier(MarsImageFileFinder finder) throws Exception
    {
        this.finder = finder;
        init();
    }
    
    protected void init() throws Exception
    {
        domUtils = new DOMutils();
        fileFilter = new HeuristicFileFilter();
    }

    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.util.GroupIdentifier#getGroupId(java.lang.String)
     */
    public String getGroupId(String file) throws GroupIdentifierException
    {
        return getGroupIdFromLabel(file);
    }
 
    /**
     * Returns close approximation of the given image's group identifier.
     * 
     * @param filename the image for which to retrieve the group identifier.
     */
    protected String getGroupIdFromLabel(String filename)
    {
        String groupId = null;

        Document doc = getLabelAsTree(filename);
        if(doc != null)
        {
            String imageId = getValueOfPath(doc, KEY_IMAGE_ID);
            groupId = imageId;
        }
        
        return groupId;
    }


    /**
     * Extracts the label housed in an image and converts it to an 
     * XML document representation of that label.
     * 
     * @param imagePath the path to the image file containing the label.
     * 
     * @return returns the label of the specified image as an XML document,
     * or null if the image can't be read.
     */
    protected Document getLabelAsTree(String imagePath)
    {
        IIOImage iioImage = null;
        
        // Grab the IIOImage the easy way.
        try
        {
            iioImage = IIOImageUtils.getImage(imagePath);
        }
        catch(IOException ioEx)
        {
            iioImage = null;
        }
        
        if(iioImage == null)
        {
            return null;
        }
        
        // Grab the label in the native metadata format.
        IIOMetadata iom = iioImage.getMetadata();
        String nativeFormatName = iom.getNativeMetadataFormatName();
        Document document = (Document)iom.getAsTree(nativeFormatName);
        
        // Release the metadata held by the image.
        iom.reset();

        iioImage = null;
        
        return document;
    }
    
    protected Document getLabelAsTreeOriginal(String imagePath)
    {
        File inputFile = new File(imagePath);
        ImageUtils imUtil = new ImageUtils(inputFile);
        imUtil.setFormatToByte(true);
        IIOImage iioImage = null;
        try
        {
            iioImage = imUtil.fullRead();
        }
        catch(IOException ioEx)
        {
            ioEx.printStackTrace();
            return null;
        }
        
        // Grab the label in the native metadata format.
        IIOMetadata iom = iioImage.getMetadata();
        String nativeFormatName = iom.getNativeMetadataFormatName();
        Document document = (Document)iom.getAsTree(nativeFormatName);
        
        // Release the metadata held by the image.
        iom.reset();

        iioImage = null;
        imUtil = null;
        inputFile = null;
        
        return document;
    }

	/**
	 * Extracts the value stored in the image label item based
	 * on the given key.
     * @param node the label node within which to look for the item's value.
     * @param key the key into finding the specific item's value in the label.
	 */
    protected String getValueOfPath(Node node, String key)
    {
        // The labels can use either the key or name attribute to identify
        // items.
        String xPath = "//item[@key='"+key+"']";
        String nodeValue = domUtils.getItemValue(node, xPath);
        
        if( nodeValue == null || nodeValue.equals("") )
        {
            xPath = "//item[@name='"+key+"']";
            nodeValue = domUtils.getItemValue(node, xPath);
        }
        
        // Transform emptiness into nullity.
        if( nodeValue != null && nodeValue.equals("") )
        {
            nodeValue = null;
        }
        return nodeValue;
    }

    protected String translateSourceId(String labelValue)
    {
        if ((labelValue == null) || labelValue.equals(""))
        {
            return null;
        }
        else if (labelValue.equals("SSI_LEFT"))
        {
            return "0";
        }
        else if (labelValue.equals("SSI_RIGHT"))
        {
            return "1";
        }
        else if (labelValue.equals("RAC"))
        {
            return "2";
        }
        else if (labelValue.equals("OM"))
        {
            return "3"; 
        }
        else if (labelValue.equals("SSI_LEFT_REF"))
        {
            return "4";
        }
        else if (labelValue.equals("SSI_RIGHT_REF"))
        {
            return "5";
        }
        else if (labelValue.equals("RAC_REF"))
        {
            return "6";
        }
        else if (labelValue.equals("OM_REF"))
        {
            return "7";
        }
        else if (labelValue.equals("SSI_LOG"))
        {
            return "8";
        }
        else if (labelValue.equals("RAC_LOG"))
        {
            return "9";
        }
        else if (labelValue.equals("ICS_LOG"))
        {
            return "10";
        }
        return null;
    }

    /**
     * FileFilter that uses the time components of the filename
     * to determine whether a file should be included in the listing
     * or not.
     */
    class HeuristicFileFilter implements FilenameFilter
    {
        protected long timeDelta = 30000;
        protected long targetSclk = 0;
        protected boolean deltaAbsolute = true;
        
        /**
         * Defaults to a delta of 5 ticks.
         */
        public HeuristicFileFilter()
        {
            this(5);
        }
        
        public HeuristicFileFilter(long ticks)
        {
            timeDelta = ticks;
        }
        
        /**
         * Sets the target sclk from the given image's filename.
         * 
         * @param sourceImage the image whose sclk is the target.
         */
        public void setSource(String sourceImage)
        {
            String sclkStr = finder.extractSclk(sourceImage);
            try
            {
                targetSclk = Long.parseLong(sclkStr);
            }
            catch(NumberFormatException nfEx)
            {
                throw new IllegalArgumentException(
                    "NumberFormatException: " + nfEx.getMessage());
            }
        }

        /**
         * Allows setting the window of sclk ticks.
         * 
         * @param ticks The number of ticks to boundary the match
         * between a target and non-target image.
         */
        public void setSclkDelta(long ticks)
        {
            timeDelta = ticks;
        }
        
        /**
         * Sets whether the delta represents an absolute boundary of
         * time within which to include images, or a one-sided bound.
         * Positive deltas use the target time as the lower boundary and
         * exclude anything larger than the delta.  Negative deltas use
         * the target time as the upper boundary and exclude anything
         * smaller than the delta.
         */
        public void setDeltaAbsolute(boolean absolute)
        {
            deltaAbsolute = absolute;
        }
        
        /**
         * @see FilenameFilter#accept(File, String)
         */
        public boolean accept(File dir, String name)
        {
            String otherSclkStr = finder.extractSclk(name);
            long otherSclk = 0;
            try
            {
                otherSclk = Long.parseLong(otherSclkStr);
            }
            catch(NumberFormatException nfEx)
            {
                // Don't consider files w/o readable sclk values.
                return false;
            }
            
            // Do the filter processing here...
            long diff = otherSclk - targetSclk;
            if(deltaAbsolute)
            {
                // positive or negative value filtering...
                diff = Math.abs(diff);
                if(diff <= timeDelta)
                {
                    return true;
                }
            }
            else
            {
                // upper or lower value filtering, think of this as a
                // simple vector, up or down.
                if(timeDelta > 0)
                {
                    if(timeDelta >= diff)
                    {
                        return true;
                    }
                }
                else
                {
                    if(timeDelta <= diff)
                    {
                        return true;
                    }
                }
            }
           return false;
        }
    }

    /**
     * Prints the group id of the image given on the command line.
     */
    public static void main(String[] args)
    {
        String filename = args[0];
        File file = new File(filename);
        if(!file.canRead())
        {
            System.err.println("Cannot access " + filename);
            System.exit(1);
        }
        
        MarsImageFileFinder finder = null;
        try
        {
            finder = new PhxFlatImageFileFinder(file.getParent());
        }
        catch (FileFinderException ffEx)
        {
            ffEx.printStackTrace();
            System.exit(1);
        }
        
        GroupIdentifier identifier = null;
        try
        {
            identifier = new PhxLabelGroupIdentifier(finder);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.exit(1);
        }

        String groupId = null;
        try
        {
            groupId = identifier.getGroupId(file.getAbsolutePath());
        }
        catch (GroupIdentifierException giEx)
        {
            giEx.printStackTrace();
            System.exit(1);
        }
        System.out.println("Group Id = " + groupId);
    }
}
