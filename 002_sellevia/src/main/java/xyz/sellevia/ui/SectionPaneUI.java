package xyz.sellevia.ui;

import javax.swing.plaf.metal.MetalSplitPaneUI;

final class SectionPaneUI extends MetalSplitPaneUI {
  SectionPaneUI(SectionPane pane) {}

  /**
   * Left empty so the pane gets none of the default split-pane key bindings.
   */
  @Override
  protected final void installKeyboardActions() {
    // keyboard actions are not installed
  }
}
