/*
 * Lays out a Vector of Icons side by side as one Icon: the width is the sum of the children's
 * widths and the height is the tallest child's. Both values are cached, with -1 meaning stale.
 * addIcon, removeIconAt, clear and invalidate keep the cache current, and paintIcon reads the
 * cached height to center each child vertically.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;

public final class IconRow extends Vector implements Icon
{

    private int layoutVersion = 0;

    private int cachedWidth = 0, cachedHeight = 0;

    // Construct icon array
    //
    public IconRow() { super(); }

    /**
     * Changes made through inherited Vector methods such as add or set skip this reset, so
     * invalidate() must be called after them.
     */
    public final void addIcon(Icon value)
    {
        add(value);

        cachedWidth = cachedHeight = -1;
    }

    // Remove the icon at the given index from the array, if there is one
    //
    public final void removeIconAt(int index)
    {
        if (0 <= index && index < size()) {

            remove(index);
            cachedWidth = cachedHeight = -1;
        }
    }

    // Invalidate array cached values (width and height)
    //
    public final void invalidate() { cachedWidth = cachedHeight = -1; }

    public final void clear()
    {
        super.clear();
        
        // An empty row measures 0 by 0, so clear stores those values directly instead of -1.
        cachedWidth  =
        cachedHeight = 0;
    }

    // Implement Icon interface
    //
    public final int getIconWidth()
    {
        if (cachedWidth < 0) {

            cachedWidth = 0;

            for (int i = size(); --i >= 0; ) {

                cachedWidth += ((Icon)get(i)).getIconWidth();
                // No gap between icons
                if (i > 0) cachedWidth += 0;
            }
        }
        return cachedWidth;
    }

    public final int getIconHeight()
    {
        if (cachedHeight < 0) {

            int height = 0;
            cachedHeight = 0;

            for (int i = size(); --i >= 0; ) {

                if ((height = ((Icon)get(i)).getIconHeight()) > cachedHeight) {
                    cachedHeight = height;
                }
            }
        }
        return cachedHeight;
    }

    public final void paintIcon(Component target, Graphics g, int x, int y)
    {
        // Each icon is moved down by half the spare height: in a 16-pixel row, a 10-pixel icon is
        // drawn 3 pixels lower.
        final int height = getIconHeight();

        Icon icon;

        for (int i = 0, n = size(); i < n; i += 1) {

            icon = (Icon)get(i);

            // Paint icon and increase X coordinate
            //
            icon.paintIcon(target, g, x, y + (height - icon.getIconHeight()) / 2);
            x += icon.getIconWidth();
        }
    }
}
