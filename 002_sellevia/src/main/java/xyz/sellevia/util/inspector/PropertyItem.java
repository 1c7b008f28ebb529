/*
 * Holds one row of the property inspector: the descriptor, its place in the tree, a working value,
 * a pending value and flags read from the attribute's options. The constructor and reset load from
 * the Property. setValue, applyTo, clear, setShowDefault and setVisible then change only the row.
 * commit writes back to the attribute and calls notifyValueStored on the inspector. When
 * showDefault is set, the row displays a resolved default instead of its own value. useDefault
 * decides whether a missing value becomes that shown default or is filled at once by
 * computeDefault. Every visible change repaints through fireUpdate.
 */
package xyz.sellevia.util.inspector;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;

//////////////////////////// START OF CLASS propertyitem ///////////////////////
/**
 * One row of a property inspector, wrapping a property descriptor together
 * with its edited value and pending state.
 */
public final class PropertyItem {
    private PropertyInspector      model;
    private PropertyTableModel       table;

    /**
     * The root has depth 0, and each child is one deeper than its parent.
     */
    int            depth;
    PropertyItem   parent;
    int            childCount;
    Option     descriptor;
    /**
     * This is null when the descriptor is not a Property, and such rows are marked noValue.
     */
    private Property        attribute = null;

    //------------------------------------------------------------------------
    private int[]          choiceValues = null;
    private String[]       choiceLabels = null;

    /**
     * This working value may differ from the attribute until commit writes it.
     */
    private Object         value;

    /**
     * commit writes the pending value to the attribute. setValue and setShowDefault discard it.
     */
    private Object         pending   = null;

    private boolean        useDefault;     /* to show default */
    private boolean        showDefault;
    private boolean        readOnly  = false;
    private boolean        required  = false;
    private boolean        resettable= false;
    private boolean        noValue   = false;
    private boolean        visible   = true;
    private boolean        editable  = true;
    /**
     * Stays -1 until the table assigns a row. fireUpdate ignores rows with a negative index.
     */
    int            rowIndex  = -1;

    //------------------------------------------------------------------------
    boolean        edited    = false;

    private Object         userObject;

    //========================================================================
    PropertyItem(PropertyTableModel table,
                 Option     descriptor,
                 PropertyItem  parent) {
        this.table      = table;
        this.model      = table.getTable();
        this.descriptor = descriptor;
        this.depth      = (parent != null) ? (parent.depth + 1) : 0;
        this.parent     = parent;

        if (descriptor instanceof Property) {
            this.attribute   = (Property)descriptor;
            // Example: when the table uses overrides and the attribute lacks option 544,
            // useDefault is true and a missing value is shown as the default. Option 544 vetoes
            // default display even if option 1024 is set.
            this.useDefault  =
                (table.usesOverrides() || this.attribute.hasOption(1024))
                && ! this.attribute.hasOption(544);
            this.readOnly    = this.attribute.hasOption(32);
            this.required    = this.attribute.hasOption(64);
            this.resettable  = this.attribute.hasOption(128);
            this.noValue     = this.attribute.hasOption(16);

            // A noValue row stores no value. It only shows the default when useDefault allows it.
            if (this.noValue) {
                this.value = null;
                this.showDefault = this.useDefault;
            } else {
                this.value = this.attribute.getValue();
                this.showDefault = false;
                // A missing stored value is shown as the default for useDefault rows. Other rows
                // get a computed default right away.
                if (this.value == null) {
                    if (this.useDefault) {
                        this.showDefault = true;
                    } else {
                        this.applyDefault();
                    }
                }
                this.pending = this.attribute.getPendingValue();
            }
        } else {
            this.noValue = true;
        }
    }

    //========================================================================
    public final String getLabel() {
        return model.getDisplayName(this.descriptor);
    }

    //------------------------------------------------------------------------
    /**
     * Returns the labels from the root down to this item, separated by " | ".
     */
    public final String getPath() {
        // The path is built from the root down. Example: a child labeled Margin under a root
        // labeled Layout gives Layout | Margin.
        StringBuffer buffer = new StringBuffer();
        appendPath(buffer);
        return buffer.toString();
    }

    private void appendPath(StringBuffer buffer) {
        if (parent != null) {
            parent.appendPath(buffer);
            buffer.append(" | ");
        }
        buffer.append(this.getLabel());
    }
    
    //------------------------------------------------------------------------
    public final boolean isComposite() {
        return this.descriptor.isGroup();
    }

    //------------------------------------------------------------------------
    public final boolean hasChildren() {
        if (this.childCount > 0) {
            return true;
        }
        return false;
    }

    //------------------------------------------------------------------------
    public final Property getAttribute() {
        return this.attribute;
    }

    //------------------------------------------------------------------------
    public final String getKey() { return this.descriptor.getName(); }

    //------------------------------------------------------------------------
    public final int getType() {
        return (this.attribute != null) ? this.attribute.getType() : 0;
    }

    //------------------------------------------------------------------------
    public final int getLength() {
        return (this.attribute != null) ? this.attribute.getSubtype() : 0;
    }

    //------------------------------------------------------------------------
    /**
     * Return indexes array. Once set by setChoices(), this will
     * remember the array that was set that may not correspond to
     * the original attributes style options.
     */
    public final int[] getChoices() {
        if (this.choiceValues != null) {
            return this.choiceValues;
        }
        return this.table.getOptions().getIndexes(this.attribute);
    }

    //------------------------------------------------------------------------
    /**
     * @param values integer indexes
     */
    public final void setChoices(int[] values) {
        // Example: with value 5 and choices {2, 3}, 5 is not found, so the value becomes 2. Empty
        // choices make it null. Values that are not Integers are left unchanged.
        this.choiceValues = values;
        if (this.value instanceof Integer) {
            int ndx   = ((Integer)this.value).intValue();
            int index = -1;
            for (int i = values.length; --i >= 0;) {
                if (values[i] == ndx) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                // current value will always be an enumerated element.
                this.value = (values.length > 0) ? MathUtil.box(values[0]) : null;
            }
        }
    }

    //------------------------------------------------------------------------
    /**
     * Return labels array. Once set by setLabels(), this will
     * remember the array that was set.
     */
    public final String[] getLabels() {
        return (this.choiceLabels != null)
            ? this.choiceLabels : this.attribute.getStringValues();
    }
    //------------------------------------------------------------------------
    /**
     * @param values label strings
     */
    public final void setLabels(String[] values) {
        // Only type 7 pushes the labels into the attribute and realigns a String value. Example:
        // value x with labels {a, b} becomes a, and empty labels give StringUtil.EMPTY.
        this.choiceLabels = values;
        if (this.attribute.getType() == 7) {
            this.attribute.setStringValues(values);
            if (this.value instanceof String) {
                int index = -1;
                for (int i = values.length; --i >= 0;) {
                    if (values[i].equals(this.value)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    this.value = (values.length > 0) ? values[0] : StringUtil.EMPTY;
                }                        
            }
        }
    }

    //------------------------------------------------------------------------
    public final boolean isTyped() {
        if (this.attribute != null && this.attribute.getType() != 0) {
            return true;
        }
        return false;
    }

    //------------------------------------------------------------------------
    /**
     * Convenience method to return an object type representation of the
     * current value.
     */
    public final Object getValue() {
        if (! this.isTyped()) {
            return null;
        }
		// The source is picked in this order: the table's resolved value while the default is
		// shown; otherwise the inspector's getDefaultValue for noValue rows or once the inspector
		// is initialized; otherwise the row's own value. A null result falls back to the table
		// default.
		Object value = this.showDefault
			? this.table.resolveValue(this.attribute)
			: (this.noValue || this.model.isInitialized())
				? this.model.getDefaultValue(this.attribute)
				: this.value;
		if (value == null) value = this.table.getDefault(this.attribute);
        return value;
    }

    public final String getString() {
        return (String)this.getValue();
    }

    /**
     * getInt, getFloat and getBoolean cast and unbox getValue, so a null or differently typed
     * value throws NullPointerException or ClassCastException.
     */
    public final int    getInt()     {
        return ((Number)this.getValue()).intValue();
    }

    public final float  getFloat()   {
        return ((Number)this.getValue()).floatValue();
    }

    public final boolean getBoolean() {
        return ((Boolean)this.getValue()).booleanValue();
    }

    //------------------------------------------------------------------------
    /**
     * Persist attribute state to the underlying entity.
     * Returns false when nothing had to be changed.
     */
    final boolean commit() {
        // The return value reports whether the attribute was actually written. Untyped and noValue
        // rows never write.
        if (! this.isTyped() || this.noValue) return false;
        
        // Showing the default, or holding no value, clears the attribute only if it holds a value.
        // Otherwise there is nothing to write.
        if (this.showDefault || this.value == null) {
            if (this.attribute.getValue() != null) {
            	this.attribute.clearValue();
            } else {
                return false;
            }
        } else {
            boolean skip;
            // Example: a row without useDefault holds 10 and the attribute's value-or-default is
            // 10, so nothing is written and false is returned. A useDefault row compares only
            // against the explicitly stored value.
            if (this.useDefault) {
                Object defaultValue = this.attribute.getValue();
                skip = value.equals(defaultValue);
            } else {
                skip = this.value.equals(this.attribute.getValueOrDefault());
            }
            if (skip) {
                return false;
            }
            this.attribute.setValue(this.value);
        }
        // The pending value and the notification follow only a real write or clear. In
        // PropertyDialog that notification sets changed.
        this.attribute.setPendingValue(this.pending);
       this.model.notifyValueStored(this);
        return true;
    }

    //------------------------------------------------------------------------
    public final void reset() {
        // reset reloads from the attribute with the same rules the constructor uses, but leaves
        // the pending value alone.
        if (this.attribute != null) {
            this.value       = this.attribute.getValue();
            this.showDefault = false;
            if (this.value == null) {
                if (this.useDefault) {
                    this.showDefault = true;
                } else {
                    this.applyDefault();
                }
            }
        }
    }

    //------------------------------------------------------------------------
    /**
     * Set value; a rejected or null value shows the default if useDefault
     * is set, otherwise a computed default value is applied.
     *
     * @param value the value which may be null
     */
    public final void setValue(Object value) {
        // normalize may reject the input by returning null, which then takes the same default path
        // as a null argument.
        Object obj = this.attribute.normalize(value);
        if (obj != null) {
        	this.value       = obj;
            this.showDefault = false;
        } else {
            this.value = null;
            if (this.useDefault) {
                this.showDefault = true;
            } else {
                this.applyDefault();
            }
        }

        // A new value always discards the pending value. Non-editable rows change silently without
        // a repaint.
        this.pending = null;
        if (this.editable) this.fireUpdate();
    }

    //------------------------------------------------------------------------
    /**
     * Apply default value based on explicit attribute default, enum element.
     */
    private void applyDefault() {
        // applyDefault always ends in explicit-value mode, even when computeDefault yields null.
        this.value = this.computeDefault();
        this.showDefault = false;
    }

    private Object computeDefault() {
        Object value = null;
    	// Option 2048 forces the table default. Otherwise the lookup goes, in order: the resolved
    	// value for useDefault rows, the table default for multi-valued attributes, the first
    	// entry of choiceValues for type 6 or choiceLabels for type 7, then the table default.
    	// Example: type 6, no useDefault, choices {4, 9} gives 4.
    	if (this.attribute.hasOption(2048)) {
    		value = this.table.getDefault(this.attribute);
    	} else {
	        if (this.useDefault) {
	            value = this.table.resolveValue(this.attribute);
	        }
	        if (value == null) {
	            if (this.attribute.isMultiValued()) {
	                value = this.table.getDefault(this.attribute);
	            } else {
	                // fall back to the first available choice
	                switch (this.attribute.getType()) {
	                case 6:
	                    if (this.choiceValues != null && this.choiceValues.length > 0) {
	                        value = MathUtil.box(this.choiceValues[0]);
	                    }
	                    break;
	                case 7:
	                    if (this.choiceLabels != null && this.choiceLabels.length > 0) {
	                        value = this.choiceLabels[0];
	                    }
	                    break;
	                }
	                if (value == null) {
	                    value = this.table.getDefault(this.attribute);
	                }
	            }
	        }
    	}
        return value;
    }

    //------------------------------------------------------------------------
    public final void setPending(Object value) {
        this.pending = value;
    }

    public final Object getPending() {
        return this.pending;
    }

    //------------------------------------------------------------------------
    public final void setShowDefault(boolean flag) {
        // This only acts on useDefault rows and only when the flag actually changes. Turning the
        // default off with no value computes one first, so the row is not left empty.
        if (this.useDefault && this.showDefault != flag) {
            if (! flag && this.value == null) {
                this.applyDefault();
            }
            this.pending     = null;
            this.showDefault = flag;
            this.fireUpdate();
        }
    }

    //========================================================================
    final void writeTo(Property attr) {
        // Copies the row's state to another attribute without commit's equality checks, pending
        // value or notification.
        if (this.showDefault || this.value == null) {
            attr.clearValue();
        } else {
            attr.setValue(this.value);
        }
    }

    /**
     * Values are transferable when type, subtype and multi-valuedness all match.
     */
    final boolean matchesAttribute(Property attr) {
        if (  this.attribute.getType() == attr.getType()
           && this.attribute.getSubtype() == attr.getSubtype()
           && this.attribute.isMultiValued() == attr.isMultiValued()
           ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the other attribute's value-or-default, not this row's value, when the types are
     * compatible.
     */
    final Object valueFor(Property attr) {
        if (this.matchesAttribute(attr)) {
            return attr.getValueOrDefault();
        }
        return null;
    }

    public final boolean checkCondition(Property attr) {
        return model.getRendererFor(this).matches(this, attr);
    }

    /**
     * Assign this attribute the value of the supplied target attr.
     * If no acceptable value results, the default is shown or applied.
     */
    public final void applyTo(Property attr, boolean notify) {
        // oldValue is null while the default is shown, so the notification test treats the default
        // as having no value. A looked-up value is coerced, then normalized, and a rejection falls
        // through to the default handling.
        Object oldValue = this.showDefault ? null : this.value;
        Object newValue =
            attr.hasValue()
            ? this.model.getRendererFor(this).lookupValue(this, attr)
            : null;
        if (newValue != null) {
        	newValue = this.attribute.normalize(this.attribute.coerce(newValue));
        }

        if (newValue != null) {
            this.value = newValue;
            this.showDefault = false;
        } else if (this.useDefault) {
            this.showDefault = true;
        } else { 
            this.applyDefault();
        }
        if (notify) {
            boolean update;
            // Notification happens only on a visible change. Example: old explicit 3 and new
            // explicit 3 send nothing, while switching from an explicit 3 to the shown default
            // sends an update.
            if (this.value != null && ! this.showDefault) {
                update = ! this.value.equals(oldValue);
            } else { // setting to default
                update = oldValue != null;
            }
            if (update) {
                if (this.editable) {
                    this.fireUpdate();
                }
                this.model.notifyChanged(this);
            }
        }
    }

    /**
     * Returns true if a value is set explicitly rather than shown as default.
     */
    public final boolean isUserSet() {
        // Only typed rows that hold a value and are not showing the default count as set by the
        // user.
        if (this.isTyped() && ! this.noValue) {
            if (! this.showDefault) {
                return true;
            }
        }
        return false;
    }

    public final boolean isModified() {
        if (this.isTyped() && ! this.noValue) {
            // A useDefault row counts as modified whenever it is not showing the default. Other
            // rows count only when their value differs from computeDefault. Example: value 4 with
            // a computed default of 4 is not modified.
            if (! this.showDefault
                && (this.useDefault
                    || (this.value != null) && ! this.value.equals(this.computeDefault())
                   )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clear an explicitly set value. Change notification is executed only
     * if the clearing actually changes the value.
     */
    public final void clear(boolean notify) {
        // Clearing goes through setValue(null), so the row ends up showing the default or holding
        // a computed one. The change is reported only if the resulting value differs from the old
        // one.
        if (this.isUserSet()) {
            Object oldValue = this.value;
            this.setValue((Object)null);
            if (notify) {
                if (this.value == null) {
                    if (oldValue != null) {
                        this.model.notifyChanged(this);
                    }
                } else if (! this.value.equals(oldValue)) {
                    this.model.notifyChanged(this);
                }
            }
        }
    }

    final boolean isSettable() {
        if (this.useDefault && ! this.readOnly) {
            return true;
        }
        return false;
    }

    public final boolean isDefaultShown() {
        return this.showDefault;
    }

    public final void setNoValue(boolean flag) {
        this.noValue = flag;
    }

    public final boolean isNoValue() {
        return this.noValue;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean flag) {
        // Showing a read-only row turns off default mode and makes sure it has a value. Hiding a
        // required row switches it to the shown default. Hiding a resettable row that is not
        // required resets it to a computed default. Other rows only change visibility.
        if (this.visible != flag) {
            this.visible = flag;
            if (flag) {
                if (this.readOnly) {
                    this.useDefault  = false;
                    this.showDefault = false;
                    if (this.value == null) {
                        this.applyDefault();
                    }
                }
            } else {
                if (this.required) {
                    this.useDefault  = true;
                    this.showDefault = true;
                } else if (this.resettable) {
                    this.useDefault  = false;
                    this.showDefault = false;
                    this.applyDefault();
                }
            }
        }
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Return true if the value of this visible, typed row can be cleared.
     */
    public final boolean canClear() {
        if (this.isTyped() && this.visible && ! this.noValue) {
            return true;
        }
        return false;
    }

    //------------------------------------------------------------------------
    public final void fireUpdate() {
        // Updates are suppressed while the table is building and for rows not yet placed in it.
        if (! this.table.isBuilding() && this.rowIndex >= 0) {
            this.table.fireTableRowsUpdated(this.rowIndex, this.rowIndex);
        }
    }

    //------------------------------------------------------------------------
    /**
     * Selects this row in the inspector and gives it the focus.
     */
    public final void focus() {
        // Rows that are not editable can be neither selected nor focused through this method.
        if (this.editable) {
            this.model.selectRow(this, true);
            this.model.requestFocus();
        }
    }

    //------------------------------------------------------------------------
    public final void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
    public final Object getUserObject() {
        return this.userObject;
    }

    //========================================================================
}

///////////////////////////////// END OF FILE //////////////////////////////////
