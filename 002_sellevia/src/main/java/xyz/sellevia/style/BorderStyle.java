/*
 * Groups four BorderSide objects with a mask whose bits 1, 2, 4 and 8 mark the left, right, top
 * and bottom sides as present. Each loader sets or clears the mask from what its side loaders
 * return. equals, hashCode, intersectWith and subtractFrom look only at sides whose bit is set, so
 * leftover data in an unmasked side has no effect. appendTo turns the present sides into CSS
 * border declarations.
 */
package xyz.sellevia.style;

import java.util.List;

import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.property.TypedReader;

final class BorderStyle {
	private int mask = 0;
	private BorderSide left = new BorderSide();
	private BorderSide right = new BorderSide();
	private BorderSide top = new BorderSide();
	private BorderSide bottom = new BorderSide();
	/**
	 * Shared instance, created with an empty mask.
	 */
	static BorderStyle DEFAULT = new BorderStyle();

	/**
	 * Clears colors and source refs on every side without touching the mask.
	 */
	final void clearSides() {
		left.clear();
		right.clear();
		top.clear();
		bottom.clear();
	}

	/**
	 * props holds the base property keys in left, right, top, bottom order; the mask is rebuilt
	 * from zero.
	 */
	final void loadFromList( TypedReader reader, int[] props, List filter ) {
		mask = 0;
		if( left.loadFromList(reader, props[0], filter) )
			mask |= 1;
		if( right.loadFromList(reader, props[1], filter) )
			mask |= 2;
		if( top.loadFromList(reader, props[2], filter) )
			mask |= 4;
		if( bottom.loadFromList(reader, props[3], filter) )
			mask |= 8;
	}

	/**
	 * Loads only the left side, from a fixed property key rather than props. On success it copies
	 * those values to the other three sides and marks all four present.
	 */
	final void loadLeftAndCopy( TypedReader reader, int props,
					List filter ) {
		mask = 0;
		if( left.loadFromList(reader, 37748736, filter) ) {
			mask |= 15;
			right.copyFrom(left);
			top.copyFrom(left);
			bottom.copyFrom(left);
		}
	}

	final void loadFromArray( TypedReader reader, int[] props ) {
		mask = 0;
		if( left.load(reader, props[0]) )
			mask |= 1;
		if( right.load(reader, props[1]) )
			mask |= 2;
		if( top.load(reader, props[2]) )
			mask |= 4;
		if( bottom.load(reader, props[3]) )
			mask |= 8;
	}

	final void loadFromValues( HtmlStyle anchor, int[] props ) {
		mask = 0;
		if( left.loadFromValue(anchor, props[0]) )
			mask |= 1;
		if( right.loadFromValue(anchor, props[1]) )
			mask |= 2;
		if( top.loadFromValue(anchor, props[2]) )
			mask |= 4;
		if( bottom.loadFromValue(anchor, props[3]) )
			mask |= 8;
	}

	/**
	 * hProps fills top and bottom, and vProps fills left and right; each pair is marked only when
	 * its first side loads.
	 */
	final void loadPair( HtmlStyle anchor, int hProps, int vProps ) {
		mask = 0;
		if( top.loadFromValue(anchor, hProps) ) {
			bottom.copyFrom(top);
			mask |= 12;
		}
		if( left.loadFromValue(anchor, vProps) ) {
			right.copyFrom(left);
			mask |= 3;
		}
	}

	/**
	 * Each setX method reloads one side and sets or clears only that side's bit, leaving the other
	 * bits alone.
	 */
	final void setLeft( TypedReader reader, int props ) {
		if( left.load(reader, props) )
			mask |= 1;
		else
			mask &= ~1;
	}

	final void setLeftFrom( FlexCell cell, int props, ObjectIntMap map ) {
		if( left.loadFromStyle(cell, props, map) )
			mask |= 1;
		else
			mask &= ~1;
	}

	final void setRight( TypedReader reader, int props ) {
		if( right.load(reader, props) )
			mask |= 2;
		else
			mask &= ~2;
	}
	
	final void setRightFrom( FlexCell cell, int props, ObjectIntMap map ) {
		if( right.loadFromStyle(cell, props, map) )
			mask |= 2;
		else
			mask &= ~2;
	}

	final void setTop( TypedReader reader, int props ) {
		if( top.load(reader, props) )
			mask |= 4;
		else
			mask &= ~4;
	}

	final void setTopFrom( FlexCell cell, int props, ObjectIntMap map ) {
		if( top.loadFromStyle(cell, props, map) )
			mask |= 4;
		else
			mask &= ~4;
	}

	final void setBottom( TypedReader reader, int props ) {
		if( bottom.load(reader, props) )
			mask |= 8;
		else
			mask &= ~8;
	}

	final void setBottomFrom( FlexCell cell, int props, ObjectIntMap map ) {
		if( bottom.loadFromStyle(cell, props, map) )
			mask |= 8;
		else
			mask &= ~8;
	}
	
	/**
	 * Marks all four sides present with the same default gray border.
	 */
	final void setDefaults() {
		mask = 15;
		left.setDefaultGray();
		right.setDefaultGray();
		top.setDefaultGray();
		bottom.setDefaultGray();
	}

	/**
	 * Sets every side to style 0 with no width or color but keeps it in the mask, so it still
	 * counts in equals and appendTo.
	 */
	final void zeroAll() {
		mask = 15;
		left.reset();
		right.reset();
		top.reset();
		bottom.reset();
	}

	/**
	 * sides uses the same bit layout as mask; each chosen side is reset and marked present, and
	 * the rest are untouched.
	 */
	final void resetSides( int sides ) {
		if( (sides & 1) != 0 ) {
			left.reset();
			mask |= 1;
		}
		if( (sides & 2) != 0 ) {
			right.reset();
			mask |= 2;
		}
		if( (sides & 4) != 0 ) {
			top.reset();
			mask |= 4;
		}
		if( (sides & 8) != 0 ) {
			bottom.reset();
			mask |= 8;
		}
	}

	final void clearMask() {
		mask = 0;
	}
	
	/**
	 * For sides present in both styles, removes the parts equal to other's and drops a side from
	 * the mask once nothing is left. Sides present only here are kept whole.
	 */
	final void intersectWith( BorderStyle other ) {
		int m;
		if( ((m=mask & other.mask) & 1) != 0 ) {
			left.clearMatching(other.left);
			if( left.isEmpty() )
				mask &= ~1;
		}
		if( (m & 2) != 0 ) {
			right.clearMatching(other.right);
			if( right.isEmpty() )
				mask &= ~2;
		}
		if( (m & 4) != 0 ) {
			top.clearMatching(other.top);
			if( top.isEmpty() )
				mask &= ~4;
		}
		if( (m & 8) != 0 ) {
			bottom.clearMatching(other.bottom);
			if( bottom.isEmpty() )
				mask &= ~8;
		}
	}
	
	/**
	 * Works like intersectWith, but a part is removed only when it came from the same source node
	 * as other's.
	 */
	final void subtractFrom( BorderStyle other ) {
		int m;
		if( ((m=mask & other.mask) & 1) != 0 ) {
			left.clearMatchingRefs(other.left);
			if( left.isEmpty() )
				mask &= ~1;
		}
		if( (m & 2) != 0 ) {
			right.clearMatchingRefs(other.right);
			if( right.isEmpty() )
				mask &= ~2;
		}
		if( (m & 4) != 0 ) {
			top.clearMatchingRefs(other.top);
			if( top.isEmpty() )
				mask &= ~4;
		}
		if( (m & 8) != 0 ) {
			bottom.clearMatchingRefs(other.bottom);
			if( bottom.isEmpty() )
				mask &= ~8;
		}
	}
	
	@Override
	public final int hashCode() {
		// Example: with only the left bit set, h = left.hashCode() * 31 * 31 * 31, because the two
		// later multiplications still apply.
		int  h=0;
		if( (mask & 1) != 0 )
			h = left.hashCode()*31;
		if( (mask & 2) != 0 )
			h += right.hashCode();
		h *= 31;
		if( (mask & 4) != 0 )
			h += top.hashCode();
		h *= 31;
		if( (mask & 8) != 0 )
			h += bottom.hashCode();
		return h;
	}

	@Override
	public final boolean equals( Object o ) {
		BorderStyle other;
		if( o instanceof BorderStyle ) {
			other = (BorderStyle)o;
			// The masks must match exactly, and only present sides are compared, in line with
			// hashCode.
			return mask == other.mask &&
				((mask & 1) == 0 || left.equals(other.left)) &&
				((mask & 2) == 0 || right.equals(other.right)) &&
				((mask & 4) == 0 || top.equals(other.top)) &&
				((mask & 8) == 0 || bottom.equals(other.bottom));
		}
		return false;
	}

	final boolean isEmpty() {
		return (mask == 0);
	}

	final boolean hasSides() {
		return (mask != 0);
	}

	final StringBuffer appendTo( StringBuffer buf ) {
		BorderStyle self;
		if( mask != 0 ) {
			self = this;
			// When all four sides are present and equal, they collapse into one "border"
			// shorthand; otherwise each present side is written under its own prefix.
			if( (mask & 15) == 15 &&
			      self.left.equals(self.right) &&
			      self.right.equals(self.top) &&
			      self.top.equals(self.bottom) )
				left.appendTo( buf, "border" );
			else {
				if( (mask & 1) != 0 )
					left.appendTo( buf, "border-left" );
				if( (mask & 2) != 0 )
					right.appendTo( buf, "border-right" );
				if( (mask & 4) != 0 )
					top.appendTo( buf, "border-top" );
				if( (mask & 8) != 0 )
					bottom.appendTo( buf, "border-bottom" );
			}
		}
		return buf;
	}
}
