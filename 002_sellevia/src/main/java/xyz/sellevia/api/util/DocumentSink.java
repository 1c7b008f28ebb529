package xyz.sellevia.api.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Olyan Properties, amelyben egy kulcshoz több érték (Vector) is tartozhat.
 *
 * Betöltéskor a ".1", ".2", ... numerikus utótagú kulcsok értékei az utótag
 * nélküli kulcs alá gyűlnek egy vektorba; mentéskor a többértékű bejegyzések
 * ugyanígy sorszámozott kulcsokra válnak szét.
 *
 * A kulcsok rendezése a pontokkal tagolt részeket hasonlítja össze, a
 * numerikus részeket számként.
 */
public final class DocumentSink extends Properties implements Comparator
{
	/**
	 * Values in this map are always either a String or a Vector of Strings. Every reading method
	 * casts to one of these two, so any other value type fails with ClassCastException.
	 */
	public DocumentSink() {
		super();
	}

	/**
	 * Létrehozza a példányt, és betölti a paraméterként megadott
	 * tulajdonságkészletet.
	 */
	public DocumentSink( Properties properties )
	{
		super();
		if ( properties != null )
			loadIndexedProperties( properties );
	}

	/**
	 * A konstruktorból, illetve a load / loadFile / loadUrl metódusokból
	 * hívjuk. Feldolgozza a paraméterként kapott tulajdonságkészletet:
	 * a numerikus utótagú kulcsok értékeit az utótag nélküli kulcs alá
	 * gyűjti, a többi tulajdonságot változatlanul átveszi.
	 */
	private void loadIndexedProperties( Properties properties )
	{
		// Keys are handled in compareKeys order so indexed values enter the vector numerically:
		// "a.1", "a.2", "a.10" give [v1, v2, v10]. The suffix is only used for ordering, so gaps
		// collapse: "a.1" and "a.5" give a two-element vector.
		Vector	props = toSortedVector( properties.keySet() );
		int     size  = props.size();

		for ( int index = 0; index < size; index++ )
		{
			String keyn     = (String) props.get( index );
			String value    = properties.getProperty( keyn );
			String key      = keyn;
			int    periodIx = keyn.lastIndexOf( '.' );
			String comp     = null;
			Object old      = null;
			Vector array;

			// Ha a kulcs numerikus utótagra végződik, levágjuk:
			if ( periodIx > 0 )
			{
				comp = keyn.substring( periodIx + 1 );
				try {
					Integer.parseInt( comp );
					key   = keyn.substring( 0, periodIx );
				}
				catch ( NumberFormatException e ) {
					comp  = null;
					key   = keyn;
				}
			}

			if ( comp != null )
			{
				// Nézzük, létezik-e már tulajdonság ezen a kulcson:
				if ( (old = get( key )) != null )
				{
					// A plain value already stored under the key, for example from an earlier
					// load, becomes the vector's first element. Loading never clears existing
					// entries.
					if ( old instanceof String )
					{
						array = new Vector();
						array.add( (String) old );
						put( key, array );
					}
					else
						array = (Vector) old;
				}
				else
				{
					array = new Vector();
					put( key, array );
				}
				array.add( value );
			}
			else
				put( key, value );
		}
	}

	/**
	 * A paraméterként kapott adatfolyam-olvasóról beolvas egy Properties
	 * típusú tulajdonságkészletet, majd azt egy belső seegéd-Properties
	 * példány segítségével tárolja a jelen Properties példányban.
	 *
	 * @throws IOException ha olvasás közben probléma kerül elő.
	 */
	public final void load( InputStream inStream ) throws IOException
	{
		Properties props = new Properties();
		props.load( inStream );
		loadIndexedProperties( props );
	}

	/**
	 * Beolvassa a paraméterként megadott fájlt egy Properties objektumba,
	 * amely a jelen objektum számára elegendő lesz arra, hogy a tartalmi
	 * adatokat kezeljük. Az adatfájl tartalmát a jelen objektumban tárolja.
	 */
	public final void loadFile( File file ) throws IOException
	{
		loadIndexedProperties(
					PathUrlUtil.loadPropertiesFromFile(
								(Properties) null, file ) );
	}

	/**
	 * Beolvassa a paraméterként megadott URL-re történt válaszadást
	 * egy Properties objektumba, amely a jelen objektum számára
	 * elegendő lesz arra, hogy a tartalmi adatokat kezeljük.
	 */
	public final void loadUrl( URL url ) throws IOException
	{
		loadIndexedProperties(
					PathUrlUtil.loadPropertiesFromUrl(
								(Properties) null, url ) );
	}

	/**
	 * Kimenti a tulajdonságokat a megadott adatfolyamba, rendezett
	 * kulcssorrendben. A többértékű (vektor) bejegyzések kulcsai
	 * ".1", ".2", ".3", ... utótagot kapnak.
	 *
	 * @param	outStream
	 *			az adatfolyam-író, amelyre a mentés történik
	 * @param	comments
	 *			a kimenet elejére írt megjegyzés
	 * @throws	IOException
	 */
	public final void store( OutputStream outStream, String comments )
											throws IOException
	{
		// OrderedProperties makes Properties.store write the lines sorted by compareKeys. Storing
		// round-trips only partly: empty and one-element vectors are written as plain keys and
		// load back as Strings.
		Properties     sink = new OrderedProperties( this );
		StringBuffer   key;

		for ( Iterator<Map.Entry<Object, Object>> it = entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry elem = it.next();
			String    keyn = (String) elem.getKey();
			Object    data = elem.getValue();

			// Amikor egyértékű a tulajdonság, egyszerűen átvesszük:
			if ( data instanceof String )
			{
				sink.setProperty( keyn, (String)data );
				continue;
			}

			Vector values = (Vector)data;
			int    size   = values.size();

			// Üres vektor esetén üres sztringet tárolunk:
			if ( size == 0 )
				sink.setProperty( keyn, StringUtil.EMPTY );

			// Ha a vektor csak egy elemből áll,
			// akkor hozzá is rendeljük a kulcsot:
			else if ( size == 1 )
				sink.setProperty(  keyn, (String)values.firstElement() );

			// Minden egyéb esetben (több értékű tulajdonság!)
			// sorszámmal jellemzett kulcsokra szedjük szét az értékeket:
			else
			{
				(key = new StringBuffer()).
				append( keyn ).append( '.' );
				// The buffer is cut back to "name." before each index, so "lib" with three values
				// gives lib.1, lib.2, lib.3. Indexing from 1 matches what loadIndexedProperties
				// strips.
				int  len  = key.length(), ix;

				for ( ix = 0; ix < size; ix++ )
				{
					key.setLength( len );
					key.append( String.valueOf( ix + 1 ) );

					sink.setProperty( key.toString(),
									  (String) values.get( ix ) );
				}
			}
		}
		sink.store( new PrintStream( outStream ), comments );
	}

	/**
	 * A pontokkal tagolt kulcsneveket részenként hasonlítja össze; az első
	 * eltérő részt, ha mindkettő egész szám, számként, egyébként
	 * sztringként vetjük össze.
	 */
	static int compareKeys( String leftKey,
							String rightKey )
	{
		int leftIx  = 0, rightIx = 0;
		int result, left, right;

		while ( true )
		{
			// Parts are compared left to right. Example: "a.2" vs "a.10" are equal on "a"; then
			// "2" and "10" differ as strings, both parse, and 2 - 10 = -8, so "a.2" sorts first.
			// If either part is not an integer, the plain string comparison is returned.
			left  = leftKey.indexOf(  '.', leftIx  );
			right = rightKey.indexOf( '.', rightIx );
			result = (left >= 0 ? leftKey.substring(  leftIx, left )
								: leftKey.substring(  leftIx ))
					.compareTo( right  >= 0
								? rightKey.substring( rightIx, right )
								: rightKey.substring( rightIx ) );
			if ( result != 0 )
			{
				try {
					return (     left  >= 0 ? Integer.parseInt(
								leftKey.substring(  leftIx, left ))
								: Integer.parseInt(
								leftKey.substring(  leftIx )))
						- (     right  >= 0 ? Integer.parseInt(
								rightKey.substring( rightIx, right ))
								: Integer.parseInt(
								rightKey.substring( rightIx )));
				}
				catch ( NumberFormatException e ) {
					return result;
				}
			}
			else if ( (leftIx = left  + 1) +
					  (rightIx = right + 1) == 0 )
				break;
			else if ( left < 0 || right < 0 )
				return left < 0 ? -1 : 1;
		}
		return 0;
	}

	/** Kulcsnevek összehasonlítása a compareKeys szerint. */
	public final int compare( Object leftObj, Object rightObj )
	{
		return compareKeys( (String) leftObj, (String) rightObj );
	}

	Vector toSortedVector( Collection collection )
	{
		Vector vector = new Vector( collection );
		// This instance is the Comparator, so every element must be a String.
		Collections.sort( vector, this );
		return vector;
	}

	/**
	 * Felsorolja (rendezve) a kulcsnevek első, pontig tartó összetevőit.
	 */
	public final Enumeration topLevelKeys()
	{
		Vector list = toSortedVector(
					collectChildNames( StringUtil.EMPTY,
									   new HashMap() ).keySet() );
		return list.elements();
	}

	/**
	 * Felsorolja (rendezve) a keyQualifier alatti kulcsok következő,
	 * pontig tartó összetevőit.
	 */
	public final Enumeration childKeys( String keyQualifier )
	{
		Vector list = toSortedVector(
					collectChildNames( keyQualifier,
									   new HashMap() ).keySet() );
		return list.elements();
	}

	/**
	 * Összegyűjti a keyQualifier-rel (és az utána következő ponttal)
	 * kezdődő kulcsok következő, pontig tartó összetevőit a megadott
	 * map-be; kulcs és érték is az összetevő neve. Üres minősítő esetén
	 * minden kulcs első összetevőjét gyűjtjük.
	 */
	private HashMap collectChildNames(
						String keyQualifier, HashMap collection )
	{
		// With a non-empty qualifier, keys must start with "qualifier." This excludes the
		// qualifier itself and names like "qualifierX.a". An empty qualifier matches every key.
		int	    offset = keyQualifier.length(), endIx;
		String  childName;

		if ( offset > 0 ) {
			keyQualifier += '.';
			offset++;
		}

		for ( Iterator<Object> it = keySet().iterator(); it.hasNext(); )
		{
			String	key = (String) it.next();

			if ( key.startsWith( keyQualifier ) )
			{
				// Example: qualifier "doc" with keys "doc.title", "doc.page.size" and
				// "doc.page.margin" yields "title" and "page". The HashMap drops the duplicate.
				endIx        = key.indexOf( '.',    offset );
				if ( endIx < 0 ) endIx        = key.length();
				childName    = key.substring( offset, endIx );
				collection.put( childName, childName );
			}
		}
		return collection;
	}

	/**
	 * Összegyűjti a keyQualifier-rel kezdődő kulcsok minősítő utáni
	 * teljes maradékát a megadott map-be.
	 */
	private HashMap collectRelativeNames(
						String keyQualifier, HashMap collection )
	{
		int	    offset = keyQualifier.length();
		String  childName;

		if ( offset > 0 ) {
			keyQualifier += '.';
			offset++;
		}

		for ( Iterator<Object> it = keySet().iterator(); it.hasNext(); )
		{
			String	key = (String) it.next();

			if ( key.startsWith( keyQualifier ) )
			{
				// Example: qualifier "doc" turns "doc.page.size" into "page.size".
				childName = key.substring( offset );
				collection.put( childName, childName );
			}
		}
		return collection;
	}

	/**
	 * Felsorolja (rendezve) a keyQualifier-rel kezdődő kulcsok minősítő
	 * utáni teljes maradékát.
	 */
	public final Enumeration relativeKeys( String keyQualifier )
	{
		Vector list = toSortedVector(
						collectRelativeNames(
							keyQualifier, new HashMap() ).keySet() );
		return list.elements();
	}

	/**
	 * Új példányba másolja a keyQualifier-rel kezdődő tulajdonságokat,
	 * a minősítőt levágva a kulcsokról.
	 */
	public final DocumentSink subset( String keyQualifier )
	{
		DocumentSink	result = new DocumentSink();
		return copySubset( keyQualifier, result );
	}

	public final DocumentSink copySubset(  String keyQualifier
										 , DocumentSink result )
	{
		int	   offset = keyQualifier.length();
		String key;

		if ( offset > 0 ) {
			keyQualifier += '.';
			offset++;
		}

		for ( Iterator<Object> it = keySet().iterator(); it.hasNext(); )
		{
			key = (String) it.next();
			if ( key.startsWith( keyQualifier ) )
				result.putValue( key.substring(  offset ),
									get(    key ));
		}
		return result;
	}


	/**
	 * Bejárja az összes értéket, és a props alapján feloldja bennük a
	 * tulajdonság-hivatkozásokat. Ha props null vagy üres, akkor csak
	 * stripNotFound esetén módosítjuk az értékeket: eltávolítjuk belőlük
	 * a hivatkozásokat.
	 *
	 * @param	props
	 *				a feloldáshoz használt tulajdonságkészlet
	 * @param	stripNotFound
	 *				a feloldásnak továbbadott jelző; üres props esetén
	 *				a hivatkozások eltávolítását kéri
	 */
	public final void resolveReferences(	Properties props,
											boolean stripNotFound )
	{
		// A feloldás során használt verem:
		Stack stack;

		// Nincs mi alapján feloldani:
		if ( props == null || props.isEmpty() )
		{
			// stripNotFound esetén eltávolítjuk a hivatkozásokat:
			if ( stripNotFound )
			{
				Object   value;
				// Entries are changed through setValue, and vectors in place, so the map is
				// updated without re-putting any keys.
				for ( Iterator<Map.Entry<Object, Object>> it = entrySet().iterator();
											it.hasNext(); )
				{
					Map.Entry elem = it.next();
					if ( (value = elem.getValue()) instanceof String )
					{
						value = StringUtil.removeVariables( (String) value );
						elem.setValue(    value );
					}
					else
					{
						Vector array = (Vector) value;
						for ( int ix = 0, size = array.size(); ix < size; ix++ )
						{
							value = StringUtil.removeVariables(
										(String) array.get( ix ) );
							array.set( ix, value );
						}
					}
				}
			}
			return;
		}

		// Az értékfordítás stackeleme:
		stack = new Stack();
		// One stack is reused for all values and cleared after each one. That way every expansion
		// starts from an empty stack.
		for ( Iterator<Map.Entry<Object, Object>> it = entrySet().iterator();
										it.hasNext(); )
		{
			Map.Entry elem = it.next();

			Object value;
			if ( (value = elem.getValue()) instanceof String )
			{
				value = StringUtil.expandProperties(
									(String) value, props,
									stack, stripNotFound );
				elem.setValue( value );
				stack.clear();
			}
			else
			{
				Vector array = (Vector) value;
				for ( int ix = 0, size = array.size(); ix < size; ix++ )
				{
					String altVal = (String) array.get( ix );
					altVal = StringUtil.expandProperties(
									altVal, props,
									stack, stripNotFound );
					array.set( ix, altVal );
					stack.clear();
				}
			}
		}
	}

	/**
	 * Visszaadja a kulcshoz tartozó értéket: többértékű tulajdonságnál az
	 * első elemet, üres vektornál üres sztringet, nem létező kulcsnál
	 * null-t.
	 */
	public final String getProperty( String tag )
	{
		// This override is needed because Properties.getProperty returns null for non-String
		// values, which would hide multi-valued entries.
		Object data = get( tag );
		if ( data == null )
			return null;

		if ( data instanceof String )
			return (String) data;
		else
		{
			Vector prop = (Vector) data;
			return prop.isEmpty() ? StringUtil.EMPTY
								  : (String) prop.firstElement();
		}
	}

	/**
	 * Mint a getProperty( String ), de nem létező kulcsnál a
	 * defaultValue értéket adja vissza.
	 */
	public final String getProperty( String tag, String defaultValue )
	{
		Object data = get( tag );
		if ( data == null )
			return defaultValue;

		if ( data instanceof String )
			return (String) data;
		else
		{
			Vector prop = (Vector) data;
			return prop.isEmpty() ? StringUtil.EMPTY
								  : (String) prop.firstElement();
		}
	}

	/**
	 * A kulcs értékét (lásd getProperty) a props szerint feloldva adja
	 * vissza; nem létező kulcsnál null-t.
	 */
	public final String getResolvedProperty( String tag, Properties props )
	{
		String prop;

		if ( (prop = getProperty( tag )) != null ) {
			prop = StringUtil.expandProperties( prop, props );
		}
		return prop;
	}

	public final Vector getValues( String tag )
	{
		Object data = get( tag );
		if ( data == null )
			return null;

		// A single value is wrapped in a fresh vector, so changes to it are lost. A multi-valued
		// entry returns the stored vector itself, and changes to it write through.
		if ( data instanceof String )
		{
			Vector values = new Vector();
			values.add(   (String) data );
			return values;
		}
		else
			return (Vector) data;
	}

	public final Object setProperty( String tag, String property ) {
		return put( tag, property );
	}

	public final Object putArray( String tag, Object[] data )
	{
		// data must not be null. Null elements are stored as "". An explicit capacity is given
		// only above Vector's default of 10.
		int size = data.length;
		Vector values = (size > 10 ? new Vector( size ) : new Vector());
		for ( int index = 0; index < size; index++ ) {
			Object elem = data[index];
			values.add( elem != null ? elem.toString()
									 : StringUtil.EMPTY );
		}
		return put( tag, values );
	}

	/**
	 * Vector vagy Object[] esetén az elemek sztringjeiből (null elemnél
	 * üres sztringből) álló új vektort tárol a kulcs alatt; más nem-null
	 * objektumnál a toString eredményét. Null esetén nem tárol semmit,
	 * és null-t ad vissza.
	 */
	public final Object putValue( String keyn, Object data )
	{
		if ( data instanceof Vector )
		{
			Vector array = (Vector) data;
			int size  = array.size();
			Vector values = (size > 10 ? new Vector( size ) : new Vector());
			for ( int index = 0; index < size; index++ ) {
				Object elem = array.get( index );
				values.add( elem != null ? elem.toString()
										 : StringUtil.EMPTY );
			}
			return put( keyn, values );
		}
		else if ( data instanceof Object[] )
			return putArray( keyn, (Object[]) data );
		else
			return data != null ? setProperty( keyn, data.toString() )
								: null;
	}
}
