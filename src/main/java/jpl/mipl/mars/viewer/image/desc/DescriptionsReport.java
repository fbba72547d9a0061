package jpl.mipl.mars.viewer.image.desc;

/**
 * A report that writes the image descriptions (to standard output).
 */
public interface DescriptionsReport
{
	public void write(ImageDescriptions descriptions);
}
