/*
 * Edits the title and alternative text expressions of an image control in two one-line ExprEditor
 * fields placed side by side. Both fields use the control's expression context, which onContextSet
 * passes to them again. Settings keep the left field under key 0 and the right one under key 1.
 * hasChanged runs updatePattern on both editors.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.element.ImageControl;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog page for further expressions of an image control.
 */
public final class OtherPanel extends SettingsPanel {

    public OtherPanel(TemplateFrame app, ImageControl source) {
        super(app);
        // The context is set first because both editors receive it below.
        context = source.getContext();

        setGroup("Other");
        leftField = new ExprEditor(app, source.getTitleExpr());
        leftField.setTextRows(1);
        leftField.setExpressionContext(context);
        rightField = new ExprEditor(app, source
                .getAltTextExpr());
        rightField.setTextRows(1);
        rightField.setExpressionContext(context);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
        add(SwingUtils.createHalfSplitPane(leftField,
                rightField), BorderLayout.CENTER);
    }

    @Override
    public final String getTabName() {
        return "11090901";
    }

    @Override
    protected final void onContextSet() {
        leftField.setExpressionContext(context);
        rightField.setExpressionContext(context);
    }

    @Override
    public final boolean validatePage() {
        // Checking stops at the first field that fails, so the right field is not validated when
        // the left one is invalid.
        if (!leftField.validateForSave()) {
            return false;
        }
        if (!rightField.validateForSave()) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean hasChanged() {
        boolean changed = false;
        // Two separate checks rather than a short-circuit, so the right editor's updatePattern
        // still runs when the left one already reported a change.
        if (leftField.updatePattern()) {
            changed = true;
        }
        if (rightField.updatePattern()) {
            changed = true;
        }
        return changed;
    }

    @Override
    protected final void writeSettings(IntHashMap out) {
        // Key 0 holds the title expression and key 1 the alternative text, the same keys
        // readSettings reads.
        out.put(0, leftField.getExpression());
        out.put(1, rightField.getExpression());
    }

    @Override
    protected final void readSettings(IntHashMap in) {
        leftField.setExpression(in.getString(0));
        rightField.setExpression(in.getString(1));
    }

    @Override
    public final void resetSettings() {
        // A null expression empties each editor, and hasSettings then reports false.
        leftField.setExpression(null);
        rightField.setExpression(null);
    }

    @Override
    public final boolean hasSettings() {
        // Reports settings when at least one of the two fields has content.
        if (!leftField.hasContent() && !rightField.hasContent()) {
            return false;
        }
        return true;
    }

    /**
     * Edits the title expression; rightField edits the alternative text expression.
     */
    private ExprEditor leftField;
    private ExprEditor rightField;
}
