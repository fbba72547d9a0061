package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * M20GroupIdentfier
 * <p>
 * Builds the product group ID of a Mars2020 EDR/RDR product from its file
 * name: the three timestamps, the site-drive field, the instrument category
 * (with the instrument ID appended for E-ECAM products), and the camera
 * specific field.
 * </p>
 */
public
class M20GroupIdentifier
implements
    GroupIdentifier
{
    protected M20ImageFileFinder finder;
    
    
    
    /**
    * Constructor
    * @param finder Finder used to parse file names.
    */
    public
    M20GroupIdentifier(M20ImageFileFinder finder)
    {
        this.finder = finder;
    }

    
    /* (non-Javadoc)
     * @see jpl.mipl.mars.viewer.finder.util.GroupIdentifier#getGroupId(java.lang.String)
     */
    @Override
    public
    String getGroupId( String filepath )
    {

        String filename = finder.extractFilename( filepath );

        // Get the relevant components needed to build unique, traceable ID
        String time1 = finder.extractTimestamp1( filename );
        String time2 = finder.extractTimestamp2( filename );
        String time3 = finder.extractTimestamp3( filename );

        String instrCat = finder.extractInstrumentCategory( filename );
        String instrId = finder.extractInstrumentId(filename);
        String camSpec = finder.extractCameraSpecific(filename);
        String siteDrive = "";

        // Take the first three into one field.
        String timeId = time1 + "_" + time2 + "_" + time3;

        // Replace missing fields with empty strings.

        if(instrCat == null)
            instrCat = "";

        if (instrId == null)
            instrId = "";

        if (camSpec == null)
            camSpec = "";


        if(filename.length() > 47)
        {
            int startIndex = 28;
            int endIndex = 35;
            siteDrive = filename.substring(startIndex, endIndex);
        }   

        // For E-ECAM products the instrument ID is part of the group.
        if(instrId.toUpperCase().startsWith("E"))
        {
            // Add in filter for E-ECAM.
            instrCat += "-" + instrId;
        }

        camSpec = massageCameraSpecificField(camSpec, instrCat);

        // Combine time, site-drive, instrument category and camera
        // specific fields into the group ID.
        String m20groupId = timeId + "_" + siteDrive
                + "_" +  instrCat + "_" + camSpec;

        return m20groupId;

    } // END getGroupId()





    /**
     * Massage the CAMERA_SPEC field info to remove proprietary
     * references to the field understood by ZCAM technical
     * personnel.  Note that this field is not used for (E)ECAM
     * camera tiles.
     * @param camSpec the (at this time) four-character long substring that 
     * technical personnel understand in the filename, but to which most people
     * do not have a mapping (to ZCAM filters).
     * @param instrCat the instrument category string read
     * from the filename field.
     * @return the given field if it is not four characters long; otherwise
     * the massaged field, with no further error checking.
     */
    protected
    String massageCameraSpecificField(
        String camSpec, 
        String instrCat
    )
    {
        // We know trivially that when CAMERA_SPEC is not null and is
        // split field has four non-blank characters.  If ever we have
        // a rigorous parser, more verification will be needed, such
        // as: <CAMERA SPEC HEAD DIGIT><CAMERA_SPECIIFC_TYPE><FILTER_IDX DIGIT> 
        // (A0CM)        
        
        // So, if something is not found just return what was given.
        if ( camSpec == null || camSpec.length() != 4 )
            return camSpec;
        
        String massaged = camSpec;
        
        // If we have certainty that we have an ECAM or 'ecam', then
        // we drop the camera specific field.
        if( finder.isInstrumentCategoryEcam(instrCat) )
        {
            massaged = "";
        }
        
        else if ( instrCat.equals("pixl") )
        {
            // PIXL keeps the field unaltered.
            massaged = camSpec;
        }
        
        else
            // Otherwise keep only the last three characters of the field.
            massaged = camSpec.substring(1,4);

        return massaged;

    } // END massageCameraSpecificField()


} /* END CLASS M20GroupIdentifier() */
