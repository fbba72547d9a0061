package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class BandMinMaxSubsetter {
  public static final int MODE_MIN = 0;
  public static final int MODE_MAX = 1;
  
  protected final static int MODE_DEFAULT = MODE_MIN;
  
  protected int extremaMode;
  
  protected ParameterBlockJAI finalPb = null;
  protected RenderedOp finalOp = null;
  
  protected RenderedOp defaultOp = null;
  protected RenderedOp sourceOp = null;
  
  protected List<ParameterBlockJAI> bandSelectPBList;
  protected List<RenderedOp> bandSelectROList;
  
  protected List<ParameterBlockJAI> minmaxPBList;
  protected List<RenderedOp> minmaxROList;
  // default to use BandCombine for select band rather than BandSelect 
  boolean useBandCombineForSelection = true;
  
  // count of bands selected in the last call to setBandIndices
  protected int numberOfActiveImages = 0;

  public BandMinMaxSubsetter(int mode, RenderedOp defaultOp) {
    this.extremaMode = mode;
    this.defaultOp = defaultOp;
    this.bandSelectPBList = new Vector<ParameterBlockJAI>();
    this.bandSelectROList = new Vector<RenderedOp>();
    this.minmaxPBList = new Vector<ParameterBlockJAI>();
    this.minmaxROList = new Vector<RenderedOp>();
    
    // final OP wraps the default image until bands are selected
    this.finalPb = new ParameterBlockJAI("scale");
    finalPb.setSource(defaultOp, 0);
    finalOp = JAI.create("scale", finalPb);
  }
  
  public void setSourceImage(RenderedOp sourceOp) {
    this.sourceOp = sourceOp;
  }
  
  public void setBandIndices(int[] bands) {
    if (sourceOp != null) {
      int bandCount = sourceOp.getNumBands();
      int selectedBandCount = (bands == null)? 0 : bands.length;
      numberOfActiveImages = selectedBandCount;
      
      // create new objects as needed
      while (minmaxPBList.size() < (selectedBandCount - 1)) {
        ParameterBlockJAI pb = null;
        RenderedOp ro = null;
        String opName = (extremaMode == MODE_MAX)? "Max" : "Min";
        pb = new ParameterBlockJAI(opName);
        pb.setSource(defaultOp, 0);
        pb.setSource(defaultOp, 1);
        ro = JAI.create(opName, pb);
        minmaxPBList.add(pb);
        minmaxROList.add(ro);
      }
      while (bandSelectPBList.size() < selectedBandCount) {
        ParameterBlockJAI pb = null;
        RenderedOp ro = null;
        if (useBandCombineForSelection) {
          pb = new ParameterBlockJAI("BandCombine");
          // default to use the single arg version. Set parameters later for active but easier
          // coder / debbuger with the same type of ParameterBlock for all the ops.
          double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, bandCount);
          pb.setParameter("matrix", bandMatrix);
          pb.setSource(sourceOp, 0);
          ro = JAI.create("BandCombine", pb);
        }
        else {
          pb = new ParameterBlockJAI("BandSelect");
          // default to selecting the first band; set later for the active bands
          int[] selectedBands = new int[1];
          pb.setParameter("bandIndices", selectedBands);
          pb.setSource(sourceOp, 0);
          ro = JAI.create("BandSelect", pb);
        }
        bandSelectPBList.add(pb);
        bandSelectROList.add(ro);
      }
      
      // reconfigure the PB params for band select and update the Op
      for (int i=0; i < selectedBandCount; i++) {
        ParameterBlockJAI selectPb = bandSelectPBList.get(i);
        RenderedOp selectRo = bandSelectROList.get(i);
        
        if (useBandCombineForSelection) {
          int selectedBandIndex = bands[i];
          // use the single arg version. Set parameters later for active but easier code / debugging
          // with the same type of ParameterBlock for all the ops.
          double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(selectedBandIndex, bandCount);
          selectPb.setParameter("matrix", bandMatrix);
          selectPb.setSource(sourceOp, 0);
        }
        else {
          // for now expect each select bandselect band has only a single band
          int selectedBandIndex = bands[i];
          int[] selectedBands = new int[1];
          selectedBands[0] = selectedBandIndex;
          selectPb.setParameter("bandIndices", selectedBands);
          selectPb.setSource(sourceOp, 0);
        }
        selectRo.setParameterBlock(selectPb);
      }
    
      // with the above, the band select (BandCombine) objects that will act as 
      // source to the min/max are configured and square away the min and max chains  
      RenderedOp previousSelectBand = bandSelectROList.isEmpty()? null : bandSelectROList.get(0);
      for (int i=1; i < (selectedBandCount); i++) {
        ParameterBlockJAI minMaxPb = minmaxPBList.get(i-1);
        RenderedOp minMaxRo = minmaxROList.get(i-1);
        RenderedOp currentSelectBand = bandSelectROList.get(i);
        
        minMaxPb.setSource(previousSelectBand, 0);
        minMaxPb.setSource(currentSelectBand, 1);
        minMaxRo.setParameterBlock(minMaxPb);
        previousSelectBand = minMaxRo;
      }
      
      // finalOp will always be a scale op
      // but wrap the default image whether mode is min or max
      if (selectedBandCount == 0) {
        finalPb.setSource(defaultOp, 0);
        finalOp.setParameterBlock(finalPb);
        return;
      }
      else if (selectedBandCount == 1) {
        // with just one selected band, the output is the zeroeth bandcombine
        RenderedOp firstSelectOp = bandSelectROList.get(0);
        finalPb.setSource(firstSelectOp, 0);
        finalOp.setParameterBlock(finalPb);
        return;
      }
      else {
        RenderedOp lastMinOp = minmaxROList.get(selectedBandCount - 2);
        finalPb.setSource(lastMinOp, 0);
        finalOp.setParameterBlock(finalPb);
        return;
      }
      
    }
    else {
      finalPb.setSource(defaultOp, 0);
      finalOp.setParameterBlock(finalPb);
    }
  }
  
  public RenderedOp getFinalImage() {
    return finalOp;
  }
  
  public void nullify() {
    finalOp = null;
    finalPb = null;
    bandSelectROList.clear();
    bandSelectPBList.clear();
    minmaxROList.clear();
    minmaxPBList.clear();
    sourceOp = null;
    defaultOp = null;
  }
  
  public String getPixelValue(int x, int y) {
    StringBuffer buffer = new StringBuffer();
    String mode = (extremaMode == MODE_MAX)? "Max" : "Min";
    buffer.append("Mode{").append(mode).append("} ");
    
    buffer.append("Select{");
    for (int i=0; i < numberOfActiveImages; i++) {
      RenderedOp ro = bandSelectROList.get(i);
      double[] samples = new double[1];
      Raster r = ro.getData(new Rectangle(x, y, 1, 1));
      samples = r.getPixel(x, y, samples);
      buffer.append(samples[0]).append(",");
    }
    buffer.append("}");
    
    buffer.append(" ");
    buffer.append("MinMax{");
    for (int i=0; i < (numberOfActiveImages - 1); i++) {
      RenderedOp ro = minmaxROList.get(i);
      double[] samples = new double[1];
      Raster r = ro.getData(new Rectangle(x, y, 1, 1));
      samples = r.getPixel(x, y, samples);
      buffer.append(samples[0]).append(",");
    }
    buffer.append("}");

    return buffer.toString();
  }
                      
}
