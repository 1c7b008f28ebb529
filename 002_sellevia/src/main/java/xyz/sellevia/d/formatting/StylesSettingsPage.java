/*
 * Hosts a StyleManagerPanel as the "Formatting Styles" settings group and relays its edits. When
 * the style list changes, the panel calls stateChanged, which fires a "styles" event carrying the
 * panel's style sheet. hasChanged applies pending edits only when the panel's modified flag is
 * set. Snapshots, reads and resets all move whole style sheets with copyFrom.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

public final class StylesSettingsPage extends SettingsPanel
		implements ChangeListener {

	private StyleManagerPanel styles;

	public StylesSettingsPage(TemplateFrame frame) {
		super(frame);
		setGroup("Formatting Styles");
		setLayout(new BorderLayout());
		styles = new StyleManagerPanel(frame, 17);
		styles.setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 4));
		styles.setChangeListener(this);
		add(styles, BorderLayout.CENTER);
	}

	@Override
	public final String getTabName() {
		return "11051701";
	}

	/**
	Called by StyleManagerPanel when styles list changes.
	*/
	@Override
	public final void stateChanged(ChangeEvent event) {
		fireEvent("styles", styles.getStyles());
	}

	@Override
	public final boolean hasChanged() {
		if (styles.modified) {
			styles.applyChanges();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void store() {
		super.store();
		// The selection is remembered after the superclass store has run.
		styles.rememberSelection();
	}

	@Override
	protected final void writeSettings(IntHashMap settings) {
		// Copies into a new StyleSheet, so the stored settings are a separate sheet object from
		// the one the panel edits.
		StyleSheet styleSheet = new StyleSheet();
		styleSheet.copyFrom(styles.getStyles());

		settings.put(0, styleSheet);
	}

	@Override
	protected final void readSettings(IntHashMap settings) {
		StyleSheet styleSheet = styles.getStyles();
		// Reading copies into the panel's own sheet instead of replacing it, then refresh()
		// redraws the list.
		styleSheet.copyFrom((StyleSheet)
			settings.get(0));
		styles.refresh();
	}

	@Override
	public final void resetSettings() {
		// Reset copies the configuration's style sheet into the panel's sheet.
		styles.getStyles().copyFrom(getConfig().getStyleSheet());
		styles.refresh();
	}

	/**
	 * Adds a copied style (StylesDialog, for contextmenu/StyleCopyTask) through the style manager.
	 */
	public final void addStyle(Style st) {
		styles.addStyle(st);
	}
}
