package xyz.sellevia.api.util;

/**
 * Felszabadítható objektum; a statikus metódusok tömbökön (rekurzívan)
 * is elvégzik a felszabadítást.
 */
public abstract class Assertions
{
	/** Az alosztály által megvalósított felszabadító művelet. */
	public abstract void dispose();

	/**
	 * Ha az objektum Assertions, meghívja a dispose metódusát; ha tömb,
	 * az elemeire teszi ugyanezt.
	 *
	 * @param the a feldolgozandó objektum
	 */
	public static void disposeAny( Object the )
	{
		// A null, or any object that is neither Assertions nor an array, is ignored.
		if ( the instanceof Assertions )
			((Assertions) the).dispose();

		else if ( the instanceof Object[] )
			disposeAll( (Object[]) the );
	}

	public static void disposeAll( Object[] array )
	{
		if ( array != null )
		{
			Object elem;
			int    ix = array.length;

			// Elements are disposed from last to first. Nested arrays are handled recursively;
			// null and other elements are skipped.
			while ( --ix >= 0 )
			{
				if ( (elem = array[ix]) instanceof Assertions )
					((Assertions) elem).dispose();
				else if ( elem instanceof Object[] )
					disposeAll( (Object[]) elem );
			}
		}
	}
}
