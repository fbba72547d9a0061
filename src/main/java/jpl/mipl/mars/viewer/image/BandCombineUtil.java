package jpl.mipl.mars.viewer.image;

/**
 * class to create various BandCombine matrices.
 */
public class BandCombineUtil {
  
  public static double[][] createBandSelectMatrixFrom3(int bandToSelect) {
    return createBandSelectMatrix(bandToSelect, 3);
  }
  
  /**
   * select only a single band
   * 
   * @param bandToSelect - zero-based
   * @param sourceBandCount - count of bands in the source image
   * @return double[1][sourceBandCount + 1] - meaning one row and the band count + 1 columns
   */
  public static double[][] createBandSelectMatrix(int bandToSelect, int sourceBandCount) {
    int matrixLength = sourceBandCount + 1;
    double[][] result = new double[1][matrixLength];
    for (int i=0; i < matrixLength; i++) {
      result[0][i] = 0.0;
    }
    if (bandToSelect < sourceBandCount) {
      result[0][bandToSelect] = 1.0;
    }
    return result;
  }

  /**
   * select subset of bands
   * 
   * @param bandsToSelect zero-based set of band indices to select
   * @param sourceBandCount number of bands in the source image
   * @return double[selectedCount][sourceBandCount + 1] - one row per selected band
   *   (a single row when none are selected) and the band count + 1 columns
   */
  public static double[][] createBandsSelectMatrix(int[] bandsToSelect, int sourceBandCount) {
    double[][] result = null;
    int rowLength = (bandsToSelect == null)? 0 : bandsToSelect.length;
    int colLength = sourceBandCount + 1;
    
    if (rowLength == 0) {
      // when none selected, just create a non-band matrix
      result = new double[1][colLength];
      for (int j=0; j < colLength; j++) {
        result[0][j] = 0.0;
      }
      return result;
    }
    else {
      result = new double[rowLength][colLength];
    }
    for (int i=0; i < rowLength; i++) {
      for (int j=0; j < colLength; j++) {
        result[i][j] = 0.0;
      } 
    }
    
    for (int i=0; i < rowLength; i++) {
      int bandId = bandsToSelect[i];
      if (sourceBandCount > bandId) {
        result[i][bandId] = 1.0;
      }
    }
    return result;
  }
  
  /**
   * do we always use Band Combine for select regardless?
   * @return always true
   */
  public static boolean useBandCombineOpForSelection() {
    return true;
  }

  
  /**
   * Utility for creating a single-band image by adding corresponding pixel values from each band.
   * 
   * @param sourceBandCount count of bands in the source image
   * @return double[1][sourceBandCount + 1]
   */
  public static double[][] createBandCombineAddMatrix(int sourceBandCount) {
    int matrixLength = sourceBandCount + 1;
    double[][] result = new double[1][matrixLength];
    for (int i=0; i < (sourceBandCount); i++) {
      result[0][i] = 1.0;
    }
    result[0][matrixLength - 1] = 0.0;
    return result;
  }
 
}
