/*
 * Edits the output directory and output file name expressions of an image control in two one-line
 * ExprEditor fields split side by side. Both editors share the control's expression context, and
 * onContextSet passes the current one to them again. Saved settings use key 0 for the directory
 * and key 1 for the file name. hasChanged pushes both editors through updatePattern and reports
 * whether either changed.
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
 * Dialog page for the output file expressions of an
 * image control.
 */
public final class OutputFilePanel extends SettingsPanel {

    public OutputFilePanel(TemplateFrame app,
            ImageControl source) {
        super(app);
        // The context must be in place before the editors below are given it.
        context = source.getContext();
        setGroup("Output File");
        leftField = new ExprEditor(this.app,
                source.getOutputDirExpr());
        leftField.setTextRows(1);
        leftField.setExpressionContext(context);
        rightField = new ExprEditor(this.app,
                source.getOutputFileNameExpr());
        rightField.setTextRows(1);
        rightField.setExpressionContext(context);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
        add(SwingUtils.createHalfSplitPane(leftField,
                rightField), BorderLayout.CENTER);
    }

    @Override
    public final String getTabName() {
        return "11061301";
    }

    @Override
    protected final void onContextSet() {
        leftField.setExpressionContext(context);
        rightField.setExpressionContext(context);
    }

    @Override
    public final boolean validatePage() {
        // Returns false as soon as one field fails, leaving the second unvalidated if the first is
        // invalid.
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
        // Kept as two separate checks so the file name editor's updatePattern runs even after the
        // directory editor has reported a change.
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
        // Directory expression under key 0 and file name expression under key 1, mirrored in
        // readSettings.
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
        // Both editors are emptied with null, after which hasSettings is false.
        leftField.setExpression(null);
        rightField.setExpression(null);
    }

    @Override
    public final boolean hasSettings() {
        // False only when both fields are empty.
        if (!leftField.hasContent() && !rightField.hasContent()) {
            return false;
        }
        return true;
    }

    /**
     * Holds the directory expression; rightField holds the file name expression.
     */
    private ExprEditor leftField;
    private ExprEditor rightField;
}
