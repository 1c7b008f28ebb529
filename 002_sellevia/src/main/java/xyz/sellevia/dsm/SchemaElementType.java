/*
 * Represents one element type of a schema-based data structure model: it wraps a DSMElementType,
 * registers itself on it as the GOM type, and answers inheritance, containment and matching
 * questions for the generator. Resolution runs in a fixed order. resolveChildren first resolves
 * the bases depth-first (resolveBases, which rejects cycles), then references, then the type's own
 * child entries, and then merges the entries and attributes of each base according to that base's
 * mode. resolveInheritance later rebuilds the entries, adding the bases and heirs of every child.
 * At generation time, accepts and resolve match elements by type identity, inheritance and filter
 * queries, and describe renders an HTML documentation block from the same structures.
 */
package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.EnumerationItem;
import xyz.sellevia.api.dsm.AttributeDefinition;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * <code>Element Type</code> - representation of a data structure
 * <code>Element Type</code> from a data structure model schema.
 *
 */
public class SchemaElementType extends ElementType {
    //----------------------------------------------------------------------------------------------------------------
    static final SchemaElementType[] EMPTY = {};
    //----------------------------------------------------------------------------------------------------------------

    SchemaElementType(
        final DsmSchema scope,
        final int index,
        final DSMElementType type
    ) throws DSMException {
        // The index given to the superclass is the key later used in the visited map of
        // resolveBases and in the container map of buildContainers.
        super(scope, index);
        this.type = type;
        // Registers the back-link that accepts relies on when it casts elemType.getGomType() to
        // SchemaElementType.
        type.setGomType(this);
        this.name = type.getElementName();
        this.globalName = type.getDisplayName();
        this.local = type.isValued();
        this.filterExpression = null;
        if (filterExpression != null)
            if (StringUtil.isBlank(filterExpression))
                filterExpression = null;
            else
                hasFilter = true;
        // Starts from the type's own child definitions; resolveChildren later adds or links the
        // attributes inherited from bases in this same map.
        this.attributes = new AttributeMap(
            this, type.getChildDefinitions());

        // A primary type never starts as topLevel. resolveBases clears the flag on every type
        // named as a base, and isSynthetic reports it, so isHeirOf never treats a type that is
        // still topLevel as a base.
        topLevel = !isPrimary();
        schema = ValueSpec.of(type);
        // The calculated-value attribute is derived from the value spec built on the line before,
        // so the two assignments must stay in this order.
        calcAttribute = schema.createCalcValue(this);
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public final boolean isVisible() {
        // A type is visible only while neither the parent link nor the sibling link has been set.
        return (parent == null && sibling == null);
    }

    @Override
    public final String buildDisplayName(
        final boolean appendMultiplicity
    ) {
        // Uses the type's label when it is non-null and non-empty, and otherwise falls back to the
        // element name. For example, an empty label "" yields the name.
        String s; if ((s = type.getLabel(appendMultiplicity)) != null && s.length() > 0)
            return s;
        return name;
    }

    @Override
    public String getPrintName() {
        // Same fallback rule as buildDisplayName, but it uses the caption instead of the label.
        String s; if ((s = type.getCaption()) != null && s.length() > 0)
            return s;
        return name;
    }

    @Override
    public final boolean isLocal() { return local; }
    @Override
    public final boolean isAbstract() {
        // A null type counts as neither abstract nor expandable; otherwise these follow the
        // container and repeatable properties of the DSM type.
        return (type != null && type.isContainer());
    }
    @Override
    public final boolean isExpandable() {
        return (type != null && type.isRepeatable());
    }
    @Override
    public final boolean isSynthetic() { return topLevel; }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public final DSMElementType getDSMElementType() { return type; }
    /**
     * The bases stay null until resolveBases finds enumerations on the type; hasBases uses that
     * null to tell the cases apart.
     */
    @Override
    public final GOMElementType[] getBaseTypes() { return bases; }
    final boolean hasBases() { return (bases != null); }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    final String describe(final Element2 parent,
                          final Element2 base, final StringBuffer buf,
                          String col1, final String col2, final String col3) {
        // Rows go into buf through appendEntry in the given columns, the table is closed, and the
        // descriptive paragraphs follow. The local name shadows the field of the same name.
        final String name = this.getName();
        // Hidden types are labelled as a union. Other types also get a Display Name row, but only
        // when it differs from the name.
        if (isHidden())
            StringUtil.appendEntry(buf, col1, "Union Type:",
                                        StringUtil.escapeHtml(this.getName()));
        else {
            StringUtil.appendEntry(buf, col1, "Element Type:",
                                        StringUtil.escapeHtml(name));
            final String dn = this.getDisplayName();
            if (!dn.equals(name))
                StringUtil.appendEntry(buf, col1, "Display Name:",
                                            StringUtil.escapeHtml(dn));
        }
        if (this.isAbstract()) StringUtil.appendEntry(buf, col2, "Abstract:", "(see description below)");
        if (this.isLocal()) StringUtil.appendEntry(buf, col2, "Local:", "(see description below)");
        if (this.isLocal()) StringUtil.appendEntry(buf, col1, "Global Name:", this.getGlobalName());

        // A one-slot holder that stays null when there are no bases; the annotation section near
        // the end reads it again.
        final List<SchemaElementType> extList[] = new List[] { null };
        if (bases != null)
            if ((extList[0] = filterList(new ArrayList())).size() > bases.length) {
                StringUtil.appendEntry(buf, col1, "Extends:",
                                            StringUtil.escapeHtml(StringUtil.join(bases, ", ")));
                StringUtil.appendEntry(buf, col1, "All Bases:",
                                            StringUtil.escapeHtml(StringUtil.join(extList[0], ", ")));
            }
            else
                StringUtil.appendEntry(buf, col1, "Extends:",
                                            StringUtil.escapeHtml(StringUtil.join(bases, ", ")));

        final List heirs;
        // Primary types report no heirs. For the others, every heir in scope is listed in display
        // order.
        if (!(heirs = this.isPrimary() ? new ArrayList() : this.getAllChildren()).isEmpty())
            StringUtil.appendEntry(buf, col1, "All Heirs:",
                                        StringUtil.escapeHtml(StringUtil.join(heirs, ", ")));

        // The containment section is built only for non-primary types that the definition marks as
        // having containing types.
        if (!this.isPrimary() && scope.definition.isContainingTypes(name)) {
            final IntHashMap containers = this.buildContainers();
            if (!containers.isEmpty()) {
                final List list; Collections.sort(list = new ArrayList(containers.values()), DISPLAY_ORDER);
                final StringBuffer sb = new StringBuffer();
                for (int i = 0, size = list.size(); i < size; ) {
                    SchemaElementType m; boolean master = true;
                    // A container is greyed out when one of its own direct bases is also a
                    // container of this type; it then only inherits the containment. For example,
                    // if both X and its base Y contain this type, X is grey.
                    if ((m = (SchemaElementType)list.get(i++)).bases != null)
                        for (final GOMElementType containerBase: m.bases)
                            if (containers.containsKey(((SchemaElementType)containerBase).index)) {
                                master = false;
                                break;
                            }
                    if (!master) sb.append("<font color=\"").append("#666666").append("\">");
                    sb.append(StringUtil.escapeHtml(m.toString()));
                    // The separator is written before the closing font tag because i was already
                    // incremented. No comma follows the last item.
                    if (i < size) sb.append(", ");
                    if (!master) sb.append("</font>");
                }
                StringUtil.appendEntry(buf, col1, "Contained in:", sb.toString());
            }
        }

        // The inner braces only scope the locals. The same flag is reported by isEnum.
        if (showReferences) {{
            final List fromList = new ArrayList();
            final StringBuffer sb = new StringBuffer();
            for (final SchemaElementType et: scope.getElementTypes()) {
                SchemaElementType[] refers;
                // Scans every type in scope, first through its value-spec references and then
                // through its attributes. Only attributes the type declares itself (inheritedFrom
                // == et) count, so inherited copies are not listed twice. Attribute hits are
                // written as "Type/@attr".
                if ((refers = et.schema.getReferences()) != null)
                    for (final SchemaElementType ref: refers)
                        if (ref == this) {
                            fromList.add(et.toString());
                            break;
                        }

                for (final AttributeDef ad: (Collection<AttributeDef>)et.attributes.values()) {
                    if (ad.inheritedFrom == et && (refers = ad.getReferences()) != null)
                        for (final SchemaElementType ref: refers)
                            if (ref == this) {
                                // sb is reused as scratch space here and later for the joined
                                // result, so it is reset before each use.
                                sb.setLength(0);
                                fromList.add(
                                    sb.append(et.toString()).append("/@").append(ad.getName()).toString());
                                break;
                            }
                }
            }
            MathUtil.sort(fromList, false);
            sb.setLength(0);
            boolean first = true;
            for (final String et: (List<String>)fromList) {
                if (first) first = false; else sb.append(",<br>");
                // Spaces become non-breaking so that each reference stays on one line; entries are
                // separated by ",<br>".
                sb.append(StringUtil.replaceChar(et, ' ', "&nbsp;"));
            }
            StringUtil.appendEntry(buf, col1, "Referenced from:", sb.toString());
        }}

        // The member entry is passed only when the parent is a visible element; for a missing or
        // hidden parent it is null.
        schema.appendDetails(buf, col1, col2, col3,
            parent == null || parent.isHidden() ? null : parent.findMember(name));
        buf.append("</table>");

        String doc;
        if ((doc = getChildDescription(null)).length() > 0)
            buf.append("<p>").append(doc);

        if (parent != null) {
            final String tip = "<p><u>As child of <code>%1%</code></u>:<p>";
            // A hidden parent is treated as a UnionType. Each member gets its own "As child of"
            // paragraph, but only when that member has child documentation.
            if (parent.isHidden()) {
                final Element2[] members = ((UnionType)parent).getMembers();
                for (int i = 0, length = members.length; i < length; i++)
                    if ((doc = getChildDescription(members[i])).length() > 0) {
                        StringUtil.appendTemplate(buf, tip, members[i].getName());
                        buf.append(doc);
                    }
            } else if ((doc = getChildDescription(parent)).length() > 0) {
                StringUtil.appendTemplate(buf, tip, parent.getName());
                buf.append(doc);
            }
        }

        if (base != null)
            StringUtil.appendTemplate(buf, "<p><u>As referenced Element Type</u>:<p>"
                + "Added as a subtype of base referenced type: <code>%1%</code>", base.getName());

        // Each transitive base collected earlier contributes its own general description as an
        // annotation paragraph.
        if (extList[0] != null) {
            final String tip = "<p><u>Annotation for <code>%1%</code></u>:<p>";
            for (final SchemaElementType extension: extList[0])
                if ((doc = extension.getChildDescription(null)).length() > 0) {
                    StringUtil.appendTemplate(buf, tip, extension.getName());
                    buf.append(doc);
                }
        }

        // Static HTML fragments explain the abstract, local and multi-valued cases after the
        // type-specific text.
        if (isAbstract()) buf.append(PathUrlUtil.readResourceText(
            this.getClass(), "/xyz/sellevia/resources/doc/refs/abstract_et.htm"));
        if (isLocal()) buf.append(PathUrlUtil.readResourceText(
            this.getClass(), "/xyz/sellevia/resources/doc/refs/local_et.htm"));
        if (schema.isMultiValued()) buf.append(PathUrlUtil.readResourceText(
            this.getClass(), "/xyz/sellevia/resources/doc/refs/list_data_types.htm"));

        return StringUtil.removeBetween(buf.toString(), "</dl><p>", "</dl>");
    }

    private String getChildDescription(
        final Element2 owner
    ) {
        // With no owner, the result is the general type documentation. With an owner, it depends
        // on the flags of the owner's entry for this type's name. The result is never null: the
        // empty string is returned instead.
        String doc = null;
        final String nm = this.getName();
        if (owner == null) {
            // The DSM type's name is preferred; the definition's type documentation is used only
            // when that name is null or empty.
            if (type != null) doc = type.getName();
            if (doc == null || doc.length() == 0)
                doc = scope.definition.getTypeDoc(nm);
        }
        else {
            final ElementEntry entry;
            if ((entry = owner.findMember(nm)) != null) {
                // Flag 4 is set by resolveInheritance for types added because they are a base of a
                // declared child. The text then lists the owner's fields that this type is a base
                // of.
                if ((entry.flags & 4) != 0) {{
                    final List children = new ArrayList();
                    for (final SchemaElementType child: owner.getFields())
                        if (this.isBaseOf(child)) children.add(child);
                    Collections.sort(children, DISPLAY_ORDER);
                    doc = StringUtil.substitute(PathUrlUtil.readResourceText(
                        this.getClass(), "/xyz/sellevia/resources/doc/refs/added_as_base_et.htm"),
                        StringUtil.escapeHtml(StringUtil.join(children, ", ")));
                }}
                else if ((entry.flags & 8) != 0) {{
                    final List children = new ArrayList();
                    for (final SchemaElementType child: owner.getFields())
                        if (this.isHeirOf(child)) children.add(child);
                    Collections.sort(children, DISPLAY_ORDER);
                    doc = StringUtil.substitute(PathUrlUtil.readResourceText(
                        this.getClass(), "/xyz/sellevia/resources/doc/refs/added_as_heir_et.htm"),
                        StringUtil.escapeHtml(StringUtil.join(children, ", ")));
                }}
                else {{
                    final StringBuffer buf = new StringBuffer();
                    // A parentElement different from the owner means the entry came from a base.
                    // Flag 2 (set in resolveChildren when the definitions differ) selects the
                    // "Overrides" wording; otherwise the "Inherited" wording is used.
                    if (entry.parentElement != null && entry.parentElement != owner) {
                        final String color = "#006666";
                        final String tip = (entry.flags & 2) != 0
                            ? "Overrides the same child inherited from the base Element Type:"
                                +"<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>"
                            : "Inherited from its base Element Type:"
                                +"<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>";
                        // Walks the owner's transitive bases in filterList order and quotes the
                        // first one that has non-empty child documentation for this name. When
                        // none has, only the parentElement's name is shown.
                        for (final SchemaElementType m: (List<SchemaElementType>)owner.filterList(new ArrayList()))
                            if ((doc = scope.definition.getChildDoc(
                                nm, m)).length() > 0) {
                                StringUtil.appendEntry(buf, tip, color, m.getName());
                                buf.append(doc);
                                break;
                            }
                        if (buf.length() == 0)
                            StringUtil.appendEntry(buf, tip, color, entry.parentElement.getName());
                    }
                    // The entry's definition name takes precedence over the definition's child
                    // documentation.
                    if ((doc = entry.getDefinitionName()) == null || doc.length() == 0)
                        doc = scope.definition.getChildDoc(nm, owner);
                    if (doc.length() > 0) {
                        if (buf.length() > 0) buf.append("<p>");
                        buf.append(doc);
                    }

                    if (entry.getDefinitionValue() != null) {
                        if (buf.length() > 0) buf.append("<p>");
                        // Bit 2 of the definition order tells a fixed value from a default value.
                        buf.append((entry.getDefinitionOrder() & 2) != 0 ?
                            "<i>Has a special Fixed Value (see above).</i>"
                            : "<i>Has a special Default Value (see above).</i>");
                    }

                    doc = buf.toString();
                }}
            }
        }
        return (doc != null ? doc : StringUtil.EMPTY_STRING);
    }

    //----------------------------------------------------------------------------------------------------------------

    /**
     * Returns a small icon file name for this element type.
     * @return a small icon file name for this element type.
     */
    @Override
    public String getSmallIconName() {
        String iconName = null;
        if (StringUtil.isBlank(null))
            iconName = null;

        // A base's icon is used only when one is found: the bases are tried in declared order,
        // recursively, and the first non-null name wins. Without bases the result is null.
        if (bases != null)
            for (final GOMElementType base: bases)
                if ((iconName = ((SchemaElementType)base).getSmallIconName()) != null)
                    break;
        return iconName;
    }

    /**
     * Returns a big icon file name for this element type.
     * @return a big icon file name for this element type.
     */
    @Override
    public String getBigIconName() {
        String iconName = null;
        if (StringUtil.isBlank(null))
            iconName = null;

        if (bases != null)
            for (final GOMElementType base: bases)
                if ((iconName = ((SchemaElementType)base).getBigIconName()) != null)
                    break;
        return iconName;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    boolean accepts(final GenElement elem) throws DSMException {
        // Decision order: an exact type match accepts at once, and so does an element type that is
        // an heir of this one. Otherwise, unless both types are expanded, this type must be an
        // heir of the element's type. Finally the DSM type check and the filter must pass. An
        // element with no type goes straight to the last two checks.
        final DSMElement gomElem = elem.getDSMElement();
        DSMElementType elemType;
        if ((elemType = gomElem.getType()) != null) {
            if (elemType == type)
                return true;
            final SchemaElementType t;
            if ((t = (SchemaElementType)elemType.getGomType())
                .isHeirOf(this))
                return true;
            // expanded is set by markExpanded on bases reached through multiple inheritance. When
            // both types are expanded, two unrelated types can still reach acceptsElement.
            if (!expanded || !t.expanded) {
                if (!isHeirOf(t))
                    return false;
        }   }

        if (!type.acceptsElement(gomElem))
            return false;
        if (hasFilter && !passesFilter(elem.getFlexQuery()))
            return false;

        // Retypes the element on success, so a later call with the same type takes the fast
        // identity path.
        gomElem.setType(type);
        return true;
    }

    private FlexQuery filterQuery;

    private boolean passesFilter(
        final QueryState qs
    ) throws DSMException {
        // The query is compiled on first use and cached in filterQuery. A compile error becomes a
        // DSMException naming the definition, the type and the expression; an evaluation error is
        // wrapped with the type name.
        if (filterExpression != null) {
            if (filterQuery == null) try {
                filterQuery = qs.createQuery(filterExpression, ValueTypes.BOOLEAN);
            } catch (final FlexQueryException e) {
                final String message = StringUtil.format(
                    "Wrong definition of DSM Type '%1%'.\n"
                    +"Invalid expression of element type '%2%' filter:\n"
                    +"\n%3%\n\n%4%", new String[] {scope.definition.getName(),
                    getName(), filterExpression, e.getMessage()});
                throw new DSMException(message);
            }
            boolean ok;
            try {
                ok = qs.matches(filterQuery);
            } catch (final FlexQueryException e) {
                throw new DSMException(e, StringUtil.substitute(
                    "at Filter Expression of Element Type '%1%'", this.getName()));
            }
            if (!ok) return false;
        }
        // Filters are combined along the inheritance chain: every base with its own filter must
        // also pass, recursively. resolveBases copies hasFilter from bases to heirs, which is why
        // accepts reaches this method.
        if (bases != null)
            for (final SchemaElementType base: bases)
                if (base.hasFilter && !base.passesFilter(qs))
                    return false;
        return true;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public Element2 resolve(final GenElement elem) throws DSMException {
        // Returns null rather than throwing when the element is not accepted.
        if (accepts(elem)) return this;
        return null;
    }

    @Override
    public final boolean isInterface() { return childOfOther; }
    @Override
    public final boolean isEnum() { return showReferences; }
    @Override
    public boolean isSealed() {
        // The cycle test runs at most once; its result is cached in cyclic.
        if (!cycleChecked) {
            cyclic = isCyclic(this);
            cycleChecked = true;
        }
        return cyclic;
    }

    /**
     * True when start is reached by walking the bases of this type.
     */
    private boolean isCyclic(final SchemaElementType start) {
        // Iterative depth-first search with an explicit stack. The visited set keeps a base that
        // is shared by several branches (a diamond) from being expanded twice.
        final List pending = new ArrayList();
        final Set visited = new HashSet();
        pending.add(this);
        while (!pending.isEmpty()) {
            final SchemaElementType et = (SchemaElementType)pending.remove(pending.size() - 1);
            if (et.bases != null)
                for (final GOMElementType base: et.bases) {
                    if (base == start)
                        return true;
                    if (base instanceof SchemaElementType && visited.add(base))
                        pending.add(base);
                }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    final List filterList(final List list) {
        // Appends the transitive bases depth-first, skipping any already present. With A's bases
        // [B, C], and both B and C having base D, the result is [B, D, C]: D is added under B and
        // skipped under C.
        if (bases != null)
            for (final SchemaElementType base: bases) {
                if (!list.contains(base)) {
                    list.add(base);
                    base.filterList(list);
        }   }
        return list;
    }

    @Override
    public final List mapList(final List list) {
        // Adds every heir in scope order, without checking what the list already holds.
        for (final SchemaElementType et: scope.getElementTypes())
            if (et.isHeirOf(this))
                list.add(et);
        return list;
    }

    @Override
    public final List getAllChildren() {
        final List list;
        Collections.sort(list = mapList(new ArrayList()), DISPLAY_ORDER);
        return list;
    }

    @Override
    public final boolean isDirectHeirOf(final Element2 elem) {
        if (bases != null)
            for (final GOMElementType base: bases)
                if ((base) == elem)
                    return true;
        return false;
    }

    @Override
    public final boolean isBaseOf(final Element2 elem) {
        return (elem != null && elem.isHeirOf(this));
    }

    // order: [ HeirType.isHeirOf(BaseType) ] == true
    @Override
    public boolean isHeirOf(final Element2 elem) {
        // A synthetic (still topLevel) type is never a base. A primary type counts as a base of
        // any receiver, including itself. Otherwise the check recurses through the bases.
        if (elem == null || elem.isSynthetic())
            return false;

        if (elem.isPrimary())
            return true;

        if (bases != null)
            for (final GOMElementType base: bases)
                if (base == elem || ((Element2)base).isHeirOf(elem))
                    return true;
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public final boolean isFinal() { return expanded; }

    @Override
    public boolean isAccessibleFrom(final Element2 elem) {
        // For a union, the check is delegated with the roles swapped. Otherwise access requires
        // identity or inheritance in either direction.
        if (elem instanceof UnionType)
            return elem.isAccessibleFrom(this);

        if (elem == this || isBaseOf(elem) || isHeirOf(elem))
            return true;
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public List getNestedElements(final boolean includePrimary) {
        final List list = new ArrayList();
        // Primary types are included only when includePrimary is set; other types are included
        // when they are this type, a base or an heir. The result is in display order.
        for (final SchemaElementType et: scope.getElementTypes()) {
            if (et.isPrimary()) {
                if (includePrimary)
                    list.add(et);
            }
            else if (et == this
                || isBaseOf(et)
                || isHeirOf(et))
                list.add(et);
        }
        Collections.sort(list, DISPLAY_ORDER);
        return list;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isSameElement(final Element2 elem) {
        if (elem instanceof UnionType)
            return ((UnionType)elem).overlaps(this);

        // Asymmetric: an heir counts as the same element as its base, but a base does not count as
        // the same as its heir.
        if (elem == this || isHeirOf(elem))
            return true;
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------

    private void markExpanded() {
        // The guard stops the walk at types already marked. Each transitive base of a marked type
        // ends up marked too.
        if (!expanded) {
            expanded = true;
            if (bases != null)
                for (final GOMElementType base: bases)
                    ((SchemaElementType)base).markExpanded();
        }
    }

    /**
     * Resolves the direct bases depth-first. `visited` holds only the types on the current
     * resolution path. A type reached twice through different branches is therefore accepted, but
     * one that reaches itself again is rejected as cyclic. Every later `isHeirOf` and
     * `filterList` recursion relies on this guarantee to terminate.
     */
    private void resolveBases(
        IntHashMap visited
    ) throws DSMException {
        final EnumerationItem[] items;
        // The enumeration items list the base names. Each item's index is kept in baseFlags as the
        // override mode that resolveChildren switches on.
        if ((items = type.getEnumerations()) != null) {
            if (visited == null)
                visited = new IntHashMap();
            visited.put(index, this);
            bases = new SchemaElementType[items.length];
            baseFlags = new int[items.length];
            for (int i = 0, length = items.length; i < length; i++) {
                final EnumerationItem item = items[i];
                final String base = item.getName();
                final int overrideMode = item.getIndex();
                final SchemaElementType m;
                if ((m = scope.findByGlobalName(base)) == null) {
                    final String msg = StringUtil.fillTemplate(
                        "Unknown base Element Type '%1%' in definition of Element Type '%2%'",
                        base, getGlobalName());
                    throw scope.newInvalidDefinitionError(msg);
                }
                if (visited.containsKey(m.index)) {
                    final String msg = StringUtil.substitute(
                        "Element Type '%1%' is involved in cyclic inheritance",
                        m.getGlobalName());
                    throw scope.newInvalidDefinitionError(msg);
                }
                // Being named as a base clears topLevel, so the type stops being synthetic and
                // isHeirOf may accept it as a base.
                m.topLevel = false;
                if (!m.basesResolved)
                    m.resolveBases(visited);
                // When a type has more than one direct base, each base and all of its ancestors
                // are marked expanded. This relaxes the heir check in accepts.
                if (length > 1)
                    m.markExpanded();
                // Propagates the filter flag from base to heir so that accepts calls passesFilter,
                // which then checks the bases' filters.
                if (m.hasFilter)
                    hasFilter = true;
                bases[i] = m;
                baseFlags[i] = overrideMode;
            }
            visited.remove(index);
        }
        // Set even when there are no enumerations, so resolveChildren does not resolve the bases
        // again.
        basesResolved = true;
    }

    void resolveChildren() throws DSMException {
        // Idempotent. The bases must be resolved before the merge loop below reads bases and
        // baseFlags.
        if (childrenResolved) return;
        if (!basesResolved) resolveBases(null);
        schema.resolveReferences(scope);
        for (final AttributeDef attr: (Collection<AttributeDef>)attributes.values())
            attr.resolveReferences(scope);

        final AttributeDefinition[] cds;
        if ((cds = type.getAttributeDefinitions()) != null)
            for (final AttributeDefinition cd: cds) {
                final String designation;
                // The child definition's description is looked up as a global type name. Entries
                // are keyed by the child's short name, so a later definition with the same name
                // replaces an earlier one.
                if ((designation = cd.getDescription()) != null) {
                    final SchemaElementType m;
                    if ((m = scope.findByGlobalName(designation)) == null) {
                        throw scope.newInvalidDefinitionError(
                            StringUtil.fillTemplate("Element Type '%1%' contains unknown child '%2%'",
                                globalName, designation));
                    }
                    final ElementEntry entry = new ElementEntry(cd, m, this);
                    entries.put(m.getName(), entry);
                    // Marks types used as children of another type; isInterface reports this flag.
                    if (m != this)
                        m.childOfOther = true;
                }
            }

        for (int i = 0, length = (bases != null ? bases.length : 0); i < length; i++) {
            final SchemaElementType base;
            // The base is resolved recursively first so that its entries and attributes are
            // complete before they are merged.
            if (!(base = bases[i]).childrenResolved)
                base.resolveChildren();
            final HashMap setEntries;
            final AttributeMap setAttrs;
            setEntries = base.entries;
            setAttrs = base.attributes;
            switch (baseFlags[i]) {
                // Mode 0 copies base entries missing here. For an entry naming the same element,
                // it takes the base's parentElement and sets flag 1 when the definitions match.
                // Otherwise it sets flag 2 (override), unless flag 1 is already set. An entry with
                // the same name but a different element keeps its own data.
                case 0:
                    for (final Iterator iter = setEntries.values().iterator(); iter.hasNext();) {
                        final ElementEntry ie = (ElementEntry)iter.next();
                        final SchemaElementType m; final String nm;
                        nm = (m = ie.element).getName();
                        ElementEntry entry;
                        if ((entry = (ElementEntry)entries.get(nm)) == null) {
                            entry = new ElementEntry(ie);
                            entries.put(nm, entry);
                            entry.addValues(ie.values);
                            continue;
                        }
                        if (entry.element == m) {
                            entry.parentElement = ie.parentElement;
                            if (entry.sameDefinition(ie))
                                entry.flags |= 1;
                            else {
                                if (entry.hasNoDefinition())
                                    entry.addValues(ie.values);
                                if ((entry.flags & 1) == 0)
                                    entry.flags |= 2;
                            }
                        }
                    }
                    // Base attributes missing here are copied. For a matching attribute, the
                    // base's origin is adopted when the definitions are shared; otherwise the base
                    // attribute is recorded as an overrider.
                    for (final AttributeDef entry: (Collection<AttributeDef>)setAttrs.values()) {
                        final AttributeDef attr;
                        if ((attr = attributes.getAttributeDef(entry.getName())) == null) {
                            final AttributeDef a = new AttributeDef(entry);
                            attributes.putAttributeDef(a);
                            continue;
                        }
                        if (attr.sharesDefinition(entry))
                            attr.inheritedFrom = entry.inheritedFrom;
                        else
                            attr.addOverrider(entry);
                    }
                    break;
                // Mode 1 adds nothing new. It only links the entries and attributes already
                // declared here to their counterparts in the base.
                case 1:
                    for (final Iterator iter = entries.values().iterator(); iter.hasNext();) {
                        final ElementEntry entry = (ElementEntry)iter.next();
                        final Element2 e;
                        e = (entry).element;
                        final ElementEntry ie;
                        if ((ie = (ElementEntry)setEntries.get(e.getName())) != null && ie.element == e) {
                            entry.parentElement = ie.parentElement;
                            if ((entry.flags & 1) == 0)
                                entry.flags |= 2;
                        }
                    }
                    for (final AttributeDef a: (Collection<AttributeDef>)attributes.values()) {
                        final AttributeDef ia;
                        if ((ia = setAttrs.getAttributeDef(a.getName())) != null)
                            if (ia.getDefinition() == a.getDefinition())
                                attributes.putAttributeDef(new AttributeDef(ia));
                            else
                                a.addOverrider(ia);
                    }
                    break;
                // Any other mode leaves the base's members out entirely.
                default:
                    break;
            }
        }

        if (!entries.isEmpty()) {
            // The children are filled in HashMap iteration order. abstractFlag records whether a
            // wildcard "<ANY>" child is present.
            children = new SchemaElementType[entries.size()];
            int i = 0;
            for (final Iterator iter = entries.values().iterator(); iter.hasNext(); )
                children[i++] = ((ElementEntry)iter.next()).element;
            abstractFlag = entries.containsKey("<ANY>");
        }
        childrenResolved = true;
    }

    final void resolveInheritance() {
        // Rebuilds the entries. Every transitive base of each child is added with flag 4 and every
        // heir with flag 8, each carrying the child's values. getChildDescription reads those
        // flags. The bases must be resolved first, because filterList and mapList read them.
        final HashMap setEntries = entries;
        entries = new HashMap();
        for (final Iterator iter = setEntries.values().iterator(); iter.hasNext(); ) {
            final ElementEntry entry = (ElementEntry)iter.next();
            final Element2 elem = entry.element;
            final ElementEntry prev = (ElementEntry)entries.put(elem.getName(), entry);
            // A declared entry may land on a name that was already added earlier in this loop as a
            // base or heir; the earlier values are then merged into it.
            if (prev != null)
                entry.addValues(prev.values);
            if (entry.isOverridden())
                mixed = true;
            final List list = new ArrayList();
            for (final SchemaElementType extension: (List<SchemaElementType>)elem.filterList(list)) {
                ElementEntry e;
                if ((e = (ElementEntry)entries.get(extension.getName())) == null) {
                    // For a child X with base Y, Y joins the entries with X's flags plus 4. mixed
                    // records that the children are no longer only the declared ones.
                    e = new ElementEntry(extension, entry.flags | 4);
                    entries.put(extension.getName(), e);
                    if (extension != this)
                        extension.childOfOther = true;
                    mixed = true;
                }
                e.addValues(entry.values);
            }
            list.clear();
            for (final SchemaElementType heir: (List<SchemaElementType>)elem.mapList(list))
                if (heir != this) {
                    ElementEntry e;
                    if ((e = (ElementEntry)entries.get(heir.getName())) == null) {
                        e = new ElementEntry(heir, entry.flags | 8);
                        entries.put(heir.getName(), e);
                        if (heir != this)
                            heir.childOfOther = true;
                        mixed = true;
                    }
                    e.addValues(entry.values);
                }
        }
        abstractFlag = entries.containsKey("<ANY>");
    }

    private IntHashMap buildContainers() {
        // Scans every type in scope and keys each one by index when findChildType(name) resolves
        // to this type. describe uses the keys to test whether a container's base is also a
        // container.
        final IntHashMap containers = new IntHashMap();
        for (final SchemaElementType et: scope.getElementTypes())
            if (et.findChildType(name) == this)
                containers.put(et.index, et);
        return containers;
    }

   //----------------------------------------------------------------------------------------------------------------

    protected DSMElementType type;
    /**
     * Used by isVisible. In describe, the parameters of the same name shadow these fields.
     */
    SchemaElementType parent, sibling;

    /**
     * Turns on the "Referenced from" section in describe and is reported by isEnum.
     */
    boolean showReferences;

    private boolean local;
    private String filterExpression;

    /**
     * Null when the type declares no bases. The array is typed SchemaElementType[] and is returned
     * as GOMElementType[] by getBaseTypes.
     */
    private SchemaElementType[] bases;
    /**
     * Parallel to bases: the override mode of each base, which resolveChildren switches on.
     */
    private int[] baseFlags;
    /**
     * The first two make resolution idempotent; cycleChecked caches the result of isSealed.
     */
    private boolean basesResolved, childrenResolved, cycleChecked;

    /**
     * hasFilter is also inherited from bases. topLevel, expanded and childOfOther are reported by
     * isSynthetic, isFinal and isInterface respectively.
     */
    private boolean hasFilter, topLevel, expanded, cyclic, childOfOther;
}
