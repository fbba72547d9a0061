/*
 * Renders a description entry as plain text. Each selected, non-null field becomes a heading line,
 * then its non-blank lines with a tab before each, then a blank line. A field is selected when its
 * code from ALL_FIELDS appears in the caller's array. The output order comes from ALL_FIELDS, not
 * from the caller's array.
 */
package jpl.mipl.mars.viewer.image.desc;

public class DescriptionBasicFormatter implements DescriptionFormatter
{
	// DEFAULT fields always in this order
	static int[] ALL_FIELDS = { 2, 4, 16, 8, 32, 64 };

	public DescriptionBasicFormatter() {
	}
    
    public String format(ImageDescriptionEntry entry) {
		return format(entry, ALL_FIELDS);
    }
    
    public String format(ImageDescriptionEntry entry, int[] fields) {
        StringBuffer buffer = new StringBuffer();
        writeEntry(entry, fields, buffer);
        // Drops one trailing newline so the text ends at the last field's final line. For example,
        // a lone General value "a" builds "General:\n\ta\n\n" and returns "General:\n\ta\n". If no
        // field is printed the buffer stays empty, and the length check keeps charAt from running.
        int lastNewlinePosition = buffer.length()-1;
        if (lastNewlinePosition >= 0 && buffer.charAt(lastNewlinePosition) == '\n') {
            buffer.deleteCharAt(lastNewlinePosition);
        }
        return buffer.toString();
    }
    
	protected boolean fieldIncluded(int field, int[] fields) {
		boolean found = false;
		for (int i = 0; i < fields.length && !found; i++) {
			if (fields[i] == field) {
				found = true;
			}
		}
		return found;
	}

	protected void writeEntry(ImageDescriptionEntry entry, int[] fields, StringBuffer buffer) {

		String imgid = entry.getId();
		String general = entry.getDescription();
		String vis_std = entry.getVsualizationStandard();
		String vis_ovr = entry.getVsualizationOverlay();
		String ctl_std = entry.getControlsStandard();
		String ctl_ovr = entry.getControlsOverlay();
		String dft_set = entry.getDefaultSettings();

		String fieldNames[] = new String[] {"General", "Visualization",
                "Controls", "Overlay", "Overlay Ctrls", "Default Settings"};

		String fieldValues[] = new String[] {general, vis_std, ctl_std, vis_ovr,
                ctl_ovr, dft_set};

		// Index i pairs ALL_FIELDS[i] with fieldNames[i] and fieldValues[i], so the three arrays
		// must keep the same length and order.
		for (int i = 0; i < fieldNames.length; i++) {
			int fId = ALL_FIELDS[i];
			if (fieldIncluded(fId, fields)) {
				String name = fieldNames[i];
                String value = fieldValues[i];
                if (value != null)  {
                    writeField(name, value, buffer);
                }
			}
		}
	}

	protected void writeField(String fieldName, String fieldText, StringBuffer buffer) {
        if (fieldText == null) {
            return;
        }
		String[] lines = breakLines(fieldText);
		buffer.append(fieldName).append(":\n");
        for (String line: lines) {
			String trimmed = line.trim();
			// Whitespace-only lines are dropped, but kept lines are written untrimmed so their
			// indentation survives.
			if (!trimmed.isEmpty()) {
				buffer.append("\t").append(line).append("\n");
			}
		}
        buffer.append("\n");
	}

	protected String[] breakLines(String text) {
		// Splits on runs of CR and LF, so "a\r\n\r\nb" yields two lines. A leading line break
		// yields an empty first element, which writeField skips.
		return text.split("[\\r\\n]+");
	}

}
