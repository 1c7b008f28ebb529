/*
 * Selectable display side of a row: its owning row, its component, its new-state flag and its
 * position.
 */
package xyz.sellevia.ui;

import javax.swing.JComponent;

public interface RowView extends Selectable {


    
    AbstractRow getRow();

    JComponent getComponent(); 
    
    void setNew(boolean pendingNew); 
    
    
    int getIndex();
    
    
    int getCount();

    void select();

    
    
    

}
