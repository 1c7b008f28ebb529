/*
 * Shows the template's DSM type and template type at the top, a selector for the root element type
 * below it, and two sub-tabs for the description and the info. The chosen root type is held in
 * dsmType, which starts as the template's root entity type. Each change to it, whether picked,
 * pasted or reset, is announced through routeEvent under "context_et" with the new and old type.
 * Nothing reaches the template until hasChanged writes dsmType back. A popup on the DSM type label
 * or field opens either a description dialog or a type explorer.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import xyz.sellevia.dsm.DsmTypeDefinition;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.tree.TypeExplorerDialog;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;

public final class GeneralPage extends TabPanel
		implements ActionListener, MouseListener {

	private DocTemplate template;

	TemplateDescriptionPage descriptionPage;
	TemplateInfoPage infoPage;
	ParametersPanel dsmTypeInfo;

	private JTextField dsmTypeField;
	private Element2 dsmType;
	private ElementSelector rootTypeSelector;

	public GeneralPage(TemplateFrame frame) {
		super(frame, "General");
		template = frame.getTemplate();
		// The inherited context and dsmType both start from the template's root entity type, and
		// context is set before the sub-tabs below are created.
		context = dsmType = template.getRootEntityType();

		JPanel content = new JPanel(new BorderLayout(0, 1));

		JPanel dsmTypeRow = new JPanel();
		dsmTypeRow.setBorder(BorderFactory.createEmptyBorder(5,4,6,3));
		GridBagLayout layout = new GridBagLayout();
		dsmTypeRow.setLayout(layout);

		// One constraints object is reused for every cell. Each label takes one column with no
		// stretch and a right inset of 9, and each field ends its row (REMAINDER) and takes all
		// extra width, which gives a two-column label/field grid.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.weightx = 0.0;

		JLabel dsmTypeLabel = new JLabel("DSM Type:");
		cons.insets = new Insets(5,0,0,9);
		cons.gridwidth = 1;
		cons.weightx = 0.0;
		layout.setConstraints(dsmTypeLabel, cons);
		dsmTypeRow.add(dsmTypeLabel);

		// This field shows the DSM type's default root name, not the root element type chosen in
		// the selector.
		dsmTypeField = new JTextField(template.getDsmType().getDefaultRootName());
		SwingUtils.setPlainFont(dsmTypeField);
		dsmTypeField.setToolTipText("Use popup menu to see DSM Type info");
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.insets = new Insets(5,0,0,0);
		cons.weightx = 1.0;
		layout.setConstraints(dsmTypeField, cons);
		dsmTypeRow.add(dsmTypeField);

		// Both the label and the field open the popup, so either one shows the DSM type menu.
		dsmTypeLabel.addMouseListener(this);
		dsmTypeField.addMouseListener(this);

		JLabel templateTypeLabel = new JLabel("Template Type:");
		cons.insets = new Insets(5,0,0,9);
		cons.gridwidth = 1;
		cons.weightx = 0.0;
		layout.setConstraints(templateTypeLabel, cons);
		dsmTypeRow.add(templateTypeLabel);

		// getMode() indexes Constants.templateLabels directly, and the label is shown upper-cased.
		String templateType = Constants.templateLabels[template.getMode()];
		JTextField templateTypeField = new JTextField(
			templateType.toUpperCase());
		SwingUtils.setPlainFont(templateTypeField);
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.insets = new Insets(5,0,0,0);
		cons.weightx = 1.0;
		layout.setConstraints(templateTypeField, cons);
		dsmTypeRow.add(templateTypeField);

		content.add(dsmTypeRow, BorderLayout.NORTH);

		rootTypeSelector = new ElementSelector(app, true);
		rootTypeSelector.setActionListener(this);
		rootTypeSelector.setToolTipText("Select Root Element Type");
		rootTypeSelector.setBorder(SwingUtils.createTitledBorder(
			"Root Element Type", 0, 2, 3, 2));
		rootTypeSelector.setElement(dsmType);
		content.add(rootTypeSelector, BorderLayout.CENTER);
		content.add(Box.createVerticalStrut(2), BorderLayout.SOUTH);
		add(content, BorderLayout.NORTH);

		addTab(descriptionPage = new TemplateDescriptionPage(frame, this));
		addTab(infoPage = new TemplateInfoPage(frame, this));
	}

	@Override
	public final String getTabName() {
		return "03101502";
	}

	private void showPopup(MouseEvent event) {
		// Called on both press and release because platforms differ in which of the two reports
		// isPopupTrigger; only the triggering event builds the menu.
		if (event.isPopupTrigger()) {
			JPopupMenu popup = new JPopupMenu();
			JMenuItem infoItem = new JMenuItem("DSM Type Info...");
			popup.add(infoItem);
			// The action commands equal the item labels, and actionPerformed matches against the
			// same literals.
			infoItem.setActionCommand("DSM Type Info...");
			infoItem.addActionListener(this);
			JMenuItem explorerItem = new JMenuItem("DSM Type Explorer...");
			popup.add(explorerItem);
			explorerItem.setActionCommand("DSM Type Explorer...");
			explorerItem.addActionListener(this);
			SwingUtils.showPopupWithinScreen(popup, event.getComponent(),
				event.getX(), event.getY());
		}
	}

	@Override
	public final void mouseClicked(MouseEvent event) {}

	@Override
	public final void mousePressed(MouseEvent event) {
		showPopup(event);
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		showPopup(event);
	}

	@Override
	public final void mouseEntered(MouseEvent event) {}

	@Override
	public final void mouseExited(MouseEvent event) {}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		// For selector events, combineElements() gives the current choice, and routeEvent fires
		// only when it is a different object by reference, so reselecting the same type sends
		// nothing.
		if (source == rootTypeSelector) {
			Element2 oldType = dsmType;
			dsmType = rootTypeSelector.combineElements();
			if (dsmType != oldType) {
				routeEvent("context_et", dsmType, oldType);
			}
		} else {
			String command = event.getActionCommand();

			if (command == "DSM Type Info...") {
				DsmTypeDefinition typeDef = app.getDsm().getDefinition();

				// Without a DSM definition no dialog opens.
				if (typeDef != null) {
					SwingUtils.setWaitCursor(this);
					TypeExplorerDialog dialog = new TypeExplorerDialog(this,
						typeDef.getDescriptionHtml());
					dialog.setTitle("DSM Type Info");
					dialog.show();
					// Focus goes back to the DSM type field once show() returns.
					dsmTypeField.requestFocus();
				}
			} else if (command == "DSM Type Explorer...") {
				SwingUtils.setWaitCursor(this);
				new TypeExplorerDialog(getDialog(),
					app.getDsm()).show();
				dsmTypeField.requestFocus();
			} else {
				// Any other command goes to the superclass handler.
				super.actionPerformed(event);
			}
		}
	}

	@Override
	public final boolean hasChanged() {
		// Applies as well as detects: a differing dsmType is written into the template, and
		// super.hasChanged() is still called after that so the sub-tabs apply their own edits too.
		boolean modified = false;

		if (!MathUtil.equal(dsmType, template.getRootEntityType())) {
			template.setRootEntityType(dsmType);
			modified = true;
		}
		if (super.hasChanged()) {
			modified = true;
		}
		return modified;
	}

	@Override
	public final void copySettings() {
		IntHashMap pathSettings = new IntHashMap();
		// Settings are stored under the same id that getTabName returns, which canPaste and
		// pasteSettings look up; key 0 holds the root type.
		app.getClipboard().putProperty("03101502", pathSettings);
		pathSettings.put(0, rootTypeSelector.combineElements());
		super.copySettings();
	}

	@Override
	public final boolean canPaste() {
		return app.getClipboard().hasProperty("03101502");
	}

	@Override
	public final void pasteSettings() {
		IntHashMap pathSettings = (IntHashMap)
			app.getClipboard().getProperty("03101502");

		// Nothing is pasted if the clipboard has no entry or the user declines confirmAddedValues;
		// the sub-tabs paste only after that confirmation.
		if (pathSettings != null && app.confirmAddedValues()) {
			Element2 dsmType = (Element2)
				pathSettings.get(0);

			// A copied type is applied only if its scope is the current DSM and it differs from
			// the one shown, so a type copied under another DSM is skipped while
			// super.pasteSettings() still runs.
			if (dsmType != null && dsmType != this.dsmType &&
					dsmType.getScope() == app.getDsm()) {
				rootTypeSelector.setElement(dsmType);
				Element2 oldType = this.dsmType;
				this.dsmType = dsmType;
				routeEvent("context_et", this.dsmType, oldType);
			}
			super.pasteSettings();
		}
	}

	@Override
	public final void resetSettings() {
		// Reset returns to the DSM's default root; a null default keeps the current type but still
		// resets the sub-tabs.
		Element2 dsmType = app.getDsm().getDefaultRoot();
		if (dsmType != null && dsmType != this.dsmType) {
			rootTypeSelector.setElement(dsmType);
			Element2 oldType = this.dsmType;
			this.dsmType = dsmType;
			routeEvent("context_et", this.dsmType, oldType);
		}
		super.resetSettings();
	}

	@Override
	public final boolean hasSettings() {
		// True whenever the shown type is not the default root, which is the same condition under
		// which resetSettings would change it.
		Element2 dsmType = app.getDsm().getDefaultRoot();
		if (dsmType != null && dsmType != this.dsmType) {
			return true;
		} else {
			return super.hasSettings();
		}
	}
}
