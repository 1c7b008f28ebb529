/*
 * Shows four root-template properties, listed by id, in a property editor under the General group.
 * After one of them is edited, the user is told that the change applies only once the dialog is
 * applied. When a "styles" event arrives, the editor switches to the new style sheet and toggles
 * the rows for the hyperlink style ids.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyEvent;

public final class GeneralOptionsPanel extends StyledElementPanel
{
  public GeneralOptionsPanel(TemplateFrame frame)
  {
    super(frame);

    int[] propertyIds =
    {
        251658241, 251658242,
        252706816, 253820928
    };
    initView(frame.getTemplate().getRootProperties(), null, propertyIds, null);
    setGroup("General");
  }

  @Override
  public final String getTabName()
  {
    return "03101532";
  }

  @Override
  public final void onPropertyEdited(PropertyEvent event)
  {
    super.onPropertyEdited(event);

    // Only property 251658241 triggers the notice; other ids need nothing beyond the superclass
    // handling.
    switch (event.getPropertyId())
    {
      case 251658241:
        SwingUtils.showInfoDialog(this, "Changes in Length Units will take effect only after this dialog is applied.",
        	MathUtil.getInfoTitle());
    }
  }

  @Override
  protected final void handleEvent(String key, Object value,
      Object oldValue)
  {
    if (key == "styles")
    {
      // Any cell edit in progress is ended before the style set is replaced under it.
      content.stopEditing();

      StyleSheet sheet = (StyleSheet)value;
      content.setStyleSet(sheet);

      int[] indexes = ElementProperties.hyperlinkStyleIds;
      // The loop visits the first five entries of ElementProperties.hyperlinkStyleIds and toggles
      // the row of each, then refreshes the view once.
      for (int index
          = 0; index < 5; index++)
      {
        int id = indexes[index];
        content.toggleRow(content.getRowAt(id));
      }
      content.refresh();
    }
  }
}
