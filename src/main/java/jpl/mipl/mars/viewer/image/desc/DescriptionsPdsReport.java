package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.image.config.QueryUtil;

/**
 * Writes a plain-text report of image descriptions for each mission namespace, listing the product
 * types of each image type.
 */
public class DescriptionsPdsReport extends DescriptionsSimpleReport
{
   
    protected ImageConfiguration imageConfig;
    ImageTypeLookup imageLookup;
	protected QueryUtil queryUtil;
	protected StringBuffer buffer;
    protected boolean simpleProductList = false;
    
	public DescriptionsPdsReport(List<String> fields) {
        super(fields);
        imageConfig = ImageConfigurationSingleton.getConfiguration();
        imageLookup = imageConfig.getImageLookup();
		queryUtil = new QueryUtil(imageConfig);
	}

	public void write(ImageDescriptions descriptions) {
		buffer = new StringBuffer();

		QueryUtil queryUtil = new QueryUtil(imageConfig);
		String[] namespaces = queryUtil.getMissionNamespaces();

        for (String namespace : namespaces) {
            processMission(descriptions, namespace);
        }

		// The whole report is built first and printed to standard output in one call.
		System.out.println(buffer.toString());

	}

	protected void processMission(ImageDescriptions descriptions, String mission) {
		buffer.append("*****************************************************\n");
		buffer.append("MISSION: ").append(mission).append("\n\n");

		imageConfig.getProductContext(mission);
		Map<String, List<String> > lookup = queryUtil.getProductTypesForAllImageTypes(mission);

		doStuff(descriptions, lookup, mission);
	}

	protected void doStuff(ImageDescriptions descriptions, Map<String, List<String> > lookup, String mission)  {
		String[] descIds = descriptions.getIds();
        for (String descId : descIds) {
            ImageDescriptionEntry entry = descriptions.getImageDescription(descId);
            List<String> productTypes = lookup.get(descId);
            // Image types with no product types for this mission are left out of the report.
            if (productTypes != null) {
                // Sorts in place, so the list held in lookup is reordered as well.
                Collections.sort(productTypes);
                writeEntry(entry, productTypes, mission);
                buffer.append("\n\n");
            }
        }
	}

	protected void writeEntry(ImageDescriptionEntry entry, List<String> productTypes, String mission) {

		String imgid = entry.getId();
		String general = entry.getDescription();
		String vis_std = entry.getVsualizationStandard();
		String vis_ovr = entry.getVsualizationOverlay();
		String ctl_std = entry.getControlsStandard();
		String ctl_ovr = entry.getControlsOverlay();
		String dft_set = entry.getDefaultSettings();

		String products = productTypes.toString();
		// List.toString gives "[A, B]", so this strips the brackets to leave "A, B"; an empty list
		// gives "".
		products = products.substring(1, products.length()-1);

		writeGeneral(imgid, general, vis_std, vis_ovr);
		// Settings are written only when they are non-null and non-empty.
		if (dft_set != null && !dft_set.isEmpty()) { writeSettings(dft_set); };

        // simpleProductList starts false, so by default products are grouped by their description.
        if (simpleProductList) {
            writeProducts(products);
        } else {
		    writeProductsDescription(productTypes, mission, imgid);
        }


	}

    protected void writeGeneral(String id, String desc, String visual, String overlay) {

		// A null description is written as no description lines.
		String[] dLines = breakLines(desc == null ? "" : desc);
		dLines = removeEmpty(dLines);

        String visOrOverlay = visual;
        if (overlay != null) {
            visOrOverlay = overlay;
        }

		String[] vLines = breakLines(visual == null ? "" : visual);
		vLines = removeEmpty(vLines);

		// Lowercases the first character so the text reads as the continuation of "visualized as
		// ...".
		makeFirstCharFirstLineLower(vLines);

		ImageTypeLookup itl = imageConfig.getImageLookup();
		String imageName = itl.getImageName(id);

        StringBuffer temp = new StringBuffer();

        temp.append("").append(imageName).append(": ");
        //write non-empty description lines
        for (int i = 0; i < dLines.length; i++) {
            String line = dLines[i];
            writeLineToBuffer(temp, line);
        }

		//connector tag
        temp.append(" ");
        temp.append("The extras for this RDR are visualized as ");

		// With an overlay, the sentence describes the standard view in brackets and then the
		// overlay.
		if (overlay != null) {
			String[] oLines = breakLines(overlay);
			oLines = removeEmpty(oLines);
			makeFirstCharFirstLineLower(oLines);

			temp.append("taking the original representation [");

			  //write non-empty standard vis lines
			  for (int i = 0; i < vLines.length; i++)
			  {
			    String line = vLines[i];
                writeLineToBuffer(temp, line);
                temp.append(" ");
			  };
              // Each vis line is followed by a space, so this deletes the last character of the
              // final line and keeps the space, e.g. "shown in gray. " becomes "shown in gray "
              // before "]" is added.
              temp.deleteCharAt(temp.length()-2); //drop the character before the trailing space

			  temp.append("] and then further making it ");

			  //write non-empty overlay vis lines
			  for (int i = 0; i < oLines.length; i++)
			  {
			    String line = oLines[i];
                writeLineToBuffer(temp, line);
                temp.append(" ");
			  };

		} else {
			  for (int i = 0; i < vLines.length; i++) {
                String line = vLines[i];
                writeLineToBuffer(temp, line);
                temp.append(" ");
			  };
		}

        // Wraps at 76 characters; blank wrapped lines are not written.
        String[] fixedLen = fixLength(temp.toString(), 76);
        for (int i = 0; i < fixedLen.length; i++) {
            String line = fixedLen[i];
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                buffer.append("").append(line).append("\n");
            }
        }

    }

    /** Writes a non-empty line; a line starting with ':' is written on a new line without the ':'. */
    protected void writeLineToBuffer(StringBuffer buffer, String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        // A leading ':' marks a line that must start on its own line; fixLength later breaks the
        // text at the added newline.
        if (line.startsWith(":")) {
            line = line.substring(1);
            buffer.append("\n").append(line);
        } else {
            buffer.append("").append(line).append("");
        }
    }


	protected void writeVis(String text)
	{
	  String[] lines = breakLines(text);
	  lines = removeEmpty(lines);
	  makeFirstCharFirstLineLower(lines);
	  // Needs at least one non-blank line in text, otherwise lines[0] does not exist.
	  buffer.append("Visualized as ").append(lines[0]).append("\n");
	  for (int i = 1; i < lines.length; i++) {
		String line = lines[i];
		String trimmed = line.trim();
		if (!trimmed.isEmpty()) {
          buffer.append("").append(line).append("\n");
		}
	  };
	};

	protected void writeVisOver(String text)
	{
	  String[] lines = breakLines(text);
	  lines = removeEmpty(lines);
	  makeFirstCharFirstLineLower(lines);
	  // Needs at least one non-blank line in text, otherwise lines[0] does not exist.
	  buffer.append("When overlaid on top of a image background, the product is visualized as \n").append(lines[0]).append("\n");
	  for (int i = 1; i < lines.length; i++)
	  {
	    String line = lines[i];
		String trimmed = line.trim();
		if (!trimmed.isEmpty()) {
          buffer.append("").append(line).append("\n");
		}
	  };
	};

	protected void writeSettings(String text)
	{
	  String[] lines = breakLines(text);
	  lines = removeEmpty(lines);
	  for (int i = 0; i < lines.length; i++)
	  {
	    String line = lines[i];
		String trimmed = line.trim();
		if (!trimmed.isEmpty()) {
          buffer.append("").append(line).append("\n");
		}
	  };
	};

	protected void writeProducts(String text)
	{
      String fullText = "Product Type Identifiers: " + text;
      String[] parts = fixLength(fullText, 75);
      for (String part : parts) {
        buffer.append(part).append("\n");
      };
	};

	/**
     * This method does NOT throw exceptions. This method checks the product descriptions of the configuration for data set specific descriptions (if exist) for the
     * image type.  A boolean flag can be passed in to activate or deactivate the use of the description in the image configuration file when
     * no product (i.e. data set) specific description exists. Returns null when no description can be returned.
     */
    protected String findProductDescription(String namespace, String productType, String imageTypeId, boolean useImageDescIfProdDescNotAvailable) {
        String desc = null;

        try {
            desc = imageConfig.getProductDescription(namespace, productType);
        } catch (ImageTypeLookupException itlEx) {
            desc = null;
        }

        // Falls back to the image type description only when the flag is set; otherwise null is
        // returned.
        if ((desc == null) && useImageDescIfProdDescNotAvailable) {

            desc = imageLookup.getImageDescription(imageTypeId);
        }

        return desc;
    }

    /**
     * This method does NOT throw exceptions. This method retrieves a description of an image type from the image configuration file.
     */
    protected String getImageDescriptionFromConfig(String imageTypeId)
    {
        String desc = null;

        desc = imageLookup.getImageDescription(imageTypeId);

        return desc;
    }

    /**
     * This method does NOT throw exceptions. This method retrieves the default image type's identifier associated
     *  with imageTypeId [an image's recognized type].
     */
    protected String getDefaultProductType(String imageTypeId)
    {
        String prodtype = null;

        prodtype = imageLookup.getDefaultType(imageTypeId);

        return prodtype;
    }


    /** Writes a description for each product that has a different description. */
    protected void writeProductsDescription(List<String> productIds, String mission, String imageTypeId) {
        buffer.append("Product Type Identifiers: ").append("\n");
        // group all products with the same description
        Map <String, List <String> > descToProductIdMap = new HashMap <String, List <String> >();
        List <String> productsWithSameDesc = new ArrayList <String>();
        String defaultDescription = "";

        // Need a collection of description to products id (1 to n mapping because of possibly same descriptions).
        //   Iterate through the set
        for (String prodId : productIds) {
          // never fall back to the image description from config
          String curDesc = findProductDescription(mission, prodId, imageTypeId, false);
          // Products without a description for this mission are grouped under the empty-string
          // key.
          if (curDesc == null) {
            curDesc = defaultDescription;
          }
          productsWithSameDesc = descToProductIdMap.get(curDesc);
          if (productsWithSameDesc == null) {
            productsWithSameDesc = new ArrayList <String>();
            descToProductIdMap.put(curDesc, productsWithSameDesc);
          }
          // A product id listed twice appears only once in its group.
          if (!productsWithSameDesc.contains(prodId)) {
            productsWithSameDesc.add(prodId);
          }
        }

        // Keys come from a HashMap, so the description groups are written in no fixed order.
        List <String> descKeys = new ArrayList <String>(descToProductIdMap.keySet());

        for (String descKey : descKeys) {
            List <String> p = descToProductIdMap.get(descKey);
            if (p != null && (!p.isEmpty())) {
                String productsListStr = p.toString();
                productsListStr = productsListStr.substring(1, productsListStr.length()-1);

                // We recognized this as a default/unknown product description group, now rename it
                if (defaultDescription.equals(descKey)) {
                    // The default group key holds a newline, so after the product list fixLength
                    // starts a new "Product Type Identifiers: " line, e.g. "+ A, B: \nProduct Type
                    // Identifiers: ".
                    descKey = "\nProduct Type Identifiers: ";
                }

                // The description then products line
                boolean descriptionThenProducts = false;
                String superDescStr = descriptionThenProducts ? (descKey + ": " + productsListStr) :
                  (productsListStr + ": " + descKey);
                String listBeginner = "+ ";
                superDescStr = listBeginner + superDescStr;

                String[] parts = fixLength(superDescStr, 75);
                for (String part : parts) {
                  buffer.append(" ").append(part).append("\n");
                };
            }
        }
    }


	protected String[] removeEmpty(String[] lines) {
		List<String> list = new ArrayList<String>();
        for (String line : lines) {
            // Blank lines are dropped, but kept lines keep their own leading and trailing spaces.
            String tline = line.trim();
            if (!tline.isEmpty()) {
                list.add(line);
            }
        }
		String[] rVal = new String[0];
		rVal = list.toArray(rVal);
		return rVal;
	}

	protected void makeFirstCharFirstLineLower(String[] lines) {
		if (lines.length == 0) {
			return;
		}
		// The first line is stored back trimmed, even when it is blank.
		String line1 = lines[0].trim();
		if (!line1.isEmpty()) {
			line1 = line1.substring(0, 1).toLowerCase() + line1.substring(1);
		}
		lines[0] = line1;
	}

    /* This method will try to fix length of each line to length passed in. */
    protected String[] fixLength(String text, int length) {
      String[] fixed = new String[0];

      // Traverse String for each seperate line (\n)
      String[] lines = text.split("\\r?\\n");
      List <String> linearray = new ArrayList <String>();
      for (int i = 0; i < lines.length; i++) {
        String lineSeg = lines[i];
        String parts[] = lineSeg.split(" ");
        String line = "";
        // First separate by each word (space)
        for (String part : parts) {
          if (line.length() + part.length() > length) {
            linearray.add(line);
            line = "";
          }
          // Every entry keeps a trailing space; the text before it holds at most length
          // characters, except that a single word longer than length is never split.
          line += part + " ";
        } // end for each word in lineSeg
        if (! line.isEmpty()) {
          linearray.add(line);
        }
        // After every segment except the first, an empty entry is added, giving a blank line
        // between later segments.
        if (i > 0) {
          linearray.add("");
        }
      } // End for each lineSeg in line
      fixed = linearray.toArray(fixed);
      return fixed;
    }



	public static void main(String[] args) {

		String inputFile = getSourceFile(args);
		List<String> fieldList = DescriptionsSimpleReport.parseFieldList(args);

		File configFile = new File(inputFile);
		ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
		builder.build(configFile);

		ImageDescriptions descrs = builder.getImageDescriptions();
		DescriptionsPdsReport formatter = new DescriptionsPdsReport(fieldList);
		formatter.write(descrs);

	}
}
