package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.core.ValueFactory;
import xyz.sellevia.util.ArrayEnumeration;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Represents a union between an arbitrary number of element types.
 */
public final class UnionType extends ElementType
{
  /**
   * Member order can change: enumerateMembers sorts this array in place, and resolve,
   * getGlobalName and getGlobalNames follow whatever order it has when they run.
   */
  private Element2[] members;
  /**
   * Sorted copy of members, built lazily by the first of getName, buildDisplayName or appendHtml
   * and then shared by all three.
   */
  private Element2[] sortedMembers = null;

  /**
   * Constructs a new UnionType out of the specified elements.
   * The resulting UnionType keeps only those element entries
   * and attributes that are the same in all members.
   */
  UnionType (Element2[] members)
  {
    // The first member supplies the scope, so an empty member array throws here.
    super (members[0].scope, -1);

    this.members = members;
    Element2 member = members[0];

    // calculate schema
    ValueSpec ss = member.getVisibility ();
    // Only UNTYPED is checked by identity, which works because ValueSpec.of returns that single
    // shared instance for level 1.
    if (ss != ValueSpec.UNTYPED)
    {
      // check for compatibility:
      int i = members.length;
      // Compares each member from the last down to index 1 against the first member's value type
      // and multi-valued flag. Reaching 0 means every member agrees; a single-member union always
      // does.
      while (--i > 0)
      {
        Element2 m = members[i];
        if (ss.valueType != m.getArity() || ss.multiValued != m.isVarargs())
          break;
      }

      // The shared schema and calculated attribute are assigned only when all members agree.
      if (i == 0)
      {
        this.schema = ss;
        this.calcAttribute = ValueFactory.create (null);
      }
    }

    // resolve element entries:
    HashMap spaces = null;
    // A mismatch in any member skips the whole entry through this label.
    ep:
    for (Iterator entries = member.getReferences()
                                       .iterator (); entries.hasNext ();)
    {
      ElementEntry entry = (ElementEntry) entries.next ();
      SchemaElementType et = entry.element;
      String gn = et.getName ();

      // check for equality in all members:
      int flags = 0;
      // The first member is checked too. An entry survives only if every member has one of that
      // name pointing to the identical element object. Flags are OR-ed, so 0x1 and 0x4 give 0x5.
      for (int i = 0, len = members.length; i < len; i++)
      {
        Element2 m = members[i];
        ElementEntry entry2 = m.findMember (gn);
        if (entry2 == null || entry2.element != et)
          continue ep;
        flags |= entry2.flags;
      }

      ElementEntry unionEntry = new ElementEntry (et, flags);
      this.entries.put (gn, unionEntry);

      // Only entries with neither 0x4 nor 0x8 in the combined flags become children. Keying by
      // name keeps each name once.
      if ((flags & 0xc) == 0)
      {
        if (spaces == null)
          spaces = new HashMap ();
        spaces.put (gn, unionEntry.element);
      }

      if (unionEntry.isOverridden ())
        this.mixed = true;

      if (et.isPrimary ())
        this.abstractFlag = true;
    }

    // resolve children:
    if (spaces != null)
    {
      // Children follow HashMap iteration order, not entry order. If no entry qualifies, children
      // is not assigned here.
      this.children = new SchemaElementType[spaces.size ()];
      int order = 0;
      for (Iterator subspaces = spaces.values ().iterator ();
           subspaces.hasNext ();)
      {
        SchemaElementType space = (SchemaElementType) subspaces.next ();
        this.children[order++] = space;
      }
    }

    // resolve attributes:
    this.attributes = new AttributeMap ();
    // Attributes are taken in the first member's sorted order and kept only when each member's
    // attribute of that key equals the first member's.
    ep:
    for (Iterator entries = member.getModifiers ().getSortedAttributes ()
                                       .iterator (); entries.hasNext ();)
    {
      AttributeDef attrDef = (AttributeDef) entries.next ();
      String key = attrDef.getName ();

      // check for equality in all members:
      for (int i = 0, len = members.length; i < len; i++)
      {
        AttributeDef member_attr = members[i].getAttribute (key);
        if (!attrDef.equals (member_attr))
          continue ep;
      }

      this.attributes.putAttributeDef (attrDef);
    }
  }

  /** Instances of this class are equal if they have the same members. */
  @Override
  public final boolean equals (Object obj)
  {
    if (obj instanceof UnionType)
    {
      UnionType other = (UnionType) obj;
      // Arrays.equals is order-sensitive, so the same members in another order compare unequal.
      if (Arrays.equals (other.members, this.members))
        return true;
    }
    return false;
  }

  /** This element type is considered hidden. */
  @Override
  public final boolean isHidden ()
  {
    return true;
  }

  /** Returns the member types of this union. */
  public final Element2[] getMembers ()
  {
    // Returns the internal array itself, so caller changes affect this union.
    return this.members;
  }

  /** Returns "true" if the given element is a member of this union. */
  public final boolean containsMember (Element2 member)
  {
    // Uses identity, not equals.
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 _member = this.members[i];
      if (_member == member)
        return true;
    }
    return false;
  }

  /** Returns enumeration of member elements. */
  public final Enumeration enumerateMembers ()
  {
    // Sorts the member array itself, not a copy.
    Arrays.sort (this.members, DISPLAY_ORDER);
    return new ArrayEnumeration (this.members);
  }

  /** Returns an array of member global names. */
  public final String[] getGlobalNames ()
  {
    String[] names = new String[this.members.length];
    // Fills from the end; names[i] always matches members[i].
    for (int i = this.members.length; --i >= 0; )
      names[i] = this.members[i].getGlobalName ();
    return names;
  }

  /** Returns name pattern distinctive to this union type. */
  @Override
  public final String getName ()
  {
    // Cached after the first call. For example, members named B and A give "(A|B)".
    if (this.name == null)
    {
      // sort members by names:
      if (this.sortedMembers == null)
      {
        this.sortedMembers =
            this.members.clone ();
        Arrays.sort (this.sortedMembers, DISPLAY_ORDER);
      }

      StringBuffer buf = new StringBuffer ();
      buf.append ('(');
      for (int i = 0; i < this.sortedMembers.length; i++)
      {
        Element2 member = this.sortedMembers[i];
        if (i > 0)
          buf.append ('|');
        buf.append (member.getName ());
      }
      buf.append (')');
      this.name = buf.toString ();
    }
    return this.name;
  }

  /** Returns globally unique name of this UnionType. */
  @Override
  public final String getGlobalName ()
  {
    // Unsorted and cached on first call, so the result reflects member order at that moment, e.g.
    // "(x | y)".
    if (this.globalName == null)
    {
      StringBuffer buf = new StringBuffer ();
      buf.append ('(');

      // unsorted:
      for (int i = 0; i < this.members.length; i++)
      {
        Element2 member = this.members[i];
        if (i > 0)
          buf.append (" | ");
        buf.append (member.getGlobalName ());
      }

      buf.append (')');
      this.globalName = buf.toString ();
    }
    return this.globalName;
  }

  /** Returns user readable name. */
  @Override
  public final String buildDisplayName (boolean ns)
  {
    if (this.sortedMembers == null)
    {
      this.sortedMembers = this.members.clone ();
      Arrays.sort (this.sortedMembers, DISPLAY_ORDER);
    }

    StringBuffer buf = new StringBuffer ();
    for (int i = 0; i < this.sortedMembers.length; i++)
    {
      Element2 member = this.sortedMembers[i];
      if (i > 0)
        buf.append (" | ");
      buf.append (member.buildDisplayName (ns));
    }
    return buf.toString ();
  }

  /** Description of Union type. */
  @Override
  public final String describeRelation (Element2 source, Element2 target)
  {
    StringBuffer ubuf = new StringBuffer ();
    ubuf.append ("<table border=0 cellpadding=0 cellspacing=0 valign=top>");

    // %1% is the label slot and %2% the value slot, filled by substitution and then by appendRow.
    String detailRowFormat = "<tr><td width=90><font size=\"-1\"><b>" +
                             "%1%&nbsp;</b></font></td>" +
                             "<td valign=\"bottom\">%2%</td></tr>";
    String valueRowFormat = StringUtil.substitute (detailRowFormat, "%1%", "<code>%2%</code>");
    String warnRowFormat = StringUtil.substitute (
                                detailRowFormat, "%1%", "<i>%2%</i>");
    String enumRowFormat = StringUtil.substitute (
                                valueRowFormat, "%1%", "<font color=\"blue\">%2%</font>");

    return describe (source, target, ubuf, valueRowFormat, warnRowFormat,
                       enumRowFormat);
  }

  @Override
  final String describe (Element2 source, Element2 target, StringBuffer ubuf,
      String rowFormat, String warnRowFormat, String enumRowFormat)
  {
    // sort members by names:
    if (this.sortedMembers == null)
    {
      this.sortedMembers = this.members.clone ();
      Arrays.sort (this.sortedMembers, DISPLAY_ORDER);
    }

    StringUtil.appendRow (ubuf, rowFormat, "Union&nbsp;Type:",
                       StringUtil.escapeHtml (getName ()));

    // add schema information:
    this.schema.appendDetails (ubuf, rowFormat, warnRowFormat,
                               enumRowFormat, null);

    ubuf.append ("</table>");

    // add the list data types note for multi-valued unions:
    if (this.schema.isMultiValued ())
      ubuf.append (PathUrlUtil.readResourceText (getClass (),
                              "/xyz/sellevia/resources/doc/refs/list_data_types.htm"));

    ubuf.append ("<p><b><u>Member Types</u>:</b><br>");

    for (int i = 0, len = this.sortedMembers.length; i < len; i++)
    {
      Element2 member = this.sortedMembers[i];
      ubuf.append ("&nbsp;");
      ubuf.append (member.describeRelation (null, null));
    }

    // -------------------------------------------------------------
    String uml_desc = ubuf.toString ();
    // drop the paragraph breaks that follow definition lists:
    uml_desc = StringUtil.replace (
                                uml_desc,
                                "</dl><p>",
                                "</dl>");
    return uml_desc;
  }

  @Override
  final boolean accepts (GenElement parent) throws DSMException
  {
    // accepted if any member accepts it:
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (member.accepts (parent))
        return true;
    }
    return false;
  }

  /**
   * Iterates through all members to determine the one that
   * accepts the given generator element.
   * Returns <code>null</code> if none accept it.
   */
  @Override
  public final Element2 resolve (GenElement target) throws DSMException
  {
    // The first accepting member in current array order wins.
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (member.accepts (target))
        return member;
    }
    return null;
  }

  /** True if any member is accessible from the given element. */
  @Override
  public final boolean isAccessibleFrom (Element2 reference)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (member.isAccessibleFrom (reference))
        return true;
    }
    return false;
  }

  /**
   * Returns the members together with their nested elements,
   * sorted in display order.
   */
  @Override
  public final List getNestedElements (boolean deep)
  {
    // Keyed by index, so an element reached through several members appears once.
    IntHashMap children = new IntHashMap ();
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      children.put (member.index, member);
      List children2 = member.getNestedElements (deep);
      for (Iterator iterator = children2.iterator (); iterator.hasNext ();)
      {
        Element2 child2 = (Element2) iterator.next ();
        children.put (child2.index, child2);
      }
    }

    List list = new ArrayList (children.values ());
    Collections.sort (list, DISPLAY_ORDER);
    return list;
  }

  /**
   * True if all of its members are the same element as the given one.
   */
  @Override
  public final boolean isSameElement (Element2 other)
  {
    // Requires every member to match, unlike overlaps, which needs only one.
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      // special rule for union: must be equal to each member!
      if (!member.isSameElement (other))
        return false;
    }
    return true;
  }

  /**
   * Does this union include at least one member that
   * the given element is the same as?
   */
  public final boolean overlaps (Element2 et)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      // the given element must be the same as one of the members
      if (et.isSameElement (member))
        return true;
    }
    return false;
  }

  /**
   * Returns 'true' if this element type or any of its contained members
   * can match the name pattern.
   * @param matches matching elements are appended to this list
   */
  @Override
  public final boolean matchesName (List matches, String namePattern)
  {
    // An exact name hit among the union's own entries returns only that entry's element.
    ElementEntry entry = (ElementEntry) this.entries.get (namePattern);
    if (entry != null)
    {
      // a match among the union's own entries ends the search:
      matches.add (entry.element);
      return true;
    }

    boolean result = false;

    // otherwise, any member element can match:
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      // Each match is added once. Invisible matches found before the first visible one stay in the
      // list, and result becomes true even if only invisible ones match.
      Element2 et2 = member.findChildType (namePattern);
      if (et2 != null)
      {
        result = true;
        if (!matches.contains (et2))
          matches.add (et2);
        if (et2.isVisible ())
          // stop at the first visible match:
          break;
      }
    }
    return result;
  }

  /** True if all members are compatible with the given element. */
  @Override
  public final boolean isCompatibleWith (Element2 other)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (!member.isCompatibleWith (other))
        // must be compatible with all
        return false;
    }
    return true;
  }

  /**
   * True if all members are the same as the given element.
   */
  @Override
  public final boolean isSameAs (Element2 other, boolean checkNames)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (!member.isSameAs (other, checkNames))
        // must be equal to all
        return false;
    }
    return true;
  }

  /**
   * True if the call succeeds for all member elements.
   */
  @Override
  public final boolean writeIfNeeded (IntHashMap list, boolean valid)
  {
    // Stops at the first failing member; earlier members have already written into the list.
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (!member.writeIfNeeded (list, valid))
        return false;
    }
    return true;
  }

  @Override
  public final boolean matchesAny (Element2[] filter, IntHashMap map)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      if (!member.matchesAny (filter, map))
        return false;
    }
    return true;
  }

  /**
   * subs is parallel to members. Iterating the smallest map bounds the work by its size, and that
   * map is skipped in the containment check.
   */
  private void intersectInto (IntHashMap list, IntHashMap[] subs,
                                     IntHashMap smallest)
  {
    nextelement:
    for (Iterator iterator = smallest.values ().iterator (); iterator.hasNext ();)
    {
      Element2 element = (Element2) iterator.next ();

      // keep only the elements present in every member's map:
      for (int i = this.members.length; --i >= 0; )
      {
        IntHashMap subList = subs[i];
        if (subList != smallest)
          if (!subList.containsKey (element.index))
            continue nextelement;
      }

      list.put (element.index, element);
    }
  }

  /**
   * Inserts the elements written by all members into the given list keyed by indexes.
   * @param list list to add the elements to
   */
  @Override
  public final void writeTo (IntHashMap list,
                                    boolean assign, boolean self)
  {
    // collect each member's map and remember the smallest one:
    IntHashMap[] subs = new IntHashMap[this.members.length];
    IntHashMap smallest = null;
    for (int i = this.members.length; --i >= 0; )
    {
      Element2 element = this.members[i];
      IntHashMap sub = subs[i] = new IntHashMap ();
      element.writeTo (sub, assign, self);
      // A strict comparison keeps the first map found on ties, which is the highest index since
      // the loop runs backwards.
      if (smallest == null || smallest.size () > sub.size ())
        smallest = sub;
    }

    // now write all the elements that are reachable via all the union's members:
    intersectInto (list, subs, smallest);
  }

  /**
   * Inserts the body elements written by all members into the given list keyed by indexes.
   * @param list list to add the elements to
   */
  @Override
  public final void writeBody (IntHashMap list, boolean assign)
  {
    // collect each member's map and remember the smallest one:
    IntHashMap[] subs = new IntHashMap[this.members.length];
    IntHashMap smallest = null;
    for (int i = this.members.length; --i >= 0; )
    {
      Element2 element = this.members[i];
      IntHashMap sub = subs[i] = new IntHashMap ();
      element.writeBody (sub, assign);
      if (smallest == null || smallest.size () > sub.size ())
        smallest = sub;
    }

    // now write all the elements that are reachable via all the union's members:
    intersectInto (list, subs, smallest);
  }

  @Override
  public final void emitTemplate (TemplateTraversal traversal, TemplateNode target)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      member.emitTemplate (traversal, target);
    }
  }

  @Override
  public final void emitQuery (TemplateTraversal traversal,
                                      FlexQuery target)
  {
    for (int i = 0, len = this.members.length; i < len; i++)
    {
      Element2 member = this.members[i];
      member.emitQuery (traversal, target);
    }
  }
}
