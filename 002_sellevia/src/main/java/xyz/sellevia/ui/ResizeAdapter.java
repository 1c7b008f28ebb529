/*
 * Defers resize handling of the area view by posting a ResizeTask to the event queue.
 */
package xyz.sellevia.ui;

import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeAdapter extends ComponentAdapter {

  final AreaScrollView owner;

  ResizeAdapter(AreaScrollView owner) {
    this.owner = owner;
  }

  @Override
  public final void componentResized(ComponentEvent ce) {
    EventQueue.invokeLater(new ResizeTask(this));
  }
}
