/*
 * Handles mouse input on the stock-section list: a double left-click opens the selected sections,
 * and the dialog builds a fresh context menu that is shown wherever the platform reports a popup
 * trigger. mousePressed first moves the selection to the row under a right-click unless that row
 * is already selected, so a multi-selection survives the click and the menu acts on it.
 */
package xyz.sellevia.callsettings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import xyz.sellevia.util.SwingUtils;

final class StockSectionMouseAdapter extends MouseAdapter
{
    /** The dialog which creates this instance. */
    private StockSectionDialog2 dialog;

    /**
     * Constructs an instance for the given dialog.
     */
    StockSectionMouseAdapter(StockSectionDialog2 dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void mousePressed(MouseEvent evt)
    {
        if( 
            (SwingUtilities.isRightMouseButton(evt)
                || evt.isPopupTrigger() )
        )
        // Select the clicked item.
        {
        JList list = this.dialog.list;
            int inx = list.locationToIndex( evt.getPoint() );
            // locationToIndex gives the nearest row, so a click below the last row picks the last
            // one; it returns -1 for an empty list.
            if(inx >= 0 && !list.isSelectedIndex(inx))
                list.setSelectedIndex(inx);
        }
        this.showPopupIfTrigger( evt );
    }

    @Override
    public final void mouseReleased(MouseEvent evt)
    {
        this.showPopupIfTrigger( evt );
    }

    private void showPopupIfTrigger(MouseEvent evt)
    {
        // Checked on both press and release because platforms differ in which of the two events is
        // the popup trigger.
        if( !evt.isPopupTrigger() )
            return;

        // Focus moves to the list first, so key handling stays with it.
        dialog.list.requestFocus();

        SwingUtils.showPopupWithinScreen( dialog.createPopupMenu(), evt.getComponent(), evt.getX(), evt.getY() );
        return;
    }

    @Override
    public final void mouseClicked(MouseEvent evt)
    {
        if( SwingUtilities.isLeftMouseButton(evt) )
        {
            if(evt.getClickCount() > 1)
                dialog.openSelected();
        }
    }
}
