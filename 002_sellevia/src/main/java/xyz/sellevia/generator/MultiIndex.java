/*
 * Indexes generator elements by key so that one key can hold several distinct elements, and
 * answers keyed lookups, counts and filtered selections over them. Each key maps either to a
 * single GenElement or to an ArrayList of two or more, and count tracks the total number of
 * references across all keys. Once a key's list holds more than 10 elements, every element-key
 * pair of that list is mirrored in overflowIndex, so membership checks need not scan the list;
 * every add and remove path keeps this mirror in step. Bulk add methods route through addElement,
 * which enforces uniqueness per key. Methods that evaluate queries make each candidate the
 * context's current element via switchElement inside a pushUndoScope/endUndoScope pair, and most
 * rewrap a FlexQueryException with a label naming the failing expression.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.util.PairHashKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.util.ArrayEnumeration;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.SingleElementEnumeration;

/**
 *
 * A <code>HashMap</code> that allows multiple mappings to the same key.
 * Single mappings are mapped directly to the reference value. Multiple
 * mappings, are mapped to a <code>java.util.List</code> object.
 *
 */

public final
class MultiIndex
  extends HashMap
{
  /**
   * The owner this index belongs to.
   */
  private Object owner;

  /**
   * The number of references in this map.
   */
  private int count = 0;

  /**
   * Once a list of elements mapped to a key grows
   * beyond 10 entries, each element-key pair of that
   * list is also put into this map (mapped to null),
   * so we can quickly verify uniqueness without
   * iterating the list.
   */
  private HashMap overflowIndex = null;
  
  /**
   * One shared lookup key for overflowIndex; every use calls reset with the element and key just
   * before the lookup, so no earlier values carry over.
   */
  static PairHashKey probe = new PairHashKey();

  /**
   * Create a new MultiIndex for the given owner.
   */
  MultiIndex(Object owner)
  {
    this.owner = owner;
  }

  /**
   * Dissociates this index from its owner and
   * removes all mappings.
   */
  final
  void reset()
  {
    // owner is nulled before clearing, so matchesOwner returns false from here on; clear then also
    // empties the lists and the overflow index.
    this.owner = null;
    this.clear();
  }


  @Override
  public final
  void clear()
  {
    // every value is either one of:
    //
    //    a) GenElement
    //    b) ArrayList of GenElement
    //
    Object o = null;
    // List values are emptied as well as dropped from the map, so any holder of such a list, for
    // example an enumeration from elements, sees it empty afterwards.
    for (Iterator i = values().iterator(); i.hasNext();)
    {
      if ((o = i.next()) instanceof List)
      {
        ((List)o).clear();
      }
    }
    if (overflowIndex != null)
    {
      overflowIndex.clear();
    }
    // count must be zeroed by hand because it is kept apart from the map's own size: one key with
    // a three-element list gives size 1 but count 3.
    count = 0;
    super.clear();
  }

  /**
   * Returns true only for an equal, non-null owner; a null id or a reset index gives false.
   */
  public final
  boolean matchesOwner(Object id)
  {
    if (owner != null && owner.equals(id))
    {
      return true;
    }
    return false;
  }

  /**
   * The total number of element references, summed over keys: a key with one element adds 1, a key
   * with a list adds the list size. Example: a -> x and b -> [x, y] give 3.
   */
  public final
  int getCount()
  {
    return count;
  }

  /**
   * Stores element under key unless it is already there. A key maps to one GenElement, or to a list
   * of at least two, and count rises by one per stored reference. element must be non-null once the
   * key holds a value, since element.equals is called. Returns true only when a reference was added.
   */
  public final
  boolean addElement(Object key, GenElement element)
  {
    // Return false if we didn't modify the map, true otherwise
    if (key == null)
    {
      // null keys are not indexed
      return false;
    }
    // The mapped value decides the case: null means the key is new, a GenElement means one
    // reference, anything else is a list of at least two.
    Object mapped = this.get(key);
    if (mapped == null)
    {
      // this is the first reference...
      this.put(key, element);
      ++count;
    }
    else if (mapped instanceof GenElement)
    {
      // A second distinct element turns the single mapping into a list holding the old element
      // first, then the new one; an equal element leaves the map and count untouched.
      if (element.equals(mapped))
      {
        return false;
      }
      ArrayList list = new ArrayList();
      list.add((GenElement)mapped);
      list.add(element);
      this.put(key, list);
      ++count;
    }
    else
    {
      List list = (List)mapped;
      int size = list.size();
      // Lists of at most 10 are checked by a linear contains; the overflow index is only consulted
      // once a list is longer than 10.
      if (size <= 10)
      {
        if (list.contains(element)) 
        {
          return false;
        }
        else if (size == 10)
        {
          // the list grows beyond 10 elements: index all of them
          // in the overflow map as well
          if (overflowIndex == null)
          {
            // Created lazily on the first list that grows past 10, and shared by all keys; the
            // pairing of element and key in PairHashKey keeps the entries of different keys apart.
            overflowIndex = new HashMap();
          }
          // Example: a list of 10 gets an 11th element, so all 10 existing pairs plus the new one
          // enter the overflow index, and the list then holds 11 elements with 11 overflow
          // entries.
          for (Iterator i1 = list.iterator(); i1.hasNext();)
          {
            overflowIndex.put(
              new PairHashKey((GenElement)i1.next(), key), null);
          }
          overflowIndex.put(new PairHashKey(element, key), null);
        }
      }
      else
      {
        // Here the list already exceeds 10, so every element of it has an overflow entry and the
        // hash lookup replaces contains.
        probe.reset(element, key);
        if (overflowIndex.containsKey(probe))
        {
          return false;
        }
        // probe is reset by every later lookup, so the stored key is its clone rather than probe
        // itself.
        overflowIndex.put((PairHashKey)probe.clone(), null);
      }
      // Reached from all three list cases after any duplicate check, so the element is appended at
      // the end and lists keep insertion order.
      list.add(element);
      ++count;
    }
    return true;
  }

  /**
   * Indexes element under each key of the array, skipping null keys and keys that already hold element.
   * Returns how many references were added, and 0 for a null array.
   */
  public final
  int addElementToAll(Object[] keys, GenElement element)
  {
    if (keys == null) 
    { 
      return 0; 
    }
    // The result is the change in count, not a sum of addElement returns; null keys and keys
    // already holding element add nothing.
    int orgCount = this.count;
    // Walks keys from last to first; a key repeated in the array is indexed once, since the second
    // call finds the element already there. Example: keys [a, null, a] on an empty index return 1.
    for (int i = keys.length; --i >= 0;)
    {
      this.addElement(keys[i], element); 
    }
    return this.count - orgCount;
  }

  /**
   * A null key list is ignored; callers measure the effect through count.
   */
  private
  void addElementToList(List keys, GenElement element)
  {
    if (keys != null)
    {
      for (Iterator i1 = keys.iterator(); i1.hasNext();)
      {
        this.addElement(i1.next(), element); 
      }
    }
  }

  /**
   * value may be an Enumeration, whose GenElement items are each indexed under key, or a single
   * GenElement; any other value, null included, adds nothing.
   */
  private
  void addFromValue(Object key, Object value)
  {
    if (value instanceof Enumeration)
    {
      Enumeration elements = (Enumeration)value;
      while (elements.hasMoreElements())
      {
        Object o = elements.nextElement();
        if (o instanceof GenElement)
        {
          this.addElement(key, (GenElement)o);
        }
      }
    }
    else if (value instanceof GenElement)
    {
      this.addElement(key, (GenElement)value); 
    }
  }

  /**
   * Same dispatch as addFromValue, but every element found is indexed under all keys of the array.
   */
  private 
  void addFromArray(Object[] keys, Object value)
  {
    if (value instanceof Enumeration)
    {
      Enumeration elements = (Enumeration)value;
      while (elements.hasMoreElements())
      {
        Object o = elements.nextElement();
        if (o instanceof GenElement)
        {
          this.addElementToAll(keys, (GenElement)o);
        }
      }
    }
    else if (value instanceof GenElement)
    {
      this.addElementToAll(keys, (GenElement)value); 
    }
  }

  /**
   * Same dispatch as addFromValue, but every element found is indexed under each key of the list.
   */
  private
  void addFromList(List keys, Object value)
  {
    if (value instanceof Enumeration)
    {
      Enumeration elements = (Enumeration)value;
      while (elements.hasMoreElements())
      {
        Object o = elements.nextElement();
        if (o instanceof GenElement)
        {
          this.addElementToList(keys, (GenElement)o);
        }
      }
    }
    else if (value instanceof GenElement)
    { 
      this.addElementToList(keys, (GenElement)value); 
    }
  }

  /**
   * Indexes only the GenElement items of elements under key and skips the rest; a null key or
   * enumeration returns 0.
   */
  public final
  int addEnumeration(Object key, Enumeration elements)
  {
    int orgCount = this.count;
    if (elements != null && key != null)
    {
      while (elements.hasMoreElements())
      {
        Object o = elements.nextElement();
        if (o instanceof GenElement)
        {
          this.addElement(key, (GenElement)o); 
        }
      }
    }
    return this.count - orgCount;
  }

  /**
   * Indexes each element of the source enumeration under the key or keys
   * that the query yields for it. Returns the number of references added.
   */
  public final
  int addMatches(GeneratorContext crc, Enumeration srcEnumeration, FlexQuery cond)
    throws FlexQueryException
  {
    int orgCount = this.count;
    // A null cond returns 0 without touching the source; otherwise srcEnumeration must be
    // non-null, and the do-while is safe because an element is known to exist.
    if (cond != null && srcEnumeration.hasMoreElements())
    {
      crc.pushUndoScope();
      QueryState evaluator = crc.queryEvaluator;
      Class cnd = cond.getType();

      // The declared type of cond picks the loop: an object-array type means the result is used as
      // an array of keys, a vector type means a List of keys, and otherwise the runtime type of
      // each result decides.
      if (ValueTypes.OBJECT_ARRAY.isAssignableFrom(cnd))
      {
        do 
        {
          GenElement element = (GenElement)srcEnumeration.nextElement();
          // cond is evaluated with the source element as current element, so the keys it yields
          // are that element's own keys, under which the element itself is indexed.
          crc.switchElement(element);
          addElementToAll((Object[])evaluator.evaluate(cond), element);
        } 
        while (srcEnumeration.hasMoreElements());
      }
      else if (ValueTypes.VECTOR.isAssignableFrom(cnd))
      {
        do 
        {
          GenElement element = (GenElement)srcEnumeration.nextElement();
          crc.switchElement(element);
          addElementToList((List)evaluator.evaluate(cond), element);
        } 
        while (srcEnumeration.hasMoreElements());
      }
      else
      {
        do 
        {
          GenElement element = (GenElement)srcEnumeration.nextElement();
          crc.switchElement(element);
          Object o = evaluator.evaluate(cond);
          if (o instanceof Object[])
          {
            this.addElementToAll((Object[])o, element); 
          }
          else if (o instanceof List)
          {
            this.addElementToList((List)o, element); 
          }
          else
          {
            // A single non-array, non-list result is used as the key directly; a null result is
            // dropped by addElement.
            this.addElement(o, element); 
          }
        } 
        while (srcEnumeration.hasMoreElements());
      }
      crc.endUndoScope();
    }
    return this.count - orgCount;
  }

  public final
  int addMatchesWithKey(
    GeneratorContext crc, Enumeration srcEnumeration, FlexQuery cond, FlexQuery key)
    throws FlexQueryException
  {
    try
    {
      // key must return an enumeration or a GOMElement; a mismatch is rethrown labelled as the
      // element expression before any element is touched.
      TypeUtil.checkReturnTypes(
          key, ValueTypes.ENUMERATION, GOMElement.CLASS);
    }
    catch(FlexQueryException mst)
    {
      throw new FlexQueryException(mst, "at Element Expression");
    }
    
    int orgCount = this.count;
    
    // Unlike addMatches, the source element is not indexed itself: cond yields the keys and key
    // yields the elements to index under them, both evaluated with the source element as current.
    if (cond != null && srcEnumeration.hasMoreElements())
    {
      crc.pushUndoScope();
      QueryState evaluator = crc.queryEvaluator;
      Class domainClass = cond.getType();

      if (ValueTypes.OBJECT_ARRAY.isAssignableFrom(domainClass))
      {
        do 
        {
          crc.switchElement((GenElement)srcEnumeration.nextElement());
          addFromArray(
            (Object[])evaluator.evaluate(cond),  // query over domain
            evaluator.evaluate(key));        // query over key
        } 
        while (srcEnumeration.hasMoreElements());
      }
      else if (ValueTypes.VECTOR.isAssignableFrom(domainClass))
      {
        do 
        {
          crc.switchElement((GenElement)srcEnumeration.nextElement());
          addFromList(
            (List)evaluator.evaluate(cond), // query over domain
            evaluator.evaluate(key));   // query over key
        } 
        while (srcEnumeration.hasMoreElements());
      }
      else
      {
        do 
        {
          crc.switchElement((GenElement)srcEnumeration.nextElement());
          
          Object o = evaluator.evaluate(cond);
          // A null key result skips the element query entirely; continue in a do-while jumps to
          // the while test, so the loop moves on to the next source element.
          if (o == null)
          {
            continue;
          }
          
          Object k = evaluator.evaluate(key);
          if (o instanceof Object[])
          {
            this.addFromArray((Object[])o, k); 
          }
          else if (o instanceof List)
          {
            this.addFromList((List)o, k); 
          }
          else
          {
            this.addFromValue(o, k); 
          }
        } 
        while (srcEnumeration.hasMoreElements());
      }
      crc.endUndoScope();
    }
    return this.count - orgCount;
  }

  public final
  int addMatchesNamed(GeneratorContext crc, Enumeration srcEnumeration, String prop)
    throws FlexQueryException
  {
    FlexQuery key = null;  
    try
    {
      // Compiles prop into a query with the context's evaluator, then indexes exactly as
      // addMatches does; only compile errors get the key expression label here.
      key = crc.queryEvaluator.createQuery(prop);
    }
    catch (FlexQueryException mst)
    {
      throw new FlexQueryException(mst, "at Key Expression");
    }
    return addMatches(crc, srcEnumeration, key);
  }

  /**
   * Copies all mappings of the source MultiIndex into this one,
   * key by key. Returns the number of references added.
   */
  public final
  int addAllFrom(MultiIndex srcIndex)
  {
    int orgCount = this.count;
    Object value = null;
    Object key = null;
    // Adds through addElement, so elements this index already holds under the same key are not
    // counted again, and new lists are built here rather than reusing the source's lists.
    for (Iterator i = srcIndex.entrySet().iterator(); i.hasNext();)
    {
      Entry e = (Entry)i.next();
      key = e.getKey();
      if ((value = e.getValue()) instanceof GOMElement)
      {
        this.addElement(key, (GenElement)value);
      }
      else
      {
        for (Iterator i1 = ((List)value).iterator(); i1.hasNext();)
        {
          GenElement el = (GenElement)i1.next();
          this.addElement(key, el);
        }
      }
    }
    return (this.count - orgCount);
  }

  public final
  int addFilteredFrom(
    GeneratorContext crc, MultiIndex srcIndex, FlexQuery top)
  throws FlexQueryException
  {
    try
    {
      // top must return an enumeration or a GOMElement, checked before the scope is opened so a
      // failure needs no endUndoScope.
      TypeUtil.checkReturnTypes(
          top, ValueTypes.ENUMERATION, GOMElement.CLASS);
    }
    catch(FlexQueryException mst)
    {
      throw new FlexQueryException(mst, "at Element Expression");
    }
    
    int orgCount = this.count;

    crc.pushUndoScope();
    QueryState evaluator = crc.queryEvaluator;

    Object value = null;
    Object key = null;
    // Each element of srcIndex becomes the current element for top. What top yields is indexed under
    // the key the element had in srcIndex.
    for (Iterator i2 = srcIndex.entrySet().iterator(); i2.hasNext();)
    {
      Entry entry = (Entry)i2.next();
      key = entry.getKey();
      if ((value = entry.getValue()) instanceof GOMElement)
      {
        // What top yields for this element is added through addFromValue, so an enumeration result
        // contributes each of its GenElement items and any other non-element result adds nothing.
        crc.switchElement((GenElement)value);
        this.addFromValue(key, evaluator.evaluate(top));
      }
      else
      {
        for (Iterator i3 = ((List)value).iterator(); i3.hasNext();)
        {
          crc.switchElement((GenElement)i3.next());
          this.addFromValue(key, evaluator.evaluate(top));
        }
      }
    }
    
    crc.endUndoScope();
    return (this.count - orgCount);
  }

  /**
   * Returns true only when a reference was removed. When key maps to a single element, element
   * must be non-null because its equals is called.
   */
  public final
  boolean removeElement(Object key, GenElement element)
  {
    if (key == null)
    {
      return false;
    }
    Object mapped = this.get(key);
    if (mapped == null)
    {
      // there are no elements mapped to the key to
      // remove from...
      return false;
    }
    else if (mapped instanceof GenElement)
    {
      if (element.equals(mapped))
      {
        // Removing the only reference drops the key itself, so get returns null afterwards.
        this.remove(key); 
        --count;
      }
      else
      {
        return false;
      }
    }
    else // it's an ArrayList
    {
      List list = (List)mapped; 
      // Uniqueness per key means at most one equal element is in the list, so one remove takes it
      // out entirely.
      if (list.remove(element))
      {
        --count;
      }
      else
      {
        return false;
      }
      // size is the size after the removal, so the list held size + 1 before.
      int size = list.size();
      // Lists start with two elements and collapse at one, so size never reaches 0 on this path.
      if (size < 10)
      {
        if (size == 1)
        {
          // map the key to the single remaining reference...
          this.put(key, list.get(0));
        }
      }
      else
      {
        // Before the removal the list had at least 11 elements, so element has an overflow entry. When
        // the size drops from 11 to 10, the 10 survivors lose their entries too, so the list again
        // has none.
        probe.reset(element, key);
        overflowIndex.remove(probe);
        if (size == 10)
        {
          // the list no longer exceeds 10 elements, so drop
          // its remaining entries from the overflow index
          for (Iterator i1 = list.iterator(); i1.hasNext();)
          {
            probe.reset((GenElement)i1.next(), key);
            overflowIndex.remove(probe);
          }
        }
      }
    }
    return true;
  }

  public final
  int removeMatching(
    GeneratorContext crc, Object key, FlexQuery cond)
    throws FlexQueryException
  {
    // Without a condition every reference under key is removed.
    if (cond == null)
    {
      return this.removeAll(key);
    }
    Object o = this.get(key);
    // This local count shadows the field and counts removals made here; the finally block
    // subtracts it from the field, so removals made before a query exception are still accounted
    // for.
    int count = 0;
    if (o != null) 
    {
      crc.pushUndoScope();
      try
      {
        QueryState evaluator = crc.queryEvaluator;
        if (o instanceof GenElement)
        {
          // The single element is tested as the current element; on a match the key is dropped,
          // since no list exists to collapse.
          crc.switchElement((GenElement)o);
          if (evaluator.matches(cond))
          {
            this.remove(key);
            ++count;
          }
        }
        else
        {
          List l = (List)o;
          GenElement el = null;
          int c = l.size();
          // Short lists have no overflow entries, so removal needs only the list; iterating from
          // the end means removing index i never shifts indices still to be visited.
          if (c <= 10)
          {
            int i = c;
            while (--i >= 0)
            {
              el = (GenElement)l.get(i);
              crc.switchElement(el);
              if (evaluator.matches(cond))
              {
                l.remove(i);
                ++count;
              }
            }
            // c becomes the number of elements left in the list.
            c = c - count;
          }
          else
          {
            // Long lists also lose each removed element's overflow entry as it goes.
            int i = c;
            while (--i >= 0)
            {
              el = (GenElement)l.get(i);
              crc.switchElement(el);
              if (evaluator.matches(cond))
              {
                l.remove(i);
                probe.reset(el, key);
                overflowIndex.remove(probe);
                ++count;
              }
            }
            // Example: c = 12 and 3 matches leave 9; at most 10 remain, so those 9 entries are
            // also dropped, restoring the rule that only lists over 10 have overflow entries.
            if ((c = c - count) <= 10)
            {
              // the list no longer exceeds 10 elements, so drop
              // its remaining entries from the overflow index
              for (i = c; --i >= 0;)
              {
                el = (GenElement)l.get(i);
                probe.reset(el, key);
                overflowIndex.remove(probe);
              }
            }
          }
          // Empty lists lose their key and a sole survivor becomes a direct mapping, so no key
          // ever maps to a list shorter than two.
          if (c == 0)
          {
            this.remove(key);
          }
          else if (c == 1)
          {
            // reconfigure the mapping to the single value...
            this.put(key, l.get(0));
          }
        }
      }
      catch (FlexQueryException mst)
      {
        throw new FlexQueryException(mst, "at Filter Expression"); 
      }
      finally
      {
        crc.endUndoScope();
        this.count = this.count - count;
      }
    }
    return count;
  }

  public final
  int removeAll(Object key)
  {
    if (key == null)
    {
      return 0;
    }
    // The key is removed first and the returned value decides how many references go.
    Object o = this.remove(key);
    if (o == null)
    {
      // there are no elements mapped to the key to
      // remove from...
      return 0;
    }
    else if (o instanceof GenElement)
    {
      --this.count;
      return 1;
    }
    else // it's an ArrayList
    {
      List l = (List)o; 
      int c = l.size();
      // Only lists over 10 have overflow entries, so shorter lists need no cleanup.
      if (c > 10) 
      {
        // drop the entries of a long list from the overflow index
        for (Iterator i = l.iterator(); i.hasNext();) 
        { 
          probe.reset((GenElement)i.next(), key);
          overflowIndex.remove(probe);
        }
      }
      this.count = this.count - c;
      return c;
    }
  }

  /**
   * Returns the earliest added element still under key, or null when the key is absent; a null key
   * yields null as well.
   */
  public final
  GOMElement firstOf(Object key)
  {
    Object o = this.get(key);
    if (o == null)
    {
      return null;
    }
    else if (o instanceof GenElement)
    {
      return (GenElement)o;
    }
    else 
    {
      return (GOMElement)(((List)o).get(0));
    }
  }

  /**
   * Never returns null: an absent key gives the empty enumeration, a single element a one-item
   * enumeration, and a list an enumerator over that list.
   */
  public final
  Enumeration elements(Object key)
  {
    Object o = this.get(key);
    if (o == null)
    {
      return GenElement.EMPTY_ENUMERATION;
    }
    else if (o instanceof GenElement)
    {
      return new SingleElementEnumeration((GenElement)o);
    }
    else
    {
      return new ListEnumerator((List)o);
    }
  }

  public final
  GOMElement firstMatching(GeneratorContext crc, Object key, FlexQuery cond)
    throws FlexQueryException
  {
    GOMElement elt = null;
    // Without a condition this is simply firstOf, and no scope is opened.
    if (cond == null)
    {
      elt = this.firstOf(key);
    }
    else
    {
      crc.pushUndoScope();
      try
      {
        // cond must return a boolean; the check runs inside the try so its failure is labelled as
        // the filter expression.
        TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);
        Object o = this.get(key);
        if (o != null)
        {
          QueryState evaluator = crc.queryEvaluator;
          if (o instanceof GOMElement)
          {
            GenElement el = (GenElement)o;
            crc.switchElement(el);
            if (evaluator.matches(cond))
            {
              elt = el;
            }
          }
          else
          {
            Iterator it = ((List)o).iterator();
            // Stops at the first element, in list order, that matches with itself as current
            // element; none matching leaves elt null.
            while (true)
            {
              if (!it.hasNext())
              {
                break;
              }
              GenElement el = (GenElement)it.next();
              crc.switchElement(el);
              if (evaluator.matches(cond))
              {
                elt = el;
                break;
              }
            }
          }
        }
      }
      catch (FlexQueryException mst)
      {
        throw new FlexQueryException(mst, "at Filter Expression");
      }
      crc.endUndoScope();
    }
    return elt;
  }

  public final
  GOMElement lastMatching(GeneratorContext crc, Object key, FlexQuery cond)
    throws FlexQueryException
  {
    GOMElement elt = null;
    if (cond == null)
    {
      Object o = this.get(key);
      // Without a condition the last element of a list, or the single mapped element, is returned,
      // and null for an absent key.
      elt = o == null ? null 
          : o instanceof GenElement ? (GenElement)o 
            : (GOMElement)((List)o).get(((List)o).size() - 1);
    }
    else
    {
      crc.pushUndoScope();
      try
      {
        TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);

        Object o = this.get(key);
        if (o != null)
        {
          QueryState evaluator = crc.queryEvaluator;
          if (o instanceof GOMElement)
          {
            GenElement el = (GenElement)o;
            crc.switchElement(el);
            if (evaluator.matches(cond))
            {
              elt = el;
            }
          }
          else
          {
            // search from the end of the list for the last match
            List l = (List)o;
            // Walking from the end finds the most recently added match first, so the loop can stop
            // at the first hit.
            for (int i = l.size(); --i >= 0;)
            {
              GenElement el = (GenElement)l.get(i);
              crc.switchElement(el);
              if (evaluator.matches(cond))
              {
                elt = el;
                break;
              }
            }
          }
        }
      }
      catch (FlexQueryException mst)
      {
        throw new FlexQueryException(mst, "at Filter Expression");
      }
      crc.endUndoScope();
    }
    return elt;
  }

  public final
  Enumeration elementsMatching(GeneratorContext crc, Object key, FlexQuery cond)
    throws FlexQueryException
  {
    Object o = null;
    Enumeration en = null;

    // Without a condition this is elements(key) and no type check or scope is involved.
    if (cond != null)
    {
      crc.pushUndoScope();

      try
      {
        TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);
        // Preset so an absent key or no match yields an empty enumeration instead of null.
        en = GenElement.EMPTY_ENUMERATION;
        
        if ((o = this.get(key)) != null)
        {
          QueryState evaluator = crc.queryEvaluator;
          if (o instanceof GenElement)
          {
            crc.switchElement((GenElement)o);
            if (evaluator.matches(cond))
            {
              en = new SingleElementEnumeration((GenElement)o);
            }
          }
          else
          {
            List list = (List)o;
            // Sized for the case where every element matches; c counts the filled slots and is
            // passed with the array so only the matches are enumerated.
            GenElement[] matches = new GenElement[list.size()];
            int c = 0;

            for (Iterator i1 = list.iterator(); i1.hasNext();)
            {
              crc.switchElement((GenElement)(o = i1.next()));
              if (evaluator.matches(cond))            
              {
                matches[c++] = (GenElement)o;
              }
            }
            en = new ArrayEnumeration(matches, c);
          }
        }
      }
      catch (FlexQueryException mst)
      {
        throw new FlexQueryException(mst, "at Filter Expression");
      }
      crc.endUndoScope();
    }
    else
    {
      en = elements(key);
    }
    return en;
  }

  public final
  Enumeration selectFromArrays(
    GeneratorContext crc, Object[] keys, FlexQuery cond)
  throws FlexQueryException
  {
    if (keys == null)
    {
      return GenElement.EMPTY_ENUMERATION;
    }
    
    List r = new ArrayList();
    // tm serves as a set of elements already seen, borrowed with acquireMap and returned with
    // releaseMap.
    HashMap tm = RenderContext.acquireMap();

    if (cond == null)
    {
      // Collects the union of the elements under all keys in key order, each element once.
      // Example: keys [a, b] with a -> [x, y] and b -> y yield x, y.
      for (int i = 0, l = keys.length; i < l; ++i)
      {
        Object o = get(keys[i]);
        if (o != null)
        {
          if (o instanceof GOMElement)
          {
            if (!tm.containsKey((GOMElement)o))
            {
              r.add((GOMElement)o);
              tm.put((GOMElement)o, null);
            }
          }
          else
          {
            for (Iterator j = ((List)o).iterator(); j.hasNext();)
            {
              GOMElement rn = (GOMElement)j.next(); 
              if (!tm.containsKey(rn))
              {
                r.add(rn);
                tm.put(rn, null);
              }
            }
          }
        }
      }
    }
    else
    {
      crc.pushUndoScope();
      try
      {
        TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);

        QueryState evaluator = crc.queryEvaluator;
        for (int i = 0, l = keys.length; i < l; ++i)
        {
          Object o = get(keys[i]);
          if (o != null)
          {
            // A seen element is marked whether or not it matches, so an element found under
            // several keys is tested against cond only once.
            if (o instanceof GenElement)
            {
              GenElement rn = (GenElement)o;
              if (!tm.containsKey(rn))
              {
                crc.switchElement(rn);
                if (evaluator.matches(cond))
                {
                  r.add(rn);
                }
                tm.put(rn, null);
              }
            }
            else
            {
              for (Iterator j = ((List)o).iterator(); j.hasNext();)
              {
                GenElement rn = (GenElement)j.next(); 
                if (!tm.containsKey(rn))
                {
                  crc.switchElement(rn);
                  if (evaluator.matches(cond))
                  {
                    r.add(rn);
                  }
                  tm.put(rn, null);
                }
              }
            }
          }
        }
      }
      catch (FlexQueryException e)
      {
        throw new FlexQueryException(e, "at Filter Expression");
      }
      crc.endUndoScope();
    }
    
    RenderContext.releaseMap(tm);
    return new ListEnumerator(r);
  }

  public final
  int countDistinct(
    GeneratorContext crc, Object key, FlexQuery cond, FlexQuery subKey)
  throws FlexQueryException
  {
    // Result is 0 for an absent key, whatever the queries.
    int count = 0;
    if (cond == null)
    {
      Object o = get(key);
      if (o != null)
      {
        if (o instanceof GenElement)
        {
          // A single element counts as 1 and subKey is not evaluated for it.
          count = 1;
        }
        else
        {
          List l = (List)o;
          // with a discriminator, count the distinct values it
          // yields over the list
          if (subKey != null)
          {
            crc.pushUndoScope();
            HashMap tm = RenderContext.acquireMap();
            QueryState evaluator = crc.queryEvaluator;
            try
            {
              for (Iterator j = l.iterator(); j.hasNext();)
              {
                crc.switchElement((GenElement)j.next()); 
                // Counts distinct subKey values rather than elements. Example: three elements
                // yielding subKey values 1, 2, 1 count as 2.
                Object subKeyValue = evaluator.evaluate(subKey);
                if (!tm.containsKey(subKeyValue)) 
                { 
                  tm.put(subKeyValue, null);  
                  ++count;
                }
              }
            }
            catch (FlexQueryException mst)
            {
              throw new FlexQueryException(mst, "at Filter Key Expression");
            }
            RenderContext.releaseMap(tm);
            crc.endUndoScope();
          }
          else
          {
            // Per-key lists never hold equal elements, so the list size is already the distinct
            // count.
            count = l.size();
          }
        }
      }
    }
    else
    {
      Object o = null;
      crc.pushUndoScope();
      try
      {
        TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);
        
        if ((o = get(key)) != null)
        {
          QueryState evaluator = crc.queryEvaluator;
          if (o instanceof GenElement)
          {
            crc.switchElement((GenElement)o);
            if (evaluator.matches(cond))
            {
              ++count;
            }
          }
          else if (subKey != null)
          {
            HashMap tm = RenderContext.acquireMap();
            for (Iterator i = ((List)o).iterator(); i.hasNext();)
            {
              crc.switchElement((GenElement)i.next());
              if (evaluator.matches(cond))
              {
                // With both queries, only matching elements contribute their subKey value, and
                // equal values count once.
                o = evaluator.evaluate(subKey);
                if (!tm.containsKey(o)) 
                { 
                  tm.put(o, null);  
                  ++count;
                }
              }
            }
            RenderContext.releaseMap(tm);
          }
          else
          {
            // Without subKey, every matching element counts once.
            for (Iterator i = ((List)o).iterator(); i.hasNext();)
            {
              crc.switchElement((GenElement)i.next());
              if (evaluator.matches(cond))
              {
                ++count;
              }
            }
          }
        }
      }
      catch (FlexQueryException mst)
      {
        // The failing query is named by comparing the result of getQuery with cond. Any
        // other source is reported as the key expression.
        throw new FlexQueryException(
          mst, mst.getQuery() == cond 
            ? "at Filter Expression"
            : "at Filter Key Expression");
      }
      crc.endUndoScope();
    }
    return count;
  }

  public final
  int countFromArrays(
    GeneratorContext crc, Object[] keys, FlexQuery cond)
  throws FlexQueryException
  {
    if (keys == null)
    {
      return 0;
    }
    
    // Counts the distinct elements under any of the keys, so an element found under two keys
    // counts once.
    int count = 0;
    HashMap tm = RenderContext.acquireMap();

    if (cond == null)
    {
      for (int i = 0, l = keys.length; i < l; ++i)
      {
        Object o = get(keys[i]);
        if (o != null)
        {
          if (o instanceof GOMElement)
          {
            if (!tm.containsKey((GOMElement)o))
            {
              tm.put((GOMElement)o, null);
            }
          }
          else
          {
            for (Iterator j = ((List)o).iterator(); j.hasNext();)
            {
              GOMElement rn = (GOMElement)j.next(); 
              if (!tm.containsKey(rn))
              {
                tm.put(rn, null);
              }
            }
          }
        }
      }
      // Without a condition the count is the number of elements put into the seen-map.
      count = tm.size();
    }
    else
    {
      crc.pushUndoScope();
      try
      {
        TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);

        QueryState evaluator = crc.queryEvaluator;
        for (int i = 0, l = keys.length; i < l; ++i)
        {
          Object o = get(keys[i]);
          if (o != null)
          {
            if (o instanceof GenElement)
            {
              // As in selectFromArrays, an element is marked seen after its single test, so
              // repeats across keys are neither retested nor counted again.
              GenElement rn = (GenElement)o;
              if (!tm.containsKey(rn))
              {
                crc.switchElement(rn);
                if (evaluator.matches(cond))
                {
                  ++count;
                }
                tm.put(rn, null);
              }
            }
            else
            {
              for (Iterator j = ((List)o).iterator(); j.hasNext();)
              {
                GenElement rn = (GenElement)j.next(); 
                if (!tm.containsKey(rn))
                {
                  crc.switchElement(rn);
                  if (evaluator.matches(cond))
                  {
                    ++count;
                  }
                  tm.put(rn, null);
                }
              }
            }
          }
        }
      }
      catch (FlexQueryException e)
      {
        throw new FlexQueryException(e, "at Filter Expression");
      }
      crc.endUndoScope();
    }
    
    RenderContext.releaseMap(tm);
    return count;
  }

  public final
  int countDistinctValues()
  {
    // Counts distinct elements across all keys, unlike getCount which counts references. Example:
    // a -> x and b -> [x, y] give 2 here but 3 from getCount.
    HashMap tm = RenderContext.acquireMap();
    Object o = null;
    for (Iterator i = values().iterator(); i.hasNext();)
    {
      if ((o = i.next()) instanceof GOMElement)
      {
        if (!tm.containsKey((GenElement)o))
        {
          tm.put((GenElement)o, null);
        }
      }
      else // (o instanceof List)
      {
        for (Iterator j = ((List)o).iterator(); j.hasNext();)
        {
          o = j.next(); 
          if (!tm.containsKey((GenElement)o))
          {
            tm.put((GenElement)o, null);
          }
        }
      }
    }
    int c = tm.size();
    RenderContext.releaseMap(tm);
    return c;
  }

  /**
   * Answers membership with the same split as addElement: equals for a single mapping, contains
   * for lists of at most 10, the overflow index for longer lists.
   */
  public final
  boolean hasElement(Object key, GenElement element)
  {
    if (key == null)
    {
      return false;
    }
    
    Object mapped = this.get(key);
    if (mapped == null)
    {
      return false;
    }
    if (mapped instanceof GenElement)
    {
      return element.equals(mapped);
    }
    // else browse the elementlist for a match...
    List list = (List)mapped;
    int size = list.size();
    if (size <= 10)
    {
      return list.contains(element);
    }
    // else we can use the overflow index - note that the
    // internal IndexKey instance can be reused in this case

    probe.reset(element, key);
    return overflowIndex.containsKey(probe);
  }

  public final
  boolean anyMatches(
    GeneratorContext crc, Object key, FlexQuery cond)
  throws FlexQueryException
  {
    boolean bln = false;
    Object o = null;
    if (cond == null)
    {
      // Without a condition the answer is just whether the key is mapped.
      bln = this.containsKey(key); 
    }
    else
    {
      o = get(key);
      if (o != null)
      {
        crc.pushUndoScope();

        try
        {
          QueryState evaluator = crc.queryEvaluator;
          if (o instanceof GenElement)
          {
            crc.switchElement((GenElement)o);
            bln = evaluator.matches(cond);
          }
          else
          {
            // Stops at the first element that matches with itself as current element.
            for (Iterator i = ((List)o).iterator(); i.hasNext();)
            {
              crc.switchElement((GenElement)i.next());
              if (evaluator.matches(cond))
              {
                bln = true;
                break;
              }
            }
          }
        }
        catch (FlexQueryException mst)
        {
          throw new FlexQueryException(mst, "at Filter Expression");
        }
        crc.endUndoScope();
      }
    }
    return bln;
  }

  public final
  boolean anyMatchArray(GeneratorContext crc, Object[] keys, FlexQuery cond)
    throws FlexQueryException
  {
    if (keys == null)
    {
      return false;
    }
    
    boolean bln = false;
    Object o = null;

    if (cond == null)
    {
      // Without a condition this returns true on the first key found mapped, scanning from the
      // last key.
      for (int i = keys.length; --i >= 0;)
      {
        if (containsKey(keys[i]))
        {
          return true;
        }
      }
    }
    else
    {
      crc.pushUndoScope();
      try
      {
        QueryState evaluator = crc.queryEvaluator;
        for (int i = 0, l = keys.length; i < l; ++i)
        {
          if ((o = get(keys[i])) != null)
          {
            if (o instanceof GenElement)
            {
              crc.switchElement((GenElement)o);
              if (evaluator.matches(cond))
              {       
                // bln records that some element under the keys matched cond; it starts false, so
                // no matches or absent keys give false.
                bln = true;
                break;
              }
            }
            else
            {
              for (Iterator j = ((List)o).iterator(); j.hasNext();)   
              {
                crc.switchElement((GenElement)j.next());
                if (evaluator.matches(cond))
                {       
                  bln = true;
                  break;
                }       
              }
            }
          }
        }
      }
      catch (FlexQueryException mst)
      {
        throw new FlexQueryException(mst, "at Filter Expression");
      }
      crc.endUndoScope();
    }
    return bln;
  }
}
