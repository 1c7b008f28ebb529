/*
 * Border that keeps InsetsBorder's margins and paints one-pixel lines along the right and bottom
 * edges in the owner's configured divider color.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

final class PanelBorder extends InsetsBorder
{
  private ContentPanel owner;

  PanelBorder(ContentPanel owner, Insets margin)
  {
    super(margin);
    this.owner = owner;
  }

  @Override
  public final void paintBorder(Component c, Graphics g, int x, int y,
    int width, int height)
  {
    // The translation is undone after drawing, so the Graphics is handed back unchanged.
    g.translate(x, y);

    g.setColor(owner.getContext().config.dividerColor);

    g.drawLine(width - 1, 0, width - 1, height - 1);
    g.drawLine(0, height - 1, width - 1, height - 1);

    g.translate(-x, -y);
  }
}
