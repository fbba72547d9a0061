/*
 * Pairs a left-image and a right-image point. The fields are package-private so that
 * StereoDispPosition can read them directly. The getters return the stored objects without copying
 * them.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

/**
 * Left and right image positions; a null position is undefined.
 */
public class StereoPosition
{
  Point2D _leftPosition;

  Point2D _rightPosition;

  public StereoPosition()
  {
    super();

    // init is overridable and is called from the constructor, so a subclass override runs before
    // the subclass constructor body does.
    init();
  }

  public StereoPosition(
    Point2D left,
    Point2D right)
  {
    // References are stored as given, and nulls are allowed.
    _leftPosition = left;

    _rightPosition = right;
  }

  protected void init()
  {
    _leftPosition = null;

    _rightPosition = null;
  }

  public Point2D getLeftPosition()
  {
    return _leftPosition;
  }

  public Point2D getRightPosition()
  {
    return _rightPosition;
  }

  public boolean isLeftPositionDefined()
  {
    return (_leftPosition != null);
  }

  public boolean isRightPositionDefined()
  {
    return (_rightPosition != null);
  }

  @Override
  public String toString()
  {
    // getClass() gives the runtime class, so subclasses print their own name, for example
    // "...StereoPosition[ Left = null, Right = null]".
    StringBuffer buffer = new StringBuffer(getClass().getName());

    buffer.append("[ Left = ").append(_leftPosition);
    buffer.append(", Right = ").append(_rightPosition);
    buffer.append("]");

    return buffer.toString();
  }
}//end of class StereoPosition
