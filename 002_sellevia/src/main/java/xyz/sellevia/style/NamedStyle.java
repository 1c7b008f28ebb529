/*
 * Holds a named style's two optional declaration parts, recycles both on clear, and writes them or
 * orders styles by name. An instance is empty once both parts are null.
 */
package xyz.sellevia.style;

class NamedStyle implements Comparable
{
	protected int priority;
	protected String name;
	StyleWriter sheet = null;
	FontStyle block = null;
	DeclarationSet valueNode = null;
	boolean fontSizeSet;
	
	void setContent(FontStyle b, DeclarationSet s) {
		block = b; valueNode = s;
	}
	
	final void clear() {
		if(block != null){
			block.recycle(); block = null;
		}
		if(valueNode != null){
			valueNode.recycle(); valueNode = null;
		}
		sheet = null;
	}
	
	final boolean isEmpty() {
		return block == null && valueNode == null;
	}
	
	public int compareName(NamedStyle o) {
		return name.compareTo(o.name);
	}
	
	/**
	 * Adds a comma separator only after existing content, so prefix p and name x append "p.x"
	 * first and ", p.x" later.
	 */
	protected final void appendName(StringBuffer b, String prefix) {
		if(b.length() > 0) b.append(", ");
		b.append(prefix).append('.').append(name);
	}
	
	final void appendTo(StringBuffer b) {
		if(block != null) block.appendTo(b, 0);
		if(valueNode != null) valueNode.appendTo(b, 0);
	}

	@Override
	public int compareTo(Object o) {
		return compareName((NamedStyle) o);
	}
}
