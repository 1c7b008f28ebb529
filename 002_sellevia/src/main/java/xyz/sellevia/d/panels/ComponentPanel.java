/*
 * Builds the "Component" tab set for one template element by stacking its sub-panels in a fixed
 * order: description, then enabling. Flow control and output are added only for stock sections.
 * Each panel gets the same frame and element. The flags passed to the main constructor choose
 * which of the first tabs starts selected. Two struts set a minimum size for the whole panel.
 */
package xyz.sellevia.d.panels;

import java.awt.BorderLayout;

import javax.swing.Box;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.enabling.DescriptionPanel;
import xyz.sellevia.ui.enabling.EnablingPanel;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.ui.section.FlowControlPanel;
import xyz.sellevia.ui.section.OutputPanel;

public final class ComponentPanel extends TabPanel
{
  @Override
  public final String getTabName()
  {
    return "03101525";
  }
  //------------------------------------------------------------
  public ComponentPanel( TemplateFrame p_app, TemplateElement p_element, boolean selectDescription, boolean selectEnabling, boolean selectFlowControl )
  {
    super( p_app, "Component" );
    
    addTab( new DescriptionPanel( p_app, p_element                                       ), selectDescription  );
    // The enabling panel is given the context of the element's parent section, so the element must
    // have a parent section or this call fails before any later tab is added.
    addTab( new EnablingPanel   ( p_app, p_element, p_element.getParentSection().getContext() ), selectEnabling  );
    // Only stock sections get flow control. Among them, output is skipped when the type is 7, so
    // such a section shows three tabs instead of four.
    if( p_element instanceof AbstractStockSection )
    {
      addTab( new FlowControlPanel( p_app, (AbstractStockSection) p_element      ), selectFlowControl  );
      if( p_element.getType() != 7 )
        addTab( new OutputPanel( p_app, (AbstractStockSection)p_element ) );
    }
    
    // The strut is an invisible component placed in the NORTH slot. It stops the layout from
    // shrinking the panel below 480 pixels wide, whatever the tabs contain.
    java.awt.Component box = Box.createHorizontalStrut( 480 ); // specify the minimum width of the entire panel
    add( box, BorderLayout.NORTH );
    box = Box.createVerticalStrut( 400 );                   // specify the minimum height of the entire panel
    add( box, BorderLayout.EAST );
  }
  //------------------------------------------------------------
  public ComponentPanel( TemplateFrame p_app, TemplateElement p_element, boolean selectDescription )
  {
    // Only the description tab can be preselected here; enabling and flow control are added
    // unselected.
    this( p_app, p_element, selectDescription, false, false );
  }
  //------------------------------------------------------------
}
