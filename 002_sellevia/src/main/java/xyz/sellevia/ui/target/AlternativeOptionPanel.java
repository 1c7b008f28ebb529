/*
 * Extends a link's enabling-condition panel with an Alternative check box, placed after a small
 * strut in the condition row. The box starts from the link's getDepth() value. hasChanged writes
 * it back through setCollapsed when it differs. It is saved and restored under state key 10
 * alongside the superclass settings.
 */
package xyz.sellevia.ui.target;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.HyperLinkBase;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.enabling.EnablingPanel;
import xyz.sellevia.util.IntHashMap;

final class AlternativeOptionPanel extends EnablingPanel {

	AlternativeOptionPanel(TemplateFrame app, HyperLinkBase link, Element2 e) {
		super(app, link, e);
	}

	private JCheckBox alternativeCheckBox;

	@Override
	protected final JPanel createConditionPanel() {
		super.createConditionPanel();
		alternativeCheckBox = new JCheckBox("Alternative", ((HyperLinkBase)element).getDepth());
		alternativeCheckBox.setToolTipText("Used only when no hyperlinks generated before it");
		conditionPanel.box.add(Box.createHorizontalStrut(4));
		conditionPanel.box.add(alternativeCheckBox);
		return conditionPanel;
	}

	@Override
	public final boolean hasChanged() {
		boolean modified = super.hasChanged();
		HyperLinkBase link = (HyperLinkBase)element;
		// A write-back happens only when the box differs from the link's current getDepth() value.
		// An untouched box leaves the link alone, so the superclass result alone decides modified.
		if (alternativeCheckBox.isSelected() != link.getDepth()) {
			link.setCollapsed( alternativeCheckBox.isSelected());
			modified = true;
		}
		return modified;
	}

	@Override
	protected final void writeSettings(IntHashMap state) {
		super.writeSettings(state);
		state.putBoolean(10, alternativeCheckBox.isSelected());
	}

	@Override
	protected final void readSettings(IntHashMap state) {
		super.readSettings(state);
		if (state.containsKey(10))
		     alternativeCheckBox.setSelected(state.getBoolean(10));
	}

	@Override
	public final void resetSettings() {
		super.resetSettings();
		alternativeCheckBox.setSelected(false);
	}
}
