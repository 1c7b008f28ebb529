/*
 * Builds a sort key from one or more location paths edited in a PathsPanel that is rooted at the
 * target element. Every change to the paths, and every change of target, recomputes the key type.
 * buildSortKey returns null while no paths are set. isInputValid asks the user before a key
 * without paths is saved.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.tree2.PathsPanel;
import xyz.sellevia.util.StringUtil;

/**
 * Sort mode 3: orders by the value of location path(s) from the target element.
 */
final class RangePanel extends SortModePanel {

	RangePanel(SortingPanel parent) {
		super(parent);
		AbstractSortKey unit = element.getSortingKey();
		// The element's key is taken only when it was made for this mode.
		SortKey key = (element.getSortingType() == 3 && unit instanceof SortKey)
			? (SortKey)unit : new SortKey(new LocationPath[0]);
		pathsPanel = new PathsPanel(context, getTarget(), key.getPathSteps());
		// Each edit to the paths refreshes the key type shown.
		pathsPanel.setChangeListener(e -> updateKeyType());
		add(pathsPanel, BorderLayout.CENTER);
		JPanel p = new JPanel(new BorderLayout());
		p.add(createKeyTypePanel(8, 4, 5, 3), BorderLayout.NORTH);
		optionsPanel = new SortOptionsPanel(this, key, unit != null && unit.isUnique());
		p.add(optionsPanel, BorderLayout.SOUTH);
		add(p, BorderLayout.SOUTH);
		updateKeyType();
	}

	AbstractSortKey buildSortKey() {
		LocationPath[] paths = pathsPanel.getPaths();
		// With no paths there is no key, and the options are not applied.
		if(paths == null) return null;
		SortKey key = new SortKey(paths);
		optionsPanel.applyTo(key);
		return key;
	}

	void targetChanged() {
		// The paths panel is moved to the new target before the key type is recomputed.
		pathsPanel.setDocument(getTarget());
		updateKeyType();
	}

	boolean isInputValid() {
		if(pathsPanel.getPaths() != null) return true;
		// Without paths, the result is the user's answer to the confirmation, so saving can still
		// go ahead.
		return ComponentUtil.requestConfirmation(pathsPanel, StringUtil.format(
			"%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
			"No Location Path(s) specified !"));
	}

	protected final void reset() {
		super.reset();
		// Clearing the paths makes getPaths return null, so isModified then depends only on the
		// base state.
		pathsPanel.setPaths(null);
		updateKeyType();
	}

	protected final boolean isModified() {
		return super.isModified() || pathsPanel.getPaths() != null;
	}

	private PathsPanel pathsPanel;
}
