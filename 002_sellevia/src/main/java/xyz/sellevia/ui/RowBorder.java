/*
 * Reserves a top inset of 1 pixel for the first row and 2 pixels for the others, with 1 pixel on
 * the remaining sides. For every row except the first, it draws a one-pixel line in the
 * container's rowColor along the top edge.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

import xyz.sellevia.renderer.ComponentUtil;

final class RowBorder extends AbstractBorder {


    private AbstractRow row;
    
    
    RowBorder(AbstractRow row) {
        this.row = row;
    }


    @Override
    public final Insets getBorderInsets(Component c) {
        return new Insets(row.isFirst()? 1 : 2,// top 
            1, 1, 1);
    }


    @Override
    public final Insets getBorderInsets(Component c, Insets insets) {
        // Must give the same values as the one-argument overload; it fills and returns the passed
        // Insets object.
        insets.top = row.isFirst()? 1 : 2;
        insets.left = insets.right = insets.bottom = 1;
        return insets;
    }


    @Override
    public final void paintBorder(Component comp, Graphics g, 
                    int x, int y, int w, int h) {
        if (!row.isFirst()) {
            g.setColor(row.container.rowColor);
            ComponentUtil.paintHorizontalLine(g, x, y, w, 1);
        }
    }
    

}
