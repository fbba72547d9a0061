/*
 * A command-line tool that prints product and image-type information from an ImageConfiguration.
 * run sorts the single argument into a help flag, a namespace-list flag, an image-type flag, or a
 * query of the form NS:PT, NS:, PT or nothing, and calls one query method for it. Each query
 * method builds Entry rows from the configuration and its ImageTypeLookup, then hands them to
 * formatEntries, which prints them as padded columns. Results go to standard output, and not-found
 * messages go to standard error. main must obtain the singleton configuration before it builds the
 * tool.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProductQueryTool {
	ImageConfiguration imageConfig;
	QueryUtil queryUtil;
	ImageTypeLookup imageTypeLookup;

	/**
	 * Splits a namespace from a product type, both in parsed queries and in printed names such as
	 * "NS:PT".
	 */
	public final static String SEPARATOR = ":";

	/**
	 * The lookup is fetched once here, and the QueryUtil wraps the same configuration, so all
	 * queries see one source.
	 */
	public ProductQueryTool(ImageConfiguration ic) {
		this.imageConfig = ic;
		this.imageTypeLookup = imageConfig.getImageLookup();
		queryUtil = new QueryUtil(imageConfig);
	}

	/**
	 * Lists every product type of one namespace in alphabetical order. An unknown namespace yields
	 * an empty array from QueryUtil, so the length test is what reports it, and no heading is
	 * printed in that case.
	 */
	protected void queryNamespace(String namespace) {
		String imgTpId = "";

		Entry entry;

		String[] prodTypes = queryUtil.getProductTypes(namespace);
		if (prodTypes == null || prodTypes.length == 0) {
			System.err.println("Namespace '" + namespace + "' not found.");
			return;
		}
		List<String> ptList = new ArrayList<String>();
		for (String pt : prodTypes) {
			ptList.add(pt);
		}
		Collections.sort(ptList);
		List<Entry> entries = new ArrayList<Entry>();
		for (String pt : ptList) {
			String imgId = "";
			try {
				// A lookup error is printed rather than thrown, so the listing goes on with the
				// remaining product types.
				imgTpId = imageConfig.getImageTypeId(namespace, pt);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String desc = imageTypeLookup.getImageDescription(imgTpId);

			entry = new Entry();

			entry.productType = pt;
			entry.imageType = imgTpId;
			entry.descr = desc;
			entry.misc = "";
			entries.add(entry);
		}
		System.out.println("Namespace " + namespace + ": ");
		formatEntries(entries);
	}

	/**
	 * Resolves a bare product type. If it is unique, one row shows the bare name. If the lookup
	 * throws with errno 2, there is one row per listed namespace, named "NS:PT". Any other lookup
	 * error leaves the list empty, which is reported as not found.
	 */
	protected void queryProductType(String productType) {
		List<Entry> entries;
		Entry entry;

		String imgTpId = "";
		String fulltype;
		String[] namespaces = null;
		String qPt = productType;

		entries = new ArrayList<Entry>();

		try {
			// A null namespace asks the configuration to search every namespace for this product
			// type.
			imgTpId = imageConfig.getImageTypeId(null, productType);
			if (imgTpId != null && !imgTpId.equals("")) {
				String desc = imageTypeLookup.getImageDescription(imgTpId);
				entry = new Entry();
				entry.productType = productType;
				entry.imageType = imgTpId;
				entry.descr = desc;

				entries.add(entry);
			}
		} catch (ImageTypeLookupException itlEx) {
			// errno 2: the product type exists in several namespaces
			if (itlEx.getErrno() == 2)
				namespaces = itlEx.getNamespaces();
		}
		if (namespaces != null) {
			for (String ns : namespaces) {
				fulltype = ns + ":" + qPt;
				try {
					imgTpId = imageConfig.getImageTypeId(ns, productType);
				} catch (ImageTypeLookupException itlExq) {
					itlExq.printStackTrace();
				}
				String desc = imageTypeLookup.getImageDescription(imgTpId);
				entry = new Entry();
				entry.productType = fulltype;
				entry.imageType = imgTpId;
				entry.descr = desc;

				entries.add(entry);
			}
		}
		// The list is never null here. Being empty covers both an empty or null id and a lookup
		// error other than errno 2.
		if (entries == null || entries.isEmpty()) {
			System.err.println("Product type '" + productType + "' not found.");
			return;
		}
		formatEntries(entries);
	}

	/**
	 * Prints a single row for a namespace-qualified product type. Only a null id is reported as
	 * missing.
	 */
	protected void queryFullProductType(String namespace, String productType) {
		Entry entry;

		String fulltype = namespace + SEPARATOR + productType;

		String imgTpId = "";
		try {
			imgTpId = imageConfig.getImageTypeId(namespace, productType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (imgTpId == null) {
			System.err.println("Could not find info on '" + fulltype + "'");
			return;
		}
		String desc = imageTypeLookup.getImageDescription(imgTpId);
		entry = new Entry();
		entry.productType = fulltype;
		entry.imageType = imgTpId;
		entry.descr = desc;

		List<Entry> entries = new ArrayList<Entry>();

		entries.add(entry);

		formatEntries(entries);
	}

	/**
	 * Prints every namespace in sorted order, each with its own heading, its sorted product types
	 * and a blank line after it. Each namespace's table is formatted on its own, so column widths
	 * can differ between namespaces.
	 */
	protected void queryAll() {
		Entry entry;
		List<Entry> entries;
		String imgTpId = "";
		String[] mns;
		List<String> nsList;
		List<String> ptList;

		mns = queryUtil.getMissionNamespaces();
		nsList = new ArrayList<String>();
		for (String ns : mns) {
			nsList.add(ns);
		}
		Collections.sort(nsList);
		for (String ns : nsList) {
			entries = new ArrayList<Entry>();
			System.out.println("Namespace " + ns + ": ");
			String[] prodTypes = queryUtil.getProductTypes(ns);

			ptList = new ArrayList<String>();
			for (String pt : prodTypes) {
				ptList.add(pt);
			}
			Collections.sort(ptList);
			for (String pt : ptList) {
				String imgId = "";
				try {
					imgTpId = imageConfig.getImageTypeId(ns, pt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				String desc = imageTypeLookup.getImageDescription(imgTpId);

				entry = new Entry();

				entry.productType = pt;
				entry.imageType = imgTpId;
				entry.descr = desc;
				entries.add(entry);
			}

			formatEntries(entries);
			System.out.println();
		}
	}

	/**
	 * Works in two passes. The first finds the widest value in each column and adds 2 for a gap.
	 * The second prints each row indented three spaces, in the order product, image type, misc,
	 * then the unpadded description. For example, if the longest product type is "EDR" (3
	 * characters), the format becomes "%-5s" and "EDR" prints as "EDR" followed by two spaces.
	 * productType and imageType must be non-null. A null misc prints as empty.
	 */
	protected void formatEntries(List<Entry> entries) {
		int maxProdSize = 0;
		int maxTypeSize = 0;
		int maxDescSize = 0;
		int maxMiscSize = 0;
		Entry entry;
		Iterator<Entry> it = entries.iterator();
		while (it.hasNext()) {
			entry = it.next();

			if (entry.productType.length() > maxProdSize)
				maxProdSize = entry.productType.length();
			if (entry.imageType.length() > maxTypeSize)
				maxTypeSize = entry.imageType.length();
			if (entry.descr != null && entry.descr.length() > maxDescSize)
				maxDescSize = entry.descr.length();
			if (entry.misc != null && entry.misc.length() > maxMiscSize)
				maxMiscSize = entry.misc.length();
		}
		maxProdSize += 2;
		maxTypeSize += 2;
		maxDescSize += 2;
		maxMiscSize += 2;
		String formatProdExpr = "%-" + maxProdSize + "s";
		String formatTypeExpr = "%-" + maxTypeSize + "s";
		String formatMiscExpr = "%-" + maxMiscSize + "s";
		String formatDescExpr = "%-" + maxDescSize + "s";

		for (it = entries.iterator(); it.hasNext();) {
			entry = it.next();

			String pLine = String.format(formatProdExpr, new Object[] { entry.productType });
			String iLine = String.format(formatTypeExpr, new Object[] { entry.imageType });
			String mLine = String.format(formatMiscExpr, new Object[] { entry.misc == null ? "" : entry.misc });
			String dLine = entry.descr;

			String line = pLine + iLine + mLine + dLine;

			System.out.println("   " + line);
		}
	}

	/**
	 * Returns {namespace, productType}. Null or "" gives {null, null}. "NS:" gives {"NS", null}.
	 * "NS:PT" gives {"NS", "PT"}. The split is at the first colon, so "A:B:C" gives {"A", "B:C"}.
	 * Text without a colon gives {null, text}. A lone ":" gives {"", null}.
	 */
	protected String[] parseQuery(String query) {
		String qNs = null;
		String qPt = null;
		int index;
		if (query == null || query.equals("")) {
			return new String[] { qNs, qPt };
		}
		if (query.contains(":")) {
			if (query.charAt(query.length() - 1) == SEPARATOR.charAt(0))
				qNs = query.substring(0, query.length() - 1);
			else {
				index = query.indexOf(":");
				qNs = query.substring(0, index);
				qPt = query.substring(index + 1, query.length());
			}
		} else {
			qPt = query;
		}
		return new String[] { qNs, qPt };
	}

	protected void showHelp() {
		// The runtime class is used, so a subclass prints its own name in the usage text.
		String fullclassname = getClass().getCanonicalName();
		String partclassname = getClass().getSimpleName();
		String invokeString = "$ java " + fullclassname;

		System.out.println(partclassname + " Usage: \n");
		System.out.println("  " + invokeString);
		System.out.println("  Displays product information for all mission namespaces");
		System.out.println("  ");
		System.out.println("  " + invokeString + " -missions");
		System.out.println("  Displays supported mission namespaces");
		System.out.println("  ");
		System.out.println("  " + invokeString + " MISSION:");
		System.out.println("  Displays product information for the specified mission namespace");
		System.out.println("  Note the required colon.");
		System.out.println("  ");
		System.out.println("  " + invokeString + " PRODUCT");
		System.out.println("  Displays information for the specified product across namespaces");
		System.out.println("  ");
		System.out.println("  " + invokeString + " MISSION:PRODUCT");
		System.out.println("  Displays information for the specified product and namespace");
		System.out.println("  ");
		System.out.println("  " + invokeString + " -help");
		System.out.println("  Displays this usage message");
		System.out.println("  ");
	}

	/**
	 * Prints the sorted namespaces, each with the separator appended, so a printed name can be
	 * passed back as the MISSION: form.
	 */
	protected void queryNamespaces() {
		String[] mns;
		List<String> nsList;

		mns = this.queryUtil.getMissionNamespaces();
		nsList = new ArrayList<String>();
		for (String ns : mns) {
			nsList.add(ns);
		}
		Collections.sort(nsList);
		System.out.println("Mission namespaces:");
		for (String ns : nsList) {
			ns = ns + SEPARATOR;
			System.out.println("  " + ns);
		}
	}

	/**
	 * Prints every image id with its quoted name and description, using placeholders when these
	 * are null. The header and dash rows are inserted at positions 0 and 1 before formatting, so
	 * they also count toward the column widths. The id goes in the productType column and the name
	 * in the imageType column.
	 */
	protected void queryImageTypes() {
		ImageTypeLookup lookup = this.imageConfig.getImageLookup();
		String[] ids = lookup.getImageIds();

		if (ids == null || ids.length == 0) {
			System.out.println("No Image Types Found.");
			return;
		}
		List<Entry> entries = new ArrayList<Entry>();
		Entry entry;
		for (String id : ids) {
			String name = lookup.getImageName(id);
			String desc = lookup.getImageDescription(id);
			if (name == null)
				name = "(no name)";
			else {
				name = "'" + name + "'";
			}
			if (desc == null)
				desc = "(no description)";
			else {
				desc = "'" + desc + "'";
			}
			entry = new Entry();

			entry.imageType = name;
			entry.productType = id;
			entry.descr = desc;
			entries.add(entry);
		}
		entry = new Entry();

		entry.productType = "Id";
		entry.imageType = "Name";
		entry.descr = "Description";
		entries.add(0, entry);
		entry = new Entry();

		entry.imageType = "---------------";
		entry.productType = "---------------";

		entry.descr = "---------------";
		entries.add(1, entry);
		formatEntries(entries);
	}

	/**
	 * Flags are matched without regard to case before any parsing. A null or empty query reaches
	 * parseQuery, gets {null, null} and falls through to queryAll.
	 */
	public void run(String query) {
		if (query != null && !query.equals("")) {
			if ((query.equalsIgnoreCase("-help")) || (query.equalsIgnoreCase("help"))) {
				showHelp();
				return;
			}

			if ((query.equalsIgnoreCase("-missions")) || (query.equalsIgnoreCase("-namespaces"))
					|| (query.equalsIgnoreCase("-mission")) || (query.equalsIgnoreCase("-namespace"))) {
				queryNamespaces();

				return;
			}
			if ((query.equalsIgnoreCase("-imagetype")) || (query.equalsIgnoreCase("-imagetypes"))
					|| (query.equalsIgnoreCase("-image")) || (query.equalsIgnoreCase("-images"))) {
				queryImageTypes();

				return;
			}
		}

		String[] queryParts = parseQuery(query);
		String qNamespace = queryParts[0];
		String qProductType = queryParts[1];

		// Order matters here: both parts give the full lookup, then namespace only, then product
		// type only, and neither part lists everything.
		if ((qNamespace != null) && (qProductType != null))
			queryFullProductType(qNamespace, qProductType);
		else if (qNamespace != null)
			queryNamespace(qNamespace);
		else if (qProductType != null) {
			queryProductType(qProductType);
		} else
			queryAll();
	}

	/**
	 * With no argument the query is null and everything is listed. With more than one argument the
	 * program exits with status 1.
	 */
	public static void main(String[] args) {
		String arg = null;
		if (args.length == 1)
			arg = args[0];
		else if (args.length > 1) {
			System.err.println("Too many args");
			System.exit(1);
		}
		// The singleton is constructed before its static getter is read. A null configuration ends
		// the program with status 1.
		new ImageConfigurationSingleton();
		ImageConfiguration ic = ImageConfigurationSingleton.getConfiguration();
		if (ic == null) {
			System.err.println("Could not create an instnace of ImageConfiguraiton.");
			System.exit(1);
		}

		ProductQueryTool tool = new ProductQueryTool(ic);
		tool.run(arg);
	}

	/**
	 * One printed table row. The field names label columns rather than their content, since
	 * queryImageTypes stores an id and a name in them.
	 */
	class Entry {
		String productType;
		String imageType;
		String misc;
		String descr;

		Entry() {
		}
	}
}
