/*
 * Creates one shared logging setup: a LogModel holding the logging flags, a LoggingPanel placed in
 * a dialog, and a MessageConsole bound to the panel's text component and given System.err.
 * Construction first sets the commons-logging property and then builds the model. The UI and the
 * capture are built only when the model says logging is enabled. Each event the console reports to
 * MyLogListener shows the dialog if the model's auto-show flag is on.
 */
package jpl.mipl.mars.viewer.logging;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

import jpl.mipl.mars.viewer.ui.GuiUtils;

/**
 * <p>Manages logging. Instantiates model, view and controller.</p> 
 * 
 */
public class LogManager {

	private static LogManager _instance = null;
	private static Object mutex = new Object();

	protected JDialog dialog;

	protected LoggingPanel panel;

	protected LogModel model;

	protected LogModel logModel;

	protected LogManager() {
		// Runs before init(), so the commons-logging system property is already set when the
		// model, panel and console are created.
		checkDisableRandowSh1t3();
		init();
	}

	public static LogManager getInstance() {
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops a thread that lost the race from building a second instance.
		if (_instance == null) {
			synchronized(mutex) {
				if (_instance == null) {
					_instance = new LogManager();
				}
			}
		}
		return _instance;
	}

	public static void initialize() {
		getInstance();
	}

	protected void init() {
		logModel = new LogModel();
		logModel.addPropertyChangeListener(new LogModelListener());
		// When logging is disabled, panel and dialog are never created and no output is captured.
		if (logModel.isLoggingEnabled()) {
			build();
		}
	}

	protected void checkPreferences() {
	}

	protected void build() {
		buildUI();
		// buildUI must run first, because activateLogCapture takes its text component from panel.
		activateLogCapture();
	}

	protected void buildUI() {
		panel = new LoggingPanel(logModel);
		dialog = new JDialog();
		dialog.setTitle("Error Log Window");
        GuiUtils.setWindowIcon(dialog);
		dialog.getContentPane().add(panel);
		dialog.pack();
	}

	protected void activateLogCapture() {
		MessageConsole console = new MessageConsole(panel.getTextComponent());
		console.redirectErr(Color.red, System.err);
		console.addLogEventListener(new MyLogListener());
	}

	public boolean isLoggingEnabled() {
		return logModel.isLoggingEnabled();
	}

	public void showDialog() {
		dialog.setVisible(true);
	}
	
	public void hideDialog() {
		dialog.setVisible(false);
	}

	class MyLogListener implements LogEventListener {
		public void logEventOccured() {
			// The flag is read on each event, so a change made with the checkbox applies to the
			// next message.
			if (!logModel.isAutoShowEnabled())
				return;
			showDialog();
		}
	}

	class LogModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pce) {
		}
	}
	
	/**
	 * Unless the "miv.allow.apache.logging" system property is set to true,
	 * switches commons-logging to its no-op logger so that logging is 
	 * handled here instead.
	 */
	protected static  void checkDisableRandowSh1t3(){
		boolean trustApacheCommonsToSetupLogging = false;
		try{
			String propVal = System.getProperty("miv.allow.apache.logging");
			if (propVal != null){
				trustApacheCommonsToSetupLogging = Boolean.parseBoolean(propVal);
			}
		}
		catch(Exception ex){}
		
		// Boolean.parseBoolean gives true only for "true" in any letter case, so an absent or any
		// other value leads here.
		if (! trustApacheCommonsToSetupLogging)
			silenceApacheLogger();

	}
	
    /**
     * Do not use apache logging.  It won't be happy here. 
     */
    public static void silenceApacheLogger(){
    	System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
    }

	public static void main(String[] argv) {
	}
}
