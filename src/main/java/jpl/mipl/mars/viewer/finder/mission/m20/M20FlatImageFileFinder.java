package jpl.mipl.mars.viewer.finder.mission.m20;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Class search for EDR products and their RDRs in a single flat directory.
 * Only the top level of the given root directory is searched.
 * 
 * TODO: This may require thought up front, but it could be possible to index
 * things in such a way (i.e., using another input file or description) to allow
 * us to avoid searching directories each time.
 */
public
class M20FlatImageFileFinder
extends
    M20ImageFileFinder
{
    /** Name of this file finder class. */
    private final String className_ = "M20FlatImageFileFinder";


    /** Type description for this finder type. */
    public final static String TYPE_IDENTIFIER = "M20_FLAT";


    /** Filesystem path delimiter of the local filesystem. */
    protected final String slash;




    //  -- ACCESSOR(S) ----------------------------------------------

    /**
     * Return the type of finder we are.
     * @return the M20_FLAT.
     */
    @Override
    public
    String getType()
    { 
        return TYPE_IDENTIFIER;
    }





//  -- CONSTRUCTOR(S) -------------------------------------------

    /**
     * Constructor: Initialize the search root directory.
     * @param newRoot String root directory.
     * @exception FileFinderException   thrown if initialization fails.
     */
    public
    M20FlatImageFileFinder( String newRoot )
    throws
        FileFinderException
    {
        super( newRoot );

        slash = File.separator;

    } // END CONSTRUCTOR





//  -- INTERFACE METHODS ----------------------------------------------

    /**
     * Get list of full path EDRs found in the root directory.
     * @return List of actual EDR paths found.
     * @throws FileFinderException 
     */
    public
    List getEdrs()
    throws FileFinderException
    {
        String[] contents = null;
        String filename = null;
        Matcher matcher = null;

        List edrList = new Vector();
        {
            contents = _treeRoot.list();
            for (int j = 0; j < contents.length; j++)
            {
                filename = contents[ j ];

                Pattern edrPattern = getEdrPattern();
                matcher = edrPattern.matcher( filename );

                if ( matcher.matches() )
                {
                    String type = extractImageType( filename, (short) 0 );
                    boolean isNominal = isNominal(filename);
                    final boolean IS_SOURCE = isTypeSource(type);
                    if ( IS_SOURCE && isNominal )
                    {
                        String filepath = _treeRootStr + slash + filename;
                        filepath = filepath.replaceAll( "/++", "/" );
                        filepath = filepath.replaceAll( "\\\\++", "\\\\" );
                        edrList.add( filepath );
                    }
                }

            } /* END for all entries */
        }

        return edrList;

    } /* END getEdrs() */






    /**
     * Get List of RDR products associated with given EDR.
     * @param edrFile EDR for which we're retrieving the RDRs.
     * @return list of path-containing file names matching the pattern
     * for the EDR.
     * @throws FileFinderException if the search fails. 
     */
    public
    List getRdrsForEdr( String edrFile )
    throws
        FileFinderException
    {
        // Create the list to hold all RDRs.
        List rdrList = new Vector();

        // Check variables related to source EDR...
        String instrument = extractInstrument( edrFile, (short) 0 );
        extractImageType( edrFile, (short) 0 );
        final boolean EDR_IS_THUMB = isThumbnail(edrFile);
        isNominal(edrFile);

        Pattern pattern = null;


        // If instrument could not be extracted, bomb.
        if ( instrument == null )
            throw new IllegalArgumentException( className_ + ":;getRdrs(): Could not extract the instrument type "
                                                + "from edr path '" + edrFile + "'." );


        // Create pattern to recognize names of matching RDRs.
        pattern = createRdrPattern( edrFile );

        // Get list of all entries that match our image map pattern criteria.
        List grabbedRdrs = grabMatchingRdr( _treeRootStr, pattern );    


        // Now that we have all the entries in the source directory that match the pattern criteria,
        // keep those whose thumbnail-ness matches the EDR.
        {
            Iterator it = grabbedRdrs.iterator();
            while ( it.hasNext() )
            {
                String entry = (String) it.next();

                entry = entry.replaceAll( "/++", "/" );
                entry = entry.replaceAll( "\\\\++", "\\\\" );

                extractImageType( entry, (short) 1 );
                final boolean RDR_IS_THUMB = isThumbnail(entry);

                // Check if thumbnail and regular RDR type match the thumbnail-ness of the EDR.
                if ( RDR_IS_THUMB == EDR_IS_THUMB )
                    rdrList.add( entry );

            } // END for each pre-grabbed RDR entry in list

        } // END block to filter RDRs

        
        // Move source-type entries to head of list, bubbling to top.
        int size = rdrList.size();
        for ( int i = 0; i < size; i++ )
        {
            String entry = (String) rdrList.get(i);
            String rdrType = extractImageType( entry, (short) 1 );
            if ( isTypeSource(rdrType)  )
            {
                rdrList.remove( i );
                rdrList.add( 0, entry );
            }

        } // END if EDR is in list

        
        // Sort whatever RDRs we got.
        sortImageList( rdrList );

        // Go back and remove the EDR if it is in list.
        if ( (rdrList.contains(edrFile)) )
            rdrList.remove( edrFile );


        // Finally, done.
        return rdrList;

    } // END getRdrsForEdr()





        /** (non-Javadoc)
         * @see
         * jpl.mipl.mars.viewer.finder.ImageFileFinder#getSourceProductPath(java
         * .lang.String)
         */
        @Override
        public
        String getSourceProductPath( String rdrPath )
        throws
            FileFinderException
        {
            // Find the source image for the given RDR.
            String source_path = null;
            String type = null;
            String instr = null;
            String sol = null;
            String filename = null;
            boolean isRaw = false;  // false if processed, true if nominal.
            boolean isThumb = false;
            List sources = null;
            Pattern pattern = null;
            String source = null;

            // Get filename from the given path. 
            filename = this.extractFilename( rdrPath);

            // And extract the info from the name so we know what package, path, and instrument to look at.
            instr = extractInstrument( rdrPath, (short) 1 );        
            type = extractImageType( rdrPath, (short) 1 );

            // If this is already an RDR source return it now.
            if ( isTypeSource(type) )
                return rdrPath;

            // Otherwise, we need to look through the associated source directory to find the EDR from which
            // this is built.
            // Considerations - get TLM level part of name so you can identify whether
            // it a processed or raw camera product.
            isThumb = isThumbnail(filename);
            isRaw = isNominal(filename);

            // Let source path be used to point to root of data set since that is
            // all they are telling us about.
            source_path = _treeRootStr; 

            // Get all Rdrs, as we don't know the source path yet.
            pattern = createRdrPattern(filename);
            sources = grabMatchingRdr(source_path, pattern);
            if (sources.size() == 0)
            {
                    source = null;
            }

            // Or, if we got a list to choose from, see which one is the right type
            // to be the EDR.
            else
            {
                // Examine all matches and find the parameters of the
                // source EDR for the given RDR that match our RDR parameters.
                Iterator it = sources.iterator();
                boolean done = false;
                while ( !done && it.hasNext() )
                {
                    String otherName = (String) it.next();
                    // Get type looking for equivalence with source type.
                    String otherType = extractImageType( otherName, (short) 0 );
                    // If not same type, cannot be source.
                    if ( !isTypeSource(otherType) )
                        continue;

                    boolean otherThumb = isThumbnail(otherName);
                    boolean otherRaw = isNominal(otherName);

                    if ( isThumb != otherThumb || isRaw != otherRaw )
                        continue;

                    // If you get here we found the case - declare victory
                    // and escape loop.
                    source = otherName;
                    done = true;

                } // END for each match already caught to see if source

            } // END if we got hits for source to examine

            return source;

        } // END getSourceProductPath()






    /**
     * Return the EDR products satisfying query.
     * @param request Query to satisfy.
     * @return EdrResult Object containing the EDR results of the query.
     * @throws FileFinderException 
     * @see jpl.mipl.mars.viewer.finder.mission.m20.M20ImageFileFinder#queryEdrs(jpl.mipl.mars.viewer.api.EdrQuery)
     */
    @Override
    public
    EdrResult queryEdrs( EdrQuery request )
    throws
        FileFinderException
    {
        List edrList = this.getEdrs();
        List edrs = this.removeRedundantSlashes(edrList);
        EdrResult result = new EdrResult( request, this, edrs );
        
        return result;
        
    } // END queryEdrs()
    




    /**
     * Run the RDR query.
     * @param request RdrQuery containing the query to run.
     * @return RdrResult result of running the query.
     * @see jpl.mipl.mars.viewer.finder.mission.m20.M20ImageFileFinder#queryRdrs(jpl.mipl.mars.viewer.api.RdrQuery)
     */
    @Override
    public
    RdrResult queryRdrs( RdrQuery request )
    throws
                FileFinderException
    {
        // Get the filenames of the EDRs we need to get RDRs
        // for.
        EdrGroup group = request.getEdrGroup();
        Iterator it = group.iterator();

        // Create Rdr containing object before starting to run the query,
        // as we are adding rdrs to it as the query runs.
        WriteableRdrResult result = new RdrResultBase( request );

        while ( it.hasNext() )
        {
            String edrFile = (String) it.next().toString();
            
            List rdrList = getRdrsForEdr( edrFile );
            rdrList.add( 0, edrFile );
            List rdrs = this.removeRedundantSlashes(rdrList);            
            result.addAllRdrs( edrFile, rdrs, false );
            
        } // END forall given EDRs
            
        return result;
        
    } // END queryRdrs()




} /* END CLASS M20FlatImageFileFinder */
