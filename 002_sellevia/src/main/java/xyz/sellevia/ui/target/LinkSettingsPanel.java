/*
 * Edits one link setting with two expression editors, one for the key and one for the target, plus
 * a checkbox for non-framed documentation. Both editors evaluate expressions against the setting's
 * own matching element, or the host's context when the setting has none. onContextSet re-applies a
 * changed context to both editors. The three values travel through an IntHashMap under keys 10, 11
 * and 12 in writeSettings and readSettings. hasChanged not only reports changes but also writes
 * the checkbox state back into the settings object.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import xyz.sellevia.element.HyperLinkBase;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
	Panel for editing link settings.
 */
class LinkSettingsPanel extends SettingsPanel {
	
	LinkSettingsPanel( SettingsPanel host, 
		HyperLinkBase settings, boolean framed )
	{
		super(host.getApp());
		super.setGroup("Link Settings");
		
		super.setLayout(new BorderLayout());
		super.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 0));
			
		this.settings = settings;
		this.framed = framed;
		
		// every link settings panel may have a different context
		Element2 context = settings.getMatchingEt();
		// A null matching element would leave the editors without a context, so the host panel's
		// context is used instead.
		if (context == null) {
			// use default
			context = host.getContext();
		}
		
		this.context = context;
		
		keyOptions = new ExprEditor(app, settings.allowsChildren());
		// Clearing the change mark right after construction means only later edits of the key
		// expression make hasChanged report a change.
		keyOptions.clearChanged();
		keyOptions.setTextRows(2);
		keyOptions.setExpressionContext(context);
		
		targetOptions = new ExprEditor(app, settings.getKind());
		targetOptions.setTextRows(2);
		targetOptions.setExpressionContext(context);
		
		useInNonFramed = 
			new JCheckBox("Use also in non-framed documentation",
			settings.getType());
		
		optionsPanel = new JPanel(new BorderLayout(0, 2));
		optionsPanel.setBorder(SwingUtils.createTitledBorder(
			settings.getKind().getTemplateName(), 
			0, 2, 
			1, 2));
		
		optionsPanel.add(targetOptions, BorderLayout.CENTER);
		// The target editor fills the titled options panel, and the checkbox sits below it aligned
		// to the left.
		optionsPanel.add(SwingUtils.createPanelWithGlue
			(useInNonFramed, BorderLayout.WEST), BorderLayout.SOUTH);
		
	}
	
	protected HyperLinkBase settings;
	
	protected boolean framed;
	
	protected ExprEditor keyOptions;
	
	protected JPanel optionsPanel;
	
	private ExprEditor targetOptions;
	
	private JCheckBox useInNonFramed;
	
	@Override
	protected void onContextSet() {
		this.keyOptions.setExpressionContext(context);
		this.targetOptions.setExpressionContext(context);
	}
	
	@Override
	public boolean validatePage() {
		
		// Validation stops at the first editor that fails, so the target expression is not checked
		// when the key expression is invalid.
		if (!keyOptions.validateForSave()) {
			return false;
		}
		if (!targetOptions.validateForSave()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean hasChanged() {
		// No early return is used, because the checkbox comparison further down must always run
		// for its write-back into settings.
		boolean changed = false;
		
		if (keyOptions.isChanged()) {
			changed = true;
		}
		if (targetOptions.isChanged()) {
			changed = true;
		}
		
		if (useInNonFramed.isSelected() != settings.getType()) 
		{
			// When the checkbox differs from settings.getType(), the new value is stored into
			// settings as a side effect of this query.
			settings.setTargetFrameAlways(useInNonFramed.isSelected());
			changed = true;
		}
		
		return changed;
	}
	
	@Override
	protected void writeSettings(IntHashMap table) {
		// Keys 10, 11 and 12 must match those read in readSettings.
		table.put(10, keyOptions.getExpression());
		table.put(11, targetOptions.getExpression());
		table.putBoolean(12, useInNonFramed.isSelected());
	}
	
	@Override
	protected void readSettings(IntHashMap table) {
		keyOptions.setExpression(table.getString(10));
		targetOptions.setExpression(table.getString(11));
		useInNonFramed.setSelected(table.getBoolean(12));
	}
	
	@Override
	public void resetSettings() {
		// reset to defaults
		keyOptions.setExpression(null);
		targetOptions.setExpression(null);
		useInNonFramed.setSelected(false);
	}
	
	/**
		@return true if the settings are not default.
	 */
	@Override
	public boolean hasSettings() {
		// Settings count as non-default when either editor has content or the checkbox is ticked,
		// which is the opposite of what resetSettings produces.
		if (!keyOptions.hasContent() &&
			!targetOptions.hasContent() &&
			!useInNonFramed.isSelected())
		{
			return false;
		}
		return true;
	}
}
