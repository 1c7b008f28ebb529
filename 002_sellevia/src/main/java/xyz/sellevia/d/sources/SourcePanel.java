/*
 * Lets the user choose where an image control gets its picture, and previews the result. The
 * sources are a file, a URL expression, a resource name expression, a binary object expression, or
 * the small or big icon of the context. A combo box selects the type through typeCodes, and a
 * CardLayout shows the matching input card above the preview in a vertical split pane.
 * updatePreview turns the current input into an Image, reusing the last one when the input is
 * unchanged, and passes it to the other pages as an "image" event. hasChanged writes the type and
 * file name straight into the ImageControl, and edits in the file field reach the preview through
 * SourceRefreshTask on the event queue.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ImageControl;
import xyz.sellevia.element.Constants;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.SectionBorder;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.ExtensionFileFilter;
import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.property.TypedReader;

/**
 * Dialog page for choosing the source of an image and
 * previewing it.
 */
public final class SourcePanel extends SettingsPanel
        implements ActionListener, UndoableEditListener {

    public SourcePanel(TemplateFrame app, ImageControl source) {
        super(app);
        this.source = source;
        // The context must be set here, before createTypePanel hands it to the expression editors.
        this.context = this.source.getContext();
        setGroup("Source");

        JPanel topPanel = createTypePanel();

        imagePreview = new ImagePreview(getApp());
        imagePreview.setBorder(new SectionBorder());
        // The preview starts with the body's formatting options, and "image_formatting" events
        // replace them later.
        imagePreview.setOptions(this.source.getBody());

        JSplitPane contentPane = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT, topPanel,
                imagePreview);
        contentPane.setBorder(null);
        SwingUtils.trimDividerBorder(contentPane);
        SwingUtils.setSplitResizeWeight(contentPane,
                0.7, 1.0);
        setLayout(new BorderLayout());
        add(contentPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 2));
    }

    @Override
    public final String getTabName() {
        return "03101518";
    }

    @Override
    public final Dimension getPreferredSize() {
        // Raises each dimension to at least 400 by 300 and keeps larger values, so 350 by 500
        // becomes 400 by 500. A null size is returned as is.
        Dimension size = super.getPreferredSize();
        if (size != null) {
            int w, h;
            w = size.width > 400 ? size.width : 400;
            h = size.height > 300 ? size.height : 300;
            size = new Dimension(w, h);
        }
        return size;
    }

    private JPanel createTypePanel() {
        int kind = source.getImageType();

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        typeCombo = new JComboBox();

        // Stays -1 if the control's type is not in typeCodes, which leaves the combo with no
        // selection.
        int selIndex = -1;
        for (int i = 0; i < typeCodes.length; ++i) {
            int code = typeCodes[i];

            // The label is looked up by code, not by combo index.
            String label = " "
                    + Constants.imageTypeLabels[code]
                    + " ";
            typeCombo.addItem(label);
            if (code == kind) {
                selIndex = i;
            }
            JPanel panel;
            JPanel host;
            JButton browse;
            JLabel fileLabel;
            // Each type gets one card named after its code. The four input fields are created only
            // here, so every other method relies on codes 0 to 3 being in typeCodes.
            switch (code) {
            case 0:
                fileField = new JTextField(
                        source.getFileName(), 30);
                fileField.getDocument()
                        .addUndoableEditListener(this);

                // The file field and the browse button both report to this panel: typing sends
                // undoable edits, and the button sends actions.
                browse = app.getMessages()
                        .createEllipsisButton();
                this.browseButton = browse;
                browse.addActionListener(this);

                fileLabel = new JLabel("File:");
                fileLabel.setBorder(BorderFactory
                        .createEmptyBorder(0, 0, 0, 3));
                this.fileLabel = fileLabel;

                host = new JPanel(
                        new BorderLayout(3, 0));
                host.add(fileLabel, BorderLayout.WEST);
                host.add(fileField,
                        BorderLayout.CENTER);
                host.add(browse, BorderLayout.EAST);

                panel = new JPanel(new BorderLayout());
                panel.add(host, BorderLayout.NORTH);
                break;
            case 1:
                urlField = new ExprEditor(app,
                        source.getImageUrlExpr());
                urlField.setTextColumns(35);
                urlField.setExpressionContext(context);
                // Actions from this editor come back to actionPerformed, which rebuilds the
                // preview only after an edit.
                urlField.setActionListener(this);
                panel = new JPanel(new BorderLayout(0, 2));
                panel.add(new JLabel(
                        "Expression for URL:"),
                        BorderLayout.NORTH);
                panel.add(urlField, BorderLayout.CENTER);
                break;
            case 2:
                resourceField = new ExprEditor(app,
                        source.getImageResourceExpr());
                resourceField.setTextColumns(35);
                resourceField.setExpressionContext(context);
                resourceField.setActionListener(this);
                panel = new JPanel(new BorderLayout(0, 2));
                panel.add(new JLabel(
                        "Expression for Resource Name:"),
                        BorderLayout.NORTH);
                panel.add(resourceField, BorderLayout.CENTER);
                break;
            case 3:
                // The binary field gets no action listener, so editing it never refreshes the
                // preview.
                binaryField = new ExprEditor(app,
                        source.getBinaryObjectExpr());
                binaryField.setTextColumns(35);
                binaryField.setExpressionContext(context);
                panel = new JPanel(new BorderLayout(0, 2));
                panel.add(new JLabel(
                        "Expression for Binary Object:"),
                        BorderLayout.NORTH);
                panel.add(binaryField, BorderLayout.CENTER);
                break;
            default:
                // Codes 4 to 6 need no input and get an empty card.
                panel = new JPanel();
                break;
            }
            cardPanel.add(panel, String.valueOf(code));
        }
        // Shows the card whose name is the control's type, the same name given to it in the loop.
        cardLayout.show(cardPanel, String.valueOf(kind));
        typeCombo.setSelectedIndex(selIndex);
        // The listener is added after the initial selection, so setting that selection does not
        // run actionPerformed during construction.
        typeCombo.addActionListener(this);
        JPanel typePanel = new JPanel(
                new BorderLayout(3, 0));

        JLabel typeLabel;
        typeLabel = new JLabel("Type:");
        typeLabel.setBorder(BorderFactory.createEmptyBorder(
                0, 0, 0, 3));
        // fileLabel comes from the code 0 card, so the two labels share one width and line up.
        SwingUtils.equalizePairWidths(typeLabel, fileLabel);
        typePanel.add(typeLabel, BorderLayout.WEST);
        typePanel.add(typeCombo, BorderLayout.CENTER);

        JPanel panel
                = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(
                6, 0, 8, 0));
        panel.add(typePanel, BorderLayout.NORTH);
        panel.add(cardPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Resolves the selected source to an Image and shows it. Files and URLs are cached through
     * lastType together with lastFilePath or lastUrl, and icon names through lastIconName, so a
     * repeat call with the same input reuses this.image without loading it again. Types 3 and 4
     * produce no image.
     */
    public final void updatePreview() {
        BaseDialog dialog = getDialog();
        // The wait cursor covers the dialog while an image may be loading.
        SwingUtils.setWaitCursor(dialog);
        int type;
        String name, value;
        Image image = null;
        String iconName = null;
        String path;
        URL url;
        switch ((type = typeCodes[typeCombo
                .getSelectedIndex()])) {
        case 0:
            path = fileField.getText().trim();
            if (path.length() > 0) {
                // Relative paths are resolved first, so the cache check and the loading both use
                // the full path.
                path = app.resolvePath(path);
            }
            // Example: previewing the same file twice in file mode skips the second
            // ImageUtil.loadImage and keeps this.image.
            if (type == lastType
                    && path.equals(lastFilePath)) {
                image = this.image;
            } else {
                // Recorded even when empty, so a second empty path counts as unchanged.
                lastFilePath = path;
                if (path.length() > 0) {
                    image = ImageUtil.loadImage(path);
                }
            }
            break;
        case 1:
            name = urlField.getExpression();
            // Only a literal value of the expression can be previewed, and a null literal becomes
            // the empty string.
            value = MathUtil.literalValue(name);
            value = value != null ? value.trim()
                    : StringUtil.EMPTY;
            if (type == lastType
                    && value.equals(lastUrl)) {
                image = this.image;
            } else {
                lastUrl = value;
                url = PathUrlUtil.toUrl(value);
                // Text that PathUrlUtil cannot turn into a URL leaves the image null.
                if (url != null) {
                    image = ImageUtil.loadImage(url);
                }
            }
            break;
        case 2:
            name = resourceField.getExpression();
            value = MathUtil.literalValue(name);
            // Resource names and the context's small and big icon names all use the shared icon
            // lookup below.
            iconName = value;
            break;
        case 5:
            Element2 el = source.getContext();
            name = el.getSmallIconName();
            iconName = name;
            break;
        case 6:
            el = source.getContext();
            name = el.getBigIconName();
            iconName = name;
            break;
        }
        // A blank name gives no image, and a name equal to the last one reuses the current image.
        if (iconName != null) {
            iconName = iconName.trim();
            if (iconName.length() > 0) {
                if (iconName.equals(lastIconName)) {
                    image = this.image;
                } else {
                    image = app.getMessages()
                            .getImage(iconName);
                }
            }
        }
        // Stored on every call so the next call can compare against them.
        lastType = type;
        lastIconName = iconName;

        // The preview is updated only when the resulting image object differs from the one shown.
        if (this.image != image) {
            imagePreview.setImage(image);
            this.image = image;
        }

        // pass the image, or else the type label, to the other pages
        if (imagePreview.hasImage()) {
            fireEvent("image", image);
        } else {
            int code;
            String defaultName;
            int t = typeCombo.getSelectedIndex();
            code = typeCodes[t];
            defaultName = Constants.imageTypeLabels[code];
            fireEvent("image", defaultName);
            // The label text also goes to the preview's loadImage, the same call ImagePanel uses
            // for a non-Image value.
            imagePreview.loadImage(defaultName);
        }
        imagePreview.refresh();
    }

    /**
     * Returns the image from the last updatePreview call, or null.
     */
    public final Image getImage() {
        return image;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source;
        // Shows the card named after the new code, using the naming from createTypePanel, and then
        // rebuilds the preview.
        if ((source = e.getSource()) == typeCombo) {
            cardLayout.show(cardPanel, String.valueOf
                    (typeCodes[typeCombo.getSelectedIndex()]));
            updatePreview();
            return;
        }
        if (source == browseButton) {
            // open file dialog
            ExtensionFileFilter ff;
            String path, dir;
            JFileChooser fc;
            // PathUrlUtil.findExistingDir picks the chooser's start directory from the current
            // path and the template directory.
            path = app.resolvePath(fileField.getText().trim());
            dir = PathUrlUtil.findExistingDir(path, app
                    .getTemplateDir());
            fc = new JFileChooser(dir);
            fc.setDialogTitle("Choose Image File");
            fc.setFileSelectionMode(
                    JFileChooser.FILES_ONLY);
            StringBuffer sb = new StringBuffer();
            // Builds the pattern list shown in the filter description, for example
            // "*.GIF;*.PNG;*.JPG" for the first three extensions.
            for (int i = 0; i < extensions.length; ++i) {
                if (i > 0) {
                    sb.append(';');
                }
                sb.append("*.").append(extensions[i]);
            }
            String desc = StringUtil.format
                    ("Image Files (%1%)", sb.toString());
            ff = PathUrlUtil.newPathSpecs(extensions, desc);
            fc.addChoosableFileFilter(ff);
            fc.setFileFilter(ff);
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // Setting the text changes the field's document, and the undoable edit that
                // follows schedules the preview.
                fileField.setText(file.getPath());
            }
            return;
        }
        if (source == urlField) {
            // Only an action after a real edit rebuilds the preview. Clearing the flag first means
            // a later action without a new edit is ignored.
            if (urlField.isEdited()) {
                urlField.clearChanged();
                updatePreview();
            }
            return;
        }
        if (source == resourceField) {
            if (resourceField.isEdited()) {
                resourceField.clearChanged();
                updatePreview();
            }
            return;
        }
        // Any other source is handled by the base class.
        super.actionPerformed(e);
    }

    @Override
    public final void undoableEditHappened(
            UndoableEditEvent e) {
        // Deferred to the event queue, so the preview is built after the document change has
        // finished rather than inside the document's listener call. Each edit queues its own task.
        EventQueue.invokeLater(new SourceRefreshTask(this));
    }

    @Override
    protected final void handleEvent(
            String tag, Object newValue, Object oldValue) {
        if (tag == "image_formatting") {
            // newValue must be a TypedReader here, and must be an Element2 for "context_et".
            imagePreview.setOptions((TypedReader) newValue);
            imagePreview.refresh();
        } else if (tag == "context_et") {
            // The new context goes to the three expression editors; fileField has none.
            this.context = (Element2) newValue;
            urlField.setExpressionContext(context);
            resourceField.setExpressionContext(context);
            binaryField.setExpressionContext(context);
        }
    }

    @Override
    public final boolean validatePage() {
        boolean valid = true;
        // Only the editor of the selected type is validated, so file and icon types always pass.
        switch (typeCodes[typeCombo.getSelectedIndex()]) {
        case 1:
            valid = urlField.validateForSave();
            break;
        case 2:
            valid = resourceField.validateForSave();
            break;
        case 3:
            valid = binaryField.validateForSave();
            break;
        }
        return valid;
    }

    @Override
    public final boolean hasChanged() {
        boolean changed = false;
        int type;
        // The new type is written into the control at once, not only reported through the return
        // value.
        if ((type = typeCodes[typeCombo.getSelectedIndex()])
                != source.getImageType()) {
            source.setImageType(type);
            changed = true;
        }
        String oldVal, newVal;
        switch (type) {
        case 0:
            // The path is resolved before the comparison, so the control receives the resolved
            // form. A relative name that resolves to the stored path counts as unchanged.
            newVal = fileField.getText().trim();
            if (newVal.length() > 0) {
                newVal = app.resolvePath(newVal);
            }
            oldVal = source.getFileName();
            if (!newVal.equals(oldVal)) {
                source.setFileName(newVal);
                changed = true;
            }
            break;
        case 1:
            // Only the selected type's editor is passed through updatePattern.
            if (urlField.updatePattern()) {
                changed = true;
            }
            break;
        case 2:
            if (resourceField.updatePattern()) {
                changed = true;
            }
            break;
        case 3:
            if (binaryField.updatePattern()) {
                changed = true;
            }
            break;
        }
        if (changed) {
            // A changed control gets a fresh preview before the result is returned.
            updatePreview();
        }
        return changed;
    }

    @Override
    protected final void writeSettings(IntHashMap out) {
        int type = typeCodes[typeCombo.getSelectedIndex()];
        // Key 0 holds the type code, and keys 1 to 4 hold the file path and the URL, resource and
        // binary expressions. Only the key for the selected type is written.
        out.putInt(0, type);
        switch (type) {
        case 0:
            String path = fileField.getText().trim();
            if (path.length() > 0) {
                path = app.resolvePath(path);
            }
            out.put(1, path);
            break;
        case 1:
            out.put(2, urlField.getExpression());
            break;
        case 2:
            out.put(3, resourceField.getExpression());
            break;
        case 3:
            out.put(4, binaryField.getExpression());
            break;
        }
    }

    @Override
    protected final void readSettings(IntHashMap settings) {
        int type = settings.getInt(0);
        // A stored code that is missing from typeCodes leaves the page unchanged.
        int i = MathUtil.indexOf(typeCodes, type);
        if (i < 0) {
            return;
        }
        // Selecting the index also reaches actionPerformed through the combo listener, which shows
        // the card and builds a preview before the field is filled. The updatePreview call at the
        // end then uses the loaded value.
        typeCombo.setSelectedIndex(i);
        switch (type) {
        case 0:
            fileField.setText(settings.getString(1));
            break;
        case 1:
            urlField.setExpression(settings.getString(2));
            break;
        case 2:
            resourceField.setExpression(settings.getString(3));
            break;
        case 3:
            binaryField.setExpression(settings.getString(4));
            break;
        }
        updatePreview();
    }

    @Override
    public final void resetSettings() {
        // Index 0 selects typeCodes[0], the file type, and every field is cleared whatever the
        // type.
        typeCombo.setSelectedIndex(0);
        fileField.setText(null);
        urlField.setExpression(null);
        resourceField.setExpression(null);
        binaryField.setExpression(null);
        updatePreview();
    }

    @Override
    public final boolean hasSettings() {
        // Any selection other than the first entry counts as a setting, even when all fields are
        // empty.
        if (typeCombo.getSelectedIndex() != 0) {
            return true;
        }
        if (SwingUtils.hasText(fileField)) {
            return true;
        }
        if (urlField.hasContent()) {
            return true;
        }
        if (resourceField.hasContent()) {
            return true;
        }
        if (binaryField.hasContent()) {
            return true;
        }
        return false;
    }

    /**
     * Used both for the chooser's filter and for its description.
     */
    private static final String[] extensions = {
        "GIF", "PNG", "JPG", "JPEG",
        "WMF", "EMF", "BMP"
    };
    private ImageControl source;
    /**
     * The code works through typeCodes[index], so the combo order can differ from the code values.
     * Constants.imageTypeLabels is indexed by code.
     */
    private int[] typeCodes = {
        0, 1, 2, 3, 4, 5, 6
    };
    private JComboBox typeCombo;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    private JTextField fileField;
    private JButton browseButton;
    private JLabel fileLabel;
    private ExprEditor urlField;
    private ExprEditor resourceField;
    private ExprEditor binaryField;
    private ImagePreview imagePreview;
    /**
     * The image currently shown in the preview. updatePreview compares against it and reuses it as
     * its cache.
     */
    private Image image = null;
    /**
     * -1 matches no code, so the first file or URL preview always loads.
     */
    private int lastType = -1;
    private String lastFilePath = null;
    private String lastUrl = null;
    /**
     * Set on every call, to null for types without an icon name. Switching away and back to an
     * icon type therefore loads the icon again.
     */
    private String lastIconName = null;
}
