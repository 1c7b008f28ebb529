package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;

/**
 * Element type with an attribute map, child types, and member entries keyed by member name.
 */
public abstract class ElementType extends Element2
{
  // fields ------------------------------------------------------------
  
  protected AttributeMap attributes = null;
  /**
   * Starts as an empty array so isContainer and the loops over children work when there are none.
   */
  protected SchemaElementType[] children = SchemaElementType.EMPTY;
  protected HashMap entries = new HashMap();
  protected boolean mixed = false;
  protected boolean abstractFlag = false;
  
  /**
   * Implementations append rows to content using the three row templates built in
   * describeRelation.
   */
  abstract String describe(Element2 focus, Element2 another, StringBuffer content,
    String codeL, String tipL, String linkL);
  
  ElementType(DsmSchema dxs, int index)
  { super(dxs, index); }
  
  @Override
  public String describeRelation(Element2 focus, Element2 another) {
    StringBuffer content = new StringBuffer();
    content.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");
    
    String tpl = "<tr><td style=\"white-space:nowrap;padding-right:8px\"><font size=\"-1\"><b>%1%</b></font></td><td>%2%</td></tr>";
    String codeL = StringUtil.replace(tpl, "%2%", "<code>%2%</code>");
    String tipL = StringUtil.replace(tpl, "%2%", "<i>%2%</i>");
    String linkL = StringUtil.replace(tpl, "%2%", "<font color=\"blue\">%2%</font>");
    
    return this.describe(focus, another, content, codeL, tipL, linkL);
  }
  
  /**
   * attributes starts null and must be set before this or the other attribute accessors are
   * called.
   */
  @Override
  public final boolean isStatic() {
    return (!attributes.isEmpty());
  }
  
  // AttributeDef declarations
  @Override
  public final AttributeMap getModifiers()
  { return attributes; }
  
  @Override
  public final List getChildren()
  { return attributes.getSortedAttributes(); }
  
  @Override
  public final boolean hasAttrDef(String name) {
    return (name != null && attributes.containsKey(name));
  }
  
  @Override
  public final AttributeDef getAttribute(String name)
  { return (name != null) ? attributes.getAttributeDef(name) : null; }
  
  @Override
  public final boolean isContainer() {
    return (children.length > 0);
  }
  
  @Override
  public final boolean isGeneric()
  { return mixed; }
  
  @Override
  final Collection getReferences()
  { return entries.values(); }
  
  @Override
  final ElementEntry findMember(String name)
  { return (ElementEntry)entries.get(name); }
  
  /**
   * Non-overridden members come first in display order. With overridden true, overridden members
   * follow as a separately sorted block.
   */
  @Override
  public final List getMembers(boolean overridden) {
    List lst = new ArrayList();
    
    if (overridden) {
      List lstInherited = new ArrayList();
      
      for (Iterator it = entries.values().iterator(); it.hasNext();) {
        ElementEntry c = (ElementEntry)it.next();
        if (c.isOverridden())
          lstInherited.add(c.element);
        else
          lst.add(c.element);
      }
      
      Collections.sort(lst, DISPLAY_ORDER);
      if (!lstInherited.isEmpty()) {
        Collections.sort(lstInherited, DISPLAY_ORDER);
        lst.addAll(lstInherited);
      }
    }
    else {
      for (Iterator it = entries.values().iterator(); it.hasNext();) {
        ElementEntry c = (ElementEntry)it.next();
        if (!c.isOverridden()) lst.add(c.element);
      }
      
      Collections.sort(lst, DISPLAY_ORDER);
    }
    
    return lst;
  }
  
  @Override
  public final List getMembersFiltered(boolean overridden, boolean accessFragvoid) {
    List lst = new ArrayList();
    // With accessFragvoid, a concrete type with bases also lists the any-type, which is then
    // sorted with the rest. Without accessFragvoid, primary members are dropped from both blocks.
    if (accessFragvoid && !abstractFlag && getBaseTypes() != null && getBaseTypes().length > 0)
      lst.add(scope.getAnyElement());
    
    if (overridden)
    {
      List lstInherited = new ArrayList();
      
      for (Iterator it = entries.values().iterator(); it.hasNext();)
      {
        ElementEntry c = (ElementEntry)it.next();
        if (c.isOverridden())
        {
          if (!accessFragvoid && c.element.isPrimary())
            continue;
          lstInherited.add(c.element);
        }
        else
          if (accessFragvoid || !c.element.isPrimary())
            lst.add(c.element);
      }
      
      Collections.sort(lst, DISPLAY_ORDER);
      if (!lstInherited.isEmpty())
      {
        Collections.sort(lstInherited, DISPLAY_ORDER);
        lst.addAll(lstInherited);
      }
    }
    else
    {
      for (Iterator it = entries.values().iterator(); it.hasNext();)
      {
        ElementEntry c = (ElementEntry)it.next();
        if (!c.isOverridden() && (accessFragvoid || !c.element.isPrimary()))
          lst.add(c.element);
      }
      
      Collections.sort(lst, DISPLAY_ORDER);
    }
    
    return lst;
  }
  
  /**
   * Adds members to map keyed by index, including overridden ones only when overrides is true.
   * Unlike writeBody, this does not recurse.
   */
  @Override
  public final void writeContent(IntHashMap map,
    boolean overrides) {
    for (Iterator it = entries.values().iterator(); it.hasNext();)
    {
      ElementEntry c = (ElementEntry)it.next();
      if (overrides || !c.isOverridden())
      {
        Element2 member = c.element;
        map.put(member.index, member);
      }
    }
  }
  
  // returns a direct child with the specified
  // target name, or null if no such child exists
  @Override
  public final SchemaElementType findChildType(String name) {
    ElementEntry entry;
    return (entry = (ElementEntry)entries.get(name)) != null
      ? entry.element : null;
  }
  
  /**
   * True when a member entry has the same name as child.
   */
  @Override
  public final boolean hasChildType(Element2 child)
  { return entries.containsKey(child.getName()); }
  
  @Override
  public final boolean isSupertypeOf(Element2 possibleSubtype)
  {
    String name = possibleSubtype.getName();
    ElementEntry c = (ElementEntry)entries.get(name);
    // The entry must exist and carry bit 1, which the ElementEntry copy constructor sets.
    return (c != null && (c.flags & 1) != 0);
  }
  
  @Override
  public boolean canInline(Element2 dataType) {
    ElementEntry c = (ElementEntry)entries.get(dataType.getName());
    return (c != null && c.isOverridden());
  }

  @Override
  public final boolean isTypeElement()
  { return abstractFlag; }
  
  @Override
  public final SchemaElementType[] getFields()
  { return children; }
  
  // convenience methods for evaluating runtime models
  
  @Override
  public final Iterator iterateChildren(Element2 field) {
    ElementEntry c = (ElementEntry)entries.get(field.getName());
    return (c != null) ? c.values.iterator() : ValueKey.EMPTY_ITERATOR;
  }
  
  @Override
  public boolean matchesName(List out, String name) {
    ElementEntry c = (ElementEntry)entries.get(name);
    if (c == null)
      return false;
    
    out.add(c.element);
    return true;
  }
  
  /**
   * Null and primary types never match. For a union every member must be reachable through
   * children. The visited map is cleared per member so one search does not block the next.
   */
  @Override
  public boolean isCompatibleWith(Element2 that) {
    if ((that == null) || that.isPrimary())
      return false;
    
    IntHashMap map = new IntHashMap();
    if (that.isHidden()) {
      Element2[] suppliers = ((UnionType)that).getMembers();
      for (int i = 0, count = suppliers.length; i < count; ++i)
      {
        map.clear();
        if (!isReachable(suppliers[i], map))
          return false;
      }
      return true;
    }
    else
      return isReachable(that, map);
  }
  
  /**
   * Depth-first walk over children. map holds visited indices so cycles terminate. Every child is
   * cast to ElementType.
   */
  private boolean isReachable(Element2 that, IntHashMap map) {
    Element2[] bases = children;
    
    for (int i = 0, count = bases.length; i < count; ++i) {
      ElementType base = (ElementType)bases[i];
      
      if (!map.containsKey(base.index)) {
        // immediate path
        if (base == that)
          return true;
        
        // search for longer paths
        map.put(base.index, base);
        if (base.isReachable(that, map))
          return true;
      }
    }
    
    return false;
  }
  
  // methods for fragments
  
  @Override
  public final List getSubElements(boolean overrides, boolean followTypeRefs) {
    // The index-keyed map keeps each type once before sorting by display order.
    IntHashMap map = new IntHashMap();
    this.writeTo(map, overrides, followTypeRefs);
    List lst = new ArrayList(map.values());
    Collections.sort(lst, Element2.DISPLAY_ORDER);
    return lst;
  }
  
  /**
   * Recursive. Members already in map are skipped, which removes duplicates and stops cycles.
   */
  @Override
  public void writeBody(IntHashMap map, boolean overrides) {
    for (Iterator it = entries.values().iterator(); it.hasNext();) {
      ElementEntry c = (ElementEntry)it.next();
      if (overrides || !c.isOverridden()) {
        Element2 member = c.element;
        if (!map.containsKey(member.index))
        {
          map.put(member.index, member);
          member.writeBody(map, overrides);
        }
      }
    }
  }
  
  /**
   * An abstract type matches any non-primary type unless followTypeRefs is set. Otherwise the
   * target must be reachable through member entries, checked per member for unions.
   */
  @Override
  public boolean isSameAs(Element2 that, boolean followTypeRefs) {
    if ((that == null) || that.isPrimary())
      return false;
    else
      if (abstractFlag && !followTypeRefs)
        return true;
    
    IntHashMap map = new IntHashMap();
    if (that.isHidden()) {
      Element2[] matches = ((UnionType)that).getMembers();
      for (int i = 0, count = matches.length; i < count; ++i) {
        map.clear();
        if (!isReachable(matches[i], map, followTypeRefs))
          return false;
      }
      return true;
    }

    return isReachable(that, map, followTypeRefs);
  }
  
  /**
   * Walks member entries rather than children. The abstract shortcut is tested again at every
   * level.
   */
  private boolean isReachable(Element2 that, IntHashMap map, boolean followTypeRefs) {
    if (abstractFlag && !followTypeRefs)
      return true; // can contain stuff of any type

    for (Iterator it = entries.values().iterator(); it.hasNext();) {
      ElementEntry c = (ElementEntry)it.next();
      ElementType base = (ElementType)c.element;
      
      if (!map.containsKey(base.index)) {
        // immediate path
        if (base == that)
          return true;
        
        // search for longer paths
        map.put(base.index, base);
        if (base.isReachable(that, map, followTypeRefs))
          return true;
      }
    }
    
    return false;
  }
  
  // returns true if one of the given types is reachable
  // through the members of this type
  @Override
  public boolean writeIfNeeded(IntHashMap matches, boolean followTypeRefs)
  {
    // An empty matches map gives false before any search runs.
    if ((matches.isEmpty()) ||
        !isReachableFrom(matches, new IntHashMap(), followTypeRefs))
      return false;
    else
      return true;
  }
  
  // tests direct and indirect members for reachability
  // to one of the matching types
  private boolean isReachableFrom(IntHashMap matches, IntHashMap map, boolean followTypeRefs) {
    if (abstractFlag && !followTypeRefs)
      // assume can contain stuff of any type
      return true;
    
    for (Iterator it = entries.values().iterator(); it.hasNext();) {
      ElementEntry c = (ElementEntry)it.next();
      ElementType base = (ElementType)c.element;
      int index = base.index;

      if (!map.containsKey(index)) {
        // immediate path
        if (matches.containsKey(index))
          return true;
        // search for longer paths
        map.put(index, base);
        if (base.isReachableFrom(matches, map, followTypeRefs))
          return true;
      }
    }
    
    return false;
  }
  
  /**
   * Abstract types match anything. A child is marked visited only after its direct test fails.
   */
  @Override
  public boolean matchesAny(Element2[] types, IntHashMap map) {
    if (abstractFlag)
      return true;
    
    for (int i = 0, fields = children.length;
         i < fields; ++i) {
      Element2 base = children[i];
      
      if (!map.containsKey(base.index)) {
        // immediate path
        if (base.isRelatedTo(types))
          return true;
        else {
          // longer paths
          map.put(base.index, base);
          if (base.matchesAny(types, map))
            return true;
        }
      }
    }
    
    return false;
  }
  
  @Override
  public final int countMatches(Element2[] patterns, List matches, IntHashMap map) {
    for (int i = 0, count = children.length; i < count; ++i) {
      Element2 base = children[i];
      
      if (base.isRelatedTo(patterns))
        // immediate match
        matches.add(base);
      
      else {
        // possible match
        map.clear();
        map.put(base.index, base);
        if (base.matchesAny(patterns, map))
          matches.add(base);
      }
    }
    
    return matches.size();
  }
  
  @Override
  public final boolean isMutable() {
    // True when the value spec or any attribute has references.
    if (schema.getReferences() != null)
      return true;
    
    ElementType generator = this;
    for (Iterator it = generator.attributes.values().iterator(); it.hasNext();) {
      AttributeDef a = (AttributeDef)it.next();
      if (a.getReferences() != null)
        return true;
    }
    
    return false;
  }
  
  @Override
  public final boolean isCoveredBy(Element2 dataType) {
    // Types are compared by identity, not by name.
    SchemaElementType[] dependencies = schema.getReferences();
    if (dependencies != null)
      for (int i = 0, count = dependencies.length; i < count; ++i)
        if (dependencies[i] == dataType)
          return true;
    
    ElementType generator = this;
    for (Iterator it = generator.attributes.values().iterator(); it.hasNext();) {
      AttributeDef a = (AttributeDef)it.next();
      dependencies = a.getReferences();
      if (dependencies != null)
        for (int i = 0, count = dependencies.length; i < count; ++i)
          if (dependencies[i] == dataType)
            return true;
    }
    
    return false;
  }
  
  @Override
  public final List getDependencies() {
    // gather dependency types in a Map
    IntHashMap map = new IntHashMap();
    // hierarchy serves as scratch input to mapList, then is refilled with the de-duplicated
    // results.
    List hierarchy = new ArrayList();
    
    SchemaElementType[] dependencies = schema.getReferences();
    if (dependencies != null)
      for (int i= 0, count= dependencies.length; i < count; ++i) {
        SchemaElementType dep = dependencies[i];
        hierarchy.add(dep);
        for (Iterator it= dep.mapList(hierarchy).iterator(); it.hasNext();) {
          SchemaElementType dx = (SchemaElementType)it.next();
          map.put(dx.index, dx);
        }
      }
    
    ElementType generator = this;
    for (Iterator it = generator.attributes.values().iterator(); it.hasNext();) {
      AttributeDef a = (AttributeDef)it.next();
      dependencies = a.getReferences();
      if (dependencies != null)
        for (int i= 0, count= dependencies.length; i < count; ++i) {
          SchemaElementType dep = dependencies[i];
          hierarchy.clear();
          hierarchy.add(dep);
          for (Iterator it2= dep.mapList(hierarchy).iterator(); it2.hasNext();) {
            SchemaElementType dx = (SchemaElementType)it2.next();
            map.put(dx.index, dx);
          }
        }
    }
    
    hierarchy.clear();
    hierarchy.addAll(map.values());
    Collections.sort(hierarchy, DISPLAY_ORDER);
    return hierarchy;
  }
  
  /**
   * Starts as UNTYPED so getVisibility, getArity and isVarargs have a value before one is
   * assigned.
   */
  protected ValueSpec schema = ValueSpec.UNTYPED;
  
  protected AttributeCalculator calcAttribute;
  
  @Override
  public final ValueSpec getVisibility()
  { return schema; }
  
  /**
   * The arity is the value type code of schema.
   */
  @Override
  public final int getArity()
  { return schema.valueType; }
  
  @Override
  public final boolean isVarargs()
  { return schema.multiValued; }
  
  @Override
  public final AttributeCalculator getDocumentation()
  { return calcAttribute; }
}
