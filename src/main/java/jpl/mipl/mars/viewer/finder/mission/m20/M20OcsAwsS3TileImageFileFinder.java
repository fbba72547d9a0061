package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Use this class for the tile image products.  It takes over
 * the basic behavior from the parent and modifies as needed.
 */
public class M20OcsAwsS3TileImageFileFinder extends M20OcsAwsS3ImageFileFinder {

    public static final String TYPE_IDENTIFIER = "M20_ECAMTILE_OCS_S3";

    public M20OcsAwsS3TileImageFileFinder(String root) throws FileFinderException {
        super(root);
        
        _groupIdentifier = new M20TileGroupIdentifier(this);   
        
        _bestOfKeyGen = new M20TileBestOfKeyGenerator(this);   
    }
    
    
    public String getEdrRegex() {
        // Return the regex matching EDRs for this class instance.

        if (instanceEdrRegex==null) {
            
            String extensionRegex = getEdrExtensionRegex();
            
            instanceEdrRegex = new StringBuilder("[A-Z]{2}\\w\\w\\w{4}\\w[0-9_]{10}\\w" +
                    "\\p{Digit}{3}[A-Z]{3}\\w\\w\\w{3}\\w{4}" + 
                    "\\w{9}\\w{3}_\\w\\w{2}\\w\\w{2}.")
                .append(extensionRegex).toString();
        }
        return instanceEdrRegex;
    }
    
    /**
     * Return a string indicating the type of this ImageFileFinder.
     */
    public String getType() {
        return TYPE_IDENTIFIER;
    }
    
    
    @Override
    protected void createClient() throws FileFinderException {
        try {
            this._queryInterface = new M20TileAwsS3ServiceBase(this._treeRootStr);
        }
        catch (FileFinderException ffEx) {
            throw ffEx;
        }
        catch (Exception ex) {  
            throw new FileFinderException(ex.getMessage(), -3010, ex);
        }
    }
    
    
    protected String getCameraSpecRegexStr(String filename) {
        return M20TileFilenameRegex.getCameraSpecRegexStr(filename);
    }

}
