package xyz.sellevia.d.formatting;

import xyz.sellevia.contextmenu.StyleEditor;
import xyz.sellevia.element.Style;
import xyz.sellevia.renderer.TabbedDialog;

/**
 * Dialog that edits one style of the style manager in a StyleEditor tab.
 */
final class StyleEditDialog extends TabbedDialog {

  private StyleManagerPanel owner;
  private Style style;

  StyleEditDialog(StyleManagerPanel owner, Style st) {
    super(owner.document, "Style Properties");
    this.owner = owner;
    this.style = st;
  }

  /**
   * A new style (already added to the sheet) is edited in place; an existing one is edited as a
   * copy, which the manager swaps in when it gets this dialog's OK/Apply event.
   */
  final void open(boolean isNew) {
    if (!isNew) {
      style = (Style) style.clone();
      addDialogListener(owner);
    }
    addTab(new StyleEditor(owner.document, style.getProperties()));
    completeClose(true);
  }

  final Style getStyle() {
    return style;
  }
}
