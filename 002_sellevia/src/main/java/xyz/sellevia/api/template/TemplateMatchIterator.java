/*
 * Walks the owning traversal's matches in insertion order, optionally keeping only those whose key
 * is the very same instance as the filter key, which works because the traversal interns its keys.
 * The size is fixed at construction, so matches added afterwards are not visited.
 */
package xyz.sellevia.api.template;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class TemplateMatchIterator implements Iterator
{
	private int size;
	private int index;
	private TemplateMatch pending;
	
	private TemplateKey filterKey;
	private TemplateTraversal owner;

	TemplateMatchIterator(TemplateTraversal owner, TemplateKey filterKey)
	{
			this.owner = owner;
			this.filterKey = filterKey;
			
			size = owner.matches.size();
			index = 0;
			pending = null;
	}


	/**
	 * With a filter, scans ahead and parks the first hit in pending so next returns it without
	 * rescanning.
	 */
	@Override
	public final boolean hasNext()
	{
		if (pending != null) return true;
		else if (index < size)
		{
			if (filterKey == null) return true;
			
			for (;;)
			{
				TemplateMatch match = (TemplateMatch)owner.matches.get(index++);
				if (match.key == filterKey)
				{
					pending = match;
					return true;
				}
					
				if (!(index < size)) break;
			}
		}
		
		return false;
	}


	@Override
	public final Object next()
	{
		TemplateMatch match;
		
		if (pending != null)
		{
			match = pending;
			pending = null;
		}
		else 
		{
			if (index < size)
			{
				match = (TemplateMatch)owner.matches.get(index++);
				
				if (filterKey != null)
				{
					while (match.key != filterKey)
					{
						if (index < size)
							match = (TemplateMatch)owner.matches.get(index++);
						else
							throw new NoSuchElementException();
					}
				}
			}
			else
				throw new NoSuchElementException();
		}

		return match;
	}
}
