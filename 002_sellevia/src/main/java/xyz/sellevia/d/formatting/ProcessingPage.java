/*
 * Tab page holding two expression editors, one for the template's init expression and one for its
 * finish expression, both resolved against the template's root entity type. Each editor's tab name
 * is the page's own tab name with that editor's id suffix appended.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionFieldPanel;
import xyz.sellevia.renderer.TabPanel;

public final class ProcessingPage extends TabPanel {
	
	public ProcessingPage(TemplateFrame frame) {
		
		super(frame, "Processing");
		
		String s = "06040401";
		setTabName(s);
		
		DocTemplate template = frame.getTemplate();
		// Set before the editors are built, since both take it as their expression context.
		this.context = template.getRootEntityType();
		
		// Header Queries:

		TemplateQuery headerQuery = template.getInitExpression();
		ExpressionFieldPanel hsp = new ExpressionFieldPanel(frame, headerQuery);
		hsp.setExpressionContext(this.context);
		hsp.setTabName(s + hsp.getIdSuffix());
		addTab(hsp);

		// Footer Queries:

		TemplateQuery footerQuery = template.getFinishExpression();
		ExpressionFieldPanel fsp = new ExpressionFieldPanel(frame, footerQuery);
		fsp.setExpressionContext(this.context);
		fsp.setTabName(s + fsp.getIdSuffix());
		addTab(fsp);
	}
}
