/*
 * Repeating section that says which attributes are iterated, how they are sorted and how they are
 * filtered. The scope selects the source: 0 enumerated attributes, 1 a listed set, 2 a listed set
 * plus enumerated ones, 3 the values of one attribute, 4 the values of the current attribute.
 * Listed names live in attrNames, with resolved AttributeDef objects at the same index in
 * attrRefs, while scope 3 uses the attrName and attrRef pair. readProperty and writeAttributes map
 * these fields to and from the template text, isContainer re-resolves names against the context
 * element, and handleEvent reports attribute references and expression matches to traversals.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.StringUtil;

public class SortSpec extends RepeatingSection
{
    /**
     * Scope 0 to 4, as labelled in getTypeName. readProperty maps read values 9 and 10 to 0 and 2.
     */
    protected int scope = 0;

    /**
     * Same length and order as attrNames. An entry is null when the attribute is inline or has no
     * match in the context.
     */
    private ArrayList attrRefs = new ArrayList();

    private ArrayList attrNames = new ArrayList();

    /**
     * Default true. It is written as EXCL_PASSED only for scope 0 and only when false.
     */
    private boolean exclPassed = true;

    private boolean onlyUnknown = false;

    /**
     * Resolved form of attrName, used by scope 3. It is null when there is no context or no
     * matching attribute.
     */
    private AttributeDef attrRef = null;

    private String attrName = null;

    /**
     * 0 means unsorted, 4 sorted by sortingExpr, 5 by name and 6 by value, matching the flags that
     * writeAttributes emits.
     */
    protected int sortingMode = 0;

    protected TemplateQuery sortingExpr = new TemplateQuery(this, "Sorting Key Expression", ValueTypes.STRING, true);

    private boolean reverse = false;

    protected TemplateQuery filterExpr = new TemplateQuery(this, "Filter Expression", ValueTypes.BOOLEAN);


    public SortSpec()
    {

    }

    private SortSpec(SortSpec source)
    {
        super(source);

        scope = source.scope;
        // These are shallow clones: the copy gets its own lists but shares the AttributeDef
        // objects.
        attrRefs = (ArrayList)source.attrRefs.clone();
        attrNames = (ArrayList)source.attrNames.clone();
        exclPassed = source.exclPassed;
        onlyUnknown = source.onlyUnknown;
        attrRef = source.attrRef;
        attrName = source.attrName;
        sortingMode = source.sortingMode;
        // Queries are rebuilt bound to the new element rather than shared.
        sortingExpr = new TemplateQuery(this, source.sortingExpr);
        reverse = source.reverse;
        filterExpr = new TemplateQuery(this, source.filterExpr);
    }


    @Override
    protected final GroupElement createBody()
    {
        return new SortSpecCursor(this);
    }


    public final int getScope()
    {
        return scope;
    }

    public final void setScope(int scope)
    {
        this.scope = scope;
    }


    public final AttributeDef getAttrRef()
    {
        return attrRef;
    }

    public final void setAttrRef(AttributeDef attr)
    {
        this.attrRef = attr;
        // Keeps the name in step with the reference; passing null clears both.
        this.attrName = (attr != null) ? attr.getName() : null;
    }


    public final String getAttrName()
    {
        // Prefers the live name of the resolved attribute over the stored string.
        return (attrRef != null) ? attrRef.getName() : attrName;
    }


    public final void setAttrName(String attrName)
    {
        // The reference is dropped and stays null until isContainer or readProperty resolves the
        // name against a context.
        this.attrRef = null;
        this.attrName = attrName;
    }


    /**
     * Returns the live list. getTypeName and handleEvent index it by positions in the name list,
     * so both lists must keep the same length.
     */
    public final List getAttrRefList()
    {
        return attrRefs;
    }

    public final List getAttrNameList()
    {
        return attrNames;
    }

    /**
     * Rebuilds both lists from attrList when it differs and reports whether it did. A size change
     * always counts as a difference. Otherwise entries are compared from the last index down,
     * inline attributes by name and others by identity with the stored reference, and the first
     * mismatch triggers the rebuild. Example: stored names a and b with a new list of three
     * attributes returns true and stores three entries.
     */
    public final boolean updateAttrRefs(List attrList)
    {
        boolean changed = false;
        int size = attrList.size();

        if (attrNames.size() == size)
        {
            for (int i = size; --i >= 0;)
            {
                AttributeDef attr = (AttributeDef)attrList.get(i);

                if (attr.isInline())
                {
                    if (attr.getName().equals(attrNames.get(i)))
                    {
                        continue;
                    }
                }
                else
                {
                    if (attr == attrRefs.get(i))
                    {
                        continue;
                    }
                }

                changed = true;

                break;
            }
        }
        else
        {
            changed = true;
        }

        if (changed == true)
        {
            attrNames.clear();
            attrRefs.clear();

            Iterator it = attrList.iterator();
            AttributeDef attr;

            while (it.hasNext())
            {
                attr = (AttributeDef)it.next();

                attrNames.add(attr.getName());

                // Inline attributes are kept by name only
                attrRefs.add((attr.isInline()) ? null : attr);
            }
        }

        return changed;
    }


    public final boolean isExclPassed()
    {
        return exclPassed;
    }

    public final void setExclPassed(boolean value)
    {
        exclPassed = value;
    }

    public final boolean isOnlyUnknown()
    {
        return onlyUnknown;
    }

    public final void setOnlyUnknown(boolean value)
    {
        onlyUnknown = value;
    }

    public final int getSortingModeValue()
    {
        return sortingMode;
    }

    public final void setSortingModeValue(int value)
    {
        sortingMode = value;
    }

    public final TemplateQuery getSortingExpr()
    {
        return sortingExpr;
    }

    public final boolean isReverse()
    {
        return reverse;
    }

    public final void setReverse(boolean value)
    {
        reverse = value;
    }

    public final TemplateQuery getFilterExpr()
    {
        return filterExpr;
    }


    /**
     * Kind 9 and type 4 are fixed for every sort specification.
     */
    @Override
    public final int getKind()
    {
        return 9;
    }


    @Override
    protected final String getTypeName()
    {
        String typeName;

        switch (scope)
        {
            case 0:

                typeName = "<enumerated attributes>";

                break;

            case 1:

                StringBuffer buffer = new StringBuffer();

                // With a description or an element type, at most two names are shown; otherwise
                // all of them are.
                int limit = (description.length() > 0 || elementType != null) ? 2 : Integer.MAX_VALUE;
                int index = 0;
                int size = attrNames.size();
                String name;
                AttributeDef attr;

                // i and index advance together, so index ends as the number of names written.
                for (int i = 0; i < size && index < limit; i++, index++)
                {
                    // Resolved attributes show their display name, and unresolved ones show the
                    // stored name.
                    if ((attr = (AttributeDef)attrRefs.get(i)) != null)
                    {
                        name = attr.getDisplayName();
                    }
                    else
                    {
                        name = (String)attrNames.get(i);
                    }

                    if (index > 0)
                    {
                        buffer.append(", ");
                    }

                    buffer.append('\'').append(name).append('\'');
                }

                if (index > 0)
                {
                    // Leftover names are marked with ', ...'. For example, names x, y and z with a
                    // description give 'x', 'y', ...
                    if (index < size)
                    {
                        buffer.append(", ...");
                    }

                    typeName = buffer.toString();
                }
                else
                {
                    // An empty list gives ???.
                    typeName = "???";
                }

                break;

            case 2:

                buffer = new StringBuffer();

                index = 0;
                size = attrNames.size();

                // Scope 2 always shows at most two names, followed by the enumerated suffix.
                for (int i = 0; i < size && index < 2; i++, index++)
                {
                    if ((attr = (AttributeDef)attrRefs.get(i)) != null)
                    {
                        name = attr.getDisplayName();
                    }
                    else
                    {
                        name = (String)attrNames.get(i);
                    }

                    if (index > 0)
                    {
                        buffer.append(", ");
                    }

                    buffer.append('\'').append(name).append('\'');
                }

                if (index > 0)
                {
                    if (index < size)
                    {
                        buffer.append(", ...");
                    }
                }
                else
                {
                    buffer.append("???");
                }

                buffer.append(" + <enumerated attributes>");

                typeName = buffer.toString();

                break;

            case 3:

                buffer = new StringBuffer();

                buffer.append("values of ");

                // Only the resolved attribute is shown, so a stored but unresolved attrName also
                // gives ???.
                if (attrRef != null)
                {
                    buffer.append('\'').append(attrRef.getDisplayName()).append('\'');
                }
                else
                {
                    buffer.append("???");
                }

                typeName = buffer.toString();

                break;

            case 4:

                typeName = "<values of current attribute>";

                break;

            default:

                // Other scopes add nothing to the base type name.
                typeName = null;
        }

        if (typeName != null)
        {
            // Example: scope 4 gives the base name followed by ' by <values of current
            // attribute>'.
            return StringUtil.format("%1% by %2%", super.getTypeName(), typeName);
        }

        return super.getTypeName();
    }


    @Override
    public final int getType()
    {
        return 4;
    }


    @Override
    public final TemplateElement copy()
    {
        return new SortSpec(this);
    }


    /**
     * Re-resolves attrName and every listed name through the context element and stores the
     * results; without a context, all references are cleared. The result reports only changes
     * relevant to the scope: listChanged for scopes 1 and 2, attrChanged for scope 3, and false
     * for any other scope, even when references changed.
     */
    @Override
    public final boolean isContainer()
    {
        boolean attrChanged = false;
        boolean listChanged = false;

        {
            Element2 context;

            if ((context = getContext()) != null)
            {
                AttributeDef attr = context.getAttribute(attrName);

                if (attrRef != attr)
                {
                    attrRef = attr;

                    attrChanged = true;
                }

                // Each entry is replaced by whatever context.getAttribute returns for the name at
                // the same index.
                for (int i = attrRefs.size(); --i >= 0;)
                {
                    attr = context.getAttribute((String)attrNames.get(i));

                    if (attrRefs.get(i) != attr)
                    {
                        attrRefs.set(i, attr);

                        listChanged = true;
                    }
                }
            }
            else
            {
                if (attrRef != null)
                {
                    attrRef = null;

                    attrChanged = true;
                }

                for (int i = attrRefs.size(); --i >= 0;)
                {
                    if (attrRefs.get(i) != null)
                    {
                        attrRefs.set(i, null);

                        listChanged = true;
                    }
                }
            }
        }

        // Report only changes that matter for the current scope
        switch (scope)
        {
            case 1:
            case 2:

                return listChanged;

            case 3:

                return attrChanged;
        }

        return false;
    }


    @Override
    public final boolean readProperty(int prop, TemplateParser parser)
        throws IOException, TemplateException
    {
        Element2 context;

        switch (prop)
        {
            // The read names are appended to the existing lists. Each is resolved when a context
            // exists and stored as null otherwise, which keeps both lists the same length.
            case -1474683348:

                if ((context = getContext()) != null)
                {
                    for (String name : parser.readStringList())
                    {
                        attrNames.add(name);
                        attrRefs.add(context.getAttribute(name));
                    }
                }
                else
                {
                    for (String name : parser.readStringList())
                    {
                        attrNames.add(name);
                        attrRefs.add(null);
                    }
                }

                return true;

            case 78726708:

                // The read value is an index into Constants.attrSelectionModes, the same table
                // writeAttributes uses.
                scope = parser.readEnum(Constants.attrSelectionModes);

                // Values 9 and 10 are mapped to 0 and 2

                switch (scope)
                {
                    case 9:

                        scope = 0;

                        break;

                    case 10:

                        scope = 2;

                        break;
                }

                return true;

            case 2019825:

                // The single attribute is resolved right away when a context is present.
                attrName = parser.readString();
                context = getContext();
                attrRef = (context != null) ? context.getAttribute(attrName) : null;

                return true;

            case -313257549:

                exclPassed = parser.readBoolean();

                return true;

            case -1185587601:

                onlyUnknown = parser.readBoolean();

                return true;

            case -1852660328:

                // A true flag sets the mode, and false leaves the current mode. Properties are
                // applied in the order read, so the last sorting flag or non-empty expression
                // decides sortingMode.
                if (parser.readBoolean())
                {
                    sortingMode = 5;
                }

                return true;

            case -1590507548:

                if (parser.readBoolean())
                {
                    sortingMode = 6;
                }

                return true;

            case -1828337680:

                parser.readTextBinding(sortingExpr);

                // An empty expression leaves sortingMode unchanged.
                if (sortingExpr.isNotEmpty())
                {
                    sortingMode = 4;
                }

                return true;

            case 1782705783:

                reverse = parser.readBoolean();

                return true;

            case 2073804664:

                parser.readTextBinding(filterExpr);

                return true;
        }

        // Unrecognised ids go to the superclass.
        return super.readProperty(prop, parser);
    }


    @Override
    protected final void writeAttributes(IndentWriter writer)
    {
        super.writeAttributes(writer);

        // SCOPE is always written as an index into Constants.attrSelectionModes, which
        // readProperty maps back.
        writer.writeIndexedAttribute(scope, Constants.attrSelectionModes, "SCOPE");

        switch (scope)
        {
            case 0:

                // Scope 0 writes only flags that differ from their defaults.
                if (exclPassed == false)
                {
                    writer.writeFlagAttribute(exclPassed, "EXCL_PASSED");
                }

                if (onlyUnknown == true)
                {
                    writer.writeFlagAttribute(onlyUnknown, "ONLY_UNKN");
                }

                break;

            case 1:
            case 2:
            {
                // Writes all names on one line separated by semicolons, registering each with the
                // tracker. Names a and b give ATTR_LIST={a;b}, and an empty list gives
                // ATTR_LIST={}.
                String listName = "ATTR_LIST";

                writer.tracker.addDebugEntry(listName);

                StringBuffer buffer = new StringBuffer();

                buffer.append(listName).append("={");

                boolean first = true;

                for (String name : (List<String>)attrNames)
                {
                    if (!first)
                    {
                        buffer.append(';');
                    }
                    else
                    {
                        first = false;
                    }

                    writer.tracker.addDebugEntry(name);

                    buffer.append(name);
                }

                buffer.append('}');

                writer.println(buffer);

                break;
            }

            case 3:

                // ATTR is left out when no name is set.
                if (attrName != null)
                {
                    writer.writeAttribute(attrName, "ATTR");
                }

                break;
        }

        // Each mode writes the attribute that readProperty turns back into the same mode. Mode 4
        // with an empty expression, and mode 0 or any other value, write nothing.
        switch (sortingMode)
        {
            case 0:
            default:


                break;

            case 6:

                writer.writeFlagAttribute(true, "SORTING_BY_VALUE");

                break;

            case 5:

                writer.writeFlagAttribute(true, "SORTING_BY_NAME");

                break;

            case 4:

                if (sortingExpr.isNotEmpty())
                {
                    writer.writeTemplateAttribute(sortingExpr, "SORTING_EXPR");
                }

                break;
        }

        // REVERSE_SCOPE and FILTER are written only when set.
        if (reverse == true)
        {
            writer.writeFlagAttribute(reverse, "REVERSE_SCOPE");
        }

        if (filterExpr.isNotEmpty())
        {
            writer.writeTemplateAttribute(filterExpr, "FILTER");
        }
    }


    @Override
    public final void dispatchMessage(int msgId, Object[] msgArgs)
    {
        super.dispatchMessage(msgId, msgArgs);

        // Message 4 refreshes the attribute references, and the change result is ignored.
        if (msgId == 4)
        {
            isContainer();
        }
    }


    @Override
    protected final boolean handleEvent(TemplateTraversal iterator)
    {
        // Listed kinds go straight to the expression checks, and kind 2 first reports attribute
        // references. Every other kind goes to the superclass without any expression check.
        switch (iterator.kind)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 15:
            case 16:

                break;

            case 2:
            {
                switch (scope)
                {
                    case 1:
                    case 2:
                    {
                        int size = attrRefs.size();
                        AttributeDef attr;

                        for (int i = 0; i < size; i++)
                        {
                            // Resolved attributes are reported by name with index 0, and
                            // unresolved names with -1.
                            if ((attr = (AttributeDef)attrRefs.get(i)) != null)
                            {
                                iterator.addNodeIndexed(this, attr.getName(), 0);
                            }
                            else
                            {
                                iterator.addNodeIndexed(this, (String)attrNames.get(i), -1);
                            }
                        }

                        break;
                    }

                    case 3:

                        // Scope 3 reports its single attribute the same way, and reports nothing
                        // when both attrRef and attrName are null.
                        if (attrRef != null)
                        {
                            iterator.addNodeIndexed(this, attrRef.getName(), 0);
                        }
                        else
                        {
                            if (attrName != null)
                            {
                                iterator.addNodeIndexed(this, attrName, -1);
                            }
                        }
                }

                break;
            }

            default:

                return super.handleEvent(iterator);
        }

        Element2 queryElement;

        queryElement = getContext();

        // sortingExpr is consulted only in mode 4, while filterExpr is always checked. A match by
        // either ends handling with true; otherwise the superclass decides.
        if ((sortingMode != 4 ||
                !sortingExpr.matchEvent(iterator, queryElement)) &&
                !filterExpr.matchEvent(iterator, queryElement))
        {
            return super.handleEvent(iterator);
        }

        return true;
    }
}
