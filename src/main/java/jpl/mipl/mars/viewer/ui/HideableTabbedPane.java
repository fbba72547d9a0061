package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane whose tab strip can be hidden when it holds a single tab.
 * With single tab policy HIDE_SINGLE_TAB, a lone tab's component is shown
 * without its tab; as soon as a second tab is added, all tabs are shown.
 * Tab indices, selection and change events behave as in a JTabbedPane.
 */
public class HideableTabbedPane extends JPanel {

	/** Always show the tab strip. */
	public static final int SHOW_SINGLE_TAB = 0;
	/** Hide the tab strip while there is only one tab. */
	public static final int HIDE_SINGLE_TAB = 1;

	protected JTabbedPane tabbedPane;
	protected JPanel singlePanel;
	protected List<Component> components = new ArrayList<Component>();
	protected List<String> titles = new ArrayList<String>();
	protected List<String> tips = new ArrayList<String>();
	protected int singleTabPolicy = SHOW_SINGLE_TAB;
	protected boolean tabsHidden = false;
	/** selected index while the tab strip is hidden (0 or -1) */
	protected int hiddenSelection = -1;

	public HideableTabbedPane() {
		super(new BorderLayout());
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				if (!tabsHidden)
					fireStateChanged();
			}
		});
		singlePanel = new JPanel(new BorderLayout());
		super.add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * @param policy SHOW_SINGLE_TAB or HIDE_SINGLE_TAB
	 */
	public void setSingleTabPolicy(int policy) {
		if (policy == singleTabPolicy)
			return;
		singleTabPolicy = policy;
		relayout();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		ChangeEvent ce = new ChangeEvent(this);
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (int i = 0; i < listeners.length; i++)
			listeners[i].stateChanged(ce);
	}

	public void addTab(String title, Component comp) {
		addTab(title, comp, null);
	}

	public void addTab(String title, Component comp, String tip) {
		components.add(comp);
		titles.add(title);
		tips.add(tip);
		if (shouldHideTabs() || tabsHidden)
			relayout();
		else
			tabbedPane.addTab(title, null, comp, tip);
	}

	/** Adds a tab titled by the component's name. */
	public Component add(Component comp) {
		addTab(comp.getName(), comp);
		return comp;
	}

	public void removeAllTabs() {
		components.clear();
		titles.clear();
		tips.clear();
		relayout();
	}

	public int getTabCount() {
		return components.size();
	}

	public void setComponentAt(int index, Component comp) {
		components.set(index, comp);
		if (tabsHidden) {
			singlePanel.removeAll();
			singlePanel.add(comp, BorderLayout.CENTER);
			singlePanel.revalidate();
			singlePanel.repaint();
		} else {
			tabbedPane.setComponentAt(index, comp);
		}
	}

	public int getSelectedIndex() {
		return tabsHidden ? hiddenSelection : tabbedPane.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		if (!tabsHidden) {
			tabbedPane.setSelectedIndex(index);
			return;
		}
		int newSelection = (index == 0) ? 0 : -1;
		if (newSelection != hiddenSelection) {
			hiddenSelection = newSelection;
			fireStateChanged();
		}
	}

	/**
	 * @return true if a tab is selected
	 */
	public boolean isSelected() {
		return getSelectedIndex() >= 0;
	}

	protected boolean shouldHideTabs() {
		return singleTabPolicy == HIDE_SINGLE_TAB && components.size() == 1;
	}

	/**
	 * Puts the components either in the tabbed pane or, for a lone
	 * hidden tab, directly in this panel.
	 */
	protected void relayout() {
		boolean hide = shouldHideTabs();
		boolean wasHidden = tabsHidden;
		int oldSelection = getSelectedIndex();
		tabsHidden = true;	// silence the tabbed pane while rebuilding
		tabbedPane.removeAll();
		singlePanel.removeAll();
		removeAll();
		if (hide) {
			singlePanel.add(components.get(0), BorderLayout.CENTER);
			super.add(singlePanel, BorderLayout.CENTER);
			hiddenSelection = 0;
		} else {
			for (int i = 0; i < components.size(); i++)
				tabbedPane.addTab(titles.get(i), null, components.get(i), tips.get(i));
			super.add(tabbedPane, BorderLayout.CENTER);
			tabsHidden = false;
		}
		revalidate();
		repaint();
		if (wasHidden != hide || oldSelection != getSelectedIndex())
			fireStateChanged();
	}
}
