/*
 * Builds a lazy two-stage image chain: the input is scaled against the target by RdrImageScaler,
 * and that output goes through RdrImageBWConverter, whose image becomes the result. getResult
 * builds the chain on its first call and caches it, while nullify drops every image and stage.
 */
package jpl.mipl.mars.viewer.util;

import javax.media.jai.RenderedOp;

public class RdrOverlaySourceConverter {
    
  protected RenderedOp _inputImage;
  protected RenderedOp _targetImage;
  protected RenderedOp _scaleOutImage;
  protected RenderedOp _colorOutImage;
  protected RenderedOp _resultImage;

  RdrImageScaler _scaler;
  RdrImageBWConverter _colorConverter;

  public RdrOverlaySourceConverter(RenderedOp input, RenderedOp target) {
    _inputImage = input;
    _targetImage = target;
  }
    
  protected void createGraph() {
    _scaler = new RdrImageScaler(_inputImage, _targetImage);
    
    _scaleOutImage = _scaler.getResult();
    
    _colorConverter = new RdrImageBWConverter(_scaleOutImage);
    
    _colorOutImage = _colorConverter.getResult();
    
    // The colour stage's output is the last step, so it is the final result.
    _resultImage = _colorOutImage;
  }
  
  protected boolean isInited() {
    // Both stages are set together in createGraph, so either being null means the chain was never
    // built.
    if (_scaler == null || _colorConverter == null) {
      return false;
    }
    else {
      return true;
    }
  }
  
  public void nullify() {
    _resultImage = null;
    _colorOutImage = null;
    _scaleOutImage = null;
    _targetImage = null;
    _inputImage = null;
    
    // Each stage's own nullify runs before its reference is dropped.
    if (_colorConverter != null) {
      _colorConverter.nullify();
      _colorConverter = null;
    }
    if (_scaler != null) {
      _scaler.nullify();
      _scaler = null;
    }
  }
  
  public RenderedOp getResult() {
    
    // A cached result skips the build.
    if (_resultImage == null) {
      if (!isInited()) {
        createGraph();
      }
      return _resultImage;
    }
    else {
      return _resultImage;
    }
  }
    
}
