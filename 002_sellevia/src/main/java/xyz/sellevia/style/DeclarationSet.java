/*
 * Abstract base for a pooled set of style declarations, caching a hash and a count of set
 * properties.
 */
package xyz.sellevia.style;

abstract class DeclarationSet
{
	protected StyleWriter owner;
	protected int hash;
	protected int count;
	
	@Override
	public int hashCode() { return hash; }
	
	final boolean isEmpty() {
		return count == 0;
	}
	
	boolean hasFontSize() { return false; }
	
	abstract void applyTo(HtmlStyle el);
	
	abstract void recycle();
	
	abstract void appendTo(StringBuffer b, int i);

}
