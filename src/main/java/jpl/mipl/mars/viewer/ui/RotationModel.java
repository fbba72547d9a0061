package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Handle the rotation angle of the image component.
 */
public class RotationModel {

    private final String className_ = "RotationModel";

    /* Indicates angle in radians the image component should rotate. */
    protected float _radians = 0.0f;

    protected float _pi = (float)Math.PI;
    protected float _piX2 = _pi * 2.0f;

    /* Tolerance within which two angles (in radians) count as equal. */
    protected float _delta = 0.0001f;


    PropertyChangeSupport changes = new PropertyChangeSupport(this);

    //~ Constructors .............................................................

    public RotationModel() {
    }

    //~ Methods ..................................................................

    /** Pass in radians */
    public void setRadians(float angle) {
        // Make sure the incoming value is between -PI and PI.
        if (Math.abs(angle) > _pi) {
            angle %= _piX2;

            // Since angle can never be > 2PI or < -2PI,
            // add 2*PI or subtract 2*PI.
            if (angle < (-1.0 * _pi)) {
                angle += _piX2;
            } else if (angle > _pi) {
                angle -= _piX2;
            }
        }

        if (!equalWithinDelta(angle, true)) {
            float oldValue = _radians;
            _radians = angle;
            changes.firePropertyChange(
                "rotation_angle",
                new Float(oldValue), 
                new Float(_radians));
        }
    }

    public float getRadians() {
        return _radians;
    }

    public void setDegrees(float angle) {
        float radians = (float)Math.toRadians(angle);
        setRadians(radians);
    }

    public float getDegrees() {
        return (float)Math.toDegrees(_radians);
    }

    public void setDelta(float delta) {
        _delta = Math.abs(delta);
    }

    public float getDelta() {
        return _delta;
    }

    public static float enforceAngleRange(float angle, boolean isRadians) {
        float pi, piX2;

        if (isRadians) {
            pi = 3.1415927f;
            piX2 = pi * 2.0f;
        } else {
            pi = 180.0f;
            piX2 = pi * 2.0f;
        }


        // Make sure the incoming value is between -pi and pi.
        if (Math.abs(angle) > pi) {
            angle %= piX2;

            // Since angle can never be range -2pi to 2pi
            // add 2pi or subtract 2pi.

            if (angle < (-1.0 * pi)) {
                angle += piX2;
            } 
            else if (angle > pi) {
                angle -= piX2;
            }
        }

        return angle;
    }

    /** Sets value to zero radians. */
    public void reset() {
        setRadians(0.0f);
    }

    /** Passing in false means assuming all values are in degrees. */
    public boolean equalWithinDelta(float value, boolean isRadians) {
        if (!isRadians) {
            value = (float)Math.toRadians(value);
        }

        if (Math.abs(value - _radians) < _delta) {
            return true;
        } else {
            return false;
        }
    }


    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

}
