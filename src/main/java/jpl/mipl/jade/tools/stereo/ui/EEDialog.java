/*
 * Shows a dialog with a bundled image when the characters 's', 'i', 't', 'h' are typed in order on
 * any component it is registered with as a KeyListener. init loads the image and builds the dialog
 * once. If loading fails, the dialog stays null and show does nothing. handleKeyEvent keeps the
 * last three non-matching characters in a rolling history.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import jpl.mipl.mars.viewer.MarsImageViewMenu;

/**
 * Super secret dialog
 */

public class EEDialog  implements KeyListener {

	JDialog dialog;
	/**
	 * The three previous typed characters, newest first; each is null until that many keys have
	 * arrived.
	 */
	Character preChar;
	Character prePreChar;
	Character prePrePreChar;
	Component relativeComponent;
	
	public EEDialog( ) {

		init();
	}
	
	protected void init() {
		
		dialog = null;
		
		ImageIcon icon = null;
		try {
			// Any exception while loading leaves icon null, so no dialog is built.
			URL url = MarsImageViewMenu.class.getResource("/jpl/mipl/jade/tools/stereo/resources/sith_logo_ee.png");
			icon = new ImageIcon(url);
		}
		catch(Exception ex) {
			icon = null;
		}
		
		if ( icon == null ) {
			return;
		}
						
		dialog = new JDialog( );
		dialog.setTitle("SITH Viewer v. 1.0.9");
		
		JLabel label = new JLabel();
		label.setIcon(icon);
		
		dialog.getContentPane().add(label);
	}
	
	public void show( ) {
		
		// no dialog when the image resource could not be loaded
		if ( dialog == null ) {
			return;
		}
		
		dialog.pack();
		// A null relative component centers the dialog on the screen.
		dialog.setLocationRelativeTo(relativeComponent);
		dialog.setVisible(true);
	}
	
	public void setRelativeComponent(Component c) {
		
		relativeComponent = c;
	}
	
	public void keyTyped(KeyEvent e) {
		
		handleKeyEvent( e );
	}
	
	public void keyPressed(KeyEvent e) {


	}
	
	
	public void keyReleased(KeyEvent e) {


	}
	
    protected void handleKeyEvent(KeyEvent ke) {

		char c = ke.getKeyChar();
		
		// Only keyTyped feeds this method. A match needs 'h' now and 't', 'i', 's' in the three
		// previous slots; on a match the history is not shifted.
		if (  c == 'h'  &&
			preChar != null && preChar.charValue() == 't' &&
			prePreChar != null && prePreChar.charValue() == 'i' && 
			prePrePreChar != null && prePrePreChar.charValue() == 's' ) {
			
			show();			
		}
		else {
			prePrePreChar = prePreChar;
			prePreChar = preChar;
			preChar = c;
		}
    }
    
    /**
     * Registers the listener on a small dialog so that typing into it exercises the key sequence.
     */
    public static void main(String[] args) {
    	
    	EEDialog d = new EEDialog();
    	
    	
    	JDialog dd = new JDialog();
    	dd.getContentPane().add(new JLabel("test"));
    	dd.addKeyListener(d);
    	dd.pack();
    	dd.setVisible(true);
    	
    }
}
