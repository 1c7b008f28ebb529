/*
 * Builds the properties dialog for step sections, whose element is cast to SortSpec. Beside the
 * component tab it builds a Processing tab holding iteration scope, sorting and a nested
 * Init/Step/Finish tab. Elements of category 1 get only these tabs, while all others also get
 * options, formatting and hypertext tabs.
 */
package xyz.sellevia.ui;

import xyz.sellevia.element.SortSpec;
import xyz.sellevia.iteration.IterationScopePanel;
import xyz.sellevia.iteration.SortingPanel;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.panels.FinishExpressionPanel;
import xyz.sellevia.d.panels.InitExpressionPanel;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.section.OptionsPanel;
import xyz.sellevia.ui.section.StepExpressionPanel;
import xyz.sellevia.ui.target.HypertextGroup;

final class StepNode extends SectionNode {

    @Override
    protected final TabbedDialog buildPropertiesDialog(String title) {
        TemplateFrame model = getEditor();
        SortSpec sorter = (SortSpec)item;
        TabbedDialog props = new TabbedDialog(model, title);
        // Here only the hover flags select the component tab; isNew is passed instead with the
        // Processing tab and with its scope and init-expression tabs.
        props.addTabSelected(new ComponentPanel(model, sorter, isNew, overConditionIcon, overBreakIcon), 
                             overConditionIcon | overBreakIcon);
        TabPanel recordSelectionTabs = new TabPanel(model, "Processing");
        recordSelectionTabs.addTab(new IterationScopePanel(model, sorter), isNew);
        recordSelectionTabs.addTab(new SortingPanel(model, sorter));

        TabPanel iterationExpressions = new TabPanel(model, "Init/Step/Finish");
        iterationExpressions.addTab(new InitExpressionPanel(model, sorter), isNew);
        iterationExpressions.addTab(new StepExpressionPanel(model, sorter));
        iterationExpressions.addTab(new FinishExpressionPanel(model, sorter));

        recordSelectionTabs.addTab(iterationExpressions);
        // Category 1 leaves out the options panel and the formatting and hypertext tabs; the
        // Processing tab is added in both branches, after the nested expression tab.
        if (sorter.getCategory() != 1) {
            recordSelectionTabs.addTab(new OptionsPanel(model, sorter));
            props.addTabSelected(recordSelectionTabs, isNew);
            props.addTab(new FormattingPanel(model, sorter, isNew));
            props.addTab(new HypertextGroup(model, sorter, isNew));
        } else {
            props.addTabSelected(recordSelectionTabs, isNew);
        }
        return props;
    }
}
