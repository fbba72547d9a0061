/*
 * Names the left, right and disparity image files of one stereo set, together with how the
 * disparity should be read. The disparity is either a file, or virtual: no file, and a constant
 * line and sample offset treated as relative. setDisparityImage and setVirtualDisparityImage each
 * set every flag they affect, so switching between the two modes keeps the flags consistent. Paths
 * are stored without any checks.
 */
package jpl.mipl.jade.tools.stereo.api;

public class ImageTriple
{
  protected String _leftImage;

  protected String _rightImage;
  
  protected String _disparityImage;
  
  protected boolean _disparityIsRelative;

  protected boolean _disparityIsRightToLeft;
  
  protected boolean _disparityIsVirtual;

  /**
   * These offsets matter only while the disparity is virtual. setDisparityImage does not reset
   * them, so they keep their last values.
   */
  protected float _lineDisparity = 0;

  protected float _sampleDisparity = 0; 
  
  public ImageTriple()
  {
    // All paths are null, so through the five-argument constructor this ends up as a virtual
    // disparity with zero offsets.
    this(null, null, null);
  }

  public ImageTriple(String left, String right, String disparity)
  {
    this(left, right, disparity, false, false);
  }

  public ImageTriple(
    String left,
    String right,
    String disparity,
    boolean relativeDisparity)
  {
    this(left, right, disparity, relativeDisparity, false);
  }

  public ImageTriple(
    String left,
    String right,
    String disparity,
    boolean relativeDisparity,
    boolean disparityRightToLeft)
  {
    setLeftImage(left);

    setRightImage(right);

    // A null disparity path turns into a virtual disparity. For example, new ImageTriple("l", "r",
    // null) gives isDisparityVirtual() true, isDisparityRelative() true and both offsets 0.
    if(disparity != null){
      setDisparityImage(disparity, relativeDisparity, disparityRightToLeft);
    }
    else{
      setVirtualDisparityImage(0, 0);
    }
  }

  /**
   * For example, (left, right, 2.5f, -1f) makes a virtual, relative disparity with
   * getLineDisparity() 2.5 and getSampleDisparity() -1.
   */
  public ImageTriple(
    String left,
    String right,
    float lineDisparity,
    float sampleDisparity)
  {
    setLeftImage(left);

    setRightImage(right);
    
    setVirtualDisparityImage(lineDisparity, sampleDisparity);
  }

  public String getDisparityImage()
  {
    return _disparityImage;
  }
  
  public boolean isDisparityRelative()
  {
    return _disparityIsRelative;
  }
  
  public void setDisparityImage(String image)
  {
    // The one-argument form resets both flags to false, whatever they were before.
    setDisparityImage(image, false, false);
  }
  
  public void setDisparityImage(
    String image,
    boolean isRelative,
    boolean rightToLeft)
  {
    _disparityImage = image;
    
    _disparityIsRelative = isRelative;
    
    _disparityIsRightToLeft = rightToLeft;
    
    _disparityIsVirtual = false;
  }

  public void setVirtualDisparityImage(float lineDisp, float sampDisp)
  {
    // A virtual disparity always has a null path and is always relative and left-to-right.
    _disparityImage = null;
      
    _disparityIsRelative = true;
    
    _disparityIsRightToLeft = false;
    
    _disparityIsVirtual = true;
    
    _lineDisparity = lineDisp;
    
    _sampleDisparity = sampDisp;
  }

  public boolean isDisparityVirtual()
  {
    return _disparityIsVirtual;
  }
  
  public float getLineDisparity()
  {
    return _lineDisparity;
  }

  public float getSampleDisparity()
  {
    return _sampleDisparity;
  }
  
  public String getLeftImage()
  {
    return _leftImage;
  }
  
  public void setLeftImage(String image)
  {
    _leftImage = image;
  }
  
  public String getRightImage()
  {
    return _rightImage;
  }
  
  public void setRightImage(String image)
  {
    _rightImage = image;
  }
}//end of class ImageTriple
