/*
 * Edits the vertical spacing of a VerticalSpacingElement through two linked rows: an absolute size
 * 202375169 in the app's measure unit and a percentage 202375170 of the element's spacing.
 * Whichever row holds an explicit value drives the other. The other row is switched back to
 * showing its default, which getPropertyValue computes from the driving row. Row 203423745 is
 * defaulted and hidden while the mode row equals 7.
 */
package xyz.sellevia.formatting;

import xyz.sellevia.element.VerticalSpacingElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final class ScalePage extends StyledElementPanel implements ValueProvider
{
  private final VerticalSpacingElement source;

  public ScalePage (TemplateFrame app, VerticalSpacingElement source)
  {
    super (app);
    this.source = source;
    
    this.setTabName ("Formatting");
    this.initView (source.getBody(), this, ScalePage.ids, null);
    this.content.setColumnWidths (new int[] { 210, 350, 60 });
  }

  @Override
  public final String getTabName()
  {
    return "08021001";
  }

  @Override
  protected final void onInitialized()
  {
    PropertyItem prop = this.content.getRowAt(202375169);
    
    // If the absolute row carries an explicit value, the percent row is switched to its derived
    // default, so the two cannot disagree.
    if (!prop.isDefaultShown ())
    {
    	prop = this.content.getRowAt(202375170);
      if (prop != null)
        prop.setShowDefault(true);
    }
    this.updateScale();
  }

  @Override
  public final Object getPropertyValue(int prid)
  {
    switch (prid)
    {
      case 202375169:
        PropertyItem percents = this.content.getRowAt(202375170);
        if ((percents != null) && (!percents.isDefaultShown ()))
        {
          float percent = percents.getFloat();
          float points = this.source.getSpacing() * percent / 100.0f;
          MeasureUnit unit = this.app.getMeasureUnit();
          return unit.roundToUnit(unit.fromPoints(points));
        }
        return MathUtil.NONE;
      case 202375170:
        PropertyItem absolute = this.content.getRowAt(202375169);
        // This is the inverse of the case above: 18 pt absolute over a 12 pt spacing gives 150.
        float points = this.app.getMeasureUnit().toPoints (absolute.getFloat());
        return MathUtil.toObject(points / this.source.getSpacing() * 100.0f);
      case 203423745:
        return (this.content.getInt(1946157056) == 7) ? Boolean.TRUE : Boolean.FALSE;
      default: return null;
    }
  }

  @Override
  public final void onPropertyEdited(PropertyEvent prop)
  {
    switch (prop.getPropertyId())
    {
      case 1946157056: 
        this.updateScale ();
        return;
      case 202375169:
        PropertyItem percent = this.content.getRowAt(202375170);
        
        if (percent != null)
        {
          // Editing the absolute row defaults the percent row and fires an update, so the percent
          // is recomputed from the new absolute value.
          if (!this.content.getRowAt(202375169).isDefaultShown ())
          {
            percent.setShowDefault(true);
           }
           percent.fireUpdate();
    }
    return;
      case 202375170:
        PropertyItem absolute = this.content.getRowAt(202375169);
        if (!this.content.getRowAt(202375170).isDefaultShown())
        {
            absolute.setShowDefault(true);
        }
        absolute.fireUpdate(); 
    }
  }

  private void updateScale ()
  {
    PropertyItem prop = this.content.getRowAt(203423745);
    if (this.content.getInt(1946157056) == 7)
    {
      prop.setShowDefault(true);
      prop.setVisible(false);
    }
    else
      prop.setVisible(true);
    prop.fireUpdate();
  }

  private static final int[] ids = { 1895825408, 1946157056, 201326592 };
}
