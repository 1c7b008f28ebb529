/*
 * Edits two groups of root-template page properties and acts as their own ValueProvider for
 * default values. The paper choice, property 254803969, and the selector 254803972 drive the rest.
 * Choosing a paper fills in the width and height for the app's measure unit. Changing the selector
 * swaps the width and height and rotates the four margins. Only values that are set locally are
 * overwritten. selectedIndex caches the selector so the swap happens only on a real change.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.Size;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.property.ValueProvider;

public final class PageSettingsPanel extends StyledElementPanel
    implements ValueProvider
{
  private int selectedIndex;

  public PageSettingsPanel(TemplateFrame frame)
  {
    super(frame);

    int[] propertyIds =
    {
        254803968, 255852544
    };
    initView(frame.getTemplate().getRootProperties(), this, propertyIds, null);

    content.setColumnWidths(new int[]{ 190, 350, 60 });
    setGroup("Page Settings");
  }

  @Override
  public final String getTabName()
  {
    return "03101531";
  }

  @Override
  protected final void onInitialized()
  {
    // Caches the selector's starting value, so the first edit can be compared against it.
    selectedIndex = content.getInt(254803972);
  }

  @Override
  public final Object getPropertyValue(int propertyId)
  {
    // The two selector properties get no default value. Every other property's default is computed
    // from both selectors and the current measure unit.
    switch (propertyId)
    {
      case 254803969:
      case 254803972:
        return null;

      default:
        return DocTemplate.getDefaultPageValue(propertyId,
            content.getInt(254803969), 
            content.getInt(254803972),
            getApp().getMeasureUnit());
    }
  }

  @Override
  public final void onPropertyEdited(PropertyEvent event)
  {
    super.onPropertyEdited(event);

    switch (event.getPropertyId())
    {
      case 254803969:
      {
        int value = content.getInt(254803969);
        // Paper choices 0 to 3 index the PageConstants tables. Any other value skips the size
        // update and only refreshes.
        switch (value)
        {
          case 0:
          case 1:
          case 2:
          case 3:
          {
            Size size = new Size();
            int index = getApp().getMeasureUnit().getUnit();
            // Unit 1 reads the inch tables, unit 2 reads paperWidths and paperHeights, and any
            // other unit reads the twip tables. With value 2, unit 1 and selectedIndex 1, the
            // width becomes paperHeightInches[2] and the height becomes paperWidthInches[2].
            switch (index)
            {
              case 1:
                size.width = PageConstants.paperWidthInches[value];
                size.height = PageConstants.paperHeightInches[value];
                break;

              case 2:
                size.width = PageConstants.paperWidths[value];
                size.height = PageConstants.paperHeights[value];
                break;

              default:
                size.width = PageConstants.paperWidthTwips[value];
                size.height = PageConstants.paperHeightTwips[value];
            }

            if (selectedIndex == 1)
              size.swap();

            // Width and height are written only where they are set locally.
            if (content.isSetLocally(254803970))
              content.setValueAt(254803970, Float.valueOf(size.width));
            if (content.isSetLocally(254803971))
              content.setValueAt(254803971, Float.valueOf(size.height));
          }
        }
        refresh();
        break;
      }

      case 254803972:
      {
        int value = content.getInt(254803972);
        // Re-selecting the same value does nothing, so the sizes are not swapped twice.
        if (selectedIndex != value)
        {
          selectedIndex = value;

          // The current size is loaded and swapped, rather than read from the paper tables, so
          // sizes the user entered are kept.
          Size size = new Size();
          size.load(content, ElementProperties.paperSizeIds);
          size.swap();

          if (content.isSetLocally(254803970))
            content.setValueAt(254803970, Float.valueOf(size.width));
          if (content.isSetLocally(254803971))
            content.setValueAt(254803971, Float.valueOf(size.height));

          FloatPadding margins = new FloatPadding();
          margins.load(content, ElementProperties.pageMarginIds);
          // After rotation, each margin value is written to its own margin id, again only where
          // that id is set locally.
          margins.rotate();

          if (content.isSetLocally(255918083))
            content.setValueAt(255918083, Float.valueOf(margins.rightValue));
          if (content.isSetLocally(255918084))
            content.setValueAt(255918084, Float.valueOf(margins.bottomValue));
          if (content.isSetLocally(255918081))
            content.setValueAt(255918081, Float.valueOf(margins.leftValue));
          if (content.isSetLocally(255918082))
            content.setValueAt(255918082, Float.valueOf(margins.topValue));

          refresh();
        }
      }
    }
  }

  @Override
  public final void resetSettings()
  {
    // Resetting clears the content back through the StyledElementPanel support, with no extra
    // page-specific steps.
    resetContent();
  }
}
