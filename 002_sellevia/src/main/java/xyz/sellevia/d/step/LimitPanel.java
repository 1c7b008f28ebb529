package xyz.sellevia.d.step;

import java.awt.BorderLayout;

import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;

/**
 * Sort mode 5: orders by the name of each element; only the sort options are set here. Mode 6
 * (FirstItemPanel) has the same card.
 */
class LimitPanel extends SortModePanel {

	LimitPanel(SortingPanel parent) {
		this(parent, 5);
	}

	LimitPanel(SortingPanel parent, int mode) {
		super(parent);
		AbstractSortKey unit = element.getSortingKey();
		// The element's key is taken only when it was made for this mode.
		SortKey key = (element.getSortingType() == mode && unit instanceof SortKey)
			? (SortKey)unit : new SortKey();
		add(createKeyTypePanel(8, 4, 5, 3), BorderLayout.NORTH);
		optionsPanel = new SortOptionsPanel(this, key, unit != null && unit.isUnique());
		add(optionsPanel, BorderLayout.CENTER);
		updateKeyType();
	}

	AbstractSortKey buildSortKey() {
		SortKey key = new SortKey();
		optionsPanel.applyTo(key);
		return key;
	}
}
