/*
 * Pairs a product type id with an untyped alias list and a nested alias holder.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.List;

public class ProductTypeEntry {
	protected String typeId;
	protected List aliasList;

	class AliasEntry {
		String name;

		public AliasEntry(String name) {
		}
	}
}
