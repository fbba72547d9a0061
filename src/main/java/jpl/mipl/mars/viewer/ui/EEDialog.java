/*
 * Watches typed characters for short hidden words and reacts to each one, either by showing a
 * bundled image in a small dialog, swapping the icon of every application window, opening a web
 * page in the system browser, or printing diagnostics to standard error. init() loads all icons
 * from the classpath once and builds the shared dialog, which later calls reuse and re-pack. Every
 * key typed into a component this object listens to passes through handleKeyEvent(), which
 * compares the new character with a rolling history of the previous four. A resource that fails to
 * load leaves its action doing nothing rather than raising an error.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ChangeLogDumper;
import jpl.mipl.mars.viewer.util.EnvVarDumper;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.PropertyManagerDumper;
import jpl.mipl.mars.viewer.util.SystemPropertyDumper;

/*
 * A simple Easter Egg.  Typing 'jade', 'jadis' or 'miv' displays an image with
 * the creator of that aspect of image viewer.
 */
public class EEDialog implements KeyListener {
	/**
	 * Absolute classpath paths, resolved from the class loader root through
	 * MarsImageViewMenu.class.
	 */
	protected final String EE_MIV		= "/jpl/mipl/mars/viewer/resources/miv_ee.jpg"; 
	protected final String EE_JADE		= "/jpl/mipl/mars/viewer/resources/jade_ee.jpg";
	protected final String EE_JADIS		= "/jpl/mipl/mars/viewer/resources/jadis_ee.jpg";
	protected final String EE_ELEFSEE		= "/jpl/mipl/mars/viewer/resources/elefsee_ee.gif";
	protected final String EE_ELEFCEE		= "/jpl/mipl/mars/viewer/resources/elefcee_ee.png";
	protected final String EE_SW		= "/jpl/mipl/mars/viewer/resources/sw_ee.png";
	protected final String EE_MIPL		= "/jpl/mipl/mars/viewer/resources/marsmipl_ee.jpg";
	protected final String EE_ST		= "/jpl/mipl/mars/viewer/resources/st_ee.gif";
	protected final String EE_TRN		= "/jpl/mipl/mars/viewer/resources/trn_ee.png";

	/**
	 * Tooltip text set on the image label alongside the matching portrait icon.
	 */
	protected final String TT_MIV    = "Marsviewer Developer: Morgan Example";
	protected final String TT_JADE   = "JADE Developer: Jordan Sample";
	protected final String TT_JADIS  = "JADIS Developer: Casey Example";
	protected final String TT_MIPL   = "<HTML><B>MIPL Mars Dev/Opgs/Business Team</B><BR><I>Humans</I>: Dana, Morgan, Riley, Avery, Quinn, Dana, Parker, Rowan, Skyler, Emery, Harper,<BR>Morgan, Finley, Blair, Casey, Reese, Sawyer, Tatum, Ellis, Hayden, Jules, Marlowe<BR><I>Not Pictured:</I> Peyton, Jordan, Logan, Cameron, Kendall<BR><BR>Rovers: Mars Exploration Rover, Pathfinder Sojourner, Mars Science Laboratory<BR><BR><I>Terminator, WALL-E, R2D2 and Imperial Probe Droid are property of their<BR>respective owners.</HTML>";

	/**
	 * Pages handed to the desktop browser by showMars(), showJpl() and showNasa().
	 */
	protected final String LOCA_MARS		= "http://mars.jpl.nasa.gov";
	protected final String LOCA_JPL		= "http://jpl.nasa.gov";
	protected final String LOCA_NASA		= "http://www.nasa.gov";

	/**
	 * Stays null when init() returns early because a required portrait icon failed to load.
	 */
	JDialog dialog;

	/**
	 * Rolling history of typed characters: preChar is the newest, prePrePrePreChar the oldest;
	 * each stays null until that many non-matching keys have been typed.
	 */
	Character preChar;
	Character prePreChar;
	Character prePrePreChar;
	Character prePrePrePreChar;

	/**
	 * Component the dialog is centered on; with null, setLocationRelativeTo centers the dialog on
	 * the screen.
	 */
	Component relativeComponent;

	/**
	 * Each icon is null when its resource could not be found or loaded, and the action that uses
	 * it then returns at once.
	 */
	ImageIcon jadeIcon;
	ImageIcon jadisIcon;
	ImageIcon mivIcon;
	ImageIcon elefseeIcon;
	ImageIcon elefceeIcon;
	ImageIcon swIcon;
	ImageIcon miplIcon;
	ImageIcon stIcon;
	ImageIcon trnIcon;

	JLabel iconLabel;
	
	/**
	 * Starts true and is flipped before each use, so the first showElEfCee() call picks
	 * elefceeIcon, the second elefseeIcon, and so on alternately.
	 */
	boolean elefzeeFlag = true;
	ChangeLogDumper logDumper;

	public EEDialog() {
		init();
	}

	protected void init() {
		dialog = null;

		// Any exception while locating or loading a resource leaves that icon null instead of
		// stopping the remaining loads.
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_MIV);
			mivIcon = new ImageIcon(url);
		} catch (Exception ex) {
			mivIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_JADE);
			jadeIcon = new ImageIcon(url);
		} catch (Exception ex) {
			jadeIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_JADIS);
			jadisIcon = new ImageIcon(url);
		} catch (Exception ex) {
			jadisIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_MIPL);
			miplIcon = new ImageIcon(url);
		} catch (Exception ex) {
			miplIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_ELEFSEE);
			elefseeIcon = new ImageIcon(url);
		} catch (Exception ex) {
			elefseeIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_ELEFCEE);
			elefceeIcon = new ImageIcon(url);
		} catch (Exception ex) {
			elefceeIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_SW);
			swIcon = new ImageIcon(url);
		} catch (Exception ex) {
			swIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_ST);
			stIcon = new ImageIcon(url);
		} catch (Exception ex) {
			stIcon = null;
		}
		try {
			URL url = MarsImageViewMenu.class.getResource(EE_TRN);
			trnIcon = new ImageIcon(url);
		} catch (Exception ex) {
			trnIcon = null;
		}
		
		// The dialog and label are built only when all three portrait icons are present; the other
		// icons do not affect this.
		if ((mivIcon == null) || (jadeIcon == null) || (jadisIcon == null)) {
			return;
		}

		dialog = new JDialog();
		dialog.setTitle("Mars Image Viewer v. 3.7.3_pre1");
		iconLabel = new JLabel();
		dialog.getContentPane().add(iconLabel);
		GuiUtils.setWindowIcon(dialog);
		// The dialog listens to its own keys, so a word can be typed while an image is already
		// showing.
		dialog.addKeyListener(this);

   	String propertyName;
		//--- position relative to the main application component, if one is set
		try {
   		propertyName = "main_application_component";
   		// A missing manager or a property of another type (ClassCastException) leaves
   		// relativeComponent null, which centers the dialog on the screen.
   		PropertyManager model = ApplicationPropertyManager.get();
   		if (model != null) {
   			Component comp = (Component)model.getProperty(propertyName);
   			if (comp != null) {
   				this.relativeComponent = comp;
   			}
   		}
   	} catch (Exception ex) {
   		relativeComponent = null;
   	}
   	
   	logDumper = new ChangeLogDumper();
	} // init()

	/**
	 * Packs and shows the dialog with whatever icon the label already holds; it relies on init()
	 * having built the dialog.
	 */
	public void show() {
		dialog.pack();
		dialog.setLocationRelativeTo(relativeComponent);

		dialog.setVisible(true);
	} // show()

	/**
	 * Swaps the icon and tooltip on the shared label, then re-packs so the dialog resizes to the
	 * new image and re-centers it.
	 */
	public void showJade() {
		if (jadeIcon == null) {
			return;
		}
		iconLabel.setIcon(jadeIcon);
		iconLabel.setToolTipText(TT_JADE);

		dialog.pack();
		dialog.setLocationRelativeTo(relativeComponent);
		dialog.setVisible(true);
	} // showJade()

	public void showMiv() {
		if (mivIcon == null) {
			return;
		}
		iconLabel.setIcon(mivIcon);
		iconLabel.setToolTipText(TT_MIV);

		dialog.pack();
		dialog.setLocationRelativeTo(relativeComponent);
		dialog.setVisible(true);
	} // showMiv()

	/**
	 * Does nothing when the desktop API is unavailable, and any browse failure is silently
	 * ignored.
	 */
	public void showJpl() {
    if (Desktop. isDesktopSupported()) {
      URL url = null;
      try {
        url = new URL(LOCA_JPL);
      } catch (Exception ex) {
        url = null;
      }
      if (url != null) {
        try {
          Desktop.getDesktop().browse(url.toURI());
        }
        catch (Exception ex2) {
        }
      }
    }
	}
	
	public void showMars() {
    if (Desktop. isDesktopSupported()) {
      URL url = null;
      try {
        url = new URL(LOCA_MARS);
      } catch (Exception ex) {
        url = null;
      }
      if (url != null) {
        try {
          Desktop.getDesktop().browse(url.toURI());
        }
        catch (Exception ex2) {
        }
      }
    }
	}
	
	public void showNasa() {
    if (Desktop. isDesktopSupported()) {
      URL url = null;
      try {
        url = new URL(LOCA_NASA);
      } catch (Exception ex) {
        url = null;
      }
      if (url != null) {
        try {
          Desktop.getDesktop().browse(url.toURI());
        }
        catch (Exception ex2) {
        }
      }
    }
	}
	
	/**
	 * Toggles the flag first and then chooses, so a missing icon still flips the state; example:
	 * true becomes false and selects elefceeIcon.
	 */
	public void showElEfCee() {
		elefzeeFlag = !elefzeeFlag;
		ImageIcon icon = elefzeeFlag ? elefseeIcon : elefceeIcon;
		
		if (icon == null) {
			return;
		}
		try {
			// Replaces the icon of every window at once; any failure is deliberately ignored.
			GuiUtils.applyIconToAllWindows(icon);
		} catch (Exception ex) {
			// doesn't matter.
		}
	} // showElEfCee()

	/**
	 * Same approach as showElEfCee() but always applies one fixed icon.
	 */
	public void showSw() {
		if (swIcon == null) {
			return;
		}
		try {
			GuiUtils.applyIconToAllWindows(swIcon);
		} catch (Exception ex) {
			// doesn't matter.
		}
	} // showSw()

	public void showSt() {
		if (stIcon == null) {
			return;
		}
		try {
			GuiUtils.applyIconToAllWindows(stIcon);
		} catch (Exception ex) {
			// doesn't matter.
		}
	} // showSt()

	public void showTrn() {
		if (trnIcon == null) {
			return;
		}
		try {
			GuiUtils.applyIconToAllWindows(trnIcon);
		} catch (Exception ex) {
			// doesn't matter.
		}
	} // showTrn()

	/**
	 * Diagnostic output goes to standard error rather than to any window.
	 */
	public void showApplicationModel() {
		PropertyManager manager = ApplicationPropertyManager.get();
		if (manager == null) {
			System.err.println("Application model not set.  Cannot dump contents.");
		} else {
			PropertyManagerDumper.dump(manager, System.err);
		}
	} // showApplicationModel()

	public void showSystemProperties() {
		SystemPropertyDumper.dump(System.err);
	} // showSystemProperties()

	public void showEnvVars() {
		EnvVarDumper.dump(System.err);
	} // showEnvVars()

	/**
	 * Same label swap and re-pack as showJade(), using the image and tooltip for the five-letter
	 * word.
	 */
	public void showJadis() {
		if (jadisIcon == null) {
			return;
		}
		iconLabel.setIcon(jadisIcon);
		iconLabel.setToolTipText(TT_JADIS);

		dialog.pack();
		dialog.setLocationRelativeTo(relativeComponent);
		dialog.setVisible(true);
	} // showJadis()

	/**
	 * The tooltip is HTML, so the label renders it with line breaks and styling.
	 */
	public void showMipl() {
		if (miplIcon == null) {
			return;
		}
		iconLabel.setIcon(miplIcon);
		iconLabel.setToolTipText(TT_MIPL);

		dialog.pack();
		dialog.setLocationRelativeTo(relativeComponent);
		dialog.setVisible(true);
	} // showMipl()

	/**
	 * logDumper is created only at the end of a complete init(), so this does nothing when init()
	 * returned early.
	 */
	public void showChangeLog() {
		if (logDumper != null) {
			logDumper.showSwing();
		}
	} // showChangeLog()

	public void showHeap() {
		IOUtils.printHeapStatisticsDebug(System.err);
	} // showHeap()

	public void setRelativeComponent(Component c) {
		relativeComponent = c;
	} // setRelativeComponent()

	/**
	 * Only typed characters are matched; pressed and released events carry no useful key character
	 * and are ignored.
	 */
	public void keyTyped(KeyEvent e) {
		handleKeyEvent(e);
	}
	public void keyPressed(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Matches the new character together with the history against each word in turn, and the first
	 * match wins. Longer words that share a last letter are told apart by the earlier characters,
	 * for example "jadis" and "mars" both end in 's' but need 'i' or 'r' before it. Two-letter
	 * words such as "sw" and "st" fire whenever the pair appears inside longer typing.
	 */
	protected void handleKeyEvent(KeyEvent ke) {
		char c = ke.getKeyChar();
		if ((c == 's') && (preChar != null) && (preChar.charValue() == 'i') && 
				(prePreChar != null) && (prePreChar.charValue() == 'd') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'a') && 
				(prePrePrePreChar != null) && (prePrePrePreChar.charValue() == 'j')) {
			showJadis();
		} else if ((c == 'e') && (preChar != null) && (preChar.charValue() == 'd') && 
				(prePreChar != null) && (prePreChar.charValue() == 'a') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'j')) {
			showJade();
		} else if ((c == 'v') && (preChar != null) && (preChar.charValue() == 'i') && 
				(prePreChar != null) && (prePreChar.charValue() == 'm')) {
			showMiv();
		} else if ((c == 's') && (preChar != null) && (preChar.charValue() == 'r') && 
				(prePreChar != null) && (prePreChar.charValue() == 'a') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'm')) {
			showMars();
		} else if ((c == 'l') && (preChar != null) && (preChar.charValue() == 'p') && 
				(prePreChar != null) && (prePreChar.charValue() == 'j')) {
			showJpl();
		} else if ((c == 'c') && (preChar != null) && (preChar.charValue() == 'f') && 
				(prePreChar != null) && (prePreChar.charValue() == 'l')) {
			showElEfCee();
		} else if ((c == 'w') && (preChar != null) && (preChar.charValue() == 's')) {
			showSw();
		} else if ((c == 't') && (preChar != null) && (preChar.charValue() == 's')) {
			showSt();
		} else if ((c == 'n') && (preChar != null) && (preChar.charValue() == 'o') && 
				(prePreChar != null) && (prePreChar.charValue() == 'r') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 't')) {
			showTrn();
		} else if ((c == 'a') && (preChar != null) && (preChar.charValue() == 's') && 
				(prePreChar != null) && (prePreChar.charValue() == 'a') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'n')) {
			showNasa();
		} else if ((c == 'l') && (preChar != null) && (preChar.charValue() == 'e') && 
				(prePreChar != null) && (prePreChar.charValue() == 'd') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'o') && 
				(prePrePrePreChar != null) && (prePrePrePreChar.charValue() == 'm')) {
			showApplicationModel();
		} else if ((c == 'r') && (preChar != null) && (preChar.charValue() == 'a') && 
				(prePreChar != null) && (prePreChar.charValue() == 'v') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'n') && 
				(prePrePrePreChar != null) && (prePrePrePreChar.charValue() == 'e')) {
			showEnvVars();
		} else if ((c == 's') && (preChar != null) && (preChar.charValue() == 'p') && 
				(prePreChar != null) && (prePreChar.charValue() == 'o') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'r') && 
				(prePrePrePreChar != null) && (prePrePrePreChar.charValue() == 'p')) {
			showSystemProperties();
		} else if ((c == 'l') && (preChar != null) && (preChar.charValue() == 'p') && 
				(prePreChar != null) && (prePreChar.charValue() == 'i') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'm')) {
			showMipl();
		} else if ((c == 'p') && (preChar != null) && (preChar.charValue() == 'a') && 
				(prePreChar != null) && (prePreChar.charValue() == 'e') && 
				(prePrePreChar != null) && (prePrePreChar.charValue() == 'h')) {
			showHeap();
		} else if ((c == 'g') && (preChar != null) && (preChar.charValue() == 'o') && 
				(prePreChar != null) && (prePreChar.charValue() == 'l')) {
			showChangeLog();
		} else {
			// The history shifts only when nothing matched, so a matching key is not recorded and
			// the history stays as it was before it. Example: after "jade" the history still ends
			// with j, a, d, so typing 'e' again triggers showJade() a second time.
			prePrePrePreChar = prePrePreChar;
			prePrePreChar = prePreChar;
			prePreChar = preChar;
			preChar = Character.valueOf(c);
		}
	}

	/**
	 * Manual test harness: attaches the listener to a plain dialog so words can be typed into it,
	 * and closing that dialog exits the JVM.
	 */
	public static void main(String[] args) {
		EEDialog d = new EEDialog();
		JDialog dd = new JDialog();
		dd.getContentPane().add(new JLabel("test"));
		dd.addKeyListener(d);
		dd.setDefaultCloseOperation(JDialog.EXIT_ON_CLOSE);
		dd.pack();
		dd.setVisible(true);
	}
} // CLASS EEDialog
