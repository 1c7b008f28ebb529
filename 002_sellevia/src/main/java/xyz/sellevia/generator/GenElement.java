/*
 * Wraps a DSM element for the generator and adds several things to it: a schema type that can be
 * narrowed and resolved, reuse with reference counting, a chain of predecessors, and access to
 * attributes, children, images and per-element styles. Instances come from create,
 * createWithPredecessor or cloneFrom, which take a recycled object from RenderContext.filePool
 * when one is there and fill it. Each holder ends its use with release(), and when the count
 * reaches zero recycle() clears the fields, releases the predecessor and pushes the object back to
 * the pool. Attribute and value reads first ask the element type's attribute definition and its
 * calculator, and fall back to the raw DSM element when there is no type or the type does not
 * define the name. Service attributes, style entries and images live in the shared DsmBinding and
 * are keyed by the node id, and registerProperties exposes element and image-area properties to
 * FlexQuery by name.
 */
package xyz.sellevia.generator;

import java.awt.Image;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.generator.core.ValueFactory;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.AttributeMap;
import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.GOMImageMapArea;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.api.generator.ImageMapHandler;
import xyz.sellevia.api.util.Assertions;
import xyz.sellevia.api.util.PairHashKey;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.util.EmptyEnumeration;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Instances are reused, so the constructor is private and every field is reset by init, by
 * cloneFrom or by recycle. Equality and hashing rest on the node id, so two wrappers of the same
 * DSM node are equal even when they are different pooled objects.
 */
public final class GenElement extends Assertions implements GOMElement {

    /**
     * One shared enumeration with no elements, returned by selectChildren when there is nothing to
     * enumerate, so that method needs no allocation in that case.
     */
    public static final Enumeration EMPTY_ENUMERATION =
            new EmptyEnumeration();

    /**
     * Binding that supplies the schema, the service-attribute lookup map, the image provider, the
     * style table and the enabled flag used to choose how cursors are built; recycle sets it to
     * null.
     */
    DsmBinding docContext;

    // Transient reference to schema
    private DsmSchema schema;

    /**
     * Wrapped DSM node; recycle calls clear() on it first unless a clone made by cloneFrom still
     * refers to it.
     */
    DSMElement dsmElement;

    /**
     * Identity of the wrapped node as returned by getSelf(); it is used by equals, by
     * service-attribute keys, by findPredecessorsById and by the style lookup in limitValues.
     */
    Object nodeId;
    /**
     * Cached nodeId.hashCode(), set at init and copied by cloneFrom, so equals can reject most
     * non-equal elements without comparing ids.
     */
    private int hash = 0;
    /**
     * Current schema type. It may be replaced by setType, isOfType or the resolve methods; null
     * means untyped, and getType then reports the schema's global element.
     */
    Element2 type = null;
    /**
     * Final type once known. When set, setType does nothing and isOfType tests only against it; a
     * synthetic type counts as resolved as soon as it is assigned.
     */
    private Element2 resolvedType = null;
    /**
     * Element this one was reached from; linking one raises the predecessor's refCount by one, and
     * recycle gives that count back through release().
     */
    private GenElement predecessor = null;
    /**
     * Number of holders: 1 on creation, plus one for each element that links this one as
     * predecessor; release() recycles the element when it drops to zero or below.
     */
    int refCount;

    /**
     * Cleared by pin(); a pinned element is never returned to the pool.
     */
    private boolean recyclable;
    /**
     * Set on both the source and the copy by cloneFrom, because the two then refer to the same DSM
     * element and neither may clear it.
     */
    private boolean shared;

    /**
     * Only the static factories and cloneFrom build instances, and they fall back to this
     * constructor only when the pool is empty.
     */
    private GenElement() {
    }

    /**
     * Resets the pooling flags as well as the references, because a pooled object still carries
     * the flags of its previous use. self.getSelf() must not return null, since its hashCode is
     * taken at once.
     */
    private void init(DsmBinding docContext, DSMElement self) {
        refCount = 1;
        recyclable = true;
        shared = false;
        this.docContext = docContext;
        schema = docContext.settings;
        dsmElement = self;
        nodeId = self.getSelf();
        hash = nodeId.hashCode();
        // get the element type
        DSMElementType selfType;
        // A DSM element without a type leaves type null; a synthetic GOM type is final, so it is
        // recorded as resolved at once.
        if ((selfType = self.getType()) != null) {
            type =  (Element2) selfType.getGomType();
            if (type.isSynthetic()) {
                // if type is a synthetic type, record it as the resolved type
                resolvedType = type;
            }
        }
    }

    /**
     * Returns null for a null DSM element, which lets getParent and findChild report "no such
     * node" and ends the loop in getAncestors. The new element has a reference count of 1.
     */
    static GenElement create(DsmBinding docContext, 
                             DSMElement self) {
        if (self == null) {
            return null;
        }
        GenElement instance;
        // A null from the pool means there is nothing to reuse, so a new object is built.
        if ((instance = (GenElement) 
             RenderContext.filePool.pop()) == null) {

            instance = new GenElement();
        }
        instance.init(docContext, self);
        return instance;
    }

    /**
     * Same as create, but links the given predecessor and raises its count, so the predecessor
     * stays out of the pool for as long as this element holds it.
     */
    static GenElement createWithPredecessor(
                                       DsmBinding docContext, 
                                       DSMElement self,
                                       GenElement predecessor) {
        if (self == null) {
            return null;
        }
        GenElement instance;
        if ((instance = (GenElement) 
            RenderContext.filePool.pop()) == null) {

            instance = new GenElement();
        }
        instance.init(docContext, self);

        if (instance != null && predecessor != null) {
            // increase the reference count
            predecessor.refCount++;
            instance.predecessor = predecessor;
        }
        return instance;
    }

    /**
     * Copies the type, id, hash and DSM references of this element, not of the argument, into a
     * fresh or pooled object; the argument only becomes the copy's predecessor. init is not
     * called, so the copy keeps the current resolved type instead of recomputing it from the DSM
     * type.
     */
    final GenElement cloneFrom(GenElement original) {
        // bind element instance
        GenElement instance;
        if ((instance = (GenElement) 
             RenderContext.filePool.pop()) == null) {

            instance = new GenElement();
        }
        // The copy starts with its own single reference and is marked shared because it refers to
        // the same DSM element as this one.
        instance.refCount = 1;
        instance.recyclable = true;
        instance.shared = true;
        // copy generator context
        instance.docContext = this.docContext;
        // copy schema elements and dsm element
        instance.schema = this.schema;
        instance.dsmElement = this.dsmElement;
        instance.nodeId = this.nodeId;
        instance.hash = this.hash;
        instance.type = this.type;
        instance.resolvedType = this.resolvedType;
        // record the predecessor
        if (original != null) {
            original.refCount++;
            instance.predecessor = original;
        }
        // the dsm element is now shared with the copy
        this.shared = true;
        return instance;
    }

    /**
     * Returns this instance to the pool, unless pin() was called on it: a pinned element is never
     * pooled again and keeps all its references. The DSM element is cleared only if no clone
     * shares it, and releasing the predecessor can recycle a whole chain of predecessors in turn.
     */
    final void recycle() {
        if (!recyclable) {
            return;
        }
        if (!shared) {
            dsmElement.clear();
        }
        // Fields are nulled before the push so a pooled object holds no document data; the next
        // init or cloneFrom fills them again.
        docContext = null;
        schema = null;
        dsmElement = null;
        nodeId = null;
        type = null;
        resolvedType = null;
        // Releasing lowers the predecessor's count; if it reaches zero, the predecessor recycles
        // and in turn releases its own predecessor.
        if (predecessor != null) {
            predecessor.release();
            predecessor = null;
        }
        // Cleared so the next user of this pooled object looks up its own node id in limitValues
        // instead of seeing this node's cached entry.
        valueCache = null;
        RenderContext.filePool.push(this);
    }

    /**
     * Pins this element, so that {@link #recycle()} leaves it alone.
     */
    @Override
    public final void pin() {
        // Only the flag changes; the reference count keeps counting, but recycle then returns
        // without clearing anything.
        recyclable = false;
    }

    /**
     * Each holder calls this once. For example, an element created with count 1 and then linked as
     * predecessor by two successors has count 3 and is recycled on the third release.
     */
    public final void release() {
        if (--refCount <= 0) {
            recycle();
        }
    }

    @Override
    public final DSMElement getDSMElement() {
        return dsmElement;
    }

    // refer to dsm types
    public final DSMElementType getDSMElementType() {
        return dsmElement.getType();
    }

    // refer to dsm element name
    public final String getTagName() {
        return dsmElement.getDisplayName();
    }

    // refer to dsm elements
    final void setType(Element2 type) {
        // The new type is ignored when the element is already resolved, or when the current type
        // already inherits from it; for example, a current type B that inherits from A stays B
        // after setType(A). Otherwise the type is replaced, and the DSM element's type is set as
        // well so the two views agree.
        if (this.type == type || resolvedType != null) {
            // no change or fully resolved
            return;
        }
        // keep the current type if it already conforms to the new one
        if (this.type != null && this.type.isHeirOf(type)) {
            return;
        }
        this.type = type;
        // if schema element is synthetic fully resolve type
        if (type.isSynthetic()) {
            this.resolvedType = type;
        }
        dsmElement.setType(type.getDSMElementType());
    }

    public final Element2 getType() {
        // An untyped element reports the schema's global element, so callers get a type object as
        // long as the schema is still bound.
        return (this.type != null 
                 ? this.type : schema.getGlobalElement());
    }

    /**
     * Same type or a primary target type is accepted at once. With a resolved type, a hidden
     * target (handled as a UnionType) is tested for overlap and any other target by inheritance.
     * Otherwise the current type gives a quick accept or reject, and the rest is left to
     * type.resolve(this). A successful resolve replaces this.type, so a type test can narrow the
     * element as a side effect.
     */
    public final boolean isOfType(Element2 type) throws DSMException { 
        if (this.type != type && !type.isPrimary()) {
            // if this node's type is resolved, only the resolved type is tested
            if (resolvedType != null) {
                // a hidden target type is tested for overlap
                if (type.isHidden()) {
                    return ((UnionType) type).overlaps(resolvedType);
                } else {
                    return resolvedType.isHeirOf(type);
                }
            }
            // this element's type first:
            if (this.type != null) {
                // target type is hidden: more elaborate test required
                if (type.isHidden()) {
                    if (((UnionType) type).overlaps(this.type)) {
                        return true;
                    }
                    // the following test is skipped if this.type
                    // is a final element
                    if (!this.type.isFinal()) {
                        // A non-final current type that the hidden target cannot reach rejects the
                        // match; a final current type skips this test and goes on to resolution.
                        if (!type.isAccessibleFrom(this.type)) {
                            return false;
                        }
                    }
                // target type is regular
                } else {
                    if (this.type.isHeirOf(type)) {
                        return true;
                    }
                    // unless both types are final, the target type
                    // must conform to this type
                    if ((!this.type.isFinal() || !type.isFinal())
                        && !type.isHeirOf(this.type)) {
                        return false;
                    }
                }
            }
            // let the target type resolve this element
            Element2 resolved;
            // The target type decides whether this node fits; on success the node takes that type,
            // and a synthetic result also fixes it as resolved.
            if ((resolved = type.resolve(this)) != null) {
                this.type = resolved;
                if (resolved.isSynthetic()) {
                    this.resolvedType = resolved;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Tests from the last entry back to the first and stops at the first match, so any narrowing
     * done by isOfType comes from the last matching type.
     */
    public final boolean matchesAnyType(Element2[] types) throws DSMException {
        // check for membership in testTypes
        int i = types.length;
        while (--i >= 0) {
            if (isOfType(types[i])) {
                return true;
            }
        }
        // matched empty types list
        if (types.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Resolution is done once: after resolvedType is set, later calls return it and ignore the
     * candidates. A failed attempt leaves it null, so the next call tries again.
     */
    public final Element2 resolveType(Element2[] candidates) throws DSMException {
        if (resolvedType == null) {
            resolvedType = schema.resolveFirstMatch(this, candidates);
            if (resolvedType != null) {
                type = resolvedType;
            }
        }
        return resolvedType;
    }

    public final Element2 resolveTypeNamed(String alternatives) throws DSMException {
        if (resolvedType == null) {
            // attempt element resolution among the ';'-separated alternatives
            List l = (alternatives != null
                         ? StringUtil.split(alternatives, ';')
                         : null  );
            resolvedType = schema.resolveFromNames(this, l);
            if (resolvedType != null) {
                type = resolvedType;
            }
        }
        return resolvedType;
    }

    /**
     * Unlike the other resolve methods, this returns the current type, or the global element when
     * the element is untyped, even if resolution failed.
     */
    final Element2 getResolvedType() throws DSMException {
        if (resolvedType == null) {
            // attempt element resolution
            resolvedType = schema.resolveByName(this, (String) null);
            if (resolvedType != null) {
                type = resolvedType;
            }
        }
        return (type != null ? type : schema.getGlobalElement());
    }

    // resolves the element's type if necessary.
    @Override
    public final GOMElementType getElementType() throws DSMException {
        // May return null when the element has no resolved type and resolution by name finds none.
        if (resolvedType != null) {
            return resolvedType;
        }
        return resolveTypeNamed(null);
    }

    // flexql functions
    public final QueryState getFlexQuery() {
        return docContext.getGOM(this);
    }

    final DsmBinding getDocContext() {
        return docContext;
    }

    public final DsmSchema getSchema() {
        return schema;
    }

    /** Utility Functions **/
    public final boolean isMultiValued() {
        // Untyped elements are single-valued.
        return (type != null 
                && type.getVisibility().isMultiValued());
    }

    @Override
    public final boolean equals(Object obj) {
        // The hash test rejects most non-equal elements cheaply; the same DSM element is equal
        // without an id comparison; otherwise the node ids decide, which agrees with hashCode
        // because hash comes from nodeId.
        if (!(obj instanceof GenElement)) {
            return false;
        }
        GenElement other = (GenElement) obj;
        if (hash != other.hash) {
            return false;
        }
        if (dsmElement == other.dsmElement) {
            return true;
        }
        return nodeId.equals(other.nodeId);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return getName();
    }

    @Override
    public final String getName() {
        String s;
        if ((s = dsmElement.getTypeName()) != null) {
            return s.trim();
        }
        return StringUtil.EMPTY;
    }

    @Override
    public final Object getId() {
        return nodeId;
    }

    /** Implementation for GeneratorAPI **/
    @Override
    public final int getValueType() {
        // Without a type, the fixed default 2 is reported in place of the visibility's value type.
        return (type != null ? type.getVisibility().getValueType() 
                             : 2);
    }

    @Override
    public final String getPhysicalType() {
        return (type != null ? type.getVisibility().getPhysicalType()
                             : null );
    }

    @Override
    public final int getValueMode() {
        // Without a type, no mode flags are set.
        return (type != null ? type.getVisibility().getFlags()
                             : 0 );
    }

    /**
     * The type's documentation object computes the value; an untyped element uses the object from
     * ValueFactory.create(null). getValues, getFullValue and setValue use the same choice. The
     * context must be a GeneratorContext, or the cast fails.
     */
    @Override
    public final Object getValue(GOMContext context) 
                throws DSMException, GeneratorException {

        return (type != null ? type.getDocumentation() 
                             : ValueFactory.create(null)
                ).getValue(this, (GeneratorContext) context);
    }

    @Override
    public final Object[] getValues(GOMContext context)
                throws DSMException, GeneratorException {

        return (type != null ? type.getDocumentation()
                             : ValueFactory.create(null)
                ).getValues(this, (GeneratorContext) context);
    }

    @Override
    public final Object getFullValue(GOMContext context) 
                throws DSMException, GeneratorException {

        return (type != null ? type.getDocumentation()
                             : ValueFactory.create(null)
                ).getRawValue(this, (GeneratorContext) context);
    }

    public final Object setValue(Object value) 
                throws DSMException, GeneratorException {

        return (type != null ? type.getDocumentation()
                             : ValueFactory.create(null)
                ).setAttribute(this, value);
    }

    // returns the attribute accessor for the specified schema attribute
    public final AttrValue wrapAttribute(AttributeDef attribute) {
        // When the definition belongs to another type and this element is typed, the definition
        // with the same name is looked up on this element's type; if there is none, attribute
        // becomes null and the DSM attribute is found by name. Otherwise the given or re-found
        // definition is used, and an inline attribute gets no DSM attribute. For example, on an
        // untyped element the given definition is always kept.
        DSMAttr dsmAttr;
        String name = attribute.getName();
        if (type != attribute.getElementType()
            && type != null 
            && (attribute = type.getAttribute(name)) == null) {
            // the element's type does not define the attribute:
            // search for the dsm attribute by name
            dsmAttr = dsmElement.getAttribute(name);
        } else {
            // otherwise get the dsm attribute by the attribute's definition,
            // unless the attribute has no dsm counterpart
            dsmAttr = (!attribute.isInline()
                         ? dsmElement.getAttribute(attribute.getDefinition())
                         : null );
        }
        return AttrValue.create(this, attribute, dsmAttr);
    }

    public final AttrValue wrapAttributeNamed(String name) {
        AttributeDef attribute;
        DSMAttr dsmAttr;
        // The type's definition decides how the DSM attribute is found; without one the plain name
        // is used, and the accessor gets a null definition.
        if ((attribute = (type != null ? type.getAttribute(name) : null)) != null) {
            dsmAttr = (!attribute.isInline()
                         ? dsmElement.getAttribute(attribute.getDefinition())
                         : null );
        } else {
            dsmAttr = dsmElement.getAttribute(name);
        }
        return AttrValue.create(this, attribute, dsmAttr);
    }

    @Override
    public final boolean hasAttribute(String name) {
        AttributeDef attribute; 
        if ((attribute = (type != null ? type.getAttribute(name) : null)) != null) {
            return dsmElement.hasAttribute(attribute.getDefinition());
        } else {
            return dsmElement.hasAttribute(name);
        }
    }

    /**
     * Works on the DSM element by plain name and does not consult the type's attribute
     * definitions.
     */
    public final boolean removeAttribute(String name) throws DSMException {
        return dsmElement.removeAttribute(name);
    }

    @Override
    public final GOMAttribute getAttribute(String name) {
        return wrapAttributeNamed(name);
    }

    public final boolean testAttribute(GeneratorContext context, String name) 
                         throws DSMException, GeneratorException {

        AttributeDef attribute;
        // A name the type defines is tested through its calculator, which may compute the
        // attribute rather than read it; other names are tested on the DSM element.
        if (type != null && (attribute = type.getAttribute(name)) != null) {
            return attribute.getCalculator().isSet(this, context);
        } else {
            // test dsm attribute
            return dsmElement.isAttributeSet(name);
        }
    }

    public final boolean testAttributeValue(GeneratorContext context, String name, Object value) 
                         throws DSMException, GeneratorException {

        AttributeDef attribute;
        // Same split as testAttribute: the calculator decides the match for defined names and the
        // DSM element for the rest.
        if (type != null && (attribute = type.getAttribute(name)) != null) {
            return attribute.getCalculator().matches(this, context, value);
        } else {
            // test dsm attribute
            return dsmElement.matchesAttribute(name, value);
        }
    }

    @Override
    public final Object getAttributeValue(GOMContext context, String name)
                     throws DSMException, GeneratorException {

        // Like the other attribute reads, a definition on the type takes precedence, and only
        // names the type does not define are read directly from the DSM element.
        AttributeDef attribute;
        if (type != null && (attribute = type.getAttribute(name)) != null) {
            return attribute.getCalculator().getValue(this, (GeneratorContext) context);
        }
        return dsmElement.getAttributeValue(name);
    }

    @Override
    public final Object[] getAttributeValues(GOMContext context, String name)
                     throws DSMException, GeneratorException {

        AttributeDef attribute;
        if (type!= null && (attribute = type.getAttribute(name)) != null) {
            return attribute.getCalculator().getValues(this, (GeneratorContext) context);
        }
        // fall back to the dsm attribute, or an empty array if it has no values
        Object[] result;
        // A DSM attribute with no values gives MathUtil.EMPTY_ARRAY instead of null.
        if ((result = dsmElement.getAttributeValues(name)) != null) {
            return result;
        } else {
            return MathUtil.EMPTY_ARRAY;
        }
    }

    @Override
    public final Object getAttributeFullValue(GOMContext context, String name)
                     throws DSMException, GeneratorException {

        AttributeDef attribute;
        if (type != null && (attribute = type.getAttribute(name)) != null) {
            return attribute.getCalculator().getRawValue(this, (GeneratorContext) context);
        } else {
            // return dsm attribute
            return dsmElement.getAttributeRaw(name);
        }
    }

    public final Object setAttributeValue(String name, Object value)
                                     throws DSMException, GeneratorException {
        // Writes go through the calculator for defined names, so a type can turn the given value
        // into something else before it is stored.
        AttributeDef attribute;
        if (this.type != null 
            && (attribute = this.type.getAttribute(name)) != null) {

            return attribute.getCalculator().setAttribute(this, value);
        } else {
            return dsmElement.setAttribute(name, value);
        }
    }

    /**
     * One accessor per attribute present on the DSM element, so attributes the type declares but
     * the node lacks are not listed. Each accessor gets the type's definition if there is one,
     * else the definition from userAttributes, else null.
     */
    public final List getAttributes(AttributeMap userAttributes) {
        List attributeAccessors = new ArrayList();
        if (this.type != null) {
            AttributeMap thisTypeAttributes = this.type.getModifiers();
            // iterate over the attributes: look for a matching def in either
            // the attr map or the user attributes
            Iterator a = dsmElement.getAttributes();
            while (a.hasNext()) {
                DSMAttr attribute;
                String name = (attribute = (DSMAttr) a.next()).getName();
                AttributeDef modifier;
                // attribute's modifier in the element type?
                if ((modifier = thisTypeAttributes.getAttributeDef(name)) == null) {
                    // if user attributes were specified, use general user attrs
                    if (userAttributes != null) {
                        modifier = userAttributes.getAttributeDef(name);
                    }  // else no modifier is available for this attribute
                }
                attributeAccessors.add(
                    AttrValue.create(this, modifier, attribute));
            }
        } else {
            // no element type to inherit modifiers from
            Iterator a = dsmElement.getAttributes();
            while (a.hasNext()) {
                DSMAttr attribute = (DSMAttr) a.next();
                // use user modifiers if the attribute declaration is present
                AttributeDef modifier = 
                    (userAttributes != null 
                        ? userAttributes.getAttributeDef(
                                          attribute.getName()
                          ) : null );
                attributeAccessors.add(
                    AttrValue.create(this, modifier, attribute));
            }
        }
        return attributeAccessors;
    }

    public final GenElement getChild(GeneratorContext context, String path, 
                             Element2[] alternatives) 
                    throws DSMException, GeneratorException {

        AttributeDef attribute;
        Object value;
        // Only an attribute with value type 11 is followed to a node. The result is null when the
        // element is untyped, the name is not defined, the value type differs, or the value is
        // null.
        if (type != null 
            && (attribute = type.getAttribute(path)) != null 
            && attribute.getValueType() == 11
            && (value = attribute.getCalculator().getValue(this, context)) != null) {

            // No alternatives means the attribute's own declared references choose which element
            // types the value may be resolved to.
            if (alternatives == null 
                || alternatives.length == 0) {
                SchemaElementType[] l;
                alternatives = (l = attribute.getReferences()) != null ? l : Element2.EMPTY_ELEMENTS;
            }
            return docContext.selectNode(value, alternatives);
        }
        return null;
    }

    public final GenElement getChildAt(GeneratorContext context, String path, int index, Element2[] alternatives) 
                    throws DSMException, GeneratorException {

        AttributeDef attribute;
        // Index 0 reads the single value. Other indices read the value list, and only for
        // multi-valued attributes with an index inside the list: for 3 values, index 2 gives
        // values[2], while index 3 or -1 gives null.
        if (type != null
            && (attribute = type.getAttribute(path)) != null 
            && attribute.getValueType() == 11) {
            Object value = null;
            if (index == 0) {
                value = attribute.getCalculator().getValue(this, context);
            } else {
                Object[] values;
                if (attribute.isMultiValued()
                    && (values = attribute.getCalculator().getValues(this, context)) != null 
                    && index > 0
                    && index < values.length) {

                    value = values[index];
                }
            }
            if (value != null) {
                if (alternatives == null || alternatives.length == 0) {
                    SchemaElementType[] l;
                    if ((l = attribute.getReferences()) != null) {
                        alternatives = l;
                    } else {
                        alternatives = Element2.EMPTY_ELEMENTS;
                    }
                }
                return docContext.selectNode(value, alternatives);
            }
        }
        return null;
    }

    public final Enumeration selectChildren(GeneratorContext context,
                                     String attributePath, 
                                     FlexQuery queryCondition) 
                    throws DSMException, GeneratorException {

        Object[] values;
        AttributeDef attribute;
        // Elements come only from attributes of value type 11 that hold at least one value; any
        // other case returns EMPTY_ENUMERATION.
        if (type != null
            && (attribute = type.getAttribute(attributePath)) != null 
            && attribute.getValueType() == 11
            && (values = attribute.getCalculator().getValues(this, context)).length > 0) {

            Element2[] aliases;
            if ((aliases = attribute.getReferences()) == null) {
                aliases = Element2.EMPTY_ELEMENTS;
            }
            // create enumeration
            if (queryCondition != null) {
                // dissolve sequence to a list by applying filter
                List list = new ArrayList();
                // The undo scope brings the context back to its state before switchElement once
                // filtering ends, on success or failure.
                context.pushUndoScope();
                boolean done = false;
                try {
                    QueryState engine = context.queryEvaluator;
                    int i = 0, count = values.length;
                    for ( ; i < count; i++) {
                        Object value;
                        if ((value = values[i]) != null) {
                            GenElement element;
                            if ((element = docContext.selectNode(value, aliases)) != null) {
                                context.switchElement(element);
                                if (engine.matches(queryCondition)) {
                                    list.add(element);
                                } else {
                                    element.release();
                                }
                            }
                        }
                    }
                    done = true;
                } catch (FlexQueryException x) {
                    throw new GeneratorException(x, "at Filter Expression");
                } finally {
                    context.endUndoScope();
                    // If filtering ends with an exception, the elements kept so far are released,
                    // so none is left with a holder that will never release it.
                    if (!done) {
                        for (int j = 0, n = list.size(); j < n; j++) {
                            ((GenElement) list.get(j)).release();
                        }
                    }
                }
                // The listed elements are not released here; whoever uses the enumeration holds
                // them.
                return new ListEnumerator(list);
            } else {
                // return an enumeration of requested alternate element types
                return new QueryEnumeration(docContext, values, aliases);
            }
        }
        return EMPTY_ENUMERATION;
    }

    public final boolean appendChild(GenElement child) {
        // Links at the DSM level only; the child's own GenElement is left as it is.
        return dsmElement.appendChild(child.dsmElement);
    }

    public final ElementCursor openCursor(Element2[] alternatives) 
                    throws DSMException {
        ElementCursor cursor;
        // An enabled binding asks the DSM element for its children: all of them for an empty list,
        // the single-type call for one type, the array call otherwise. A disabled binding walks
        // the children with ElementIterator. alternatives must not be null, because its length is
        // read.
        if (docContext.enabled) {
            switch (alternatives.length) {
                case 0:
                    cursor = IteratorCursor.of(
                                    this,
                                    dsmElement.getChildren());
                    break;
                case 1:
                    cursor = IteratorCursor.of(
                                    this,
                                    dsmElement.getChildren(alternatives[0]));
                    break;
                default:
                    cursor = IteratorCursor.of(
                                    this,
                                    dsmElement.getChildren(alternatives));
                    break;
            }
        } else {
            cursor = ElementIterator.create(this, alternatives);
        }
        return cursor;
    }

    public final ElementCursor openCursorForType(Element2 type) 
                    throws DSMException {
        ElementCursor cursor;
        if (docContext.enabled) {
            cursor = IteratorCursor.of(
                            this,
                            dsmElement.getChildren(type));
        } else {
            // A single type is passed to the iterator as its own one-element array, selfArray.
            cursor = ElementIterator.create(this, type.selfArray);
        }
        return cursor;
    }
    
    public final ElementCursor openChildCursor()
                    throws DSMException {
        ElementCursor cursor;
        if (docContext.enabled) {
            cursor = IteratorCursor.of(
                            this,
                            dsmElement.getChildren());
        } else {
            // The empty type list selects every child.
            cursor = ElementIterator.create(this, Element2.EMPTY_ELEMENTS);
        }
        return cursor;
    }

    /**
     * Uses the same enabled/disabled split as openCursor. Without DSM counting, each child is
     * created and released at once only to be counted; for example, 3 matching children give 3
     * next/release rounds and a count of 3.
     */
    public final int countChildren(Element2[] alternatives) 
                    throws DSMException {
        int count = 0;
        if (docContext.enabled) {
            switch (alternatives.length) {
                case 0:
                    count = dsmElement.getChildCount();
                    break;
                case 1:
                    count = dsmElement.countChildren(alternatives[0]);
                    break;
                default:
                    count = dsmElement.countChildren(alternatives);
                    break;
            }
        } else {
            ElementCursor cursor = 
                ElementIterator.create(this, alternatives);
            while (cursor.hasMore()) {
                cursor.next().release();
                count++;
            }
        }
        return count;
    }
    
    // FlexQuery:: select first element for query
    public final GenElement selectFirst(GeneratorContext context, Element2[] alternatives, 
                    FlexQuery queryCond) 
                throws DSMException, FlexQueryException {

        // select first element matching the filter expression from the 
        // requested children having the specified element type.
        ElementCursor i = openCursor(alternatives);
        // The first match is taken through the cursor, and reset() is called on the cursor
        // afterwards.
        GenElement match = i.first(context, queryCond);
        i.reset();
        return match;
    }

    // parent element
    @Override
    public final GOMElement getParent() throws DSMException {
        // Builds a new wrapper on each call, with no predecessor link; at a root the DSM parent is
        // null and so is the result.
        return GenElement.create(this.docContext, 
                          this.dsmElement.getParent());
    }

    // ancestors of this element
    @Override
    public final GOMElement[] getAncestors() throws DSMException {
        // Ordered from the nearest ancestor to the root; each entry is a new wrapper from
        // getParent.
        List parents;
        parents = new ArrayList();
        GOMElement parent = getParent();
        while (parent != null) {
            parents.add(parent);
            parent = parent.getParent();
        }
        return (GOMElement[]) parents.toArray(
                                  new GOMElement[parents.size()]
                                           );
    }

    // finds the first ancestor of this element with the given types
    // (the parent if no types are given)
    public final GOMElement findChild(Element2[] alternatives)
                                throws DSMException {
        // return a new element instance for the resolved dsm ancestor
        DSMElement root;
        // An empty type list gives the direct parent; otherwise the nearest DSM ancestor of the
        // given type or types, and null when none exists.
        switch (alternatives.length) {
            case 0:
                root = dsmElement.getParent();
                break;
            case 1:
                root = dsmElement.getAncestor(alternatives[0]);
                break;
            default:
                root = dsmElement.getAncestor(alternatives);
                break;
        }
        return create(docContext, root);
    }

    // returns the predecessor of this element
    @Override
    public final GOMElement getPredecessor() {
        // Returns the linked instance itself without raising its reference count.
        return predecessor;
    }

    @Override
    public final GOMElement[] getPredecessors() {
        List predecessors;
        predecessors = new ArrayList();
        GenElement parent = this.predecessor;
        // get elements
        while (parent != null) {
            predecessors.add(parent);
            parent = parent.predecessor;
        }
        return (GOMElement[]) predecessors.toArray(new GOMElement[predecessors.size()]);
    }

    /**
     * Returns the nearest predecessor that matches any of the types, or null; an empty type list
     * never matches. isOfType may narrow the type of each predecessor it tests.
     */
    public final GOMElement findPredecessor(Element2[] alternatives) throws DSMException {
        GenElement parent = this.predecessor;
        // get elements
        while (parent != null) {
            for (int i = 0, len = alternatives.length; i < len; i++) {
                if (parent.isOfType(alternatives[i])) {
                    return parent;
                }
            }
            parent = parent.predecessor;
        }
        return null;
    }

    public final Vector findPredecessors(Element2[] alternatives) throws DSMException {
        Vector predecessors;
        predecessors = new Vector();
        GenElement parent = this.predecessor;
        // get elements
        while (parent != null) {
            // A predecessor that matches several of the types is added once for each type it
            // matches.
            for (int i = 0, len = alternatives.length; i < len; i++) {
                if (parent.isOfType(alternatives[i])) {
                    predecessors.add(parent);
                }
            }
            parent = parent.predecessor;
        }
        return predecessors;
    }

    public final Vector findPredecessorsUntil(Element2[] alternatives, 
                        boolean includeLast) 
                    throws DSMException {
        Vector predecessors;
        predecessors = new Vector();
        GenElement parent = this.predecessor;
        // get elements
        while (parent != null) {
            // Collects predecessors up to the first one that matches; includeLast decides whether
            // that one is added. For a chain P1, P2, P3 where only P2 matches, the result is [P1],
            // or [P1, P2] with includeLast; with no match all three are returned.
            for (int i = 0, len = alternatives.length; i < len; i++) {
                if (parent.isOfType(alternatives[i])) {
                    if (includeLast) {
                        predecessors.add(parent);
                    }
                    return predecessors;
                }
            }
            predecessors.add(parent);
            parent = parent.predecessor;
        }
        return predecessors;
    }

    /**
     * Collects the predecessors until one with the specified element id
     * is found.
     */
    public final Vector findPredecessorsById(Object elementId, 
                            boolean includeLast) {

        // Ids are compared with equals; when no predecessor has the id, the whole chain is
        // returned.
        Vector predecessors;
        predecessors = new Vector();
        GenElement parent = this.predecessor;
        // get elements
        while (parent != null) {
            if (!parent.nodeId.equals(elementId)) {
                predecessors.add(parent);
                parent = parent.predecessor;
            } else {
                if (includeLast) {
                    predecessors.add(parent);
                }
                break;
            }
        }
        return predecessors;
    }

    /** Auxiliary services **/
    public final Object putServiceAttribute(String key, Object value) {
        // The key pairs the node id with the name, so every wrapper of the same node sees the same
        // service attributes. A new key object is needed here because it is stored in the map,
        // whereas the read methods below overwrite the shared PairHashKey.EMPTY and only use it
        // for the lookup.
        PairHashKey lookupKey = new PairHashKey(this.nodeId, key);
        return docContext.lookup.put(lookupKey, value);
    }

    // lookups reuse the shared key instance
    @Override
    public final Object getServiceAttribute(String key) {
        PairHashKey.EMPTY.reset(this.nodeId, key);
        return docContext.lookup.get(PairHashKey.EMPTY);
    }

    public final boolean hasServiceAttribute(String key) {
        PairHashKey.EMPTY.reset(this.nodeId, key);
        return docContext.lookup.containsKey(PairHashKey.EMPTY);
    }

    public final Object removeServiceAttribute(String key) {
        PairHashKey.EMPTY.reset(this.nodeId, key);
        return docContext.lookup.remove(PairHashKey.EMPTY);
    }

    /** Images **/
    final boolean hasImageFor(AbstractGenerator gen) {
        // No provider means no image. A provider whose getWidth() is 3 only counts when the
        // generator's mode is 1; otherwise the provider decides for this DSM element.
        DSMImageProvider imageProvider;
        if ((imageProvider = docContext.imageProvider) == null) {
                return false;
        }
        if (imageProvider.getWidth() == 3 
            && gen.mode != 1) {
            return false;
        }
        return imageProvider.canProvide(dsmElement);
    }

    final void releaseImage() {
        DSMImageProvider imageProvider;
        if ((imageProvider = docContext.imageProvider) != null) {
            // With no provider configured, this and flushImage do nothing.
            imageProvider.provide(dsmElement);
        } // else no-op
    }

    final void flushImage() {
        DSMImageProvider imageProvider;
        if ((imageProvider = docContext.imageProvider) != null) {
            imageProvider.release();
        } // else no-op
    }

    final String getImageName(String imageId) {
        DSMImageProvider imageProvider;
        // With a provider, the name is the provider's getMimeType() result and imageId is not
        // used; without one, imageId is returned as given.
        if ((imageProvider = docContext.imageProvider) != null) {
                return imageProvider.getMimeType();
        } else {
                return imageId;
        }
    }

    final String getImageTitle() {
        DSMImageProvider imageProvider;
        String title;
        // Titles are trimmed; a missing provider or title gives the empty string.
        if ((imageProvider = docContext.imageProvider) != null) {
            if ((title = imageProvider.getTitle()) != null) {
                return title.trim();
            }
        }
        return StringUtil.EMPTY;
    }

    /**
     * Reports the provider's presence as 1 or 0 rather than as a boolean.
     */
    final int hasImageProvider() {
        if (docContext.imageProvider != null) {
            return 1;
        } else {
            return 0;
        }
    }

    final File getImageFile() {
        DSMImageProvider p = docContext.imageProvider;
        return null;
    }

    final void writeImage(OutputStream out, String imageType) {
        DSMImageProvider imageProvider;
        // The imageType argument is not passed on; the provider alone decides what is written.
        if ((imageProvider = docContext.imageProvider) != null) {
                imageProvider.writeTo(out);
        }
    }

    final void imageMapTo(ImageMapHandler writer) throws DSMException {
        DSMImageProvider imageProvider;
        if ((imageProvider = docContext.imageProvider) != null) {
                imageProvider.render(dsmElement, writer);
        }
    }

    /**
     * The provider renders this element's map into an ItemCollector that fills the list. The
     * result is null, not an empty array, when there is no provider or no area was produced.
     */
    public final GOMImageMapArea[] getImageMapAreas() throws DSMException {
        GOMImageMapArea[] ary = null;
        DSMImageProvider imageProvider;
        if ((imageProvider = docContext.imageProvider) != null) {
            List areas = new ArrayList();
            imageProvider.render(dsmElement, new ItemCollector(this, areas));
            int len;
            if ((len = areas.size()) > 0) {
                ary = (GOMImageMapArea[]) areas.toArray(new GOMImageMapArea[len]);
            }
        }
        return ary;
    }

    final Image getImage() {
        DSMImageProvider p = docContext.imageProvider;
        return null;
    }

    final Image getThumbnail() {
        DSMImageProvider p = docContext.imageProvider;
        return null;
    }
    
    // entry looked up for this element's id, or MathUtil.NONE if there is none
    private Object valueCache = null;
    /**
     * valueCache has three states: null means not looked up yet, MathUtil.NONE means looked up
     * with no entry, and anything else is the entry found. So limitValues is queried at most once
     * per use of this instance. Without a limitValues table the answer is false and the cache is
     * left unchanged.
     */
    final boolean isCached() {
        if (docContext.limitValues != null) {
            if (valueCache != null) {
                if (valueCache != MathUtil.NONE) {
                    return true;
                }
            } else {
                if ((valueCache 
                         = docContext.limitValues.get(nodeId)) != null) {
                    return true;
                } 
                valueCache = MathUtil.NONE;
            }
        }
        return false;
    }

    /** 
     * Registers this GenElement with the entry of the given name.
     */
    public final void applyStyle(String name) 
                                 throws GeneratorException {
        // The binding looks up the entry for the name and registers this element with it.
        docContext.getLimitByName(name)
                  .register(this);
    }

    /**
     * Shares the valueCache lookup with isCached. An entry is either an IdRegistry array for
     * several styles or a single IdRegistry, and a style matches by equal name.
     */
    public final boolean hasStyle(String name) {
        if (docContext.limitValues != null) {
            if (valueCache != null) {
                if (valueCache == MathUtil.NONE) {
                    return false;
                }
            } else {
                if ((valueCache = docContext.limitValues.get(nodeId)) == null) {
                    // no entry for this element
                    valueCache = MathUtil.NONE;
                    return false;
                }
            }
            // got at least one style for this element
            if (valueCache instanceof IdRegistry[]) {
                // element has multiple styles
                IdRegistry[] styles = (IdRegistry[]) valueCache;
                for (int i = 0, len = styles.length; i < len; i++) {
                    IdRegistry style;
                    if ((style = styles[i]).name.equals(name)) {
                        return true;
                    }
                }
            } else {
                // element has only one style
                if (((IdRegistry) valueCache).name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Function Registry support
    static void registerProperties(FunctionRegistry registry) {
        // Element Properties
        registry.declareProperties(FunctionGroups.GENERATOR, GOMElement.CLASS, new PropertyDef[] {
            new PropertyDef("name",
                            ValueTypes.STRING,
                            new ElementNameGetter()),
            new PropertyDef("id",
                            ValueTypes.OBJECT,
                            new ElementIdGetter()),
            new PropertyDef("valueType",
                            ValueTypes.STRING,
                            new ElementValueTypeGetter()),
            new PropertyDef("physicalType",
                            ValueTypes.STRING,
                            new ElementPhysicalTypeGetter()),
            new PropertyDef("multiValued",
                            ValueTypes.BOOLEAN,
                            new ElementMultiValuedGetter()),
            new PropertyDef("value",
                            ValueTypes.OBJECT,
                            new ElementValueGetter()),
            new PropertyDef("values",
                            ValueTypes.OBJECT_ARRAY,
                            new ElementValuesGetter()),
            new PropertyDef("fullValue",
                            ValueTypes.OBJECT,
                            new ElementFullValueGetter()),
            new PropertyDef("hasImage",
                            ValueTypes.BOOLEAN,
                            new ElementHasImageGetter()),
            new PropertyDef("elementType",
                            GOMElementType.CLASS,
                            new ElementTypeGetter()),
            new PropertyDef("parent",
                            GOMElement.CLASS,
                            new ElementParentGetter()),
            new PropertyDef("ancestors",
                            GOMElement.ARRAY,
                            new ElementAncestorsGetter()),
            new PropertyDef("predecessor",
                            GOMElement.CLASS,
                            new ElementPredecessorGetter()),
            new PropertyDef("predecessors",
                            GOMElement.ARRAY,
                            new ElementPredecessorsGetter()),
            new PropertyDef("dsmElement",
                            DSMElement.selfClass,
                            new DsmElementGetter()),
            new PropertyDef("exceedsDemoLimits",
                            ValueTypes.BOOLEAN,
                            new ExceedsDemoLimitsGetter())
        });
        // Image Area Rect
        registry.declareProperties(FunctionGroups.GENERATOR, ImageAreaRect.CLASS, new PropertyDef[] {
            new PropertyDef("height",
                            ValueTypes.INTEGER,
                            new AreaHeightGetter()),
            new PropertyDef("width",
                            ValueTypes.INTEGER,
                            new AreaWidthGetter()),
            new PropertyDef("x",
                            ValueTypes.INTEGER,
                            new AreaXGetter()),
            new PropertyDef("y",
                            ValueTypes.INTEGER,
                            new AreaYGetter()),
        });
    }
}
