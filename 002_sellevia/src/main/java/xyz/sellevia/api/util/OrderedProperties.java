package xyz.sellevia.api.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Properties, amely a kulcsokat és a bejegyzéseket a DocumentSink
 * kulcsrendezése szerint sorolja fel, hogy a DocumentSink mentése
 * rendezett sorrendben írja ki a sorokat.
 */
final class OrderedProperties extends Properties
{
	private DocumentSink owner;

	OrderedProperties( DocumentSink owner )
	{
		super();
		this.owner = owner;
	}

	public final Enumeration keys() {
		// Properties.store may iterate either keys or entrySet. Overriding both keeps the output
		// sorted either way.
		Vector array = owner.toSortedVector( keySet() );
		return array.elements();
	}

	public final Set entrySet() {
		return new SortedEntrySet( super.entrySet() );
	}
}
