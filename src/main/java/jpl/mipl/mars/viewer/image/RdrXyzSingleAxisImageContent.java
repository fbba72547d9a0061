/*
 * Single-band position content whose one data node is keyed by an axis name. The name is either
 * given, defaulted to position, or taken from a bandLabel preference, and each change of the name
 * rebuilds the data node.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * Reduced resolution XYZ product with a single band.
 */

public class RdrXyzSingleAxisImageContent extends RdrContourStretchImageContent
{
    private final String __classname = RdrXyzSingleAxisImageContent.class.getName();
    protected static final String DEFAULT_AXIS_NAME = "position";
    protected String _axisName;
    public static final String PREFERENCE_BAND_LABEL = "bandLabel";

    public RdrXyzSingleAxisImageContent(String filename, String type, PropertyManager model)
    {
        // Without an axis name, the key is position.
        this(filename, type, model, DEFAULT_AXIS_NAME);
    }

    public RdrXyzSingleAxisImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
    {
        this(loadedImage, name, type, model, DEFAULT_AXIS_NAME);
    }

    public RdrXyzSingleAxisImageContent(String filename, String type, PropertyManager model, String axisName)
    {
        super(filename, type, model);
        // The name is set before createDataNode because getDataNodeKeys reads it.
        _axisName = axisName;
        createDataNode();
    }

    public RdrXyzSingleAxisImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, String axisName)
    {
        super(loadedImage, name, type, model);
        _axisName = axisName;
        createDataNode();
    }

    @Override
    protected String[] getDataNodeKeys()
    {
        // One band gets one key, and that key is the current axis name.
        String[] keys = {_axisName};
        return keys;
    }

    @Override
    public void readPreference(ImagePreferenceElement pref)
    {
        super.readPreference(pref);
        Object bandName = pref.getPreference(PREFERENCE_BAND_LABEL);
        // Only a String preference renames the axis; a missing or non-string value keeps the
        // current name and node.
        if (bandName instanceof String)
        {
            String bandStr = (String)bandName;
            _axisName = bandStr;
            createDataNode();
        }
    }
}
