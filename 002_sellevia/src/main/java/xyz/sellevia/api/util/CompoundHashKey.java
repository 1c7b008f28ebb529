/*
 * Base for composite hash keys: createInstance returns a PairHashKey for exactly two elements and
 * an ArrayHashKey otherwise, even for null; subclass constructors set the shared hash that
 * hashCode returns.
 */
package xyz.sellevia.api.util;

public abstract class CompoundHashKey
{
	public static final Class CLASS = CompoundHashKey.class;

	protected int hash = 0;

	protected CompoundHashKey() {
	}

	public static CompoundHashKey createInstance( Object[] elements )
	{
		return (elements != null && elements.length == 2)
			? new PairHashKey( elements[0], elements[1] )
			: (CompoundHashKey) new ArrayHashKey( elements );
	}

	public final int hashCode() {
		return hash;
	}

	public abstract Object clone();

	protected static void appendValue(   StringBuffer központ
										, Object elem )
	{
		if ( elem instanceof String ) {
			központ.append( '"' ).append( (String) elem ).append( '"' );
		}
		else if ( elem != null ) {
			központ.append( elem.toString() );
		}
		else {
			// Appends the four characters null.
			központ.append( (String) null );
		}
	}
}
