/*
 * Represents one named CSS rule whose content is a font block, a declaration set or raw text, with
 * its hash fixed when the content is set. Instances come from and return to a three-slot pool in
 * StyleWriter through obtain and recycle. intern replaces a rule with the equal one already in the
 * sheet's namedRules map, and gives a new rule a generated name. Callers OR tag flags into
 * priority when they ask for the name, and writeTo uses those flags to choose which selectors and
 * rules to print.
 */
package xyz.sellevia.style;

import java.util.HashMap;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;

final class StyleRule extends NamedStyle {
	private int hash;
	private String rawText = null;
	private int index;
	/**
	 * The interned instance this rule resolved to. When it is this rule itself, recycle leaves it
	 * alone because the sheet's map still holds it.
	 */
	StyleRule canonical = null;

	private StyleRule() {
	}
	
	/**
	 * Takes an instance from the three slots in StyleWriter.rulePool and empties that slot so no two
	 * callers share it. A new instance is built only when all three slots are empty.
	 */
	static StyleRule obtain( StyleWriter sheet ) {
		StyleRule r;
		if( (r = StyleWriter.rulePool[0]) != null )
			StyleWriter.rulePool[0] = null;
		else if( (r = StyleWriter.rulePool[1]) != null )
			StyleWriter.rulePool[1] = null;
		else if( (r = StyleWriter.rulePool[2]) != null )
			StyleWriter.rulePool[2] = null;
		else
			r = new StyleRule();
		r.sheet = sheet;
		return  r;
	}
	
	/**
	 * A rule holding raw text only drops the text; otherwise its block and value node are
	 * recycled. If all three pool slots are full the instance is not kept, but sheet and priority
	 * are still cleared.
	 */
	final void recycle() {
		if( this == canonical )
			return;
		if( rawText != null )
			rawText = null;
		else {
			if( block != null ) {
				block.recycle();
				block = null;
			}
			if( valueNode != null ) {
				valueNode.recycle();
				valueNode = null;
			}
		}
		canonical = null;

		if( StyleWriter.rulePool[0] == null )
			StyleWriter.rulePool[0] = this;
		else if( StyleWriter.rulePool[1] == null )
			StyleWriter.rulePool[1] = this;
		else if( StyleWriter.rulePool[2] == null )
			StyleWriter.rulePool[2] = this;
		sheet = null;
		priority = 0;
	}

	/**
	 * hash = block hash * 31 + valueNode hash, with a missing part counting as 0. equals and
	 * intern depend on this being set before they run.
	 */
	@Override
	final void setContent( FontStyle block, DeclarationSet valueNode ) {
		this.block = block;
		if( block != null ) {
			fontSizeSet = block.isFontSizeSet();
			hash = block.hashCode() * 31;
			}
		else {
			fontSizeSet = false;
			hash = 0;
			}
		if( (this.valueNode = valueNode) != null )
			hash += valueNode.hashCode();
		}

	final void setSelector( FontStyle block ) {
		this.block = block;
		fontSizeSet = block.isFontSizeSet();
		hash = block.hashCode() * 31;
		valueNode = null;
	}

	final void setValue( StyleBase styleNode ) {
		block = null;
		fontSizeSet = false;
		hash = (valueNode = styleNode).hashCode();
	}

	/**
	 * Leaves block and valueNode unchanged; only rawText, hash and fontSizeSet are updated.
	 */
	final void setRaw( String text ) {
		hash = (rawText = text).hashCode();
		fontSizeSet = false;
	}

	final void setRawNamed( String text, String name ) {
		setRaw( text );
		this.name = name;
	}

	/**
	 * Looks this rule up by value in the sheet's map. A new rule gets index = map size + 1 and a
	 * name built from it in upper-case hex; for example, with 10 rules stored the index is 11 and
	 * the name is "aB". The canonical rule is stored in canonical and returned.
	 */
	final StyleRule intern() {
		HashMap map = sheet.namedRules;
		StyleRule r;
		if( (r = (StyleRule)map.get(this)) == null ) {
			index = map.size() + 1;
			name = "a" + Integer.toHexString(index).toUpperCase();
			map.put( this, r = this );
			}
		return (canonical = r);
	}

	@Override
	public final int compareName( NamedStyle other ) {
		// Orders rules by interning index, so output follows the order in which rules were first
		// interned.
		return index - ((StyleRule)other).index;
	}

	@Override
	public final int hashCode() {
		return hash;
	}

	@Override
	public final boolean equals( Object o ) {
		if( o instanceof StyleRule ) {
			StyleRule other = (StyleRule)o;
			// hash is checked first as a cheap way to reject a mismatch before the content
			// comparisons.
			return (hash == other.hash &&
					MathUtil.equal(block, other.block) &&
					MathUtil.equal(valueNode, other.valueNode) &&
					MathUtil.equal(rawText, other.rawText));
			}
		return false;
	}

	final boolean setsFontSize() {
		return (block != null && block.hasFontSize()) ||
			(valueNode != null && valueNode.hasFontSize());
	}

	/**
	 * Both name accessors OR flags into priority, and those flags later select the selectors
	 * writeTo emits.
	 */
	final String nameWithFlags( int flags ) {
		priority |= flags;
		return  name;
	}

	final void appendName( StringBuffer buf, int flags ) {
		priority |= flags;
		if( buf.length() > 0 )
			buf.append(' ');
		buf.append(name);
	}

	final void writeTo( GeneratorContext context, boolean separate ) {
		StringBuffer buf = new StringBuffer();
		int f, tags;
		// Bits 0x40, 0x80, 0x200, 0x1000 and 0x10000 are left out here and handled by the two
		// later rules. For example, priority 0x41 gives f = 0x1 for a div selector and leaves 0x40
		// for the table rule.
		if( (f=priority & ~0x112c0) != 0 ) {
			if( (f & 0x2003) != 0 )
				appendName( buf, "div" );
			if( (f & 0x4) != 0 )
				appendName( buf, "dl" );
			if( (f & 0x8) != 0 )
				appendName( buf, "ol" );
			if( (f & 0x10) != 0 )
				appendName( buf, "ul" );
			if( (f & 0x20) != 0 )
				appendName( buf, "li" );
			if( (f & 0x800) != 0 )
				appendName( buf, "span" );
			if( (f & 0x4000) != 0 )
				appendName( buf, "img" );
			if( (f & 0x8000) != 0 )
				appendName( buf, "a" );
			buf.append( " { " );
			if( rawText != null )
				buf.append( rawText );
			else {
				if( block != null )
					block.appendTo( buf, 0 );
				if( valueNode instanceof StyleBase )
					valueNode.appendTo( buf, f );
			}
			buf.append( '}' );
			// separate decides only whether a newline comes before the first rule; once any rule
			// is written it is set to true, so later rules are split by newlines.
			if( separate )
				context.writeNewline();
			context.writeText( buf.toString() );
			separate = true;
		}
		// The table, tr, td and hr rule uses only valueNode and passes it just the tag bits.
		if( ((tags=priority) & 0x12c0) != 0 ) {
			buf.setLength( 0 );
			if( (tags & 0x40) != 0 )
				appendName( buf, "table" );
			if( (tags & 0x80) != 0 )
				appendName( buf, "tr" );
			if( (tags & 0x200) != 0 )
				appendName( buf, "td" );
			if( (tags & 0x1000) != 0 )
				appendName( buf, "hr" );
			buf.append( " { " );
			valueNode.appendTo( buf, tags & 0x12c0 );
			buf.append( '}' );
			if( separate )
				context.writeNewline();
			context.writeText( buf.toString() );
			separate = true;
		}
		// The hover rule also prints only valueNode, with no flags.
		if( (priority & 0x10000) != 0 ) {
			buf.setLength( 0 );
			appendName( buf, "a:hover" );
			buf.append( " { " );
			DeclarationSet hoverStyle = valueNode;
			hoverStyle.appendTo( buf, 0 );
			buf.append( '}' );
			if( separate )
				context.writeNewline();
			context.writeText( buf.toString() );
		}
	}

	@Override
	public final int compareTo( Object o ) {
		return compareName( (NamedStyle)o );
	}
}
