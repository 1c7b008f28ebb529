/*
 * Shows a Color as #RRGGBB and reads the text back with Color.decode.
 */
package xyz.sellevia.util.inspector;

import java.awt.Color;

/**
 * Editor for color properties, written as #RRGGBB.
 */
final class ColorTypes extends BaseCellEditor {

	static final Class TYPE = new ColorTypes().getClass();

	@Override
	public void setValue(Object value) {
		// The mask keeps only the 24 colour bits, so opaque red shows as #FF0000.
		if (value instanceof Color)
			setText(String.format("#%06X", Integer.valueOf(((Color) value).getRGB() & 0xFFFFFF)));
		else
			super.setValue(value);
	}

	@Override
	public Object getValue() {
		try {
			// Text that Color.decode refuses keeps the row's current colour.
			return Color.decode(getText().trim());
		}
		catch (NumberFormatException ex) {
			return row.getValue();
		}
	}
}
