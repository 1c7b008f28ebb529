/*
 * Reads paragraph-level text properties from a typed property reader into fields and writes them
 * back out as CSS declaration text. load fills each field, skipping any property that
 * MathUtil.isIn matches against the filter list, and builds the hash and count that equals and
 * emptiness checks rely on. Instances come from and return to a two-slot static pool in
 * StyleWriter. obtain sets the owner, which appendTo needs for writing lengths.
 */
package xyz.sellevia.style;

import java.awt.Color;
import java.util.List;

import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.TypedReader;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueProvider;
import xyz.sellevia.util.property.ValueStore;

final class TextStyle extends StyleBase
{
	private Integer textAlign = null; // 0 = left, 1 = center, 2 = right, or null
	private Number lineHeight = null; // 'line-height'
	private Number textIndent = null; // 'text-indent'
	private Color backgroundColor = null; // 'background-color'
	private BorderStyle fontStyle = new BorderStyle();
	private Boolean noWrap = null;
 // 'white-space: nowrap'
	private BoxSpacing spacing = new BoxSpacing(); // 'padding'
	
	private TextStyle() {}
	
	// reuses one of the two pooled instances if available
	static TextStyle obtain(StyleWriter owner) {
		// Slot 0 is tried before slot 1, and a new instance is made only when both slots are
		// empty.
		TextStyle s;
		if((s = StyleWriter.textStylePool[0]) != null){
			StyleWriter.textStylePool[0] = null;
		} else if((s = StyleWriter.textStylePool[1]) != null){
			StyleWriter.textStylePool[1] = null;
		} else {
			s = new TextStyle();
		}
		s.owner = owner;
		return s;
	}
	
	@Override
	final void recycle() {
		// If both slots are full the instance is simply dropped. Only the owner is cleared, and
		// the other fields keep their values until the next load.
		if(StyleWriter.textStylePool[0] == null) StyleWriter.textStylePool[0] = this;
		else if(StyleWriter.textStylePool[1] == null) StyleWriter.textStylePool[1] = this;
		owner = null;
	}
	
	final void load(TypedReader d, List filter) {
		// h gains each set property's hash and is multiplied by 31 between sections, so equal
		// values in different properties still give different totals; n counts the set properties.
		int n = 0, h = 0;
		//==================================================================
		{
			ValueProvider val;
			// A property is taken only when the reader has a child for it that the filter does not
			// match; otherwise the field stays null and adds nothing to h or n.
			if((val = d.getChild(67108867)) != null
				&& !MathUtil.isIn(filter, val))
			{
				textAlign = (Integer) val.getPropertyValue(67108867);
				h += textAlign.hashCode(); n++;
			} else textAlign = null;
		}
		h *= 31;
		//==================================================================
		{
			ValueProvider val;
			lineHeight = null;
			if((val = d.getChild(67108868)) != null
				&& !MathUtil.isIn(filter, val))
			{
				Number height = (Number) val.getPropertyValue(67108868);
				// Only a positive line height is kept, so zero or a negative value leaves it null
				// and uncounted.
				if(height.floatValue() > 0.0f) {
					lineHeight = height; h += lineHeight.hashCode(); n++;
				}
			}
		} h *= 31;
		//==================================================================
		{
			ValueProvider val;
			textIndent = null;
			if((val = d.getChild(72351745)) != null
				&& !MathUtil.isIn(filter, val))
			{
				textIndent = (Number) val.getPropertyValue(72351745);
				// A zero indent counts as unset, so it is neither hashed nor written.
				if(textIndent.floatValue() != 0.0f){
					h += textIndent.hashCode(); n++;
				} else textIndent = null;
			}
		} h *= 31;
		//==================================================================
		{
			ValueProvider val;
			backgroundColor = null;
			if((val = d.getChild(68157441)) != null){
				// A TRUE flag reads the color from its own child, which is filtered separately.
				// Any other flag value that passes the filter records StyleWriter.TRANSPARENT.
				if(val.getPropertyValue(68157441) == Boolean.TRUE){
					ValueStore ps;
					if((ps = d.getChild(68157442)) != null
						&& !MathUtil.isIn(filter, ps))
					{
						backgroundColor = ValueAccessor.getColor(ps, 68157442);
						h += backgroundColor.hashCode(); n++;
					}
				} else if(!MathUtil.isIn(filter, val)){
					backgroundColor = StyleWriter.TRANSPARENT;
					h += backgroundColor.hashCode(); n++;
				}
			}
		}
		//==================================================================
		{
			// Border sides count toward h and n only when hasSides reports at least one.
			fontStyle.loadFromList(d, ElementProperties.imageBorderSideIds, filter);
		} h *= 31; if(fontStyle.hasSides()){
			h += fontStyle.hashCode(); n++;
		}
		h *= 31;
		//==================================================================
		{
			ValueProvider val;
			if((val = d.getChild(74448897)) != null
				&& !MathUtil.isIn(filter, val))
			{
				noWrap = (Boolean) val.getPropertyValue(74448897);
				h += noWrap.hashCode(); n++;
			} else noWrap = null;
		}
		//==================================================================
		spacing.readEdges(d, ElementProperties.paragraphPaddingIds, filter);
		h *= 31; if(spacing.isSet()) {
			// Padding is rounded before hashing, so the hash matches the rounded values that
			// equals later compares.
			spacing.round(1);
			h += spacing.hashCode(); n++;
		}
		//==================================================================
		this.box.readEdges(d, ElementProperties.paragraphMarginIds, filter);
		// Margins use the inherited box and follow the same round-then-hash steps as padding.
		h *= 31; if(this.box.isSet()) {
			this.box.round(1);
			h += this.box.hashCode(); n++;
		}
		//==================================================================
		this.hash = h; this.count = n;
	}
	
	@Override
	final void applyTo(HtmlStyle el) {
		// The element is read directly with no filter, so every property it has is taken.
		load(el, null);
	}
	
	@Override
	public final boolean equals(Object g) {
		if(!(g instanceof TextStyle)) return false;
		TextStyle s = (TextStyle) g;
		// The cached hash is checked first, so most unequal pairs are rejected before any field
		// comparison.
		if(hash != s.hash
			|| !MathUtil.same(textAlign, s.textAlign)
			|| !MathUtil.same(lineHeight, s.lineHeight)
			|| !MathUtil.same(textIndent, s.textIndent)
			|| !MathUtil.same(backgroundColor, s.backgroundColor)
			|| !fontStyle.equals(s.fontStyle)
			|| noWrap != s.noWrap
			|| !spacing.equals(s.spacing)
			|| !box.equals(s.box)) return false;
		return true;
	}
	
	@Override
	final void appendTo(StringBuffer b, int i) {
		// Margin and padding are written first through the owner. Every declaration ends with ";
		// ", so center alignment plus an indent yields "text-align: center; text-indent: ...; "
		// with a trailing separator.
		box.writeMargin(b, owner);
		spacing.writePadding(b, owner);
		if(textAlign != null)
		switch(textAlign.intValue()){
			case 0:
				b.append("text-align: left");
				b.append("; "); break;
			case 1:
				b.append("text-align: center");
				b.append("; "); break;
			case 2:
				b.append("text-align: right");
				b.append("; "); break;
		}
		if(lineHeight != null){
			b.append("line-height: ");
			owner.appendLength(b, lineHeight.floatValue());
			b.append("; ");
		}
		if(textIndent != null){
			b.append("text-indent: ");
			owner.appendLengthOrAuto(b, textIndent.floatValue());
			b.append("; ");
		}
		if(backgroundColor != null){
			b.append("background-color: ");
			b.append(StyleWriter.colorToCss(backgroundColor));
			b.append("; ");
		}
		fontStyle.appendTo(b);
		if(noWrap != null){
			b.append("white-space: ");
			// An explicit FALSE still writes "white-space: normal", while null writes nothing.
			b.append(noWrap == Boolean.TRUE ? "nowrap" : "normal");
			b.append("; ");
		}
	}
}
