/*
 * Shows a modal Swing dialog for choosing a file finder type and a root location, optionally
 * filled in from a preset, and reports the choice through getStatus, getFinderType and getRoot.
 * The dialog and a FileFinderSelectionModel stay in step both ways. Combo box and checkbox
 * listeners push the user's choices into the model's setters, and a property change listener on
 * the model pushes mission, preset, type, root, type-list and panel-visibility changes back into
 * the widgets. The OK button is re-checked on every edit of the root editor by testing the typed
 * root against the selected type; when the test fails, the button is disabled and the reason
 * becomes its tooltip. Callers build the dialog with a model, call setVisible(true), which blocks
 * because the dialog is modal, and then read the results.
 */
package jpl.mipl.mars.viewer.finder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistrySource;
import jpl.mipl.mars.viewer.finder.preset.FileFinderPreset;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistry;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistryBuilder;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistrySource;
import jpl.mipl.mars.viewer.finder.util.FileFinderUtil;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialReaderUIDialog;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.JBoundedComboBox;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Everything is built during construction through init. The fields hold both the widget tree and
 * the current selection that the OK handler hands back to callers.
 */
public class FileFinderTypeSelectorDialog extends JDialog {
	/**
	 * These are the values returned by getStatus. _exitStatus starts as CANCEL_OPTION, so hiding
	 * the dialog without going through the OK handler reports a cancel.
	 */
	public static final int OK_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	protected static final String NAME_SEPARATOR = "_";
	/**
	 * Display label that the mission listener maps to a null mission; the model listener shows it
	 * again when the model's mission becomes null.
	 */
	protected static final String ALL_MISSIONS = "All Missions";
	/**
	 * Placeholder inserted as the first preset entry. The listeners map it to no preset (null)
	 * instead of looking it up as a registry name.
	 */
	protected static final String NO_PRESET = "<select preset>";
	protected static final String NO_PRESET_DESC = "";
	
    /**
     * Resolved from the type name by setActiveType. Null means no known type is chosen, which
     * disables OK unless it is forced on, and enables the directory chooser button.
     */
    protected FileFinderInfo _selectedType = null;
    /**
     * Normalized root returned by FileFinderUtil.testFileFinderRoot. It is rewritten on every
     * validation pass in checkOkEnable, on OK, and by the directory chooser, so it can change
     * while the dialog is open.
     */
    protected String _selectedRoot = null;
    protected String _selectedPrefix = ALL_MISSIONS;
    /**
     * Filled only by the credential prompt for secure remote types; it keeps its earlier value if
     * the prompt throws.
     */
    protected SessionCredential _secureCreds = null;
    protected int _exitStatus = CANCEL_OPTION;
    protected FileFinderSelectionModel _model;
    protected FileFinderRegistry _finderRegistry;
    protected FinderPresetRegistry _presetRegistry;
    
    /**
     * Cached layout width; -1 means getSubPanelWidth has not measured it yet.
     */
    protected int sub_panel_width = -1;
    
    // Swing components.
    protected JPanel main_panel, sub_panel = null;
    protected JPanel prefix_panel = null;
    protected JPanel type_panel = null;
    protected JPanel root_panel_2 = null;
    protected JPanel root_panel = null;
    protected JPanel general_desc_panel = null;
    
    protected JComboBox prefix_box, type_box;
    protected JComboBox preset_box;
    protected JPanel preset_panel;
    protected JButton apply_preset_button;
    protected JCheckBox show_advanced_box;
    protected JLabel mission_label, preset_label, type_label, root_label;
    
    protected JBoundedComboBox root_box;
    /**
     * Editor component of root_box. Its document is watched so that every typed character
     * re-validates the OK button.
     */
    protected JTextComponent root_box_editor;
    
    
    // Listeners
    protected TypeBoxListener type_box_listener;
    /**
     * These listeners are kept as fields so code can switch them off through setEnabled, as
     * refreshTypeBox does while it rebuilds the type list.
     */
    protected MissionBoxListener mission_box_listener;
    protected PresetBoxListener preset_box_listener;
    protected RootBoxListener root_box_listener;
    protected PresetButtonListener apply_preset_button_listener;
    protected ShowAdvancedButtonListener show_advanced_button_listener;
    
    protected JButton open_chooser;
    protected JPanel button_panel;
    protected JButton ok_button, cancel_button;
    protected JTextArea presetTextArea, finderTextArea, hintTextArea, generalTextArea;
    CredentialReaderUIDialog credGetter;
    FinderSelectionModelListener modelListener;
    
    protected boolean includeNoPreset = true;
    /**
     * Set in buildGui when the model says presets are not displayed. The preset panel is then
     * disabled and the general description leaves out the preset sentence.
     */
    protected boolean hidePresetPanel = false;
    
    /**
     * Overrides the requirement that OK button is activated only if a valid
     * file finder root is configured.
     */
    protected boolean okButtonAlwaysEnabled = false;
    
    /**
     * Rejects a null model. Building and syncing all happen in init, so the dialog is fully
     * populated when the constructor returns.
     */
    public FileFinderTypeSelectorDialog(FileFinderSelectionModel model) {
        if (model == null) {
        	throw new IllegalArgumentException("Constructor expects non-null registry parameter.");
        }
        _model = model;
        init();
    }
    
    /**
     * The order matters. The registries are fetched first because the type renderer and
     * setActiveType look types up in them. buildGui runs before setActiveType and setRoot because
     * both write into widgets. The model listener is added last, so model events raised during
     * this first sync (for example from the type combo's listener calling _model.setType) do not
     * reach the dialog.
     */
    protected void init() {
        _finderRegistry = _model.getFinderRegistry();
        _presetRegistry = _model.getPresetRegistry();
        checkPreferences();
    	buildGui();
    	// Update selected type and root with
    	// those of model.
    	String selType = _model.getType();
    	String selRoot = _model.getRoot();
    	setActiveType(selType);
    	setRoot(selRoot);
    	
    	// Explicit refresh for the case where setActiveType returned early on a null type and so
    	// never checked the OK state.
    	updateOkButton();
    	
    	modelListener = new FinderSelectionModelListener();
    	_model.addPropertyChangeListener(modelListener);
    }
    
    /**
     * Reads the system property finder.dialog.ok.enabled. Boolean.parseBoolean turns it on only
     * for "true" in any letter case: "TRUE" enables it, while "yes" or "1" leave it off. An absent
     * property keeps the default false.
     */
    protected void checkPreferences() {
    	String prop = System.getProperty("finder.dialog.ok.enabled");
    	if (prop != null) {
    		okButtonAlwaysEnabled = Boolean.parseBoolean(prop);
    	}
    }
    
    /**
     * Builds four sections (general description, preset, mission filter with type, and root) plus
     * the button row; performLayout decides which sections go into sub_panel. Each combo gets its
     * initial value before its listener is attached, so those first selections are not sent back
     * to the model.
     */
    protected void buildGui() {
        setTitle("File Finder Chooser");
        setModal(true);
        setResizable(false);
        // Starting size only; updateDialogView and callers' pack() calls later resize the dialog
        // to its preferred size.
        setSize(500, 210);
        GuiUtils.setWindowIcon(this);
        
        main_panel = new JPanel();
        main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.Y_AXIS));
        sub_panel = new JPanel();
        sub_panel.setLayout(new BoxLayout(sub_panel, BoxLayout.Y_AXIS));
        Border border = BorderFactory.createEtchedBorder();
        sub_panel.setBorder(border);
              
        // File Preset.
        String[] presets = new String[]{};
        List<String> presetList = _model.getPresets();
        
        if (!_model.isPresetsDisplayed()) {
        	hidePresetPanel = true;
        }

        // The placeholder goes into the list returned by the model before it becomes an array, so
        // it is always the first combo entry. Example: presets ["A","B"] become the entries
        // ["<select preset>","A","B"].
        presetList.add(0, NO_PRESET);
        presets = presetList.toArray(presets);
        
    	preset_panel = new JPanel();
    	String presetTooltip = "Select a file finder preset to autofill remaining fields";
    	preset_panel.setToolTipText(presetTooltip);
    	preset_panel.setLayout(new BoxLayout(preset_panel, BoxLayout.Y_AXIS));

        preset_box = new JComboBox(presets);
        preset_box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
        preset_box.setToolTipText(presetTooltip);
        preset_box.setEditable(false);
        // Set init value.
        String initialPresetId = _model.getPreset();

        if (presets.length == 0) {
        	preset_panel.setEnabled(false);
        }
        
        apply_preset_button = new JButton("Apply Preset");
        apply_preset_button.setToolTipText("Apply the settings of selected preset");
        // The apply button starts enabled only when the model already holds a preset;
        // PresetBoxListener toggles it afterwards.
        apply_preset_button.setEnabled(_model.getPreset() != null);
        
        show_advanced_box = new JCheckBox("Advanced");
        show_advanced_box.setToolTipText("Show advanced file finder fields");
        show_advanced_box.setEnabled( _model.isShowAdvancedDisplayed());
        show_advanced_box.setSelected( _model.isFinderDisplayed());
        
        JPanel presetDescPanel = new JPanel();
        presetDescPanel.setLayout(new BoxLayout(presetDescPanel, BoxLayout.X_AXIS));
        presetTextArea = new JTextArea();
    	presetTextArea.setEditable(false);
    	presetTextArea.setRows(2);
    	// The preferred width is tied to the combo's width so the description wraps within the
    	// same width. The finder, hint and general text areas follow the same pattern.
    	presetTextArea.setPreferredSize(new Dimension(preset_box.getPreferredSize().width, presetTextArea.getPreferredSize().height));
		presetTextArea.setWrapStyleWord(true);
		presetTextArea.setLineWrap(true);
		presetTextArea.setBackground(presetDescPanel.getBackground());
		presetTextArea.setForeground(preset_box.getForeground());
    	presetDescPanel.add(Box.createHorizontalStrut(15));
    	presetDescPanel.add(presetTextArea);
    	presetDescPanel.add(Box.createHorizontalStrut(15));
    	
    	// Either the apply button (when preset selection is displayed) or the Advanced checkbox
    	// sits beside the description, and it is added only if it is enabled at build time.
    	JComponent switchComponent = _model.isSelectPresetDisplayed() ? apply_preset_button : show_advanced_box;
    	if (switchComponent.isEnabled()) {
    		presetDescPanel.add(switchComponent);
    	}
    	presetDescPanel.add(Box.createHorizontalStrut(15));
    	
    	presetTextArea.setText("");
    	if (initialPresetId != null) {
    		// Runs before the preset listener is attached, so showing the initial preset does not
    		// trigger PresetBoxListener.
    		setActivePreset(initialPresetId);
    	}
        
        // Add listener
        preset_box_listener = new PresetBoxListener();
        preset_box.addActionListener(preset_box_listener);
        apply_preset_button_listener = new PresetButtonListener();
        apply_preset_button.addActionListener(apply_preset_button_listener);
        
        show_advanced_button_listener = new ShowAdvancedButtonListener();
        show_advanced_box.addItemListener(show_advanced_button_listener);
    	
    	JPanel p_lbl_panel = new JPanel();
        p_lbl_panel.setLayout(new BoxLayout(p_lbl_panel, BoxLayout.X_AXIS));
    	p_lbl_panel.add(Box.createHorizontalStrut(15));
        p_lbl_panel.add(preset_box);
        p_lbl_panel.add(Box.createHorizontalStrut(15));

        preset_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Finder Preset"));
        preset_panel.add(Box.createVerticalStrut(5));
        preset_panel.add(p_lbl_panel);
        preset_panel.add(Box.createVerticalStrut(10));
        preset_panel.add(presetDescPanel);
        preset_panel.add(Box.createVerticalStrut(10));
        
        if (hidePresetPanel) {
        	preset_panel.setEnabled(false);
        }

        // Mission prefix.
        String[] missions = new String[]{};
        List<String> missionList = _model.getMissions();
        missions = missionList.toArray(missions);
        
        prefix_panel = new JPanel();
    	String prefixTooltip = "Select a prefix to filter finder list";
        prefix_panel.setToolTipText(prefixTooltip);
        prefix_panel.setLayout(new BoxLayout(prefix_panel, BoxLayout.Y_AXIS));

        prefix_box = new JComboBox(missions);
        prefix_box.setPrototypeDisplayValue("XXXXXXXXXXXX");
        prefix_box.setToolTipText(prefixTooltip);
        prefix_box.setEditable(false);
        // Set init value.
        String initialPrefix = _model.getMission();
        if (initialPrefix != null) {
        	// A non-editable JComboBox ignores a value that is not in its list, so an unknown
        	// mission leaves the first entry selected.
        	prefix_box.setSelectedItem(initialPrefix);
        }
        
        // Add listener
        mission_box_listener = new MissionBoxListener();
        prefix_box.addActionListener(mission_box_listener);
        
        // Build type JComboBox
        String[] types = new String[]{};
        List<String> typeList = _model.getTypes();
        types = typeList.toArray(types);
        
        type_panel = new JPanel();
        type_panel.setToolTipText("Select the type of file finder");
        type_panel.setLayout(new BoxLayout(type_panel, BoxLayout.Y_AXIS));

        type_box = new JComboBox(types);
        type_box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        type_box.setEditable(false);
        // The renderer sets the list's tooltip to the description of the highlighted type.
        type_box.setRenderer(new TypeComboRenderer());
        // Set init value.
        String initialType = _model.getType();
        if (initialType != null) {
        	type_box.setSelectedItem(initialType);
        }
        
        // Add listener
        type_box_listener = new TypeBoxListener();
        type_box.addActionListener(type_box_listener);
        
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
        finderTextArea = new JTextArea();
    	finderTextArea.setEditable(false);
    	finderTextArea.setRows(2);
    	finderTextArea.setPreferredSize(new Dimension(type_box.getPreferredSize().width, finderTextArea.getPreferredSize().height));
		finderTextArea.setWrapStyleWord(true);
		finderTextArea.setLineWrap(true);
		finderTextArea.setBackground(descPanel.getBackground());
		finderTextArea.setForeground(type_box.getForeground());
		descPanel.add(Box.createHorizontalStrut(15));
		descPanel.add(finderTextArea);
		descPanel.add(Box.createHorizontalStrut(15));
        
        JPanel t_lbl_panel = new JPanel();
        t_lbl_panel.setLayout(new BoxLayout(t_lbl_panel, BoxLayout.X_AXIS));
        t_lbl_panel.add(Box.createHorizontalStrut(15));
        t_lbl_panel.add(prefix_box);
        t_lbl_panel.add(Box.createHorizontalStrut(15));
        t_lbl_panel.add(type_box);
        t_lbl_panel.add(Box.createHorizontalStrut(15));
        
        type_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Finder Type"));
        type_panel.add(Box.createVerticalStrut(5));
        type_panel.add(t_lbl_panel);
        type_panel.add(Box.createVerticalStrut(10));
        type_panel.add(descPanel);
        type_panel.add(Box.createVerticalStrut(10));
        
        // Root Location
        List<String> rootList = _model.getRoots();
        root_panel = new JPanel();
        root_panel.setLayout(new BoxLayout(root_panel, BoxLayout.Y_AXIS));

        root_panel_2 = new JPanel();
        root_box = new JBoundedComboBox();
        
        root_box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        // To reverse the order of root listing
        root_box.setEnsureUniqueEnabled(true);
        // Reverses the list returned by the model in place. The loop then selects each root in
        // turn, so the last one selected, and therefore the shown selection, is the model's first
        // root.
        Collections.reverse(rootList);
        for (String root : rootList) {
        	root_box.setSelectedItem(root);
        }
        
        // Add listener
        root_box_listener = new RootBoxListener();
        root_box.addActionListener(root_box_listener);
        
        open_chooser = new JButton("...");
        open_chooser.setToolTipText("Click to select a root directory.");
        // The state depends on _selectedType, which is still null at this point, so the button
        // starts enabled; setActiveType updates it later.
        open_chooser.setEnabled(isdotdotdotEnable());
        open_chooser.addActionListener(new DotdotdotActionListener());
        
        JPanel hintPanel = new JPanel();
        hintPanel.setLayout(new BoxLayout(hintPanel, BoxLayout.X_AXIS));
        
    	hintTextArea = new JTextArea();
    	hintTextArea.setEditable(false);
    	hintTextArea.setRows(2);
    	hintTextArea.setPreferredSize(new Dimension(type_box.getPreferredSize().width, hintTextArea.getPreferredSize().height));
    	hintTextArea.setLineWrap(true);
    	hintTextArea.setWrapStyleWord(true);
		hintTextArea.setBackground(descPanel.getBackground());
		hintTextArea.setForeground(type_box.getForeground());
		hintPanel.add(Box.createHorizontalStrut(15));
		hintPanel.add(hintTextArea);
		hintPanel.add(Box.createHorizontalStrut(15));
    	
        root_panel_2.add(root_box);
        root_panel_2.add(open_chooser);
        
        root_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Finder Root"));
        root_panel.add(root_panel_2);
        root_panel.add(Box.createVerticalStrut(5));
        root_panel.add(hintPanel);
        
        // Setup 'OK' and 'Cancel' buttons.

        button_panel = new JPanel();
        button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.Y_AXIS));
        
        JPanel button_panel_2 = new JPanel();
        button_panel_2.setLayout(new BoxLayout(button_panel_2, BoxLayout.X_AXIS));
        ok_button = new JButton("Select");
        ok_button.addActionListener(new OkButtonHandler());
        cancel_button = new JButton("Cancel");
        cancel_button.addActionListener(new CancelButtonHandler());
        
        button_panel_2.add(Box.createHorizontalGlue());
        button_panel_2.add(ok_button);
        button_panel_2.add(Box.createHorizontalStrut(20));
        button_panel_2.add(cancel_button);
        button_panel_2.add(Box.createHorizontalGlue());
        
        button_panel.add(Box.createVerticalStrut(2));
        button_panel.add(button_panel_2);
        button_panel.add(Box.createVerticalStrut(2));
        
    	general_desc_panel = new JPanel();
    	general_desc_panel.setLayout(new BoxLayout(general_desc_panel, BoxLayout.X_AXIS));
    	generalTextArea = new JTextArea();
    	generalTextArea.setEditable(false);
    	generalTextArea.setRows(2);
		generalTextArea.setWrapStyleWord(true);
		generalTextArea.setLineWrap(true);
		generalTextArea.setBackground(preset_box.getBackground());
		generalTextArea.setForeground(preset_box.getForeground());
		generalTextArea.setPreferredSize(new Dimension(type_box.getPreferredSize().width, generalTextArea.getPreferredSize().height));
		String descNoPreset = "Create a new file finder session by specifying a file finder Type and Root location. ";
		String descPreset = descNoPreset + "\n" + ""
				+ "Optionally, select and apply a file finder Preset to autofill these values.";
		// The sentence about presets appears only when the preset panel is not hidden.
		String generalDesc = hidePresetPanel ? descNoPreset : descPreset;
		generalTextArea.setText(generalDesc);
		general_desc_panel.add(Box.createHorizontalStrut(15));
		general_desc_panel.add(generalTextArea);
		general_desc_panel.add(Box.createHorizontalStrut(15));
        
        // Fills sub_panel before it is added to main_panel.
        performLayout();

        main_panel.add(sub_panel);
        main_panel.add(button_panel);
        getContentPane().add(main_panel);
        
        // This must run after root_box exists and before any updateOkButton call, because
        // checkOkEnable reads root_box_editor.
        attachOkButtonEnabledReactor();
        
        // Credential prompt parented to the main panel; handleSecureAna uses it for secure roots.
        credGetter = new CredentialReaderUIDialog(main_panel);
    }
    
    /**
     * Measures a fixed run of X characters in the default label font once and caches the result.
     * performLayout uses it as a horizontal strut so the sub panel keeps that width when sections
     * are hidden.
     */
    protected int getSubPanelWidth() {
    	if (sub_panel_width == -1) {
    		Font defaultFont = UIManager.getDefaults().getFont("Label.font");
    		sub_panel_width = SwingUtilities.computeStringWidth(new JLabel().getFontMetrics(defaultFont), 
    				"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    	}
    	return sub_panel_width;
    }
    
    /**
     * Rebuilds sub_panel from scratch with removeAll, so repeated calls on visibility changes do
     * not stack duplicate sections. With both flags on, the order is: description, preset section,
     * type section, root section. Turning the finder off (Advanced unchecked) leaves only the
     * description and the preset section.
     */
    protected void performLayout() {
        boolean useTabbedPaneIfPreset = false;
        sub_panel.removeAll();
        boolean showPreset = _model.isPresetsDisplayed();
        boolean showFinder = _model.isFinderDisplayed();
        
        if (!useTabbedPaneIfPreset) {
            sub_panel.add(Box.createVerticalStrut(15));
            sub_panel.add(general_desc_panel);
            sub_panel.add(Box.createVerticalStrut(10));
            if (showPreset) {
                sub_panel.add(Box.createVerticalStrut(5));
                sub_panel.add(preset_panel);
            }
            if (showFinder) {
                sub_panel.add(Box.createVerticalStrut(5));
                sub_panel.add(type_panel);
                sub_panel.add(Box.createVerticalStrut(10));
                sub_panel.add(root_panel);
            }
            sub_panel.add(Box.createHorizontalStrut(getSubPanelWidth()));
        } else {
            if (!hidePresetPanel)
            {
                final JPanel presetPanel = new JPanel();
                final JPanel manualPanel = new JPanel();
                final JTabbedPane tabbedPane = new JTabbedPane();
                presetPanel.setLayout(new BoxLayout(presetPanel, BoxLayout.Y_AXIS));
                manualPanel.setLayout(new BoxLayout(manualPanel, BoxLayout.Y_AXIS));
                presetPanel.add(Box.createVerticalStrut(5));
                presetPanel.add(preset_panel);
                presetPanel.add(Box.createVerticalStrut(5));
                manualPanel.add(Box.createVerticalStrut(5));
                manualPanel.add(type_panel);
                manualPanel.add(Box.createVerticalStrut(10));
                manualPanel.add(root_panel);
                manualPanel.add(Box.createVerticalStrut(5));
                tabbedPane.addTab("Presets", presetPanel);
                tabbedPane.addTab("Manual", manualPanel);
                sub_panel.add(Box.createVerticalStrut(5));
                sub_panel.add(general_desc_panel);
                sub_panel.add(Box.createVerticalStrut(5));
                sub_panel.add(tabbedPane);
                sub_panel.add(Box.createVerticalStrut(5));
            } else
            {
                sub_panel.add(Box.createVerticalStrut(15));
                sub_panel.add(general_desc_panel);
                sub_panel.add(Box.createVerticalStrut(10));
                sub_panel.add(Box.createVerticalStrut(5));
                sub_panel.add(type_panel);
                sub_panel.add(Box.createVerticalStrut(10));
                sub_panel.add(root_panel);
            }
        }
    }
    
    /**
     * Listens to the editor's document rather than the combo's actions, so the OK state follows
     * every keystroke, not just committed selections. The cast requires the combo's editor
     * component to be a text component.
     */
    protected void attachOkButtonEnabledReactor() {
        DocumentListener docListener = new RootDocumentListener();
        root_box_editor = (JTextComponent) root_box.getEditor().getEditorComponent();
        root_box_editor.getDocument().addDocumentListener(docListener);
    }
    
    /**
     * A null message enables the button and clears its tooltip; otherwise the tooltip explains why
     * the button is disabled.
     */
    protected void updateOkButton() {
    	String errMesg = checkOkEnable();
    	boolean canEnable = (errMesg == null);
    	ok_button.setEnabled(canEnable);
    	ok_button.setToolTipText(errMesg);
    }
    
    /**
     * The directory chooser is available when no type is chosen or the type is local; it is
     * disabled for remote types.
     */
    protected boolean isdotdotdotEnable() {
        boolean enabled = false;
    	if (_selectedType == null) {
    		// No type selected, allow them to select a root folder
    		enabled = true;
    	} else if (_selectedType.isLocal()) {
    		enabled = true;
    	}
    	return enabled;
    }
    
    /**
     * Checks if type and root parameters are in state to allow
     * invoking of OK button.
     * @return If enabled, then returns null; else returns
     * a string describing the reason why button should be
     * disabled.
     */
    protected String checkOkEnable() {
    	// Checks run in order: the forced flag wins, then a type is required, then the root is
    	// validated. The root checked is the text currently in the editor, not the committed
    	// selection. Validation stores the normalized root in _selectedRoot as a side effect.
    	if (okButtonAlwaysEnabled) {
    		return null;
    	}
    	if (_selectedType == null) {
    		return "No file finder type is selected";
    	}
		String rootEditorText = root_box_editor.getText();
		String rootText = root_box.getText();  
		rootText = rootEditorText;
		String errmsg = null;
		try { 
			// A null result and a FileFinderException both end in a returned message;
			// FileFinderUtil decides what counts as a valid root for the type.
			_selectedRoot = FileFinderUtil.testFileFinderRoot(_selectedType, rootText);
			if (_selectedRoot == null) {
				errmsg = "Root location is ill-formed.s";
				throw new FileFinderException(errmsg, -3027);
			}
			return null;
		} catch (FileFinderException ffEx) {
			return ffEx.getMessage();
		}
    }
    
    @SuppressWarnings("unused")
	protected boolean isOkEnable() {
    	String errmesg = checkOkEnable();
    	if (errmesg == null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Turns the path of an existing directory into absolute form before selecting it. The
     * selection fires RootBoxListener, which passes the value on to the model.
     */
    protected void setRoot(String root) {
    	String rootFieldText = null;
    	rootFieldText = translateRootString(root);
    	root_box.setSelectedItem(rootFieldText);
    }
    
    public FileFinderInfo getFinderType() {
        return _selectedType;
    }
    
    public String getRoot() {
        return _selectedRoot;
    }
    
    public int getStatus() {
    	return _exitStatus;
    }
    
    /**
     * A null name returns without touching any widget. An unknown name sets _selectedType to null
     * and clears the description, hint and tooltips, and the chooser becomes enabled again.
     * Selecting the name in type_box fires TypeBoxListener, which forwards it to the model.
     */
    protected void setActiveType(String type) {
    	if (type == null) {
    		return;
    	}
    	_selectedType = _finderRegistry.getFileFinderInfo(type);
    	String hint = null, desc = null;
    	boolean isLocal = true;
    	if (_selectedType != null) {
    		hint = _selectedType.getRootHint();
    		desc = _selectedType.getDescription();
    		isLocal = _selectedType.isLocal();
    	}
    	
    	type_box.setSelectedItem(type);
    	root_panel.setToolTipText(hint);
    	type_box.setToolTipText(desc);
    	finderTextArea.setText(desc);
    	hintTextArea.setText(hint);
    	
    	open_chooser.setEnabled(isdotdotdotEnable());
    	
    	updateOkButton();
    }
 
    /**
     * Maps a preset id to its name through the registry and shows that name; null resets to the
     * placeholder with an empty description. Selecting in preset_box fires PresetBoxListener,
     * which sets the description and apply button again and applies the preset right away when
     * preset selection is not displayed.
     */
    protected void setActivePreset(String presetId) {
    	String presetDesc = NO_PRESET_DESC, presetName = NO_PRESET;
    	boolean descriptionAreaEnabled = false;
    	
    	if (presetId != null) {
    		FinderPresetRegistry presReg = _model.getPresetRegistry();
    		FileFinderPreset presInfo = presReg.getPresetInfoById(presetId);
    		presetName = presInfo.getName();
    		presetDesc = presInfo.getDescription();
    		descriptionAreaEnabled = presetDesc != null;
    	}
    	
    	presetTextArea.setText(presetDesc);
    	preset_box.setSelectedItem(presetName);
    }
    
    /**
     * Re-lays out and packs only when at least one section is to be shown; otherwise it prints a
     * warning and keeps the current layout. pack is needed because showing or hiding sections
     * changes the preferred size.
     */
    protected void updateDialogView() {
    	boolean showPresets = _model.isPresetsDisplayed();
    	boolean showFinder = _model.isFinderDisplayed();
    	
    	if (!showPresets && !showFinder) {
    		System.err.println("Dude, what the hell, neither preset NOR finder panel are to be displayed? Something went wrong!");
    		return;
    	}
    	
    	performLayout();
    	pack();
    }
    
    /**
     * Example: the name of an existing relative directory comes back as its absolute path. A
     * string that is not a local directory, such as a remote location, comes back unchanged. A
     * null root makes new File throw, which is caught, so null comes back.
     */
    protected String translateRootString(String root) {
    	String translated = null;
    	try {
        	File f = new File(root);
        	if (f.isDirectory()) {
        		translated = f.getAbsolutePath();
        	}
    	} catch (Exception ex) {
    		translated = null;
    	}
    	if (translated == null) {
    		translated = root;
    	}
    	return translated;
    }
    
    /**
     * Validates the root again when pressed instead of trusting the button's state, since the
     * forced-enable flag can enable the button with no type or an invalid root. On success it
     * writes the root to the model, records OK and hides the dialog. Because the dialog is modal,
     * the caller's setVisible(true) then returns.
     */
    class OkButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if (_selectedType == null) {
            	JOptionPane.showMessageDialog(FileFinderTypeSelectorDialog.this, "Please select a finder type finder.");
                return;
            }
            String rootText = root_box.getText();  
            try { 
            	_selectedRoot = FileFinderUtil.testFileFinderRoot(_selectedType, rootText);
            	if (_selectedRoot == null) {
            		String errmsg = "Root location";
            		throw new FileFinderException(errmsg, -3027);
            	}
            } catch (FileFinderException ffEx) {
            	String errorMessage = ffEx.getMessage();
            	JOptionPane.showMessageDialog(FileFinderTypeSelectorDialog.this, errorMessage);
            	return;
            }
            _model.setRoot(_selectedRoot);
            _exitStatus = OK_OPTION;
            setVisible(false);
        }
    }
    
    class CancelButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Clearing both fields means getFinderType and getRoot return null after a cancel.
            _selectedType = null;
            _selectedRoot = null;
            _exitStatus = CANCEL_OPTION;
            setVisible(false);
        }
    }
    
    class DotdotdotActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
           	// Routes by type: no type or a local type opens the directory chooser, a secure remote
           	// type prompts for credentials, and any other remote type does nothing.
           	if ((_selectedType == null) || _selectedType.isLocal()) {
        		handleFileChooser();
        	} else {
				if (_selectedType.isSecure()) {
					handleSecureAna();
				}
        	} 
        }
        
        /**
         * Chooses the starting directory: the field text, or user.dir when the field is empty. For
         * a local path, a directory is used as is, an existing non-directory starts in its parent,
         * and a missing path shows an error and returns without opening the chooser. Non-local
         * text opens the chooser at its default directory.
         */
        protected void handleFileChooser() {
    		JFileChooser fc = new JFileChooser();
    		String curDirStr = root_box.getText();
			if (curDirStr == null || curDirStr.equals("")) {
				curDirStr = System.getProperty("user.dir");
			}
			if (curDirStr != null && !curDirStr.equals("")) {
				if (FileResourceUtils.isLocal(curDirStr)) {
		    		File curDir = new File(curDirStr).getAbsoluteFile();
		    		if (curDir.isDirectory()) {
		    			fc.setCurrentDirectory(curDir);
		    		} else {
		    			if (!curDir.exists() || !curDir.getParentFile().isDirectory()) {
		    				JOptionPane.showMessageDialog(FileFinderTypeSelectorDialog.this, "Directory '" + curDirStr
		    						+ "' cannot be found.\n" + "Please enter a valid directory path or leave field blank.");
		    				return;
		    			}
		    			fc.setCurrentDirectory(curDir.getParentFile());
		    		}
				}
	    		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    		fc.setApproveButtonToolTipText("Approve selection as root");
	    		fc.setDialogType(JFileChooser.OPEN_DIALOG);
	    		fc.setDialogTitle("File Finder Root Selector");
	    		int rVal = fc.showOpenDialog(FileFinderTypeSelectorDialog.this);
	    		if (rVal == JFileChooser.APPROVE_OPTION) {
	    			File file = fc.getSelectedFile();
	    			// Selecting the approved path in root_box fires RootBoxListener, so the
	    			// model's root is updated too.
	    			_selectedRoot = file.getAbsolutePath();
	    			root_box.setSelectedItem(_selectedRoot);
	    		}
			}
        }
        
        /**
         * Asks credGetter for credentials for the root typed in the box. On CredentialException it
         * prints the stack trace, and _secureCreds keeps its earlier value.
         */
        protected void handleSecureAna() {
        	String root = root_box.getText();
			try {

				_secureCreds = credGetter.getCredential(root);
			} catch (CredentialException credEx) {
				credEx.printStackTrace();
			}                		
        }
    }    
    
    /**
     * Needs at least a type followed by a root; extra arguments are ignored. Example:
     * {"t","/r","x"} gives {"t","/r"}, while a single argument gives null, so main builds the
     * model with no initial selection.
     */
    protected static String[] loadInitialFinderInfo(String[] args) {
    	if (args == null || args.length < 2) {
    		return null;
    	}
    	String type = args[0];
    	String root = args[1];
        
    	return new String[]{type, root};
    }
    
    /**
     * Standalone harness. It installs the application property manager first, loads both
     * registries, builds the model with or without an initial type and root, and shows the dialog
     * when the button is pressed. Reading getStatus straight after setVisible(true) works because
     * the modal dialog blocks until it is hidden.
     */
    public static void main(String[] args) {
        final String[] initFFInfo = loadInitialFinderInfo(args);
        initialzeAppModel();

        final JFrame frame = new JFrame("Test");

        final FileFinderRegistry finderReg = loadFinderRegistry();
        final FinderPresetRegistry presetReg = loadPresetRegistry();
        FileFinderSelectionModel model = null;
        if (initFFInfo == null) {
        	model = new FileFinderSelectionModel(finderReg, presetReg);
        } else {
        	model = new FileFinderSelectionModel(finderReg, presetReg, initFFInfo[0], initFFInfo[1]);
        }
        final FileFinderTypeSelectorDialog dialog = 
        		new FileFinderTypeSelectorDialog(model);
        
        final JButton pushMe = new JButton("Go Ahead, Make My Day");
        final JTextField field = new JTextField(64);
        
        pushMe.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ae) {
                dialog.pack();
                dialog.setVisible(true);
                int retVal = dialog.getStatus();
                if ( retVal == OK_OPTION ) {
                	String root = dialog.getRoot();
                	String type = dialog.getFinderType().getName();
                	field.setText("Type: " + type + "; Root: " + root);
                } else {
                	field.setText("Cancelled");
                }
            }
        });
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pushMe,"North");
        panel.add(field, "Center");
        frame.getContentPane().add(panel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);        
        frame.pack();
        frame.setVisible(true);
    }
    
    /**
     * When the source gives no stream, the builder's registry is returned without anything built
     * into it; loadPresetRegistry follows the same rule.
     */
    protected static FileFinderRegistry loadFinderRegistry() {
    	FileFinderRegistrySource source = new FileFinderRegistrySource();
    	InputStream is = source.getInputStream();
    	FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
    	if (is != null) {
    		builder.build(is);
    	}
    	return builder.getRegistry();
    }
    
    protected static FinderPresetRegistry loadPresetRegistry() {
    	FinderPresetRegistrySource source = new FinderPresetRegistrySource();
    	InputStream is = source.getInputStream();
    	FinderPresetRegistryBuilder builder = FinderPresetRegistryBuilder.builder();
    	if (is != null) {
    		builder.build(is);
    	}
    	return builder.getRegistry();
    }
    
    /**
     * Installs a new PropertyManagerImpl as the application-wide property manager through
     * ApplicationPropertyManager.
     */
    protected static void initialzeAppModel() {
        PropertyManager propMan = new PropertyManagerImpl();
        ApplicationPropertyManager.set(propMan);
    }
    
    // Listeners
    class TypeBoxListener implements ActionListener {
    	protected boolean enabled = true;
		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!enabled) {
				return;
			}
			JComboBox cb = (JComboBox)ae.getSource();
			String selectedItem = cb.getSelectedItem().toString();
			_model.setType(selectedItem);
		}
		
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
		
    }
    
    /**
     * Keeps the previous selection when it is still listed. Example: previous "B" and new list
     * ["A","B"] reselects "B". With the new list ["A","C"], the first added item "A" stays
     * selected, because a DefaultComboBoxModel selects the first element added to an empty model.
     * The model is not told of that fallback, since the listener is switched off until the end.
     */
    protected void refreshTypeBox(List<String> types) {
    	type_box_listener.setEnabled(false);
		Object previous = type_box.getSelectedItem();
		String prevSel = previous == null ? null : previous.toString();
		type_box.removeAllItems();
		for (String type : types) { 
			type_box.addItem(type);
		}
		if (prevSel != null) {
			if (types.contains(prevSel)) {
				type_box.setSelectedItem(previous);
			}
		}
		type_box_listener.setEnabled(true);
    }
    
    class PresetBoxListener implements ActionListener {
    	protected boolean enabled = true;
		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!enabled) {
				return;
			}
			JComboBox cb = (JComboBox)ae.getSource();
			String selectedItem = cb.getSelectedItem().toString();
			// Maps the placeholder to null. Real entries are looked up by name because the combo
			// holds preset names, not ids, and a name missing from the registry shows an empty
			// description.
			String preset = selectedItem.equals(NO_PRESET) ? null : selectedItem;
			if (preset == null) {
				presetTextArea.setText(NO_PRESET_DESC);
				apply_preset_button.setEnabled(false);
			} else {
		    	FileFinderPreset info = _presetRegistry.getPresetInfoByName(preset);
		    	String desc = info == null ? NO_PRESET_DESC : info.getDescription();
		    	presetTextArea.setText(desc);
		    	presetTextArea.setEnabled(true);
		    	apply_preset_button.setEnabled(true);
		    	
		    	// Without the selection controls the user has no apply button to press, so the
		    	// click is simulated and the preset takes effect as soon as it is chosen.
		    	if (!_model.isSelectPresetDisplayed()) {
			    	// If selPanel (and, implicitly, finder panel) is not displayed, then the
			    	// selected preset should also be applied.
			    	apply_preset_button.doClick();
			    	
		    	}
			}
			
		}
		
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
    }
    
    /**
     * Converts the selected preset name to its id and stores it in the model under finder_preset,
     * passing the third argument through unchanged. A matching finder_preset event from the model
     * reaches setActivePreset through the model listener.
     */
    class PresetButtonListener implements ActionListener {
    	protected boolean enabled = true;
		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!enabled) {
				return;
			}
			Object selItem = preset_box.getSelectedItem();
			if (selItem != null) {
				String selStr = selItem.toString();
				if (!selStr.equals(NO_PRESET)) {
					FileFinderPreset presInfo = _presetRegistry.getPresetInfoByName(selStr);
					String presetId = presInfo.getId();
					_model.setProperty("finder_preset", presetId, 2);
				}
			}
		}
		
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
    }
    
    /**
     * Copies the checkbox state into the model's finder-displayed flag; a show_finder_panel event
     * from the model then makes updateDialogView re-lay out the dialog.
     */
    class ShowAdvancedButtonListener implements ItemListener {
    	protected boolean enabled = true;
		@Override
		public void itemStateChanged(ItemEvent ie) {
			if (!enabled) {
				return;
			}
			boolean selected = ie.getStateChange() == ItemEvent.SELECTED ? true : false;
			_model.setFinderDisplayed(selected);
		}
		
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
    }
    
    /**
     * ALL_MISSIONS becomes a null mission, which the model receives as no mission filter.
     */
    class MissionBoxListener implements ActionListener {
    	protected boolean enabled = true;
		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!enabled) {
				return;
			}
			JComboBox cb = (JComboBox)ae.getSource();
			String selectedItem = cb.getSelectedItem().toString();
			String mission = selectedItem.equals(ALL_MISSIONS) ? null : selectedItem;
			_model.setMission(mission);
		}
		
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
    }
    
    /**
     * Forwards the committed root selection; a null selection becomes a null root in the model.
     */
    class RootBoxListener implements ActionListener {
    	protected boolean enabled = true;
		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!enabled) {
				return;
			}
			JComboBox cb = (JComboBox)ae.getSource();
			Object selectedItem = cb.getSelectedItem();
			String root = selectedItem == null ? null : selectedItem.toString();
			_model.setRoot(root);
		}
		
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
    }
    
    /**
     * Uses the highlighted type's registry description as the list tooltip; a selected value that
     * is not a String clears the tooltip.
     */
    private class TypeComboRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		    JComponent c = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		    
		    if ((value instanceof String) && isSelected) {
		        String strVal = value.toString();
		        FileFinderInfo ffInfo = _finderRegistry.getFileFinderInfo(strVal);
		        String desc = ffInfo.getDescription();
		            list.setToolTipText(desc);
		    } else if (!(value instanceof String) && isSelected) {
		    	list.setToolTipText("");
		    }
		    return c;
		}
    	
    }
    
    /**
     * Carries model changes back into the widgets by property name. A null mission is shown as
     * ALL_MISSIONS. show_finder_panel triggers a relayout whatever its new value is, because
     * updateDialogView reads the model's display flags directly.
     */
    class FinderSelectionModelListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			String propName = pce.getPropertyName();
			if (propName.equals("finder_mission")) {
				String prefix = (String) pce.getNewValue();
				if (prefix == null) {
					prefix = ALL_MISSIONS;
				}
				FileFinderTypeSelectorDialog.this.prefix_box.setSelectedItem(prefix);
			} else if (propName.equals("finder_preset")) {
				String preset = (String) pce.getNewValue();
				setActivePreset(preset);
			} else if (propName.equals("finder_type")) {
				String type = (String) pce.getNewValue();
				setActiveType(type);
			} else if (propName.equals("finder_root")) {
				String root = (String) pce.getNewValue();
				setRoot(root);
			} else if (propName.equals("finder_types")) {
				// The cast requires a finder_types event to carry a List of type names as its new
				// value.
				List<String> types = (List<String>)pce.getNewValue();
				refreshTypeBox(types);
			} else if (propName.equals("show_finder_panel")) {
				boolean newVal = (Boolean)pce.getNewValue();
				updateDialogView();
			}
		}
    }
    
    /**
     * Every insert, remove or attribute change in the root editor ends in updateOkButton, so the
     * OK state and its tooltip follow the typed text.
     */
    class RootDocumentListener implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
            react();
        }
        
        @Override
        public void removeUpdate(DocumentEvent e) {
            react();
 
        }
 
        @Override
        public void changedUpdate(DocumentEvent e) {
        	Document d = e.getDocument();
        	String text = null;
        	try {
        	    text = e.getDocument().getText(0, d.getLength());
        	} catch (BadLocationException blEx) {
        		text = null;
        	}
            react();
        }
        
        protected void react() {
        	updateOkButton();
        }
    }

}
