/*
 * Stand-in for JPL's JADE display library (jpl.mipl.jade.JadeFileChooser):
 * written from this project's callers.
 */
package jpl.mipl.jade;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Image file chooser window. Its content pane holds a file chooser (several
 * files can be selected: the "left" images). When the user approves or cancels,
 * the bound property "ReturnValue" changes to {@link #APPROVE} (0) or
 * {@link #CANCEL} (2); it is {@link #OPEN} (1) while the chooser is in use.
 * Callers may show the content pane in a window of their own.
 */
public class JadeFileChooser extends JFrame {

	public static final int APPROVE = 0;
	public static final int OPEN = 1;
	public static final int CANCEL = 2;

	protected JFileChooser _chooser;
	protected int _returnValue = OPEN;

	/**
	 * @param dir directory shown first (the user's default if null)
	 * @param stereo whether a left/right pair is chosen; this stand-in only
	 *        offers the left image list, which is what its callers ask for
	 */
	public JadeFileChooser(File dir, boolean stereo) {
		super("Image File Chooser");
		_chooser = new JFileChooser(dir);
		_chooser.setMultiSelectionEnabled(true);
		_chooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (JFileChooser.APPROVE_SELECTION.equals(ae.getActionCommand()))
					setReturnValue(APPROVE);
				else if (JFileChooser.CANCEL_SELECTION.equals(ae.getActionCommand()))
					setReturnValue(CANCEL);
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_chooser, BorderLayout.CENTER);
	}

	protected void setReturnValue(int value) {
		int old = _returnValue;
		_returnValue = value;
		firePropertyChange("ReturnValue", old, value);
	}

	/** APPROVE (0), OPEN (1) or CANCEL (2). */
	public int getReturnValue() {
		return _returnValue;
	}

	/** The chosen (left) image files; empty if none. */
	public File[] getImageLeft() {
		File[] files = _chooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			File file = _chooser.getSelectedFile();
			files = (file == null) ? new File[0] : new File[] { file };
		}
		return files;
	}

	/** The index'th chosen (left) image file, or null. */
	public File getImageLeft(int index) {
		File[] files = getImageLeft();
		return (index >= 0 && index < files.length) ? files[index] : null;
	}
}
