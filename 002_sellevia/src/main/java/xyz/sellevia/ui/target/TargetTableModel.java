/*
 * Presents the panel's targets Vector as a three-column table in which every cell value is a
 * Vector of parts: a row number, the description plus key labels, or a condition icon. Values are
 * rebuilt from the shared list on each call, so after changing the list the panel only has to fire
 * the matching events.
 */
package xyz.sellevia.ui.target;

import java.awt.Color;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.StyledCell;
import xyz.sellevia.util.StringUtil;

/**
 * The table model of the "HyperTargets" panel.
 *
 */
final class TargetTableModel extends AbstractTableModel {

    private String[] columnNames = {
            "#",
            "Description/Keys",
            "?"};

    /**
     * Created on the first non-blank description and reused for all later rows.
     */
    private Color highlightColor = null;

    private HyperTargetPanel panel;

    TargetTableModel(HyperTargetPanel panel) {
        super();
        this.panel = panel;
    }

    // ===========================================================================================

    @Override
    public final int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public final String getColumnName(int index) {
        return columnNames[index];
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        // Every column reports the same class so the single VECTOR renderer registered by the
        // panel draws them all.
        return ValueTypes.VECTOR;
    }

    @Override
    public final int getRowCount() {
        // The count follows the panel's list directly, so each list change must be followed by a
        // model event.
        return panel.targets.size();
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        HyperTarget target = (HyperTarget) panel.targets.get(rowIndex);
        Vector stack = new Vector();

        switch (columnIndex) {
            case 0 :
                // row number
                // ---------------------------------------------------
                stack.add(StringUtil.format("%1%.", String.valueOf(rowIndex + 1)));
                break;
            case 1 :
                // description and hyperlink keys
                // ---------------------------------------------------
                String text = target.getDescription();
                if (StringUtil.isNotBlank(text)) {
                    // Trimmed and flattened to one line, then wrapped in a StyledCell with the
                    // highlight colour.
                    text = StringUtil.flattenLines(text.trim());
                    if (highlightColor == null) {
                        int rgb = 3375232;
                        highlightColor = new Color(rgb);
                    }
                    StyledCell cell = new StyledCell(text, highlightColor);
                    stack.add(cell);
                }
                // hyperlink keys
                HyperKey[] keys = target.getKeys();
                if (keys != null) {
                    String keyLabel;
                    HyperKey key;
                    for (int i = 0; i < keys.length; i++) {
                        key = keys[i];
                        keyLabel = ComponentUtil.resolveLabel(key.keyExpression);
                        // A key whose label cannot be resolved shows ???.
                        if (keyLabel == null) {
                            keyLabel = "???";
                        }
                        // Numbered only when there are several keys, with %1% taking the label and
                        // %2% the number: keys a and b give key1  { a } and key2  { b }, a single
                        // key a gives key  { a }.
                        if (keys.length > 1) {
                            text = StringUtil.format("key%2%  { %1% }", keyLabel, String.valueOf(i + 1));
                        } else {
                            text = StringUtil.format("key  { %1% }", keyLabel);
                        }
                        stack.add(text);
                    }
                }
                // placeholder
                if (stack.isEmpty()) {
                    stack.add("???");
                }
                break;
            case 2 :
                // condition check mark
                // ---------------------------------------------------
                if (target.hasEnablingCondition()) {
                    Icon icon;
                    // The icon appears only with an enabling condition, in its disabled variant
                    // for a disabled target; otherwise the cell's Vector stays empty.
                    icon = (target.isDisabled()) ? panel.app.config.condDisabledIcon : panel.app.config.condIcon;
                    stack.add(icon);
                }
                break;
        }

        return stack;
    }
}
