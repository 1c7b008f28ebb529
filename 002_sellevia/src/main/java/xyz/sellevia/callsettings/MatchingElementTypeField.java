/*
 * An element-type selector for ContextElementPanel. Before opening its dialog, it offers the
 * expression modes when the panel's expression editor has text, and otherwise the context modes
 * with type index 5 preselected.
 */
package xyz.sellevia.callsettings;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.tree.ElementSelector;

final class MatchingElementTypeField extends ElementSelector {

	private ContextElementPanel owner;

	MatchingElementTypeField(ContextElementPanel owner, TemplateFrame app, boolean multiple) {
		super(app, true);
		this.owner = owner;
	}

	@Override
	protected final void showDialog() {
		if (owner.typeTable.hasContent()) {
			owner.matchingField.setTypes(ContextDialogModes.EXPRESSION_MODES);
		} else {
			owner.matchingField.setTypes(ContextDialogModes.CONTEXT_MODES);
			owner.matchingField.setTypeIndex(5);
		}
		super.showDialog();
	}

}
