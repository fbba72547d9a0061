package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * This overlay is used with RoughImageContent-provided images.
 * The method used for constructing overlays in this class is
 * the IHS intensity-hue-saturation compositing method.
 *
 * I' is the source image, resampled by <code>RdrOverlaySourceConverter</code>
 *    to match the formatted image.
 * H' is the inverted formatted (roughness) image, multiplied by
 *    <code>_hueScaleConstant</code> and clamped to
 *    [<code>_hueMinClamp</code>, <code>_hueMaxClamp</code>].
 * S' is the formatted image scaled by the zoom factor; non-zero pixels
 *    are set to <code>_satConstant</code>, zero pixels stay zero.
 *
 * The three bands are merged into an IHS image which is then
 * converted to RGB.
 */
public class RdrRoughImageOverlay implements RdrImageOverlay
{


  private final String __classname =
    jpl.mipl.mars.viewer.image.RdrRoughImageOverlay.class.getName();

  //property manager this overlay listens to
  protected PropertyManager _model= null;

  //formatted, registered version of overlay image
  protected RenderedOp _finalImage= null;

  protected RenderedOp _formattedImage= null;

  protected RenderedOp _unformattedImage= null;

  protected RenderedOp _sourceImage= null;

  //image type of this overlay
  protected String _type;



  protected JPanel _controlPanel= null;

  //current zoom factor, read from the "zoom_factor" property and
  //used to scale _formattedImage for the saturation band
  protected float _scale= 0.0f;

  //saturation value given to the non-zero pixels
  protected double _satConstant= 175;

  //Limits on hues for the color product
  protected double _hueMinClamp= 0.0;
  protected double _hueMaxClamp= 169.0;

  //Scales the desired output hue ramp up or down to the limits
  protected double _hueScaleConstant= 0.65;

  //the color model of the Ihs color space
  protected ColorModel _ihsColorModel;

  //used to create RenderingHints so we can specify a color model
  //for intermediate or final images that we create.
  protected ImageLayout _ihsLayout;

  //sets the image layout for intermediate or final image stages
  protected RenderingHints _layoutHint;

  //"bandmerge" ParameterBlockJAI for single-banded images -> a single HSI image.
  protected ParameterBlockJAI _ihsMergePB;

  //"colorconvert" ParameterBlockJAI for HSI-modeled image -> RGB space
  protected ParameterBlockJAI _rgbPB;

  //RenderedOp that stores the result of merging the single-banded
  //images (_intPrimeImage, _huePrimeImage and _satPrimeImage)
  //into this single HSI-modeled banded image
  protected RenderedOp _ihsMergeImage;

  //RenderedOp that stores the converted RGB image once the
  // _ihsMergeImage is run through once colorconvert to make this image
  protected RenderedOp _rgbImage;

  //not used in the current graph
  protected ParameterBlockJAI _intPrimePB;

  //"clamp" ParameterBlockJAI that keeps the scaled hue within
  //_hueMinClamp and _hueMaxClamp
  protected ParameterBlockJAI _huePrimePB;

  //"format" ParameterBlockJAI that places the thresholded image
  //into byte datatype
  protected ParameterBlockJAI _satPrimePB;

  //"multiplyConst" ParameterBlockJAI that multiplies the inverted
  //image by _hueScaleConstant
  protected ParameterBlockJAI _hueScalePB;

  //RenderedOp that stores the result of rescaling the hue
  protected RenderedOp _hueScaleImage;

  //intensity band, resampled from the source image
  protected RenderedOp _intPrimeImage;

  //hue band, the clamped scaled inverted image
  protected RenderedOp _huePrimeImage;

  //saturation band, the byte-formatted thresholded image
  protected RenderedOp _satPrimeImage;


  //source content loaded from the source path, if one was given
  protected RdrImageContent _sourceContent;

  //Used to resample the source image to the formatted image.
  RdrOverlaySourceConverter _sourceConverter;

  //"invert" ParameterBlockJAI that inverts _formattedImage for the hue
  protected ParameterBlockJAI _hueInvertPB;

  //inverted _formattedImage
  protected RenderedOp _hueInvertImage;


  //Scale to scale the size of _formattedImage by the zoom factor
  protected ParameterBlockJAI _scalePB;

  //"threshold" ParameterBlockJAI: pixels of _scaleImage within
  //[low, high] are set to _satConstant
  protected ParameterBlockJAI _threshPB;

  //_formattedImage scaled by the zoom factor
  protected RenderedOp _scaleImage;

  //thresholded _scaleImage
  protected RenderedOp _threshImage;




  /**
    * This constructor creates an image overlay using a formatted
    * roughness image (<code>formattedImage</code>) and a source image
    * read from <code>sourcePath</code>.
    *
    *  @param formattedImage  the formatted roughness image that supplies
    *                         hue and saturation
    *  @param unformattedImage  the unformatted, non-stretched version of
    *                           the image stored in <code>formattedImage</code>
    *  @param sourcePath  the file of the image that supplies the intensity
    *  @param model  properties this overlay listens to
    *  @param imageType  the type of RDR image product (SAPP, AP, etc.) created
    *                    by this class
    */
  public RdrRoughImageOverlay(RenderedOp formattedImage,
                             RenderedOp unformattedImage,
                             String sourcePath,
                             PropertyManager model,
                             String imageType)
  {
    _sourceContent= RdrImageContentFactory.createProduct(sourcePath,
      imageType, model);

    init(formattedImage, unformattedImage,
      (RenderedOp) _sourceContent.getNonRotatedImage(), model, imageType);
  }


  /**
    * This constructor is the same as the former constructor, except the
    * source image (<code>sourceImage</code>) is already in a
    * <code>RenderedOp</code> instead of within a file.
    *
    *  @param formattedImage  the formatted roughness image that supplies
    *                         hue and saturation
    *  @param unformattedImage  the unformatted, non-stretched version of
    *                           the image stored in <code>formattedImage</code>
    *  @param sourceImage  the image that supplies the intensity
    *  @param model  properties this overlay listens to
    *  @param imageType  the type of RDR image product (SAPP, AP, etc.) created
    *                    by this class
    */
  public RdrRoughImageOverlay(RenderedOp formattedImage,
                             RenderedOp unformattedImage,
                             RenderedOp sourceImage,
                             PropertyManager model,
                             String imageType)
  {

    init(formattedImage, unformattedImage, sourceImage, model, imageType);

  }


  protected void init(RenderedOp formattedImage,
                      RenderedOp unformattedImage,
                      RenderedOp sourceImage,
                      PropertyManager model,
                      String imageType)
  {
    _formattedImage= formattedImage;
    _unformattedImage= unformattedImage;
    _sourceImage= sourceImage;
    _model= model;
    _type= imageType;
    _scale= _model.getFloatProperty("zoom_factor");

    _model.addPropertyChangeListener(this);

    _sourceConverter=
      new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

    createGraph();

  }


  /**
    * This creates the following JAI op chain:
    * - I' from the source image resampled to the formatted image
    * - H' from the inverted, scaled and clamped formatted image
    * - S' from the scaled, thresholded and byte-formatted formatted image
    * - merge the bands into an IHS image
    * - convert the merged image to RGB for viewing
    */
  protected void createGraph()
  {
    _ihsColorModel= new ComponentColorModel(IHSColorSpace.getInstance(),
      new int[]{8, 8, 8}, false, false, Transparency.OPAQUE,
      DataBuffer.TYPE_BYTE);

    //intensity comes from the source image resampled to the formatted image
    _intPrimeImage= _sourceConverter.getResult();

    //invert the roughness image to get the hue
    _hueInvertPB= new ParameterBlockJAI("invert");
    _hueInvertPB.setSource(_formattedImage, 0);
    _hueInvertImage= JAI.create("invert", _hueInvertPB);

    _hueScalePB= new ParameterBlockJAI("multiplyConst");
    _hueScalePB.setSource(_hueInvertImage, 0);
    _hueScalePB.setParameter("constants", new double[]{_hueScaleConstant});
      RenderedOp _hueScaleImage=
      JAI.create("multiplyConst", _hueScalePB);

    //make sure value doesn't go outside alowable limits and if so
    //clamp back down.
    _huePrimePB= new ParameterBlockJAI("clamp");
    _huePrimePB.setSource(_hueScaleImage, 0);
    _huePrimePB.setParameter("low", new double[]{_hueMinClamp});
    _huePrimePB.setParameter("high", new double[]{_hueMaxClamp});
    _huePrimeImage= JAI.create("clamp", _huePrimePB);

    //scale the formatted image by the zoom factor
    _scalePB= new ParameterBlockJAI("scale");
    _scalePB.setSource(_formattedImage, 0);
    _scalePB.setParameter("xScale", _scale);
    _scalePB.setParameter("yScale", _scale);

    _scaleImage= JAI.create("scale", _scalePB);

    //all points in [1e-7, 255] are set to _satConstant;
    //zero points stay zero.
    _threshPB= new ParameterBlockJAI("threshold");
    _threshPB.setSource(_scaleImage, 0);

    _threshPB.setParameter("low", new double[]{1e-7});
    _threshPB.setParameter("high", new double[]{255.0});
    _threshPB.setParameter("constants", new double[]{_satConstant});

    _threshImage= JAI.create("threshold", _threshPB);

    //Now format into a byte
    _satPrimePB= new ParameterBlockJAI("format");
    _satPrimePB.setSource(_threshImage, 0);
    _satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
    _satPrimeImage= JAI.create("format", _satPrimePB);

    _ihsLayout= new ImageLayout();
    _ihsLayout.setColorModel(_ihsColorModel);
    _layoutHint= new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

    //re-combine each band to result in an IHS image
    _ihsMergePB= new ParameterBlockJAI("bandmerge");
    _ihsMergePB.setSource(_intPrimeImage, 0);
    _ihsMergePB.setSource(_huePrimeImage, 1);
    _ihsMergePB.setSource(_satPrimeImage, 2);

    //make sure to specify that we want an IHS image!!
    _ihsMergeImage= JAI.create("bandmerge", _ihsMergePB, _layoutHint);

    //Last op is to use colorconvert to again get RGB
    _rgbPB= new ParameterBlockJAI("colorconvert");
    ColorSpace outColorSpace= ColorSpace.getInstance(ColorSpace.CS_sRGB);
    ComponentColorModel rgbColorModel=
      new ComponentColorModel(outColorSpace,
        new int[]{8, 8, 8},
        false,
        false,
        Transparency.OPAQUE,
        DataBuffer.TYPE_BYTE);
    _rgbPB.setParameter("colorModel", rgbColorModel);
    _rgbPB.setSource(_ihsMergeImage, 0);

    _rgbImage= JAI.create("colorconvert", _rgbPB);

    _finalImage= _rgbImage;

  }


  /**
    * Sole accessor method, used when this overlay is primary image
    * of a product (that is, this instance is not shown on top of
    * another image but is the only image).
    *
    * @return abstract class representation of a JAI image
    */
  public RenderedImage getImage()
  {
    return _finalImage;
  }


  /**
    * @return null
    */
  public JPanel getControl()
  {
    return null;
  }


  /**
    * Only responds to zoom change values by rescaling _scaleImage;
    * requires PropertyChangeListener.
    *
    * @param pce  event that prompted this listener's invocation
    */
  public void propertyChange(PropertyChangeEvent pce)
  {
    String propName= pce.getPropertyName();

    if (propName.equalsIgnoreCase("zoom_factor"))
    {
      float newScale= ((Float)pce.getNewValue()).floatValue();

      if (newScale != _scale)
      {
        _scale= newScale;
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);
        _scaleImage.setParameterBlock(_scalePB);
      }

    }

  }


  /**
    * Remove PropertyChangeListener from PropertyManager instance,
    * delete object references
    */
  public void nullify()
  {
    if (_model != null)
    {
      _model.removePropertyChangeListener(this);
    }
    _model= null;
    _finalImage= null;
    _rgbImage= null;
    _rgbPB= null;

    _ihsMergeImage= null;
    _ihsMergePB= null;

    _satPrimeImage= null;
    _satPrimePB= null;

    _threshImage= null;
    _threshPB= null;

    _scaleImage= null;
    _scalePB= null;

    _huePrimeImage= null;
    _huePrimePB= null;

    _hueScaleImage= null;
    _hueScalePB= null;

    _hueInvertImage= null;
    _hueInvertPB= null;

    _intPrimeImage= null;
    _intPrimePB= null;

    _sourceImage= null;
    _unformattedImage= null;
    _formattedImage= null;

    if (_sourceConverter != null)
    {
      _sourceConverter.nullify();
      _sourceConverter= null;
    }

    if (_sourceContent != null)
    {
      _sourceContent.nullify();
      _sourceContent= null;
    }

  }


  /**
    * Not used.
    *
    * @param identifier  preferences that this overlay mapper updates
    */
  public void checkPreferences(ImagePreferenceIdentifier identifier)
  {

  }


  /**
    * Not used.
    *
    * @param p  property name/value combination that
    *           the property manager will process
    */
  public void readPreference(ImagePreferenceElement p)
  {

  }



}
