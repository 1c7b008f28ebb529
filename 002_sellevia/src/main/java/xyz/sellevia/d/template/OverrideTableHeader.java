/*
 * Gives the style-override table header a tooltip for each of its three columns, choosing the text
 * from the column under the mouse.
 */
package xyz.sellevia.d.template;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header that shows a tooltip for each column
 */
final class OverrideTableHeader extends JTableHeader {


    // Custom Table header class
    // ----------
    OverrideTableHeader(StyleOverridesPanel owner, TableColumnModel colModel) {
        super(colModel);
    }


    /**
     * Overridden from JTableHeader
     */
    public final String getToolTipText(MouseEvent e) {
        String tip = null;
        // columnAtPoint returns -1 outside any column; that value, and any index past 2, falls
        // through the switch and returns null, so no tooltip is shown.
        int column = columnAtPoint(e.getPoint());
        switch (column) {
            case 0: tip = "Style in called template";
                break;
            case 1: tip = "Override with style from this template";
                break;
            case 2: tip = "Enabling Condition";
                break;
        }
        return tip;
    }


}
