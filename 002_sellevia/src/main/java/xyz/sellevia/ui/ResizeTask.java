/*
 * Runs after a resize: sets the vertical scroll bar policy back to NEVER, revalidates the content,
 * and rebuilds the layout's border when the shape has no positive width.
 */
package xyz.sellevia.ui;

import javax.swing.JScrollPane;

final class ResizeTask implements Runnable {

  private ResizeAdapter adapter;

  ResizeTask(ResizeAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void run() {
    this.adapter.owner.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    this.adapter.owner.content.revalidate();
    int width = this.adapter.owner.getContext().convertUnits(this.adapter.owner.shape.getWidth());
    if (width <= 0) {
      this.adapter.owner.layout.createBorder();
    }
  }

}
