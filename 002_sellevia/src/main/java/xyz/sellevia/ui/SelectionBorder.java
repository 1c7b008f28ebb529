package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

/**
 * The outermost border of a selectable panel: a gap, then a frame of the given thickness that is
 * painted in the selection color only while the panel is the selected item.
 */
final class SelectionBorder extends InsetsBorder
{
	private SelectablePanel owner;
	private int gap;
	private int thickness;

	SelectionBorder(SelectablePanel owner, int gap, int thickness)
	{
		super(new Insets(gap + thickness, gap + thickness, gap + thickness, gap + thickness));
		this.owner = owner;
		this.gap = gap;
		this.thickness = thickness;
	}

	@Override
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if (!owner.getSelectionOwner().isSelected(owner))
			return;

		g.setColor(owner.getContext().config.selectionColor);
		for (int i = 0; i < thickness; i++) {
			int d = gap + i;
			g.drawRect(x + d, y + d, width - 2 * d - 1, height - 2 * d - 1);
		}
	}
}
