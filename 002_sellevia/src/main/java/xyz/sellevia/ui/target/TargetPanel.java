/*
 * Settings page for a URL hyperlink, with an expression editor for the URL expression placed above
 * the shared key options and options panel. The editor's text is written to settings slot 0 and
 * read back from it, and reset clears it. Validation requires the expression to pass the editor's
 * check, and editor content alone makes the page count as having settings.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;
import java.awt.Component;

import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.element.UrlHyperlink;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

final class TargetPanel extends LinkSettingsPanel {

	private ExprEditor keyPanel;
	
	TargetPanel(HyperlinkTab owner, UrlHyperlink link, boolean tab) {
		super(owner, link, tab);
		keyPanel = new ExprEditor(app, link.getUrlExpr());
		keyPanel.refreshTemplateCaption();
		// Two text rows for the URL expression.
		keyPanel.setTextRows(2);
		keyPanel.setExpressionContext(context);
		
		Component splitPane = SwingUtils.createHalfSplitPane(keyPanel,
				SwingUtils.createSplitPane(keyOptions, optionsPanel, 1.0, null));
		add(splitPane, BorderLayout.CENTER);
	}
	
	public final String getTabName() {
		return "07020502";
	}

	protected final void onContextSet() {
		super.onContextSet();
		// Re-applies the page context to the editor after the base class has updated it.
		keyPanel.setExpressionContext(context);
	}
	
	@SuppressWarnings("all")
	public final boolean validatePage() {
		if (!keyPanel.checkExpression())
			return false;
		return super.validatePage();
	}
	
	public final boolean hasChanged() {
		// super.hasChanged() always runs, even when the expression changed, so base options are
		// never skipped. A set framed flag also counts as a change.
		boolean modified = keyPanel.isChanged();
		if (super.hasChanged())
			modified = true;
		return modified || framed;
	}
	
	protected final void writeSettings(IntHashMap settings) {
		// Slot 0 holds the expression text, which readSettings reads back with getString(0).
		settings.put(0, keyPanel.getExpression());
		super.writeSettings(settings);
	}

	protected final void readSettings(IntHashMap settings) {
		keyPanel.setExpression(settings.getString(0));
		super.readSettings(settings);
	}

	@SuppressWarnings("all")
	public final void resetSettings() {
		// A null expression empties the editor.
		keyPanel.setExpression(null);
		super.resetSettings();
	}

	public final boolean hasSettings() {
		if (super.hasSettings() || keyPanel.hasContent()) {
			return true;
		}
		return false;
	}

}
