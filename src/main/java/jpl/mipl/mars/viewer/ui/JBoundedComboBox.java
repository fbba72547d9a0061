package jpl.mipl.mars.viewer.ui;

import javax.swing.JComboBox;

/**
 * An editable combo box that keeps a bounded history of the items selected
 * in it: each newly selected item is put at the top of the list, and the
 * oldest items beyond the bound are dropped.  With unique entries enabled,
 * selecting an item that is already in the list moves it to the top.
 */
public class JBoundedComboBox extends JComboBox {

	public static final int DEFAULT_MAX_ITEMS = 15;

	protected int maxItems = DEFAULT_MAX_ITEMS;
	protected boolean ensureUnique = false;
	/** true while the history is rearranged: no action events then */
	protected boolean adjusting = false;

	public JBoundedComboBox() {
		super();
		setEditable(true);
	}

	/**
	 * @param flag if true, an item selected again is moved to the top
	 * instead of being left where it is
	 */
	public void setEnsureUniqueEnabled(boolean flag) {
		ensureUnique = flag;
	}

	/**
	 * Selects the item and records it at the top of the history.
	 */
	public void setSelectedItem(Object item) {
		if (item != null && item.toString().length() > 0 && !adjusting) {
			int index = indexOf(item);
			if (index != 0 && (index < 0 || ensureUnique)) {
				adjusting = true;
				try {
					if (index > 0)
						removeItemAt(index);
					insertItemAt(item, 0);
					while (getItemCount() > maxItems)
						removeItemAt(getItemCount() - 1);
				} finally {
					adjusting = false;
				}
			}
		}
		super.setSelectedItem(item);
	}

	/**
	 * @return the text of the editor, or of the selected item when the
	 * box is not editable; never null
	 */
	public String getText() {
		Object value = isEditable() ? getEditor().getItem() : getSelectedItem();
		return (value == null) ? "" : value.toString();
	}

	protected int indexOf(Object item) {
		for (int i = 0; i < getItemCount(); i++) {
			if (item.equals(getItemAt(i)))
				return i;
		}
		return -1;
	}

	protected void fireActionEvent() {
		if (!adjusting)
			super.fireActionEvent();
	}
}
