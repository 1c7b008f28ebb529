package xyz.sellevia.ui;

import javax.swing.JScrollPane;

/**
 * Shows the vertical bar of a panel view only while its rows are taller than the viewport.
 */
final class ScrollBarUpdater implements Runnable {

  private AreaScrollView owner;

  ScrollBarUpdater(AreaScrollView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    boolean needed = this.owner.content.getHeight() > this.owner.viewport.getExtentSize().height;
    this.owner.scrollPane.setVerticalScrollBarPolicy(needed
      ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
  }

}
