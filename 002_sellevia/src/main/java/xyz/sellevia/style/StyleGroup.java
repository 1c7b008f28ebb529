/*
 * Collects the pieces of one group of style output: a list of named rules, an optional tail rule
 * and an interned style rule. render concatenates their CSS in that order, passing 32768 to the
 * items, 65536 to the tail and the stored flags to the rule. One spare group is kept in
 * StyleWriter.freeGroup; obtain takes it and reset returns it.
 */
package xyz.sellevia.style;

final class StyleGroup {
	private NamedRule[] items;
	private int count;
	private NamedRule tail;
	private StyleRule rule;
	private int ruleFlags;
	boolean dirty;
	
	private StyleGroup() {
		this.items = new NamedRule[4];
		this.count = 0;
		this.tail = null;
		this.rule = null;
		this.dirty = false;
	}
	
	static StyleGroup obtain() {
		StyleGroup obj;
		if((obj = StyleWriter.freeGroup) != null) {
			StyleWriter.freeGroup = null;
		}
		else {
			obj = new StyleGroup();
		}
		return obj;
	}
	
	/////////////////////////////////
	
	final void reset() {
		if(StyleWriter.freeGroup == null) {
			StyleWriter.freeGroup = this;
		}
		this.count = 0;
		this.tail = null;
		this.rule = null;
		this.dirty = false;
	}
	
	final void add(final NamedRule r) {
		this.items[this.count++] = r;
	}
	
	final void setTail(final NamedRule r) {
		this.tail = r;
	}
	
	final void attach(final StyleRule value, final int flags) {
		// The interned rule is kept and the passed rule is recycled, so callers must not use value
		// afterwards.
		this.rule = value.intern();
		this.ruleFlags = flags;
		
		value.recycle();
	}
	
	final boolean isEmpty() {
		return this.count == 0 && this.tail == null && this.rule == null;
	}
	
	final boolean setsFontSize() {
		for(int i = this.count; --i >= 0;) {
			if(this.items[i].setsFontSize()) {
				return true;
			}
		}
		if((this.tail != null && this.tail.setsFontSize()) ||
				(this.rule != null && this.rule.setsFontSize()))
		{
			return true;
		}
		return false;
	}
	
	final String render() {
		final StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < this.count; i++) {
			this.items[i].appendTo(sb, 32768);
		}
		if(this.tail != null) {
			this.tail.appendTo(sb, 65536);
		}
		if(this.rule != null) {
			this.rule.appendName(sb, this.ruleFlags);
		}
		return sb.toString();
	}
	
}
