package xyz.sellevia.util.inspector;

import java.util.ArrayList;
import java.util.List;

/**
 * A combo box editor for the choice rows: the items are the row's choice values (Integers),
 * shown by the row's labels.
 */
public class ChoiceComboEditor extends ComboEditor {

	private int[] choices = null;

	@Override
	public void bindRow(PropertyItem item) {
		super.bindRow(item);
		if (choices != item.getChoices())
			setChoices(item.getChoices());
	}

	public final void setChoices(int[] values) {
		choices = values;
		List items = new ArrayList();
		if (values != null)
			for (int i = 0; i < values.length; i++)
				items.add(Integer.valueOf(values[i]));
		setItems(items);
	}

	@Override
	public String getText() {
		Object value = combo.getSelectedItem();
		if (value instanceof Integer && choices != null && row != null) {
			String[] labels = row.getLabels();
			int v = ((Integer) value).intValue();
			for (int i = 0; i < choices.length; i++)
				if (choices[i] == v && labels != null && i < labels.length)
					return labels[i];
		}
		return value != null ? value.toString() : "";
	}
}
