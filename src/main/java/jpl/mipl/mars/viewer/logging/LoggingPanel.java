/*
 * Builds a read-only log text area with a row of controls and a right-click copy menu, and routes
 * each control to copying, saving to a file or clearing the text. Every one of these reads or
 * changes the single document installed in the text area, through getText, getSelectedText and
 * clearText. The auto-show checkbox and the LogModel's auto-show property are kept in step both
 * ways: ticking the box sets the model, and a property change event from the model sets the box.
 * Saving remembers the folder of the last chosen file for the next file chooser.
 */
package jpl.mipl.mars.viewer.logging;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jpl.mipl.mars.viewer.util.IOUtils;

/**
 * <p>Panel provides functionality to manage logging window text, copying and file writing.</p>
 * 
 */
public class LoggingPanel extends JPanel implements PropertyChangeListener {
	
	
	private static final long serialVersionUID = -8800605804693757289L;
	
	/** Handles the actual log text. */
	protected JTextArea textArea;

	/** Main panel contains the other user interface comonents. */
	protected JPanel mainPanel;
	
	/** Button or menu to save log text to a file. */
	protected JButton saveToFileButton;
	/** Action listener to handle saving log to file. */
	protected ActionListener saveListener;
	/** Default directory for the file chooser.  */
	protected File startDirectory = null;
	
	/** Button or menu to copy all log text to system clipboard. */
	protected JButton copyAllButton;

	/** Listener to responds to copyAllButton or copyAllItem. */
	protected ActionListener copyAllListener;
	
	/** Button to clear the log contents. */
	protected JButton clearButton;
	
	/** Listener to handle clear log contents. */
	protected ActionListener clearListener;
	
	/** User gets a popup menu upon right-clicking mouse on text field. */
	protected JPopupMenu popupMenu;
	
	/** Menu item to 'Copy selection'. */
	protected JMenuItem copySelectedItem;
	
	/** Menu item to 'Copy all text'. */
	protected JMenuItem copyAllItem;
	
	/** Listener to respond to actions from popupMenu. */
	protected ActionListener copySelectedListener;
	
	/** Shared resource that may allow access to clipboard. */
	protected Clipboard clipboard;
	
	/** Used to check and provide feedback to see if logging dialog should be shown when new entries are logged. */
	protected JCheckBox autoShowDialogBox;
	
	/** Model of the logging properties.*/
	protected LogModel logModel;
	
	/** Initial size of the text area. */
	protected static final int INITIAL_COLUMNS = 80, INITIAL_ROWS = 20;

	public LoggingPanel(LogModel model){
		// Must be set before init(), which registers this panel as a listener on it; a null model
		// is skipped there.
		logModel = model;
		init();
	}
	
	protected void init(){
		String dirStr = System.getProperty("user.dir");
		// Starts the file chooser in the working directory; handleSaveToFile later replaces this
		// with the folder of each chosen file.
		startDirectory = new File(dirStr);
		if (logModel != null) 
			logModel.addPropertyChangeListener(this);
		buildUI();
	}
	
	protected void buildUI() {
		// Display error, controller messages
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
        // JTextArea takes rows first, so this is 20 rows by 80 columns, which sets the preferred
        // size used when the dialog is packed.
        textArea = new JTextArea(INITIAL_ROWS,INITIAL_COLUMNS);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		
		// Make sure text can be selected copied.
		textArea.setEditable(false);
		DefaultStyledDocument document = new DefaultStyledDocument();
		// Replaces the default document, so every reader and writer of the text, including code
		// holding getTextComponent(), works on this DefaultStyledDocument.
		textArea.setDocument(document);
		
		// Some controls to handle this window
		autoShowDialogBox = new JCheckBox("Show dialog for new messages");
		// Starts ticked whatever the model holds; propertyChange sets it only when the auto-show
		// property later changes.
		autoShowDialogBox.setSelected(true);
		autoShowDialogBox.setToolTipText("Pops up dialog when new messaes are logged");
		autoShowDialogBox.addItemListener(new ShowLogDialogChangeListener());
		
        saveToFileButton = new JButton("Save Log");
        saveListener = new SaveToFileListener();
        saveToFileButton.addActionListener(saveListener);
        
        copyAllButton = new JButton("Copy All");
        copyAllListener = new CopyAllListener();
        copyAllButton.addActionListener(copyAllListener);
        
        clearButton = new JButton("Clear Log");
        clearListener = new ClearListener();
        clearButton.addActionListener(clearListener);
        
        // Fixed 10-pixel struts keep a minimum gap around each control, while the glue pieces
        // share any extra width between the groups.
        JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setLayout(new BoxLayout(buttonPanel2, BoxLayout.X_AXIS));
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(autoShowDialogBox);
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(Box.createHorizontalGlue());
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(copyAllButton);
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(Box.createHorizontalGlue());
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(saveToFileButton);
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(Box.createHorizontalGlue());
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(clearButton);
		buttonPanel2.add(Box.createHorizontalStrut(10));
		buttonPanel2.add(Box.createHorizontalGlue());
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
		buttonPanel.add(buttonPanel2);

		mainPanel.add(Box.createVerticalStrut(10));
		mainPanel.add(scrollPane);
		mainPanel.add(Box.createVerticalStrut(10));
		mainPanel.add(buttonPanel);
		mainPanel.add(Box.createVerticalStrut(10));
		
		// A horizontal box with 10-pixel struts gives side margins around mainPanel, whose own
		// vertical struts give the top and bottom margins.
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		add(Box.createHorizontalStrut(10));
		add(mainPanel);
		add(Box.createHorizontalStrut(10));
		
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Without a clipboard no popup is built and no mouse listener is added, so popupMenu and
		// copySelectedItem stay null and showPopupMenu is never reached.
		if (clipboard != null) {
            popupMenu = new JPopupMenu("Copy");
            copySelectedItem = new JMenuItem("Copy Selected");
            copyAllItem = new JMenuItem("Copy All");
            
            copySelectedListener = new CopySelectedListener();
            
            copySelectedItem.addActionListener(copySelectedListener);
            // Shares the Copy All button's listener, so both copy the full text the same way.
            copyAllItem.addActionListener(copyAllListener);
            
            popupMenu.add(copySelectedItem);
            popupMenu.add(copyAllItem);
            
            textArea.addMouseListener(new PopupTriggerListener());            
		}
	} 

	public JTextComponent getTextComponent(){
		return textArea;
	}
	
	/**
	 * Synchronized on the panel, like clearText and getSelectedText, so a read does not interleave
	 * with a clear made through these methods.
	 */
	public synchronized String getText(){        
        String text = null;
        Document doc = textArea.getDocument();
        try {
            // Reads from offset 0 for the whole length; an empty document yields an empty string,
            // and null is returned only if the document rejects the range.
            text = doc.getText(0, doc.getLength());
        }
        catch(BadLocationException blEx){
        	text = null;
        }
        return text;
	}
	
	public synchronized void clearText(){
        Document doc = textArea.getDocument();
        try {
        	// Removing the whole length empties the document; with no text it removes zero
        	// characters and nothing changes.
        	doc.remove(0, doc.getLength());
        }
        catch(BadLocationException blEx){
        }	
	}
	
	public synchronized String getSelectedText(){    
        String text = null;
		text = textArea.getSelectedText();
		return text;
	}
	
	protected void clearAll(){
		clearText();
	}
	
	protected void handleSaveToFile(){
		// A null file means the chooser was cancelled or failed, so nothing is written.
		File file = getTargetFile();
		if (file == null)
			return;
		
		// We found a file.
		startDirectory = file.getParentFile();
		if (file.exists()){
			// An existing file that cannot be written ends here with an error message, without
			// asking about overwriting.
			if (!file.canWrite()){
				String mesg = new StringBuilder("File '")
				                   .append(file.getName())
				                   .append("' exists and cannot be overwritten.").toString();
				JOptionPane.showMessageDialog(mainPanel, mesg, "Write Log Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			String mesg = new StringBuilder("File '")
			                   .append(file.getName())
			                   .append("' exists.  Overwrite?").toString();
			int answer = JOptionPane.showConfirmDialog(mainPanel, mesg, "File Exists",  
			                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Any answer but OK, including closing the dialog, keeps the existing file.
			if (answer != JOptionPane.OK_OPTION)
				return;
		}
		
		// New file or overwrite confirmed.  Write it.
		String text = getText();
		// An empty log still needs confirmation; for example, saving right after Clear Log asks
		// first.
		if (text.isEmpty()){
			String mesg = "Log text appears to be empty.  Do you still wish to write to file?";
			int answer = JOptionPane.showConfirmDialog(mainPanel, mesg, "Empty Log Contents",  
			                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer != JOptionPane.OK_OPTION)
				return;
		}
		try {
			IOUtils.stringToFile(text, file);
		}
		catch(IOException ioEx){
			// The exception message is shown to the user and the method returns without retrying.
			String errMsg = new StringBuilder("Could not write log entries to file.\nError: ")
			                        .append(ioEx.getMessage()).toString();
			JOptionPane.showMessageDialog(mainPanel, errMsg, "Write Log Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	public void setAutoShowEnabled(boolean value){
		autoShowDialogBox.setSelected(value);
	}
		
	/* PopupTrigger events for GUI (MouseEvents) */
	
	protected void showPopupMenu(JComponent comp, Point location) {
		String selected = getSelectedText();
		// Copy Selected is enabled only for a non-empty selection; getSelectedText returns null
		// when nothing is selected.
		boolean selectedEnabled =  ((selected != null) && (selected.length() > 0));
		copySelectedItem.setEnabled(selectedEnabled);
		popupMenu.show(comp, location.x, location.y);
	}	
		
	protected void copyStringToClipboard(String text){
		StringSelection stringSelection = new StringSelection(text);
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A null owner means no callback when another program later takes over the clipboard.
		clpbrd.setContents(stringSelection, null);
	}

	/** Asks the user for the output file; returns null if the dialog was not approved. */
	protected File getTargetFile(){
		File file = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(startDirectory);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setApproveButtonToolTipText("Specify output file.");
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("Save Log to File");
		boolean cont = true;
		int rVal = chooser.showSaveDialog(mainPanel);
		// Only APPROVE_OPTION yields a file; CANCEL_OPTION and ERROR_OPTION leave it null.
		if (rVal == JFileChooser.APPROVE_OPTION){
			file = chooser.getSelectedFile();
		}
		return file;
	}
	
	public void propertyChange(PropertyChangeEvent pce) {
		String propName =  pce.getPropertyName();
		// Other property names, such as the logging-enabled flag, are ignored; the new value must
		// be a Boolean for the cast.
		if (propName.equals(LogModel.PROPERTY_AUTO_SHOW)) {
			boolean flag = ((Boolean)pce.getNewValue()).booleanValue();
			// A JCheckBox fires an item event only when its state changes, so setting the value
			// the box already has does not call back into the model.
			autoShowDialogBox.setSelected(flag);
			return;
		}
	}
	
	class SaveToFileListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			handleSaveToFile();
		}
	}
		
	class PopupTriggerListener extends MouseAdapter {
		/**
		 * Both press and release are checked because platforms differ on which of them is the
		 * popup trigger; the point is in textArea coordinates.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				Point location = new Point(e.getX(), e.getY());
				showPopupMenu(textArea, location);
			}
		}
		
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				Point location = new Point(e.getX(), e.getY());
				showPopupMenu(textArea, location);
			}
		}
	}
	
	class CopySelectedListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String text = getSelectedText();
			copyStringToClipboard(text);
		}
	}
		
	class CopyAllListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String text = getText();
			copyStringToClipboard(text);
		}
	}
	
	class ClearListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			clearAll();
		}
	}
	
	class ShowLogDialogChangeListener implements  ItemListener {
		public void itemStateChanged(ItemEvent event) {
			// Reads the box itself rather than the event, then pushes the value into the model,
			// whose change event comes back to propertyChange.
			boolean boxSelected = autoShowDialogBox.isSelected();
			logModel.setAutoShow(boxSelected);
		}
	}

	public static void main(String argv[]){

	}

}
