package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * <p>Title: MerPdsMosaicLocalImageFileFinder</p>
 *
 */
public class MerPdsMosaicLocalImageFileFinder extends MerPdsMosaicImageFileFinder
{
  private final String className_ = "MerPdsMosaicLocalImageFileFinder";

  /////
  // Constants

  public static final String PROPERTY_FAIL_ON_ERROR = "miv.merpdsmosaic.local.failonerror";

  public static final String TYPE_IDENTIFIER = "MER_PDS_MOSAIC_LOCAL";

  // -- Path element constants --

  protected final String slash = File.separator;

  protected final String path_entry_edr = "edr";
  protected final String path_entry_rdr = "rdr";
  protected final String path_entry_data = "data";
  protected final String path_entry_site_prefix = "site";
  
  // -- Error handling --

  protected boolean _missingDirectoryIsError = false;

  ////
  // Instance variables and members

  protected DecimalFormat _merPdsMosSolFormatter;

  /** Maximum valid PDS Mosaic sol value. */
  public static final int SOL_MAX = 99999;
  /** Special sol value representing "unknown". */
  public static final String SOL_UNKNOWN = "UNK";

  protected MerPdsMosaicInstrumentPaths _merPdsInstrPaths;

  public MerPdsMosaicLocalImageFileFinder( String newRoot ) throws FileFinderException
  {
    super( newRoot );
    checkOverrides();
  }
  
  protected void checkOverrides() {
    String val = System.getProperty( PROPERTY_FAIL_ON_ERROR );
    if( val != null && !val.equals("") ) {
      boolean bVal = Boolean.parseBoolean( val );
      _missingDirectoryIsError = bVal;
    }
  }

  @Override
  public String getType() {
    return TYPE_IDENTIFIER;    
  }

  @Override
  public String extractFilename( String path )
  {
    String filename = path;

    int index = path.lastIndexOf( File.separator );
    if( index != -1 )
    {
      filename = path.substring( index + 1 ); // The +1 skips the separator char
      if( filename == null )
      {
        filename = path;
      }
    }

    return filename;
  }

  protected String[] getInstrumentPaths() {
    if( _merPdsInstrPaths == null ) {
      _merPdsInstrPaths = new MerPdsMosaicInstrumentPaths( _treeRootStr );
    }
    
    return _merPdsInstrPaths.getInstrumentPaths();
  }

/**
   * Obtains a list of all source products for a site, searching the site
   * directory of every instrument path. Optionally only the best versions
   * of the products are returned.
   */
   public List getEdrsForSol( String sol, boolean filterVersion ) throws FileFinderException
   {
     String filename = null;
     List edrList = new Vector();
     String curPath;

     String[] instrTypes = getInstrumentPaths();
     
     for( int i = 0; i < instrTypes.length; i++ )
     {
       curPath = _treeRootStr + instrTypes[i] + slash + path_entry_site_prefix + sol + slash;
       File curDir = new File(curPath);
       
       if( curDir.isDirectory() )
       {
         // regex for EDR filenames
         String edrRegex = "\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))$";
         
         List<String> matchList = _directorySearcher.searchRegex( curDir, edrRegex );
         Iterator<String> it = matchList.iterator();

         while(it.hasNext())
         {
           filename = it.next();

           // extract to verify that it is in the list of types we care about
           String category = null;
           try
           {
             category = extractInstrumentCategory(filename);
           }
           catch( IllegalArgumentException iaEx )
           {
             category = null;
           }

           if( category == null )
           {
             continue;
           }

           // also, make sure it's a SOURCE image
           String type = extractImageType( filename, (short) 0 );
           if( isTypeSource(type) )
           {
             String filepath = curPath + filename;
             filepath = removeRedundantSlashes(filepath);
             edrList.add(filepath);
           }
         }
       }
       else if( _missingDirectoryIsError ) {
         // Directory does not exist, throw an error
         throw new FileFinderException("EDR base '"+curPath+" does not exist.  Cannot proceed.", 
            -3011);
       }
     }

     // Keep only the best version of each product
     if( filterVersion ) {
       edrList = getBestRdrs( edrList );
     }
     
     // -- Done
     return edrList;
   }

   /**
    * Note: uses PDS layout for RDRs.
    *
    * @param edrFile
    * @return List - the best versions of the RDRs found, excluding the EDR itself
    *
    */
   public List getRdrsForEdr(String edrFile) throws FileFinderException
   {
     List rdrList = new Vector(); // the list of RDRs found next to the source

     String instrument = extractInstrumentCategory(edrFile);

     Pattern pattern;
     String[] rdrTypes;

     String path_rdr_str;
     List rdr_file_paths;

     String searchDir;

     // --
     // Fail fast
     // --
     if (instrument == null)
       throw new FileFinderException("Could not extract the instrument type from edr path '" + edrFile + "'.",
                                     -3013);

     // --
     // Build the RDR name to search for, including the any placeholder characters
     // --
     pattern = createRdrPattern(edrFile);
     
     // --
     // Generate the list of directories that need to be searched
     // In the case of PDS products, this is just the directory where the EDR was found!
     // --
     File edrFileFile = new File(edrFile);
     String parent = edrFileFile.getParent();
     String[] searchPaths = {parent};

     // --
     // Search each directory for matching RDRs
     // --
     for (int i=0; i<searchPaths.length; i++)
     {
       String curSearchPath = searchPaths[i];
       File curSearchFile = new File(curSearchPath);

       if( curSearchFile.isDirectory() )
       {
         List<String> matchList = _directorySearcher.searchRegex( curSearchFile, pattern.pattern() );

         Iterator<String> it = matchList.iterator();
         while(it.hasNext())
         {
           String filename = it.next();
           String filepath = curSearchFile + slash + filename;

           // extract to verify that it is in the list of types we care about
           String category = null;

           try
           {
             category = extractInstrumentCategory(filename);
           }
           catch (IllegalArgumentException iaEx)
           {
             category = null;
           }

           if( category == null )
           {
             continue;
           }

           // remove redundant slashes
           filepath = removeRedundantSlashes(filepath);
           rdrList.add(filepath);
         }
       }
       else if( _missingDirectoryIsError ) {
         // Directory does not exist, throw an error
         throw new FileFinderException("Path base '"+curSearchPath+" does not exist.  Cannot proceed.", 
            -3011);
       }
     }

     sortImageList(rdrList);
     
     // - Remove lower version files 
     List bestRdrs = getBestRdrs( rdrList );
     
     // -- Remove the EDR if it is one of the list -- should NOT be, but just in case
     if( bestRdrs.contains( edrFile ) ) {
       bestRdrs.remove( edrFile );
     }

     return bestRdrs;
   }
   
   @Override
   public String getSourceProductPath(String rdrPath) throws FileFinderException
   {
     // -- Unsupported -- 
     return null;
   }  

   /**
    *
    * @param request EdrQuery
    * @return EdrResult
    * @throws FileFinderException
    */
   @Override
   public EdrResult queryEdrs(EdrQuery request) throws FileFinderException
   {
     int solVal = request.getSol();
     if( _solRange.isRangeDefined() ){
       if( !_solRange.contains( solVal ) ) {
         throw new FileFinderException("Invalid sol parameter in request: "+solVal,
             -3027);
       }
     }
     
     String sol = formatSol(solVal);
     boolean filterVersion = true;
     Object value = request.getParameter( "filterVersions" );
     if( value != null ) {
       filterVersion = Boolean.parseBoolean( value.toString() );
     }

     List solEdrs = getEdrsForSol(sol, filterVersion);

     EdrResult result = new EdrResult(request, this, solEdrs);
     return result;
   }

   /**
    *
    * @param request RdrQuery
    * @return RdrResult
    * @throws FileFinderException
    */
   @Override
   public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
     EdrGroup group = request.getEdrGroup();

     Iterator it = group.iterator();
     WriteableRdrResult result = new RdrResultBase( request );
     while( it.hasNext() ) {
       String edrFile = it.next().toString();
       List rdrList = getRdrsForEdr( edrFile );
       rdrList.add( 0, edrFile ); // add the edr to the front

       List rdrs = rdrList;
       result.addAllRdrs( edrFile, rdrs, false );
     }

     return result;
   }

   @Override
   protected void initSolRange() {
     String solRangeName = "Site";
     _solRange = new SolRange( 0, SOL_MAX, 1, false, solRangeName, solRangeName, "Rover site value" );
   }

   /**
    * Formats the given site value (in local sol format) to the site value format used by PDS Mosaics.
    * A site value of -1 is "unknown".
    *
    * @param sol Rover site
    * @return The site value formatted as a string
    */
   @Override
   public String formatSol(int sol)
   {
     if (sol == Integer.MIN_VALUE) return "N/A";
     if (sol == -1) return SOL_UNKNOWN;

     if( sol < 0 || sol > SOL_MAX )
     {
       return SOL_UNKNOWN;
     }

     if (_merPdsMosSolFormatter == null)
     {
       _merPdsMosSolFormatter = new DecimalFormat( "0000" ); // $NON-NLS-1$
     }

     String solStr = _merPdsMosSolFormatter.format( sol );

     return solStr;
   }


  @Override
  public boolean isLocal() {
    return true;
  }
}
