package xyz.sellevia.api.util;

/**
 * Rank / size / base számlálókat tartalmazó érték, amely opcionálisan
 * egy szülő példányhoz láncolható.
 */
public final class Namespace implements Cloneable
{
	private Namespace parent = null;
	public  int       rank   = -1;
	public  int       size   =  0;
	public  int       base   = -1;
	/** Source position: index of the last character read, and its line and column (from 0). */
	public  int       offset = -1;
	public  int       line   =  0;
	public  int       column =  0;

	public Namespace() {
		super();
	}

	public Namespace( Namespace pparent )
	{
		this();
		parent = pparent;
	}

	/**
	 * Sokszorosít (klónoz) egy példányt az {@link Cloneable} interfész alapján.
	 *
	 * @return a klónozott példány referenciája
	 */
	public final Object clone()
	{
		Object Namespace;

		try {
			// The copy is shallow and shares the same parent.
			Namespace = super.clone();
		} catch ( CloneNotSupportedException e ) {
			Namespace = null;
		}
		return Namespace;
	}

	/**
	 * A szülőlánc értékeit hozzáadja egy új, szülő nélküli példányhoz;
	 * szülő nélkül önmagát adja vissza.
	 */
	public final Namespace collapse()
	{
		if ( parent == null )
			return this;

		Namespace result = new Namespace();
		result.rank = rank;
		result.size = size;
		result.base = base;
		Namespace n = parent;

		do {
			// base is added from ancestors only while the summed size is still 0. Example: own
			// (rank 0, size 0, base 2) with parent (rank 1, size 3, base 4) gives rank 1, size 3,
			// base 6. Bases of any further ancestors are then ignored.
			if ( result.size == 0 ) result.base += n.base;
			result.size += n.size;
			result.rank += n.rank;

		} while ( (n = n.parent) != null );
		return result;
	}

	/**
	 * @return klón, amelyben a rank és a base eggyel nagyobb
	 */
	public final Namespace next()
	{
		// The clone keeps the same parent.
		Namespace ns = (Namespace) clone();
		ns.rank++;
		ns.base++;
		return ns;
	}
}
