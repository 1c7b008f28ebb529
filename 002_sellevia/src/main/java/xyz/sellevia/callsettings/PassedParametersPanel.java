/*
 * Holds a single expression editor for call parameters. The editor is seeded from the selector's
 * parameter expression and evaluated against the owner's context, which onContextSet keeps current
 * whenever the context is replaced.
 */
package xyz.sellevia.callsettings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

/**
 * Settings tab for the parameters passed to the called stock-section
 */
final class PassedParametersPanel extends SettingsPanel {

	private ExprEditor parametersPanel;

	PassedParametersPanel(TemplateFrame app, StockSectionSelector owner) {
		super(app);
		setGroup("Passed Parameters");

		context = owner.getOwner().getContext();
		parametersPanel = new ExprEditor(app, owner.getParamsExpr());
		parametersPanel.refreshTemplateCaption();
		parametersPanel.setTextRows(5);
		parametersPanel.setExpressionContext(context);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
		add(parametersPanel, BorderLayout.CENTER);
	}

	@Override
	public final String getTabName() { return "03101510"; }

	@Override
	protected final void onContextSet() {
		parametersPanel.setExpressionContext(context);
	}
	
	@Override
	public final boolean validatePage() {
		// Validation, change detection and the has-settings test all delegate to the editor, so
		// the editor decides what counts as a valid or changed parameter list.
		return parametersPanel.validateForSave();
	}

	@Override
	public final boolean hasChanged() {
		return parametersPanel.updatePattern();
	}

	@Override
	protected final void writeSettings(IntHashMap buffer) {
		// The buffer holds a single entry, the expression text under key 0, which readSettings
		// reads back as a string.
		buffer.put(0, parametersPanel.getExpression());
	}

	@Override
	protected final void readSettings(IntHashMap buffer) {
		parametersPanel.setExpression(buffer.getString(0));
	}

	@Override
	public final void resetSettings() {
		// After a reset the editor has no content, so hasSettings reports false.
		parametersPanel.setExpression(null);
	}

	@Override
	public final boolean hasSettings() {
		return parametersPanel.hasContent();
	}

}
