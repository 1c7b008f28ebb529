package xyz.sellevia.api.util;

import java.util.Arrays;

import xyz.sellevia.util.MathUtil;

public final class ArrayHashKey extends CompoundHashKey
{
	private Object[] elements;

	/**
	 * Összetett hash-kulcsot hozunk létre a megadott összetevőkből. A belső
	 * hash-mezőben egyszerű hash-címet számítunk: akkumulálunk minden
	 * elementum hashCode értékére (hozzáadjuk az előző hash-cím * 31 értékét).
	 * Ha az elements paraméter null, akkor üres hash-kulcsot hozunk létre.
	 * Egyébként az elements referenciát megtartjuk a kulcs belsejében,
	 * azt nem klónozzuk. Futás közben várhatóan nem módosítjuk az összetevői
	 * paraméterértékeket. A null-értékű összetevő megengedett.
	 */
	public ArrayHashKey( Object[] elements )
	{
		super();
		if ( elements != null )
		{
			int hash = 0;
			// The array is kept, not copied. Changing its elements later leaves the cached hash
			// stale, and equals then disagrees with hashCode.
			this.elements = elements;
			for ( Object elem : elements )
					hash = (hash * 31) + (elem != null ? elem.hashCode() : 0);
			this.hash = hash;
		}
		else
			this.elements = MathUtil.EMPTY_ARRAY;
	}

	/** Összetett hash-kulcs klónozása. */
	private ArrayHashKey( ArrayHashKey other ) {
		super();
		// The clone shares the same array, so element changes show in both keys.
		this.elements = other.elements;
		this.hash     = other.hash;
	}

	/**
	 * Egyenlőség-vizsgálat a paraméterként kapott hash-kulccsal. Ha a paraméter
	 * null-érték vagy nem ArrayHashKey típusú objektum, akkor hamis értéket
	 * adunk vissza. Egyébként a két hash-kulcs hash-értékét vetjük össze;
	 * ha ez eltér, nem egyenlőek. Ha egyezik, akkor megvizsgáljuk, hogy
	 * a két kulcs összetevői az Arrays.equals szerint is egyenlőek-e.
	 */
	public final boolean equals( Object other )
	{
		if ( !(other instanceof ArrayHashKey) )
			return false;

		ArrayHashKey otherKey = (ArrayHashKey) other;
		// The hash check is only a shortcut; equal hashes still need element-by-element equality.
		return hash == otherKey.hash
			   && Arrays.equals( elements, otherKey.elements );
	}

	public final Object clone() {
		return new ArrayHashKey( this );
	}

	public final String toString()
	{
		StringBuffer központ = new StringBuffer();

		központ.append( "HashKey(" );
		for ( int index = 0; index < elements.length; index++ )
		{
			if ( index > 0 )
				központ.append( ',' );
			appendValue( központ, elements[index] );
		}
		központ.append( ')' );
		return központ.toString();
	}
}
