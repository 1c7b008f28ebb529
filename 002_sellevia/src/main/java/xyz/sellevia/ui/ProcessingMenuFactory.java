/*
 * Builds the properties dialog for a node whose bound item is a ForEachElement, reusing
 * SectionNode's popup, paste and header/footer handling. The dialog holds a component tab and a
 * nested Processing tab. Processing groups iteration scope, filtering, sorting/grouping,
 * init/step/finish expressions and options. Formatting and hypertext tabs are added only for a
 * category other than 1.
 */
package xyz.sellevia.ui;

import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.panels.FinishExpressionPanel;
import xyz.sellevia.d.panels.InitExpressionPanel;
import xyz.sellevia.d.step.FilterExpressionPanel;
import xyz.sellevia.d.step.GroupingPanel;
import xyz.sellevia.d.step.IterationScopePanel;
import xyz.sellevia.d.step.KeyFilterPanel;
import xyz.sellevia.d.step.SortingConditionPanel;
import xyz.sellevia.d.step.SortingPanel;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.section.OptionsPanel;
import xyz.sellevia.ui.section.StepExpressionPanel;
import xyz.sellevia.ui.target.HypertextGroup;

/**
 * Tree-Node for a <i>for-each</i> element
 */
final class ProcessingMenuFactory extends SectionNode {
	
	// ----------------------------------------------------------------
	// Viewer
	// ----------------------------------------------------------------

	@Override
	protected final TabbedDialog buildPropertiesDialog(String title)
	{
		TemplateFrame rf = getEditor();
		// The cast throws ClassCastException if the bound item is not a ForEachElement.
		ForEachElement fe = (ForEachElement)item;
		TabbedDialog dialog = 
			new TabbedDialog(rf, title);
		// The component tab is preselected only when the pointer is over the condition or break
		// icon; isNew does not count here, unlike in SectionNode.
		dialog.addTabSelected(
			new ComponentPanel(rf, fe, 
			isNew, overConditionIcon, overBreakIcon), 
			overConditionIcon | overBreakIcon);
		// ------------------------------------------------------------
		TabPanel tk, fp;
		
		tk = new TabPanel(rf, "Processing");
		tk.addTab(new IterationScopePanel(rf, fe), isNew);
		
		{
			// fp is reused for each sub-group and is added to tk before being reassigned.
			fp = new TabPanel(rf, "Filtering");
			fp.addTab(new KeyFilterPanel(rf, fe));
			fp.addTab(new FilterExpressionPanel(rf, fe));
			tk.addTab(fp);
		}
		// ------------------------------------------------------------
		fp = new TabPanel(rf, "Sorting/Grouping");
		fp.addTab(new SortingPanel(rf, fe), isNew);
		fp.addTab(new SortingConditionPanel(rf, fe));
		fp.addTab(new GroupingPanel(rf, fe));
		tk.addTab(fp);
		// ------------------------------------------------------------
		fp = new TabPanel(rf, "Init/Step/Finish");
		fp.addTab(new InitExpressionPanel(rf, fe), isNew);
		fp.addTab(new StepExpressionPanel(rf, fe));
		fp.addTab(new FinishExpressionPanel(rf, fe));
		tk.addTab(fp);
		// ------------------------------------------------------------
		tk.addTab(new OptionsPanel(rf, fe));
		// With isNew set, the Processing tab is selected instead of the component tab.
		dialog.addTabSelected(tk, isNew);
		// ------------------------------------------------------------
		if (fe.getCategory() != 1) { 
			dialog.addTab(new FormattingPanel(rf, fe, isNew));
			dialog.addTab(new HypertextGroup(rf, fe, isNew));
		}
		return dialog;
	}
	
}
