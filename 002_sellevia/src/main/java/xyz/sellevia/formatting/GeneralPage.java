/*
 * Shows the general formatting rows of a FormattingPage's body and keeps dependent parts in step
 * with the mode row 1946157056. Rows 287309824 are editable only in modes 3 and 7, and every mode
 * edit, settings read or defaults reset calls the owner's updateSections. As value provider it
 * derives row 1912602624 from the mode.
 */
package xyz.sellevia.formatting;

import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.property.ValueProvider;

public final class GeneralPage extends StyledElementPanel implements ValueProvider
{
	private FormattingPage owner;
	
  public GeneralPage (FormattingPage owner)
  {
    super (owner.getApp());
    
    int[] ids = { 
        33554432,
        16777216,
        67108864,
        50331648,
        83886080,
        117440512,
        167772160,
        184549376,
        201326592
    };
    initView(owner.format, this, null, ids);
    this.content.setColumnWidths (new int[] { 200, 350, 60 });
    setGroup("General");
    
    this.owner = owner;
  }

  @Override
  public final String getTabName()
  {
    return "03101545";
  }

  @Override
  protected final void onInitialized ()
  {
    this.updateEnabled();
  }

  private void updateEnabled ()
  {
    int mode = this.content.getInt(1946157056);
    boolean flag;
    // Modes 3 and 7 enable the rows; every other value, including values outside 1..7, disables
    // them.
    switch (mode)
    {
      case 1: case 2: case 4: case 5: case 6: default: flag = false;  break;
      case 3: case 7: flag = true; 
    }
    this.content.setRowsEditable(287309824, flag);
    this.content.refresh();
  }

  @Override
  public final void onPropertyEdited (PropertyEvent prop)
  {
    super.onPropertyEdited(prop);
    if (prop.getPropertyId() == 1946157056)
    {
      this.updateEnabled();
      this.owner.updateSections();
    }
  }

  @Override
  public final Object getPropertyValue(final int prid)
  {
    // Answers with the current mode, passed through FlexContainer.normalizeKind when the owner's
    // source is a FlexContainer; any other id gets null.
    if (prid == 1912602624)
    {
      final int kind = this.content.getRowAt(1946157056).getInt();
      return MathUtil.toObject((this.owner.source instanceof FlexContainer) ? FlexContainer.normalizeKind(kind) : kind);
    }
    return null;
  }

  @Override
  public final void refresh()
  {
    this.updateEnabled();
    super.refresh();
  }

  @Override
  protected final void readSettings (IntHashMap map)
  {
    // The owner's extra tab depends on the mode that was just loaded, so it is resynced after the
    // base class has read the map.
    super.readSettings (map);
    this.owner.updateSections();
  }

  @Override
  public final void restoreDefaults()
  {
    super.restoreDefaults();
    this.owner.updateSections();
  }
}
