/*
 * Loads a change log bundled on the classpath and shows it in a read-only, scrollable Swing
 * dialog. getLogContents reads the resource, and streamToStringList copies its bytes and decodes
 * them as UTF-8. showSwing builds the dialog once, on its first call, and places it relative to
 * the main component that the constructor looked up.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class ChangeLogDumper {
  protected static final String CHANGE_LOG_LOCATION = "/jpl/mipl/mars/viewer/resources/change.log";
  protected static final String STR_ENCODING = "UTF-8";
  protected JComponent parent;
  protected JDialog uiFrame;
  public ChangeLogDumper() {
    PropertyManager mgr = ApplicationPropertyManager.get();
    if (mgr != null) {
      // Stays null when no application property manager exists, so the dialog is then positioned
      // without a parent component.
      parent = (JComponent) mgr.getProperty("main_application_component");
    }
  }
  public static String getLogContents() {
    InputStream is = ChangeLogDumper.class.getResourceAsStream(CHANGE_LOG_LOCATION);
    return streamToStringList(is);
  }

  /**
   * Any exception while reading, or on the read that fails when the resource is missing, makes
   * this return null instead of text.
   */
  protected static String streamToStringList(InputStream is) {
    BufferedInputStream bis = null;
    ByteArrayOutputStream buf = null;
    try {
      bis = new BufferedInputStream(is);
      buf = new ByteArrayOutputStream();
      // Reads one byte at a time, but the buffered wrapper keeps each call cheap.
      int result = bis.read();
      while (result != -1) {
        buf.write((byte) result);
        result = bis.read();
      }
      //   uses UTF-8 to get characters that may not be in the standard ASCII set
      return buf.toString(STR_ENCODING);
    } catch (Exception ex) {
      return null;
    } finally {
      // Closing the buffered wrapper also closes the resource stream it wraps.
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {}
      }
      if (buf != null) {
        try {
          buf.close();
        } catch (IOException e) {}
      }
    }
  }

  public void showSwing() {
    String logContents = getLogContents();
    // The dialog and its text are built only on the first call, so later calls re-show the same
    // dialog with the text loaded then.
    if (uiFrame == null) {
      uiFrame = new JDialog();
      uiFrame.setTitle("Mars Image Viewer v. 3.7.3_pre1 Change Log");
      uiFrame.setLocationRelativeTo(parent);
      uiFrame.setMinimumSize(new Dimension(400, 300));
      JPanel panel = buildPanel(logContents);
      uiFrame.getContentPane().add(panel);
    }
    uiFrame.setVisible(true);
  }
  protected JPanel buildPanel(String content) {
    JPanel mainPanel = new JPanel(new BorderLayout());
    // The text area is not editable, so users can read and copy the log but not change it.
    JTextArea area = new JTextArea(content);
    area.setEditable(false);
    JScrollPane scrollpane = new JScrollPane(area);
    mainPanel.add(scrollpane, BorderLayout.CENTER);
    return mainPanel;
  }
}
