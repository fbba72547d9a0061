/*
 * Turns a loaded image into an 8-bit display image by adding a rescale step and a byte format step
 * to the image graph, and keeps that stretch linked to a user-editable data range. createGraph
 * builds a StretchManager from the loaded image and a histogram, and the rescale step reads its
 * constants and offsets from it. prepareControl then builds the DataRangeModel, copies its bounds
 * and the percent limits into the manager, and links the two through a DataRangeSynchronizer.
 * Preferences, property events and setStretchType update the same range model and manager. The
 * static loadImage builds the same rescale and format chain on its own for a single file.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.media.jai.DeferredData;
import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.DataRangeController;
import jpl.mipl.mars.viewer.ui.DataRangeModel;
import jpl.mipl.mars.viewer.ui.DataRangeSynchronizer;
import jpl.mipl.mars.viewer.util.DeferredConstant;
import jpl.mipl.mars.viewer.util.DeferredOffset;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.StretchManager;

public abstract class RdrFormatImageContent extends RdrImageContentBase
{
   private final String __classname = RdrFormatImageContent.class.getName();
  
   public static final String PREFERENCE_DATA_RANGE_MIN = "dataRangeMin";
   public static final String PREFERENCE_DATA_RANGE_MAX = "dataRangeMax";
   public static final String PREFERENCE_DISABLE_AUTO_STRETCH = "disableAutoStretch";
   public static final String PREFERENCE_STRETCH_MODE = "stretchMode";
   public static final String PREFERENCE_STRETCH_VALUE_NONE = "none";
   public static final String PREFERENCE_STRETCH_VALUE_EXTREMA = "extrema";
   public static final String PREFERENCE_STRETCH_VALUE_PERCENT = "percent";

   protected ParameterBlockJAI _formatPB;
   protected RenderedOp _rescaleImage;
   protected RenderedOp _formatImage;
   protected DataRangeModel _rangeModel;
   protected StretchManager _stretchManager;
   protected DataRangeSynchronizer _dataRangeSync;

   public RdrFormatImageContent(String filename, String type, PropertyManager model)
   {
      super(filename, type, model);
   }

   protected RdrFormatImageContent(
      String filename,
      String type,
      PropertyManager model,
      double min,
      double max)
   {
      this(filename, type, model, min, max, false);
   }

   protected RdrFormatImageContent(
      String filename,
      String type,
      PropertyManager model,
      double min,
      double max,
      boolean lockStretchMode) {
      super(filename, type, model);

      // Uses _rangeModel and _stretchManager right after super returns, so both must already exist
      // by then. The given bounds are applied only when _sizeType is not 1.
      if (_sizeType != 1) {
         _rangeModel.setDataRangeMin(min, true);
         _rangeModel.setDataRangeMax(max, true);
      }

      // Locking applies to every later mode change through setStretchType; readPreference clears
      // the lock briefly to switch modes.
      _stretchManager.setModeLocked(lockStretchMode);
   }
   
   public RdrFormatImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
   {
      super(loadedImage, name, type, model);

      // With no bounds given, the range defaults to 0..4095, the same span that createHistogram
      // covers.
      if (_sizeType != 1) {
         _rangeModel.setDataRangeMin(0f, true);
         _rangeModel.setDataRangeMax(4095f, true);
      }
   }	   
   
   protected RdrFormatImageContent(
      RenderedOp loadedImage,
      String name,
      String type,
      PropertyManager model,
      double min,
      double max)
   {
      this(loadedImage, name, type, model, min, max, false);
   }

   protected RdrFormatImageContent(
      RenderedOp loadedImage,
      String name,
      String type,
      PropertyManager model,
      double min,
      double max,
      boolean lockStretchMode)
   {
      super(loadedImage, name, type, model);

      if (_sizeType != 1) {
         _rangeModel.setDataRangeMin(min, true);
         _rangeModel.setDataRangeMax(max, true);
      }

      _stretchManager.setModeLocked(lockStretchMode);
   }

   @Override
   public void readPreference(ImagePreferenceElement prefs)
   {
      super.readPreference(prefs);

      Object minValue = prefs.getPreference(PREFERENCE_DATA_RANGE_MIN);
      Object maxValue = prefs.getPreference(PREFERENCE_DATA_RANGE_MAX);
      Object lockStetch = prefs.getPreference(PREFERENCE_DISABLE_AUTO_STRETCH);
      Object stretchMode = prefs.getPreference(PREFERENCE_STRETCH_MODE);

      // Values of any other type, or absent keys, are skipped, so the current range and lock are
      // kept.
      if (minValue instanceof Double) {
         Double dValue = (Double) minValue;
         _rangeModel.setDataRangeMin(dValue.doubleValue(), true);
      }

      if (maxValue instanceof Double) {
         Double dValue = (Double) maxValue;
         _rangeModel.setDataRangeMax(dValue.doubleValue(), true);
      }

      if (lockStetch instanceof Boolean) {
         Boolean bValue = (Boolean) lockStetch;
         _stretchManager.setModeLocked(bValue.booleanValue());
      }

      if (stretchMode instanceof String) {
         String sValue = (String) stretchMode;
         Integer iValue = null;

         // Mode names are matched ignoring case and map to the manager's codes: none is 0, extrema
         // is 1, percent is 2. An unknown name leaves the mode unchanged.
         if (sValue.equalsIgnoreCase(PREFERENCE_STRETCH_VALUE_NONE)) {
            iValue = 0;
         } else if (sValue.equalsIgnoreCase(PREFERENCE_STRETCH_VALUE_EXTREMA)) {
            iValue = 1;
         } else if (sValue.equalsIgnoreCase(PREFERENCE_STRETCH_VALUE_PERCENT)) {
            iValue = 2;
         }

         if (iValue != null) {
            boolean wasLocked = _stretchManager.isModeLocked();

            // force the mode switch in the StretchManager
            // even if a lock already exists
            _stretchManager.setModeLocked(false);
            _stretchManager.setStretchMode(iValue.intValue());
            _stretchManager.setModeLocked(wasLocked);
         }
      }

   }

   protected void createGraph()
   {
      super.createGraph();

      ParameterBlock pb = new ParameterBlock();
      // Takes _finalImage as super left it, then replaces it with the byte output, so every later
      // stage sees the formatted image.
      pb.addSource(_finalImage);

      // The histogram is built against the raw _loadImage rather than the super graph's output.
      _stretchManager = new StretchManager(_loadImage, createHistogram());

      // Constants and offsets are wrapped as DeferredData tied to the manager instead of being
      // fixed arrays passed to the rescale operation.
      DeferredData constants = new DeferredConstant(_stretchManager);
      DeferredData offsets = new DeferredOffset(_stretchManager);

      pb.add(constants);
      pb.add(offsets);
      _rescaleImage = new RenderedOp("rescale", pb, null);

      _formatPB = new ParameterBlockJAI("format");
      _formatPB.setSource(_rescaleImage, 0);
      // The output is converted to unsigned bytes, so any value the rescale leaves outside 0..255
      // is not shown as-is.
      _formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

      _formatImage = JAI.create("format", _formatPB);
      _finalImage = _formatImage;
   }

   protected void prepareControl()
   {
      super.prepareControl();

      // Needs _stretchManager from createGraph, so createGraph must run before this method.
      _rangeModel = new DataRangeModel(_loadImage);

      _stretchManager.setDataRangeMin(_rangeModel.getDataRangeMin());
      _stretchManager.setDataRangeMax(_rangeModel.getDataRangeMax());

      _stretchManager.setPercentMin(_model.getDoubleProperty("percent_stretch_min"));
      _stretchManager.setPercentMax(_model.getDoubleProperty("percent_stretch_max"));

      // Built last, after the manager already holds the model's current bounds.
      _dataRangeSync = new DataRangeSynchronizer(_stretchManager, _rangeModel);
   }

   protected void createControl()
   {
      _controlPanel = new JPanel();
      _controlPanel.setLayout(new BorderLayout());

      _controlComp = new DataRangeController(_rangeModel);
      _controlPanel.add(_controlComp, BorderLayout.CENTER);
      // Called only after the controller has been added to the panel.
      _rangeModel.trigger();

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridLayout(1, 2));

      JButton resetButton = new JButton("Reset");
      resetButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {
            // Reads _rangeModel when clicked, so it acts on the model present at that time.
            _rangeModel.reset();
         }
      });

      buttonPanel.add(resetButton);

      _controlPanel.add(buttonPanel, BorderLayout.SOUTH);
   }

   public void propertyChange(PropertyChangeEvent pce)
   {
      super.propertyChange(pce);

      String propName = pce.getPropertyName();

      if (propName.equalsIgnoreCase("percent_stretch_min")) {
         // New values are cast directly, so a non-Double percent or non-Integer stretch type
         // throws ClassCastException.
         double val = ((Double) pce.getNewValue()).doubleValue();
         _stretchManager.setPercentMin(val);
      } else if (propName.equalsIgnoreCase("percent_stretch_max")) {
         double val = ((Double) pce.getNewValue()).doubleValue();
         _stretchManager.setPercentMax(val);
      } else if (propName.equalsIgnoreCase("stretch_type")) {
         int stretchType = ((Integer) pce.getNewValue()).intValue();
         // Stretch type 3 only asks the synchronizer to reset; nothing happens before
         // prepareControl runs or after nullify.
         if (stretchType == 3 && _dataRangeSync != null) {
            _dataRangeSync.requestReset();
         }
      }

   }

   public void nullify()
   {
      _formatImage = null;
      _formatPB = null;

      // The synchronizer is destroyed before the manager it refers to is nullified. The null
      // checks let nullify run more than once.
      if (_dataRangeSync != null) {
         _dataRangeSync.destroy();
         _dataRangeSync = null;
      }

      if (_stretchManager != null) {
         _stretchManager.nullify();
         _stretchManager = null;
      }

      super.nullify();
   }

   @Override
   public void checkPreferences()
   {
      // Without a model there is no preference registry, so neither super nor this class does
      // anything.
      if (_model == null) {
         return;
      }

      super.checkPreferences();

      if (!_model.getBooleanProperty("use_preferences")) {
         return;
      }

      ImagePreferences prefRegistry = (ImagePreferences) _model.getProperty("image_preferences");
      // Preferences are keyed by the combination of product, size, geometry and projection types.
      ImagePreferenceIdentifier prefId =
         new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

      if (prefRegistry.contains(prefId)) {
         Map prefs = prefRegistry.getAll(prefId);

         Double tempDouble = null;
         tempDouble = (Double) prefs.get(PREFERENCE_DATA_RANGE_MIN);
         if (tempDouble != null) {
            _rangeModel.setDataRangeMin(tempDouble.doubleValue());
         }

         tempDouble = (Double) prefs.get(PREFERENCE_DATA_RANGE_MAX);
         if (tempDouble != null) {
            _rangeModel.setDataRangeMax(tempDouble.doubleValue());
         }
      }

      // From here on, every property change the range model fires is written to the registry under
      // its property name, not only min and max.
      _rangeModel.addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent pce) {
            String propName = pce.getPropertyName();
            Object propValue = pce.getNewValue();

            // The registry and key are looked up again on each event, so they use the field values
            // current at that moment.
            ImagePreferences prefRegistry = (ImagePreferences) _model.getProperty("image_preferences");
            ImagePreferenceIdentifier prefId =
               new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

            prefRegistry.add(prefId, pce.getPropertyName(), pce.getNewValue());
         }
      });
   }

   protected Histogram createHistogram()
   {
      // create histogram
      int[] bins = { 4096 };
      // 4096 bins over 0..4095 give each bin a width of about one sample value.
      double[] low = { 0 };
      double[] high = { 4095 };

      Histogram histogram = new Histogram(bins, low, high);

      return histogram;
   }
   
   public String toString()
   {
      String superToString = super.toString();

      StringBuffer buffer = new StringBuffer(superToString);

      buffer.append("Data Range - Min = ");

      // A missing range model prints N/A for both bounds.
      if (_rangeModel != null) {
         buffer.append(_rangeModel.getDataRangeMin() + "").append("; Max = ").append(_rangeModel.getDataRangeMax() + ";\n");
      }
      
      else {
          buffer.append("N/A").append("; Max = ").append("N/A ;\n");         
      }
      
      return buffer.toString();
   }

   /**
    * Loads the specified image resource (either a filename or a URL) into a 
    * 8 bit unsigned RenderedOp.
    * @param imageFilepath location of the image resource
    * @return the percent-stretched, byte formatted image
    */
   protected static RenderedImage loadImage(String imageFilepath)
   {
      if (imageFilepath == null) {
          // A null path throws with no message; a missing resource throws with the path in the
          // message.
          throw new IllegalArgumentException();
       }

       if (!FileResourceUtils.resourceExists(imageFilepath)) {
          throw new IllegalArgumentException("Location '" + imageFilepath + "'  does not exist.");
       }

       // The path is resolved to its full form before loading.
       imageFilepath = FileResourceUtils.getFullpath(imageFilepath);
   
       RenderedOp loadImage = RenderedOpLoader.loadImage(imageFilepath);
       		
       double perc_min = 1.0;
       double perc_max = 1.0;
       double loVal = 0.0;
       double hiVal = 256.0;
       int binSize = 256;
       
       // The histogram range depends on the sample type. For example, a USHORT image gets 4096
       // bins over 0..4095, a FLOAT image gets 255 bins over 0..1, and any other type, such as
       // bytes, keeps 256 bins over 0..256, giving bins of width 1.
       int data_type = loadImage.getSampleModel().getDataType();
               
       switch(data_type) {
		case DataBuffer.TYPE_USHORT:
		case DataBuffer.TYPE_INT:
		case DataBuffer.TYPE_SHORT: {
		    loVal = 0.0;
		    hiVal = 4095.0;
		    binSize = 4096;
		} break;
		
		case DataBuffer.TYPE_FLOAT:
		case DataBuffer.TYPE_DOUBLE: {
			loVal = 0.0;
			hiVal = 1.0;
			binSize = 255;
		} break;
		} // end switch
	        
       int[] bins = { binSize };
       double[] low = { loVal };
       double[] high = { hiVal };
       Histogram histogram = new Histogram(bins, low, high);
       
       ParameterBlock pb = new ParameterBlock();
       pb.addSource(loadImage);
       // A separate manager is created per call, independent of any instance's _stretchManager.
       StretchManager stretch_mrg = new StretchManager(loadImage, histogram);
       stretch_mrg.setPercentMin(perc_min);
       stretch_mrg.setPercentMax(perc_max);
       DeferredData constants = new DeferredConstant(stretch_mrg);
       DeferredData offsets = new DeferredOffset(stretch_mrg);
   	   // Mode 2 is the percent mode, as mapped in readPreference, using the percent minimum and
   	   // maximum of 1.0 set above.
   	   stretch_mrg.setStretchMode(2); 
       
       pb.add(constants);
       pb.add(offsets);
       
       RenderedOp rescaleImage = new RenderedOp("rescale", pb, null);

       ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
       formatPB.setSource(rescaleImage, 0);
       formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

       RenderedOp formatImage = JAI.create("format", formatPB);
       return formatImage;

   }
   @Override
   public void setStretchType(int stretchType) {

	   // Repeating the current type returns early without touching the manager.
	   if (_stretchType == stretchType) {
		   return;
	   }

	   if( stretchType != 0 &&
       stretchType != 1 &&
       stretchType != 2 &&
       stretchType != 3) {
		   throw new IllegalArgumentException( __classname + "::setStretchType():"
				   + " Unknown stretch type: " + stretchType) ;
	   } 

	   // The type is stored even when the manager is locked, but the manager only receives it
	   // while unlocked.
	   _stretchType = stretchType;

	   if (!_stretchManager.isModeLocked()) {
		   _stretchManager.setStretchMode(stretchType);
	   }
   }
}
