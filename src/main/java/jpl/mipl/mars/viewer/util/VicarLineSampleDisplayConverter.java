package jpl.mipl.mars.viewer.util;

//------------------------------------------------------------------------------
/**
 * Converts between display coordinate system and image coordinate
 * system.
 * In VICAR, the converter works simply as shown below:
 * Display sample = image sample + FROM_IMG_TO_DIS_SAMP
 * Display line = image line + FROM_IMG_TO_DIS_LINE
 * Note in the case of VICAR, this works backwards when going from 
 * display to image coordinates.
 * 
 */
public class VicarLineSampleDisplayConverter
	implements LineSampleDisplayConverter
{
	public final static int FROM_IMG_TO_DIS_SAMP = 1;
	public final static int FROM_IMG_TO_DIS_LINE = 1;
	
	/**
	 * Gets the display sample of the given image sample.
	 */
	@Override
	public int getSampleFromImageToDisplay(int imageSample)
	{
		if (imageSample == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		return (imageSample + FROM_IMG_TO_DIS_SAMP);
	}

	/**
	 * Gets the display line of the given image line.
	 */
	@Override
	public int getLineFromImageToDisplay(int imageLine)
	{
		if (imageLine == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		return (imageLine + FROM_IMG_TO_DIS_LINE);
	}

	/**
	 * Gets the image sample of the given display sample.
	 */
	@Override
	public int getSampleFromDisplayToImage(int displaySample)
	{
		if (displaySample == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		return (displaySample - FROM_IMG_TO_DIS_SAMP);
	}

	/**
	 * Gets the image line of the given display line.
	 */
	@Override
	public int getLineFromDisplayToImage(int displayLine)
	{
		if (displayLine == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		return (displayLine - FROM_IMG_TO_DIS_LINE);
	}
		
} // end class VicarLineSampleDisplayConverter
