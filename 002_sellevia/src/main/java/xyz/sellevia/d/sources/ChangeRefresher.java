/*
 * Keeps the location-path format selector of a DataSourcePanel matched to the number of paths
 * currently in its paths panel.
 */
package xyz.sellevia.d.sources;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ChangeRefresher implements ChangeListener
{
  private DataSourcePanel panel;
  //------------------------------------------------------------
  ChangeRefresher( DataSourcePanel panel )
  { this.panel = panel; }
  //------------------------------------------------------------
  @Override
  public final void stateChanged( ChangeEvent e )
  {
    // This reaches into package-private fields of the panel. Both fields must already exist before
    // the paths panel fires a change.
    panel.locationSelector.setDataType( panel.locationPanel.getPathCount() );
  }
  //------------------------------------------------------------
}
