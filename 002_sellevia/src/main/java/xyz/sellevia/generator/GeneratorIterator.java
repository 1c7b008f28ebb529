package xyz.sellevia.generator;

import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMIterator;
import xyz.sellevia.api.generator.GeneratorException;

/**
 *  This class defines an iterator for generator. It gives access to
 *  the iterated items via a common interface.
 */
public abstract class GeneratorIterator implements GOMIterator {

  /** generator context */
  protected GeneratorContext context;

  /** element of this iterator */
  protected GenElement element = null;

  /**
   *  Parent iterator, or null if there is none.
   */
  GeneratorIterator parent = null;

  /**
   *  Iterated items.
   */
  protected List items = null;

  /** items as array, null until first call of {@link #getItems()} */
  protected Object[] itemsArray = null;

  /** current item in the iteration */
  protected Object current = null;

  /** index of the current item */
  private int index;

  /** number of iterated items */
  protected int size;


  /** Constructor. */
  GeneratorIterator() {}

  /** Prepares the iterator. */
  abstract void prepare();

  /** Sets context and resets current item. */
  protected final void setContext(GeneratorContext ctx) {
    // Clearing the current item also resets index and size when no item list is set.
    context = ctx;
    setCurrent((Object) null);
  }

  /** initializes the iterator from its parent iterator */
  protected final void copyFrom(GeneratorIterator iter) {
    // The child shares the parent's context, takes the element current in that context, and starts
    // with no items.
    parent = iter;

    context = iter.context;
    // setElement() raises the new element's reference count; release() balances it.
    setElement(context.currentElement());

    items = null;

    itemsArray = null;
    current = null;
    index = -1;
    size = 0;
  }

  /** combines copyFrom and setCurrent */
  protected final void initFrom(GeneratorIterator iter, Object item) {
    // With no item list, a non-null item makes a one-item iteration.
    copyFrom(iter);
    setCurrent(item);
  }

  /** sets iterator's element, releasing the old one and increasing the ref-counter of the new one */
  final void setElement(GenElement aNode) {
    // For the same element the count is unchanged. Otherwise the old element is released and the
    // new one counted once.
    if (element != aNode) {
      if (element != null)
        element.release();
      if (aNode != null)
        aNode.refCount++;
      element = aNode;
    }
  }

  /** resets the iterator for a new loop */
  final void resetIndex() {
    // Items and size are kept so the same list can be looped again from the start.
    index = -1;
    current = null;
  }

  /** Releases variable state of the object to unlock it. */
  void release() {
    // Drops the element's reference first. The iterator then holds no context or items until it is
    // initialized again.
    if (element != null) {
      element.release();
      element = null;
    }
    context = null;
    parent = null;
    items = null;
    itemsArray = null;
    current = null;
  }

  /** Sets list of iteration items. */
  final void setItems(List itemList) {
    items = itemList;
    // The cached array is cleared so that getItems() reflects the new list.
    itemsArray = null;
    // itemList must not be null. Its size is captured now, so later changes to the list are not
    // seen.
    size = itemList.size();
    index = -1;
    current = null;
  }

  /**
   *  Makes the item the current object, and adjusts index and size
   *  if no items list is defined.
   */
  void setCurrent(Object item) {
    current = item;

    // Index and size are adjusted only without a list; with a list, advance() manages the index.
    if (items == null) {
      if (item != null) {
        index = 0;
        size = 1;
      }
      else {
        index = -1;
        size = 0;
      }
    }
  }

  /** moves to next item */
  final Object advance() {
    // Example: size 3 and index -1 yield items 0, 1, 2, then null. A null item in the list also
    // reads as the end.
    if (index + 1 < size) {
      setCurrent(items.get(++index));
      return current;
    }
    return null;
  }

  /**
   *  Returns the element of this iterator.
   */
  GenElement getOwnElement() {
    return element;
  }

  /**
   * The base iterator has no subject.
   */
  AttrValue getSubject() {
    return null;
  }

  // (GeneratorIterator) :contextElement
  @Override
  public final GOMElement getContextElement() {
    return element;
  }

  // (GeneratorIterator) :parentIterator
  @Override
  public final GOMIterator getParentIterator() {
    return parent;
  }

  // (GeneratorIterator) :items
  @Override
  public final Object[] getItems() {
    // The array is built once and cached until setItems() or release().
    if (items == null)
      return size > 0 ? new Object[] { current } : new Object[0];
    if (itemsArray == null)
      itemsArray = items.toArray();
    return itemsArray;
  }

  // (GeneratorIterator) :numItems
  @Override
  public final int getNumItems() {
    return size;
  }

  // (GeneratorIterator) :firstItem
  @Override
  public final Object getFirstItem() {
    return size > 0 ? (items == null ? current : items.get(0)) : null;
  }

  // (GeneratorIterator) :lastItem
  @Override
  public final Object getLastItem() {
    return size > 0 ? (items == null ? current : items.get(size - 1)) : null;
  }

  // (GeneratorIterator) :curItem
  @Override
  public final Object getCurrentItem() {
    return current;
  }

  // (GeneratorIterator) :itemNo
  @Override
  public final int getItemNo() {
    // One-based: 0 before the first advance, 1 on the first item.
    return index+1;
  }

  // (GeneratorIterator) :isFirstItem
  @Override
  public final boolean isFirstItem() {
    return index == 0 ? true : false;
  }

  // (GeneratorIterator) :isLastItem
  @Override
  public final boolean isLastItem() {
    // With no items, index -1 equals size-1, so this returns true.
    return index == size-1 ? true : false;
  }

  // (GeneratorIterator) :prevItem
  @Override
  public final Object getPreviousItem() {
    return index > 0 ? items.get(index-1) : null;
  }

  // (GeneratorIterator) :nextItem
  @Override
  public final Object getNextItem() {
    return index+1 < size ? items.get(index+1) : null;
  }

  // (GeneratorIterator) item at the given position
  @Override
  public final Object getItemAt(int n) {
    // Out-of-range positions give null instead of throwing.
    return n >= 0 && n < size ? items.get(n) : null;
  }


  // (GeneratorIterator) :element
  @Override
  public GOMElement getElement() {
    return element;
  }

  // (GeneratorIterator) :attr
  @Override
  public GOMAttribute getAttr() {
    return null;
  }

  // (GeneratorIterator) :value
  @Override
  public Object getValue()
      throws DSMException, GeneratorException {
    return null;
  }

  // (GeneratorIterator) :groupElements
  @Override
  public Enumeration getGroupElements() {
    // These non-final getters return empty defaults here.
    return GenElement.EMPTY_ENUMERATION;
  }

  // (GeneratorIterator) :groupSize
  @Override
  public int getGroupSize() {
    return 0;
  }

  /** Registers GeneratorIterator properties. */
  static void registerProperties(FunctionRegistry reg) {
    // Each property name is bound to a handler for the getter of the same meaning. attrValue alone
    // passes the extra value 3.
    reg.declareProperties(GeneratorConstants.PROPERTY_SCOPE, GOMIterator.CLASS, new PropertyDef[] {
      // GeneratorIterator
      new PropertyDef("contextElement", GOMElement.CLASS, new IteratorContextElementHandler()),
      new PropertyDef("parentIterator", GOMIterator.CLASS, new ParentIteratorHandler()),
      new PropertyDef("items", ValueTypes.OBJECT_ARRAY, new ItemsHandler()),
      new PropertyDef("numItems", ValueTypes.INTEGER, new NumItemsHandler()),
      new PropertyDef("firstItem", ValueTypes.OBJECT, new FirstItemHandler()),
      new PropertyDef("lastItem", ValueTypes.OBJECT, new LastItemHandler()),
      new PropertyDef("curItem", ValueTypes.OBJECT, new CurrentItemHandler()),
      new PropertyDef("itemNo", ValueTypes.INTEGER, new ItemNoHandler()),
      new PropertyDef("isFirstItem", ValueTypes.BOOLEAN, new IsFirstItemHandler()),
      new PropertyDef("isLastItem", ValueTypes.BOOLEAN, new IteratorIsLastItemHandler()),
      new PropertyDef("prevItem", ValueTypes.OBJECT, new IteratorPrevItemHandler()),
      new PropertyDef("nextItem", ValueTypes.OBJECT, new IteratorNextItemHandler()),
      new PropertyDef("element", GOMElement.CLASS, new IteratorElementHandler()),
      new PropertyDef("attr", GOMAttribute.CLASS, new AttributeHandler()),
      new PropertyDef("attrValue", ValueTypes.OBJECT, 3, new ItemValueHandler()),
      new PropertyDef("value", ValueTypes.OBJECT, new ValueHandler()),
      new PropertyDef("groupElements", ValueTypes.ENUMERATION, new GroupElementsHandler()),
      new PropertyDef("groupSize", ValueTypes.INTEGER, new GroupSizeHandler())
    });
  }

} // GeneratorIterator
