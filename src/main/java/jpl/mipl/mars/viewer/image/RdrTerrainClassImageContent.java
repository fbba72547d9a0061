/*
 * Image content whose pixel colours stand for terrain classes. A pixel query reads one pixel's
 * samples, formats them as a hex colour string and looks that string up in a lazily built table of
 * seven colour-to-name pairs. A colour missing from the table is reported as its hex and decimal
 * text. The constructors only forward to RdrRgbImageContent.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrTerrainClassImageContent extends RdrRgbImageContent {
    private final String __classname =  RdrTerrainClassImageContent.class.getName();

	protected static final double MAX_VALUE = 255;
    protected Map rgbToTerrainLookup;



	public RdrTerrainClassImageContent(String filename, String type, PropertyManager model) {
		super(filename, type, model);
	}

	protected RdrTerrainClassImageContent(String filename, String type,
			PropertyManager model, double min, double max) {
		super(filename, type, model, min, max);
	}

	protected RdrTerrainClassImageContent(String filename, String type,
			PropertyManager model, double min, double max,
			boolean lockStretchMode) {
		super(filename, type, model, min, max, lockStretchMode);
	}
	

	public RdrTerrainClassImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model) {
		super(loadedImage, name, type, model);
	}

	protected RdrTerrainClassImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max) {
		super(loadedImage, name, type, model, min, max);
	}

	protected RdrTerrainClassImageContent(RenderedOp loadedImage, String name,
			String type, PropertyManager model, double min, double max,
			boolean lockStretchMode) {
		super(loadedImage, name, type, model, min, max, lockStretchMode);
	}
	
	/**
	 * Builds the table on first use and reuses it afterwards.
	 */
	protected Map getTerrainLookup(){
    	if(rgbToTerrainLookup == null)
    		initTerrainLookup();
    	return rgbToTerrainLookup;
    }
    
    protected void initTerrainLookup(){
    	rgbToTerrainLookup = new HashMap();
    	rgbToTerrainLookup.put("0x802020", "sand");
    	rgbToTerrainLookup.put("0x00ff00", "bedrock");
    	rgbToTerrainLookup.put("0x008000", "loose_rock");
    	rgbToTerrainLookup.put("0xff0000", "embedded_pointy_rocks");
    	rgbToTerrainLookup.put("0xff00ff", "embedded_round_rocks");
    	rgbToTerrainLookup.put("0x9dfaff", "sky");
    	rgbToTerrainLookup.put("0x000000", "none");
    }
    
    /**
     * Needs at least three samples. For example, {128, 32, 32} gives "0x802020 / 1283232". The
     * decimal half has no separators, and a sample above 255 yields more than two hex digits, so
     * it can never match a table key.
     */
    protected static String rgbToHex(int[] rgbArray){
        int r = rgbArray[0];
        int g = rgbArray[1];
        int b = rgbArray[2];
        String rgb = String.format("0x%02x%02x%02x", r, g, b);
        rgb += " / " + String.format("%02d%02d%02d", r, g, b);
        return rgb;
    }
	
	@Override
	protected String[] getDataNodeKeys(){
		// The single key labels the single value that getPixelData returns.
		String[] keys = {"Terrain"};
		return keys;
	}
	
	 @Override
	 public List getPixelData(int x, int y){
	        // The Raster returned by getData keeps image coordinates, so getPixel(x, y) addresses
	        // the one requested pixel. Any bands past the third are ignored by the conversion.
	        int[] samples = new int[getBandCount()];

	        Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
	        samples = r.getPixel(x, y, samples);

	        String bandValue = convertToTerrain(samples);
	        if(bandValue == null){
	        	bandValue = "N/A";
	        }
	        List sampleList = new ArrayList();
	        sampleList.add(bandValue);

	        return sampleList;
	    }


	/**
	 * Only the hex part before " / " is looked up. On a miss the whole string is returned, so the
	 * caller sees both the hex and the decimal form of the unmatched colour.
	 */
	protected String convertToTerrain(int[] data) {
		String hex = rgbToHex(data);
		Map lookup = getTerrainLookup();
		String terrain = (String)lookup.get(hex.split(" / ")[0]);
		if(terrain == null){
			terrain = hex;
		}
		return terrain;
	}


}
