package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.BestOfKeyGenerator;

/**
 * Implementation of interface which returns the best-of artifact key for the Mars 2020 EDR
 * or RDR file as history would have it.
 */
public
class M20BestOfKeyGenerator
implements
    BestOfKeyGenerator
{
    /** Finder for the particular data set we are using. */
    M20ImageFileFinder finder;
    
    
    /**
     * Constructor.
     * @param finder Finder used to parse and check file names.
     */
    public
    M20BestOfKeyGenerator(M20ImageFileFinder finder)
    {
        this.finder = finder;
    }

    /**
     * Get the best of key.
     * @param filename Filename to find the key for.
     */
    @Override
    public
    String getBestOfKey(String filename)
    {
        filename = finder.extractFilename(filename);
        
        // Error trap to make sure name is properly formatted.
        if ( !finder.isProductNameFormatted(filename) )
        {
            throw new IllegalArgumentException( "M20BestOfKeyGenerator::getBestOfKey(): "
                            + "File name is not of the correct format.  Cannot continue.  "
                            + "Name: " + filename );
        } // END if illegally formatted product name

        
        // Get the parts, without the unique product ID.
        String part_1 = filename.substring( 0, 44 );
        String part_2 = filename.substring( 54 );

        String key = part_1 + "*" + part_2;

        return key;

    } // END getBestOfKey()
    


} /* END CLASS M20BestOfKeyGenerator() */
