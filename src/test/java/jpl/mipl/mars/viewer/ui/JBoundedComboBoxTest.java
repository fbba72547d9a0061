package jpl.mipl.mars.viewer.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The history rules of the finder root and wildcard boxes.
 */
public class JBoundedComboBoxTest {

	@Test
	public void keepsNewestFirstUniqueAndBounded() {
		JBoundedComboBox box = new JBoundedComboBox();
		box.setSelectedItem("/data/a");
		box.setSelectedItem("/data/b");
		// The newest item is at index 0 and becomes the text.
		assertEquals("/data/b", box.getItemAt(0));
		assertEquals("/data/b", box.getText());

		// without unique entries an item selected again stays where it is
		box.setSelectedItem("/data/a");
		assertEquals(2, box.getItemCount());
		assertEquals("/data/b", box.getItemAt(0));

		// with unique entries it moves to the top, once
		box.setEnsureUniqueEnabled(true);
		box.setSelectedItem("/data/a");
		assertEquals(2, box.getItemCount());
		assertEquals("/data/a", box.getItemAt(0));

		// 40 distinct items overflow the bound. The oldest are dropped, and the newest stays
		// first.
		for (int i = 0; i < 40; i++)
			box.setSelectedItem("/data/" + i);
		assertEquals(JBoundedComboBox.DEFAULT_MAX_ITEMS, box.getItemCount());
		assertEquals("/data/39", box.getItemAt(0));
		assertEquals("/data/39", box.getText());
	}
}
