package xyz.sellevia.util.inspector;

import java.util.Arrays;

import xyz.sellevia.util.property.Property;

/**
 * Yes/no editor for boolean properties.
 */
final class BooleanValues extends ComboEditor {

	static final Class TYPE = new BooleanValues().getClass();

	@Override
	public void init(PropertyInspector owner, Property desc) {
		super.init(owner, desc);
		setItems(Arrays.asList(new Object[] { Boolean.TRUE, Boolean.FALSE }));
	}
}
