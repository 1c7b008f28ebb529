/*
 * A key listener that reveals the selected template's location in the main window when Enter is
 * pressed in the found-locations tree.
 */
package xyz.sellevia.d.find;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class TreeKeyHandler extends KeyAdapter
{
  //------------------------------------------------------------------------------------------------------------------

  private TemplateTree tree;

  TreeKeyHandler(TemplateTree tree)
  {
    this.tree = tree;
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final void keyPressed(KeyEvent ev)
  {
    int keyCode = ev.getKeyCode();

    // Other keys fall through to the tree's default handling.
    if(keyCode == KeyEvent.VK_ENTER)
    {
      tree.showTemplateLocation();
    }
  }

  //------------------------------------------------------------------------------------------------------------------
}
