package xyz.sellevia.generator;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.dsm.Element2;

/**
 * Enumeration over the GenElements of another enumeration that keeps only those matching any of
 * the types. One match is buffered in next.
 */
final class FilteredEnumeration implements Enumeration
{
	FilteredEnumeration(GeneratorContext context, Enumeration from, Element2[] types)
	{
		this.context = context;
		this.from = from;
		filters = types;
	}

	@Override
	public final boolean hasMoreElements()
	{
		if (next != null)
			return true;
		return advanceMatch();
	}

	@Override
	public final Object nextElement()
	{
		if (next != null || advanceMatch()) {
			GenElement result = next;
			next = null;
			return result;
		}
		throw new NoSuchElementException();
	}

	private boolean advanceMatch()
	{
		try {
			GenElement e;
			while (from.hasMoreElements())
				if ((e = (GenElement)from.nextElement()) != null && e.matchesAnyType(filters)) {
					next = e;
					return true;
				}
		} catch (DSMException e) {
			// Saved for checkErrors like QueryEnumeration does; the enumeration then ends.
			context.output.setError(e);
		}
		return false;
	}

	////////////////////////////
	// instance members
	////////////////////////////

	private GeneratorContext context;
	private Enumeration from;
	private Element2[] filters;
	private GenElement next = null;
}
