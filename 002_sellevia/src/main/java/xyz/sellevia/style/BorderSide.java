/*
 * Holds one side of a border as a style code, a pixel width and a color, each of which can be
 * unset (style -1, width 0, color null). It fills them from one of several property sources, using
 * a base property key OR-ed with 1, 2 or 3 to select style, width or color. The list and cell
 * loaders also remember which ValueProvider node each part came from, so later calls can strip
 * parts that equal, or came from the same node as, another side's. The side is written as CSS, as
 * one shorthand declaration when all three parts are set and otherwise as separate declarations.
 */
package xyz.sellevia.style;

import java.awt.Color;
import java.util.List;

import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.property.TypedReader;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueProvider;
import xyz.sellevia.util.property.ValueStore;

final class BorderSide {
	/**
	 * Maps a width index of 0, 1 or 2 to a pixel width; only scaledWidth reads it.
	 */
	private static final int[] STYLE_FACTORS = {
		1, 2, 4
	};

	private int style;
	private int width;
	private java.awt.Color color;
	/**
	 * Nodes that style, width and color were read from when they came from a child value; null
	 * when the value was read straight from the reader or was filtered out. Only clearMatchingRefs
	 * uses them, and it compares them by identity.
	 */
	private ValueProvider styleRef;
	private ValueProvider widthRef;
	private ValueProvider colorRef;

	/**
	 * Drops the color and the three source refs; style and width keep their values.
	 */
	final void clear() {
		color = null;
		styleRef = null;
		widthRef = null;
		colorRef = null;
	}

	/**
	 * Copies the values only, so this side's refs keep whatever they held.
	 */
	final void copyFrom( BorderSide other ) {
		this.style = other.style;
		this.width = other.width;
		this.color = other.color;
	}

	final boolean loadFromList( TypedReader reader, int props, List filter ) {
		int bits;
		ValueStore styleValue, value;

		bits = 1;
		// -1 marks the style as unset, which is distinct from 0, the value the reader gives for an
		// explicit no-border style.
		style = -1;
		styleRef = null;
		width = 0;
		widthRef = null;
		color = null;
		colorRef = null;

		// Get the style, which is required:
		if( (styleValue=reader.getChild(props|bits)) != null ) {
			// A filtered style node leaves style at -1, which still lets width and color be read
			// below.
			if( !MathUtil.contains(filter, styleValue) ) {
				style = ValueAccessor.getInt(styleValue, props|bits);
				styleRef = styleValue;
				}
			}
		else if( (style = reader.getInt(props|bits)) == 0 )
			return false;

		// Now get the width, depending on style:
		if( style != 0 ) {
			// Width and color are read when style is set or unset (-1), but never when it is an
			// explicit 0.
			bits = 2;
			if( (value=reader.getChild(props|bits)) != null ) {
				if( !MathUtil.contains(filter, value) ) {
					// When style is -1 because its node was filtered, the width is still scaled by
					// that node's own style value; a width read without a node is used only when
					// style is positive.
					width = scaledWidth(style > 0 ? style : 
								ValueAccessor.getInt(styleValue, props|1), 
							                         ValueAccessor.getInt(value, props|bits));
					widthRef = value;
					}
				}
			else if( style > 0 )
				width = scaledWidth(style, reader.getInt(props|bits));

			// Finally, the color:
			bits = 3;
			if( (value=reader.getChild(props|bits)) != null ) {
				if( !MathUtil.contains(filter, value) ) {
					color = ValueAccessor.getColor(value, props|bits);
					colorRef = value;
					}
				}
			else if( style > 0 )
				color = reader.getColor(props|bits);
			}

		// Example: if the style node is filtered and there are no width or color nodes, all three
		// stay unset and the method returns false.
		return (style >= 0 || width > 0 || color != null);
	}

	/**
	 * Reads without nodes. A zero style clears width and color and returns whether the style key
	 * exists, so an explicit 0 still counts as a loaded side.
	 */
	final boolean load( TypedReader reader, int props ) {
		if( (style = reader.getInt(props|1)) == 0 ) {
			width = 0;
			color = null;
			return reader.hasEntry(props|1);
			}
		width = scaledWidth(style, reader.getInt(props|2));
		color = reader.getColor(props | 3);
		return true;
	}

	/**
	 * Unlike load, an absent key leaves style at -1 and returns false, while a present zero style
	 * returns true with width 0 and no color.
	 */
	final boolean loadFromValue( HtmlStyle anchor, int props ) {
		style = -1;
		width = 0;
		color = null;
		if( !anchor.hasEntry(props|1) )
			return false;
		if( (style = anchor.getInt(props|1)) != 0 ) {
			width = scaledWidth(style, anchor.getInt(props|2));
			color = anchor.getColor(props | 3);
			}
		return true;
	}

	/**
	 * Follows the same steps as loadFromList, except that a child value claimed by
	 * adjustForContext leaves its part unset, and values are read from the cell rather than from
	 * the node.
	 */
	final boolean loadFromStyle(FlexCell cell, int props, ObjectIntMap imgMap) {
		ValueStore value;
		style = -1;
		width = 0;
		color = null;
		if( (value=cell.getChild(props|1)) != null ) {
			if( !adjustForContext(imgMap, value, props) )
				style = cell.getInt(props|1);
			}
		else if( (style = cell.getInt(props|1)) == 0 )
			return false;
		if( style != 0 ) {
			if( (value=cell.getChild(props|2)) != null ) {
				if( !adjustForContext(imgMap, value, props) )
					width = scaledWidth(style>0 ? style : cell.getInt(props|1), 
					      cell.getInt(props|2));
				}
			else if( style > 0 )
				width = scaledWidth(style, cell.getInt(props|2));
			if( (value=cell.getChild(props|3)) != null ) {
				if( !adjustForContext(imgMap, value, props) )
					color = cell.getColor(props|3);
				}
			else if( style > 0 )
				color = cell.getColor(props|3);
			}
		return (style >= 0 || width > 0 || color != null);
	}

	/**
	 * Returns true, telling the caller to skip the value, whenever value is an HtmlStyle with a
	 * non-null anchorName; any other value returns false. Some anchors are also recorded in imgMap
	 * by OR-ing 0x400 into their entry, with a missing entry (negative get) counted as 0.
	 */
	private static boolean adjustForContext( ObjectIntMap imgMap, ValueStore value, int props ) {
		int m;
		if( value instanceof HtmlStyle ) {
			HtmlStyle anchor = (HtmlStyle)value;
			if( anchor.anchorName != null ) {
				switch( anchor.getType() ) {
				  // Type 2 marks the anchor only when the derived property is nonzero; otherwise
				  // the anchor is skipped without being marked.
				  case 2:
					if( anchor.getInt(props & 0x800fffff | 0x6300000 | 1) != 0 )
						break;
					return true;
				  case 3:
					// Type 3 marks the anchor only for these two property keys; any other key is
					// skipped without marking.
					switch( props ) {
					  case 139461888:
					  case 139462144:
						break;
					  default:
						return true;
					}
					break;
				  default:
					break;
				}
				// mark the anchor in the map
				if( (m=imgMap.get(anchor)) < 0 )
					m = 0;
				imgMap.put( anchor, m | 0x400 );
				return	true;
				}
			}
		return	false;
	}

	final void setDefaultGray() {
		style = 5;
		width = 1;
		color = Color.gray;
	}

	final void reset() {
		style = 0;
		width = 0;
		color = null;
	}

	/**
	 * The width index must be 0, 1 or 2, or the array lookup throws
	 * ArrayIndexOutOfBoundsException. Example: style 2 with index 1 gives 2 * 3 = 6 px, and style
	 * 5 with index 2 gives 4 px.
	 */
	private static int scaledWidth( int style, int width ) {
		width = STYLE_FACTORS[width];
		if( style == 2 )
			width *= 3;
		return width;
	}

	@Override
	public final int hashCode() {
		// Uses the same fields as equals and ignores the refs, so equal sides hash alike.
		int h = (((style * 31) + width) * 31);
		if( color != null )
			h += color.hashCode();
		return h;
	}

	@Override
	public final boolean equals( Object o ) {
		BorderSide other;
		if( o instanceof BorderSide ) {
			other = (BorderSide)o;
			return style == other.style &&
				width == other.width &&
				MathUtil.equal(color, other.color);
		}
		return false;
	}

	/**
	 * Unsets each part that is set here and equals other's, so only the differences remain; each
	 * ref is cleared along with its value.
	 */
	final void clearMatching( BorderSide other ) {
		if( style >= 0 && style == other.style ) {
			style = -1;
			styleRef = null;
			}
		if( width > 0 && width == other.width ) {
			width = 0;
			widthRef = null;
			}
		if( color != null && color.equals(other.color) ) {
			color = null;
			colorRef = null;
			}
	}

	/**
	 * Matches by source node identity instead of by value. Two parts that were both read without a
	 * node have null refs, so they also match.
	 */
	final void clearMatchingRefs( BorderSide other ) {
		if( style >= 0 && styleRef == other.styleRef ) {
			style = -1;
			styleRef = null;
			}
		if( width > 0 && widthRef == other.widthRef ) {
			width = 0;
			widthRef = null;
			}
		if( color != null && colorRef == other.colorRef ) {
			color = null;
			colorRef = null;
			}
	}

	/**
	 * A side with style 0 is not empty, because 0 counts as a real style here.
	 */
	final boolean isEmpty() {
		return (style < 0 && width <= 0 && color == null);
	}

	final void appendTo( StringBuffer buf, java.lang.String pfx ) {
		// With all three parts set this writes one shorthand, such as "pfx: <style> 6px <color>;
		// ". If any part is missing, it writes one declaration for each part that is set.
		if( style >= 0 && width > 0 && color != null ) {
			buf.append(pfx).append(':');
			buf.append(' ');
			// style indexes StyleConstants.borderStyles, so it must lie within that table.
			buf.append(StyleConstants.borderStyles[style]);
			buf.append(' ');
			buf.append(String.valueOf(width)).append('p').append('x');
			buf.append(' ');
			buf.append(StyleWriter.colorToCss(color));
			buf.append(';').append(' ');
			}
		else {
			if( style >= 0 ) {
				buf.append(pfx);
				buf.append("-style:");
				buf.append(' ');
				buf.append(StyleConstants.borderStyles[style]);
				buf.append(';').append(' ');
				}
			if( width > 0 ) {
				buf.append(pfx);
				buf.append('-').append('w').append('i').append('d').append('t').append('h').append(':');
				buf.append(' ');
				buf.append(String.valueOf(width)).append('p').append('x');
				buf.append(';').append(' ');
				}
			if( color != null ) {
				buf.append(pfx);
				buf.append('-').append('c').append('o').append('l').append('o').append('r').append(':');
				buf.append(' ');
				buf.append(StyleWriter.colorToCss(color));
				buf.append(';').append(' ');
				}
			}
	}
}
