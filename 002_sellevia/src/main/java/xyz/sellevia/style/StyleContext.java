package xyz.sellevia.style;

import java.util.HashMap;

import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.util.ObjectPool;

/**
 * Render context of an HTML document: numbers the styles as they are refreshed and interns the
 * anchor names of the named rules, so equal names share one group index.
 */
final class StyleContext extends RenderContext
{
	/** Recycled block wrappers. */
	static final ObjectPool pool = new ObjectPool();

	/** Next section number handed to a refreshed style. */
	int nameCount = 0;

	/** Group index of each interned anchor name. */
	private HashMap namesIndex = new HashMap();

	StyleContext(AbstractGenerator host)
	{
		super(host);
	}

	/**
	 * Returns the group index of the name; a name seen for the first time gets the next index.
	 */
	final int internName(String name)
	{
		Integer index;
		if ((index = (Integer)namesIndex.get(name)) == null)
			namesIndex.put(name, index = Integer.valueOf(namesIndex.size()));
		return index.intValue();
	}

	final boolean hasName(String name)
	{
		return namesIndex.containsKey(name);
	}
}
