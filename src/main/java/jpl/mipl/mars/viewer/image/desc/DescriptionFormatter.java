package jpl.mipl.mars.viewer.image.desc;

/**
 * Formats an image description entry as text.  Fields are picked by number:
 * 2 general, 4 visualization, 8 overlay visualization, 16 controls,
 * 32 overlay controls, 64 default settings.
 */
public interface DescriptionFormatter
{
	/** Formats all fields of the entry. **/
	public String format(ImageDescriptionEntry entry);

	/** Formats the given fields of the entry. **/
	public String format(ImageDescriptionEntry entry, int[] fields);
}
