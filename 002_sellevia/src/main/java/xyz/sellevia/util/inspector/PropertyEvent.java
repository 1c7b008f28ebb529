/*
 * Carries a change from a PropertyInspector to its PropertyListeners. The event's source is the
 * inspector, and it also holds the affected row, which may be null. The getters read the row's
 * descriptor, returning a null name and 0 flags when there is no row.
 */
package xyz.sellevia.util.inspector;

import javax.swing.event.ChangeEvent;

//////////////////////////// START OF CLASS propertyevent //////////////////////
public final class PropertyEvent extends ChangeEvent {
    private PropertyItem property;

    public PropertyEvent(PropertyInspector source, PropertyItem property) {
        super(source);
        this.property = property;
    }

    //________________________________________________________________________
    public final PropertyInspector getModel() {
        // The cast holds because the constructor only accepts a PropertyInspector as source.
        return (PropertyInspector)this.source;
    }

    //________________________________________________________________________
    public final PropertyItem getProperty() {
        return this.property;
    }

    //________________________________________________________________________
    public final int getPropertyId() {
        // The returned id is the descriptor's flags value, not a row index.
        return (this.property != null) ? this.property.descriptor.getFlags() : 0;
    }

    //________________________________________________________________________
    public final String getPropertyName() {
        return (this.property != null) ? this.property.descriptor.getName() : null;
    }

    //________________________________________________________________________
}

///////////////////////////////// END OF FILE //////////////////////////////////
