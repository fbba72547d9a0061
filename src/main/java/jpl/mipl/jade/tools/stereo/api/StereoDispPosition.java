/*
 * Extends StereoPosition with a point in the disparity image, where null means the point is
 * undefined. The left and right points stay in the parent's package-private fields, which toString
 * reads directly.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

public class StereoDispPosition
  extends StereoPosition
{
  Point2D _dispPosition;

  public StereoDispPosition()
  {
    // super() already dispatches to the init override below, and init is then called again here,
    // so it runs twice; each run only sets the fields to null.
    super();

    init();
  }

  public StereoDispPosition(
    Point2D left,
    Point2D right,
    Point2D disparity)
  {
    super(left, right);

    // This constructor does not call init and stores all three references as given, any of which
    // may be null.
    _dispPosition = disparity;
  }

  @Override
  protected void init()
  {
    super.init();

    _dispPosition = null;
  }

  public Point2D getDisparityPosition()
  {
    // Returns the stored object itself, so changing it changes this position.
    return _dispPosition;
  }

  public boolean isDispairtyPositionDefined()
  {
    return (_dispPosition != null);
  }

  @Override
  public String toString()
  {
    // Starts with the runtime class name, and a null point prints as "null", for example
    // "...StereoDispPosition[ Left = null, Right = null, Disparity = null]".
    StringBuffer buffer = new StringBuffer(getClass().getName());

    buffer.append("[ Left = ").append(_leftPosition);
    buffer.append(", Right = ").append(_rightPosition);
    buffer.append(", Disparity = ").append(_dispPosition);
    buffer.append("]");

    return buffer.toString();
  }
}//end of class StereoDispPosition
