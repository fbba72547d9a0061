/*
 * Converts the image produced by the base class's processing graph to byte samples for display,
 * with no data range, colormap, threshold or stretch support. createGraph runs the superclass
 * graph first, then appends a JAI "format" operation to its final image and makes that operation
 * the new final image, so anything reading _finalImage afterwards sees the byte result. nullify
 * clears this class's two JAI references before the base class tears down its own state.
 * checkPreferences returns early when there is no model or when preferences are turned off.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.image.DataBuffer;
import java.beans.PropertyChangeEvent;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * This class does NOT provide support for data range; user defined colormaps;
 * threshold values, or stretch operations.
 * <p>
 * This class merely formats the data for screen presentation.
 */
public class RdrFormatOnlyImageContent extends RdrImageContentBase
{
   private final String __classname = RdrFormatOnlyImageContent.class.getName();
  
   protected ParameterBlockJAI _formatPB;
   protected RenderedOp _formatImage;

   public RdrFormatOnlyImageContent(String filename, String type, PropertyManager model)
   {
      super(filename, type, model);
   }

   public RdrFormatOnlyImageContent(RenderedOp loadedImage, String name, String type, PropertyManager model)
   {
      super(loadedImage, name, type, model);      
   }
   
   @Override
   public void readPreference(ImagePreferenceElement prefs)
   {
      super.readPreference(prefs);

      /* this class has no preferences */      
   }

   protected void createGraph()
   {
      super.createGraph();

      /* no rescaling - just formatting for screen */
      
      _formatPB = new ParameterBlockJAI("format");
      // The source is whatever _finalImage the superclass graph left, so super.createGraph() must
      // run before this point.
      _formatPB.setSource(_finalImage, 0);
      // Format only changes the sample type to byte and does not rescale wider input data into
      // 0–255.
      _formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);

      _formatImage = JAI.create("format", _formatPB);
      // Replacing _finalImage puts the format operation at the end of the chain.
      _finalImage = _formatImage;
   }

   protected void prepareControl()
   {
      super.prepareControl();
   }

   @Override
   protected void createControl()
   {
	   super.createControl();
   }

   public void propertyChange(PropertyChangeEvent pce)
   {
      super.propertyChange(pce);

      String propName = pce.getPropertyName();
      
   }

   public void nullify()
   {
      _formatImage = null;
      _formatPB = null;

      super.nullify();
   }

   @Override
   public void checkPreferences()
   {
      // Guards the _model lookups below; without a model not even the base preference check runs.
      if (_model == null) {
         return;
      }

      super.checkPreferences();

      // With preferences disabled, the registry below is never consulted.
      if (!_model.getBooleanProperty("use_preferences")) {
         return;
      }
      
      ImagePreferences prefRegistry = (ImagePreferences) _model.getProperty("image_preferences");
      // The key combines the base class's product, size, geometry and projection types, so an
      // entry must match all four.
      ImagePreferenceIdentifier prefId =
         new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType, _projectionType);

      if (prefRegistry.contains(prefId)) {
         Map prefs = prefRegistry.getAll(prefId);

         Double tempDouble = null;

      }
   }
}
