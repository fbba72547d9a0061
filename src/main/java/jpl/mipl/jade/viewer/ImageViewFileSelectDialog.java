package jpl.mipl.jade.viewer;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.jade.JadeFileChooser;
import jpl.mipl.mars.viewer.image.RenderedOpLoader;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationLoader;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.desc.DescriptionBasicDialog;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionEntry;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptions;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionsSingleton;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * This is <code>ImageViewFileSelectDialog</code> class. It serves as the file 
 * selector and image type selector dialog. It has one JComboBox listing various 
 * possible image types, and two JTextFields with buttons for browsing
 * for new files. It therefore can handle single or multiple type of images, 
 * with loading files for one optional background image. It 
 * also loads configuration info describing the type of images it 
 * supports, using an <code>ImageConfigurationLoader</code> instance
 * created from the configuration file named by a system property. It calls the 
 * <code>ImageConfiguration</code> instance to populate an array that 
 * presents the names of the possible image types.
 * 
 */

public class ImageViewFileSelectDialog extends JDialog
{
	/**
	 * Serial UUID of class
	 */
	private static final long serialVersionUID = 1222214857072474415L;

	private final String className_ = "ImageViewFileSelectDialog";

	/** 'OK_Option' exit status indicates user selected "OK" button */
	public static int OK_OPTION = 1;

	/** 'CANCEL_OPTION' exit status indicates user selected "Cancel" button */
	public static int CANCEL_OPTION = 2;

	/** The exit-status of dialog; possibles are 0 (n/a), OK_OPTION, CANCEL_OPTION */
	protected int exit_status = 0;

	/** Default index of the image type selection */
	protected int defaultTypeIndex = 0;

	protected JPanel main_panel = null;
	protected JTextField img_name_field;
	protected JComboBox type_box;
	protected JTextField src_name_field;
	protected JButton img_open_chooser_btn;
	protected JButton src_open_chooser_btn;
	protected JButton ok_button;
	protected JButton cancel_button;
	protected JButton type_desc_button;

	protected RenderedOp _image;
	protected RenderedOp _source;
	protected String _imageTypeId;
	protected String _sourceTypeId;
	protected String _imagePath;
	protected String _sourcePath;
	protected boolean _imageSingleImg;
	protected boolean _sourceSingleImg;
	protected String[] _imageFilepaths;
	protected String[] _sourceFilepaths;
	protected File _imgDir;
	protected File _srcDir;

	protected PropertyChangeSupport changes = new PropertyChangeSupport(this);

	protected String[] _imageNames;
	protected String[] _imageNameTypes;
	protected ImageConfiguration _imageConfig;
	protected Map _imageNameToIdMap;
	protected ImageDescriptions  _imageDescriptions;
	protected DescriptionBasicDialog _descDialog;

	/**
	 * Simple constructor.  Creates a new <code>ImageViewFileSelectDialog</code> instance in 
	 * the standard dialog fashion. Loads some GUI, reads a ImageConfiguration 
	 * object, and initializes vars.
	 *
	 * @throws IOException
	 */
	public ImageViewFileSelectDialog() throws IOException
	{
		this(getDefaultDirectory());
	}

	/**
	 * Creates a new <code>ImageViewFileSelectDialog</code> instance.
	 *
	 * @param dir a <code>File</code> value that points to a directory on the filesystem.
	 * @exception IOException if an error occurs
	 */
	public ImageViewFileSelectDialog(File dir) throws IOException
	{
		this(dir, dir);
	}

	/**
	 * Creates a new <code>ImageViewFileSelectDialog</code> instance.
	 *
	 * @param imageDir a <code>File</code> value pointing to initial file chooser directory for primary image 
	 * @param sourceDir a <code>File</code> value pointing to initial file chooser directory for single source  
	 * @exception IOException if an error occurs
	 */
	public ImageViewFileSelectDialog(File imageDir, File sourceDir) throws IOException
	{
		setModal(true);
		if ( (imageDir == null) || (imageDir.equals("")) )
		{
			imageDir = getDefaultDirectory();
		}
		if ( (sourceDir == null) || (sourceDir.equals("")) )
		{
			sourceDir = imageDir;
		}

		if (! (imageDir.canRead() && imageDir.isDirectory()))
		{
			throw new IllegalArgumentException(className_ + "::constructor: File `" + imageDir.getAbsolutePath() + "` is not directory");			
		}
		if (! (sourceDir.canRead() && sourceDir.isDirectory()))
		{
			throw new IllegalArgumentException(className_ + "::constructor: File `" + sourceDir.getAbsolutePath() + "` is not directory");			
		}
		_imgDir       = imageDir;
		_srcDir       = sourceDir;
		_imageTypeId  = "Image";
		_imageNameToIdMap = new Hashtable();
		loadImageInfo();
		buildGui();

	}

	/**
	 * Returns user directory value.
	 *
	 * @return a <code>File</code> value that points to 'user.dir' directory
	 */
	protected static File getDefaultDirectory()
	{
		return (new File(System.getProperty("user.dir")));
	}

	/**
	 * Method loads the image configuration information, presumably from an 
	 * XML file specified via a system property such as '-Djade.image.config=/path/to/conf.xml"'.
	 */
	protected void loadImageInfo()
	{
		String[] names   = new String[0];
		String[] ids     = new String[0];

		// Locate config file
		File configFile  = null;
		String configPath = System.getProperty("jade.image.config");
		if (configPath == null)
		{
			configPath = System.getProperty("jade.image.config");
		}
		if (configPath != null)
		{
			configFile = new File(configPath);
			if (! configFile.canRead())
			{
				System.err.println("Warning - could not locate config file \"" + configFile.getAbsolutePath() + "\". Using default.");
				configFile = null;
			}
		}

		// Attempt to load from configuration
		ImageConfigurationLoader loader = new ImageConfigurationLoader(configFile);
		_imageConfig = loader.getImageConfiguration();
		if (_imageConfig != null)
		{
			ImageTypeLookup lookup = _imageConfig.getImageLookup();
			ids = lookup.getImageIds();
			names = new String[ids.length];
			for (int i=0; i < ids.length; i++)
			{
				String curId   = ids[i];
				String curName = lookup.getImageName(curId);
				names[i]       = curName;
				_imageNameToIdMap.put(curName, curId);
			}
		}

		else
		{
			System.err.println("Warning - property jade.image.config has no value.  Attempt to load default configuration file failed. No configuration will be loaded.");
		}

		int numExtraTypes = names.length;
		_imageNames      = new String[numExtraTypes + 1];
		_imageNameTypes  = new String[_imageNames.length];
		_imageNames[0]   = "Image";
		_imageNameTypes[0] = "Image";
		for (int i =0; i < numExtraTypes; i++)
		{
			_imageNames[i+1] = names[i];
			_imageNameTypes[i+1] = ids[i];
		}
		_imageDescriptions = ImageDescriptionsSingleton.getInstance();
	}

	/**
	 * Builds GUI.
	 */
	protected void buildGui()
	{

		// Defaults and stuff first, followed by layout work

		// Top level
		setTitle("File / Type Selection...");
		GuiUtils.setWindowIcon(this);

		main_panel = new JPanel();
		main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.Y_AXIS));
	
		JPanel sub_panel = new JPanel();
		sub_panel.setLayout(new BoxLayout(sub_panel, BoxLayout.Y_AXIS));

		// Image name line
		JPanel img_name_panel = new JPanel();
		img_name_panel.setLayout(new BoxLayout(img_name_panel, BoxLayout.Y_AXIS));
		img_name_panel.setToolTipText("Entry for primary image(s)");

		JPanel img_name_panel_2 = new JPanel();
		img_name_field = new JTextField(45);
		img_name_field.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
				}
			});
		img_open_chooser_btn = new JButton("...");
		img_open_chooser_btn.setToolTipText("Click to select image(s).");
		img_open_chooser_btn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String entry = img_name_field.getText();
					
					if (entry != null)
					{
						if ( (! entry.equalsIgnoreCase("")) && FileResourceUtils.isLocal(entry))
						{
							File testFile = new File(entry);
							if (testFile.isDirectory())
							{
								_srcDir = testFile;
								_imgDir = testFile;
							}
							else
							{
								if ( (testFile.getParent() != null) && testFile.getParentFile().canRead() )
								{
									_srcDir = testFile.getParentFile();
									_imgDir = testFile.getParentFile();
								}
							}
						}
					}
					
					String[] files = retrieveImages(_imgDir, true);

					if ( (files == null) || (files.length == 0) )
					{
						return;
					}
					prepareImageFiles(files);
				}
			});

		img_name_panel_2.add(img_name_field);
		img_name_panel_2.add(img_open_chooser_btn);

		img_name_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Primary Image"));
		img_name_panel.add(img_name_panel_2);

		// Image type selection block
		JPanel type_panel = new JPanel();
		type_panel.setToolTipText("Select the primary image type class");
		type_panel.setLayout(new BoxLayout(type_panel, BoxLayout.Y_AXIS));

		_descDialog = new DescriptionBasicDialog(this);
		type_desc_button = new JButton("?");
		type_desc_button.setEnabled(false);
		type_desc_button.setToolTipText("Display description of image type");
		type_desc_button.addActionListener(new ShowDescriptionReactor());

		type_box = new JComboBox(_imageNames);
		type_box.setSelectedIndex(0);
		type_box.setEditable(false);
		type_box.setMaximumRowCount(type_box.getMaximumRowCount() + 1);

		// Check selection to see if it has a description
		type_box.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					int index = type_box.getSelectedIndex();
					String imageTypeId = _imageNameTypes[index];
					ImageDescriptionEntry entry = _imageDescriptions.getImageDescription(imageTypeId);
					boolean enableHelp = (entry != null);
					type_desc_button.setEnabled(enableHelp);
				}
			});

			JPanel t_lbl_panel = new JPanel();
			t_lbl_panel.setLayout(new BoxLayout(t_lbl_panel, BoxLayout.X_AXIS));
			t_lbl_panel.add(Box.createHorizontalStrut(15));
			t_lbl_panel.add(type_box);
			if (_imageDescriptions != null)
			{
				t_lbl_panel.add(Box.createHorizontalStrut(5));
				t_lbl_panel.add(type_desc_button);
			}
			t_lbl_panel.add(Box.createHorizontalStrut(15));
			type_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Primary Image Type"));
			type_panel.add(Box.createVerticalStrut(5));
			type_panel.add(t_lbl_panel);
			type_panel.add(Box.createVerticalStrut(5));


		// Source name line
		JPanel src_name_panel = new JPanel();
		src_name_panel.setLayout(new BoxLayout(src_name_panel, BoxLayout.Y_AXIS));
		src_name_panel.setToolTipText("Entry for single source image");

		JPanel src_name_panel_2 = new JPanel();
		src_name_field = new JTextField(45);
		src_name_field.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
				}
			});
		src_open_chooser_btn = new JButton("...");
		src_open_chooser_btn.setToolTipText("Click to select an single source image.");
		src_open_chooser_btn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String entry = src_name_field.getText();
					
					if (entry != null)
					{
						if ( (! entry.equalsIgnoreCase("")) && FileResourceUtils.isLocal(entry))
						{
							File testFile = new File(entry);
							if (testFile.isDirectory())
							{
								_imgDir = testFile;
								_srcDir = testFile;
							}
							else
							{
								if ( (testFile.getParent() != null) && testFile.getParentFile().canRead() )
								{
									_srcDir = testFile.getParentFile();
									_imgDir = _srcDir;
								}
							}
						}
					}

					String file = retrieveImage(_srcDir);
					if (file == null)
					{
						return;
					}
					prepareSourceFiles(new String[] { file });
				}
			});

		src_name_panel_2.add(src_name_field);
		src_name_panel_2.add(src_open_chooser_btn);

		src_name_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Background Image"));
		src_name_panel.add(src_name_panel_2);

		// Bottom buttons
		JPanel button_panel = new JPanel();
		button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.X_AXIS));
		ok_button = new JButton("Select");
		ok_button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					boolean proceed = false;
					// Reset images (doesn't reset `_imageFilepaths` or `_imagePath`, if originally set
					resetImages(false);

					// Handle image file setting
					String entry = img_name_field.getText();
					if ( (entry != null) && (! entry.equals("")) )
					{
						// Multi-image
						if (entry.startsWith("Merged Images")) 
						{
							try 
							{
								String[] files = parseMultiFiles(entry);
								prepareImageFiles(files);
							}
							catch (Exception ex)
							{
								JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "Error occured while preparing merged image set.\nError message: " + ex + "\nSee stack trace for more info", "File Error", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						// Single image
						else
						{
							if (FileResourceUtils.isLocal(entry))
							{
								File tmpFile = new File(entry);
								if (! tmpFile.canRead())
								{
									JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "File '" + entry + "'\n cannot be found or is unreadable.  Check selection.", "File Error", JOptionPane.ERROR_MESSAGE);
									return;
								}
								if (tmpFile.isDirectory())
								{
									JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "File '" + entry + "' is a directory.\nPlease specify a file or file set only.", "File Error", JOptionPane.ERROR_MESSAGE);
									return;
								}
								prepareImageFiles(new String[] { tmpFile.getAbsolutePath() });
							}
							else
							{
								prepareImageFiles(new String[] { entry });
							}
						}
					}
					else
					{
						JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "Please select an image to display or Cancel dialog.");
						return;
					}

					// Handle source file setting
					entry = src_name_field.getText();
					if ( (entry != null) && (! entry.equals("")) )
					{
						if (FileResourceUtils.isLocal(entry))
						{
							File file = new File(entry);
							if (! file.canRead())
							{
								JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "Source file '" + entry + "' cannot be found.  Check selection.");
								return;
							}
							if (file.isDirectory())
							{
								JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "Background image file '" + entry + "' is a directory.\nPlease specify a file only.", "File Error", JOptionPane.ERROR_MESSAGE);
								return;
							}
							prepareSourceFiles(new String[] { file.getAbsolutePath() });
						}
						else
						{
							prepareSourceFiles(new String[] { entry });
						}
					}
					else
					{
					    // OK to not have a source specified
						prepareSourceFiles(null);
					}


					// Handle image type
					int index = type_box.getSelectedIndex();
					if (index == -1)
					{
						index = 0;
					}
					_imageTypeId = _imageNameTypes[index];
					_sourceTypeId = "Background";		// hard-coded
					
					// Else we're good - pop it
					exit_status = OK_OPTION;
					ImageViewFileSelectDialog.this.setVisible(false);
				}
			});
		cancel_button = new JButton("Cancel");
		cancel_button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					exit_status = CANCEL_OPTION;
					ImageViewFileSelectDialog.this.hide();

					// Reset field values
					type_box.setSelectedItem(_imageTypeId);
					img_name_field.setText(_imagePath);
					src_name_field.setText(_sourcePath);
				}
			});

		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(ok_button);
		button_panel.add(Box.createHorizontalStrut(20));
		button_panel.add(cancel_button);
		button_panel.add(Box.createHorizontalGlue());

		// Add to sub-panel
		sub_panel.add(Box.createVerticalStrut(5));
		sub_panel.add(img_name_panel);
		sub_panel.add(Box.createVerticalStrut(10));
		sub_panel.add(type_panel);
		sub_panel.add(Box.createVerticalStrut(10));
		sub_panel.add(src_name_panel);

		// Add to main panel
		main_panel.add(sub_panel);
		main_panel.add(button_panel);

		// Add content pane before packing
		getContentPane().add(main_panel);
		pack();
	}

	////////////////
	// Properties //
	////////////////

	/**
	 * Method adds a <code>PropertyChangeListener</code> to the changes.
	 *
	 * @param l a <code>PropertyChangeListener</code> value
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		changes.addPropertyChangeListener(l);
	}

	/**
	 * Method removes a <code>PropertyChangeListener</code> from the changes.
	 *
	 * @param l a <code>PropertyChangeListener</code> value
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		changes.removePropertyChangeListener(l);
	}

	/**
	 * Method sets the image files and notifies changes of a property called "dialog_image_files".
	 *
	 * @param files an array of <code>String</code> objects used for the displayed image(s)
	 */
	protected void setImageFiles(String[] files)
	{
		if (files != _imageFilepaths)
		{
			String[] oldValue = _imageFilepaths;
			_imageFilepaths = files;
			changes.firePropertyChange("dialog_image_files", oldValue, _imageFilepaths);
		}
	}
	
	/**
	 * Method sets the source files and notifies changes of a property called "dialog_source_files".
	 *
	 * @param files an array of <code>String</code> objects pointing to the source image(s).
	 */
	protected void setSourceFiles(String[] files)
	{
		if (files != _sourceFilepaths)
		{
			String[] oldValue = _sourceFilepaths;
			_sourceFilepaths = files;
			changes.firePropertyChange("dialog_source_files", oldValue, _sourceFilepaths);
		}
	}


	///////////////////////
	// Utility functions //
	///////////////////////

	/**
	 * Method retrieves the status of dialog (OK_OPTION or CANCEL_OPTION)
	 *
	 * @return an <code>int</code>
	 */
	public int getReturnStatus()
	{
		return exit_status;
	}


	/**
	 * Method retrieves file paths given a directory and user selection flag. The JADE <code>JadeFileChooser</code> is used 
	 * as the dialog, leaving degree of file selection to the looks and feels of that class.
	 *
	 * @param defDir the <code>File</code> point to a base directory of selection.
	 * @param multiImages flag indicating whether the image set can consist of more than 1 image (true) or only 1 (false).
	 *
	 * @return a value of type <code>String[]</code>
	 */
	protected String[] retrieveImages(File defDir, boolean multiImages)
	{
		String[] filenames = null;
		File[] loadedFiles = null;

		final JDialog dialog = new JDialog(this, "Multifile Chooser");
		dialog.setModal(true);
		final JadeFileChooser chooser = new JadeFileChooser(defDir, false);
		dialog.getContentPane().add(chooser.getContentPane());
		chooser.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent pe)
			{
				PropertyChangeEvent pce = pe;
				String propName = pce.getPropertyName();

				if (propName.equalsIgnoreCase("ReturnValue"))
				{
					int rVal = new Integer(pce.getNewValue().toString()).intValue();
					// Return value 1 keeps the chooser open; 0 and 2 close it
					if (rVal == 1) 
					{
					}
					else 
					{
						if (rVal == 0) 
						{
							chooser.setVisible(false);
							dialog.setVisible(false);
						}
						else 
						{
							if (rVal == 2) 
							{
								chooser.setVisible(false);
								dialog.setVisible(false);
							}
						}
					}
				}

			}
		});
		chooser.pack();
		dialog.pack();
		dialog.setVisible(true);

		int rVal = chooser.getReturnValue();
		if (rVal == 0)
		{
			if (multiImages)
			{
				loadedFiles = chooser.getImageLeft();
			}
			else
			{
				loadedFiles = new File[1];
				loadedFiles[0] = chooser.getImageLeft(0);
			}
		}
		if (loadedFiles != null)
		{
			int count = loadedFiles.length;
			filenames = new String[count];
			for (int i=0; i < count; i++)
			{
				filenames[i] = loadedFiles[i].getAbsolutePath();
			}
		}
		return(filenames);
	}

	/**
	 * Method retrieves a single file path given a base directory. The standard JFC <code>JFileChooser</code> is used 
	 * as the dialog.
	 *
	 * @param defDir the <code>File</code> point to a base directory of selection.
	 *
	 * @return the absolute path of the selected file, or null if none was selected
	 */
	protected String retrieveImage(File defDir)
	{
		File loadedFile = null;
		JFileChooser fc = new JFileChooser();

		// Set to start location
		fc.setCurrentDirectory(defDir);

		// Next see if a default is specified in the text field
		String curDirStr = src_name_field.getText();
		if ( (curDirStr != null) && (! curDirStr.equals("")) && FileResourceUtils.isLocal(curDirStr))
		{
			File curDir = new File(curDirStr);
			if (curDir.isDirectory())
    		{
			    fc.setCurrentDirectory(curDir);
    		}
    		else
    		{
    			if ( (curDir.getParent() != null) && curDir.getParentFile().canRead() )
    			{
    				fc.setCurrentDirectory(curDir.getParentFile());
    			}
    			else
    			{
					JOptionPane.showMessageDialog(ImageViewFileSelectDialog.this, "Directory '" + curDirStr + "' cannot be found.\nPlease enter a valid directory path or leave field blank.");
    				return(null);
    			}
    		}
    	}


		fc.setApproveButtonToolTipText("Approve selection as source");
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setDialogTitle("Source Image Selector");
		
		dialogtag:
		{
			int rVal = fc.showOpenDialog(ImageViewFileSelectDialog.this);
			switch (rVal)
			{
				// Approve
				case JFileChooser.APPROVE_OPTION:
					loadedFile = fc.getSelectedFile();
					break dialogtag;

				// Cancelled - `loadedFile` will be null
				case JFileChooser.CANCEL_OPTION:
				case JFileChooser.ERROR_OPTION:
				default:
					break dialogtag;
			}
		}

		return (loadedFile == null) ? null : loadedFile.getAbsolutePath();
	}


	/**
	 * Method simply load sthe image(s) into an OpImage instance. This instance is generally not returned until a subsequent call to one 
	 * of the <code>getXXXX()</code> routines.
	 *
	 * @param files an array of <code>String</code> values pointing to a image to load.
	 *
	 * @return a <code>RenderedOp</code> fully instantiated routine
	 */
	protected RenderedOp createRenderedOp(String[] files)
	{
		RenderedOp[] sourceImages            = null;
		ParameterBlockJAI[] sourcePBs        = null;
		RenderedOp mergeImage                = null;
		ParameterBlockJAI mergePB            = null;
		boolean[] goodImages                 = null;
		int srcIndex                         = -1;

		int numImgs = files.length;
		if (numImgs == 0)
		{
			return(null);
		}
		goodImages     = new boolean[numImgs];
		sourceImages   = new RenderedOp[numImgs];
		sourcePBs      = new ParameterBlockJAI[numImgs];
		for (int i=0; i < numImgs; i++) 
		{
			goodImages[i] = true;
		}

		// Attempt to load images
		for (int i=0; i < numImgs; i++)
		{
			try
			{
				sourceImages[i] = RenderedOpLoader.loadImage(files[i]);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				System.err.println(className_ + "::createRenderedOP(): Ignoring bad image at index " + i);
				goodImages[i] = false;
			}
		}

		// Single image
		if (numImgs == 1)
		{
			return(sourceImages[0]);
		}

		// Prepare merge
		mergePB = new ParameterBlockJAI("bandMerge");
		for (int i=0; i < numImgs; i++)
		{
			if (goodImages[i])
			{
				srcIndex++;
				mergePB.setSource(sourceImages[i], srcIndex);
			}
		}		
		mergeImage = JAI.create("bandMerge", mergePB);
		return(mergeImage);
	}



	///////////////
	// Accessors //
	///////////////

	/**
	 * Method used for setting the type identifier associated with the primary image. This may be desirable when a new image of varying
	 * type is being loaded from another component or source. This is not intended for general use outside the dialog nor 
	 * outside the ImageViewer class instance.
	 *
	 * @param imageId a <code>String</code> pointing to a type identifier, usually used as a key into the <code>ImageTypeLookup</code> instance.
	 */
	public void setImageTypeId(String imageId)
	{
		if (imageId == null)
		{
			imageId = "Image";
		}
		_imageTypeId = imageId;

		String name = _imageConfig.getImageLookup().getImageName(imageId);
		if (name == null)
		{
			name = "Image";
		}
		type_box.setSelectedItem(name);
	}

	/**
	 * Method used for setting the type identifier associated with the source image. This may be desirable when a new image of varying
	 * type is being loaded from another component or source. This is not intended for general use outside the dialog nor 
	 * outside the ImageViewer class instance.
	 *
	 * @param imageId a <code>String</code> pointing to a type identifier, usually used as a key into the <code>ImageTypeLookup</code> instance.
	 */
	public void setSourceTypeId(String imageId)
	{
		if (imageId == null)
		{
			imageId = "Background";
		}
		_sourceTypeId = imageId;

		_imageConfig.getImageLookup().getImageName(imageId);
	}




	/**
	 * Method retrieves the primary image BEWARE isn't loaded until 
	 * call to this routine. Retrieves the image set in dialog after user selects
	 * an available type and sets the picture location.
	 *
	 * @return a value of type {@link RenderedOp}
	 */
	public RenderedOp getImage()
	{
		if ( (_image == null) && (_imageFilepaths != null) )
		{
			try
			{
				_image = createRenderedOp(_imageFilepaths);
			}
			catch (Exception ex)
			{ 
				_image = null;
			}
		}
		return _image;
	}


	/**
	 * Method reveals whether the primary typed image is single or multiple.
	 *
	 * @return flag indicating whether the primary typed image is single or multiple.
	 */
	public boolean isImageSingleFile()
	{
		return _imageSingleImg;
	}

	/**
	 * Method retrieves the source image BEWARE isn't loaded until 
	 * call to this routine. Retrieves the background image set in dialog after user selects
	 * an available type and sets the file location; if less than 1 image
	 * specified, this MAY be null. Won't be compiled until needed via call to that routine.
	 *
	 * @return a value of type {@link RenderedOp}
	 */
	public RenderedOp getSource()
	{
		if ( (_source == null) && (_sourceFilepaths != null) )
		{
			try
			{
				_source = createRenderedOp(_sourceFilepaths);
			}
			catch (Exception ex)
			{
				_source = null;
			}
		}
		return _source;
	}


	/**
	 * Method reveals whether the source typed image is single or multiple.
	 *
	 * @return flag indicating whether the source typed image is single or multiple.
	 */
	public boolean isSourceSingleFile()
	{
		return _sourceSingleImg;
	}

	/**
	 * Method to check to see if a source image has been selected
	 *
	 * @return a <code>boolean</code> indicating a sourc eimage has been defined
	 */
	public boolean includesSource()
	{
		return ( (_sourceFilepaths != null) && (_sourceFilepaths.length > 0) );
	}

	/**
   	 * Method retrieves the image type associated with the selected image set. This value may be used 
	 * to change the menu and tool state and creation of the loaded image default editor.
	 *
	 * @return an <code>String</code>, a key into the <code>ImageTypeLookup</code> instance for the class.
	 */
	public String getImageTypeId()
	{
		return _imageTypeId;
	}

	/**
   	 * Method retrieves the image type associated with the source image when more than
	 * one image has been dialog-selected by user. This value may be used 
	 * in creation of the loaded image's default editor. The null value is legal,
	 * and signifies there is no source image.
	 *
	 * @return an <code>String</code>, a key into the <code>ImageTypeLookup</code> instance for the class.
	 */
	public String getSourceTypeId()
	{
		return _sourceTypeId;
	}

	/**
	 * Method retrieves the path to the primary image; may be a concatenated path if 
	 * multiple selections made by user.
	 *
	 * @return a <code>String</code> value pointing to 0, 1, or many images
	 */
	public String getImagePath()
	{
		return _imagePath;
	}

	/**
	 * Method retrieves the source image to the primary image; may be a concatenated path if 
	 * multiple selections made by user. Null value is legal and signifies there is no source image.
	 *
	 * @return a <code>String</code> value pointing to 0 or 1 image
	 */
	public String getSourcePath()
	{
		return _sourcePath;
	}

	/**
	 * Method adds the primaryt image path for the dialog. 
	 *
	 * @param imgPath a <code>String</code> value of path to primary image.
	 *
	 * @exception IllegalArgumentException if path entered does not refer to a file that can be loaded. The Set will be to nothing (cleared).
	 */
	public void setImagePath(String imgPath) throws IllegalArgumentException
	{
		if (imgPath == null)
		{
			prepareImageFiles(null);
		}
		else
		{
			imgPath = FileResourceUtils.getFullpath(imgPath);
			if (! FileResourceUtils.resourceExists(imgPath))
			{
				throw new IllegalArgumentException(className_ + "::setSourcePath(): Parameter 'imgPath' does not refer to an image file that can be read.");
			}
			img_name_field.getText();
			img_name_field.setText(imgPath);
			try
			{
				prepareImageFiles(new String[] { imgPath }); 
			}
			catch (IllegalArgumentException ex)
			{
				prepareImageFiles(null);
				throw ex;
			}
		}
	}

	/**
	 * Method adds the primaryt source image path for the dialog. 
	 *
	 * @param srcPath a <code>String</code> value of path to source image.
	 *
	 * @exception IllegalArgumentException if path entered does not refer to a file that can be loaded. The Set will be to nothing (cleared).
	 */
	public void setSourcePath(String srcPath)
	{
		if (srcPath == null)
		{
			prepareSourceFiles(null);
		}
		else
		{
			srcPath = FileResourceUtils.getFullpath(srcPath);
			if (! FileResourceUtils.resourceExists(srcPath))
			{
				throw new IllegalArgumentException(className_ + "::setSourcePath(): Parameter 'srcPath' does not refer to an image file that can be read.");
			}
			src_name_field.getText();
			src_name_field.setText(srcPath);
			try
			{
				prepareSourceFiles(new String[] { srcPath }); 
			}
			catch (IllegalArgumentException ex)
			{
				prepareSourceFiles(null);
				throw ex;
			}
		}
	}


	/**
	 * Method to retrieve image file selector dialog's current directory
	 *
	 * @return a <code>File</code> instance of the current directory
	 */
	public File getImageDirectory()
	{
		return _imgDir;
	}

	/**
	 * Method to retrieve source file selector file selector dialog's current directory
	 *
	 * @return a <code>File</code> instance of the current directory
	 */
	public File getSourceDirectory()
	{
		return _srcDir;
	}



	/**
	 * Method resets all the images in dialog and potentially the file names.
	 *
	 * @param resetFiles a <code>boolean</code> value; false indicates NOT to reset the private file name variables, check variant
	 */
	public void resetImages(boolean resetFiles)
	{
		_image = null;
		_source = null;
		if (resetFiles)
		{
			setImageFiles(null);
			setSourceFiles(null);
		}
	}

	/**
	 * Method resets the image objects with the supposition there'll be changes of image inputs.
	 */
	public void resetImages()
	{
		resetImages(false);
	}

	/**
	 * Shows or hides the dialog.
	 */
	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);
	}

	/**
	 * Method some example initialization info. Starts dialog gui and provides callbacks for retrieving info.
	 */
	public static void main(String[] args)
	{
		ImageViewFileSelectDialog temp = null;
		try
		{
			temp = new ImageViewFileSelectDialog();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
		final ImageViewFileSelectDialog dialog = temp;

		JFrame frame = new JFrame("test program");
		JPanel panel = new JPanel();
		final JButton button1 = new JButton("Show dialog");
		final JButton button2 = new JButton("Print results");

		panel.setLayout(new GridLayout(3,1));
		panel.add(button1);
		panel.add(Box.createHorizontalStrut(200));
		panel.add(button2);
		frame.getContentPane().add(panel);

		button1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					dialog.show();
					if (dialog.getReturnStatus() == OK_OPTION)
					{
						System.err.println("Test program: OK'd dialog closure");
					}
					else
					{
						System.err.println("Test program: Cancel'd dialog closure");
					}
				}
			});
		button2.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					System.err.println("Printing results:");
					System.err.println("Image  = " + dialog.getImage());
					System.err.println("Type   = " + dialog.getImageTypeId());
					System.err.println("Path   = " + dialog.getImagePath());
					System.err.println("Source = " + dialog.getSource());
					System.err.println("Type   = " + dialog.getSourceTypeId());
					System.err.println("Path   = " + dialog.getSourcePath());
					System.err.println("Done.");
				}
			});
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.show();
	}


	/**
	 * Method retrieves the name (or description) assigned to ID. 
	 *
	 * @param id a <code>String</code> pointing to a type identifier, usually used as a key into the <code>ImageTypeLookup</code> instance.
	 *
	 * @return the name assigned to the ID, the ID itself if none is assigned, or null if the ID is null
	 */
	public String getNameForId(String id)
	{
		String name = null;
		if (id == null)
		{
			return(null);
		}

		ImageTypeLookup lookup = _imageConfig.getImageLookup();
		name = lookup.getImageName(id);
		if (name == null)
		{
			name = id;
		}

		return(name);
	}

	/**
	 * Method takes array of file paths and concatenates a String that can be
	 * used for textual representation of the image selections. It also checks to see
	 * that all the files can be found/loaded. The _imagePath entry is reset accordingly.
	 *
	 * @param inFiles an array of <code>String</code> values pointing to a image to load.
	 */
	protected void prepareImageFiles(String[] inFiles)
	{
		if (inFiles == null)
		{
			_imagePath        = null;
			_imageSingleImg   = false;
			_image            = null;
			img_name_field.setText("");
			setImageFiles(null);
			return;
		}
		if (inFiles.length == 0)
		{
			return;
		}
		int numFiles  = inFiles.length;
		String[] files       = new String[numFiles];

		// Check to verify complete set all exist

		String file     = null;
		for (int i=0; i < files.length; i++)
		{
			file = inFiles[i];
			file = FileResourceUtils.getFullpath(file);
			if (! FileResourceUtils.resourceExists(file))
			{
				throw new IllegalArgumentException(className_ + "::prepareImageFiles(): Entry " + i + " (" + file + ") is not a file.");
			}
			files[i] = file;
		}

		// Generate stringy
		String pathName = formatFilePaths(files);
		if (pathName == null)
		{
			throw new IllegalArgumentException(className_ + "::prepareImageFiles(): Could not format file path");
		}

		// Okay, set internals
		if (files.length == 1)
		{
			_imageSingleImg = true;
		}
		else
		{
			_imageSingleImg = false;
		}
		_imagePath = pathName;
		img_name_field.setText(_imagePath);
		file = files[0];

		// Set local file chooser dir
		if ( FileResourceUtils.isLocal(file) )
		{
			File tmpFile = new File(file);
		
    		_imgDir = tmpFile.getParentFile();
    		_srcDir = _imgDir;
		}

		setImageFiles(files);		// Fires property change
	}


	/**
	 * Method takes array of file paths and concatenates a String that can be
	 * used for textual representation of the image selections. It also checks to see
	 * that all the files can be found/loaded. The _sourcePath entry is reset accordingly.
	 *
	 * @param inFiles an array of <code>String</code> values pointing to a source image to load.
	 */
	protected void prepareSourceFiles(String[] inFiles)
	{
		// Null value is to enable setting of panel to nothing
		if (inFiles == null)
		{
			_sourcePath        = null;
			_sourceSingleImg   = false;
			_source            = null;
			src_name_field.setText("");
			setSourceFiles(null);
			return;
		}
		if (inFiles.length == 0)
		{
			return;
		}
		int numFiles  = inFiles.length;
		String[] files       = new String[numFiles];

		// Check to verify complete set all exist

		String file     = null;
		for (int i=0; i < files.length; i++)
		{
			file = inFiles[i];
			file = FileResourceUtils.getFullpath(file);
			if (! FileResourceUtils.resourceExists(file))
			{
				throw new IllegalArgumentException(className_ + "::prepareSourceFiles(): Entry " + i + " (" + file + ") is not a file.");
			}
			files[i] = file;
		}

		// Generate stringy
		String pathName = formatFilePaths(files);
		if (pathName == null)
		{
			throw new IllegalArgumentException(className_ + "::prepareSourceFiles(): Could not format file path");
		}

		// Okay, set internals
		if (files.length == 1)
		{
			_sourceSingleImg = true;
		}
		else
		{
			_sourceSingleImg = false;
		}
		_sourcePath = pathName;
		src_name_field.setText(_sourcePath);
		file = files[0];

		// Set local file chooser dir
		if ( FileResourceUtils.isLocal(file) )
		{
			File tmpFile = new File(file);
		
    		_imgDir = tmpFile.getParentFile();
    		_srcDir = _imgDir;
		}

		setSourceFiles(files);		// Fires property change
	}

	/** 
	 * Method takes a string array of filenames and concatenates them into 
	 * a formatted string that descripts the set.
	 *
	 * @param files an array of <code>String</code> values pointing to 1, or more, fully qualified paths.
	 *
	 * @return a concatenated string of the path names.
	 */
	protected String formatFilePaths(String[] files)
	{
		String formattedPath = null;

		if ( (files == null) || (files.length == 0) )
		{
			return(null);
		}

		if (files.length == 1)
		{
			formattedPath = files[0];
		}
		else
		{
			StringBuffer buffer = new StringBuffer("Merged Images");
    		buffer.append(" (").append(files[0]);
    		for (int i=1; i < files.length; i++)
    		{
			    buffer.append(", ").append(files[i]);
    		}
    		buffer.append(")");
			formattedPath = buffer.toString();
		}

		return(formattedPath);

	}

	/**
	 * Method parses merged file string "Merged Images (fullpath1, fullpath2, ...)" and returns
	 * the array of file paths
	 *
	 * @param mrgStr a <code>String</code> pointing to a concatenated reference.
	 *
	 * @return the array of file paths
	 *
	 * @exception IllegalArgumentException if the string does not match the expected syntax.
	 */
	protected String[] parseMultiFiles(String mrgStr) throws IOException
	{
		String[] files = null;

		int startIndex = mrgStr.indexOf("(");
		int endIndex  = mrgStr.indexOf(")");
		if ( (startIndex > -1) && (startIndex < endIndex) )
		{
			String fileList = mrgStr.substring(startIndex+1, endIndex).trim();
			String[] fileparts = fileList.split(",");
			files = new String[fileparts.length];
			for (int i=0; i < fileparts.length; i++)
			{
				String curFilename = fileparts[i].trim();
				files[i] = curFilename;
			}
		}
		else
		{
			throw new IllegalArgumentException(className_ + "::parseMultFiles():Argument does not match expected syntax: " + mrgStr);								
		}

		return(files);
	}

	/**
	 * Method retrieves the currently loaded image configuration
	 *
	 * @return an <code>ImageConfiguration</code>, perhaps created by loading an XML configuration file
	 */
	public ImageConfiguration getImageConfiguration()
	{
		return(_imageConfig);
	}

	class ShowDescriptionReactor implements ActionListener
	{
		/**
		 * Responds to user request for display of type Helps
		 */
		public void actionPerformed(ActionEvent ae)
		{
			int index = type_box.getSelectedIndex();
			if (index == -1)
			{
				index = 0;
			}

			String imageName   = _imageNames[index];
			String imageTypeId = _imageNameTypes[index];
			
			if (imageTypeId != null)
			{
				_descDialog.setData(imageTypeId);
				_descDialog.showMe();
			}
		}
	}
}
