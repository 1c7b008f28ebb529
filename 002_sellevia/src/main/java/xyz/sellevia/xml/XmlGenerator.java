/*
 * Builds and drives a Swing window, either a modeless frame or a modal dialog, where the user
 * picks a template, XML inputs, an output format and an output folder and file, then runs document
 * generation. Both constructors hand off to initialize, which loads settings, builds the settings,
 * button and progress panels and shows the button card. actionPerformed dispatches every button,
 * and most branches first call syncSettingsFromUi to copy the form into the shared XmlSettings.
 * Run starts a worker thread. runGenerator then syncs, validates and saves the settings, swaps to
 * the progress card, generates, and restores the controls. close syncs and saves before disposing
 * the window.
 */
package xyz.sellevia.xml;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.api.generator.OutputFormat;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ParamDialog;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.DocumentInfoDialog;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.ExtensionFileFilter;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
SelleVia/XML generator.
*/
public final class XmlGenerator implements ActionListener {
    /**
     * The extensions offered by the XML chooser. Their order fills the %1%, %2% and %3% slots of
     * the combined filter's description, and the array is also passed to newPathSpecs for that
     * filter.
     */
    private static String[] sourceExtensions = { "xml", "xsd", "wsdl" };

    // Logic
    DocumentEngine app;
    Window window; // Frame or Dialog
    /**
     * True only for the dialog built by the second constructor. It selects the Close or Exit
     * label, the Escape binding, the extra close-on-finish checkbox, and whether close() notifies
     * waiting threads.
     */
    boolean modal;

    // SetupPanel - Control fields
    JComboBox templateBox;
    JButton templateBrowseButton;
    JButton paramsButton;

    // Components
    private JPanel settingsPanel;
    JPanel buttonPanel;
    JPanel progressPanel;
    CardLayout cardLayout;
    JPanel cardPanel;
    JComboBox xmlFilesBox;
    JButton xmlBrowseButton;
    JButton catalogButton;
    JComboBox formatBox;
    JButton optionsButton;
    JComboBox outputDirBox;
    JButton outputDirBrowseButton;
    JComboBox outputFileBox;
    /**
     * Cache of created formats, indexed like formatBox's items and filled lazily by
     * selectedOutputFormat. Each format is therefore created and given the settings once, and it
     * keeps its edited options between uses.
     */
    private OutputFormat[] outputFormats;
    JCheckBox launchViewerCheck;
    /**
     * Stays null in the modeless frame, which is why setComponentsEnabled and syncSettingsFromUi
     * test it for null.
     */
    JCheckBox closeOnFinishCheck = null; // modal-only

    // Buttons
    private JButton runButton;
    private JButton closeButton;
    private JButton aboutButton;

    // States
    JProgressBar progressBar;
    JButton cancelButton;

    // Flags
    volatile boolean running = false;
    /**
     * Set by the Cancel button and cleared at the end of runGenerator, together with running.
     */
    boolean cancelRequested = false;

    // Fields
    long startTime;
    /**
     * Shared by every action: syncSettingsFromUi writes the form into it, and persistSettings, the
     * dialogs and runGenerator read from it.
     */
    XmlSettings settings;
    OutputFormat selectedFormat;
    /**
     * The template last loaded for the Params dialog. It is reused while its location and its file
     * timestamp in templateTimestamp stay the same.
     */
    private Template loadedTemplate = null;
    private long templateTimestamp = 0;
    /**
     * Only the modal constructor sets it. initialize uses it to seed the settings and the cached
     * template, and createSettingsPanel moves it to the front of the template list.
     */
    private Template initialTemplate = null;

    /**
    Constructs a modeless SelleVia/XML Generator window.

    @param app The associated SelleVia engine
    @param settings The application settings
    */
    public XmlGenerator(DocumentEngine app, XmlSettings settings) {
        SwingUtils.setDisabledTextColors();
        JFrame frame = new JFrame();
        frame.setTitle("SelleVia/XML Generator");
        // Closing the frame does nothing by itself; the WindowCloseListener added in initialize
        // receives the close event instead.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.window = frame;
        this.modal = false;
        initialize(app, settings);
    }

    /**
    Constructs a modal SelleVia/XML Generator dialog.

    @param owner The owner frame or dialog
    @param app The associated SelleVia engine
    @param initialTemplate The initial template
    */
    public XmlGenerator(Window owner, DocumentEngine app,
            Template initialTemplate) {
        JDialog dialog;
        // A Frame or Dialog owner becomes the dialog's parent. Any other Window, or a null owner,
        // gives an ownerless dialog that is made modal separately.
        if (owner instanceof Frame)
            dialog = new JDialog((Frame)owner, true);
        else if (owner instanceof Dialog)
            dialog = new JDialog((Dialog)owner, true);
        else {
            dialog = new JDialog();
            dialog.setModal(true);
        }

        dialog.setTitle("SelleVia/XML Generator");
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.window = dialog;
        this.modal = true;
        this.initialTemplate = initialTemplate;
        this.initialize(app, null);
    }

    /**
     * Shared second half of both constructors. window and modal must already be set, because the
     * message handler, listeners, root pane and panel builders all use them. The panels must be
     * built before the font, width and height adjustments, which reference their components.
     */
    private void initialize(DocumentEngine app, XmlSettings settings) {
        this.app = app;
        MessageHandler handler = app.getHandler();
        handler.setEnabled(true);
        handler.showMessage("SelleVia/XML Generator");
        handler.setParent(window);
        window.addWindowListener(new WindowCloseListener(this));
        window.addComponentListener(new ResizeListener(this));

        // The modal constructor always passes null, so the dialog reads its settings from the
        // engine here; the template it was opened for is given first, as on the command line.
        if (settings == null) {
            settings = new XmlSettings();
            if (initialTemplate != null) settings.template = initialTemplate.getLocation();
            settings.loadSettings(app);
        }
        this.settings = settings;
        // The initial template is cached with its file timestamp, so the first Params click reuses
        // it unless the file changes or a different template is typed.
        if (initialTemplate != null && initialTemplate.getLocation() != null) {
            loadedTemplate = initialTemplate;
            templateTimestamp = PathUrlUtil.lastModifiedOfPath(
                loadedTemplate.getLocation());
        }

        RootPaneContainer win = (RootPaneContainer)window;
        JRootPane root = win.getRootPane();
        // Escape closes only the modal dialog, through CloseAction; the frame gets no key binding
        // for closing.
        if (modal) {
            root.getActionMap().put("esc", new CloseAction(this));
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        }

        settingsPanel = createSettingsPanel();
        buttonPanel = createButtonPanel();
        progressPanel = createProgressPanel();

        Container content = win.getContentPane();
        content.setLayout(new FormLayout(5, 4));

        JPanel mainPanel = new JPanel(new BorderLayout());
        content.add(mainPanel);

        mainPanel.add(settingsPanel, BorderLayout.CENTER);

        cardPanel = new JPanel();
        mainPanel.add(cardPanel, BorderLayout.SOUTH);

        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // Each card is named by its panel's hash code written in decimal. runGenerator switches
        // cards by rebuilding the same strings, so both places must derive the names the same way.
        cardPanel.add(buttonPanel, String.valueOf(buttonPanel.hashCode()));
        cardPanel.add(progressPanel, String.valueOf(progressPanel.hashCode()));

        cardLayout.show(cardPanel, String.valueOf(buttonPanel.hashCode()));

        // The three secondary buttons get a font one point smaller than the control font; for
        // example, size 12 becomes 11.
        Font controlFont = paramsButton.getFont();
        Font newFont = controlFont.deriveFont(controlFont.getSize() - 1f);
        paramsButton.setFont(newFont);
        catalogButton.setFont(newFont);
        optionsButton.setFont(newFont);

        SwingUtils.equalizeTripleWidths(runButton, closeButton, aboutButton);

        SwingUtils.equalizeHeights(new JComponent[] {
            templateBox,
            templateBrowseButton,
            paramsButton,
            xmlFilesBox,
            xmlBrowseButton,
            catalogButton,
            formatBox,
            optionsButton,
            outputDirBox,
            outputDirBrowseButton,
            outputFileBox,
            progressBar,
            cancelButton
        }, 24);

        // Read after equalizeHeights, so the progress bar ends up 2 pixels shorter than whatever
        // height that call gave it.
        Dimension ps = progressBar.getPreferredSize();
        Dimension ns = new Dimension(ps.width, ps.height-2);
        progressBar.setPreferredSize(ns);
        progressBar.setMinimumSize(ns);

        // Enter anywhere in the window triggers Run, through the root pane's default button.
        root.setDefaultButton(runButton);

        // Packs to preferred sizes first, then caps only the width at 700 pixels and keeps the
        // packed height. The 580-pixel strut in the settings panel keeps the packed width at least
        // that wide.
        window.pack();
        if (window.getWidth() > 700)
            window.setSize(700, window.getHeight());
        SwingUtils.centerWindow(window);
    }

    /**
     * Reads the bundled template list resource, one entry per line. It returns null when reading
     * throws an IOException, and the stream is closed in finally whether or not reading succeeded.
     */
    private String[] readTemplateList() {
        String[] templates = null;
        InputStream in = null;
        try {
            in = PathUrlUtil.openResource(this.getClass(),
                "/xyz/sellevia/xml/template.list");
            templates = StringUtil.splitToArray(PathUrlUtil.readText(in), '\n');
        } catch (IOException ignored) {
        } finally {
            if (in != null)
                try { in.close(); } catch (IOException ignored) {}
        }
        return templates;
    }

    /**
     * Builds the settings form and also fixes which template is listed first. Built-in templates
     * are merged into the stored history, then the initial template and finally settings.template
     * are each moved to index 0, so settings.template wins. Example: history [a, b], initial c and
     * settings b give [c, a, b], then [b, c, a].
     */
    private JPanel createSettingsPanel() {
        ButtonFactory buttons = app.getGeneratorProperties();

        Vector templateList = settings.config.getValues("template");
        String[] templates;
        if ((templates = readTemplateList()) != null
                && templates.length > 0) {
            // Add built-in template list to template list
            for (int i = 0; i < templates.length; ++i) {
                String template = templates[i];
                if (!templateList.contains(template))
                    templateList.add(template);
            }
            // With no template configured, the first built-in entry becomes the default.
            if (StringUtil.isBlank(settings.template))
                settings.template = templates[0];
        }
        // Insert override template at front of template list
        if (initialTemplate != null) {
            int ndx = templateList.indexOf(initialTemplate.getLocation());
            // An index of 0 means the entry is already first. An index of -1 means it is absent,
            // so it is only inserted. A positive index is removed first so the entry is not listed
            // twice.
            if (ndx != 0) {
                if (ndx > 0) templateList.remove(ndx);
                templateList.add(0, initialTemplate.getLocation());
            }
        }
        // Insert specified template at front of template list
        String templateName = settings.template;
        if (StringUtil.isNotBlank(templateName)) {
            int ndx = templateList.indexOf(templateName);
            if (ndx != 0) {
                if (ndx > 0) templateList.remove(ndx);
                templateList.add(0, templateName);
            }
        }

        templateBox = new JComboBox(templateList);
        SwingUtils.makeEditableCombo(templateBox, templateName);
        SwingUtils.bindEnterEscape(templateBox);

        templateBrowseButton = buttons.createEllipsisButton();
        templateBrowseButton.setToolTipText("Choose Template");
        templateBrowseButton.addActionListener(this);

        paramsButton = new JButton("Params...");
        paramsButton.setMnemonic('p');
        paramsButton.setMargin(new Insets(0, 4, 0, 2));
        paramsButton.setToolTipText("Template Parameters");
        paramsButton.addActionListener(this);

        xmlFilesBox = new JComboBox(settings.config.getValues("xml.files"));
        SwingUtils.makeEditableCombo(xmlFilesBox,
            StringUtil.join(settings.xmlFiles));
        SwingUtils.bindEnterEscape(xmlFilesBox);

        xmlBrowseButton = buttons.createEllipsisButton();
        xmlBrowseButton.setToolTipText("Choose XML File(s)");
        xmlBrowseButton.addActionListener(this);

        catalogButton = new JButton("Catalog...");
        catalogButton.setMnemonic('a');
        catalogButton.setMargin(new Insets(0, 4, 0, 2));
        catalogButton.setToolTipText("OASIS XML Catalog(s)");
        catalogButton.addActionListener(this);

        formatBox = new JComboBox();
        // getFormatNames must return at least three names, because only the first three are
        // offered, matching outputFormats' length of 3.
        String[] formatNames  = DocumentEngine.getFormatNames();
        int ndx = 0;
        // The saved format name picks the selection. For example, a match at formatNames[2]
        // selects index 2, and no match leaves index 0.
        for (int i = 0; i < 3; ++i) {
            String formatName = formatNames[i];
            formatBox.addItem(formatName);
            if (formatName.equals(settings.outputFormat))
                ndx = i;
        }
        formatBox.setSelectedIndex(ndx);
        SwingUtils.bindEnterEscape(formatBox);

        outputFormats = new OutputFormat[3];

        optionsButton = new JButton("Options...");
        optionsButton.setMnemonic('o');
        optionsButton.setMargin(new Insets(0, 4, 0, 2));
        optionsButton.setToolTipText("Output Options");
        optionsButton.addActionListener(this);

        outputDirBox = new JComboBox(settings.config.getValues("output.dir"));
        SwingUtils.makeEditableCombo(outputDirBox, settings.outputDir);
        SwingUtils.bindEnterEscape(outputDirBox);

        outputDirBrowseButton = buttons.createEllipsisButton();
        outputDirBrowseButton.setToolTipText("Choose Output Folder");
        outputDirBrowseButton.addActionListener(this);

        outputFileBox = new JComboBox(settings.config.getValues("output.file"));
        SwingUtils.makeEditableCombo(outputFileBox, settings.outputFile);
        SwingUtils.bindEnterEscape(outputFileBox);

        JPanel commandPanel = new JPanel();
        GridBagLayout commandLayout = new GridBagLayout();
        commandPanel.setLayout(commandLayout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        launchViewerCheck = new JCheckBox("Launch Viewer");
        launchViewerCheck.setMargin(new Insets(0, 0, 0, 0));
        launchViewerCheck.setSelected(settings.launchViewer);
        gbc.weightx = 0;
        gbc.gridwidth = 1;
        commandLayout.setConstraints(launchViewerCheck, gbc);
        commandPanel.add(launchViewerCheck);

        // Only the modal dialog gets this checkbox, placed after Launch Viewer with a 6-pixel left
        // gap.
        if (modal) {
            closeOnFinishCheck = new JCheckBox("Close this dialog on finish");
            closeOnFinishCheck.setMargin(new Insets(0, 0, 0, 0));
            closeOnFinishCheck.setSelected(settings.closeOnFinish);
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(0, 6, 0, 0);
            commandLayout.setConstraints(closeOnFinishCheck, gbc);
            commandPanel.add(closeOnFinishCheck);
        }

        // Called while the form is built, before the window is packed; runGenerator calls
        // ensureGeneratorLoaded again before each run.
        app.ensureGeneratorLoaded();
        app.showMessages(window, false, true);

        // Glue with weight 1 and REMAINDER takes the spare width, which keeps the checkboxes
        // packed to the left and ends the command row.
        Component glue = Box.createHorizontalGlue();
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        commandLayout.setConstraints(glue, gbc);
        commandPanel.add(glue);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Settings"));

        // Each row is a label, then a combo with weightx 1 so that only the combo stretches, then
        // a button or glue that ends the row with REMAINDER. Rows without a second button use glue
        // so the columns stay aligned.
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 2, 2, 2);

        gbc.gridwidth = 1;
        JLabel templateLabel = new JLabel("Template: ",
            SwingConstants.LEFT);
        gbl.setConstraints(templateLabel, gbc);
        panel.add(templateLabel);

        gbc.weightx = 1;
        gbc.gridwidth = 1;
        gbl.setConstraints(templateBox, gbc);
        panel.add(templateBox);

        gbc.weightx = 0;
        gbl.setConstraints(templateBrowseButton, gbc);
        panel.add(templateBrowseButton);

        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(paramsButton, gbc);
        panel.add(paramsButton);

        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        JLabel xmlLabel = new JLabel("XML file(s): ", SwingConstants.LEFT);
        gbl.setConstraints(xmlLabel, gbc);
        panel.add(xmlLabel);

        gbc.weightx = 1;
        gbl.setConstraints(xmlFilesBox, gbc);
        panel.add(xmlFilesBox);

        gbc.weightx = 0;
        gbl.setConstraints(xmlBrowseButton, gbc);
        panel.add(xmlBrowseButton);

        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(catalogButton, gbc);
        panel.add(catalogButton);

        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        JLabel formatLabel = new JLabel("Output format: ",
            SwingConstants.LEFT);
        gbl.setConstraints(formatLabel, gbc);
        panel.add(formatLabel);

        gbc.weightx = 1;
        gbl.setConstraints(formatBox, gbc);
        panel.add(formatBox);

        Component glue2 = Box.createHorizontalGlue();
        gbc.weightx = 0;
        gbl.setConstraints(glue2, gbc);
        panel.add(glue2);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(optionsButton, gbc);
        panel.add(optionsButton);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        JLabel dirLabel = new JLabel("Output folder: ", SwingConstants.LEFT);
        gbl.setConstraints(dirLabel, gbc);
        panel.add(dirLabel);

        gbc.weightx = 1;
        gbl.setConstraints(outputDirBox, gbc);
        panel.add(outputDirBox);

        gbc.weightx = 0;
        gbl.setConstraints(outputDirBrowseButton, gbc);
        panel.add(outputDirBrowseButton);

        Component glue3 = Box.createHorizontalGlue();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(glue3, gbc);
        panel.add(glue3);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        JLabel fileLabel = new JLabel("Output file: ", SwingConstants.LEFT);
        gbl.setConstraints(fileLabel, gbc);
        panel.add(fileLabel);

        gbc.weightx = 1;
        gbl.setConstraints(outputFileBox, gbc);
        panel.add(outputFileBox);

        Component glue4 = Box.createHorizontalGlue();
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(glue4, gbc);
        panel.add(glue4);

        gbc.insets = new Insets(6, 2, 2, 2);

        gbc.weightx = 1;
        gbl.setConstraints(commandPanel, gbc);
        panel.add(commandPanel);

        // The 580-pixel strut forms its own last row: it sets a minimum width for the form, and
        // weighty 1 gives it any spare vertical space.
        Component glue5 = Box.createHorizontalStrut(580);
        gbc.weighty = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(glue5, gbc);
        panel.add(glue5);

        return panel;
    }

    /**
     * The modal dialog's button reads Close and the frame's reads Exit, but both reach close()
     * through actionPerformed.
     */
    private JPanel createButtonPanel() {
        runButton = new JButton("Run");
        runButton.setMnemonic('r');
        runButton.addActionListener(this);

        if (modal) {
            closeButton = new JButton("Close");
            closeButton.setMnemonic('c');
        } else {
            closeButton = new JButton("Exit");
            closeButton.setMnemonic('x');
        }
        closeButton.addActionListener(this);

        aboutButton = new JButton("About...");
        aboutButton.setMargin(new Insets(2, 16, 2, 13));
        aboutButton.addActionListener(this);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(runButton);
        panel.add(closeButton);
        panel.add(aboutButton);
        return panel;
    }

    /**
     * Cancel starts disabled; runGenerator enables it only for the length of a run.
     */
    private JPanel createProgressPanel() {
        progressBar = SwingUtils.createProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(1, 0, 1, 0),
            progressBar.getBorder()));

        cancelButton = new JButton("Cancel");
        cancelButton.setMargin(new Insets(1, 6, 1, 6));
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(this);

        JPanel panel = new JPanel(
            new BorderLayout(5, 0));
        panel.setBorder(SwingUtils.createTripleBorder(BorderFactory.createEmptyBorder(1, 2, 2, 2),
            BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(cancelButton, BorderLayout.EAST);
        return panel;
    }

    /**
     * Null entries are skipped, which lets callers include closeOnFinishCheck even in the modeless
     * frame, where it is never created.
     */
    private static void setComponentsEnabled(
            JComponent[] components, boolean flag) {
        for (int i = 0; i < components.length; ++i) {
            JComponent component = components[i];
            if (component != null)
                component.setEnabled(flag);
        }
    }

    // Direct actions

    // Copies the UI values to settings
    final void syncSettingsFromUi() {
        // The XML list is cleared and refilled from the combo text on every call, so entries
        // removed from the text do not linger in settings.
        settings.xmlFiles.clear();
        StringUtil.splitInto(
            SwingUtils.getComboText(xmlFilesBox), settings.xmlFiles);
        // A template given as a file path is made absolute; other locations are kept as typed,
        // after trimming. An empty one stays empty for validateInput (absolutePathOf would make
        // it the current directory).
        settings.template = SwingUtils.getComboText(templateBox).trim();
        if (settings.template.length() > 0 && PathUrlUtil.isFilePath(settings.template))
            settings.template = PathUrlUtil.absolutePathOf(
                settings.template);

        String outputDir = SwingUtils.getComboText(outputDirBox).trim();
        // A blank folder falls back to the engine's output folder and is written back into the
        // combo. Later syncs and persistSettings therefore see a non-empty value.
        if (outputDir.length() == 0) {
            outputDir = app.getOutputDir();
            outputDirBox.setSelectedItem(outputDir);
        }
        settings.outputDir = outputDir;

        settings.outputFile = SwingUtils.getComboText(outputFileBox).trim();

        settings.launchViewer = launchViewerCheck.isSelected();
        if (closeOnFinishCheck != null)
            settings.closeOnFinish = closeOnFinishCheck.isSelected();

        // Resolving the format here also stores it in selectedFormat, which runGenerator uses to
        // create the generator.
        this.selectedFormat = selectedOutputFormat();
        settings.outputFormat = selectedFormat.getName();
    }

    // Records the settings in the settings store and saves it
    final void persistSettings() {
        // Writes the synced settings into the store under fixed keys and saves it once at the end.
        // It does not read the UI, so callers sync first. A blank template is not recorded, and a
        // file-path template and the output folder are stored as absolute paths.
        XmlSettings s = settings;
        if (StringUtil.isNotBlank(s.template))
            s.config.setValue("template", PathUrlUtil.isFilePath(s.template)
                ? new File(s.template).getAbsolutePath() : s.template, 25);
        s.config.setValue("xml.files", StringUtil.join(s.xmlFiles), 25);
        s.config.setValue("xml.catalogs", StringUtil.join(s.catalogs));
        s.config.setValue("output.dir", new File(s.outputDir).getAbsolutePath(), 25);
        s.config.setValue("output.file", s.outputFile, 25);
        s.config.setValue("output.format", s.outputFormat);
        s.config.setBooleanValue("output.launchViewer", s.launchViewer);
        s.config.setBooleanValue("gui.closeOnFinish", s.closeOnFinish);
        s.config.save();
    }

    // Closes the window
    final void close() {
        // Focus moves to the close button before the combos are read. Settings are then synced and
        // saved before the window is disposed, so the form's current values are kept for the next
        // session.
        closeButton.grabFocus();
        syncSettingsFromUi();
        persistSettings();
        window.dispose();
        // Only the modeless frame wakes threads waiting on this object's monitor. A modal dialog's
        // show call returns by itself once the dialog is disposed.
        if (!modal) {
            synchronized (this) { this.notifyAll(); }
        }
    }

    // Shows the window
    final void show() { window.show(); }

    // Action event
    public final void actionPerformed(ActionEvent evt) {
        // Dispatches on the event source by identity. The browse, Params and Catalog branches
        // first call syncSettingsFromUi so they work from the form's current text, while Options,
        // Run, Cancel and About do not.
        Object source = evt.getSource();
        if (source == templateBrowseButton) {
            // Browse template
            SwingUtils.setWaitCursor(window);
            // The chooser opens at the folder findExistingDir returns for the synced template
            // path, with the engine's template folder as the fallback.
            syncSettingsFromUi();
            String templateFile = settings.template;
            String initialDir =
                PathUrlUtil.findExistingDir(templateFile,
                    app.getTemplateDir());
            JFileChooser chooser = new JFileChooser(initialDir);
            chooser.setDialogTitle("Choose Template File");
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtensionFileFilter templateFilter =
                PathUrlUtil.newPathSpec("tpl", StringUtil.substitute(
                    "Template Files (*.%1%)", "tpl"));
            chooser.addChoosableFileFilter(templateFilter);
            chooser.setFileFilter(templateFilter);
            int result = chooser.showOpenDialog(window);
            if (result == JFileChooser.APPROVE_OPTION) {
                File file;
                String path;
                // Only a non-empty chosen path replaces the combo text; cancelling leaves the
                // combo unchanged.
                if ((file = chooser.getSelectedFile()) != null
                        && (path = file.getPath()) != null
                        && path.length() > 0)
                    templateBox.setSelectedItem(path);
            }
            templateBox.grabFocus();
        } else if (source == paramsButton) {
            // Template parameters
            syncSettingsFromUi();
            // Params needs a template, so an empty one stops here after validateInput has shown
            // its error.
            if (!validateInput())
                return;
            try {
                SwingUtils.setWaitCursor(window);
                String templateFile = settings.template;
                long stamp = PathUrlUtil.lastModifiedOfPath(templateFile);
                // The template is reloaded when none is cached, when the path differs, or when its
                // last-modified value changed; for example, saving the template file between two
                // clicks forces a reload.
                if (loadedTemplate == null
                        || !templateFile.equals(loadedTemplate.getLocation())
                        || stamp != templateTimestamp) {
                    DocumentEngine app = this.app;
                    Class clazz = this.getClass();
                    Template template;
                    // A template that resolves to a resource URL is loaded as a DocTemplate;
                    // anything else is handed to the engine's createTemplate.
                    URL templateUrl = PathUrlUtil.resolveResource(null,
                        templateFile, clazz, false);
                    if (templateUrl != null) {
                        DocTemplate docTemplate = new DocTemplate(app);
                        docTemplate.loadFromUrl(templateUrl, null);
                        template = docTemplate;
                    } else {
                        template = app.createTemplate(templateFile);
                    }
                    loadedTemplate = template;
                    templateTimestamp = stamp;
                }
                // The parameters come from the template's visitor and are filled from settings
                // before the dialog shows them.
                ParameterList params = (ParameterList)loadedTemplate.getVisitor();
                settings.applyTemplateParams(params);
                ParamDialog dialog;
                try {
                    dialog = (window instanceof Dialog)
                        ? new ParamDialog((Dialog)window, null, params)
                        : new ParamDialog((Frame)window, null, params);
                } catch (SelleViaException ex) {
                    // If the dialog cannot be built, the click ends without any message.
                    return;
                }
                TemplateParam selRow;
                // The row picked last time for this template location is reselected. After the
                // dialog, the current selection is stored, or removed if there is none, so the
                // next opening starts on the same row.
                if ((selRow = params.find((String)app.getValue(
                        100, loadedTemplate.getLocation()))) != null)
                    dialog.selectRow(selRow);
                dialog.show();
                if ((selRow = dialog.getSelectedParam()) != null)
                    app.putValue(100, loadedTemplate.getLocation(), selRow.getName());
                else
                    app.removeValue(100, loadedTemplate.getLocation());
                // Only an accepted dialog passes settings.params and the store's properties, with
                // the "param." prefix, to removeEntry, and then saves the store.
                if (dialog.isAccepted()) {
                    params.removeEntry(settings.params, "param.");
                    params.removeEntry(settings.config.getProperties(), "param.");
                    settings.config.save();
                }
            } catch (Throwable t) {
                // Any failure in this branch, including one while loading the template, is
                // reported with the template location as its title.
                app.getHandler().showThrowableWithTitle(t, settings.template);
            }
        } else if (source == optionsButton) {
            // Output format options
            String template = SwingUtils.getComboText(templateBox).trim();
            // Options reads the template text straight from the combo, without syncing, only to
            // choose the starting folder passed to editOptions.
            String initialDir = PathUrlUtil.findExistingDir(template,
                app.getTemplateDir());
            OutputFormat format = selectedOutputFormat();
            // Options are saved only when editOptions returns true. They go once into
            // settings.options and once into the store under the "option." prefix, both against
            // the store's base folder, and then the store is saved.
            if (format.editOptions(window, initialDir)) {
                format.saveOptions(settings.options, null, settings.config.getBaseDirectory());
                format.saveOptions(settings.config.getProperties(), "option.",
                    settings.config.getBaseDirectory());
                settings.config.save();
            }
        } else if (source == xmlBrowseButton) {
            // Browse XML files/dirs
            chooseXmlFiles();
            xmlFilesBox.grabFocus();
        } else if (source == catalogButton) {
            // OASIS catalog list
            SwingUtils.setWaitCursor(window);
            syncSettingsFromUi();
            // The first XML entry, or an empty string when there is none, sets the starting
            // folder, with the parent of the engine's output folder as the fallback.
            String selectedEntry = settings.xmlFiles.isEmpty()
                ? StringUtil.EMPTY
                : (String)settings.xmlFiles.get(0);
            String initialDir = PathUrlUtil.findExistingDir(selectedEntry,
                PathUrlUtil.parentDirOf(app.getOutputDir()));
            CatalogListDialog dialog = new CatalogListDialog(
                window, settings, initialDir, app);
            dialog.show();
        } else if (source == outputDirBrowseButton) {
            // Browse output dir
            SwingUtils.setWaitCursor(window);
            syncSettingsFromUi();
            String outDir = settings.outputDir;
            String initialDir = PathUrlUtil.findExistingDir(outDir,
                app.getOutputDir());
            JFileChooser chooser = new JFileChooser(initialDir);
            chooser.setDialogTitle("Choose Output Folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int result = chooser.showOpenDialog(window);
            if (result == JFileChooser.APPROVE_OPTION) {
                File file;
                String path;
                if ((file = chooser.getSelectedFile()) != null
                        && (path = file.getPath()) != null
                        && path.length() > 0)
                    outputDirBox.setSelectedItem(path);
            }
            outputDirBox.grabFocus();
        } else if (source == runButton) {
            // Run
            if (!running) {
                // The flag is set here on the event thread before the worker starts, so a second
                // Run click cannot launch another worker while one is active.
                running = true;
                Thread thread = new Thread(
                    new DeferredRunner(this));
                thread.start();
            }
        } else if (source == closeButton) {
            // Close
            close();
        } else if (source == cancelButton) {
            // Cancel
            cancelRequested = true;
        } else if (source == aboutButton) {
            // About
            SwingUtils.setWaitCursor(window);
            DocumentInfoDialog docInfo =
                new DocumentInfoDialog(window, app);
            docInfo.show();
        }
    }

    /**
     * Lets the user pick several files and folders and writes them back as one joined entry in the
     * XML combo. Nothing changes on cancel or when every chosen path is blank.
     */
    private void chooseXmlFiles() {
        SwingUtils.setWaitCursor(window);
        syncSettingsFromUi();
        String selectedEntry = settings.xmlFiles.isEmpty()
            ? StringUtil.EMPTY
            : (String)settings.xmlFiles.get(0);
        String initialDir =
            PathUrlUtil.findExistingDir(selectedEntry,
                PathUrlUtil.parentDirOf(app.getOutputDir()));
        JFileChooser chooser = new JFileChooser(initialDir);
        chooser.setDialogTitle("Choose XML File(s)");
        chooser.setFileSelectionMode(
            JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);

        // The combined filter is added first and made active, so the chooser opens showing all
        // three extensions together.
        ExtensionFileFilter xmlFilter =
            PathUrlUtil.newPathSpecs(sourceExtensions,
                StringUtil.substituteAll("XML-based Files (*.%1%; *.%2%; *.%3%)",
                sourceExtensions));
        chooser.addChoosableFileFilter(xmlFilter);
        chooser.addChoosableFileFilter(PathUrlUtil.newPathSpec(
            "xml", StringUtil.substitute("XML Files (*.%1%)", "xml")));
        chooser.addChoosableFileFilter(PathUrlUtil.newPathSpec(
            "xsd", StringUtil.substitute("W3C XML Schema Files (*.%1%)", "xsd")));
        chooser.addChoosableFileFilter(PathUrlUtil.newPathSpec(
            "wsdl", StringUtil.substitute("WSDL Files (*.%1%)", "wsdl")));
        chooser.setFileFilter(xmlFilter);

        int result = chooser.showOpenDialog(window);
        if (result != JFileChooser.APPROVE_OPTION)
            return;
        File[] files = chooser.getSelectedFiles();
        if (files != null) {
            List entries = new ArrayList();
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                String path;
                if (StringUtil.isNotBlank(path = file.getPath())) {
                    if (file.isDirectory()) {
                        // A directory becomes a recursive pattern for the active filter's extension
                        StringBuffer sb = new StringBuffer();
                        sb.append(path);
                        if (!path.endsWith(File.separator))
                            sb.append(File.separator);
                        sb.append("**").append(File.separator).append("*.");
                        FileFilter activeFilter = chooser.getFileFilter();
                        String ext = (activeFilter instanceof ExtensionFileFilter)
                            ? ((ExtensionFileFilter)activeFilter).
                                primaryExtension()
                            : "*";
                        sb.append(ext);
                        path = sb.toString();
                    }
                    entries.add(path);
                }
            }
            if (!entries.isEmpty())
                xmlFilesBox.setSelectedItem(StringUtil.join(entries));
        }
    }

    // Returns false when no template file is specified
    final boolean validateInput() {
        // Only checks that the synced template text is non-empty. XML files are checked later in
        // runGenerator, and only for XML document types.
        if (settings.template.length() == 0) {
            showError("No template file specified");
            templateBox.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns null when nothing is selected. Otherwise it creates the format on first use for that
     * index, applies the settings to it once and caches it, so later calls return the same object.
     */
    private OutputFormat selectedOutputFormat() {
        OutputFormat result = null;
        int ndx;
        if ((ndx = formatBox.getSelectedIndex()) >= 0) {
            OutputFormat outputFormat = outputFormats[ndx];
            if (outputFormat == null) {
                String formatName = (String)formatBox.getSelectedItem();
                outputFormat = app.createOutputFormat(formatName);
                settings.applyOutputFormat(outputFormat);
                outputFormats[ndx] = outputFormat;
            }
            result = outputFormat;
        }
        return result;
    }

    final void showError(String message) {
        ErrorReporter.showMessageDialog(window, message,
            "SelleVia/XML Generator");
    }

    // Runs the generation; called from the worker thread started by the Run button
    final void runGenerator() {
        // running is already true when the run was started by the Run button. It is cleared again
        // on failed validation and at the end, and startTime feeds the elapsed-time line.
        running = true;
        startTime = System.currentTimeMillis();
        syncSettingsFromUi();
        if (!validateInput()) {
            running = false;
            return;
        }
        Runtime.getRuntime().gc();
        // Settings are saved before generation starts, so what was entered is kept even if the run
        // then fails.
        persistSettings();

        // The same array disables and later re-enables the form; closeOnFinishCheck may be null
        // here.
        JComponent[] components = new JComponent[] {
            templateBox,
            templateBrowseButton,
            paramsButton,
            xmlFilesBox,
            xmlBrowseButton,
            catalogButton,
            formatBox,
            optionsButton,
            outputDirBox,
            outputDirBrowseButton,
            outputFileBox,
            launchViewerCheck,
            closeOnFinishCheck
        };
        setComponentsEnabled(components, false);
        cancelButton.setEnabled(true);
        // Swaps the button card for the progress card, using the same names given in initialize.
        cardLayout.show(cardPanel, String.valueOf(progressPanel.hashCode()));
        progressPanel.requestFocus();
        app.ensureGeneratorLoaded();

        // templateLoaded separates failures inside generate, which are reported with the template
        // as title, from failures after it.
        boolean templateLoaded = false;
        try {
            Generator generator = selectedFormat.createGenerator();
            generator.setProgressIndicator(new ProgressBarAdapter(this));
            generator.generate(settings.template, this.getClass());
            templateLoaded = true;
            // The template's parameters are filled from settings only after generate has loaded
            // the template.
            settings.applyTemplateParams(generator.getTemplate().getVisitor());

            DSM dsm = null;
            DSMType type = generator.getTemplate().getDsmType();
            // XML document types need input files and use the configured catalogs. With an empty
            // list, an error dialog is shown and dsm stays null, so no file is generated. Other
            // types create their document without inputs.
            if (type instanceof XmlDocumentType) {
                if (settings.xmlFiles.isEmpty()) {
                    JOptionPane.showMessageDialog(window,
                        "No XML file(s) specified", "Error",
                        JOptionPane.ERROR_MESSAGE);
                    xmlFilesBox.grabFocus();
                } else {
                    XmlDocumentType xmlType = (XmlDocumentType)type;
                    xmlType.getContext().setCatalogs(settings.catalogs);
                    dsm = xmlType.createDocument(settings.xmlFiles.toArray(),
                        generator.getProgressIndicator());
                }
            } else {
                dsm = type.createDocument(null, generator.getProgressIndicator());
            }

            if (dsm != null) {
                File file = generator.generateFile(dsm, null,
                    settings.outputDir, settings.outputFile);
                // With launchViewer on and a file produced, the viewer replaces the summary
                // dialog. Otherwise the summary is shown unless the modal dialog is set to close
                // on finish, so launchViewer on with a null file still shows the summary.
                if (settings.launchViewer && file != null) {
                    try {
                        app.openUrl(file.toURL(),
                            selectedFormat.getDescription());
                    } catch (Exception e) {
                        showError("Cannot launch document viewer:\n"
                            + e.getMessage());
                    }
                } else if (!modal || !settings.closeOnFinish) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("GENERATION SUCCESSFUL");
                    sb.append('\n');
                    // The summary mentions diagrams only when getMaxDepth is above zero;
                    // getStatusCode fills the document count in both forms.
                    int diagramCount = generator.getMaxDepth();
                    if (diagramCount > 0)
                        StringUtil.appendFormattedPair(sb,
                            "%1% document(s) / %2% diagram(s) generated",
                            String.valueOf(generator.getStatusCode()),
                            String.valueOf(diagramCount));
                    else
                        StringUtil.appendFormatted(sb,
                            "%1% document(s) generated",
                            String.valueOf(generator.getStatusCode()));
                    sb.append('\n');
                    // Example: a run of 12,345 ms gives 12.345, which is passed to MathUtil.round
                    // with 1 before formatting.
                    StringUtil.appendFormatted(sb, "Elapsed time: %1% seconds",
                        StringUtil.formatNumber(MathUtil.round(
                            (System.currentTimeMillis() - startTime) / 1000.0, 1)));
                    if (file != null) {
                        sb.append('\n');
                        sb.append("Result file:");
                        sb.append('\n');
                        sb.append(file.getAbsolutePath());
                    }
                    String message = sb.toString();
                    SwingUtils.showInfoDialog(window, message,
                        "SelleVia/XML Generator");
                }
            }
        } catch (Throwable t) {
            // Before templateLoaded is set, errors are shown titled with the template. Afterwards
            // an IOException shows only its message, and anything else goes to the handler.
            if (!templateLoaded)
                app.getHandler().showThrowableWithTitle(t,
                    settings.template.toString());
            else if (t instanceof IOException)
                showError(t.getMessage());
            else
                app.getHandler().showThrowable(t);
        }

        // Cleanup runs whether generation succeeded or threw, since the catch takes any Throwable.
        // The flags are reset, the progress bar is emptied, the form is re-enabled and the button
        // card is shown again.
        running = false;
        cancelRequested = false;
        progressBar.setString(StringUtil.EMPTY);
        progressBar.setMaximum(0);
        progressBar.setValue(0);
        setComponentsEnabled(components, true);
        cancelButton.setEnabled(false);
        cardLayout.show(cardPanel, String.valueOf(buttonPanel.hashCode()));
        templateBox.requestFocus();
        // Closing here syncs and persists once more, reading from the re-enabled form.
        if (modal && settings.closeOnFinish)
            close();
        Runtime.getRuntime().gc();
    }
}
