/*
 * Named attribute holding one value object, which subclasses read differently and TagNode
 * overwrites directly through the protected field.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMAttr;

class PlainAttr implements DSMAttr {

    private String name;
    protected Object value;

    PlainAttr(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public boolean hasValue() {
        return (value != null) ? true : false;
    }

    /**
     * Null matches only when no value is stored; otherwise matching uses the argument's equals.
     */
    @Override
    public boolean matchesValue(Object value) {
        if (value != null)
            return value.equals(this.value);
        return (this.value == null) ? true : false;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object[] getValues() {
        if (value != null)
            return new Object[] {value};
        return null;
    }

    @Override
    public Object getRawValue() {
        return value;
    }

    /**
     * Returns the previous value so the caller can report what was replaced.
     */
    @Override
    public final Object setValue(Object newValue) {
        Object ret = value;
        value = newValue;
        return ret;
    }
}
