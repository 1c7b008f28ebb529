/*
 * Model element, optionally backed by a DOM node, whose value and text are a settable tag name and
 * whose attributes live in a map of PlainAttr objects keyed by name. Each attribute query has a
 * String form and a ChildDefinition form that looks up by getFullName, and both read the same map.
 * Child queries depend on the populated flag, while parent and ancestor queries depend on whether
 * a DOM node is present.
 */
package xyz.sellevia.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.StringUtil;

/**
 * Pseudo element for the DSM with its own tag name and attributes.
 * Children are only reported once it is populated.
 */
public class TagNode extends AbstractXmlElement {

    /**
     * Serves as the value, values, raw value and text content; null until setTagName is called.
     */
    private String tagName = null;
    /**
     * Created on first write, so every reader checks for null; a null map behaves like an element
     * without attributes.
     */
    private HashMap attributes = null;
    /**
     * Protected so subclasses can switch it on once their children can be listed; while false,
     * child queries report none.
     */
    protected boolean populated = false;

    TagNode(XmlDocumentSet context, Node node) {
        super(context, node);
    }

    TagNode(XmlDocumentModel context, ElementDecl elementType) {
        super(context);
        setElementType(elementType);
    }

    TagNode(XmlDocumentModel context, ElementDecl elementType, Node node) {
        super(context, node);
        setElementType(elementType);
    }

    /**
     * Every TagNode gives TRUE here, whatever its tag name or attributes.
     */
    @Override
    public final Boolean getBooleanValue() {
        return Boolean.TRUE;
    }

    final void setTagName(final String value) {
        tagName = value;
    }

    final void putAttr(PlainAttr attribute) {
        if (attributes == null)
            attributes = new HashMap();
        // A second attribute with the same name replaces the first entry, class and all, unlike
        // setAttr, which keeps the old entry.
        attributes.put(attribute.getName(), attribute);
    }

    final void setAttr(final String name, final Object value) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        else
            attributes = new HashMap();
        // An existing attribute keeps its class and only its value changes. Only a new name gets a
        // plain PlainAttr.
        if (attribute != null) {
            attribute.value = value;
            return;
        }
        attributes.put(name, new PlainAttr(name, value));
    }

    final void setListAttr(final String name, final List values) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        else
            attributes = new HashMap();
        // As in setAttr, an existing entry keeps its class and only receives the list as its
        // value; only a new name gets a ListAttr, which reads the list entry by entry.
        if (attribute != null) {
            attribute.value = values;
            return;
        }
        attributes.put(name, new ListAttr(name, values));
    }

    /**
     * Checks only that the key is present; an attribute stored with a null value still counts.
     */
    @Override
    public final boolean hasAttributeNamed(String name) {
        if (attributes == null || !attributes.containsKey(name))
            return false;
        return true;
    }

    @Override
    public final String getXmlAttribute(String name) {
        Object value = null;
        if (attributes != null)
            value = attributes.get(name);
        // A missing attribute and one whose value is null both yield StringUtil.EMPTY; otherwise
        // the value's toString is returned, so a ListAttr gives its first entry.
        if (value != null && (value = ((PlainAttr) value).getValue()) != null)
            return value.toString();
        return StringUtil.EMPTY;
    }

    /**
     * Removes the entry even when its value is null; the returned text follows the same rules as
     * getXmlAttribute.
     */
    @Override
    public final String removeXmlAttribute(String name) {
        Object value = null;
        if (attributes != null)
            value = attributes.remove(name);
        if (value != null && (value = ((PlainAttr) value).getValue()) != null)
            return value.toString();
        return StringUtil.EMPTY;
    }

    @Override
    public final Object getValue() {
        return tagName;
    }

    /**
     * Without a tag name this gives null, not an empty array.
     */
    @Override
    public final Object[] getValues() {
        if (tagName != null)
            return new Object[] {tagName};
        return null;
    }

    @Override
    public final Object getRawValue() {
        return tagName;
    }

    @Override
    public final String getTextContent() {
        return tagName;
    }

    @Override
    public final DSMAttr getAttribute(String name) {
        if (attributes != null)
            return (DSMAttr) attributes.get(name);
        return null;
    }

    @Override
    public final DSMAttr getAttribute(ChildDefinition name) {
        // ChildDefinition lookups are keyed by getFullName().
        if (attributes != null)
            return (DSMAttr) attributes.get(name.getFullName());
        return null;
    }

    /**
     * Same key-presence test as hasAttributeNamed.
     */
    @Override
    public final boolean hasAttribute(String name) {
        if (attributes == null || !attributes.containsKey(name))
            return false;
        return true;
    }

    @Override
    public final boolean hasAttribute(ChildDefinition name) {
        if (attributes == null || !attributes.containsKey(name.getFullName()))
            return false;
        return true;
    }

    /**
     * Unlike hasAttribute, a present entry counts only when its hasValue holds, so an empty
     * ListAttr or a PlainAttr holding null is not set.
     */
    @Override
    public final boolean isAttributeSet(String name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        if (attribute != null && attribute.hasValue())
            return true;
        return false;
    }

    @Override
    public final boolean isAttributeSet(ChildDefinition attribute) {
        PlainAttr value = null;
        if (attributes != null)
            value = (PlainAttr) attributes.get(attribute.getFullName());
        if (value != null && value.hasValue())
            return true;
        return false;
    }

    /**
     * Matching is left to the attribute, so for a ListAttr any element of the list matches; a
     * missing attribute never matches, even for a null value.
     */
    @Override
    public final boolean matchesAttribute(String name, Object value) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        if (attribute != null && attribute.matchesValue(value))
            return true;
        return false;
    }

    @Override
    public final boolean matchesAttribute(ChildDefinition attr, Object value) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(attr.getFullName());
        if (attribute != null && attribute.matchesValue(value))
            return true;
        return false;
    }

    /**
     * Uses the attribute's own getValue, so an ElementIdAttr yields its resolved node and a
     * ListAttr its first entry.
     */
    @Override
    public final Object getAttributeValue(String name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        if (attribute != null)
            return attribute.getValue();
        return null;
    }

    @Override
    public final Object getAttributeValue(ChildDefinition name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name.getFullName());
        if (attribute != null)
            return attribute.getValue();
        return null;
    }

    /**
     * Null both for a missing attribute and for a PlainAttr without a value.
     */
    @Override
    public final Object[] getAttributeValues(String name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        if (attribute != null)
            return attribute.getValues();
        return null;
    }

    @Override
    public final Object[] getAttributeValues(ChildDefinition name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name.getFullName());
        if (attribute != null)
            return attribute.getValues();
        return null;
    }

    /**
     * For a ListAttr the raw value is an array of all entries, not the list itself.
     */
    @Override
    public final Object getAttributeRaw(String name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name);
        if (attribute != null)
            return attribute.getRawValue();
        return null;
    }

    @Override
    public final Object getAttributeRaw(ChildDefinition name) {
        PlainAttr attribute = null;
        if (attributes != null)
            attribute = (PlainAttr) attributes.get(name.getFullName());
        if (attribute != null)
            return attribute.getRawValue();
        return null;
    }

    /**
     * Returns the replaced value, or null when the name is new; an existing entry keeps its class,
     * as in setAttr.
     */
    @Override
    public final Object setAttribute(String name, Object value) {
        if (attributes == null)
            attributes = new HashMap();
        PlainAttr attribute = (PlainAttr) attributes.get(name);
        if (attribute != null)
            return attribute.setValue(value);
        attributes.put(name, new PlainAttr(name, value));
        return null;
    }

    @Override
    public final Object setAttribute(ChildDefinition name, Object value) {
        if (attributes == null)
            attributes = new HashMap();
        // The new entry is stored under the full name, so a later String lookup with that same
        // full name finds it.
        String key = name.getFullName();
        PlainAttr attribute = (PlainAttr) attributes.get(key);
        if (attribute != null)
            return attribute.setValue(value);
        attributes.put(key, new PlainAttr(key, value));
        return null;
    }

    /**
     * Iterates a view of the map's values, so attributes must not be added or removed while
     * iterating; an element without attributes yields the shared empty iterator.
     */
    @Override
    public final Iterator getAttributes() {
        if (attributes != null)
            return attributes.values().iterator();
        return DSMAttr.EMPTY_ITERATOR;
    }

    /**
     * The same populated test guards all six child queries, so iterators and counts agree.
     */
    @Override
    public final Iterator getChildren() throws DSMException {
        if (populated)
            return super.getChildren();
        return DSMElement.EMPTY_ITERATOR;
    }

    @Override
    public final Iterator getChildren(GOMElementType elementType) throws DSMException {
        if (populated)
            return super.getChildren(elementType);
        return DSMElement.EMPTY_ITERATOR;
    }

    @Override
    public final Iterator getChildren(GOMElementType[] elementType) throws DSMException {
        if (populated)
            return super.getChildren(elementType);
        return DSMElement.EMPTY_ITERATOR;
    }

    @Override
    public final int getChildCount() throws DSMException {
        if (populated)
            return super.getChildCount();
        return 0;
    }

    @Override
    public final int countChildren(GOMElementType elementType) throws DSMException {
        if (populated)
            return super.countChildren(elementType);
        return 0;
    }

    @Override
    public final int countChildren(GOMElementType[] elementType) throws DSMException {
        if (populated)
            return super.countChildren(elementType);
        return 0;
    }

    /**
     * The three parent and ancestor queries go to the superclass only when a DOM node backs this
     * element; without one they return null.
     */
    @Override
    public final DSMElement getParent() throws DSMException {
        if (node != null)
            return super.getParent();
        return null;
    }

    @Override
    public final DSMElement getAncestor(GOMElementType elementType) throws DSMException {
        if (node != null)
            return super.getAncestor(elementType);
        return null;
    }

    @Override
    public final DSMElement getAncestor(GOMElementType[] elementType) throws DSMException {
        if (node != null)
            return super.getAncestor(elementType);
        return null;
    }
}
