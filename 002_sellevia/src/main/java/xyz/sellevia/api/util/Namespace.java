package xyz.sellevia.api.util;

/**
 * Offset / line / column számlálókat tartalmazó érték, amely opcionálisan
 * egy szülő példányhoz láncolható.
 */
public final class Namespace implements Cloneable
{
	private Namespace parent = null;
	/** Source position: index of the last character read, and its line and column (from 0). */
	public  int       offset = -1;
	public  int       line   =  0;
	public  int       column = -1;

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
		result.offset = offset;
		result.line = line;
		result.column = column;
		Namespace n = parent;

		do {
			// column is added from ancestors only while the summed line is still 0. Example: own
			// (offset 0, line 0, column 2) with parent (offset 1, line 3, column 4) gives offset 1, line 3,
			// column 6. Columns of any further ancestors are then ignored.
			if ( result.line == 0 ) result.column += n.column;
			result.line += n.line;
			result.offset += n.offset;

		} while ( (n = n.parent) != null );
		return result;
	}

	/**
	 * @return klón, amelyben a offset és a column eggyel nagyobb
	 */
	public final Namespace next()
	{
		// The clone keeps the same parent.
		Namespace ns = (Namespace) clone();
		ns.offset++;
		ns.column++;
		return ns;
	}
}
