/*
 * Key grouping template matches by text and kind, with a collated label used only in ordering;
 * kind -1 marks a wildcard and kind 1 prints with a trailing question mark.
 */
package xyz.sellevia.api.template;

public class TemplateKey implements Comparable
{
	private String text;		// key text
	private String label;		// collated text
	private int kind;			// key kind
	
	
	TemplateKey()
	{
	}


	public TemplateKey(String s)
	{
		text = s;
		label = s;
		kind = 0;
	}
	
	final void set(String s, String collated, int keyKind)
	{
		text = s;
		label = collated;
		kind = keyKind;
	}

	public final boolean isWildcard() { return (kind == -1); }


	@Override
	public String toString()
	{
		return (kind == 1) ? (text + '?') : text;
	}

	@Override
	public int hashCode() { return text.hashCode() * 31 + kind; }

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TemplateKey)) return false; else
		{
			TemplateKey key = (TemplateKey)o;
			if (text.equals(key.text) && kind == key.kind)
				return true;
		}
		
		return false;
	}

	/**
	 * Equal kinds, or non-wildcard kinds with different labels, compare by text ignoring case;
	 * otherwise the kind difference decides, so "a" of kind 0 sorts before "a" of kind 1.
	 */
	public int compareKeys(TemplateKey key)
	{
		int diff;
		if (((diff = kind - key.kind) == 0) ||
			(kind != -1 &&
			 key.kind != -1 &&
					  label.compareToIgnoreCase(key.label) != 0))
		{
			return text.compareToIgnoreCase(key.text);
		}

		return diff;
	}

	@Override
	public int compareTo(Object o) { return compareKeys((TemplateKey)o); }
}
