package xyz.sellevia.util.inspector;

import java.util.EventListener;

//////////////////////////// START OF CLASS propertylistener ///////////////////
public interface PropertyListener extends EventListener {

    public void onPropertyEdited(PropertyEvent e);

    /**
     * PropertyDialog uses this to show the description of the newly selected row.
     */
    public void onSelectionChanged(PropertyEvent e);
    
    //------------------------------------------------------------------------
}

///////////////////////////////// END OF FILE //////////////////////////////////
