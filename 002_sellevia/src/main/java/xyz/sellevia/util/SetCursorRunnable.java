/*
 * Runnable that sets a given cursor on a given component, so the change can be passed to code that
 * runs it later.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Cursor;

final class SetCursorRunnable implements Runnable
  {


  private Component component;


  private Cursor cursor;


  SetCursorRunnable(Component component, Cursor cursor)
    {
    this.component = component;
    this.cursor = cursor;
    return;
    }


  @Override
  public final void run()
    {
    component.setCursor(cursor);
    return;
    }


  } // class SetCursorRunnable
