/*
 * Shows an error image that may have several bands by adding a band-selection step after the
 * parent's image chain. createGraph keeps the parent's final image, passes it through a
 * bandcombine operator that picks one band, formats the result as bytes and makes that the new
 * _finalImage. prepareControl builds the band model and registers this object as its listener;
 * createControl then builds the selector panel from that model. When the model reports a new band
 * index, propertyChange swaps the matrix in the existing bandcombine node so the chain recomputes
 * without being rebuilt.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.ErrorBandSelectModel;
import jpl.mipl.mars.viewer.ui.ErrorBandSelectPanel;

/*
 - Extends RdrFormatImageContent for error image
 - Adds band selection to create an error image.
 */

public class RdrErrorImageContent extends RdrFormatImageContent {
   private final String __classname =
           jpl.mipl.mars.viewer.image.RdrErrorImageContent.class.getName();

   /**
    * Cached band count of the loaded image; zero means not read yet, and getBandCount fills it on
    * first use.
    */
   protected int _bandCount;

   protected ParameterBlockJAI _constantPB;
   protected RenderedOp _constantImage;

   //Final scale of error image for display
   protected ParameterBlockJAI _cScalePB;
   protected RenderedOp _cScaleImage;

   //Hold final image to write to later for band changes
   protected RenderedOp _originalFinalImage;

   //Pick correct band
   protected ParameterBlockJAI _bandSelectValuePB;
   protected RenderedOp _bandSelectValueImage;
   //Model and Panel for band select
   ErrorBandSelectModel _selectModel;
   ErrorBandSelectPanel _selectPanel;


   //Takes the source image key of image
   public RdrErrorImageContent(String filename, String type, PropertyManager model) {
      // Default display range is 0 to 0.1, the same span the histogram in createHistogram covers.
      super(filename, type, model, 0d, .1d);
   }

   protected RdrErrorImageContent(String filename, String type, PropertyManager model, double min, double max) {
      super(filename, type, model, min, max);
   }

   public RdrErrorImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model) {
      super(loadedImage, name, type, model, 0d, .1d);
   }

   public RdrErrorImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model, double min, double max) {
      super(loadedImage, name, type, model, min, max);
   }


   protected void createGraph() {
      super.createGraph();

      // Keeps the parent's output before _finalImage is replaced, so band selection always reads
      // the full multi-band image rather than its own single-band result.
      _originalFinalImage = _finalImage;

      ///// Operator to single out the chosen band

      _bandSelectValuePB = new ParameterBlockJAI("bandcombine");

      //The first argument is the band to select
      double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, getBandCount()
      );

      // The matrix picks band 0, so the first band shows until the model reports another index.
      _bandSelectValuePB.
              setParameter("matrix", bandMatrix);

      _bandSelectValuePB.setSource(_originalFinalImage, 0);
      _bandSelectValueImage = JAI.create("bandcombine", _bandSelectValuePB);


      // Reformat for display as byte
      ParameterBlockJAI formatTheImagePB = new ParameterBlockJAI("format");
      formatTheImagePB.setSource(_bandSelectValueImage, 0);
      formatTheImagePB.
              setParameter("dataType", DataBuffer.TYPE_BYTE);
      // From here on _finalImage is the single-band byte image at the end of the chain.
      _finalImage = JAI.create("format", formatTheImagePB);

   }

   public void setScale(float newScale) {

      super.setScale(newScale);

      //Degenerate case: Scale never set yet (_cScalePB == null)
      //                 and _scale already set

      if((_cScalePB != null) && (_cScalePB.getFloatParameter("xScale") != newScale)) {
         // Runs only once a scale node exists and the x scale differs; both axes get the same
         // factor, and resetting the block on _cScaleImage makes that node recompute.
         _cScalePB.setParameter("xScale", newScale);
         _cScalePB.setParameter("yScale", newScale);
         _cScaleImage.setParameterBlock(_cScalePB);
      }

   }

   protected String[] getDataNodeKeys() {
      return getBandNames();
   }

   protected String[] getBandNames() {
      int bc = this.getBandCount();
      String[] bandNames = new String[bc];
      // A single band is named "error"; otherwise names count from 1, so three bands give "Error
      // 1", "Error 2" and "Error 3". The same names serve as data node keys.
      if(bc == 1) {
         bandNames[0] = "error";
      }
      else {
         for(int i = 0; i < bc; i++) {
            bandNames[i] = "Error " + (i + 1);
         }
      }


      return bandNames;

   }


   public int getBandCount() {
      // Reads the count from _loadImage the first time, so _loadImage must be set before this is
      // called.
      if(_bandCount == 0) {
         _bandCount = _loadImage.getNumBands();
      }
      return _bandCount;
   }

   protected Histogram createHistogram() {
      int[] bins = {
              256
      }
      ;
      double[] low = {
              0d
      }
      ;
      double[] high = {
              .1d
      }
      ;


      // One band, 256 bins over 0 to 0.1, so each bin spans about 0.00039.
      Histogram h = new Histogram(bins, low, high);


      return h;


   }

   //Initialize model to correspond to picture gotten
   protected void prepareControl() {
      super.prepareControl();


      _selectModel = new ErrorBandSelectModel();

      // Registering this object routes band index changes to propertyChange.
      _selectModel.addPropertyChangeListener(this);

      String[] bandNames = getBandNames();
      _selectModel.setBandSet(bandNames);

      return;
   }


   protected void createControl() {
      super.createControl();

      _controlPanel = new JPanel();

      _controlPanel.setLayout(new BorderLayout());

      // The parent's range controls are taken before _controlComp is replaced, then stacked below
      // the band selector.
      JPanel rangeControl = _controlComp;

      JPanel combinedPanel;

      _selectPanel = new ErrorBandSelectPanel(_selectModel);

      combinedPanel = new JPanel();

      combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
      combinedPanel.add(_selectPanel);
      combinedPanel.add(rangeControl);
      _controlComp = combinedPanel;
      _controlPanel.add(_controlComp, BorderLayout.CENTER);

      //Add button panel to reset range and band selection
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridLayout(1, 2));

      JButton resetButton = new JButton("Reset");
      resetButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            // Reset clears both the range model and the band selection model.
            _rangeModel.reset();
            _selectModel.reset();
         }
      });

      buttonPanel.add(resetButton);

      _controlPanel.add(buttonPanel, BorderLayout.SOUTH);


      return;
   }


   /* Listen to events:
           If band index changed: select the new band
           Pass every event on to the overlay.
   */
   public void propertyChange(PropertyChangeEvent pce) {

      super.propertyChange(pce);

      String propName = pce.getPropertyName();

      if(propName.equals("error_select_model_bandIndex")) {
         //Just do rematrix and compute
         int band = ((Integer)pce.getNewValue()).intValue();

         // The event's new value is an Integer band index; the matrix for it replaces the old one,
         // and setting the block on the existing node makes the downstream format step recompute.
         // This relies on createGraph having set _bandSelectValuePB.
         double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(band, this.getBandCount()
         );
         _bandSelectValuePB.setParameter("matrix", bandMatrix);
         _bandSelectValueImage.setParameterBlock(_bandSelectValuePB);

      }

      // Every event, band-related or not, is passed on to the overlay when one exists.
      if(_overlay != null) {
         _overlay.propertyChange(pce);
      }
   }

}
