package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * A panel of the product view that shows one product set (images or
 * meshes), one tab per product.
 */
public interface ProductSetPanel {

	/** Sets the product set to show; null clears the panel. */
	public void setProductSet(RdrProductSet newSet);

	/** @return the product set shown, or null */
	public RdrProductSet getProductSet();

	/** Selects the product at the given index, -1 for none. */
	public void setSelectedIndex(int index);

	/** @return the index of the selected product, or -1 */
	public int getSelectedIndex();

	/** Redraws the selected product. */
	public void refresh();

	/** Called when the panel becomes the visible product set. */
	public void activate();

	/** Called when another product set becomes visible. */
	public void deactivate();
}
