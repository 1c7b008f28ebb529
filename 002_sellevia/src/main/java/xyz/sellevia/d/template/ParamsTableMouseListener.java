package xyz.sellevia.d.template;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Presents a popup menu when the user right-clicks on the table in 
 * PassedParamsPanel.
 */
final class ParamsTableMouseListener extends MouseAdapter { 
	
	private PassedParamsPanel panel;
	
	 ParamsTableMouseListener(PassedParamsPanel panel){
		this.panel = panel;
	}

	@Override
	public
	final void mousePressed(MouseEvent event){
		// if this is the popup trigger,...
		if(SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()){
			// if the mouse pointer is over some row...
			int ri = panel.table.rowAtPoint(event.getPoint());
			if(ri >= 0 && !panel.table.isRowSelected(ri)){
				// then set the selection to just this row
				panel.table.setRowSelectionInterval(ri, ri);
			}
		}
		// The popup is checked on both press and release, because the platform decides which of
		// them is the popup trigger.
		showPopupIfTrigger(event);
	}

	@Override
	public
	final void mouseReleased(MouseEvent event){
		showPopupIfTrigger(event);
	}

	private
	void showPopupIfTrigger(MouseEvent event){
		// if this is the popup trigger,...
		if(event.isPopupTrigger()){
			// if there is at least one selected row,...
			if(panel.table.getSelectedRow() >= 0){
				// attach popup menu to this table and request focus
				panel.table.requestFocus();
				xyz.sellevia.util.SwingUtils.showPopupWithinScreen(
					panel.createPopupMenu(), event.getComponent(), event.getX(), event.getY());
			}
		}
	}
	
	@Override
	public
	final void mouseClicked(MouseEvent event){
		// A left double-click edits the selected row, the same as the Edit button.
		if(SwingUtilities.isLeftMouseButton(event) && event.getClickCount() > 1){
			panel.editSelected();
		}
	}

}
