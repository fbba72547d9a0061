package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;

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
import jpl.mipl.mars.viewer.util.SaveImageToFileRunner;

/**
 * This overlay is used with RgbImageContent-provided images.
 * The method used for constructing overlays in this class is
 * the IHS intensity-hue-saturation compositing method.
 *
 * The source image:
 * is resampled by <code>RdrOverlaySourceConverter</code> to match the
 * formatted image and produces the I' component of the IHS scheme.
 *
 * The formatted color image:
 * is converted to IHS and supplies the H and S components.
 *
 * The produced final composite image is:
 * start with formatted RGB image;
 * convert RGB to IHS;
 * use I' from the resampled source image;
 * use H and S from the formatted color image;
 * convert IHS to RGB
 */
public class RdrRgbImageOverlay implements RdrImageOverlay
{


  private final String __classname =
    jpl.mipl.mars.viewer.image.RdrRgbImageOverlay.class.getName();

  //property manager this overlay listens to
  protected PropertyManager _model= null;

  //formatted, registered version of overlay image
  protected RenderedOp _finalImage= null;

  protected RenderedOp _formattedImage= null;

  protected RenderedOp _unformattedImage= null;

  protected RenderedOp _sourceImage= null;

  //image type of this overlay
  protected String _type;

  protected JPanel _controlPanel = null;

  //current zoom factor, updated from the "zoom_factor" property
  protected float _scale= 1;

  //saturation constant
  protected double _satConstant= 175;

  //factor to boost saturation
  protected double _satFactor= 1.0;

  protected static double NO_DATA_VALUE= 0.0;

  //small delta used for piecewise bounds
  protected static double PW_DELTA= 0.00001;

  //the color model of the Ihs color space
  protected ColorModel _ihsColorModel;

  //"colorconvert" ParameterBlockJAI for -> HSI color
  protected ParameterBlockJAI _ihsPB;

  //RenderedOp containing the RGB image converted to an HSI-models
  //banded image
  protected RenderedOp _ihsImage;

  //used to create RenderingHints so we can specify a color model
  //for intermediate or final images that we create.
  protected ImageLayout _ihsLayout;

  //sets the image layout for intermediate or final image stages
  protected RenderingHints _layoutHint;

  //"bandmerge" ParameterBlockJAI for HSI-modeled images -> a single HSI image.
  //Basically, after splitting out HSI single-banded images, you need to
  //recombine them back together again, after you've made some changes.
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

  //"bandcombine" ParameterBlockJAI used to access band 0 of _ihsImage
  protected ParameterBlockJAI _intPB;

  //"bandcombine" ParameterBlockJAI used to access band 1 of _ihsImage
  protected ParameterBlockJAI _huePB;

  //"bandcombine" ParameterBlockJAI used to access band 2 of _ihsImage
  protected ParameterBlockJAI _satPB;

  //intensity single-banded image of HSI extraction
  //computed from splitting out the band 0 of _ihsImage
  protected RenderedOp _intImage;

  //hue single banded image of HSI extraction
  //computed from splitting out band 1 of _ihsImage
  protected RenderedOp _hueImage;

  //saturation single banded image of HSI extraction
  //computed from splitting out band 2 of _ihsImage
  protected RenderedOp _satImage;

  //not used in the current graph
  protected ParameterBlockJAI _intPrimePB;

  //not used in the current graph
  protected ParameterBlockJAI _huePrimePB;

  //not used in the current graph
  protected ParameterBlockJAI _satPrimePB;

  //intensity band for the merge, resampled from the source image
  protected RenderedOp _intPrimeImage;

  //hue band for the merge, taken from _hueImage
  protected RenderedOp _huePrimeImage;

  //saturation band for the merge, taken from _satImage
  protected RenderedOp _satPrimeImage;

  //source content loaded from the source path, if one was given
  protected RdrImageContent _sourceContent;

  //Used to resample the source image to the formatted image.
  RdrOverlaySourceConverter _sourceConverter;

  //"invert" ParameterBlockJAI; not used in the current graph
  protected ParameterBlockJAI _hueInvertPB;

  //inverted hue image; not used in the current graph
  protected RenderedOp _hueInvertImage;





  /**
    * This constructor creates an image overlay using a
    * formatted color image (<code>formattedImage</code>) and a source image
    * read from <code>sourcePath</code>.
    *
    *  @param formattedImage  the formatted color image that supplies
    *                         hue and saturation
    *  @param unformattedImage  the unformatted, non-stretched version of
    *                           the image stored in <code>formattedImage</code>
    *  @param sourcePath  the file of the image that supplies the intensity
    *  @param model  properties this overlay listens to
    *  @param imageType  the type of RDR image product (SAPP, AP, etc.) created
    *                    by this class
    */
  public RdrRgbImageOverlay(RenderedOp formattedImage,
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
    *  @param formattedImage  the formatted color image that supplies
    *                         hue and saturation
    *  @param unformattedImage  the unformatted, non-stretched version of
    *                           the image stored in <code>formattedImage</code>
    *  @param sourceImage  the image that supplies the intensity
    *  @param model  properties this overlay listens to
    *  @param imageType  the type of RDR image product (SAPP, AP, etc.) created
    *                    by this class
    */
  public RdrRgbImageOverlay(RenderedOp formattedImage,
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

    _model.addPropertyChangeListener(this);

    _sourceConverter=
      new RdrOverlaySourceConverter(_sourceImage, _formattedImage);

    createGraph();

  }


  /**
    * This creates the following JAI op chain:
    * - convert formatted image from RGB color-model to IHS
    * color-model
    * - extract I, H and S bands
    * - replace I with the resampled source image
    * - merge the bands into an IHS image
    * - convert the merged image back to RGB for viewing
    */
  protected void createGraph()
  {
    //First convert RGB image to IHS
    _ihsPB= new ParameterBlockJAI("colorconvert");

    _ihsColorModel= new ComponentColorModel(IHSColorSpace.getInstance(),
      new int[]{8, 8, 8}, false, false, Transparency.OPAQUE,
      DataBuffer.TYPE_BYTE);
    _ihsPB.setParameter("colorModel", _ihsColorModel);

    _ihsPB.setSource(_formattedImage, 0);

    _ihsImage= JAI.create("colorconvert", _ihsPB);

    //IHS image has three bands
    int numBands= _ihsImage.getNumBands();

    //Following band combines are used to separate individual bands from
    //the IHS image; bandmerge later combines them into one image again.
    _intPB= new ParameterBlockJAI("bandcombine");
    double[][] bandMatrix= BandCombineUtil.createBandSelectMatrix(0, numBands);
    _intPB.setParameter("matrix", bandMatrix);
    _intPB.setSource(_ihsImage, 0);
    _intImage= JAI.create("bandcombine", _intPB);

    _huePB= new ParameterBlockJAI("bandcombine");
    bandMatrix= BandCombineUtil.createBandSelectMatrix(1, numBands);
    _huePB.setParameter("matrix", bandMatrix);
    _huePB.setSource(_ihsImage, 0);
    _hueImage= JAI.create("bandcombine", _huePB);

    _satPB= new ParameterBlockJAI("bandcombine");
    bandMatrix= BandCombineUtil.createBandSelectMatrix(2, numBands);
    _satPB.setParameter("matrix", bandMatrix);
    _satPB.setSource(_ihsImage, 0);
    _satImage= JAI.create("bandcombine", _satPB);

    _satPrimeImage= _satImage;
    //intensity comes from the source image resampled to the formatted image
    _intPrimeImage= _sourceConverter.getResult();

    _huePrimeImage= _hueImage;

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
   * Save this operator's result to a file so that it can there
   * be viewed as an output of the operator.
   * Use only for debugging
   */
  protected void debugSaveOp(RenderedOp ro, String dateForm,
                             String filenamePart)
  {
    String filenameRoot= "rgb_overlay_";
    String filenameEnd= dateForm + ".tif";
    File targetFile= new File(filenameRoot + filenamePart + filenameEnd);
    SaveImageToFileRunner saveFile= new SaveImageToFileRunner(ro, targetFile);
    saveFile.run();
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
    * Does nothing
    *
    * @return null;
    */
  public JPanel getControl()
  {
    return null;
  }


  /**
    * Only responds to zoom change values by storing the new zoom factor;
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
    _huePrimeImage= null;
    _intPrimeImage= null;
    _huePrimePB= null;
    _intPrimePB= null;

    _satImage= null;
    _satPB= null;

    _hueImage= null;
    _huePB= null;

    _intImage= null;
    _intPB= null;

    _ihsImage= null;
    _ihsPB= null;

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
