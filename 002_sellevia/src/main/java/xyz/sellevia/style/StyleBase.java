package xyz.sellevia.style;

/**
 * Base class for styles, with mutable box properties.
 * 
 * @see DeclarationSet
 */

abstract class StyleBase extends DeclarationSet {
	BoxSpacing box;
	
	StyleBase() {
		super();
		// Each style owns its own BoxSpacing, which is reused across loads.
		this.box = new BoxSpacing();
	}
	
	///////////////////////////////////
	
	/*
	 * Loads the style from a path spec; does nothing unless overridden.
	 */
	
	@Override
	void applyTo(final HtmlStyle pathSpec) {
	}
	
	/**
	 * Moves the set box values into a new {@link BoxStyle},
	 * or returns null when none are set.
	 */
	
	final BoxStyle snapshot() {
		BoxStyle ref = null;
		if(this.box.isSet()) {
			ref = BoxStyle.obtain(owner);
			ref.setSpacing(this.box);
			
			// Removing the box term works only because the box is the last term added, after the
			// final multiply. measure, applyTo and load all keep that order.
			this.hash -= this.box.hashCode();
			this.count--;
			this.box.clear();
		}
		return ref;
	}
	
}
