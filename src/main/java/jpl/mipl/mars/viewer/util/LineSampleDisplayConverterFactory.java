package jpl.mipl.mars.viewer.util;

/**
 * Gives the line/sample display converter of the application: coordinates
 * are shown the VICAR way, counting from 1.
 */
public class LineSampleDisplayConverterFactory
{
	private static LineSampleDisplayConverter _converter = null;

	public static synchronized LineSampleDisplayConverter get()
	{
		if (_converter == null)
		{
			_converter = new VicarLineSampleDisplayConverter();
		}
		return _converter;
	}
}
