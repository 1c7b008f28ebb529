/*
 * Settings page for a target that splits its area between a keys panel and an expression editor.
 * Both work against one element context: the target's matching element or, when that is null, the
 * parent panel's context. onContextSet keeps the two in step. hasChanged copies edited keys back
 * into the target, and the state methods save and restore the keys plus the expression under key
 * 1. The forced flag makes the page report a change regardless of edits.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

final class TargetSettingsPanel extends SettingsPanel {
	
	TargetSettingsPanel(HyperTargetPanel parent, HyperTarget settings, boolean forced) {
		super(parent.getApp());
		setGroup("Target Settings");
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 0));
		this.settings = settings;
		this.forced = forced;
		Element2 context = settings.getMatchingEt();
		this.context = (context != null)? context: parent.getContext();
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createCompoundBorder(
			SwingUtils.createBlankBorder(),
			BorderFactory.createEmptyBorder(0, 2, 3, 2)));
		keysPanel = new TargetKeysPanel(app, settings.getKeys(), this.context);
		expressionPanel = new ExprEditor(app, settings.isEnabled());
		expressionPanel.refreshTemplateCaption();
		expressionPanel.setExpressionContext(this.context);//kind context
		add(SwingUtils.createSplitPane(keysPanel, expressionPanel, 0, null), BorderLayout.CENTER);
	}
	
	private HyperTarget settings;

	private boolean forced;

	private TargetKeysPanel keysPanel;
	
	private ExprEditor expressionPanel;
	
	/* SettingsPanel */
	
	@Override
	public final String getTabName() {
		return "10122101";
	}
	
	@Override
	protected final void onContextSet() {
		keysPanel.document = context;
		expressionPanel.setExpressionContext(context);//kind context
	}
	
	@Override
	public final boolean validatePage() {
		if (expressionPanel.validateForSave() == false)
			return false;

		return true;
	}

	@Override
	public final boolean hasChanged() {
		boolean modified = false;
		
		if (keysPanel.isModified()) {
			settings.setTargets(keysPanel.getKeys());
			modified = true;
		}
		
		// updatePattern is called even when the keys already changed, because modified is only set
		// here and never used to skip the call.
		if (expressionPanel.updatePattern()) {
			modified = true;
		}
		
		return modified || forced;
	}

	@Override
	protected final void writeSettings(IntHashMap state) {
		keysPanel.writeState(state);
		state.put(1, expressionPanel.getExpression());
	}

	@Override
	protected final void readSettings(IntHashMap state) {
		keysPanel.readState(state);
		expressionPanel.setExpression(state.getString(1));
	}

	@Override
	public final void resetSettings() {
		keysPanel.clearKeys();
		expressionPanel.setExpression(null);
	}

	@Override
	public final boolean hasSettings() {
		// The page counts as having settings when either keys or expression content is present.
		// Only when both are empty does it return false.
		if (keysPanel.hasKeys() == false
				&& expressionPanel.hasContent() == false)
			return false;

		return true;
	}
}
