/*
 * Pooled cursor that turns an Iterator of DSM elements into GenElements created with the parent
 * element and its document context. hasMore fetches one element ahead into lookahead, and next
 * hands that element out or fetches one directly. reset releases an unread lookahead, clears the
 * fields and pushes the cursor back to entryPool.
 */
package xyz.sellevia.generator;

import java.util.Iterator;
import java.util.NoSuchElementException;

import xyz.sellevia.api.dsm.DSMElement;

final class IteratorCursor extends ElementCursor
{
	static IteratorCursor of(GenElement parent, Iterator src)
	{
		IteratorCursor i;
		if ((i = (IteratorCursor) RenderContext.entryPool.pop()) == null)
			i = new IteratorCursor();
		i.element = parent;
		i.owner = parent.getDocContext();
		i.iterator = src;
		return i;
	}

	@Override
	public final void reset()
	{
		element = null;
		owner = null;
		iterator = null;
		if (lookahead != null)
			lookahead.release();
		lookahead = null;

		// return myself
		RenderContext.entryPool.push(this);
	}

	private IteratorCursor()
	{}

	////////////////////
	// Variables
	////////////////////

	private Iterator iterator;

	// owner is the docContext of 'element'
	private GenElement element, lookahead = null;
	private DsmBinding owner;

	////////////////////
	// API
	////////////////////

	@Override
	public final boolean hasMore()
	{
		return ((lookahead != null || (lookahead = fetch()) != null));
	}

	@Override
	public final GenElement next()
	{
		GenElement result = (lookahead != null) ? lookahead : fetch();

		lookahead = null;
		// An exhausted iterator makes next throw NoSuchElementException rather than return null.
		if (result == null)
			throw new NoSuchElementException();

		return result;
	}

	private GenElement fetch()
	{
		GenElement result;
		DSMElement evaluator;
		if (!iterator.hasNext())
			return null;

		evaluator = (DSMElement) iterator.next();
		// Every wrapped element gets the parent's document context, captured once in of().
		result = GenElement.createWithPredecessor(owner, evaluator, element);
		return result;
	}
}
