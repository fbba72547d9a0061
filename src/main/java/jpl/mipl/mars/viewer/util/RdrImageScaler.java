/*
 * Resizes a JAI image with nearest-neighbour sampling, either to a given width and height or to
 * another image's size. Each constructor computes the x and y factors and decides whether scaling
 * is needed. getResult creates the "scale" operation on its first call and returns it after that,
 * or returns the input unchanged when no scaling applies.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class RdrImageScaler
{
	protected RenderedOp _inputImage;
	protected Dimension _dimension;
	protected float _xScale;
	protected float _yScale;
	protected boolean _performScale;
	
	ParameterBlockJAI _scaledSourcePB;
	RenderedOp _scaledSourceImage;

	public RdrImageScaler(RenderedOp input, int width, int height)
	{
		_inputImage = input;
		
		// A null input or a non-positive size turns scaling off, so getResult returns the input as
		// is.
		if (input == null || width <= 0 || height <= 0)
		{
			_performScale = false;
		}
		else
		{
			_performScale = true;
			// For example, a width of 512 on a 1024-pixel-wide input gives an xScale of 0.5.
			_xScale = (float)width / (float)input.getWidth();
			_yScale = (float)height  / (float)input.getHeight();
		}
	}
	
	public RdrImageScaler(RenderedOp input, RenderedOp target)
	{
		_inputImage = input;		
		// Both images must be non-null here. When the sizes already match, no scale operation is
		// built.
		if ((input.getWidth() == target.getWidth()) && (input.getHeight() == target.getHeight()))
		{
			_performScale = false;
		}
		else
		{
			_performScale = true;
			_xScale = (float)target.getWidth() / (float)input.getWidth();
			_yScale = (float)target.getHeight() / (float)input.getHeight();
		}
	}
	
	protected void createGraph()
	{
		_scaledSourcePB = new ParameterBlockJAI("scale");
		_scaledSourcePB.setSource(_inputImage, 0);
		_scaledSourcePB.setParameter("xScale", _xScale);
		_scaledSourcePB.setParameter("yScale", _yScale);
		_scaledSourcePB.setParameter("xTrans", 0.0f);
		_scaledSourcePB.setParameter("yTrans", 0.0f);
		// Nearest-neighbour copies source pixel values without blending them.
		_scaledSourcePB.setParameter("interpolation", new InterpolationNearest());
	
		_scaledSourceImage = JAI.create("scale", _scaledSourcePB, null);
	}

	public void nullify()
	{
		_scaledSourceImage = null;
		_scaledSourcePB = null;
		_inputImage = null;
	}

	public RenderedOp getResult()
	{
		if (_performScale)
		{
			if (_scaledSourceImage == null)
			{
				createGraph();
			}
			return _scaledSourceImage;
		}
		else
		{
			return _inputImage;
		}
	}
}
