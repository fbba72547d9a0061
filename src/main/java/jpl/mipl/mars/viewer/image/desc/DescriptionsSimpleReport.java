/*
 * Command-line tool that loads image descriptions from a config file and prints each entry to
 * standard output, limited to the field codes given as arguments. main takes the input file and
 * the field codes from the same argument array and stops if help was asked for. It then builds the
 * descriptions with ImageDescriptionBuilder and passes them to an instance whose field list drives
 * isFieldIncluded. ALLOWABLE_LIST is filled from FIELDS when the class loads.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  Writes descriptions to command line as a simple listing.
 *  following the structure of the config file.
 *  <br><br>
 *  <code>
 *  /opt/mars/java/bin/java jpl.mipl.mars.viewer.image.desc.DescriptionsSimpleReport gen ctrl
 *  </code>
 *
 */
public class DescriptionsSimpleReport implements DescriptionsReport
{
	public static final String FIELD_GENERAL = "gen";
	public static final String FIELD_VISUAL = "vis";
	public static final String FIELD_OVERLAY_VISUAL = "ovis";
	public static final String FIELD_CONTROLS = "ctrl";
	public static final String FIELD_OVERLAY_CONTROLS = "octrl";
	public static final String FIELD_SETTINGS = "set";
	public static final String FIELD_ALL = "all";

	public static final String[] FIELDS =
		{ FIELD_GENERAL, FIELD_VISUAL, FIELD_OVERLAY_VISUAL,
			FIELD_CONTROLS, FIELD_OVERLAY_CONTROLS,
			FIELD_SETTINGS, FIELD_ALL };


    public static void main(String[] args) {

		String inputFile = getSourceFile(args);
		List<String> fieldList = parseFieldList(args);
		// A null list means usage was printed, so no file is read.
		if (fieldList == null) {
			return;
		}

		File configFile = new File(inputFile);
		ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
		builder.build(configFile);

		ImageDescriptions descrs = builder.getImageDescriptions();
		DescriptionsSimpleReport formatter = new DescriptionsSimpleReport(fieldList);
		formatter.write(descrs);

    }

	private static String SOURCE_FILE = "C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\image\\desc\\image_descriptions.xml";

	protected List<String> fieldList;

	/**
	 * Filled by the static block below. Static initializers run in textual order and that block
	 * comes after the FIELDS initializer, so FIELDS is already set when initStatic reads it.
	 */
	protected static List<String> ALLOWABLE_LIST;


	static {
		initStatic();
	}

	/**
	 * With no list given, every field is printed.
	 */
	public DescriptionsSimpleReport() {
		this.fieldList = new ArrayList<String>();
		fieldList.add(FIELD_ALL);
	}

	public DescriptionsSimpleReport(List<String> fieldList) {
		this.fieldList = fieldList;
	}

	protected static void initStatic() {
		ALLOWABLE_LIST = new ArrayList<String>();
        for (String field : FIELDS) {
            ALLOWABLE_LIST.add(field);
        }
	}

	protected boolean isFieldIncluded(String field) {
		if (field == null) {
			return false;
		} else if (fieldList.contains(FIELD_ALL)) {
			return true;
		} else if (fieldList.contains(field)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the absolute path of the first argument that names an existing regular file, or else
	 * the built-in default path. The same arguments are also read as field codes, but a path
	 * matches no code and so adds no field to the output.
	 */
	public static String getSourceFile(String[] args) {
		String defaultFile = SOURCE_FILE;
		if (args.length == 0) {
			return defaultFile;
		}
        for (String arg : args) {
            File file = new File(arg);
            if (file.isFile() && file.exists()) {
                return file.getAbsolutePath();
            }
        }
		return defaultFile;
	}

	/**
	 *  Return a list of fields to include in the descriptions from the
     *  arguments.
	 *
	 *@param  args  The arguments passed to main method
	 *@return       List of fields, null if asked for help
	 */
	public static List<String> parseFieldList(String[] args) {
		List<String> fields = new ArrayList<String>();
		// No arguments means all fields, the same as the no-argument constructor.
		if (args.length == 0) {
			args = new String[] {FIELD_ALL};
		}
        for (String arg : args) {
            // Help is matched case-insensitively and ends parsing at once, even after other codes,
            // so main prints only the usage text.
            if (arg.equalsIgnoreCase("help") || arg.equalsIgnoreCase("-help")) {
                printUsage();
                return null;
            } else {
                fields.add(arg);
            }
        }
        for (String arg : args) {
            if (ALLOWABLE_LIST.contains(arg)) {
                fields.add(arg);
            }
        }
		return fields;
	}

	public static void printUsage() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Argument fields: ");

		buffer.append("  ").append(FIELD_GENERAL).append(" : general description").append("\n");
		buffer.append("  ").append(FIELD_VISUAL).append(" : standard visualization").append("\n");
		buffer.append("  ").append(FIELD_OVERLAY_VISUAL).append(" : overlay visualization").append("\n");
		buffer.append("  ").append(FIELD_CONTROLS).append(" : standard controls").append("\n");
		buffer.append("  ").append(FIELD_OVERLAY_CONTROLS).append(" : overlay controls").append("\n");
		buffer.append("  ").append(FIELD_SETTINGS).append(" : default settings").append("\n");
		buffer.append("      OR    \n");
		buffer.append("  ").append(FIELD_ALL).append(" : all fields").append("\n");

		// Usage goes to standard error, keeping it apart from the report on standard output.
		System.err.println(buffer.toString());
	}

	public void write(ImageDescriptions descriptions) {
		StringBuffer buffer = new StringBuffer();

		// Entries print in the order getIds returns them and are collected in one buffer that a
		// single println writes.
		String[] ids = descriptions.getIds();
        for (String id : ids) {
            ImageDescriptionEntry entry = descriptions.getImageDescription(id);
            writeEntry(entry, buffer);
        }

		System.out.println(buffer.toString());

	}

	protected void writeEntry(ImageDescriptionEntry entry, StringBuffer buffer) {

		String imgid = entry.getId();
		String general = entry.getDescription();
		String vis_std = entry.getVsualizationStandard();
		String vis_ovr = entry.getVsualizationOverlay();
		String ctl_std = entry.getControlsStandard();
		String ctl_ovr = entry.getControlsOverlay();
		String dft_set = entry.getDefaultSettings();


		buffer.append("Image type id: ").append(imgid).append("\n\n");

		// The three arrays are paired by index, so fields always print as General, Visualization,
		// Controls, Overlay, Overlay Ctrls, Default Settings, whatever the argument order.
		// FIELD_OVERLAY_VISUAL sits at index 3 to match "Overlay".
		String fieldIds[] = new String[] {FIELD_GENERAL, FIELD_VISUAL,
            FIELD_CONTROLS, FIELD_OVERLAY_VISUAL, FIELD_OVERLAY_CONTROLS,
            FIELD_SETTINGS};

		String fieldNames[] = new String[] {"General", "Visualization",
                "Controls", "Overlay", "Overlay Ctrls", "Default Settings"};

		String fieldValues[] = new String[] {general, vis_std, ctl_std, vis_ovr,
                ctl_ovr, dft_set};

		for (int i = 0; i < fieldNames.length; i++)
		{
			String fId = fieldIds[i];
			String name = fieldNames[i];
            String value = fieldValues[i];
            // Both checks must pass: an included field with a null value prints nothing, not even
            // its heading.
            if (isFieldIncluded(fId) && value != null)  {
                writeField(name, value, buffer);
            }
		}

		// Every entry ends with a dashed separator, even one with no printed fields, so the output
		// shows at least the id line for it.
		buffer.append("\n");
		buffer.append("-----------------------------------------------------------------");
		buffer.append("\n\n");
	}

	protected void writeField(String fieldName, String fieldText,
        StringBuffer buffer)
	{
        if (fieldText == null) {
            return;
        }
		// Splitting on runs of CR and LF, together with the whitespace check below, removes blank
		// lines. Kept lines stay untrimmed after the tab.
		String[] lines = breakLines(fieldText);
		buffer.append(fieldName).append(":\n");
        for (String line : lines) {
			String trimmed = line.trim();
			if (!trimmed.isEmpty()) {
				buffer.append("\t").append(line).append("\n");
			}
        }
        buffer.append("\n");
	}

	protected String[] breakLines(String text) {
		return text.split("[\\r\\n]+");
	}

}
