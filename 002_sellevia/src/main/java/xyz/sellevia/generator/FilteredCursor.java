/*
 * Pooled cursor that walks the descendants of an element and yields those whose type matches any
 * filter type, or every descendant when the filter array is empty. create opens the first-level
 * cursor, narrowed to the child types that countMatches finds on the element type. advance takes
 * each child and, when it has children of its own, chains a second pooled FilteredCursor over
 * them, which chains further in turn, giving a depth-first walk with each element before its
 * descendants. hasMore keeps one lookahead element in pending for next. reset releases that
 * element, resets the source and chained cursors and returns them to cachePool.
 */
package xyz.sellevia.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.IntHashMap;

final class FilteredCursor extends ElementCursor
{
	private FilteredCursor ()
	{}

	static FilteredCursor create(GenElement e, Element2[] filters)
		throws DSMException
	{
		FilteredCursor cursor;
		// Reuses a cursor from cachePool when one is available. Chained cursors come from and
		// return to the same pool.
		if ((cursor = (FilteredCursor) RenderContext.cachePool.pop()) == null)
			cursor = new FilteredCursor();

		cursor.filters = filters;
		int found;

		// without filters the element type is not looked up
		if (filters.length == 0)
			cursor.source = e.openChildCursor();
		else {
			Element2 type;
			if ((type = e.getType()).isTypeElement())
				cursor.source = e.openChildCursor();
			else {
				// A type element opens all its children without matching. Otherwise countMatches
				// fills matchBuffer with the matching child types and returns how many there are.
				// With none, source stays null and the cursor is empty; with one, a cursor opens
				// for that type; with more, a cursor opens over all of them.
				switch ((found = type.countMatches(filters, cursor.matchBuffer,
												   cursor.matchScratch)))
				{
				case 0:
					break;
				case 1:
					cursor.source = e.openCursorForType((Element2) cursor.matchBuffer.get(0));
					break;
				default:
					cursor.source = e.openCursor((Element2[])cursor.matchBuffer.toArray(
															   new Element2[found]));
					break;
				}
			}
		}
		return cursor;
	}

	@Override
	public final void reset()
	{
		matchBuffer.clear();
		matchScratch.clear();

		if (source != null) {
			source.reset();
			source = null;
		}

		// FilteredCursor is recursive
		if (chained != null) {
			chained.reset();
			chained = null;
		}

		if (pending != null)
			pending.release();
		pending = null;

		RenderContext.cachePool.push(this);
	}

	////////////////////////
	// Member variables
	////////////////////////

	private Element2[] filters;
	/**
	 * matchBuffer and matchScratch are working storage for countMatches, reused across calls and
	 * cleared in reset.
	 */
	private List matchBuffer = new ArrayList();
	private IntHashMap matchScratch = new IntHashMap();

	private ElementCursor source = null;

	// set by chainSource(), we're recursive
	private FilteredCursor chained = null;

	// lookahead for hasMore()
	private GenElement pending = null;

	private void chainSource(ElementCursor s)
	{
		// recursive!
		if (chained == null) {
			if ((chained = (FilteredCursor) RenderContext.cachePool.pop()) == null)
				chained = new FilteredCursor();
			chained.filters = filters;
		}
		// Once created, the chained cursor is reused. advance only rechains after
		// chained.hasMore() has returned false, and by then the chained cursor has reset and
		// cleared its old source.
		chained.source = s;
	}

	private GenElement advance()
		throws DSMException
	{
		if (source == null)
			return null;

		// drain the chained cursor first
		if (chained != null && chained.hasMore())
			return chained.next();

		GenElement e;
		while (source.hasMore())
		{
			e = source.next();

			// no filters: every element matches, its children follow
			if (filters.length == 0) {
				ElementCursor cursor;
				if ((cursor = e.openChildCursor()).hasMore())
					chainSource(cursor);
				return e;
			}

			Element2 type;
			ElementCursor children;
			if ((type = e.getType()).isTypeElement())
				children = e.openChildCursor();
			else {
				matchBuffer.clear();
				int found;
				switch ((found = type.countMatches(filters, matchBuffer, matchScratch)))
				{
				// When no child types match, the element is still returned if it matches itself.
				// Otherwise it is released and skipped together with its subtree.
				case 0:
					// no matching child nodes
					if (e.matchesAnyType(filters))
						return e;
					e.release();
					continue;
				case 1:
					children = e.openCursorForType((Element2) matchBuffer.get(0));
					break;
				default:
					children = e.openCursor((Element2[])matchBuffer.toArray(
												new Element2[found]));
					break;
				}
			}

			if (children.hasMore()) {
				// match continues via child elements
				chainSource(children);
				if (e.matchesAnyType(filters))
					return e;
				// An element that does not match itself still yields its matching descendants,
				// taken straight from the chained cursor.
				if (chained.hasMore())
					return chained.next();
			} else if (e.matchesAnyType(filters))
				return e;
			e.release();
		}
		// Once the source is exhausted it is reset and nulled, so later calls return null at once.
		source.reset(); source = null;
		return null;
	}

	@Override
	public final boolean hasMore()
		throws DSMException
	{
		// pending keeps the lookahead, so repeated hasMore calls do not advance twice.
		if (pending == null && (pending = advance()) == null)
			return false;
		return true;
	}

	@Override
	public final GenElement next()
		throws DSMException
	{
		GenElement e;
		if (pending != null) {
			e = pending; pending = null;
		} else {
			if ((e = advance()) == null)
				throw new NoSuchElementException();
		}
		return e;
	}

}
