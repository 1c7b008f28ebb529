package xyz.sellevia.renderer;

import javax.swing.tree.DefaultTreeCellRenderer;

import xyz.sellevia.util.StyledLabelUI;

/**
 * A tree cell renderer that paints with a styled label UI whose emphasis
 * can be switched on and off.
 */
public final class StyledTreeCellRenderer extends DefaultTreeCellRenderer
{
  private StyledLabelUI ui = new StyledLabelUI();


  /**
   * Creates a new renderer for a tree cell.
   */
  public StyledTreeCellRenderer()
  {
    super();
    // One UI instance paints every cell this renderer stamps.
    setUI(ui);
  }
  

  public final void setActive(boolean active)
  {
    // The emphasis persists for all later cells until it is set again.
    ui.setEmphasized(active);
  }
}
