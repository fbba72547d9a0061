/*
 * Stand-in for JPL's JADE display library
 * (jpl.mipl.jade.controls.ContourStretchPropertyAdapter): written from this
 * project's callers.
 */
package jpl.mipl.jade.controls;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

/**
 * Feeds each change of a {@link ContourStretchModel} into the parameter of the
 * same name of a "ContourStretch" operation, and gives the operation the new
 * parameters (so that it renders again).
 */
public class ContourStretchPropertyAdapter implements PropertyChangeListener {

	protected ParameterBlockJAI _pb;
	protected RenderedOp _op;

	/**
	 * @param pb the operation's parameter block
	 * @param op the "ContourStretch" operation node
	 */
	public ContourStretchPropertyAdapter(ParameterBlockJAI pb, RenderedOp op) {
		_pb = pb;
		_op = op;
	}

	public void propertyChange(PropertyChangeEvent pce) {
		_pb.setParameter(pce.getPropertyName(), pce.getNewValue());
		_op.setParameterBlock(_pb);
	}
}
