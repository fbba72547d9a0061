/*
 * Modal Swing dialog that collects a left image path, a right image path and either a disparity
 * image path or a constant line/sample disparity, plus a relative/absolute flag. The constructor
 * builds the widgets through the inner UiBuilder, and populateFields can fill them only after
 * that. The Browse buttons run BrowseButtonAction, which shares currentDirectory with
 * populateFields so each file chooser opens near the last product used. The caller shows the
 * dialog, which blocks until Select or Cancel hides it, then reads getReturnStatus and the
 * getters. The getters return only values that the Select handler copied after validation, not the
 * live widget contents.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import jpl.mipl.jade.tools.stereo.api.ImageTriple;

public class ImageTripleDialog extends JDialog {
	public static int OK_OPTION = 1;
	
	public static int CANCEL_OPTION = 2;
	
	/**
	 * Starts as CANCEL_OPTION; only the Select handler sets OK_OPTION, and the Cancel handler sets
	 * it back.
	 */
	protected int exitStatus = CANCEL_OPTION;
	
	/**
	 * These values stay null or default until Select succeeds; the getters return them, and Cancel
	 * restores the text fields and check box from them.
	 */
	String left ;
	
	String right;
	
	String disparity;
	
	float sampleDisparity;
	
	float lineDisparity;
	
	boolean isDisparityVirtual;
	
	boolean isDisparityRelative;
	
	/**
	 * Starting folder for every file chooser. populateFields and an approved chooser selection
	 * update it when cacheLastDirectory is true.
	 */
	File currentDirectory;
	
	/**
	 * Widgets created by UiBuilder.initPanelComponents; they are null until buildUi has run.
	 */
	protected JCheckBox relativeBox;
	protected JTextField leftField;
	protected JTextField rightField;
	protected JTextField dispField;
	private JSpinner lineSpinner;
	private JSpinner sampleSpinner;
	private JRadioButton realDisparityButton;
	private JRadioButton virtualDisparityButton;
	
	boolean cacheLastDirectory = true;
	
	public ImageTripleDialog() {
		this(new File(System.getProperty("user.dir")));
	}
	
	/**
	 * A directory that exists but is not a folder falls back to the working directory, and a null
	 * argument throws NullPointerException at isDirectory. Because the dialog is modal,
	 * setVisible(true) blocks the caller until a handler hides it.
	 */
	public ImageTripleDialog(File directory) {
		currentDirectory = directory;
		if (!directory.isDirectory()) {
			currentDirectory = new File(System.getProperty("user.dir"));
		}
		setModal(true);
		setTitle("Open Images...");
		buildUi();
	}
	
	/**
	 * Overridable hook. It runs last in the constructor, so an override must create every widget
	 * field that populateFields and the handlers use.
	 */
	protected void buildUi() {
		UiBuilder builder = new UiBuilder();
		builder.build();
	}
	
	/**
	 * Returns the left image file path.
	 * @return left image file path
	 */
	public String getLeftImage() {
		return left;
	}
	
	/**
	 * Returns the right image file path.
	 * @return right image file path
	 */
	public String getRightImage() {
		return right;
	}
	/**
	 * Returns the disparity image file path.
	 * @return disparity image file path
	 */
	public String getDisparityImage() {
		return disparity;
	}
	
	/**
	 * Returns true is the disparity is relative
	 * @returns true is the disparity is relative
	 */
	public boolean isDisparityRelative() {
		return isDisparityRelative;
	}
	
	/**
	 * returns true if disparity are in a virtual product
	 * @return Returns true if disparity are in a virtual product
	 */
	public boolean isDisparityVirtual() {
		return isDisparityVirtual;
	}
	
	/**
	 * Returns the relative disparity in the line direction.
	 * only valid if isDisparityVirtual() is true.
	 * @return the relative disparity in the line direction.
	 */
	public float getLineDisparity() {
		return lineDisparity;
	}
	
	/**
	 * Returns the relative disparity in the sample direction.
	 * only valid if isDisparityVirtual() is true.
	 * @return the relative disparity in the sample direction.
	 */
	public float getSampleDisparity() {
		return sampleDisparity;
	}
	
	/**
	 * The spinner model is built from doubles, so its value is a Double and converts directly; any
	 * other type gives 0. Example: 2.5 gives 2.5f.
	 */
	public float getLineSpinnerValue() {
		float value= 0;
		Object o = lineSpinner.getValue();
		if (o instanceof Double) {
			value = ((Double)o).floatValue();
		}
		return value;
	}
	
	public float getSampleSpinnerValue() {
		float value= 0;
		Object o = sampleSpinner.getValue();
		if (o instanceof Double) {
			value = ((Double)o).floatValue();
		}
		return value;	
	}
	
	/**
	 * Returns null unless all three paths have been set by a successful Select, for example before
	 * the first Select. The virtual-disparity flag and offsets are not passed to ImageTriple.
	 */
	public ImageTriple getImageTriple() {
		ImageTriple triple = null;
		if (left != null && right != null && disparity != null) {
			triple  = new ImageTriple(left, right, disparity, isDisparityRelative);
		}
		return triple;
	}
	
	/**
	 * Returns the exit status from the dialog.  Either OK_OPTION or CANCEL_OPTION.
	 * @return exit status from the dialog.
	 */
	public int getReturnStatus() {
		return exitStatus;
	}
	
	/**
	 * Shorthand for a real disparity product with zero line and sample offsets.
	 */
	public void populateFields(String leftImage, String rightImage, String dispImage, boolean relative) {
		populateFields(leftImage, rightImage, dispImage, relative, false, 0, 0);
	}
	
	/**
	 * Writes only the widgets, so the getters keep their old values until the user presses Select.
	 * A null path leaves its field unchanged. Each non-null path that exists moves
	 * currentDirectory to its parent, so the last existing one in the order left, right, disparity
	 * decides where the choosers open.
	 */
	public void populateFields(String leftImage, String rightImage, 
			                    String dispImage, boolean relative,
			                    boolean isVirtual, float lineDisparity,
			                    float sampleDisparity)
	{
		if (leftImage != null) {
			leftField.setText(leftImage);
			cacheCurrentDirectoryFromProduct(leftImage);
		}
		if (rightImage != null) {
			rightField.setText(rightImage);
			cacheCurrentDirectoryFromProduct(rightImage);
		}
		if (dispImage != null) {
			dispField.setText(dispImage);
			cacheCurrentDirectoryFromProduct(dispImage);
		}
		relativeBox.setSelected(relative);
		if (isVirtual) {
			virtualDisparityButton.setSelected(true);
		} else {
			realDisparityButton.setSelected(true);
		}
		// Raises values below the spinner minimum to -1024 before they reach the model. Example:
		// -2000 becomes -1024. The upper bound is not applied here.
		if (lineDisparity < -1024.) lineDisparity = -1024;
		if (sampleDisparity < -1024.) sampleDisparity = -1024;
		// spinner models hold Double values
		Double fLine = new Double(lineDisparity);
		Double fSamp = new Double(sampleDisparity);
		lineSpinner.setValue(fLine);
		sampleSpinner.setValue(fSamp);
		
	}
	
	/**
	 * Works only for paths that exist on disk. A bare relative name such as "a.img" has no parent,
	 * so getParentFile returns null and currentDirectory becomes null.
	 */
	protected void cacheCurrentDirectoryFromProduct(String product) {
		if (cacheLastDirectory) {
			File file = new File(product);
			if (file.exists()) {
				currentDirectory = file.getParentFile();
			}
		}
	}
	
	/**
	 * Inner builder that fills the outer dialog's widget fields and content pane. build should run
	 * once, from buildUi.
	 */
	class UiBuilder {
		private JButton dispButton;

		private JLabel dispLabel;

		private JButton leftButton;

		private JLabel leftLabel;

		private JButton rightButton;

		private JLabel rightLabel;

		private JPanel mainPanel;
		private JPanel buttonPanel;
		private JButton okButton;
		private JButton cancelButton;
		// Creates new form UiBuilder
	    public UiBuilder() {
	       
	    }

		/**
		 * initComponents must run first because mainPanel and buttonPanel are null until then. The
		 * fields go in the center and the buttons at the bottom, and pack sizes the dialog to
		 * their preferred sizes.
		 */
		public void build() {
			initComponents();
			Container panel = getContentPane();
			panel.setLayout(new BorderLayout());
			panel.add(mainPanel, BorderLayout.CENTER);
			panel.add(buttonPanel, BorderLayout.SOUTH);
			pack();
		}

		@SuppressWarnings("unchecked")
	    protected void initComponents() {
	    	initPanelComponents();
	    	initButtonComponents();
	    }
		
		/**
		 * The grid has labels in column 0, text fields in column 1, the Relative box in column 2
		 * and Browse buttons in column 4. Rows 0 to 2 hold left, right and disparity, and row 3
		 * holds the constant-disparity controls. The two radio buttons share one ButtonGroup, so
		 * selecting one clears the other.
		 */
		private void initPanelComponents() {
	        mainPanel = new JPanel();
	        leftLabel = new JLabel();
	        leftField = new JTextField();
	        leftButton = new JButton();
	        rightLabel = new JLabel();
	        rightField = new JTextField();
	        rightButton = new JButton();
	        dispLabel = new JLabel();
	        dispField = new JTextField();
	        dispButton = new JButton();
	        relativeBox= new JCheckBox();
	        lineSpinner = createSpinner(0);
	        sampleSpinner = createSpinner(0);
	        realDisparityButton = new JRadioButton();
	        virtualDisparityButton = new JRadioButton();
	        ButtonGroup disparityTypeButtonGroup = new ButtonGroup();
	        disparityTypeButtonGroup.add(realDisparityButton);
	        disparityTypeButtonGroup.add(virtualDisparityButton);
	        mainPanel.setLayout(new GridBagLayout());

	        leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
	        leftLabel.setText("Left Image");
	        leftLabel.setToolTipText("Enter left image file path");
	        // The left label and field set no gridx or gridy, so GridBagLayout places them in the
	        // next free cells of the first row. The Browse button pins itself to column 4, row 0.
	        GridBagConstraints gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.anchor = GridBagConstraints.WEST;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
	        mainPanel.add(leftLabel, gridBagConstraints);

	        leftField.setColumns(36);
	        leftField.setText("");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
	        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
	        mainPanel.add(leftField, gridBagConstraints);

	        leftButton.setText("Browse");
	        leftButton.setToolTipText("Open file dialog for left image.");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 4;
	        gridBagConstraints.gridy = 0;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
	        mainPanel.add(leftButton, gridBagConstraints);

	        rightLabel.setHorizontalAlignment(SwingConstants.LEFT);
	        rightLabel.setText("Right Image");
	        rightLabel.setToolTipText("Enter right image file path");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 0;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.anchor = GridBagConstraints.WEST;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
	        mainPanel.add(rightLabel, gridBagConstraints);

	        rightField.setColumns(36);
	        rightField.setText("");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 1;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
	        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
	        mainPanel.add(rightField, gridBagConstraints);

	        rightButton.setText("Browse");
	        rightButton.setToolTipText("Open file dialog for right image.");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 4;
	        gridBagConstraints.gridy = 1;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
	        mainPanel.add(rightButton, gridBagConstraints);

	        dispLabel.setHorizontalAlignment(SwingConstants.LEFT);
	        dispLabel.setText("Disparity Image");
	        dispLabel.setToolTipText("Enter disparity image file path");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 0;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.anchor = GridBagConstraints.WEST;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
	        mainPanel.add(dispLabel, gridBagConstraints);
	        
	        // The real-disparity radio button and the disparity field share one panel so both sit
	        // in column 1 of row 2. That field is narrower (30 columns) to leave room for the
	        // button.
	        JPanel dispFieldPanel = new JPanel();
	        dispFieldPanel.setLayout(new BoxLayout(dispFieldPanel, BoxLayout.X_AXIS));
	        String dispFieldPanellTT = "Load an existing disparity product";
	        dispFieldPanel.setToolTipText(dispFieldPanellTT);
	        realDisparityButton.setToolTipText(dispFieldPanellTT);
	        dispFieldPanel.add(Box.createHorizontalStrut(5));
	        dispFieldPanel.add(realDisparityButton);
	        dispFieldPanel.add(Box.createHorizontalStrut(5));
	        dispField.setColumns(30);
	        dispField.setText("");
	        dispFieldPanel.add(dispField);

	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 1;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
	        mainPanel.add(dispFieldPanel, gridBagConstraints);

	        relativeBox.setText("Relative");
	        relativeBox.setToolTipText("Select this box if disparity values are relative, uncheck if values are absolute.");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 2;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
	        mainPanel.add(relativeBox, gridBagConstraints);

	        dispButton.setText("Browse");
	        dispButton.setToolTipText("Open file dialog for disparity image.");
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 4;
	        gridBagConstraints.gridy = 2;
	        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
	        mainPanel.add(dispButton, gridBagConstraints);
	        
	        // The constant-disparity radio button and both spinners share one panel in column 1 of
	        // row 3. The bottom inset of 10 separates this row from the buttons.
	        JPanel virtDispPanel = new JPanel();
	        virtDispPanel.setLayout(new BoxLayout(virtDispPanel, BoxLayout.X_AXIS));
	        String virtDispPanelTT = "Use a virual dispairty product with constant relative disparity values for line and sample";
	        virtDispPanel.setToolTipText(virtDispPanelTT);
	        virtualDisparityButton.setText("Constant Disparity");
	        virtualDisparityButton.setToolTipText(virtDispPanelTT);
	        virtDispPanel.add(Box.createHorizontalStrut(5));
	        virtDispPanel.add(virtualDisparityButton);
	        virtDispPanel.add(Box.createHorizontalStrut(20));
	        virtDispPanel.add(new JLabel("Line: "));
	        lineSpinner.setToolTipText("Relative line disparity");
	        virtDispPanel.add(lineSpinner);
	        virtDispPanel.add(Box.createHorizontalStrut(10));
	        virtDispPanel.add(new JLabel("Sample: "));
	        sampleSpinner.setToolTipText("Relative sample disparity");
	        virtDispPanel.add(sampleSpinner);
	        gridBagConstraints = new GridBagConstraints();
	        gridBagConstraints.gridx = 1;
	        gridBagConstraints.gridy = 3;
	        gridBagConstraints.insets = new Insets(0, 10, 10, 0);
	        mainPanel.add(virtDispPanel, gridBagConstraints);
	        
	        // Each action writes the chosen absolute path back into its own field and reads that
	        // field to pick the chooser's starting folder.
	        BrowseButtonAction leftBrowseAction = new BrowseButtonAction ("Left", leftButton, leftField);
	        leftButton.addActionListener(leftBrowseAction);
	        BrowseButtonAction rightBrowseAction = new BrowseButtonAction ("Right", rightButton, rightField);
	        rightButton.addActionListener(rightBrowseAction);
	        BrowseButtonAction dispBrowseAction = new BrowseButtonAction ("Disparity", dispButton, dispField);
	        dispButton.addActionListener(dispBrowseAction);
	        
		}
		
		/**
		 * The min, max and step are passed as doubles, so the model holds Double values, which is
		 * what getLineSpinnerValue and getSampleSpinnerValue test for. With one minimum fraction
		 * digit, 3 is shown as "3.0".
		 */
		private JSpinner createSpinner(double initialValue) {
			double min = -1024;
			double max = 1024;
			double stepSize = 1.;
			SpinnerNumberModel model = new SpinnerNumberModel(initialValue, min, max, stepSize);
			JSpinner spinner =  new JSpinner(model);
			JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinner.getEditor();
			DecimalFormat format = editor.getFormat();
			format.setMinimumFractionDigits(1);
			editor.getTextField().setHorizontalAlignment(JTextField.CENTER);
			return spinner;
		}

		protected void initButtonComponents() {
	    	        buttonPanel = new JPanel();
	    			buttonPanel = new JPanel();
	    			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	    			okButton = new JButton("Select");
	    			okButton.addActionListener(new ActionListener() {
	    				// Validation stops at the first bad field: empty, then unreadable or
	    				// missing (canRead is false for a missing file), then a directory. An
	    				// early return shows a message, keeps the dialog open and leaves the
	    				// stored values unchanged. In constant-disparity mode the disparity field
	    				// is not checked.
	    				public void actionPerformed(ActionEvent ae) {
	    					// Check for valid files
	    					boolean proceed = false;
	    					boolean virtualDisp = virtualDisparityButton.isSelected();
	    					JTextField[] fields;
	    					String[] names;
	    					if (virtualDisp) {
	    						fields = new JTextField[] {leftField, rightField};
	    						names = new String[]{"Left", "Right"};
	    					} else {
	    					    fields = new JTextField[] {leftField, rightField, dispField};
	    					    names = new String[] {"Left", "Right", "Disparity"};
	    					}
	    					for (int i=0; i<fields.length; i++) {
	    						JTextField field = fields[i];
	    						String name = names[i];
	    						String entry = field.getText();
	    						if (entry == null || entry.equals("")) {
	    							JOptionPane.showMessageDialog(
	    									  ImageTripleDialog.this, name + " field contains no image to display",
	    									  "Missing Information",           
	    									  JOptionPane.ERROR_MESSAGE);
	    							      return;
	    						}
	    						File file = new File(entry).getAbsoluteFile();
	    						if (!file.canRead()) {
	    							JOptionPane.showMessageDialog(
	    									  ImageTripleDialog.this, name + " image '" + entry + "'\n" +
	    									  " cannot be found or is unreadable.  Check selection.",
	    									  "File Error",           
	    									  JOptionPane.ERROR_MESSAGE);
	    							      return;
	    						} else if (file.isDirectory()) {
	    							JOptionPane.showMessageDialog(
	    									  ImageTripleDialog.this, name + " entry '" + entry + "' is a directory.\n" +
	    									  "Please specify a file or file set only.",
	    									  "File Error",           
	    									  JOptionPane.ERROR_MESSAGE);
	    							return;
	    						}
	    					}
	    					// These values are copied only after every checked field passes. The
	    					// disparity text is copied even in constant-disparity mode, where it
	    					// may be empty.
	    					left = leftField.getText();
	    					right = rightField.getText();
	    					disparity = dispField.getText();
	    					isDisparityRelative = relativeBox.isSelected();
	    					isDisparityVirtual = virtualDisparityButton.isSelected();
	    					lineDisparity = getLineSpinnerValue();
	    					sampleDisparity = getSampleSpinnerValue();
	    					exitStatus = OK_OPTION;
	    					// Hiding the modal dialog returns control to the caller's blocked
	    					// setVisible(true).
	    					setVisible(false);
	    				}
	    			});
	    			cancelButton = new JButton("Cancel");
	    			cancelButton.addActionListener(new ActionListener() {
	    				// Hides the dialog first, then puts the last accepted paths and Relative
	    				// setting back into the widgets, so edits the user made during a cancelled
	    				// session are dropped.
	    				public void actionPerformed(ActionEvent ae) {
	    					exitStatus = CANCEL_OPTION;
	    					setVisible(false);
	    					// reset fields to last setting
	    					leftField.setText(left);
	    					rightField.setText(right);
	    					dispField.setText(disparity);
	    					relativeBox.setSelected(isDisparityRelative);
	    				}
	    			});
	    			buttonPanel.add(Box.createHorizontalGlue());
	    			buttonPanel.add(okButton);
	    			buttonPanel.add(Box.createHorizontalStrut(20));
	    			buttonPanel.add(cancelButton);
	    			buttonPanel.add(Box.createHorizontalGlue());
	    			// The horizontal row is wrapped in a vertical panel that adds 2 pixels above
	    			// and 5 below. buttonPanel is then reassigned, so build adds the outer
	    			// wrapper.
	    			JPanel subButtonPanel = buttonPanel;
	    			buttonPanel = new JPanel();
	    			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
	    			buttonPanel.add(Box.createVerticalStrut(2));
	    			buttonPanel.add(subButtonPanel);
	    			buttonPanel.add(Box.createVerticalStrut(5));

		}	  
	}
	/**
	 * Listener for one Browse button. name labels the chooser title, and field is both the source
	 * of the start folder and the destination of the chosen path.
	 */
	class BrowseButtonAction implements ActionListener {
		JTextField field;
		JButton button;
		String name;
		
		public BrowseButtonAction (String name, JButton source, JTextField field) {
			button = source;
			this.field = field;
			this.name = name;
		}

		/**
		 * A null result means the chooser was cancelled or the typed path was rejected; either way
		 * the field keeps its text.
		 */
		public void actionPerformed(ActionEvent ae) {
			File file = retrieveImage();
			if (file == null) return;
			field.setText(file.getAbsolutePath());		
		}

		/**
		 * The chooser starts at currentDirectory. Non-empty field text overrides that: a directory
		 * is used as is, and a file path uses its parent. If the path has no parent, or the parent
		 * is unreadable, a message is shown and null is returned without opening the chooser.
		 * Example: "/data/x.img" opens in /data. A relative "x.img" is resolved against the
		 * working directory first, so it opens there.
		 */
		protected File retrieveImage() {
			File loadedFile = null;
			JFileChooser fc = new JFileChooser();
			fc.setCurrentDirectory(currentDirectory);
			String curDirStr = field.getText();

			if (curDirStr != null && !curDirStr.equals("")) {
				File curDir = new File(new File(curDirStr).getAbsolutePath());
				if (curDir.isDirectory()) {
					fc.setCurrentDirectory(curDir);
				} else if (curDir.getParent() == null || !curDir.getParentFile().canRead() ){
					JOptionPane.showMessageDialog(
							  ImageTripleDialog.this, "Directory '" + curDirStr + "' cannot be found.\n" + 
							  "Please enter a valid directory path or leave field blank."
							 );
					return null;
				} else {
					fc.setCurrentDirectory(curDir.getParentFile());
				}
			}
			fc.setApproveButtonToolTipText("Approve selection as source");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setDialogTitle(name + " Image Selector");
			int rVal = fc.showOpenDialog(ImageTripleDialog.this);
			// Only an approved selection updates currentDirectory, so a cancelled chooser leaves
			// later choosers starting in the same place.
			if (rVal == JFileChooser.APPROVE_OPTION) {
				loadedFile = fc.getSelectedFile();
				if (cacheLastDirectory)
					currentDirectory = loadedFile.getParentFile();
			}
			return loadedFile;
		}
	}
	
	/**
	 * Demo entry point. It opens the dialog at the home directory, blocks until the dialog is
	 * hidden, prints the accepted triple or a cancel notice, then calls System.exit because the
	 * Swing threads would otherwise keep the JVM running.
	 */
	public static void main(String[] args) {
		ImageTripleDialog dialog = new ImageTripleDialog(new File(System.getProperty("user.home")));
		dialog.setVisible(true);
		int exitState = dialog.getReturnStatus();
		if (exitState == ImageTripleDialog.OK_OPTION) {
			ImageTriple triple = dialog.getImageTriple();
			System.out.println("Left     : " + triple.getLeftImage());
			System.out.println("Right    : " + triple.getRightImage());
			System.out.println("Disparity: " + triple.getDisparityImage());
			System.out.println("Relative : " + triple.isDisparityRelative());
		} else {
			System.out.println("Dialog cancelled");
		}
		System.exit(0);
	}

}
