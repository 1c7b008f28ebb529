package xyz.sellevia.renderer;

/**
 * An interface for providing dynamic tooltips. The flag indicates whether
 * the cell is clipped.
 */
public interface ToolTipProvider
{
  /**
   * Returns the text to show in a dynamic tool tip.
   * 
   * @param node the node being represented in the cell.
   * @param truncated true if the cell is not fully visible.
   */
  public String getToolTip(Object node, boolean truncated);
}
