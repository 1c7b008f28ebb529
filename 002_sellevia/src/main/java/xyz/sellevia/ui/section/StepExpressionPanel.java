/*
 * Edits a repeating section's step expression through a single ExprEditor, with key 0 holding the
 * expression in stored settings. The editor's evaluation context follows the section's target
 * element for type 3 sections and its context element for all others. This holds both at
 * construction and when handleEvent reports a change.
 */
package xyz.sellevia.ui.section;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

public final class StepExpressionPanel extends SettingsPanel {

	private RepeatingSection section;
	private ExprEditor stepEditor;
	
	public StepExpressionPanel(TemplateFrame frame, RepeatingSection section) {
		super(frame);
		
		setLayout(new BorderLayout());
		setGroup("Step Expression");
		setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
		
		this.section = section;
		
		stepEditor = new ExprEditor(frame, section.getStepExpr());
		stepEditor.setNoResultWarning(null);
		stepEditor.setTextRows(2);
		
		// A type 3 section is cast to ForEachElement and uses getTargetEt, not getContext;
		// propertyChanged must pick the same source for each type.
		if ( section.getType() == 3 ) {
			// For type 3 the section must be a ForEachElement, or this cast fails.
			stepEditor.setExpressionContext(
				((ForEachElement)section).getTargetEt()
			);
		} else {
			stepEditor.setExpressionContext(section.getContext());
		}
		
		add(stepEditor, "Center");
	}
	
	@Override
	public final String getTabName() {
		return "06040103";
	}
	
	@Override
	protected final void handleEvent(String name, Object newValue, Object oldValue) {
		// Listens only to the event name that matches the constructor's source, so a type 3 panel
		// ignores "context_et" and any other panel ignores "target_et".
		if ( section.getType() == 3 ) {
			if ( name == "target_et" ) {
				stepEditor.setExpressionContext((Element2)newValue);
			}
		} else {
			if ( name == "context_et" ) {
				stepEditor.setExpressionContext((Element2)newValue);
			}
		}
	}
	
	@Override
	public final boolean validatePage() {
		return stepEditor.validateForSave();
	}
	
	@Override
	public final boolean hasChanged() {
		// The editor's updatePattern result is reported directly as the changed flag.
		return stepEditor.updatePattern();
	}

	@Override
	protected final void writeSettings(IntHashMap map) {
		map.put(0, stepEditor.getExpression());
	}

	@Override
	protected final void readSettings(IntHashMap map) {
		stepEditor.setExpression(map.getString(0));
	}

	@Override
	public final void resetSettings() {
		// A null expression is the reset value, the same call readSettings makes for whatever key
		// 0 holds.
		stepEditor.setExpression(null);
	}

	@Override
	public final boolean hasSettings() {
		return stepEditor.hasContent();
	}
}
