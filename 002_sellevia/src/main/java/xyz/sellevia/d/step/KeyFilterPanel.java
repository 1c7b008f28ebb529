/*
 * Edits two expressions of a ForEachElement on one settings page: its unique key expression in
 * startKey and its preference condition in endKey. The two editors sit in a split pane, and both
 * are evaluated against the same element type. A target_et event retargets both editors together.
 * Validation checks startKey before endKey. Settings keep the two expression texts under keys 0
 * and 1.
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
import xyz.sellevia.util.SwingUtils;

//---------------------------------------------------------------------------
/**
* Key filter panel.
*
*/

public final class KeyFilterPanel extends SettingsPanel {

private ExprEditor startKey;
private ExprEditor endKey;


/**
*	Constructs a key filter panel.
*
*/

public KeyFilterPanel(TemplateFrame app, 
									ForEachElement forEach) {

super(app);

setGroup("Filter By Key");

// Both editors begin with forEach.getContext() cast to ElementType, not with getTargetEt() as the
// sibling panels use; the cast requires the context to be an ElementType.
ElementType context = (ElementType) forEach.getContext();

startKey = new ExprEditor(app, forEach.getUniqueKeyExpr());

startKey.hideTitle();
startKey.setTextRows(2);
startKey.setExpressionContext(context);


endKey = new ExprEditor(app, forEach.getPreferenceCond());

endKey.hideTitle();
endKey.setTextRows(2);
endKey.setExpressionContext(context);


// Initialize contents

this.setLayout(new BorderLayout());
this.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

this.add(
		SwingUtils.createSplitPane(
			startKey, endKey, 0.7, null), 
		BorderLayout.CENTER);
}

@Override
public final String getTabName() {return "05101202";}

//
// Setup
//

@Override
protected final void handleEvent(String key, 
				Object newValue, Object oldValue) {

// A new target element type retargets both editors; newValue must be an ElementType.
if (key == "target_et") {

	ElementType objectType = (ElementType)newValue;

	startKey.setExpressionContext(objectType);
	endKey.setExpressionContext(objectType);

}

}

//
// Validation and storage
//

@Override
public final boolean validatePage() {

// Check start key expression:

if (startKey.checkExpression() == false)

	return false;

// Check end key expression:

if (endKey.checkExpression() == false)

	return false;

// Reached only when both editors pass. If startKey fails, endKey is never checked.
return true;

}


@Override
public final boolean hasChanged() {

boolean updated = false;

// Two separate ifs are used instead of a short-circuit ||, so endKey.updatePattern still runs
// after startKey reports a change.
if (startKey.updatePattern())
	updated = true;

if (endKey.updatePattern())
	updated = true;

return updated;

}

//
// Settings
//

@Override
protected final void writeSettings(IntHashMap settings) {

// Key 0 holds startKey and key 1 holds endKey; readSettings must use the same pairing, or the two
// expressions would swap.
settings.put(0, startKey.getExpression());
settings.put(1, endKey.getExpression());

}


@Override
protected final void readSettings(IntHashMap settings) {

startKey.setExpression(
				settings.getString(0));

endKey.setExpression(
				settings.getString(1));

}


@Override
public final void resetSettings() {

startKey.setExpression(null);
endKey.setExpression(null);

}


@Override
public final boolean hasSettings() {

// The page has settings if either editor has content, so one empty key alone is enough.
return startKey.hasContent() || endKey.hasContent();

}

}
