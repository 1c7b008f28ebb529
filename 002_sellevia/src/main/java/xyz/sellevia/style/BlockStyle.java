/*
 * Builds the block-level style of an element (border rule, height, border colour, width, alignment
 * and margins) and writes it as CSS declarations. Instances come from a two-slot static pool in
 * StyleWriter through obtain and go back through recycle. In between, either measure (reading from
 * an element and skipping nodes already in a given list) or applyTo (reading from an HtmlStyle)
 * fills the fields and computes hash and count. appendTo then writes the declarations selected by
 * flag bits. Both fill paths mix the fields into hash at the same positions, so equal values give
 * equal hashes whichever path produced them.
 */
package xyz.sellevia.style;

import java.awt.Color;
import java.util.List;

import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueProvider;
import xyz.sellevia.util.property.ValueStore;

/**
 * Style of a block: border, height, width and alignment.
 */

final class BlockStyle extends StyleBase {
	/**
	 * Index into StyleConstants.borderStyles when zero or above; -1 means no border, which also
	 * makes appendTo write only border-color and height.
	 */
	private int    borderStyle; // 184549380 (<0: none)
	/**
	 * Height in whole pixels from resolveSize; -1 when no height applies.
	 */
	private int    height;      // 184549381 (<0: none)
	private Color  borderColor; // 184549382
	/**
	 * Set only in width mode 2; zero otherwise.
	 */
	private float  width;       // absolute width
	/**
	 * Only results below 100 are kept, so a block at 100% or wider gets no width declaration.
	 */
	private int    widthPercent; // relative width (%)
	/**
	 * Null when no margin pair is written for alignment; measure also sets it to null for
	 * alignment 0 when no property list is given.
	 */
	private Integer alignment = null; // 184549379
	
	private BlockStyle() {
	}
	
	/**
	 * Takes slot 0, then slot 1 of the shared pool, and only then allocates. Fields keep their old
	 * values until measure or applyTo overwrites them, so one of these must run before use.
	 */
	static BlockStyle obtain(final StyleWriter owner) {
		BlockStyle obj;
		if((obj = StyleWriter.blockStylePool[0]) != null) {
			StyleWriter.blockStylePool[0] = null;
		}
		else if((obj = StyleWriter.blockStylePool[1]) != null) {
			StyleWriter.blockStylePool[1] = null;
		}
		else {
			obj = new BlockStyle();
		}
		obj.owner = owner;
		return obj;
	}
	
	@Override
	final void recycle() {
		// When both slots are occupied this instance is not pooled. In every case owner is
		// dropped, so the instance must not be used after recycling.
		if(StyleWriter.blockStylePool[0] == null) {
			StyleWriter.blockStylePool[0] = this;
		}
		else if(StyleWriter.blockStylePool[1] == null) {
			StyleWriter.blockStylePool[1] = this;
		}
		
		this.owner = null;
	}
	
	/////////////////////////////
	
	final void measure(final BlockElement element, final List props) {
		// Border and height stay -1 unless a node outside props is found below.
		this.borderStyle = -1;
		this.height = -1;
		
		int count = 0;
		int hash = 0;
		
		// Border and height:
		
		final ValueStore borderNode = element.getChild(184549380);
		final ValueStore heightNode = element.getChild(184549381);
		
		if(borderNode != null) {
			// Both values are read when the border node is not yet in props, or when a height node
			// exists outside props; in the second case the border value is read even though its
			// own node is in props. With no height node, resolveSize supplies a default, e.g. 2px,
			// or 6px for border style 2.
			if(!MathUtil.contains(props, borderNode) ||
					(heightNode != null &&
							!MathUtil.contains(props, heightNode)))
			{
				this.borderStyle = ValueAccessor.getInt(borderNode, 184549380);
				this.height = resolveSize(heightNode, this.borderStyle);
			}
		}
		else if(heightNode != null &&
				!MathUtil.contains(props, heightNode)) {
			this.height = resolveSize(heightNode, this.borderStyle);
		}
		// Each present field adds to hash and increments count. The multiply by 31 runs whether or
		// not the field is present, so every field keeps a fixed position in the hash.
		if(this.borderStyle >= 0) {
			hash += this.borderStyle;
			count++;
		}
		hash *= 31;
		if(this.height >= 0) {
			hash += this.height;
			count++;
		}
		hash *= 31;
		
		final ValueStore colorNode;
		if((colorNode = element.getChild(184549382)) != null &&
				!MathUtil.contains(props, colorNode))
		{
			this.borderColor = ValueAccessor.getColor(colorNode, 184549382);
			hash += this.borderColor.hashCode();
			count++;
		}
		else {
			this.borderColor = null;
		}
		
		// Margins are read only from nodes not in props, and are rounded before they are
		// subtracted from the content width below.
		this.box.readEdges(element, ElementProperties.ruleMarginIds, props);
		this.box.round(1);
		
		this.width = 0f;
		this.widthPercent = 0;
		int i;
		
		// A value of 0 skips all width and alignment handling. Any other value runs the alignment
		// adjustment, but only 1 and 2 compute a width.
		if((i = element.getInt(184549378)) != 0) {
			final int align = (alignment = (Integer) element.getPropertyValue(184549379));
			float
				pageWidth,
				width = (pageWidth = element.getContentWidth()) - this.box.left - this.box.right;
			
			if(width < 0f) {
				width = 0f;
			}
			switch(i) {
			case 1:
				// Relative width: the margin on the aligned side is taken
				// out of the reference width.
				
				switch(align) {
				case 0:
					pageWidth -= this.box.left;
					break;
				case 2:
					pageWidth -= this.box.right;
					break;
				}
				final int percent;
				// Example: content width 600, margins 100 and 50, alignment 0. Width 450 over a
				// reference of 500 gives 90, stored as 90%; a result of 100 or more leaves
				// widthPercent at 0.
				if((percent = MathUtil.roundToInt((width / pageWidth) * 100f)) < 100) {
					this.widthPercent = percent;
				}
				break;
				
			case 2:
				// Absolute width:
				
				this.width = width;
				break;
			}
			
			/*
			 * Adjust horizontal margins according to alignment.
			 */
			
			switch(align) {
			case 0:
				if(i == 1) {
					// Right is used for calculating relative width.
					if(props != null) {
						this.box.setRight(0f);
					}
					else {
						this.box.clearRight();
					}
				}
				if(props == null) {
					this.alignment = null;
				}
				break;
			
			case 1:
				if(props != null) {
					this.box.setLeft(0f);
					this.box.setRight(0f);
				}
				else {
					this.box.clearLeft();
					this.box.clearRight();
				}
				break;
				
			case 2:
				if(i == 1) {
					// Left is used for calculating relative width.
					if(props != null) {
						this.box.setLeft(0f);
					}
					else {
						this.box.clearLeft();
					}
				}
				break;
			}
		}
		else {
			this.alignment = null;
		}
		
		/*
		 * Remaining values go into the hash:
		 */
		
		hash *= 31;
		// Width, percent, alignment and margins follow in this order, the same positions applyTo
		// uses, after the margin adjustments above.
		if(this.width > 0f) {
			hash += Float.floatToIntBits(this.width);
			count++;
		}
		hash *= 31;
		if(this.widthPercent > 0) {
			hash += this.widthPercent;
			count++;
		}
		hash *= 31;
		if(this.alignment != null) {
			hash += this.alignment.hashCode();
			count++;
		}
		hash *= 31;
		if(this.box.isSet()) {
			hash += this.box.hashCode();
			count++;
		}
		
		this.hash = hash;
		this.count = count;
	}
	
	@Override
	final void applyTo(final HtmlStyle pathSpec) {
		// Border, height and colour are read as in measure. Width, percent and alignment are
		// always cleared but still take their hash positions, so the hash matches one from measure
		// with the same values.
		this.hash = 0;
		this.count = 0;
		
		final boolean hasHeight = pathSpec.hasEntry(184549381);
		
		// With a border entry, the height comes from the spec when it has a height entry,
		// otherwise from the border-dependent default. Without a border, a height is resolved only
		// when an entry exists.
		if(pathSpec.hasEntry(184549380)) {
			this.height = resolveSize(
					hasHeight? pathSpec: null,
					this.borderStyle = pathSpec.getInt(184549380));
		}
		else {
			this.borderStyle = -1;
			this.height = (hasHeight? resolveSize(pathSpec, this.borderStyle): -1);
		}
		this.hash *= 31;
		
		if(this.borderStyle >= 0) {
			this.hash += this.borderStyle;
			this.count++;
		}
		this.hash *= 31;
		
		if(this.height >= 0) {
			this.hash += this.height;
			this.count++;
		}
		this.hash *= 31;
		
		if(pathSpec.hasEntry(184549382)) {
			this.borderColor = pathSpec.getColor(184549382);
			this.hash += this.borderColor.hashCode();
			this.count++;
		}
		else {
			this.borderColor = null;
		}
		
		this.width = 0f;
		this.hash *= 31;
		
		this.widthPercent = 0;
		this.hash *= 31;
		
		this.alignment = null;
		this.hash *= 31;
		
		// Unlike measure, margins here come from readValues, so only positive values are marked
		// set.
		this.box.readValues(pathSpec, ElementProperties.ruleMarginIds);
		this.box.round(1);
		this.hash *= 31;
		if(this.box.isSet()) {
			this.hash += this.box.hashCode();
			this.count++;
		}
	}
	
	private int resolveSize(final ValueProvider pathSpec, final int borderStyle) {
		/*
		 * Resolve actual height (px).
		 * pathSpec may be null to use internal defaults.
		 */
		int n;
		if(pathSpec != null) {
			// owner.toPixels turns the stored height into whole pixels before the border-specific
			// limits apply.
			n = owner.toPixels(ValueAccessor.getFloat(pathSpec, 184549381));
			if(borderStyle == 2) {
				/*
				 * Border style 2: at least 3px, rounded to a multiple of 3.
				 */
				if(n < 3) {
					n = 3;
				}
				// Nearest multiple of 3: 4 becomes 3, 5 becomes 6, 7 becomes 6.
				switch(n % 3) {
				case 1:
					n--;
					break;
				case 2:
					n++;
					break;
				}
			}
			else if(n <= 0) {
				// At least 1px.
				n = 1;
			}
		}
		else {
			// 6px for border style 2 and 2px for any other style, including -1.
			n = (borderStyle == 2? 6: 2);
		}
		return n;
	}
	
	@Override
	public final boolean equals(final Object obj) {
		if(!(obj instanceof BlockStyle)) {
			return false;
		}
		final BlockStyle other = (BlockStyle) obj;
		
		// The hash is compared first as a quick reject; width is compared as an exact float.
		if(this.hash != other.hash ||
				this.borderStyle != other.borderStyle ||
				this.height != other.height ||
				!MathUtil.equal(this.borderColor, other.borderColor) ||
				this.width != other.width ||
				this.widthPercent != other.widthPercent ||
				!MathUtil.equal(this.alignment, other.alignment) ||
				!this.box.equals(other.box))
		{
			return false;
		}
		return true;
	}
	
	@Override
	final void appendTo(final StringBuffer sb, final int flags) {
		// Bit 0x1000 selects border, height, width and alignment; bit 0x2000 selects the margins;
		// both may be set at once.
		if((flags & 0x1000) != 0) {
			if(this.borderStyle >= 0) {
				// All borders are switched off and a top border is drawn instead; its width also
				// becomes the block's height through the repeated %2% placeholder.
				sb.append("border-style: none; ");
				if(this.borderColor != null) {
					StringUtil.appendFormat(sb, "border-top: %1% %2%px %3%; height: %2%px; ",
							StyleConstants.borderStyles[this.borderStyle],
							String.valueOf(this.height),
							StyleWriter.colorToCss(this.borderColor));
				}
				else {
					StringUtil.appendFormat(sb, "border-top-style: %1%; border-top-width: %2%px; height: %2%px; ",
							StyleConstants.borderStyles[this.borderStyle],
							String.valueOf(this.height));
				}
			}
			else {
				if(this.borderColor != null) {
					sb.append("border-color: ");
					sb.append(StyleWriter.colorToCss(this.borderColor));
					sb.append("; ");
				}
				if(this.height >= 0) {
					sb.append("height: ");
					sb.append(String.valueOf(this.height));
					sb.append("px");
					sb.append("; ");
				}
			}
			
			// A percentage takes priority over an absolute width, so at most one width declaration
			// is written.
			if(this.widthPercent > 0 || this.width > 0f) {
				sb.append("width: ");
				if(this.widthPercent > 0) {
					sb.append(String.valueOf(this.widthPercent)).append("%");
				}
				else {
					owner.appendLengthOrAuto(sb, this.width);
				}
				sb.append("; ");
			}
			if(this.alignment != null) {
				// Alignment is written as a margin pair, 0 or auto on each side.
				switch(this.alignment) {
				case 0:
					sb.append("margin-left: 0; margin-right: auto; ");
					break;
				case 1:
					sb.append("margin-left: auto; margin-right: auto; ");
					break;
				case 2:
					sb.append("margin-left: auto; margin-right: 0; ");
					break;
				}
			}
		}
		if((flags & 0x2000) != 0) {
			this.box.writeMargin(sb, owner);
		}
	}
	
}
