/*
 * Gives the stock-section list keyboard shortcuts: Delete starts the confirmed deletion of the
 * selection, which does nothing when nothing is selected, and F3 shows or hides the usage window,
 * but only while some item is selected. Other keys are ignored.
 */
package xyz.sellevia.callsettings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class StockSectionKeyAdapter extends KeyAdapter
{
    /** The dialog which creates this instance. */
    private StockSectionDialog2 dialog;

    /**
     * Constructs an instance for the given dialog.
     */
    StockSectionKeyAdapter(StockSectionDialog2 dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyPressed(KeyEvent evt)
    {
        switch( evt.getKeyCode() )
        {
        case KeyEvent.VK_DELETE:
            dialog.deleteSelected();
            return;
        case KeyEvent.VK_F3:
            if(dialog.list.getSelectedIndex() >= 0)
            {
                if( dialog.isUsageShown() )
                    dialog.hideUsage();
                else
                    dialog.showUsage();
            }
        }
    }
}
