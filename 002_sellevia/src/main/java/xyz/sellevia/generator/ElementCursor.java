/*
 * Base cursor over generator elements. By default hasMore, next and reset behave as an empty
 * cursor, and pooled subclasses override them. The final utility methods read the cursor only
 * through hasMore and next. With a filter, each of them scans inside an undo scope, switching the
 * context to every element and testing it with the context's query evaluator. Elements that are
 * not kept are released, and filter errors are rethrown with the text "at Filter Expression"
 * added.
 */
package xyz.sellevia.generator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.ListEnumerator;

public class ElementCursor
{
	// one instance is created when the class is loaded
	static {
		new ElementCursor();
	}

	////////////////////////////////////////////////
	// Overridable methods
	////////////////////////////////////////////////

	public boolean hasMore()
		throws DSMException
	{
		return false;
	}

	// fetches next element
	public GenElement next()
		throws DSMException
	{
		return null;
	}

	public void reset()
	{}

	////////////////////////////////////////////////
	// Utility methods
	////////////////////////////////////////////////

	// collects all elements, or only those matching the filter
	public final Enumeration enumerate(GeneratorContext w, FlexQuery filter)
		throws DSMException, FlexQueryException
	{
		// easy, no children
		if (!hasMore())
			return GenElement.EMPTY_ENUMERATION;

		// The do-while can call next first because hasMore has already returned true.
		final List out = new ArrayList();
		if (filter == null) {
			do out.add(next());
			while (hasMore());

		} else {
			w.pushUndoScope();
			GenElement node = null;
			try {
				QueryState qs = w.queryEvaluator;
				do {
					w.switchElement(node=next());
					if (qs.matches(filter))
						out.add(node);
					else node.release();
					// Clearing node after each element is kept or released leaves finally to
					// release only an element whose filter test threw.
					node = null;
				} while (hasMore());
			} catch (FlexQueryException e) {
				throw new FlexQueryException(e, "at Filter Expression");
			} finally {
				if (node != null)
					node.release();
				w.endUndoScope();
			}
		}
		// Kept elements are not released here; they stay live in the returned enumeration for the
		// caller.
		return new ListEnumerator(out);
	}

	public final int count(GeneratorContext w, FlexQuery filter)
		throws DSMException, FlexQueryException
	{
		int count = 0;
		if (filter != null) {
			w.pushUndoScope();
			GenElement eval = null;
			try {
				QueryState qs = w.queryEvaluator;
				while (hasMore()) {
					w.switchElement(eval=next());
					if (qs.matches(filter))
						count++;
					// Every element is released whether it matched or not, and only the count
					// remains; for example, three elements with two matches give 2.
					eval.release();
				}
			} catch (FlexQueryException e) {
				eval.release();
				throw new FlexQueryException(e, "at Filter Expression");
			} finally {
				w.endUndoScope();
			}
		} else {
			// Even without a filter each element is fetched and released, so the cursor ends up
			// exhausted.
			while (hasMore()) {
				next().release();
				count++;
			}
		}
		return count;
	}

	// returns the first element matching the filter, or null
	public final GenElement first(GeneratorContext w, FlexQuery filter)
		throws DSMException, FlexQueryException
	{
		GenElement eval = null;

		if (filter != null) {
			w.pushUndoScope();
			try {
				QueryState qs = w.queryEvaluator;
				while (hasMore()) {
					w.switchElement(eval=next());
					// The matching element leaves the loop unreleased and is returned to the
					// caller. If nothing matches, eval is null.
					if (qs.matches(filter))
						break;
					eval.release(); eval = null;
				}
			} catch (FlexQueryException e) {
				eval.release();
				throw new FlexQueryException(e, "at Filter Expression");
			} finally {
				w.endUndoScope();
			}
		} else {
			// Without a filter only one element is taken, and the rest of the cursor is left
			// unread.
			if (hasMore())
				eval = next();
		}
		return eval;
	}

	public final boolean exists(GeneratorContext w, FlexQuery filter)
		throws DSMException, FlexQueryException
	{
		// With a filter the cursor is read until a match or its end. Without one, existence is
		// answered by hasMore alone and nothing is consumed.
		if (filter != null) {
			w.pushUndoScope();
			GenElement eval = null;
			try {
				QueryState qs = w.queryEvaluator;
				while (hasMore()) {
					w.switchElement(eval=next());
					if (qs.matches(filter)) {
						// The undo scope is ended in finally, after this return.
						eval.release();
						return true;
					}
					eval.release();
				}
			} catch (FlexQueryException e) {
				eval.release();
				throw new FlexQueryException(e, "at Filter Expression");
			} finally {
				w.endUndoScope();
			}
			return false;
		} else
			return hasMore();
	}

}
