/*
 * Expression editor for a frame's enabling condition, bound to the FrameNodePanel that owns it.
 * validatePage resolves the expression against the query's element class only while the owner's
 * Disabled box is clear. On failure it selects the owner's tree node before reporting. hasChanged
 * copies the checkbox state onto the node's disabled flag and then flushes the editor's pattern.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionFieldPanel;

final class FrameDisabledChecker extends ExpressionFieldPanel {

	private FrameNodePanel owner;

	FrameDisabledChecker(FrameNodePanel owner, TemplateFrame frame, TemplateQuery query) {

		super(frame, query);

		this.owner = owner;
	}
	
	@Override
	public final String getTabName() {
		return "03101504" + getIdSuffix();
	}
	
	@Override
	public final boolean validatePage() {
		
		try {
			// The expression is only checked while the frame is not disabled:
			if (!this.owner.disabledBox.isSelected()) {
				getApp().resolveType(this.editor.getExpression(), this.query.getElementClass());
			}
		}
		catch (SelleViaException e) {
			
			// Selecting the owner's node first brings the failing frame into view before the error
			// is reported.
			this.owner.editor.selectNode(this.owner.treeNode);

			if (e.hasForeignRoot()) {
				reportError(this.query, e);
			}
			else {
				return reportMessage(this.query, e.getMessage());
			}

			// Reached only after reportError, so a foreign-root error always fails validation.
			return false;
		}

		return true;
	}

	@Override
	public final boolean hasChanged() {

		boolean modified = false;

		// Check the Disabled checkbox:
		if (this.owner.disabledBox.isSelected() != this.owner.node.isDisabled()) {
			this.owner.node.setDisabled(this.owner.disabledBox.isSelected());
			modified = true;
		}

		// Check the intrinsic changed flag:
		if (this.editor.updatePattern()) {
			modified = true;
		}

		return modified;
	}
}
