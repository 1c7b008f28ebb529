package xyz.sellevia.util;

/**
 *  A pool of objects.
 */
public final class ObjectPool {
  private int initialCapacity, maxCapacity;
  
  private Object[] items;
  private int capacity, size;
  
  //================================================================
  
  /**
   *  Constructs an empty object pool with default initial and
   *  maximum capacity.
   */
  public ObjectPool() {
    // Defaults: 128 slots first, growing to at most 1024.
    this(128, 1024);
  }
  
  /**
   *  Constructs an empty object pool with the specified initial
   *  and maximum capacity.
   *
   *  @param  initialCapacity  the initial number of items in the pool
   *  @param  maxCapacity  maximum number of items in the pool
   */
   public ObjectPool(int initialCapacity, int maxCapacity) {
    // No array until the first push, so an unused pool holds no storage.
    items = null;
    capacity = size = 0;
    
    this.initialCapacity = initialCapacity;
    this.maxCapacity     = maxCapacity;
  }
  
  
  //----------------------------------------------------------------
  
  /**
   *  Clears the object pool.
   */
  public final void clear() {
    // Drops the array. The next push allocates initialCapacity slots again.
    items = null;
    capacity = size = 0;
  }
  
  //----------------------------------------------------------------
  
  /**
   *  Removes the last added object and returns it, or returns
   *  <code>null</code> if the pool is empty.
   */
  public final Object pop() {
    // return the object if stack is not empty
    return (size > 0) ? items[--size] : null;
  }
  
  /**
   *  Adds an object to the stack. The object is not added
   *  if maximum capacity is reached, no exception is thrown.
   *
   *  @param  object  object to insert into the object pool
   */
  public final void push(Object object) {
    // make sure that the array has enough space for the element
    if (size >= capacity) {
      // value of 'capacity' can be zero, in this case it is set
      //   to 'initialCapacity', and a new object array is created
      if (capacity >= maxCapacity) {
        // the maximum capacity is reached
        return;
      }
      // initialCapacity must be positive. With 0 the new array is empty and the store below
      // throws.
      if (capacity == 0) {
        items = new Object[capacity = initialCapacity];
      }
      else {
        // double the capacity, up to the maximum
        capacity <<= 1;
        // Growth doubles: 128, 256, 512, 1024. With a maximum of 1000 it goes 512 to 1000. Once
        // full, pushes are dropped silently.
        if (capacity > maxCapacity) capacity = maxCapacity;
        Object[] newItems = new Object[capacity];
        System.arraycopy(items, 0, newItems, 0, size);
        items = newItems;
      }
    }
    items[size++] = object;
  }
}
