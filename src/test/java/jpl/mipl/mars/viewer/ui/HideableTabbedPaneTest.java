/*
 * Walks one pane through both single-tab policies. Under HIDE_SINGLE_TAB a lone tab's component
 * sits in the pane without an inner JTabbedPane, and a second tab brings one in. Selection changes
 * fire the change listeners. Under SHOW_SINGLE_TAB even a single tab gets an inner JTabbedPane.
 */
package jpl.mipl.mars.viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The product view's tab rules: a lone product set shows without its tab
 * when EDRs are grouped (single tab policy 1), with tabs otherwise.
 */
public class HideableTabbedPaneTest {

	@Test
	public void hidesLoneTabOnlyWithHidePolicy() {
		HideableTabbedPane pane = new HideableTabbedPane();
		AtomicInteger changes = new AtomicInteger();
		pane.addChangeListener(e -> changes.incrementAndGet());
		pane.setSingleTabPolicy(HideableTabbedPane.HIDE_SINGLE_TAB);

		JLabel left = new JLabel("left");
		pane.addTab("L-Full", left);
		assertEquals(1, pane.getTabCount());
		assertEquals(0, pane.getSelectedIndex());
		assertFalse(pane.getComponent(0) instanceof JTabbedPane);
		// The label's parent is a wrapper whose parent is the pane, so a lone tab still sits one
		// container below the pane.
		assertTrue(left.getParent().getParent() == pane);
		assertTrue(changes.get() > 0);

		pane.addTab("R-Full", new JLabel("right"), "right eye");
		// With two tabs, the pane's first child is a JTabbedPane that holds both titles in the
		// order they were added.
		JTabbedPane tabs = (JTabbedPane) pane.getComponent(0);
		assertEquals(2, tabs.getTabCount());
		assertEquals("L-Full", tabs.getTitleAt(0));

		int before = changes.get();
		pane.setSelectedIndex(1);
		assertEquals(1, pane.getSelectedIndex());
		assertTrue(changes.get() > before);

		pane.setSelectedIndex(-1);
		// Index -1 leaves nothing selected.
		assertFalse(pane.isSelected());

		// The tabs are removed before the policy changes, so the next addTab is laid out under the
		// new policy.
		pane.removeAllTabs();
		pane.setSingleTabPolicy(HideableTabbedPane.SHOW_SINGLE_TAB);
		pane.addTab("Empty", new JLabel("empty"));
		assertTrue(pane.getComponent(0) instanceof JTabbedPane);
	}
}
