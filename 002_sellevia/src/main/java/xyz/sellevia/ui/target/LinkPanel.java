/*
 * Link settings page that pairs a LinkKeysPanel for the link's keys with the shared key options
 * and options panel, nested in split panes. hasChanged writes the edited key list and matching
 * mode back into the Hyperlink and also collects the base class's changes. writeSettings,
 * readSettings and resetSettings handle the key list before the base class. onContextSet keeps the
 * key list's expression document in step with the page context.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;

import xyz.sellevia.element.Hyperlink;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

final class LinkPanel extends LinkSettingsPanel {

	private LinkKeysPanel keyList;
	
	LinkPanel(HyperlinkTab owner, Hyperlink link, boolean tab) {
		super(owner, link, tab);
		keyList = new LinkKeysPanel(app, link.getChildren(), link.getMatchingKeys(), context);
		
		JSplitPane splitPane = SwingUtils.createSplitPane(keyList,
				SwingUtils.createSplitPane(keyOptions, optionsPanel, 1.0, null), 0.0, null);
		add(splitPane, BorderLayout.CENTER);
	}
	
	public final String getTabName() {
		return "07020501";
	}

	protected final void onContextSet() {
		super.onContextSet();
		keyList.document = context;
	}

	@SuppressWarnings("all")
	public final boolean validatePage() {
		// With link mode 2, at least one key and none marked required, the user must confirm.
		// Declining stops validation; otherwise the base checks decide.
		if (keyList.getLinkMode() == 2
				&& keyList.getKeyCount() > 0
				&& keyList.countRequired() == 0) {
			String message = "No 'required' keys are specified !\n\nRequired hyperlink keys are those mandatory to be matched to the target's keys.\nWhen \"link keys \u2287 target keys\" matching mode is used, at least one key must be 'required'.\nIf none is specified, the first key will be used as required.\n\nWould you like to proceed with such settings?";
			if (!confirm(keyList, message))
				return false;
		}
		return super.validatePage();
	}
	
	/**
	 * Also writes the edited keys and the matching mode into the hyperlink, so calling it applies
	 * those changes. Every check runs, and a set framed flag counts as a change too.
	 */
	public final boolean hasChanged() {
		boolean modified = false;
		Hyperlink link = (Hyperlink)settings;
		if (keyList.isModified()) {
			link.setChildren(keyList.getKeys());
			modified = true;
		}
		if (keyList.getLinkMode() != link.getMatchingKeys()) {
			link.setMatchingKeys(keyList.getLinkMode());
			modified = true;
		}
		if (super.hasChanged())
			modified = true;
		return modified || framed;
	}
	
	protected final void writeSettings(IntHashMap settings) {
		// The key list is handled before the base settings, in the same order when writing and
		// reading.
		keyList.writeState(settings);
		super.writeSettings(settings);
	}

	protected final void readSettings(IntHashMap settings) {
		keyList.readState(settings);
		super.readSettings(settings);
	}

	public final void resetSettings() {
		keyList.clearKeys();
		super.resetSettings();
	}

	public final boolean hasSettings() {
		if (super.hasSettings() || keyList.hasKeys())
			return true;
		return false;
	}

}
