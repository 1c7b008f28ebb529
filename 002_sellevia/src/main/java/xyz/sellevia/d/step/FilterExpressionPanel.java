/*
 * Edits a ForEachElement's filter expression on a settings page, using one ExprEditor seeded from
 * forEach.getFilterExpr() and evaluated against forEach.getTargetEt(). Later target_et events
 * reset that evaluation context through handleEvent. Validation, change detection and the
 * has-content test are all passed on to the editor. Settings save and restore the editor's
 * expression text under key 0.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.dsm.ElementType;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

//---------------------------------------------------------------------------
/**
* Simple filter panel.
*
*/

public final class FilterExpressionPanel extends SettingsPanel {

private ExprEditor expressionEditor;


/**
*	Constructs a simple filter panel.
*
*/

public FilterExpressionPanel(TemplateFrame app, 
									ForEachElement forEach) {

super(app);

setGroup("Filter Expression");

// The editor starts from the forEach's stored filter expression object, not from a copy of its
// text.
expressionEditor = new ExprEditor(app, forEach.getFilterExpr());

expressionEditor.setExpressionContext(forEach.getTargetEt());


// Initialize contents

this.setLayout(new BorderLayout());
this.setBorder(BorderFactory.createEmptyBorder(4, 4, 2, 3));

this.add(expressionEditor, BorderLayout.CENTER);

}

@Override
public final String getTabName() {return "05101201";}


//
// Setup
//

@Override
protected final void handleEvent(String key, 
				Object newValue, Object oldValue) {

// Only a change of target element type matters; other keys are ignored. newValue must be an
// ElementType.
if (key == "target_et")

	expressionEditor.setExpressionContext(
					(ElementType)newValue);

}

//
// Validation and storage
//

@Override
public final boolean validatePage() {

return expressionEditor.checkExpression();

}


@Override
public final boolean hasChanged() {

// Returns updatePattern's own result, so the page counts as changed only when the editor reports
// that its pattern was updated.
return expressionEditor.updatePattern();

}

//
// Settings
//

@Override
protected final void writeSettings(IntHashMap settings) {

// Key 0 is the only slot this page uses and must match the key that readSettings reads.
settings.put(0, 

		expressionEditor.getExpression());

}


@Override
protected final void readSettings(IntHashMap settings) {

expressionEditor.setExpression(
				settings.getString(0));

}


@Override
public final void resetSettings() {

// Resets through the same setExpression call that readSettings uses, passing null.
expressionEditor.setExpression(null);

}


@Override
public final boolean hasSettings() {

return expressionEditor.hasContent();

}

}
