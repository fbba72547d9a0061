package jpl.mipl.jade.viewer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.ui.GuiUtils;

/**
 * JADE Image Viewer (JIV): opens a frame holding an <code>ImageViewPanel</code>
 * for an image of a configured type and an optional background image.
 * Without arguments the Open Image dialog is shown.
 */
public class ImageViewer {

	protected JFrame frame;
	protected ImageViewPanel panel;

	/**
	 * @param args none, or &lt;image&gt; &lt;type&gt; [&lt;background&gt; [&lt;background type&gt;]]
	 */
	public ImageViewer(String[] args) {
		if (args.length == 0) {
			panel = new ImageViewPanel();
		} else if (args.length == 2) {
			panel = new ImageViewPanel(args[0], args[1]);
		} else if (args.length == 3) {
			panel = new ImageViewPanel(args[0], args[1], args[2]);
		} else {
			panel = new ImageViewPanel(args[0], args[1], args[2], args[3]);
		}
		frame = new JFrame("JADE Image Viewer");
		GuiUtils.setWindowIcon(frame, "/jpl/mipl/jade/viewer/resources/jiv_logo_sm.png");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setSize(800, 700);
		frame.setVisible(true);
		if (args.length == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					panel.showFileSelector();
				}
			});
		}
	}

	public static void main(String[] args) {
		if (args.length == 1 || args.length > 4) {
			System.err.println("Usage: java jpl.mipl.jade.viewer.ImageViewer "
					+ "[<image> <type> [<background> [<background type>]]]");
			System.exit(1);
		}
		new ImageViewer(args);
	}
}
