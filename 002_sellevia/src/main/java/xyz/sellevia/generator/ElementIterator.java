/*
 * Walks the elements reached from a context element, one element type at a time. The types come
 * from the given scopes, or from the fields of the context's type when none are given. For each
 * type with children, or in a static scope, it walks the context element's ancestors, wraps each
 * as a GenElement and keeps those of the current type. hasMore fetches one element ahead into
 * pending and next hands it over. Instances are pooled: create bumps the context's reference
 * count, and reset releases it and returns the iterator to the pool.
 */
package xyz.sellevia.generator;

import java.util.Iterator;
import java.util.NoSuchElementException;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.ValueKey;

/**
 * Iterates over the elements reachable from a context element through the
 * given element types (or all fields of the context's type), matching each
 * element against the current type.
 */
final class ElementIterator
  extends ElementCursor
{

  private GenElement context;

  private Element2 scope;

  private DsmBinding store;



  private Element2[] scopes;

  private int index = -1;

  private Element2 current;

  private Iterator outerIter;

  private Iterator innerIter;



  private GenElement pending = null;


  private ElementIterator()
  {
    super();
  }



  static ElementIterator create(GenElement context,
                                          Element2[] scopes)
  {
    ElementIterator i1;
    if((i1 = (ElementIterator)RenderContext.nodePool.pop()) == null)
      i1 = new ElementIterator();

    context.refCount++;

    i1.context = context;
    i1.scope = context.getType();
    i1.store = context.getDocContext();

    // An empty scopes array means all fields of the context's type.
    i1.scopes = scopes.length > 0 ? scopes : i1.scope.getFields();

    i1.outerIter = ValueKey.EMPTY_ITERATOR;
    i1.innerIter = DSMElement.EMPTY_ITERATOR;

    return i1;
  }


  @Override
  public final void reset()
  {
    context.release();
    context = null;

    scope = null;
    store = null;

    scopes = null;
    index = -1;
    current = null;
    outerIter = null;
    innerIter = null;

    if(pending != null)
      pending.release();
    pending = null;

    RenderContext.nodePool.push(this);
  }


  // ELEMENT INTERFACE DECLARATIONS



  private GenElement advance()
    throws DSMException
  {
    GenElement next;

    while(true)
    {
match_inner:
      {
        // A candidate not of the current type is released at once, so only returned elements stay
        // live.
        while(innerIter.hasNext())
        {
          DSMElement ref = (DSMElement)innerIter.next();
          if((next = GenElement.createWithPredecessor(store, ref, context)).isOfType(current))
            return next;

          next.release();
        }

        break match_inner;
      }

      // Each further item of the outer iterator restarts the ancestor walk; the item itself is
      // only consumed.
      if(outerIter.hasNext())
      {
        outerIter.next();

        innerIter = context.getDSMElement().getAncestors();
        continue;
      }
      else
        break;
    }

    // Moves on to the next element type in the scope.
new_scope:
    while(true)
    {
      // Tries the next type. A type with no children is skipped unless the scope is static, in
      // which case the ancestors are walked once. When all types are used, null ends the
      // iteration.
      if(index + 1 < scopes.length)
        current = scopes[++index];
      else
        break new_scope;

      outerIter = scope.iterateChildren(current);

      if(outerIter.hasNext())
      {
        outerIter.next();

        innerIter = context.getDSMElement().getAncestors();
      }
      else if(scope.isStaticScope())
      {
        innerIter = context.getDSMElement().getAncestors();
        outerIter = ValueKey.EMPTY_ITERATOR;
      }
      else
        continue new_scope;

      // The recursive call drains the new iterators before any later type is tried.
      return advance();
    }

    return null;
  }



  @Override
  public final boolean hasMore()
    throws DSMException
  {
    if(pending == null)
      pending = advance();

    return pending != null ? true : false;
  }



  @Override
  public final GenElement next()
    throws DSMException
  {
    GenElement next = pending != null ? pending : advance();
    pending = null;

    // Calling next with nothing left throws NoSuchElementException.
    if(next == null)
      throw new NoSuchElementException();

    return next;
  }

}
