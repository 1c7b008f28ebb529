package xyz.sellevia.api.util;

public final class PairHashKey extends CompoundHashKey
{
	public static final PairHashKey EMPTY = new PairHashKey();

	private Object first, second;

	/** Üres kulcs: mindkét összetevő null. */
	public PairHashKey() {
		super();
		reset( null, null );
	}

	/**
	 * Összetett hash-kulcsot hozunk létre a megadott első és második értékből.
	 * Egyszerű, 31 alapú hash-címet határozunk meg a belső hash-mezőben:
	 *		(first.hashCode() * 31) + second.hashCode()
	 * Mind a first, mind a second paraméter lehet null.
	 */
	public PairHashKey( Object first, Object second )
	{
		super();
		this.first        = first;
		this.second       = second;
		// Null counts as 0. Example: hashes 2 and 5 give 2 * 31 + 5 = 67; (null, null) gives 0.
		this.hash         = ((first  != null ?  first.hashCode() : 0) * 31)
						  + ((second != null ? second.hashCode() : 0));
	}

	/** Összetett hash-kulcs klónozása (paraméteres másolóművelet). */
	private PairHashKey( PairHashKey other ) {
		super();
		this.first        = other.first;
		this.second       = other.second;
		this.hash         = other.hash;
	}

	/**
	 * Beállítja (módosítja) a kulcs mindkét összetevőjét anélkül, hogy
	 * létrehozna egy új kulcsot.
	 */
	public final PairHashKey reset( Object first, Object second )
	{
		// Do not reset a key while it is stored in a hash map: the cached hash changes, so the map
		// can no longer find it under its old bucket.
		this.first       = first;
		this.second      = second;
		this.hash        = ((first  != null ?  first.hashCode() : 0) * 31)
				 		 + ((second != null ? second.hashCode() : 0));
		return this;
	}

	public final boolean equals( Object other )
	{
		if ( !(other instanceof PairHashKey) )
			return false;

		PairHashKey otherKey = (PairHashKey) other;
		// Only another PairHashKey can be equal. A two-element ArrayHashKey built directly with
		// the same elements is never equal, even though its hash comes out the same.
		if (   hash != otherKey.hash
			|| (first  != null ? !first.equals( otherKey.first   )
							   : otherKey.first  != null) )
		{
			return false;
		}
		return second != null ? second.equals( otherKey.second )
							  : otherKey.second == null;
	}

	public final Object clone() {
		// The clone shares the same first and second objects.
		return new PairHashKey( this );
	}

	public final String toString()
	{
		StringBuffer központ = new StringBuffer();

		központ.append( "HashKey(" );
		appendValue( központ,  first );
		központ.append( ',' );
		appendValue( központ, second );
		központ.append( ')' );
		return központ.toString();
	}
}
