/*
 * Expression editor for a plain frame's size expression, owned by a FrameNodePanel. validatePage
 * resolves the expression against the query's element class. On failure it selects the owner's
 * tree node so the failing frame is shown, then reports an error for a foreign-root exception or a
 * message otherwise.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionFieldPanel;

final class FrameSizeChecker extends ExpressionFieldPanel {

	private FrameNodePanel owner;
	
	FrameSizeChecker(FrameNodePanel owner, TemplateFrame frame, TemplateQuery query) {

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
			getApp().resolveType(this.editor.getExpression(), this.query.getElementClass());
		}
		catch (SelleViaException e) {
			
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
}
