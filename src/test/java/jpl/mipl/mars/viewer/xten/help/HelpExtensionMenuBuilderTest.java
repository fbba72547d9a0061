/*
 * Writes a small help extension XML into a temporary folder, points the system property named by
 * HelpExtensionRegistrySource at it, and reads back the menu items that HelpExtensionMenuBuilder
 * builds. An entry with only a title and location becomes a plain top-level item. An entry naming
 * a submenu is placed inside a JMenu titled with the submenu name. The @After hook clears the
 * property so later tests do not pick up this file.
 */
package jpl.mipl.mars.viewer.xten.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Help menu items built from the help extension configuration file that
 * the help.extension.config setting names.
 */
public class HelpExtensionMenuBuilderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearConfig()
	{
		System.clearProperty(HelpExtensionRegistrySource.PROPERTY_HELP_EXTENSION_CONFIG_PATH);
	}

	@Test
	public void entryWithoutSubmenuOrDescriptionGoesOnTheTopLevel() throws Exception
	{
		File config = tmp.newFile("help.xml");
		Files.write(config.toPath(), ("<help_extensions>"
				+ "<help_extension><title>Team wiki</title><location>https://example.org/wiki</location></help_extension>"
				+ "<help_extension><title>PDS</title><location>https://example.org/pds</location>"
				+ "<description>Archive</description><submenu>Documentation</submenu></help_extension>"
				+ "</help_extensions>").getBytes("UTF-8"));
		// The path goes into the system property, which is where the builder looks for its
		// configuration.
		System.setProperty(HelpExtensionRegistrySource.PROPERTY_HELP_EXTENSION_CONFIG_PATH, config.getPath());

		JMenuItem[] items = new HelpExtensionMenuBuilder().getMenuItems();
		// The two entries give two top-level items, in the order they appear in the file.
		assertEquals(2, items.length);
		assertEquals("Team wiki", items[0].getText());
		assertFalse(items[0] instanceof JMenu);
		assertEquals("Documentation", items[1].getText());
		// items[1] is the submenu, and its first item carries the entry's title.
		assertEquals("PDS", ((JMenu) items[1]).getItem(0).getText());
	}
}
