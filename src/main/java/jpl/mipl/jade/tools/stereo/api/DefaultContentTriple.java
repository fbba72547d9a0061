/*
 * Holds the left, right and disparity image contents of one stereo set, the two disparity flags,
 * and the ImageTriple it was built from. Every constructor chains to the six-argument one, which
 * calls init() and then assigns the source and the three contents through the setters. Display
 * changes for scale, translation, rotation, overlay mode and preference checks go to the left,
 * right and disparity contents in that order, followed by one triggerObserverUpdate call. All
 * three contents must be non-null before any of those methods or getControl is called; the
 * one-argument constructor leaves them null until the setters are used.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jpl.mipl.mars.viewer.image.RdrImageContent;

public class DefaultContentTriple
  extends ContentTripleBase
{
  protected RdrImageContent _leftImage;

  protected RdrImageContent _rightImage;

  protected RdrImageContent _disparityImage;

  protected boolean _disparityIsRelative;

  protected boolean _disparityIsRightToLeft;

  /**
   * The triple the contents came from, returned as is by getImageTriple; it may be null.
   */
  protected ImageTriple _sourceTriple;

  public DefaultContentTriple(ImageTriple source)
  {
    this(source, null, null, null);
  }

  public DefaultContentTriple(
    ImageTriple source,
    RdrImageContent left,
    RdrImageContent right,
    RdrImageContent disparity)
  {
    // The relative flag is copied from the source triple when there is one, otherwise false.
    // Right-to-left is always false on this path.
    this(source, left, right, disparity,
         (source == null) ? false : source.isDisparityRelative(), false);
  }

  public DefaultContentTriple(
    ImageTriple source,
    RdrImageContent left,
    RdrImageContent right,
    RdrImageContent disparity,
    boolean relativeDisparity,
    boolean disparityRightToLeft)
  {
    super();

    // init() runs before any field is assigned, so whatever it sets up cannot see the source or
    // the images.
    init();

    _sourceTriple = source;

    setLeftImage(left);
    setRightImage(right);
    setDisparityImage(disparity, relativeDisparity, disparityRightToLeft);
  }

  @Override
  public RdrImageContent getDisparityImage()
  {
    return _disparityImage;
  }

  @Override
  public boolean isDisparityRelative()
  {
    return _disparityIsRelative;
  }

  public boolean isDisparityRightToLeft()
  {
    return _disparityIsRightToLeft;
  }

  /**
   * Replaces only the image; both disparity flags keep their previous values.
   */
  public void setDisparityImage(RdrImageContent image)
  {
    _disparityImage = image;
  }

  public void setDisparityImage(
    RdrImageContent image,
    boolean isRelative,
    boolean rightToLeft)
  {
    // Delegates the image first and then overwrites both flags, so the three values always change
    // together.
    setDisparityImage(image);

    _disparityIsRelative = isRelative;

    _disparityIsRightToLeft = rightToLeft;
  }

  @Override
  public RdrImageContent getLeftImage()
  {
    return _leftImage;
  }

  public void setLeftImage(RdrImageContent image)
  {
    _leftImage = image;
  }

  @Override
  public RdrImageContent getRightImage()
  {
    return _rightImage;
  }

  public void setRightImage(RdrImageContent image)
  {
    _rightImage = image;
  }

  @Override
  public ImageTriple getImageTriple()
  {
    return _sourceTriple;
  }

  @Override
  public void checkPreferences()
  {
    // The same null rule applies to each content: a null throws NullPointerException before
    // observers are notified, and contents earlier in the sequence have already been updated.
    _leftImage.checkPreferences();

    _rightImage.checkPreferences();

    _disparityImage.checkPreferences();

    triggerObserverUpdate();
  }

  @Override
  public void setScale(float scale)
  {
    // One scale goes to all three contents, so they stay at the same zoom.
    _leftImage.setScale(scale);

    _rightImage.setScale(scale);

    _disparityImage.setScale(scale);

    triggerObserverUpdate();
  }

  @Override
  public void setTranslation(float xTrans, float yTrans)
  {
    // The same offset is applied to each content, so they pan together; the X and Y methods below
    // move one axis the same way.
    _leftImage.setTranslation(xTrans, yTrans);

    _rightImage.setTranslation(xTrans, yTrans);

    _disparityImage.setTranslation(xTrans, yTrans);

    triggerObserverUpdate();
  }

  @Override
  public void setXTranslation(float xTrans)
  {
    _leftImage.setXTranslation(xTrans);

    _rightImage.setXTranslation(xTrans);

    _disparityImage.setXTranslation(xTrans);

    triggerObserverUpdate();
  }

  @Override
  public void setYTranslation(float yTrans)
  {
    _leftImage.setYTranslation(yTrans);

    _rightImage.setYTranslation(yTrans);

    _disparityImage.setYTranslation(yTrans);

    triggerObserverUpdate();
  }

  @Override
  public void setRotationAngle(float newAngle)
  {
    // The rotation angle goes to the disparity content as well as the two eyes.
    _leftImage.setRotationAngle(newAngle);

    _rightImage.setRotationAngle(newAngle);

    _disparityImage.setRotationAngle(newAngle);

    triggerObserverUpdate();
  }

  @Override
  public JPanel getControl()
  {
    // Each call builds a new panel with the tabs placed on the left, in the order Left, Right,
    // Disparity. Each tab is the component that the matching content returns from its getControl.
    JPanel mainPanel = new JPanel(new BorderLayout());

    JTabbedPane tabPane = new JTabbedPane();
    tabPane.setTabPlacement(JTabbedPane.LEFT);
    mainPanel.add(tabPane, BorderLayout.CENTER);

    JPanel currentPanel = getLeftImage().getControl();
    tabPane.add("Left", currentPanel);

    currentPanel = getRightImage().getControl();
    tabPane.add("Right", currentPanel);

    currentPanel = getDisparityImage().getControl();
    tabPane.add("Disparity", currentPanel);

    return mainPanel;
  }

  @Override
  public void enableOverlayMode(boolean mode)
  {
    // Overlay mode follows the same pattern as the display setters: all three contents, then one
    // observer update.
    _leftImage.enableOverlayMode(mode);

    _rightImage.enableOverlayMode(mode);

    _disparityImage.enableOverlayMode(mode);

    triggerObserverUpdate();
  }
}//end of class DefaultContentTriple
