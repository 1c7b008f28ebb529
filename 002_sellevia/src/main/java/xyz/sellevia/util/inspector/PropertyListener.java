package xyz.sellevia.util.inspector;

import java.util.EventListener;

//////////////////////////// START OF CLASS propertylistener ///////////////////
public interface PropertyListener extends EventListener {

    public void onPropertyInserted(PropertyEvent e);

    /**
     * PropertyDialog uses this to reload the description of the affected row.
     */
    public void onPropertyChanged(PropertyEvent e);
    
    //------------------------------------------------------------------------
}

///////////////////////////////// END OF FILE //////////////////////////////////
