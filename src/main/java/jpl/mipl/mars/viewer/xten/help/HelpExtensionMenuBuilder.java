package jpl.mipl.mars.viewer.xten.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.util.ResourceOpener;

/** Utility to build menu items from help extensions.
 *
 * <p> Description: Utility to build menu items from help extensions. </p>
 *
 */
public class HelpExtensionMenuBuilder {
		
	/** Loads the help extension registry from the configured source.
	 * Returns an empty registry if no configuration could be found. */
	protected static HelpExtensionRegistry loadRegistry() {
		HelpExtensionRegistrySource source = new HelpExtensionRegistrySource();
		InputStream is = source.getInputStream();
		HelpExtensionRegistryBuilder builder = HelpExtensionRegistryBuilder.builder();
		if (is != null) builder.build(is);
		HelpExtensionRegistry helpExtRegistry = builder.getRegistry();
		
		return helpExtRegistry;
	}
		
	public HelpExtensionMenuBuilder() {
		registry = loadRegistry();
		init();
	}
	
	public HelpExtensionMenuBuilder(HelpExtensionRegistry reg) {
		registry = reg;
		init();
	}
	
	protected void init() {
		topItems = new Vector<JMenuItem>();
		subItems = new Vector<JMenu>();
		buildFromRegistry();
	}
	
	/** Returns a freshly generated set of items. */
	public JMenuItem[] getMenuItems() {
		JMenuItem[] menuArray = new JMenuItem[0];
		List<JMenuItem> menuList = new Vector<JMenuItem>();
		for (JMenuItem topItem : topItems) {
			menuList.add(topItem);
		}
		for (JMenuItem subItem : subItems) {
			menuList.add(subItem);
		}
	
		menuArray = menuList.toArray(menuArray);
		return menuArray;
	}
	
	protected void buildFromRegistry() {
		if (registry == null) return;
		
		HelpExtension [] topExtensions = registry.getExtensionsForTop();
			
		for (HelpExtension exten : topExtensions) {
			HelpExtensionMenuItem menu = new HelpExtensionMenuItem(exten);
			topItems.add(menu);
		}
		
		String [] submenus = registry.getSubmenus();
		for (String submenu : submenus) {
			JMenu parent = new JMenu(submenu);
			subItems.add(parent);
			HelpExtension[] subExtensions = registry.getExtensionsForSubmenu(submenu);
			for (HelpExtension exten : subExtensions) {
				HelpExtensionMenuItem menu = new HelpExtensionMenuItem(exten);
				parent.add(menu);
			}
		}
	}
	
	class HelpExtensionMenuItem extends JMenuItem implements ActionListener {
		/** Creates a new instance of HelpExtensionMenuItem */
		public HelpExtensionMenuItem(HelpExtension helpEx) {
			super(helpEx.getTitle());
			setToolTipText(helpEx.getDescription());
			location = helpEx.getLocation();
			addActionListener(this);
		}
	
		/** Open the external resource */
		public void actionPerformed(ActionEvent ae) {
			ResourceOpener.open(location);
		}
	
		String location;
	}
		
	// Data
	protected List<JMenuItem> topItems; // items destined for top-level menu
	protected List<JMenu> subItems;
	
	protected HelpExtensionRegistry registry;
}
