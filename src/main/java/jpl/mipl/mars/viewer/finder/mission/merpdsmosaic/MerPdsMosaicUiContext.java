/*
 * Builds short text labels for an image path, using the finder passed to the constructor to pull
 * the image type and the who field out of the path. The who field also serves as the filter
 * column. A who value of T adds a true-attitude marker to the short type label and to the
 * supplemental description.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class MerPdsMosaicUiContext implements MissionSpecUiContext {

  MerPdsMosaicImageFileFinder info;

  public MerPdsMosaicUiContext(MerPdsMosaicImageFileFinder info) {
    this.info = info;
  }
  @Override
  public String getTypeShortDisplay(String imgPath) {
    String extraInfo = "";
    
    // Missing fields get placeholders, so the label is never null. A path with type "ABC" and who
    // "t" shows "ABC-T", and one with neither field shows "???".
    String imgType = info.extractImageType( imgPath, (short) 1 );
    String whoStr = info.extractWhoField( imgPath );
    
    if( imgType == null ) {
      imgType = "???";
    }
    if( whoStr == null ) {
      whoStr = "X";
    }

    // Add appropriate "T" (True) notation
    if( whoStr.equalsIgnoreCase( "T" ) ) {
      extraInfo = "-T"; 
    }

    String retVal = imgType + extraInfo;

    return retVal;
  }

  @Override
  public String getTypeLongDisplay(String imgPath) {
    // Not implemented
    return null;
  }

  @Override
  public String getFilterName() {
    return "Who";    
  }

  @Override
  public String getFilterEntry(String imagePath) {
    // Upper-cased so that who values "t" and "T" fall under one filter entry.
    return info.extractWhoField( imagePath ).toUpperCase();    
  }

  @Override
  public String getSupplementalDescription( String imgPath ) 
  {
    String desc = "";
    List<String> components = new ArrayList<String>();
    
    String whoStr = info.extractWhoField( imgPath );

    // If somehow not filled in, treat it as X
    if( whoStr == null ) {
      whoStr = "X";
    }

    // This test is case-sensitive, so only "T" adds the component. With it the result is "(True
    // Attitude - MIPL)"; without it the result is "".
    if( whoStr.equals( "T" ) ) {
      String whoComp = "True Attitude - MIPL";
      components.add( whoComp );
    }

    desc = IOUtils.join( components, " , " );

    // Parentheses are added only when something was joined, so an image with no extra info gets an
    // empty string.
    if( !desc.isEmpty() ) {
      desc = "("+desc+")";
    }

    return desc;
  }

}
