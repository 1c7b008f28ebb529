/*
 * Holds the four edge lengths of a margin or padding box, plus a bitmask recording which edges are
 * set, and writes them as CSS margin or padding declarations. Values are loaded from element
 * properties by readEdges, readValues or readIds. They are adjusted by the setters, the clear
 * calls, addSymmetric, scale and round, then written by writeMargin or writePadding through a
 * StyleWriter owner. equals and hashCode look only at edges whose flag is set and treat all
 * non-positive values as one value, so boxes differing only there compare and hash alike.
 */
package xyz.sellevia.style;

import java.util.List;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.TypedReader;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueStore;

/**
 * Box margin and padding.
 */

public final class BoxSpacing {
	/**
	 * Bitmask of FLAG_L, FLAG_R, FLAG_T and FLAG_B. An edge's value counts for equality, hashing
	 * and output only when its bit is set.
	 */
	private int   flags;
	/**
	 * left and right are package-visible and read directly by BlockStyle for its width
	 * calculation.
	 */
	float  left;
	float  right;
	private float  top;
	private float  bottom;
	
	/**
	 * Shared instance built with no edges set.
	 */
	static BoxSpacing EMPTY = new BoxSpacing();
	
	BoxSpacing() {
		this.flags = 0;
		this.left = 0f;
		this.right = 0f;
		this.top = 0f;
		this.bottom = 0f;
	}
	
	/**
	 * Reads values whose nodes are not in the given list.
	 * 
	 * @param ids 2 or 4 property IDs (left, right, top, bottom).
	 * @throws ArrayIndexOutOfBoundsException
	 * @see xyz.sellevia.element.ElementProperties
	 */
	
	final void readEdges(final TypedReader reader, final int[] ids, final List props) {
		// All edges are reset first, so an edge whose node is missing or already in props ends up
		// unset.
		this.flags = 0;
		this.left = 0f;
		this.right = 0f;
		this.top = 0f;
		this.bottom = 0f;
		
		int type;
		ValueStore pathSpec;
		
		// Unlike readValues, a found value sets its flag even when it is zero or negative.
		if((pathSpec = reader.getChild(type = ids[0])) != null &&
				!MathUtil.contains(props, pathSpec))
		{
			this.left = ValueAccessor.getFloat(pathSpec, type);
			this.flags |= FLAG_L;
		}
		
		if((pathSpec = reader.getChild(type = ids[1])) != null &&
				!MathUtil.contains(props, pathSpec))
		{
			this.right = ValueAccessor.getFloat(pathSpec, type);
			this.flags |= FLAG_R;
		}
		// Top and bottom are read only when more than two IDs are given, and the array must then
		// have four entries.
		if(ids.length > 2) {
			if((pathSpec = reader.getChild(type = ids[2])) != null &&
					!MathUtil.contains(props, pathSpec))
			{
				this.top = ValueAccessor.getFloat(pathSpec, type);
				this.flags |= FLAG_T;
			}
			if((pathSpec = reader.getChild(type = ids[3])) != null &&
					!MathUtil.contains(props, pathSpec))
			{
				this.bottom = ValueAccessor.getFloat(pathSpec, type);
				this.flags |= FLAG_B;
			}
		}
	}
	
	/**
	 * Reads single values; values not above zero stay unset.
	 * 
	 * @param ids 4 property IDs (left, right, top, bottom).
	 * @throws ArrayIndexOutOfBoundsException
	 * @see xyz.sellevia.element.ElementProperties
	 */
	
	final void readValues(final TypedReader reader, final int[] ids) {
		this.flags = 0;
		// A value not above zero is stored as 0 and leaves its flag clear, e.g. a reading of -5
		// becomes an unset 0.
		if((this.left = reader.getFloat(ids[0])) > 0f) {
			this.flags |= FLAG_L;
		}
		else {
			this.left = 0f;
		}
		if((this.right = reader.getFloat(ids[1])) > 0f) {
			this.flags |= FLAG_R;
		}
		else {
			this.right = 0f;
		}
		if((this.top = reader.getFloat(ids[2])) > 0f) {
			this.flags |= FLAG_T;
		}
		else {
			this.top = 0f;
		}
		if((this.bottom = reader.getFloat(ids[3])) > 0f) {
			this.flags |= FLAG_B;
		}
		else {
			this.bottom = 0f;
		}
	}
	
	/**
	 * Reads top and bottom only; left and right are cleared.
	 */
	
	final void readIds(final TypedReader reader, final int leftId, final int rightId, final int topId, final int bottomId) {
		this.flags = 0;
		this.left = 0f;
		this.right = 0f;
		// Same rule as readValues: non-positive readings become 0 and stay unset.
		if((this.top = reader.getFloat(168820737)) > 0f) {
			this.flags |= FLAG_T;
		}
		else {
			this.top = 0f;
		}
		if((this.bottom = reader.getFloat(168820738)) > 0f) {
			this.flags |= FLAG_B;
		}
		else {
			this.bottom = 0f;
		}
	}
	
	final void copyFrom(final BoxSpacing src) {
		this.flags = src.flags;
		this.left = src.left;
		this.right = src.right;
		this.top = src.top;
		this.bottom = src.bottom;
	}
	
	@Override
	public final int hashCode() {
		int hash;
		// Each edge takes a fixed position in a base-31 sum. valueHash maps every non-positive
		// value to 0, which keeps hashCode consistent with sameValue in equals.
		hash = ((this.flags & FLAG_L) != 0? valueHash(this.left): 0) * 31;
		
		if((this.flags & FLAG_R) != 0) {
			hash += valueHash(this.right);
		}
		hash *= 31;
		
		if((this.flags & FLAG_T) != 0) {
			hash += valueHash(this.top);
		}
		hash *= 31;
		
		if((this.flags & FLAG_B) != 0) {
			hash += valueHash(this.bottom);
		}
		return hash;
	}
	
	private static int valueHash(final float value) {
		return value > 0f? Float.floatToIntBits(value): 0;
	}
	
	@Override
	public final boolean equals(final Object obj) {
		if(!(obj instanceof BoxSpacing)) {
			return false;
		}
		final BoxSpacing other = (BoxSpacing) obj;
		// Flags must match exactly. Values are compared only for set edges, so a stale value left
		// on an unset edge is ignored.
		if(this.flags != other.flags ||
				((this.flags & FLAG_L) != 0 && !sameValue(this.left, other.left)) ||
				((this.flags & FLAG_R) != 0 && !sameValue(this.right, other.right)) ||
				((this.flags & FLAG_T) != 0 && !sameValue(this.top, other.top)) ||
				((this.flags & FLAG_B) != 0 && !sameValue(this.bottom, other.bottom)))
		{
			return false;
		}
		return true;
	}
	
	//////////////////////////////////
	
	/**
	 * Tells if params are same value (exact or both &le; 0).
	 */
	
	private static boolean sameValue(final float a, final float b) {
		// Example: -2 and 0 count as the same value, 0 and 0.5 do not.
		return a == b || (a <= 0f && b <= 0f);
	}
	
	private static final int FLAG_L = 1 << 0;
	private static final int FLAG_R = 1 << 1;
	private static final int FLAG_T = 1 << 2;
	private static final int FLAG_B = 1 << 3;
	
	/** True when no values are set. */
	public final boolean isEmpty() {
		return this.flags == 0;
	}
	
	/** True when at least one value is set. */
	public final boolean isSet() {
		return this.flags != 0;
	}
	
	/** Tells if a value greater than zero is set. */
	final boolean hasPositive() {
		return this.flags != 0 &&
			((this.flags & FLAG_L) != 0 && this.left > 0f) ||
			((this.flags & FLAG_R) != 0 && this.right > 0f) ||
			((this.flags & FLAG_T) != 0 && this.top > 0f) ||
			((this.flags & FLAG_B) != 0 && this.bottom > 0f);
	}
	
	/**
	 * Marks all edges as set, with the given value.
	 */
	
	public final void setAll(final float value) {
		this.left = value;
		this.right = value;
		this.top = value;
		this.bottom = value;
		this.flags |= (FLAG_L | FLAG_R | FLAG_T | FLAG_B);
	}
	
	/**
	 * Sets a value for left edge.
	 */
	
	public final void setLeft(final float value) {
		this.left = value;
		this.flags |= FLAG_L;
	}
	
	/**
	 * Sets a value for right edge.
	 */
	
	public final void setRight(final float value) {
		this.right = value;
		this.flags |= FLAG_R;
	}
	
	/**
	 * Sets a value for top edge.
	 */
	
	public final void setTop(final float value) {
		this.top = value;
		this.flags |= FLAG_T;
	}
	
	/** Unsets all values. */
	public final void clear() {
		this.left = 0f;
		this.right = 0f;
		this.top = 0f;
		this.bottom = 0f;
		this.flags = 0;
	}
	
	/** Unsets left. */
	public final void clearLeft() {
		this.left = 0f;
		this.flags &= ~FLAG_L;
	}
	
	/** Unsets right. */
	public final void clearRight() {
		this.right = 0f;
		this.flags &= ~FLAG_R;
	}
	
	/**
	 * Adds symmetric values (horizontal margin, vertical margin).
	 */
	
	public final void addSymmetric(final float horizontal, final float vertical) {
		if(horizontal > 0f) {
			// Amounts are added to what is already stored, whether or not the edge was set before;
			// a non-positive amount leaves that axis untouched.
			this.left += horizontal;
			this.right += horizontal;
			this.flags |= (FLAG_L | FLAG_R);
		}
		if(vertical > 0f) {
			this.top += vertical;
			this.bottom += vertical;
			this.flags |= (FLAG_T | FLAG_B);
		}
	}
	
	/////////////////////////////////
	
	/**
	 * Scales values by constant factor.
	 */
	
	public final void scale(final float factor) {
		// Flags are unchanged, and zero or negative values are left as they were.
		if(this.left > 0f) {
			this.left *= factor;
		}
		if(this.right > 0f) {
			this.right *= factor;
		}
		if(this.top > 0f) {
			this.top *= factor;
		}
		if(this.bottom > 0f) {
			this.bottom *= factor;
		}
	}
	
	/**
	 * Rounds positive values; the others become zero.
	 */
	
	public final void round(final int unit) {
		// Flags are kept, so an edge set with a non-positive value stays set, now holding 0.
		this.left = (this.left > 0f? MathUtil.round(this.left, unit): 0f);
		this.right = (this.right > 0f? MathUtil.round(this.right, unit): 0f);
		this.top = (this.top > 0f? MathUtil.round(this.top, unit): 0f);
		this.bottom = (this.bottom > 0f? MathUtil.round(this.bottom, unit): 0f);
	}
	
	///////////////////////////////////
	
	/**
	 * Writes the set margin properties.
	 */
	
	final void writeMargin(final StringBuffer sb, final StyleWriter owner) {
		// Margins and padding share writeBoxValues; the boolean only decides which owner method
		// writes each length.
		writeBoxValues(sb, owner, "margin", this, false);
	}
	
	/**
	 * Writes the set padding properties.
	 */
	
	final void writePadding(final StringBuffer sb, final StyleWriter _env) {
		writeBoxValues(sb, _env, "padding", this, true);
	}
	
	/////////////////////////////////
	
	private static final void writeBoxValues(final StringBuffer sb,
			final StyleWriter owner,
			final String property,
			final BoxSpacing src,
			final boolean padding)
	{
		// Nothing is written when no edge is set.
		if(src.flags == 0) {
			return;
		}
		// With all four bits set (15), one shorthand declaration is written. It holds a single
		// value when all four are equal by sameValue, otherwise four values in top, right, bottom,
		// left order.
		if(src.flags == 15) {
			sb.append(property).append(": ");
			if(sameValue(src.left, src.right) &&
					sameValue(src.right, src.top) &&
					sameValue(src.top, src.bottom))
			{
				appendEdge(sb, owner, padding, src.left);
			}
			else {
				appendEdge(sb, owner, padding, src.top);
				sb.append(' ');
				appendEdge(sb, owner, padding, src.right);
				sb.append(' ');
				appendEdge(sb, owner, padding, src.bottom);
				sb.append(' ');
				appendEdge(sb, owner, padding, src.left);
			}
			sb.append("; ");
			return;
		}
		// Otherwise each set edge gets its own -left, -right, -top or -bottom declaration, in that
		// order.
		if((src.flags & FLAG_L) != 0) {
			sb.append(property).append("-left: ");
			appendEdge(sb, owner, padding, src.left);
			sb.append("; ");
		}
		if((src.flags & FLAG_R) != 0) {
			sb.append(property).append("-right: ");
			appendEdge(sb, owner, padding, src.right);
			sb.append("; ");
		}
		if((src.flags & FLAG_T) != 0) {
			sb.append(property).append("-top: ");
			appendEdge(sb, owner, padding, src.top);
			sb.append("; ");
		}
		if((src.flags & FLAG_B) != 0) {
			sb.append(property).append("-bottom: ");
			appendEdge(sb, owner, padding, src.bottom);
			sb.append("; ");
		}
	}
	
	/**
	 * Padding and margin values are written by different owner methods.
	 */
	
	private static void appendEdge(final StringBuffer sb,
			final StyleWriter owner,
			final boolean padding,
			final float value)
	{
		if(padding) {
			owner.appendLength(sb, value);
		}
		else {
			owner.appendLengthOrAuto(sb, value);
		}
	}
	
}
