package xyz.sellevia.util.inspector;

import java.awt.Component;

import xyz.sellevia.util.property.Property;

/**
 * Draws the value cell of the rows of one property kind. PropertyInspector creates one per
 * class, type and length and caches it.
 */
public interface CellRenderer {

	void init(PropertyInspector owner, Property desc);

	void setCacheable(boolean cacheable);

	Component getRendererComponent(PropertyItem item, boolean selected);

	/**
	 * Whether the value of the given property may be pasted into the row.
	 */
	boolean matches(PropertyItem item, Property attr);

	/**
	 * The value the row takes from the given property.
	 */
	Object lookupValue(PropertyItem item, Property attr);
}
