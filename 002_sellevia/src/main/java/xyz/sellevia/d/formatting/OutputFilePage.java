/*
 * Builds the "Output File" tab from two expression editors, one for the template's title
 * expression and one for its HTML head expression, plus a frameset tree tab. Both editors evaluate
 * against the template's root entity type.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionFieldPanel;
import xyz.sellevia.renderer.TabPanel;

public final class OutputFilePage extends TabPanel {

	public OutputFilePage(TemplateFrame frame) {
		super(frame, "Output File");
		setTabName("10051001");

		DocTemplate template = frame.getTemplate();
		context = template.getRootEntityType();

		ExpressionFieldPanel mainPanel = new ExpressionFieldPanel(
			frame, template.getTitleExpr());
		mainPanel.setExpressionContext(context);
		// Each sub-tab name is the page id plus the panel's own suffix, so the two editors get
		// distinct names.
		mainPanel.setTabName("10051001" + mainPanel.getIdSuffix());
		addTab(mainPanel);

		ExpressionFieldPanel framePanel = new ExpressionFieldPanel(
			frame, template.getHtmlHeadExpr());
		framePanel.setExpressionContext(context);
		framePanel.setTabName("10051001" + framePanel.getIdSuffix());
		addTab(framePanel);

		// Checked once at construction. The frameset tree tab is added only when the template's
		// output level is 1.
		if (frame.getOutputLevel() == 1) {
			addTab(new FramesetTreePanel(frame));
		}
	}

}
