package jpl.mipl.jade.tools.stereo.api;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * The left, right and disparity image contents made from an ImageTriple.
 * Settings given to a triple apply to all of its contents; observers are
 * told when the contents changed.
 */
public interface ContentTriple
{
  public RdrImageContent getLeftImage();

  public RdrImageContent getRightImage();

  public RdrImageContent getDisparityImage();

  public boolean isDisparityRelative();

  /**
   * @return the image triple the contents were made from
   */
  public ImageTriple getImageTriple();

  public void checkPreferences();

  public void setScale(float scale);

  public void setTranslation(float xTrans, float yTrans);

  public void setXTranslation(float xTrans);

  public void setYTranslation(float yTrans);

  public void setRotationAngle(float newAngle);

  /**
   * @return panel holding the controls of the contents
   */
  public JPanel getControl();

  public void enableOverlayMode(boolean mode);

  /**
   * Registers an observer told of each update of this triple.
   */
  public void addUpdateObserver(UpdateObserver observer);
}
