/*
 * Edits one OutputDirective: a template path field with a browse button at the top, and sub-tabs
 * for data source, output settings, passed parameters and style overrides. Each sub-tab is given
 * this page, whose package-visible settings field it can reach. getTemplate loads the template at
 * the path lazily and caches either the result or the failure. Any edit to the path field, whether
 * typed, pasted, reset or browsed, clears that cache through undoableEditHappened. hasChanged
 * resolves the path and writes it into settings, then lets the sub-tabs apply their own edits.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.util.ExtensionFileFilter;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class TemplateSettingsPage extends TabPanel
	implements ActionListener, UndoableEditListener {

// Semi-Private Variables
	OutputDirective settings;

// Private Variables

	private StyleOverridesPanel templateList;
	private JTextField pathField;
	private JButton browseButton;

// Constructor

	public TemplateSettingsPage(TemplateFrame frame, OutputDirective settings,
			boolean header) {
		super(frame, "Call Settings");
		this.settings = settings;

		TemplateSettingsPage tp = this;

		// The field is 37 columns wide, and its undo listener is the hook that invalidates
		// getTemplate's cache.
		tp.pathField = new JTextField(tp.settings.getPath(), 37);
		tp.pathField.getDocument().addUndoableEditListener(tp);

		tp.browseButton = tp.app.getMessages().createEllipsisButton();
		tp.browseButton.setToolTipText("Choose Template File");
		tp.browseButton.addActionListener(tp);

		JLabel label = new JLabel("Template:");
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

		JPanel topPanel = new JPanel(new BorderLayout(3, 0));
		topPanel.setBorder(BorderFactory.createEmptyBorder(6, 2, 5, 2));
		topPanel.add(label, BorderLayout.WEST);
		topPanel.add(tp.pathField, BorderLayout.CENTER);
		topPanel.add(tp.browseButton, BorderLayout.EAST);

		add(topPanel, BorderLayout.NORTH);
		addTab(new DataSourcePanel(this), header);
		addTab(new OutputSettingsPanel(this));
		addTab(new PassedParamsPanel(this));
		addTab(templateList = new StyleOverridesPanel(this));
	}

	@Override
	public final String getTabName() {
		return "03101505";
	}

	/**
	 * Cached result of getTemplate; templateLoadFailed stops retrying a path that has already
	 * failed.
	 */
	private DocTemplate template = null;
	private boolean templateLoadFailed = false;

	/**
	Returns the template loaded from the path specified on this page,
	or null if no path is specified or loading it failed.
	*/
	final DocTemplate getTemplate() {
		if (template == null && !templateLoadFailed) {
			String path = pathField.getText().trim();

			// An empty path loads nothing and sets no failure flag, so null is returned and the
			// path is checked again on the next call.
			if (path.length() > 0) {
				path = app.resolvePath(path);
				BaseDialog dialog = getDialog();
				SwingUtils.setWaitCursor(dialog);

				// Any Throwable from createTemplate is shown in an error dialog over this page's
				// dialog and remembered, so a bad path reports once until the path is edited.
				try {
					template = (DocTemplate)
						app.getEngine().createTemplate(path);
				} catch (Throwable e) {
					app.getEngine().getHandler().showErrorDialog(dialog, e, path,
						MathUtil.getErrorOptions());
					templateLoadFailed = true;
				}
			}
		}
		return template;
	}

// Event Handlers

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == browseButton) {
			// Browsing is ignored while a cell of the style overrides table is being edited.
			if (!templateList.table.isEditing()) {
				browse();
			}
		} else {
			super.actionPerformed(event);
		}
	}

	@Override
	public final void undoableEditHappened(UndoableEditEvent event) {
		// The template path changed:
		// set template to null & allow fresh lookup in getTemplate()
		template = null;
		templateLoadFailed = false;
	}

// Other Public Methods

	@Override
	public final boolean hasChanged() {
		boolean modified = false;

		// Non-empty paths are resolved before comparing, so a relative path that resolves to the
		// stored one is no change; an empty path compares as "".
		String newPath = pathField.getText().trim();
		if (newPath.length() > 0) {
			newPath = app.resolvePath(newPath);
		}
		if (!newPath.equals(settings.getPath())) {
			settings.setPath(newPath);
			modified = true;
		}
		// super.hasChanged runs even after a path change, so the sub-tabs also write their edits.
		if (super.hasChanged()) {
			modified = true;
		}
		return modified;
	}

	@Override
	public final void copySettings() {
		IntHashMap htmSettings = new IntHashMap();
		// Stored under the id that getTabName returns; key 0 holds the resolved path.
		app.getClipboard().putProperty("03101505", htmSettings);

		String path = pathField.getText().trim();
		if (path.length() > 0) {
			path = app.resolvePath(path);
		}
		htmSettings.put(0, path);
		super.copySettings();
	}

	@Override
	public final boolean canPaste() {
		return app.getClipboard().hasProperty("03101505");
	}

	@Override
	public final void pasteSettings() {
		IntHashMap htmSettings = (IntHashMap)
			app.getClipboard().getProperty("03101505");

		if (htmSettings != null && app.confirmAddedValues()) {
			// Setting the text produces a document edit, which drops the cached template.
			pathField.setText(htmSettings.getString(0));
			super.pasteSettings();
		}
	}

	@Override
	public final void resetSettings() {
		pathField.setText(null);
		super.resetSettings();
	}

	@Override
	public final boolean hasSettings() {
		// True if the path field has text or any sub-tab reports settings.
		if (!super.hasSettings() &&
				!SwingUtils.hasText(pathField)) {
			return false;
		} else {
			return true;
		}
	}

// Private Instance Methods

	private void browse() {
		TemplateSettingsPage tp = this;
		String name = tp.pathField.getText().trim();
		name = tp.app.resolvePath(name);
		// The chooser starts in the directory that findExistingDir derives from the resolved path
		// and the application's template directory.
		String dir = PathUrlUtil.findExistingDir(name, tp.app.getTemplateDir());
		JFileChooser fc = new JFileChooser(dir);
		fc.setDialogTitle("Choose Template File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		ExtensionFileFilter filter = PathUrlUtil.newPathSpec(
			"tpl", StringUtil.format("Template Files (*.%1%)", "tpl"));
		fc.addChoosableFileFilter(filter);
		fc.setFileFilter(filter);
		int res = fc.showOpenDialog(tp);

		if (res == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// The chosen path goes into the field, and that edit clears the cached template.
			tp.pathField.setText(file.getPath());
		}
	}

}
