package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.core.generator.GeneratorTypes;
import xyz.sellevia.util.IntHashMap;

/**
 * Abstract base of schema elements. Natural ordering (compareTo) is by global name; DISPLAY_ORDER
 * sorts primary elements first, then by display name.
 */
public abstract class Element2
    implements Comparable,GOMElementType
{
    /**
     * Shared zero-length array, returned by the default getBaseTypes.
     */
    public static final Element2[] EMPTY_ELEMENTS = new Element2[0];

    /**
     * One mutable list shared by every element and returned by several default getters. Callers
     * must not add to it, or every element would see the change.
     */
    final static List EMPTY_LIST = new ArrayList();
    /**
     * Comparator for display sorting; it does not match the global-name order of compareTo.
     */
    public final static Comparator DISPLAY_ORDER = new ElementComparator();
    
    /**
     * One-element array holding this instance, built once per element so it need not be allocated
     * on each use.
     */
    public Element2[] selfArray = { this };
    

    protected DsmSchema scope;
    
    /**
     * Used as the key when an element is stored in an xref table by writeBody.
     */
    int index;

    /**
     * Stays null unless a subclass sets it; getName and getPrintName then return null.
     */
    protected String name = null;

    /**
     * Must be set before elements are compared or sorted, because compareGlobalName dereferences
     * it.
     */
    protected String globalName = null;

    /**
     * Internal base constructor; accepts parent scope reference and element index.
     */
    Element2(DsmSchema scope, int index)
    {
        this.scope = scope;
        this.index = index;
    }

    /**
     * Returns the parent scope for this element.
     */
    public final DsmSchema getScope()
    {
        return scope;
    }

    /**
     * Returns the DSMType descriptor for this element's parent scope.
     */
    public final DSMType getDsmType()
    {
        return scope.dsmType;
    }

    public final int getIndex()
    {
        return index;
    }

    /**
     * Returns immediate definition name, if any.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the global name of this element.
     */
    public String getGlobalName()
    {
        return globalName;
    }

    /**
     * Builds the display name of this element.
     */
    public abstract String buildDisplayName(boolean compressed);

    /**
     * Always the compressed form, so it equals toString.
     */
    public final String getDisplayName()
    {
        return buildDisplayName(true);
    }

    /**
     * Returns the print name of this element; the name by default.
     */
    public String getPrintName()
    {
        return getName();
    }

    /**
     * Indicates whether this element is visible.
     */
    public boolean isVisible()
    {
        return true;
    }

    /**
     * Returns true if this element is local.
     */
    public boolean isLocal()
    {
        return false;
    }

    /**
     * Returns true if this element is abstract.
     */
    public boolean isAbstract()
    {
        return false;
    }

    /**
     * Returns true if this element is expandable.
     */
    public boolean isExpandable()
    {
        return false;
    }

    /**
     * Returns true if this element is synthetic.
     */
    public boolean isSynthetic()
    {
        return false;
    }

    /**
     * Returns true if this element is primary.
     */
    public boolean isPrimary()
    {
        return false;
    }

    /**
     * Returns true if this element is hidden.
     */
    public boolean isHidden()
    {
        return false;
    }

    /**
     * Returns the DSM element type, or <tt>null</tt> if there is none.
     */
    public DSMElementType getDSMElementType()
    {
        return null;
    }

    /**
     * Returns the direct base types; none by default.
     */
    public GOMElementType[] getBaseTypes()
    {
        return EMPTY_ELEMENTS;
    }

    /**
     * Describes the relation between the two given elements.
     */
    public abstract String describeRelation(Element2 self, Element2 anchor);

    public String getSmallIconName()
    {
        return null;
    }

    public String getBigIconName()
    {
        return null;
    }

    /**
     * Final, so the display sort in ElementComparator always sees the compressed display name.
     */
    public final String toString()
    {
        return buildDisplayName(true);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // ABSTRACT OPERATIONS
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if this element accepts the given generator element.
     */
    abstract boolean accepts(GenElement child)
        throws DSMException;

    /**
     * Resolves the given generator element to an element, or <tt>null</tt>.
     */
    public abstract Element2 resolve(GenElement elem)
        throws DSMException;
    
    /**
     * Returns true if this element is marked static.
     */
    public boolean isStatic()
    {
        return false;
    }
    
    public AttributeMap getModifiers()
    {
        return AttributeMap.EMPTY_MAP;
    }

    /**
     * Returns a list of zero or more element definitions
     * contained directly within this element.
     */
    public List getChildren()
    {
        // The default is one empty list shared by all elements, not a per-element list.
        return AttributeDef.EMPTY_CHILDREN;
    }
    
    public boolean hasAttrDef(String attrName)
    {
        return false;
    }

    /**
     * Returns the attribute definition of the given name, or <tt>null</tt>.
     */
    public AttributeDef getAttribute(String attrName)
    {
        return null;
    }

    /**
     * Returns true if this element is a container.
     */
    public boolean isContainer()
    {
        return false;
    }
    
    /**
     * Returns true if this element is generic.
     */
    public boolean isGeneric()
    {
        return false;
    }
    
    /**
     * Returns the references of this element.
     */
    Collection getReferences()
    {
        // Shared empty collection; callers must not modify it.
        return ElementEntry.EMPTY_LIST;
    }

    /**
     * Returns the member of the given name, or <tt>null</tt>.
     */
    ElementEntry findMember(String name)
    {
        return null;
    }

    /**
     * Returns a list of zero or more member declarations.
     */
    public List getMembers(boolean scoped)
    {
        return EMPTY_LIST;
    }

    /**
     * Returns a filtered list of zero or more member declarations.
     */
    public List getMembersFiltered(boolean reversed, boolean scoped)
    {
        return EMPTY_LIST;
    }
    
    /**
     * Writes the content of this element into the given table.
     */
    public void writeContent(IntHashMap xrefTable, boolean fullName)
    {
    }
    
    /**
     * Returns true if this element is declared as an interface.
     */
    public boolean isInterface()
    {
        return false;
    }

    /**
     * Returns true if this element is a prototype.
     */
    public boolean isEnum()
    {
        return false;
    }

    /**
     * Returns the element type of the given name, or <tt>null</tt> if this element
     * does not define a type with the given name as an immediate child.
     */
    public SchemaElementType findChildType(String name)
    {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // TYPE RELATIONSHIPS
    //
    ////////////////////////////////////////////////////////////////////////////

    public boolean hasChildType(Element2 elem)
    {
        return false;
    }

    public boolean isSupertypeOf(Element2 elem)
    {
        return false;
    }

    public boolean isCompatibleWith(Element2 elem)
    {
        return false;
    }

    public boolean isTypeElement()
    {
        return false;
    }

    public boolean isCoveredBy(Element2 elem)
    {
        return false;
    }

    public boolean isDirectHeirOf(Element2 elem)
    {
        return false;
    }

    public boolean isBaseOf(Element2 elem)
    {
        return false;
    }

    public boolean isHeirOf(Element2 elem)
    {
        return false;
    }

    public boolean isAccessibleFrom(Element2 elem)
    {
        return false;
    }

    /**
     * Returns true if <tt>elem</tt> is identical to this element.
     */
    public boolean isSameElement(Element2 elem)
    {
        // Identity only; equal names or indexes do not count.
        if (elem == this)
        {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // TYPE INFORMATION
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the field declarations of this element.
     */
    public SchemaElementType[] getFields()
    {
        return SchemaElementType.EMPTY;
    }

    /**
     * Returns true if this type is mutable.
     */
    public boolean isMutable()
    {
        return false;
    }

    /**
     * Returns a new list of the direct dependencies of this element.
     */
    public List getDependencies()
    {
        // A new list on each call, so callers may modify it, unlike EMPTY_LIST.
        return new ArrayList();
    }

    /**
     * Returns the effective visibility of this element.
     * The default implementation returns
     * {@link ValueSpec#UNTYPED ValueSpec.UNTYPED}.
     */
    public ValueSpec getVisibility()
    {
        return ValueSpec.UNTYPED;
    }

    // -- method profiles --

    /**
     * Returns the arity of this element; 1 by default.
     */
    public int getArity()
    {
        return 1;
    }

    /**
     * Returns true if this is a variable-argument method or constructor.
     */
    public boolean isVarargs()
    {
        return false;
    }

    // -- documentation --

    /**
     * Returns the documentation object associated with this element,
     * or <tt>null</tt>.
     */
    public AttributeCalculator getDocumentation()
    {
        return null;
    }

    // -- static scope delegation --

    /**
     * Returns true if the parent scope is a static scope.
     */
    public final boolean isStaticScope()
    {
        // Reads the scope's customAllowed flag; the scope must not be null.
        return scope.customAllowed;
    }

    public Iterator iterateChildren(Element2 blocker)
    {
        return ValueKey.EMPTY_ITERATOR;
    }

    public boolean matchesName(List path, String memberName)
    {
        return false;
    }

    public List getSubElements(boolean expand, boolean removeInherited)
    {
        return EMPTY_LIST;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // WRITER OPERATIONS
    //
    ///////////////////////////////////////////////////////////////////////////

    public void writeTo(IntHashMap xrefMap, boolean immutable, boolean children)
    {
        // The body is written first, so the slot 0 handling below always has the last word over
        // anything writeBody put there.
        this.writeBody(xrefMap, immutable);

        // With children, slot 0 is set only for a static scope. Without children, slot 0 is always
        // cleared, whatever the body wrote.
        if (children)
        {
            // slot 0 holds the global element of a static scope
            if (scope.customAllowed)
            {
                xrefMap.put(0, scope.getGlobalElement());
            }
        }
        else
        {
            xrefMap.remove(0);
        }
    }

    public void writeBody(IntHashMap xrefMap, boolean excluded)
    {
    }

    public boolean isSameAs(Element2 elem, boolean immutable)
    {
        return false;
    }

    public boolean writeIfNeeded(IntHashMap xrefTable, boolean immutable)
    {
        return false;
    }

    public boolean matchesAny(Element2[] elements, IntHashMap index)
    {
        return false;
    }

    /**
     * Returns the size of <tt>list</tt>.
     */
    public int countMatches(Element2[] elements, List list, IntHashMap xrefMap)
    {
        // Only the list is used; a null list throws NullPointerException.
        return list.size();
    }

    /**
     * Returns true if this is a sealed interface or type element.
     */
    public boolean isSealed()
    {
        return false;
    }

    List filterList(List elemList)
    {
        return elemList;
    }

    public List mapList(List elemList)
    {
        return elemList;
    }

    /**
     * Returns a new list of child definitions.
     */
    public List getAllChildren()
    {
        // A new list on each call, so callers may modify it.
        return new ArrayList();
    }

    /**
     * Returns true on the first scope that is this element, or one this element is a base of or an
     * heir of. An empty array gives false.
     */
    final boolean isRelatedTo(Element2[] scopes)
    {
        for (Element2 elem : scopes)
        {
            if (this == elem ||
                isBaseOf(elem) ||
                isHeirOf(elem))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isFinal()
    {
        return false;
    }

    /**
     * Returns true if this element is directly accessible from <tt>elem</tt>.
     */
    public boolean canInline(Element2 elem)
    {
        return false;
    }

    public List getNestedElements(boolean filterClosures)
    {
        return EMPTY_LIST;
    }

    /**
     * Returns true if this element is ordered.
     */
    public boolean isOrdered()
    {
        return false;
    }

    /**
     * Returns true if this element has reverse ordering.
     */
    public boolean isReversed()
    {
        return false;
    }

    /**
     * Adds a node range for this element to the traversal.
     */
    public void emitTemplate(TemplateTraversal q, TemplateNode self)
    {
        String path = getGlobalName();
        String name = getName();

        // isOrdered takes precedence. Ordered gives -1, reversed-only gives 1, neither gives 0.
        int reversed = isOrdered()? -1 : (isReversed()? 1 : 0);
        q.addNodeRange(self, path, name, reversed);
    }

    public void emitQuery(TemplateTraversal g, FlexQuery q)
    {
        String path = getGlobalName();
        String name = getName();

        // Same flag rule as emitTemplate: ordered -1, reversed 1, otherwise 0.
        int reversed = isOrdered()? -1 : (isReversed()? 1 : 0);
        g.addQueryRange(q, path, name, reversed);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // STATIC OPERATIONS
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Registers property handlers for GOMElementType descriptors.
     */
    public static void registerProperties(FunctionRegistry registry)
    {
        // Seven string or boolean properties, each bound to a handler that reads the matching
        // getter of GOMElementType.
        registry.declareProperties(GeneratorTypes.ELEMENT, GOMElementType.CLASS, new PropertyDef[]
        {
            new PropertyDef("name", ValueTypes.STRING, new NameHandler()),
            new PropertyDef("local", ValueTypes.BOOLEAN, new LocalHandler()),
            new PropertyDef("globalName", ValueTypes.STRING, new GlobalNameHandler()),
            new PropertyDef("displayName", ValueTypes.STRING, new DisplayNameHandler()),
            new PropertyDef("printName", ValueTypes.STRING, new PrintNameHandler()),
            new PropertyDef("bigIconName", ValueTypes.STRING, new BigIconHandler()),
            new PropertyDef("smallIconName", ValueTypes.STRING, new SmallIconHandler()),
        });
    }

    /**
     * Throws ClassCastException if the argument is not an Element2.
     */
    public int compareTo(Object element)
    {
        return compareGlobalName((Element2)element);
    }

    public final int compareGlobalName(Element2 element)
    {
        // Case-sensitive. Throws NullPointerException if either global name is null.
        return this.globalName.compareTo(element.globalName);
    }
}
