package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * M20 (E)ECAM tiles file finding
 * in which EDR (ECAM) tiles are products and RDRs are all the other files.
 */
public
class M20FlatTileImageFileFinder
extends
    M20FlatImageFileFinder
{
    /** Type description for this finder type. */
    public final static String TYPE_IDENTIFIER = "M20_ECAMTILE_FLAT";


    /**
     * Simple constructor
     *
     * @param root String root directory.
     * @exception FileFinderException   thrown if initialization fails.
     */
    public 
    M20FlatTileImageFileFinder( String root )
    throws
                FileFinderException
    {
        super( root );

        _groupIdentifier = new M20TileGroupIdentifier( this );

        _bestOfKeyGen = new M20TileBestOfKeyGenerator( this );

    } // END CONSTRUCTOR




    /**
     * Override to return the tile-related EDR product regular-expression
     * string.
     * @return String representing EDR regexp pattern.
     */
    @Override
    public
    String getEdrRegex()
    {
        if ( instanceEdrRegex == null )
        {
            String extensionRegex = getEdrExtensionRegex();

            instanceEdrRegex
                = "[A-Z]{2}\\w\\w\\w{4}\\w[0-9_]{10}\\w\\p{Digit}{3}[A-Z]{3}\\w\\w\\w{3}\\w{4}\\w{9}\\w{3}_\\w\\w{2}\\w\\w{2}."
                + extensionRegex;
        }

        return instanceEdrRegex;

    } // END getEdrRegex()




    /** (non-Javadoc)
     * @see
     * jpl.mipl.mars.viewer.finder.mission.m20.M20ImageFileFinder#getCameraSpecRegexStr
     * (java.lang.String)
     */
    @Override
    protected
    String getCameraSpecRegexStr(String filename)
    {
        return M20TileFilenameRegex.getCameraSpecRegexStr(filename);
    }





    //  -- ACCESSOR(S) ----------------------------------------------

    /**
     * Return the type of finder we are.
     * @return the M20_ECAMTILE_FLAT type ID.
     */
    @Override
    public
    String getType()
    { 
        return TYPE_IDENTIFIER;
    }


} /* END CLASS M20FlatTileImageFileFinder */
