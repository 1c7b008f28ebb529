/*
 * Attribute holding a List: it counts as set only when the list is non-empty, matches any element
 * it contains, and reads as its first entry.
 */
package xyz.sellevia.xml;

import java.util.List;

final class ListAttr extends PlainAttr {

    ListAttr(String name, List value) {
        super(name, value);
    }

    @Override
    public final boolean hasValue() {
        return !((List) value).isEmpty() ? true : false;
    }

    @Override
    public final boolean matchesValue(Object value) {
        return ((List) this.value).contains(value) ? true : false;
    }

    @Override
    public final Object getValue() {
        if (((List) value).isEmpty())
            return null;
        // Example: for a list [a, b], getValue gives a, while getValues and getRawValue give an
        // array of both.
        return ((List) value).get(0);
    }

    @Override
    public final Object[] getValues() {
        return ((List) value).toArray();
    }

    @Override
    public final Object getRawValue() {
        return ((List) value).toArray();
    }
}
