/*
 * Keeps the attribute format selector of a DataSourcePanel set to the type of whichever attribute
 * is currently selected in its list.
 */
package xyz.sellevia.d.sources;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionRefresher implements ListSelectionListener
{
  private DataSourcePanel panel;
  //------------------------------------------------------------
  SelectionRefresher( DataSourcePanel panel )
  { this.panel = panel; }
  //------------------------------------------------------------
  @Override
  public final void valueChanged( ListSelectionEvent e )
  {
    // Runs on every selection change, including changes in progress. It reads package-private
    // fields that must be set before the list is registered with this listener.
    panel.attributeSelector.setDataType( panel.attributeList.getSelectedTypeIndex() );
  }
  //------------------------------------------------------------
}
