/*
 * Wraps a copy of a BoxSpacing as a style of its own, so margins can be emitted separately; like
 * the other styles, it is pooled in two static StyleWriter slots. setSpacing copies the box and
 * sets hash to the box's hash and count to 1, or both to 0 when the box is empty. appendTo ignores
 * its flags and writes only the margins.
 */
package xyz.sellevia.style;

/**
 * Style that holds only box margins.
 */

final class BoxStyle extends StyleBase {
	
	private BoxStyle() {
	}
	
	static BoxStyle obtain(final StyleWriter owner) {
		BoxStyle obj;
		if((obj = StyleWriter.boxStylePool[0]) != null) {
			StyleWriter.boxStylePool[0] = null;
		}
		else if((obj = StyleWriter.boxStylePool[1]) != null) {
			StyleWriter.boxStylePool[1] = null;
		}
		else {
			obj = new BoxStyle();
		}
		obj.owner = owner;
		
		return obj;
	}
	
	@Override
	final void recycle() {
		if(StyleWriter.boxStylePool[0] == null) {
			StyleWriter.boxStylePool[0] = this;
		}
		else if(StyleWriter.boxStylePool[1] == null) {
			StyleWriter.boxStylePool[1] = this;
		}
		
		this.owner = null;
	}
	
	///////////////////////////////
	
	final void setSpacing(final BoxSpacing src) {
		this.box.copyFrom(src);
		
		if(this.box.isEmpty()) {
			this.hash = 0;
			this.count = 0;
		}
		else {
			this.hash = this.box.hashCode();
			this.count = 1;
		}
	}
	
	///////////////////////////////
	
	@Override
	public final boolean equals(final Object obj) {
		return (obj instanceof BoxStyle) &&
			this.box.equals(((BoxStyle) obj).box);
	}
	
	@Override
	final void appendTo(final StringBuffer sb, final int flags) {
		this.box.writeMargin(sb, owner);
	}
	
}
