/*
 * Formats and parses dates with the inspector's date format, so display and input use the same
 * pattern.
 */
package xyz.sellevia.util.inspector;

import java.text.ParseException;
import java.util.Date;

/**
 * Editor for date properties, in the inspector's date format.
 */
final class DateTypes extends BaseCellEditor {

	static final Class TYPE = new DateTypes().getClass();

	@Override
	public void setValue(Object value) {
		if (value instanceof Date)
			setText(inspector.getDateFormat().format((Date) value));
		else
			super.setValue(value);
	}

	@Override
	public Object getValue() {
		try {
			// Text that the format cannot parse leaves the row's current date in place.
			return inspector.getDateFormat().parse(getText().trim());
		}
		catch (ParseException ex) {
			return row.getValue();
		}
	}
}
