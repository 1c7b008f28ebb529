/*
 * Shows an area element's rows in an AreaRowPanel body framed by a PanelBorder, and acts as the
 * NodeHost that the row panel asks for its container, selection owner, listeners, widths,
 * background and insets. The element's state is kept between refreshes: when it changes into or
 * out of state 12, the parent row rebuilds its views; otherwise the panel refreshes in place. Any
 * resize of the row panel marks the block as changed.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.AreaElement;
import xyz.sellevia.element.AreaGroup;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MeasureUnit;

/**
 * Panel for a content area.
 */
final class ContentPanel extends BlockPanel implements ComponentListener, NodeHost
{
  /**
   * View panel for all areas in the group.
   */
  private AreaRowPanel view;
  /**
   * Last area status.
   */
  private int lastState;

  ContentPanel(AreaNode node)
  {
    super(node);
  }

  @Override
  protected final Component createBody()
  {
    AreaElement element = (AreaElement) getElement();
    AreaGroup areas = element.getArea();
    // Stores the state at creation so that the first refreshContent compares against it.
    lastState = element.getState();
    view = new AreaRowPanel(this, areas);
    // PanelBorder goes outside the view's existing border, and its 0,0,1,1 margin keeps one pixel
    // on the right and the bottom for its divider lines.
    view.setBorder(BorderFactory.createCompoundBorder(
      new PanelBorder(this, new Insets(0, 0, 1, 1)),
      view.getBorder()
    ));
    // Registered so that size changes of the row panel reach componentResized.
    view.addComponentListener(this);
    return view;
  }

  final AreaRowPanel getEditor()
  {
    return view;
  }

  @Override
  protected final void configure(boolean collapsed)
  {
    // Header and body are shown alternately: a collapsed panel shows only its header, an expanded
    // one only its body.
    header.setVisible(collapsed);
    body.setVisible(!collapsed);
  }

  @Override
  final void repaintHeader()
  {
    super.repaintHeader();

    // repaint body if visible

    if (body.isVisible()) { repaint(); }
  }

  @Override
  public final void componentResized(ComponentEvent evt)
  {
    // Only resizes are reported; moves, show and hide are ignored.
    block.notifyChanged();
  }

  @Override
  public final void componentMoved(ComponentEvent evt) { }
  @Override
  public final void componentShown(ComponentEvent evt) { }
  @Override
  public final void componentHidden(ComponentEvent evt) { }

  @Override
  public final RowNode getContainer()
  {
    // Requires block to be a RowNode.
    return (RowNode) block;
  }

  @Override
  public final SelectionOwner getSelectionOwner()
  {
    return document;
  }

  @Override
  public final DocumentView getView()
  {
    return document.getSideList();
  }

  @Override
  public final MouseListener getMouseListener()
  {
    // The header acts as both the click listener and the motion listener.
    return header;
  }

  @Override
  public final MouseMotionListener getMouseMotionListener()
  {
    return header;
  }

  @Override
  public final int getLeadingWidth()
  {
    Insets insets = getInsets();

    // The context's preferred width minus this panel's side insets; for example 600 with insets of
    // 4 and 4 gives 592.
    return getContext().getPreferredWidth() -
      (insets.left + insets.right);
  }

  @Override
  public final int getTrailingWidth()
  {
    return 38;
  }

  @Override
  public final Color getBackgroundColor()
  {
    // use null to prevent overpaint
    return null;
  }

  @Override
  public final boolean isExpanded()
  {
    // content area is always expanded
    return true;
  }

  @Override
  public final boolean isActive()
  {
    return document.isSelected(block);
  }

  @Override
  public final void setInsets(Insets insets)
  {
    // add label and indent space of every row in the parent chain

    MeasureUnit mu = getContext().getMeasureUnit();
    // Walks from this row up through getParentRow until it is null, adding to the Insets passed in
    // for each row, so the caller's values grow in place.
    RowNode n = (RowNode) block;

    do
    {
      AbstractStockSection section = (AbstractStockSection)
        n.getItem();
      int kind = section.getSubtypeId();
      // Subtype 12 adds nothing, subtypes 17 and 19 read from the type of the matching node in the
      // section tree, and every other subtype falls back to the section's category.
      switch (kind)
      {
        case 12:
          break;

        case 17:
        case 19:
        {
          // find out the panel in the section tree
          // that maps to this row
          PropertyNode map = ComponentUtil.findMatchingNode(n).getType();
          // Subtype 17 always gets the 24 pixel label room, subtype 19 only when the flag is set;
          // for example subtype 17 with a left value of 10 pixels adds 34 to the left.
          if ((kind == 17)
            || map.getBoolean(155189252))
          {
            // room for the item label
            insets.left += 24;
          }
          insets.left += mu.toPixels(map.getFloat(156237825));
          insets.right += mu.toPixels(map.getFloat(156237826));
          break;
        }

        default:
          // Only categories 2, 9 and 10 add anything, and they add either the 24 pixel label room
          // or the two converted margins, never both.
          switch (section.getCategory())
          {
            case 2:
            case 9:
            case 10:
              if (section.getBoolean(270532611))
              {
                insets.left += 24;
              }
              else
              {
                insets.left += mu.toPixels(section.getFloat(270532609));
                insets.right += mu.toPixels(section.getFloat(270532610));
              }
              break;
          }
          break;
      }
    }
    while ((n = n.getParentRow()) != null);
  }

  @Override
  public final void relayout()
  {
    // recompute layout and size of all children panels

    getDocument().refreshContent();

    // The block is marked changed only after the document has refreshed its content.
    block.notifyChanged();
  }

  @Override
  public final void repaintAll() { }

  @Override
  final void refreshContent(boolean recurse)
  {
    // The previous state must be saved before it is overwritten, since the decision below needs
    // both values.
    int oldState = lastState;

    AreaElement element = ((AreaElement) getElement());
    lastState = element.getState();

    // For example, going from state 12 to 5 rebuilds through the parent row, while 5 to 7
    // refreshes in place.
    if (
      (lastState != oldState) &&
      ((lastState == 12) || (oldState == 12))
    )
    {
      // the parent row has to rebuild its children
      block.getParentRow().updateView();
    }
    else
    {
      super.refreshContent(recurse);
      // The rows are refreshed after the inherited refresh has run.
      view.refreshRows();
    }
  }

  @Override
  final void refreshStockSectionCalls()
  {
    // Delegates to the row panel rather than walking child nodes.
    view.refreshStockSectionCalls();
  }

  @Override
  final void refreshTemplateCalls()
  {
    view.refreshTemplateCalls();
  }

}
