package xyz.sellevia.ui.enabling;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import xyz.sellevia.element.ConditionalElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.CompositeBorder;
import xyz.sellevia.util.StringUtil;

/**
 * Renders an element's enabling state as an icon, with the enabling expression as tooltip.
 */
public final class EnablingCellRenderer extends DefaultTableCellRenderer {

    /**
     * Associated application.
     */
    private TemplateFrame context;

    /**
     * True if the focus highlight is shown.
     */
    private boolean highlight;

    /**
     * Composite border combining the default cell border with a left padding.
     */
    private CompositeBorder borders;


    /**
     * Constructs an EnablingCellRenderer.
     * @param app reference to the hosting template editor
     * @param highlight highlight flag
     */
    public EnablingCellRenderer(TemplateFrame app, boolean highlight) {

        context = app;
        this.highlight = highlight;
        // Slot 0 stays null here. It is filled with the current default border on every render,
        // and slot 1 adds 2 pixels of left padding.
        borders = new CompositeBorder(new Border[] { null, BorderFactory.createEmptyBorder(0, 2, 0, 0) });
    }


    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Passes null as the value so the base renderer shows no text, leaving the icon as the
        // only content.
        Component c = super.getTableCellRendererComponent(table, null, isSelected, hasFocus && highlight, row, column);

        // The base call sets the border for the current focus state, so it is read again on each
        // render.
        borders.setBorder(0, getBorder());
        setBorder(borders);

        Icon icon = null;
        setToolTipText(null);
        // value must be a non-null ConditionalElement.
        ConditionalElement element = (ConditionalElement)value;

        // Elements without an enabling condition get no icon.
        if (element.hasEnablingCondition()) {

            String expression;

            if ((expression = StringUtil.emptyToNull(element.getEnablingCondition().getPattern())) != null) {

                StringBuffer buffer;
                String expr;

                // Whitespace is collapsed first, then text longer than 100 characters is cut,
                // trimmed and given " ...". A 150-character expression becomes at most 104
                // characters.
                if ((expr = StringUtil.collapseSpaces(expression)).length() > 100) {
                    buffer = new StringBuffer();
                    buffer.append(expr.substring(0, 100).trim());
                    buffer.append(" ...");
                    expr = buffer.toString();
                }
                setToolTipText(expr);
            }
            // The icon follows the Disabled flag even when the expression is blank.
            icon = (element.isDisabled()? context.config.condDisabledIcon: context.config.condIcon);
        }
        setIcon(icon);

        // center the icon
        setHorizontalAlignment(SwingConstants.CENTER);

        return c;
    }
}
