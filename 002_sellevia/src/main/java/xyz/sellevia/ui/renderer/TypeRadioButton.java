package xyz.sellevia.ui.renderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * A radio button that shows a type icon between its radio mark and its label. The radio mark is
 * the look and feel's one, so it still shows the selection.
 */
public final class TypeRadioButton extends JRadioButton
{
	private static final int GAP = 4;

	public TypeRadioButton(String text, final Icon typeIcon)
	{
		super(text);

		final Icon mark = UIManager.getIcon("RadioButton.icon");
		if (mark != null && typeIcon != null) {
			setIcon(new Icon() {
				public void paintIcon(Component c, Graphics g, int x, int y) {
					mark.paintIcon(c, g, x, y + (getIconHeight() - mark.getIconHeight()) / 2);
					typeIcon.paintIcon(c, g, x + mark.getIconWidth() + GAP,
						y + (getIconHeight() - typeIcon.getIconHeight()) / 2);
				}
				public int getIconWidth() {
					return mark.getIconWidth() + GAP + typeIcon.getIconWidth();
				}
				public int getIconHeight() {
					return Math.max(mark.getIconHeight(), typeIcon.getIconHeight());
				}
			});
		}
	}
}
