/*
 * Enumerates the array entries that the document's selectNode maps to an element for the given
 * types. Null entries and entries that map to null are skipped. One match is held in next between
 * hasMoreElements and nextElement.
 */
package xyz.sellevia.generator;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.dsm.Element2;

final class QueryEnumeration implements Enumeration
{
	QueryEnumeration(DsmBinding document, Object[] list, Element2[] types)
	{
		this.document = document;
		this.list = list;
		lastCount = list.length;
		readPos = 0;
		filters = types;
	}

	@Override
	public final boolean hasMoreElements()
	{
		if (next != null)
			return true;
		if (readPos >= lastCount)
			return false;
		return advanceMatch();
	}

	@Override
	public final Object nextElement()
	{
		if (next != null || (readPos < lastCount && advanceMatch())) {
			GenElement result = next;
			next = null;
			return result;
		}
		throw new NoSuchElementException();
	}

	private boolean advanceMatch()
	{
		try {
			Object o;
			do
				if ((o = list[readPos++]) != null &&
					 (next=document.selectNode(o, filters)) != null)
					return true;
			while (readPos < lastCount);
		} catch (DSMException e) {
			// The exception is recorded on document.source and this call reports no match, with
			// readPos already past the failing entry.
			document.source.setError(e);
		}
		return false;
	}

	////////////////////////////
	// instance members
	////////////////////////////

	private DsmBinding document;
	private Object[] list;
	private Element2[] filters;
	private int readPos, lastCount;
	private GenElement next = null;
}
