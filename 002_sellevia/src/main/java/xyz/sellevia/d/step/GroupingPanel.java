/*
 * Edits a ForEachElement's grouping key expression on a settings page with a single untitled
 * ExprEditor. The editor starts from forEach.getGroupingKeyExpr() and uses forEach.getTargetEt()
 * as its context. A target_et event swaps in the new element type. Checks, change detection and
 * content tests go straight to the editor, and settings keep the expression text under key 0.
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
* Grouping panel.
*
*/

public final class GroupingPanel extends SettingsPanel {

private ExprEditor groupEditor;


/**
*	Constructs a grouping panel.
*
*	@param app {@link TemplateFrame TemplateFrame}.
*
*	@param forEach element whose grouping key is edited.
*
*/

public GroupingPanel(TemplateFrame app, 
							ForEachElement forEach) {

super(app);

setGroup("Grouping");

groupEditor = new ExprEditor(app, forEach.getGroupingKeyExpr());

// The title is hidden, presumably because the panel's group name already labels it.
groupEditor.hideTitle();

groupEditor.setExpressionContext(forEach.getTargetEt());


// Initialize contents

this.setLayout(new BorderLayout());
this.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));

this.add(groupEditor, BorderLayout.CENTER);

}

@Override
public final String getTabName() {return "10060101";}


//
// Setup
//

@Override
protected final void handleEvent(String key, 
				Object newValue, Object oldValue) {

// Only target_et changes the editor's context; the cast requires newValue to be an ElementType.
if (key == "target_et")

	groupEditor.setExpressionContext(
					(ElementType)newValue);

}

//
// Validation and storage
//

@Override
public final boolean validatePage() {

return groupEditor.checkExpression();

}


@Override
public final boolean hasChanged() {

// The page is reported as changed exactly when updatePattern returns true.
return groupEditor.updatePattern();

}

//
// Settings
//

@Override
protected final void writeSettings(IntHashMap settings) {

// Key 0 holds the grouping expression and must match the key read back in readSettings.
settings.put(0, 

		groupEditor.getExpression());

}


@Override
protected final void readSettings(IntHashMap settings) {

groupEditor.setExpression(
				settings.getString(0));

}


@Override
public final void resetSettings() {

// Passes null to setExpression, the same method readSettings feeds with stored text.
groupEditor.setExpression(null);

}


@Override
public final boolean hasSettings() {

return groupEditor.hasContent();

}

}
