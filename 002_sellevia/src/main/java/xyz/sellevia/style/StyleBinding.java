package xyz.sellevia.style;

import xyz.sellevia.util.MathUtil;

/**
 * Links an element to its rules; like TextStyle, at most two instances are pooled.
 */
final class StyleBinding
{
	HtmlStyle style;
	NamedRule rule;
	StyleRule block;
	
	private StyleBinding() {
		style = null; rule = null; block = null;
	}
	
	// reuses one of the two pooled instances if available
	static StyleBinding obtain() {
		StyleBinding r;
		if((r = StyleWriter.bindingPool[0]) != null){
			StyleWriter.bindingPool[0] = null;
		} else if((r = StyleWriter.bindingPool[1]) != null){
			StyleWriter.bindingPool[1] = null;
		} else {
			r = new StyleBinding();
		}
		return r;
	}
	
	final void recycle() {
		// The block is recycled here, whereas internBlock interns it and keeps it.
		if(block != null) block.recycle();
		if(StyleWriter.bindingPool[0] == null) StyleWriter.bindingPool[0] = this;
		else if(StyleWriter.bindingPool[1] == null) StyleWriter.bindingPool[1] = this;
		style = null; rule = null; block = null;
	}
	
	final void set(HtmlStyle style,NamedRule rule,StyleRule block) {
		this.style = style; this.rule = rule; this.block = block;
	}
	
	final void internBlock() {
		if(block != null) block.intern();
	}
	
	@Override
	public final boolean equals(Object g) {
		if(!(g instanceof StyleBinding)) return false;
		StyleBinding s = (StyleBinding) g;
		// The style is compared by identity and the block by value; rule is ignored.
		return style == s.style
			&& MathUtil.same(block, s.block);
	}
	
	final boolean setsFontSize() {
		// A rule counts only if it sets a font size and has no value node.
		return block != null && block.fontSizeSet
			|| rule != null && rule.valueNode == null && rule.fontSizeSet;
	}
}
