package xyz.sellevia.d.step;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import xyz.sellevia.util.SwingUtils;

/**
 *  <p title="Element Step List Mouse Adapter">Mouse event adapter
 *  for the element Steps list JList control.</p>
 *  
 **/
final class StepListMouseAdapter extends MouseAdapter {   
   
    
    /** <p>The owner location rule dialog's instance.</p> **/
    private LocationRuleDialog dialog;
    
    
    /** <p>Creates mouse listener for the path step's list control.</p> 
     *  @param pathDialog a reference to the owner dialog's instance.
     **/
    StepListMouseAdapter(LocationRuleDialog pathDialog) { 
    
        super();
        
        // The adapter reads the dialog's package-level stepList and calls its buildMenu and
        // editSelectedStep.
        dialog = pathDialog;
    } 
    

    /** <p>Selects the item under the mouse before a popup is shown.</p>
     *  @param evtObj a reference to the mouse event's arguments.
     **/
    @Override
    public final void mousePressed(MouseEvent evtObj) {
    
        if (SwingUtilities.isRightMouseButton(evtObj) 
                || evtObj.isPopupTrigger()) {
            
            // A right press on a row that is not selected selects only that row. Pressing on an
            // already selected row keeps a multi-selection, so the menu acts on all of it.
            // locationToIndex gives -1 for an empty list.
            int index = 
                dialog.stepList.locationToIndex(evtObj.getPoint());
                
            if (   (index >= 0) 
                    && !dialog.stepList.isSelectedIndex(index)) {
                
                dialog.stepList.setSelectedIndex(index);
            }
        }
            
        // Popup triggers are checked on both press and release, because Swing reports
        // isPopupTrigger on press on some platforms and on release on others.
        showPopupIfTrigger(evtObj);
    }     
    
    
    /** <p>Auxiliary method for displaying the popup menu,
     *  if triggered by a mouse event.</p>
     *  @param evtObj a reference to the mouse event's arguments.
     **/
    private void showPopupIfTrigger(MouseEvent evtObj) {
        
        // No menu opens without a selection, since buildMenu reads the first selected index.
        if (evtObj.isPopupTrigger() 
                && (dialog.stepList.getSelectedIndex() >= 0)) {
            
            dialog.stepList.requestFocus();

            SwingUtils.showPopupWithinScreen(
                dialog.buildMenu(), 
                evtObj.getComponent(), 
                evtObj.getX(), 
                evtObj.getY());
        }
    }
    

    /** <p>Displays the popup menu, if the release is a popup trigger.</p>
     *  @param evtObj a reference to the mouse event's arguments.
     **/
    @Override
    public final void mouseReleased(MouseEvent evtObj) {
        
        showPopupIfTrigger(evtObj);            
    }


    /** <p>Edits the selected step if double-clicked in the list.</p> 
     *  @param  evtObj a reference to the mouse event's arguments.
     **/
    @Override
    public final void mouseClicked(MouseEvent evtObj) {
    
        if (SwingUtilities.isLeftMouseButton(evtObj)) {
            
            // Only a left double-click opens the step; single clicks just select.
            if (evtObj.getClickCount() > 1) {
                
                dialog.editSelectedStep();
            }
        }
    }
}
