package xyz.sellevia.util.inspector;

import java.util.Arrays;

import xyz.sellevia.util.property.Property;

/**
 * Editor for boolean properties (type 5): a choice of true and false.
 */
final class LongTypes extends ComboEditor {

	static final Class TYPE = new LongTypes().getClass();

	@Override
	public void init(PropertyInspector owner, Property desc) {
		super.init(owner, desc);
		setItems(Arrays.asList(new Object[] { Boolean.TRUE, Boolean.FALSE }));
	}
}
