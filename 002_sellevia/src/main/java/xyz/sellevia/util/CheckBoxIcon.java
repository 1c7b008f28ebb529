/*
 * Paints a fixed 9 by 9 box with a gray border, a white inside and a black horizontal bar through
 * the middle; when checked, a vertical bar through the centre turns the minus into a plus.
 */
package xyz.sellevia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class CheckBoxIcon implements Icon 
{
    private Color borderColor = new Color(0x808080);
    private boolean checked;

    public CheckBoxIcon(boolean checked) 
    {
        this.checked = checked;
    }

    public final int getIconWidth() 
    {
        return 9;
    }

    public final int getIconHeight() 
    {
        return 9;
    }

    public final void paintIcon(Component c, Graphics g, int x, int y) 
    {
        g.setColor(borderColor);
        g.fillRect(x, y, 9, 9);
        g.setColor(Color.white);
        g.fillRect(x + 1, y + 1, 7, 7);
        g.setColor(Color.black);
        g.fillRect(x + 2, y + 4, 5, 1);
        
        if (checked) 
            g.fillRect(x + 4, y + 2, 1, 5);
    }
}
