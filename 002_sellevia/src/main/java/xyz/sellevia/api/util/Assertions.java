package xyz.sellevia.api.util;

/**
 * An object that can be pinned so that it is not recycled; the static methods also pin
 * the elements of arrays (recursively).
 */
public abstract class Assertions
{
	/** Pins this object; implemented by the subclass. */
	public abstract void pin();

	/**
	 * Ha az objektum Assertions, meghívja a pin metódusát; ha tömb,
	 * az elemeire teszi ugyanezt.
	 *
	 * @param the a feldolgozandó objektum
	 */
	public static void pinAny( Object the )
	{
		// A null, or any object that is neither Assertions nor an array, is ignored.
		if ( the instanceof Assertions )
			((Assertions) the).pin();

		else if ( the instanceof Object[] )
			pinAll( (Object[]) the );
	}

	public static void pinAll( Object[] array )
	{
		if ( array != null )
		{
			Object elem;
			int    ix = array.length;

			// Elements are pinned from last to first. Nested arrays are handled recursively;
			// null and other elements are skipped.
			while ( --ix >= 0 )
			{
				if ( (elem = array[ix]) instanceof Assertions )
					((Assertions) elem).pin();
				else if ( elem instanceof Object[] )
					pinAll( (Object[]) elem );
			}
		}
	}
}
