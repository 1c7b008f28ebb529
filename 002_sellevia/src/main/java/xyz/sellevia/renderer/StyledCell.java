package xyz.sellevia.renderer;

import java.awt.Color;

// ====================================================================

/**
 * A cell value together with style flags and an optional foreground
 * color, as read by {@link TableCellRendererPanel}.
 */
public final class StyledCell {

// ====================================================================

    Object value;
    /**
     * Bit 1 italic, bit 2 bold, bit 4 emphasis, as read by TableCellRendererPanel.
     */
    int flags = 0;
    /**
     * Null keeps the row's foreground color.
     */
    Color color = null;

// --------------------------------------------------------------------

    public StyledCell(Object value, int flags) {
        this.value = value;

        // The argument is not used; flag 4 is always set
        this.flags = 4;
    }

// --------------------------------------------------------------------

    public StyledCell(Object value, Color color) {
        this.value = value;

        // flags stay 0 here: plain font, no emphasis.
        this.color = color;
    }

// ====================================================================
}
