/*
 * Wraps an expression editor as a settings page for the element's sorting condition. The editor
 * starts from the element's stored condition and context. When a target_et event arrives, the
 * editor's context switches to the new target. Page settings hold only the expression text at key
 * 0. Validation, change detection and emptiness are answered by the editor.
 */
package xyz.sellevia.d.step;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

/**
 * Sorting Condition panel. Edits the expression that
 * tests if sorting is enabled.
 *
 */
public final class SortingConditionPanel extends SettingsPanel {

	/**
	 * Constructor
	 * 
	 * @param frame the main frame
	 * @param el the edited element
	 */
	public SortingConditionPanel(TemplateFrame frame, ForEachElement el) {
		super(frame);
		setGroup("Sorting Condition");
		expressionPanel = new ExprEditor(frame, el.getSortingCond());
		expressionPanel.setTitle("Sorting Condition Expression (tests if sorting is enabled)");
		expressionPanel.setExpressionContext(el.getContext());
		setLayout(new java.awt.BorderLayout());
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0,1,1,0));
		add(expressionPanel, java.awt.BorderLayout.CENTER);
	}
	
	public final String getTabName() {
		return "10060102";
	}

	private ExprEditor expressionPanel;
		
	/**
	 * Keeps the expression checked against the element's current target after it changes.
	 */
	protected final void handleEvent(String name, Object newValue, Object oldValue) {
		if(name == "target_et")
			expressionPanel.setExpressionContext((Element2)newValue);
	}
	
	public final boolean validatePage() {
		return expressionPanel.checkExpression();
	}

	/**
	 * The editor's updatePattern result decides whether the page counts as changed.
	 */
	public final boolean hasChanged() {
		return expressionPanel.updatePattern();
	}


	/**
	 * readSettings reads back from the same key 0.
	 */
	protected final void writeSettings(IntHashMap settings) {
		settings.put(0, expressionPanel.getExpression());
	}

	protected final void readSettings(IntHashMap settings) {
		expressionPanel.setExpression(settings.getString(0));
	}

	/**
	 * A cleared expression is what hasSettings then reports as having no content.
	 */
	public final void resetSettings() {
		expressionPanel.setExpression(null);
	}
	
	public final boolean hasSettings() {
		return expressionPanel.hasContent();
	}
}
