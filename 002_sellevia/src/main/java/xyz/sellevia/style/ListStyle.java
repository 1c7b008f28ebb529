/*
 * Builds the CSS for a list element: marker type, an optional marker image, left padding, indent,
 * marker width and margins. load reads these from the element and accumulates hash and count in a
 * fixed field order. equals compares the hash and then every field. appendTo writes list-style,
 * zero vertical margins, padding-left and text-indent. Instances are pooled in two static
 * StyleWriter slots through obtain and recycle.
 */
package xyz.sellevia.style;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.FileImageInfo;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.ValueProvider;

/**
 * Defines style for list-type element.
 */

final class ListStyle extends StyleBase {
	/**
	 * Index into StyleConstants.listStyleTypes; which property supplies it depends on the
	 * element's list type.
	 */
	private Integer listType; // 152043521 | 153092097
	private String  listImage;
	private Number  leftPadding = null; // 155189249
	private Number  indent  = null; // 155189251
	private Number  markerWidth = null; // 155189250
	
	private ListStyle() {
	}
	
	static ListStyle obtain(final StyleWriter owner) {
		ListStyle obj;
		if((obj = StyleWriter.listStylePool[0]) != null) {
			StyleWriter.listStylePool[0] = null;
		}
		else if((obj = StyleWriter.listStylePool[1]) != null) {
			StyleWriter.listStylePool[1] = null;
		}
		else {
			obj = new ListStyle();
		}
		obj.owner = owner;
		return obj;
	}
	
	@Override
	final void recycle() {
		if(StyleWriter.listStylePool[0] == null) {
			StyleWriter.listStylePool[0] = this;
		}
		else if(StyleWriter.listStylePool[1] == null) {
			StyleWriter.listStylePool[1] = this;
		}
		
		this.owner = null;
	}
	
	final void load(final ListElement element) throws GeneratorException {
		this.hash = 0;
		this.count = 0;
		
		this.listType = null;
		this.listImage = null;
		FileImageInfo imageInfo;
		
		// List type 1 reads only a type. List type 0 also looks for a marker image. Any other
		// value leaves both null.
		switch(element.listType) {
		case 1:
			if(element.hasEntry(153092097)) {
				this.listType = (Integer) element.getPropertyValue(153092097);
			}
			break;
		case 0:
			if(element.hasEntry(152043521)) {
				this.listType = (Integer) element.getPropertyValue(152043521);
			}
			if((imageInfo = element.loadDocument()) != null) {
				this.listImage = imageInfo.filePath;
				// owner.inlined is set only when a marker image path is taken.
				owner.inlined = true;
			}
			break;
		}
		if(this.listType != null) {
			this.hash += this.listType.hashCode();
			this.count++;
		}
		this.hash *= 31;
		if(this.listImage != null) {
			this.hash += this.listImage.hashCode();
			this.count++;
		}
		this.hash *= 31;
		
		this.leftPadding = null;
		ValueProvider pathSpec;
		if((pathSpec = element.getChild(155189249)) != null) {
			// Left padding is kept whenever its node exists, even at zero or below; indent and
			// marker width below are kept only when positive.
			this.leftPadding = (Number) pathSpec.getPropertyValue(155189249);
			this.hash += this.leftPadding.hashCode();
			this.count++;
		}
		this.hash *= 31;
		
		this.indent = null;
		Number n;
		if((pathSpec = element.getChild(155189251)) != null &&
				(n = (Number) pathSpec.getPropertyValue(155189251)).floatValue() > 0f)
		{
			this.indent = n;
			this.hash += this.indent.hashCode();
			this.count++;
		}
		this.hash *= 31;
		
		this.markerWidth = null;
		if((pathSpec = element.getChild(155189250)) != null &&
				(n = (Number) pathSpec.getPropertyValue(155189250)).floatValue() > 0f)
		{
			this.markerWidth = n;
			this.hash += this.markerWidth.hashCode();
			this.count++;
		}
		this.hash *= 31;
		
		this.count++;
		// readValues marks only positive margins, and they are rounded only when at least one is
		// set.
		this.box.readValues(element, ElementProperties.listMarginIds);
		
		this.hash *= 31;
		if(this.box.isSet()) {
			this.box.round(1);
			this.hash += this.box.hashCode();
			this.count++;
		}
	}
	
	/////////////////////////////
	
	@Override
	public final boolean equals(final Object obj) {
		if(!(obj instanceof ListStyle)) {
			return false;
		}
		final ListStyle other = (ListStyle) obj;
		
		// The hash is checked first as a quick reject, then each field in turn.
		if(this.hash != other.hash ||
				!MathUtil.equal(this.listType, other.listType) ||
				!MathUtil.equal((Object) this.listImage, (Object) other.listImage) ||
				!MathUtil.equal(this.leftPadding, other.leftPadding) ||
				!MathUtil.equal(this.indent, other.indent) ||
				!MathUtil.equal(this.markerWidth, other.markerWidth) ||
				!this.box.equals(other.box)
			)
		{
			return false;
		}
		return true;
	}

	@Override
	final void appendTo(final StringBuffer sb, final int flags) {
		if(this.listType != null) {
			sb.append("list-style-type: ").append(StyleConstants.listStyleTypes[this.listType.intValue()]);
			sb.append("; ");
		}
		if(this.listImage != null) {
			sb.append("list-style-image: url(\"");
			sb.append(owner.resolvePath(this.listImage));
			sb.append("\")");
			sb.append("; ");
		}
		
		// Vertical margins are always written as zero; appendTo writes no box margins itself.
		sb.append("margin-top: 0; margin-bottom: 0; ");
		
		/*
		 * Padding covers the left padding plus the marker width;
		 * the indent beyond the marker width becomes text-indent.
		 */
		if(this.leftPadding != null) {
			// Indent and marker width are written only when a left padding is present.
			final float leftPadding = this.leftPadding.floatValue();
			// Without a marker width, 1.1 times the owner's base font size is used. Example: left
			// padding 10, base font size 10, indent 15 gives padding-left 21 and text-indent 15 -
			// 11 = 4; an indent of 11 or less writes no text-indent.
			final float markerWidth = (this.markerWidth != null?
					this.markerWidth.floatValue(): owner.baseFontSize * 1.1F);
			sb.append("padding-left: ");
			owner.appendLengthOrAuto(sb, leftPadding + markerWidth);
			sb.append("; ");
			
			float f;
			if(this.indent != null &&
					(f = this.indent.floatValue() - markerWidth) > 0f)
			{
				sb.append("text-indent: ");
				owner.appendLengthOrAuto(sb, f);
				sb.append("; ");
			}
		}
	}
}
