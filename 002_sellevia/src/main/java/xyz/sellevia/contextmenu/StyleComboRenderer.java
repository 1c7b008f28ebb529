/*
 * List cell renderer for a combo of element types. Each Integer value picks a title from
 * ElementTypes.typeTitles and a color from ColorComboEditor.palette by the type's level.
 * getListCellRendererComponent stores the type, the color and, for types 3 and 19, the size of the
 * bare title in fields that paint() reads, so paint must follow a render call for the same cell.
 * Types 3 and 19 get a bracketed suffix and are painted in two passes.
 */
package xyz.sellevia.contextmenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.util.StringUtil;

final
class StyleComboRenderer extends DefaultListCellRenderer {

    private JComboBox combo;
    /**
     * Type used for values that are not Integers; only element 0 is read.
     */
    private int[]     types  = {0};

    private int       type;
    private Color     color;

    private int       width;
    private int       height;

    StyleComboRenderer(JComboBox combo) {
        this.combo = combo;
    }

    final void setFallbackTypes(int[] types) {
        this.types = types;
    }

    @Override
    public final Component getListCellRendererComponent(
        JList    list, 
        Object   value, 
        int      index, 
        boolean  isSelected, 
        boolean  cellHasFocus
    ) {
        // Example: a null or String value with the default fallback array renders as type 0.
        type = (value instanceof Integer) ? ((Integer) value).intValue()
                                          : types[0];

        color = ColorComboEditor.palette[ElementTypes.typeLevels[type]];

        String text = ElementTypes.typeTitles[type];

		// Type 18 replaces the level color with palette entry 5.
		switch (type) {
			case 18 :
				color = ColorComboEditor.palette[5];
				break;
			case 3 :
			case 19 :
				// size of the bare title, used by paint() to clip the first pass
				Component component = super.getListCellRendererComponent(
										list, text, index, isSelected, cellHasFocus);
				Dimension size = component.getPreferredSize();
				width  = size.width;
				height = size.height;
				// Example: for type 3 the label becomes its title, two spaces, and the title of
				// type 8 in brackets.
				text =
					StringUtil.format(
						"%1%  [%2%]",
						text,
						ElementTypes.typeTitles[8]);
				break;
		}

        return super.getListCellRendererComponent(
                list, text.toString(), index, isSelected, cellHasFocus);
    }

    @Override
    public final void paint(Graphics g) {
		// When the combo is disabled, no foreground is set here and one pass paints with the base
		// renderer's colors.
		if (combo.isEnabled()) {
			setForeground(color);
			switch (type) {
				case 3 :
					// The first pass paints the whole label in the type color; the clip then
					// limits the second pass to the bare title, painted over in palette entry 2
					// (type 3) or 5 (type 19), so only the suffix keeps the type color.
					super.paint(g);
					g.setClip(0, 0, width, height);
					setForeground(ColorComboEditor.palette[2]);
					break;
				case 19 :
					super.paint(g);
					g.setClip(0, 0, width, height);
					setForeground(ColorComboEditor.palette[5]);
					break;
			}
		}
        super.paint(g);
    }

}
