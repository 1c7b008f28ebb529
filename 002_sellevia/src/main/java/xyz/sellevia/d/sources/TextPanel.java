/*
 * Edits the text of a text node in a scrolling text area that starts with the node's current text.
 * hasChanged copies the area's text into the node when it differs, and saved settings keep that
 * text under key 0.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.element.TextNode;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog page for editing the text of a text node.
 */
public final class TextPanel extends SettingsPanel {

    public TextPanel(TemplateFrame app, TextNode source) {
        super(app);
        this.source = source;

        setGroup("Text");
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
        textArea = new JTextArea(source.getText());
        textArea.setMargin(new Insets(1, 1, 1, 1));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    @Override
    public final String getTabName() {
        return "03101517";
    }

    @Override
    public final boolean hasChanged() {
        String text = textArea.getText();
        // An equal text leaves the node untouched and reports false. If the node holds null, any
        // text, even an empty one, is written.
        if (!text.equals(source.getText())) {
            source.setText(text);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void writeSettings(IntHashMap out) {
        out.put(0, textArea.getText());
    }

    @Override
    protected final void readSettings(IntHashMap in) {
        // Loaded text goes only into the area and reaches the node at the next hasChanged.
        textArea.setText(in.getString(0));
    }

    @Override
    public final void resetSettings() {
        // null empties the area, after which hasSettings reports false.
        textArea.setText(null);
    }

    @Override
    public final boolean hasSettings() {
        // Reports settings whenever the area holds any text.
        return SwingUtils.hasText(textArea);
    }

    private JTextArea textArea;
    private TextNode source;
}
