/*
 * Edits an expression element's expression through one ExprEditor that fills the panel. The
 * editor's evaluation context is kept in step with the element's context. Every SettingsPanel hook
 * delegates to the editor, and stored settings use key 0 for the expression text.
 */
package xyz.sellevia.ui.section;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ExpressionElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

/**
 * A wrapper panel for the {@link ExprEditor} class.
 * This panel is used to edit the element's expression.
 */
public final class ExpressionPanel extends SettingsPanel {

	private ExprEditor editor;
	
	public ExpressionPanel(TemplateFrame frame, ExpressionElement element) {
		super(frame);
		
		setLayout(new BorderLayout());
		setGroup("Expression");	//NON-NLS
		setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
		
		editor = new ExprEditor(frame, element.getExpression());
		editor.setTextRows(2);
		// The initial context comes from the element; later changes arrive through handleEvent.
		editor.setExpressionContext(element.getContext());
		
		add(editor, "Center");
	}

	@Override
	public final String getTabName() {
		return "17040100";	//NON-NLS
	}
	
	@Override
	protected final void handleEvent(String name, Object newValue, Object oldValue) {
		// Only the "context_et" event is handled, and its new value must be an Element2 or the
		// cast fails.
		if ( name == "context_et" ) {
			editor.setExpressionContext((Element2)newValue);
		}
	}

	@Override
	public final boolean validatePage() {
		return editor.validateForSave();
	}
	
	@Override
	public final boolean hasChanged() {
		// The editor's updatePattern result serves directly as this panel's changed flag, with no
		// separate comparison against the element.
		return editor.updatePattern();
	}

	@Override
	protected final void writeSettings(IntHashMap map) {
		map.put(0, editor.getExpression());
	}

	@Override
	protected final void readSettings(IntHashMap map) {
		editor.setExpression(map.getString(0));
	}

	@Override
	public final void resetSettings() {
		// A null expression is the reset value, the same call readSettings makes with whatever is
		// stored under key 0.
		editor.setExpression(null);
	}

	@Override
	public final boolean hasSettings() {
		return editor.hasContent();
	}
}
