/*
 * Combines several SortKey objects into one composite key. evaluate builds an array with each
 * member's value in order, and compare walks two such arrays position by position and returns the
 * first nonzero result, so earlier keys take precedence. Members point back to the list as their
 * template, and a copy clones every member and re-points it to the copy.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

/**
 * A sorting key composed of several keys, compared in order.
 */
public final class SortKeyList
  extends AbstractSortKey
{

  private SortKey[] items;

  public SortKeyList()
  {
    this.items = new SortKey[0];
  }


  public SortKeyList(List items)
  {
    final int size = items.size();
    this.items = new SortKey[size];


    
    // i is incremented before subkeyIndex is set, so the indices are one-based: the first key gets
    // 1 and the third gets 3.
    for(int i = 0; i < size;)
    {
      SortKey item = (SortKey)items.get(i);
      this.items[i++] = item;
      item.setTemplate(this);
      item.subkeyIndex = i;
    }
  }


  private SortKeyList(SortKeyList original)
  {
    super(original);
    this.items = new SortKey[original.items.length];

    // Each member is replaced by its clone, and the clone is re-parented to the new list;
    // subkeyIndex is not set here.
    for(int i = items.length; --i >= 0;)
    {
      final SortKey kopy;
      kopy = (SortKey)original.items[i].clone();
      this.items[i] = kopy;
      kopy.setTemplate(this);
    }
  }



  @Override
  public final Object clone()
  {
    return new SortKeyList(this);
  }



  @Override
  public final boolean equals(Object obj)
  {
    if(!(obj instanceof SortKeyList))
      return false;

    // The instanceof check must come first, because super.equals casts its argument.
    if(!super.equals(obj))
      return false;

    final SortKeyList original = (SortKeyList)obj;

    if(this.items.length != original.items.length)
      return false;

    for(int i = items.length; --i >= 0;)
      if(!this.items[i].equals(original.items[i]))
        return false;

    return true;
  }



  public final SortKey[] getItems()
  {
    return items;
  }



  public final SortKey first()
  {
    // An empty list yields null.
    return items.length > 0 ? items[0] : null;
  }




  /**
   * Prepares each of the member keys.
   */
  @Override
  public final void prepare(QueryState qs, Element2 elementType,
      boolean anyElement)
    throws TemplateException
  {
    for(int i = items.length; --i >= 0;)
      items[i].prepare(qs, elementType, anyElement);
  }



  @Override
  final Object evaluate(GeneratorContext gctx)
    throws GeneratorException
  {
    Object[] vector;
    int index;

    vector = new Object[(index = items.length)];
    while(--index >= 0)
      vector[index] = items[index].evaluate(gctx);

    return vector;
  }


  @Override
  final int compare(Object left, Object right)
  {
    // Both arguments must be arrays produced by evaluate, with one slot per item. For example,
    // with two keys, [a, 1] against [a, 2] is decided by the second key.
    final Object[] xVector = (Object[])left;
    final Object[] yVector = (Object[])right;

    int r;

    for(int i = 0; i < items.length; ++i)
      if((r = items[i].compare(xVector[i], yVector[i])) != 0)
        return r;

    return 0;
  }
  
  
  
  @Override
  protected final boolean handleEvent(TemplateTraversal traversal,
      GOMElementType elementType)
  {
    // The event counts as handled if any member handles it; an empty list handles nothing.
    for(SortKey item : items)
      if(item.matchEvent(traversal, elementType))
        return true;
    
    return false;
  }

}
