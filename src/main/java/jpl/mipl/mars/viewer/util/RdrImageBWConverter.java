/*
 * Reduces a JAI image to one band for black-and-white display. sRGB input is color-converted to
 * IHS and then reduced by a bandcombine. Other multi-band input goes straight to the bandcombine,
 * while single-band or null input passes through unchanged. The constructor picks the steps, and
 * getResult builds the operation chain on its first call and reuses it on later calls.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.image.BandCombineUtil;

public class RdrImageBWConverter
{
	protected RenderedOp _inputImage;
	/**
	 * True only for sRGB input, so IHS conversion always comes before any band extraction.
	 */
	boolean _performHsiConversion;
	boolean _performBandExtraction;
	
	protected ColorModel _ihsColorModel;
	protected ParameterBlockJAI _ihsPB;
	protected RenderedOp _ihsImage;
	protected ParameterBlockJAI _intPB;
	protected RenderedOp _intImage;
	
	public RdrImageBWConverter(RenderedOp input)
	{
		_inputImage = input;
		if (input == null)
		{
			_performHsiConversion = false;
			_performBandExtraction = false;
		}
		else if (input.getColorModel().getColorSpace().isCS_sRGB())
		{
			// Handle RGB input.
			_performHsiConversion = true;
			_performBandExtraction = true;
		}
		else if (input.getNumBands() == 1)
		{
			// Handle single band input.
			_performHsiConversion = false;
			_performBandExtraction = false;
		}
		else
		{
			// Handle non-RGB multi band: select first band.
			_performHsiConversion = false;
			_performBandExtraction = true;
		}
	}
	
	protected void createGraph()
	{		
		if (_performHsiConversion)
		{
			_ihsPB = new ParameterBlockJAI("colorconvert");
			// The target model is three opaque 8-bit byte components in the JAI IHS color space,
			// with no alpha.
			_ihsColorModel = new ComponentColorModel(
					IHSColorSpace.getInstance(),
					new int[] { 8, 8, 8 },
					false,
					false,
					Transparency.OPAQUE,
					DataBuffer.TYPE_BYTE);
	
			_ihsPB.setParameter("colorModel", _ihsColorModel);
			_ihsPB.setSource(_inputImage, 0);
			
			_ihsImage = JAI.create("colorconvert", _ihsPB);
		}
		else
		{
			// Without conversion, the band step works directly on the input image.
			_ihsImage = _inputImage;
		}
				
		if (_performBandExtraction)
		{
			int numBands = _ihsImage.getNumBands();
			
			_intPB = new ParameterBlockJAI("bandcombine");
			// The band count comes from the image after any conversion, so the matrix width
			// matches that image's band count.
			double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
			_intPB.setParameter("matrix", bandMatrix);
			_intPB.setSource(_ihsImage, 0);

			_intImage = JAI.create("bandcombine", _intPB);
		}
		else
		{
			_intImage = _ihsImage;
		}
	}
	
	/**
	 * Drops every reference so the JAI graph and its source can be released.
	 */
	public void nullify()
	{
		_intImage = null;
		_intPB = null;
		_ihsImage = null;
		_ihsPB = null;
		_ihsColorModel = null;
		_inputImage = null;
	}

	protected boolean shouldPerformConversion()
	{
		if (_performBandExtraction || _performHsiConversion)
		{
			return true;
		}
		return false;
	}
	
	public RenderedOp getResult()
	{
		if (shouldPerformConversion())
		{
			// A null _intImage means the graph has not been built yet, or was dropped by nullify.
			if (_intImage == null)
			{
				createGraph();
			}
			return _intImage;
		}
		else
		{
			return _inputImage;
		}
	}
}
