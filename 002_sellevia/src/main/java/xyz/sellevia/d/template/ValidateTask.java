/*
 * Runnable for the event queue that calls the editor's validate and discards its result.
 */
package xyz.sellevia.d.template;

final class ValidateTask
  implements Runnable
{
  private StyleCellEditor editor;

  ValidateTask(StyleCellEditor editor)
  {
    this.editor = editor;
  }

  public final void run()
  {
    editor.validate();
  }
}
