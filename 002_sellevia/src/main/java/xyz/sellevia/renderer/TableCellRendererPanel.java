/*
 * Table cell renderer for cells whose value is a List, drawing each item as one StyledLabel in a
 * vertical stack. An item may be a plain value shown as text, an Icon, or a StyledCell whose flags
 * choose bold, italic and emphasis and whose color replaces the foreground. One panel is reused
 * for every cell: labels are added as needed and extra labels are hidden, never removed. validate
 * runs at most once after each render call, and revalidate, both repaint overloads and all
 * property-change overloads do nothing.
 */
package xyz.sellevia.renderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.StyledLabel;
import xyz.sellevia.util.VerticalStackLayout;

// ====================================================================

public class TableCellRendererPanel
    extends JPanel
    implements TableCellRenderer
{

// ====================================================================

    private JPanel cellContainer;

    /**
     * Kept so setSpacing can change the gap between stacked labels.
     */
    private VerticalStackLayout layout;

    /**
     * Cleared by each render call and set by validate, so layout runs at most once per rendered
     * cell.
     */
    private boolean validated = false;

    /**
     * Derived from the table's font on first use and then reused, so a later change of the table
     * font does not reach these cached fonts.
     */
    private Font plainFont = null,
        italicFont = null,
        boldFont = null,
        boldItalicFont = null;

// --------------------------------------------------------------------

    public TableCellRendererPanel()
    {
        setLayout(new BorderLayout());

        setBorder(
            BorderFactory.createEmptyBorder(2, 2, 2, 2)
        );

        layout = new VerticalStackLayout();

        cellContainer = new JPanel(layout);
        cellContainer.setOpaque(false);

        // Placed at NORTH so the stack keeps its preferred height at the top and the rest of the
        // row shows only the panel's background.
        add(cellContainer, BorderLayout.NORTH);
    }

// --------------------------------------------------------------------

    private void ensureCellCount(JTable table, int cellCount)
    {
        // Adjust number of cell components
        int i, c;

        // Only grows or hides, never removes: with 5 labels and 2 needed, labels 4, 3 and 2 are
        // hidden. Labels in use are made visible again by the render method.
        if (cellCount > (c = cellContainer.getComponentCount())) {
            for (i = (cellCount - c); --i >= 0; ) {
                StyledLabel label = new StyledLabel();

                // New labels take the table's font and the panel's enabled state; the render
                // method then sets the font per item.
                label.setFont(table.getFont());

                label.setEnabled(isEnabled());

                label.setBorder(
                    BorderFactory.createEmptyBorder(0, 0, 1, 0)
                );

                cellContainer.add(label);
            }
        }
        else
        if (cellCount < c) {
            // Hide all extra
            for (i = c; --i >= cellCount; ) {
                cellContainer.getComponent(i).setVisible(false);
            }
        }
    }

// --------------------------------------------------------------------

    public final void setSpacing(int spacing)
    {
        layout.setGap(spacing);
    }

// --------------------------------------------------------------------
// Passes the enabled state on to all cell labels.

    public void setEnabled(boolean state)
    {
        int i;

        // Passes the state to every label, hidden ones included, before the panel's own state
        // changes.
        for (i = cellContainer.getComponentCount(); --i >= 0; ) {
            cellContainer.getComponent(i).setEnabled(state);
        }

        super.setEnabled(state);
    }

// --------------------------------------------------------------------
// Style bit 2 selects bold, bit 1 italic; derived fonts are cached.

    private Font selectFont(JTable table, int style)
    {
        Font f;

        // Bit 2 chooses bold and bit 1 italic, so style 3 gives bold italic and style 1 italic
        // only; other bits do not affect the font.
        if ((style & 2) != 0) {
            if ((style & 1) != 0) {
                if (boldItalicFont == null) {
                    boldItalicFont = table.getFont().deriveFont(Font.BOLD | Font.ITALIC);
                }

                f = boldItalicFont;
            }
            else {
                if (boldFont == null) {
                    boldFont = table.getFont().deriveFont(Font.BOLD);
                }

                f = boldFont;
            }
        }
        else
        if ((style & 1) != 0) {
            if (italicFont == null) {
                italicFont = table.getFont().deriveFont(Font.ITALIC);
            }

            f = italicFont;
        }
        else {
            if (plainFont == null) {
                // The plain font is the table's own font object, not a derived copy.
                plainFont = table.getFont();
            }

            f = plainFont;
        }

        return f;
    }

// --------------------------------------------------------------------

    public Component getTableCellRendererComponent(
        JTable table, Object value,
        boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        Color color;

        // The selected or normal foreground is the default label color; a StyledCell color
        // overrides it.
        if (isSelected) {
            color = table.getSelectionForeground();

            setBackground(table.getSelectionBackground());
        }
        else {
            color = table.getForeground();

            setBackground(table.getBackground());
        }

        // Cast to specified type
        List items = (List) value;

        int cellCount;

        // value must be a non-null List; any other value throws in the cast or the size call.
        if ((cellCount = items.size()) > 0) {
            // Ensure required component
            ensureCellCount(table, cellCount);

            // Initialize all labels, before display
            while (--cellCount >= 0) {
                // Counts down, so the label at index i shows item i.
                StyledLabel label = (StyledLabel)
                    cellContainer.getComponent(cellCount);

                int style = 0;
                Color labelColor = color;

                value = items.get(cellCount);

                if (value instanceof StyledCell) {
                    StyledCell cell = (StyledCell) value;

                    // A StyledCell supplies the style bits and its own color; the value it wraps
                    // is then shown like a plain item.
                    style = cell.flags;
                    value = cell.value;

                    if (cell.color != null) {
                        labelColor = cell.color;
                    }
                }

                // An Icon item shows without text and is also used as the disabled icon, so a
                // disabled table shows the same image.
                if (value instanceof Icon) {
                    label.setIcon((Icon) value);
                    label.setDisabledIcon((Icon) value);

                    label.setText(null);
                }
                else {
                    // A null item shows as an empty string; any other item shows its toString.
                    label.setText(
                        (value != null) ? value.toString(): StringUtil.EMPTY
                    );

                    label.setIcon(null);
                    label.setDisabledIcon(null);

                    label.setForeground(labelColor);
                }

                // The font is set for icon items too, so a reused label keeps no font from an
                // earlier cell.
                label.setFont(selectFont(table, style));

                // Emphasize, if style bit 4 is set
                label.setEmphasized((style & 4) != 0);

                // Needed because ensureCellCount may have hidden this label during an earlier
                // render.
                label.setVisible(true);
            }
        }
        else {
            // Ensure requires empty cell
            ensureCellCount(table, 1);

            // An empty list still shows one blank label, so the cell keeps the height of one line.
            StyledLabel label = (StyledLabel)
                cellContainer.getComponent(0);

            // Set empty text
            label.setText(StringUtil.EMPTY);
            label.setIcon(null);
            label.setDisabledIcon(null);
            label.setForeground(color);

            label.setFont(selectFont(table, 0));
            label.setEmphasized(false);

            // Make visible
            label.setVisible(true);
        }

        // Lets the next validate lay out the labels just changed.
        validated = false;

        return this;
    }

// --------------------------------------------------------------------
// Validates only once after each getTableCellRendererComponent call.

    public void validate()
    {
        // Repeated validate calls after one render call skip the layout, until the next render
        // clears the flag.
        if (!validated) {
            super.validate();

            validated = true;
        }
    }

// --------------------------------------------------------------------

    public void revalidate()
    {
    }

// --------------------------------------------------------------------

    public void repaint(long tm, int x, int y, int width, int height)
    {
    }

// --------------------------------------------------------------------

    public void repaint(Rectangle r)
    {
    }

// --------------------------------------------------------------------

    protected void firePropertyChange(
        String propertyName,
        Object oldValue, Object newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        byte oldValue, byte newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        char oldValue, char newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        short oldValue, short newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        int oldValue, int newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        long oldValue, long newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        float oldValue, float newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        double oldValue, double newValue)
    {
    }

// --------------------------------------------------------------------

    public void firePropertyChange(String propertyName,
        boolean oldValue, boolean newValue)
    {
    }

// ====================================================================
}
