/*
 * Swing panel that shows the current file finder's root in a read-only field and offers a button
 * to replace that finder. The constructor registers the panel as a listener on the shared view
 * model, so a "file_finder" property change updates the root text whatever caused it. The button
 * builds a new finder from the model's default root and the current finder's type, then stores it
 * in the model. A creation failure is reported in a dialog and leaves the model's finder
 * unchanged.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

/**
 *  Panel that contains controls related to the finding and selecting of
 *  image files.
 */

public class MarsImageControlPanel extends JPanel implements PropertyChangeListener {
  // Class name
  private final String className_ = "MarsImageControlPanel";

  protected MarsImageViewModel _model;   // model for GUI to use

  protected JPanel main_panel = null;
  protected JButton new_finder_btn = null;
  protected JLabel root_label = null;
  protected JTextField root_field = null;

  public MarsImageControlPanel(MarsImageViewModel model) {
    super();
    _model = model;
    // Because the panel listens from construction onward, the root field also tracks finder
    // changes made elsewhere, not only those from this panel's button.
    _model.addPropertyChangeListener(this);

    this.setLayout(new BorderLayout());

    main_panel = new JPanel();
    main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.X_AXIS));   

    JPanel button_panel = new JPanel();
    button_panel.setToolTipText("Select a new file finder");
    button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.X_AXIS));

// *** BUTTON ***

    new_finder_btn = new JButton(" New File Finder");
    new_finder_btn.setToolTipText("Select a new file finder");
    new_finder_btn.addActionListener(new NewFinderButtonListener());
    button_panel.add(Box.createHorizontalGlue());
    button_panel.add(new_finder_btn);    

// *** ROOT TEXT FIELD ***

    JPanel root_panel = new JPanel();
    root_panel.setLayout(new BoxLayout(root_panel, BoxLayout.X_AXIS));

    root_label = new JLabel("Root: ");
    root_field = new JTextField("No file finder selected");
    root_panel.setToolTipText("Displays current file finder root");
    root_field.setToolTipText("Displays current file finder root");
    root_field.setEditable(false);   // They are not supposed to be able to edit this value directly
    root_panel.add(root_label);
    root_panel.add(Box.createHorizontalStrut(5));
    root_panel.add(root_field);

// *** BUILD MAIN PANEL FROM COMPONENTS ***

    main_panel.add(Box.createHorizontalStrut(5));
    main_panel.add(root_panel);
    main_panel.add(Box.createHorizontalStrut(25));
    main_panel.add(button_panel);
    main_panel.add(Box.createHorizontalStrut(5));

    // Vertical struts above and below give the centered row a 5-pixel margin.
    this.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
    this.add(main_panel, BorderLayout.CENTER);
    this.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
  }  // end constructor


// *** BEGIN LISTENER CLASSES

  class NewFinderButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      String def_type = null;
      String def_root = null;
      MarsImageFileFinder finder = null;

      // def_type stays null when no finder is set yet, so on the first selection the factory gets
      // only the default root and a null type.
      def_root = _model.getDefaultRoot();
      MarsImageFileFinder curFinder = _model.getFileFinder();
      if (curFinder != null) {
        def_type = curFinder.getType();
      }  

      // If create throws, finder stays null: the error dialog is shown and the null check below
      // leaves the model's finder in place.
      try {
        finder = MarsImageFileFinderFactory.create(def_root, def_type); 
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(MarsImageControlPanel.this,
                                      "Error occurred while attempting to create a new file finder.  \nError message was: \n" + ex.getMessage() + "\n", 
                                      "File finder error", JOptionPane.ERROR_MESSAGE); 
      }
    
      if (finder != null) {
        _model.setFileFinder(finder);
      }
    }
  }

// *** END LISTENER CLASSES


// *** START INTERFACE METHODS

  public void propertyChange(PropertyChangeEvent pce) {
    String propName = pce.getPropertyName();
    // The name is matched ignoring case, and any other property is ignored.
    if (propName.equalsIgnoreCase("file_finder")) {
      String text = null;
      // A null new value means the finder was cleared, so the field shows placeholder text instead
      // of a root.
      MarsImageFileFinder newFinder = (MarsImageFileFinder)pce.getNewValue();
      if (newFinder == null) {
        text = "No file finder selected.";
      }
      else {
        text = newFinder.getRoot();
      }
      root_field.setText(text);
    }
  }

// *** END INTERFACE METHODS

}  // end class
