/*
 * Builds the "Hypertext" tab group: a hyperlink tab only for template elements of certain types,
 * and always a hypertext target tab.
 */
package xyz.sellevia.ui.target;

import xyz.sellevia.element.HyperOwner;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.ui.TemplateFrame;

public final class HypertextGroup extends TabPanel {

  public HypertextGroup(TemplateFrame app, HyperOwner target, boolean hyperlink) {
    super(app, "Hypertext");

    if (target instanceof TemplateElement) {
      // Types 12, 13 and 15 to 18 share one case and get the hyperlink tab, with the flag passed
      // to addTab; type 14 and all others do not.
      switch(((TemplateElement)target).getType()) {

      case 12:

      case 13:

      case 15:

      case 16:

      case 17:

      case 18:
        addTab(new HyperlinkTab(app, target), hyperlink);
      default:
        break;
      }
    }

    addTab(new HyperTargetPanel(app, target));
  }

  @Override
  public final String getTabName() {
    return "03101522";
  }

  @Override
  protected final void handleEvent(String name, Object value, Object oldValue) {
    // The "direct_output" event enables or disables the whole group from its Boolean value, and
    // every other event goes to the superclass.
    if (name == "direct_output") setEnabled(((Boolean)value).booleanValue());
    else super.handleEvent(name, value, oldValue);
  }
}
