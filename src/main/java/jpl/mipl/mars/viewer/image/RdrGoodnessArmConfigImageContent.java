/*
 * Presents images whose second band is a bitmask of arm configurations, each bit mapped to one of
 * eight names. All constructors pass straight to the value-hue-map base class. getDataNodeKeys
 * labels band 0 with the base bandLabel and band 1 as "Configuration", and formatBandSample sends
 * band 1 values through demultArmConfigs to build a readable string. Every other band is formatted
 * by the base class.
 */
package jpl.mipl.mars.viewer.image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrGoodnessArmConfigImageContent extends RdrValueHueMapImageContent
{
    private final String __classname = RdrGoodnessArmConfigImageContent.class.getName();
	/**
	 * Bit i of a band 1 value selects arm_config_names[i], so the eight entries cover bits 0
	 * through 7.
	 */
	public static String[] arm_config_names = { "SIEDWD", "SIEDWU", "SIEUWD",	"SIEUWU", "SOEDWD", "SOEDWU", "SOEUWD", "SOEUWU" };

    
    public RdrGoodnessArmConfigImageContent(String filename, String type, PropertyManager model)
    {
        super(filename, type, model);
    }

    protected RdrGoodnessArmConfigImageContent(String filename, String type, PropertyManager model, double min, double max)
    {
        super(filename, type, model, min, max);
    }

    protected RdrGoodnessArmConfigImageContent(String filename, String type, PropertyManager model, double min,double max, boolean lockStretchMode)
    {
        super(filename, type, model, min, max, lockStretchMode);
    }

    public RdrGoodnessArmConfigImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
    {
        super(loadedImage, name, type, model);      
    }

    protected RdrGoodnessArmConfigImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max)
    {
        super(loadedImage, name, type, model, min, max);            
    }

    protected RdrGoodnessArmConfigImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max, boolean lockStretchMode)
    {
        super(loadedImage, name, type, model, min, max, lockStretchMode);
    }

    @Override
    protected String[] getDataNodeKeys()
    {
        /* we want to provide human readable nodes where possible */

        int numBands = _loadImage.getNumBands();
        // An image with zero bands gets an empty array, since neither branch below runs.
        String[] keys = new String[numBands];

        if (numBands == 1) {
            keys[0] = bandLabel;
        } else if (numBands > 1) {
            keys[0] = bandLabel;
            keys[1] = "Configuration";

            // Bands from index 2 upward get generic names, so a 4-band image yields [bandLabel,
            // "Configuration", "Band2", "Band3"].
            for (int i = 2; i < numBands; i++) {
                keys[i] = "Band" + i;
            }

            return keys;
        }

        return keys;
    }

    protected String demultArmConfigs(float fValue)
    {
        // The cast truncates toward zero, so 5.7 is read as the mask 5.
        int value = (int)fValue;
        
        List<String> list = new ArrayList<String>();        

        int bitCount = arm_config_names.length;
        
        // Walking from the highest bit down lists names in descending bit order, and bits above 7
        // are never tested.
        for (int i = bitCount - 1; i >= 0; i--) {
            // For value 5 (binary 101), bits 2 and 0 match, giving [SIEUWD, SIEDWD].
            boolean enabled = (value & (1 << i)) != 0;
            
            if (enabled) {
                list.add(arm_config_names[i]);
            }            
        }
        
        String asList = Arrays.toString(list.toArray());
        // The raw integer is appended so bits with no name still show, e.g. "[SIEUWD, SIEDWD]
        // (5)", or "[] (0)" when no bits are set.
        String rVal = asList + " (" + value + ")";
        
        return rVal;
    }
    
    @Override
    protected String formatBandSample(int bandIndex, float sampleValue)
    {
        
        // Index 1 is the band that getDataNodeKeys labels "Configuration".
        if (bandIndex == 1) {           
            String configStr = demultArmConfigs(sampleValue);     
            return configStr;
        }

        return super.formatBandSample(bandIndex, sampleValue);
    }

    @Override
    public void readPreference(ImagePreferenceElement pref)
    {
        super.readPreference(pref);
    }

    
    public void nullify()
    {      
        super.nullify();
    }
}
