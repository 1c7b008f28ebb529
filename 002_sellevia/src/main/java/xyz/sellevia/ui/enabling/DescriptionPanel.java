/*
 * Edits a conditional element's description as one settings tab, in a word-wrapped monospaced text
 * area. The area starts with the element's description; hasChanged writes the trimmed text back
 * only when it differs, while writeSettings and readSettings keep the raw text under key 0 of the
 * settings map.
 */
package xyz.sellevia.ui.enabling;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.element.ConditionalElement;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Provides a text area for the description of an element.
 */
public final class DescriptionPanel extends SettingsPanel {

    private ConditionalElement element;

    private JTextArea textArea;


    public DescriptionPanel(TemplateFrame app, ConditionalElement element) {

        super(app);
        this.element = element;

        setGroup("Description");

        textArea = new JTextArea(element.getDescription());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(app.config.monoFont);
        textArea.setMargin(new Insets(0, 1, 0, 1));

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));

        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }


    /**
     * Gets tab name.
     */
    @Override
    public final String getTabName() { return "10122002"; }


    /**
     * Saves as well as checks: the trimmed text replaces the description only if it differs, so
     * text "  note " against a stored "note" returns false and leaves the element untouched.
     */
    @Override
    public final boolean hasChanged() {

        boolean modified = false;
        String desc;

        // get description from text area
        if (!(desc = textArea.getText().trim()).equals(element.getDescription())) {
            element.setDescription(desc);
            modified = true;
        }

        return modified;
    }


    @Override
    protected final void writeSettings(IntHashMap settings) {

        // The text is stored untrimmed; trimming happens only when hasChanged applies it to the
        // element.
        settings.put(0, textArea.getText());
    }


    @Override
    protected final void readSettings(IntHashMap settings) {

        textArea.setText(settings.getString(0));
    }


    @Override
    public final void resetSettings() {

        // Passing null to a JTextArea empties it, which makes hasSettings return false afterwards.
        textArea.setText(null);
    }


    /**
     * Returns true if the text area is not blank.
     */
    @Override
    public final boolean hasSettings() { return SwingUtils.hasText(textArea); }
}
