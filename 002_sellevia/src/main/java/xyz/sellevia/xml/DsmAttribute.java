/*
 * Attribute of an element node exposed through DSMAttr, whose typed value is parsed lazily. Each
 * constructor stores the parent node, the DOM Attr (null for an attribute that exists only through
 * its definition's default) and an ElementDef, which the third constructor looks up from an
 * ElementDecl. The first value query calls resolve, which parses the raw text with the
 * definition's ValueConverter into a single value or an array and caches the result until release
 * clears it and resets the converter. The object also serves as the ParseContext passed to that
 * converter, forwarding its lookups to the parent ElementNode.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Attr;

import xyz.sellevia.api.dsm.DSMAttr;

/**
 * An attribute of an XML element.
 */
public final class DsmAttribute extends QName implements DSMAttr, ParseContext {
    private ElementNode parent;
    private Attr attr; // null if implied (default)
    private ElementDef definition = null;
    /**
     * Set by resolve and cleared by release; while false, every value accessor re-parses on its
     * first call.
     */
    private boolean resolved = false;
    private Object value = null;
    /**
     * Non-null only when the attribute was parsed as a list; value then holds its first element.
     */
    private Object[] values = null;

    /**
     * Implied attribute: the name comes from the definition, and with no Attr the text is taken
     * from definition.defaultValue.
     */
    DsmAttribute(ElementNode parent, ElementDef def) {
        super(def.getQName());
        this.parent = parent;
        this.attr = null;
        definition = def;
    }

    DsmAttribute(ElementNode parent, Attr attr, QName name, ElementDef def) {
        super(name);
        this.parent = parent;
        this.attr = attr;
        definition = def;
    }

    DsmAttribute(ElementNode parent, Attr attr, QName name, ElementDecl declaration) {
        super(name);
        this.parent = parent;
        this.attr = attr;
        // With no declaration the definition stays null, and the attribute's value is then its raw
        // string.
        definition = declaration != null ? declaration.getAttribute(name)
                : null;
    }

    /* ParseContext implementation */
    @Override
    public final XmlDocumentSet getTypeLookup() {
        return parent.dsm;
    }

    public final XmlDocumentType getNodeList() {
        return parent.model;
    }

    @Override
    public final XmlDocumentModel getOwnerModel() {
        return parent.context;
    }

    @Override
    public final AbstractXmlElement getProcessor() {
        return parent;
    }

    /* DSMAttr interface */
    private void resolve() {
        // Text from the DOM attribute when one exists, otherwise the definition's default value.
        String attrData = attr != null ? attr.getValue()
                : definition.defaultValue;

        if (definition != null) {
            // Definitions whose isRequired returns true are parsed as a list, and the first parsed
            // item also becomes the single value; null list results give a null value.
            if (definition.isRequired()) {
                values = definition.resolver.parseList(attrData, this, attr);
                value = values != null ? values[0] : null;
            } else {
                value = definition.resolver.parseForNode(attrData, this, attr);
                values = null;
            }
        } else {
            // Without a definition no conversion happens, so getValue returns the raw string.
            value = attrData;
            values = null;
        }

        resolved = true;
    }

    final void release() {
        // Only a resolved attribute resets its converter; the next access parses the text again.
        if (resolved) {
            resolved = false;

            if (definition != null)
                definition.resolver.reset();
        }
    }

    final int getDepth() {
        // default level when there is no definition
        if (definition != null) {
            // The depth comes from the definition's level, and 2 is returned when there is no
            // definition.
            return definition.getLevel();
        }

        return 2;
    }

    @Override
    public final String getName() {
        return fullName;
    }

    @Override
    public final boolean hasValue() {
        if (!resolved)
            resolve();

        return value != null ? true : false;
    }

    @Override
    public final boolean matchesValue(Object v) {
        if (!resolved)
            resolve();

        // For a list, the result is true when any item equals v, and a null v matches a null item.
        if (values != null) {
            if (v != null) {
                for (Object item : values)
                    if (v.equals(item)) {
                        return true;
                    }
            } else {
                for (Object item : values)
                    if (item == null) {
                        return true;
                    }
            }

            return false;
        }

        // For a single value, v must equal it, or both must be null.
        if (v != null) {
            return v.equals(value);
        }

        return value == null;
    }

    @Override
    public final Object getValue() {
        if (!resolved)
            resolve();

        return value;
    }

    @Override
    public final Object[] getValues() {
        if (!resolved)
            resolve();

        // A parsed list is returned as the cached array itself; a single value is wrapped by the
        // converter's newArray, or in a one-element array when there is no definition; no value
        // gives null.
        if (values != null) {
            return values;
        }

        if (value != null) {
            if (definition != null)
                return definition.resolver.newArray(value);
            else
                return new Object[] { value };
        }

        return null;
    }

    @Override
    public final Object getRawValue() {
        if (!resolved)
            resolve();

        // Returns the array when the attribute was parsed as a list, otherwise the single value.
        if (values != null) {
            return values;
        }

        return value;
    }

    @Override
    public final Object setValue(Object v) {
        return null;
    }

    public final String getAttributeValue() {
        // The unparsed DOM text; an implied attribute gives null here even when getValue returns
        // its default.
        return attr != null ? attr.getValue() : null;
    }
}
