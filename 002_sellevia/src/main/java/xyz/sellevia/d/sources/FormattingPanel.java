/*
 * Assembles the "Formatting" tabs for the element shown by a ControlView. A general tab always
 * comes first. For category 13, refreshStyleLayout keeps a table-cell tab and one type-specific
 * tab at fixed positions, driven by a row in the general tab's content view. After that come
 * paragraph, text-flow and either image or style tabs, depending on the element type. The panel
 * also answers property lookups for its tabs, forwarding some ids to the parent section.
 * handleEvent refreshes certain type-specific panels when a table cell's horizontal alignment
 * changes.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;

import javax.swing.Box;

import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.ui.ControlView;
import xyz.sellevia.contextmenu.ListEditor;
import xyz.sellevia.contextmenu.ParagraphElement;
import xyz.sellevia.contextmenu.StyleEditor;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.contextmenu.TableCellElement;
import xyz.sellevia.contextmenu.TableElement;
import xyz.sellevia.contextmenu.TextFlowElement;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

/**
 * Formatting tabs for the element of a ControlView. It also answers property lookups for its
 * panels through getPropertyValue.
 */
public final class FormattingPanel extends TabPanel implements ValueProvider
{
  @Override
  public final String getTabName()
  {
    return "03101519";
  }
  //------------------------------------------------------------
  ElementBase settings;
  PropertyNode     paragraphStyles;
  private StyledElementPanel    baseFormat;
  private TableCellElement   tableFormat;
  
  public FormattingPanel(ControlView cview, boolean hasGeneral )
  {
    super( cview.getContext(), "Formatting" );

    settings     = cview.getElement();
    paragraphStyles = settings.getBody();
    
    // The general panel must exist before refreshStyleLayout runs, because that method reads its
    // content view.
    baseFormat = new GeneralPanel( this );
    addTab( baseFormat, hasGeneral );
    
    // Only category 13 gets tableFormat and formatPanels. Otherwise both stay null, which
    // refreshStyleLayout and getPropertyValue rely on not reaching.
    if( settings.getCategory() == 13 )
    {
      tableFormat = new TableCellElement( cview, this );
      // One slot per entry of ElementTypes.typeIndices. Only type 16 fills slots 4 and 5; every
      // other slot stays null, which refreshStyleLayout treats as having no type-specific tab.
      formatPanels = new StyledElementPanel[ ElementTypes.typeIndices.length ];
      switch( settings.getType() )
      {
        case 16:
          formatPanels[4] = new TableElement( app, paragraphStyles, this ); 
          formatPanels[5] = new ListEditor(   app, paragraphStyles, this );
          break;
      }
      // Placing the table-cell and type-specific tabs at positions 1 and 2 depends on the general
      // tab already being at position 0.
      refreshStyleLayout();
      
      addTab( new ParagraphElement( app, paragraphStyles, this ) );
    }
    
    switch( settings.getType() )
    {
      case 12:
      case 13:
      case 16:
      case 17:
      case 18:
        addTab( new TextFlowElement( app, paragraphStyles, this ) );
        break;
    }
    if( settings.getType() == 15 )
      addTab( new ImagePanel( this ) );
    else
      addTab( new StyleEditor( app, paragraphStyles, this ) );
   
    // The strut in the SOUTH slot sets a minimum width of 475 pixels for the whole panel.
    int wdt = 475;
    add( Box.createHorizontalStrut(wdt), BorderLayout.SOUTH );
  }
  //------------------------------------------------------------
  @Override
  public final Object  getPropertyValue( int id )
  {
    // Only subtype 15 answers any id. Every other element gets null for every id.
    if( settings.getSubtypeId() == 15 )
    {
      switch( id )
      {
        case 67108867:
        case 100663300:
          PropertyItem pitem;
          // The two ids here resolve to the same table-cell row, and a missing row falls through
          // to null.
          if( ( pitem = tableFormat.getContentView().getRowAt( 136318977 ) ) != null )
            return pitem.getValue();
          break;
          
        case 134217731:
          if( (pitem = baseFormat.getContentView().getRowAt( 303038465 )) != null )
            return pitem.getValue();
          break;
          
        default:
          // Masking keeps bits 24 to 30. For example, 0x8000005 masks to 0x8000000 and is sent to
          // the parent section, while 0x10000001 masks to 0x10000000 and returns null. 134217731
          // is 0x8000003, which also matches the mask, so its own case must stay ahead of this
          // default.
          if( (id & 0x7f000000) == 0x8000000 )  // resolved by the parent section
          {
            return settings.getParentSection().getPropertyValue( id );
          }
          break;
      }
    }
    return null;
  }
  //---------------------------------------------------- Formatting panel integration
  private StyledElementPanel[] formatPanels = null;
  private StyledElementPanel activePanel = null;
  
  /**
   * The general tab's row decides the layout. When the row is editable, its number picks the
   * formatFormatPanels slot and the table-cell tab is kept at position 1. When it is not editable,
   * slot 14 is used and the table-cell tab is removed. If there is no such row, nothing changes.
   */
  final void refreshStyleLayout()
  {
    PropertyItem pitem;
    if( (pitem = baseFormat.getContentView().getRowAt( 1912602624 )) == null )
      return;
    
    int index;
    if( pitem.isEditable() )
    {
      index = ((Number) pitem.getValue()).intValue();
      // indexOfTab guards against inserting the same tab twice on repeated refreshes.
      if( indexOfTab( tableFormat ) < 0 ) insertTab( tableFormat, 1 );
    }
    else
    {
      index = 14;
      removeTab( tableFormat );
    }
    
    StyledElementPanel oldPanel = activePanel;
    StyledElementPanel newPanel = formatPanels[ index ];
    // The old and new tabs are swapped only when the slot's panel differs, so the tab at position
    // 2 is not rebuilt on every refresh.
    if( oldPanel != newPanel )
    {
      if( oldPanel != null )
        removeTab( oldPanel );
      if( newPanel != null )
        insertTab( newPanel, 2 );
      activePanel = newPanel;
    }
    // A paragraph panel entering or leaving the tabs is announced with "par_style", so the other
    // tabs can react.
    if( oldPanel instanceof ParagraphElement
    ||  newPanel instanceof ParagraphElement )
    {
      sendEvent( "par_style" );
    }
  }
  //--------------------------------------------------------------------
  @Override
  protected final void handleEvent( String eventId, Object newValue, Object oldValue )
  {
    // Only slots 2 and 4 are refreshed, each only if it exists. The event is always passed on to
    // the base class afterwards.
    if( eventId == "tcell_align_horz" && formatPanels != null )
    {
      StyledElementPanel panel;
      if( (panel = formatPanels[2]) != null )
        panel.refresh();
      if( (panel = formatPanels[4]) != null ) // Table
        panel.refresh();
    }
    super.handleEvent( eventId, newValue, oldValue );
  }
}
