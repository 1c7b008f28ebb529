/*
 * Modal dialog for starting a new template: the user picks a DSM type from a list filled by the
 * DsmManager and a template scope from three radio buttons. Info and View open a
 * TypeExplorerDialog for the selected type, and Add loads further types from a chosen
 * configuration file and refills the list. On confirmation, isInputValid loads the selected type's
 * schema into selectedDsm and isApplicable records the checked scope in selectedType. List
 * selection drives button enabling through valueChanged, and a double click on an entry runs
 * showInfo.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.api.dsm.DSMTypeDescriptor;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMNamed;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.DsmTypeDefinition;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.tree.TypeExplorerDialog;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.VerticalStackLayout;

final class NewTemplateDialog extends BaseDialog implements ListSelectionListener {

	private DsmManager dsmManager;

	 NewTemplateDialog(TemplateFrame owner) {
	 	super(owner, true, true);

	 	// The manager is taken first because the list fill, the preselection and every button
	 	// action use it.
	 	this.dsmManager = owner.getDsmManager();
		setTitle("New Template");

		// create left panel : type of DSM
		JPanel leftPane = new JPanel(new BorderLayout());
		leftPane.setBorder(BorderFactory.createCompoundBorder(SwingUtils.createBlankBorder(), BorderFactory.createEmptyBorder(0, 2, 4, 2)));

		JPanel typePanel = new JPanel(new BorderLayout(5, 0));
		typePanel.setBorder(SwingUtils.createTitledBorder("Select DSM Type", 0, 2, 3, 4));

		// list of DSM types
		listModel = new DefaultListModel();
		typeList = new JList(listModel);
		SwingUtils.setPlainFont(typeList);
		typeList.setCellRenderer(new DsmTypeCellRenderer(this));
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typeList.addListSelectionListener(this);
		typeList.addMouseListener(new DsmTypeMouseAdapter(this));
		// Fills the model now so the row count and the preselection below see the loaded types.
		fireDoneEvent();

		// Visible rows follow the type count but stay within 7 to 20; e.g. 3 types give 7 rows, 25
		// give 20.
		int visible = listModel.getSize();
		if(visible < 7) visible = 7;
		if(visible > 20) visible = 20;
		typeList.setVisibleRowCount(visible);
		typePanel.add(new JScrollPane(typeList), BorderLayout.CENTER);
		// add buttons to typePanel
 		typePanel.add(createActionPanel(), BorderLayout.EAST);

		DsmTypeDefinition selected = null;
		// An open template preselects its own DSM definition; without one, the manager's current
		// type is preselected.
		DocTemplate template = getApp().getTemplate();
		if(template != null) {
			selected = template.getDsm().getDefinition();
		}
		else {
			selected = dsmManager.getCurrentType();
		}
 		if (selected != null) {
 			typeList.setSelectedValue(selected, true);
			ComponentUtil.scrollSelectionToVisible(typeList);
		}
 		// Info and View start enabled only if the preselection matched a list entry.
 		updateButtonStates();

		leftPane.add(typePanel, BorderLayout.CENTER);
		leftPane.add(createTypePanel(), BorderLayout.SOUTH);

		JPanel buttonPanel = createButtonPanel(BUTTONS_OK_CANCEL_HELP);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(leftPane, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		pack();

		// set minimal appropriate size
		int width = getWidth();
		// The packed width is clamped to 330..500 pixels while the packed height is kept.
		if(width < 330) width = 330;
		if(width > 500) width = 500;
		setSize(width, getHeight());

		SwingUtils.centerWindow(this);
	}

	/**
	 * Clears and refills the model in sortedTypes order, which drops any selection, so callers
	 * must reselect. Every element is cast to DSMTypeDescriptor.
	 */
	private void fireDoneEvent() {
		listModel.clear();
		for (Iterator it = dsmManager.sortedTypes(); it.hasNext(); ) {
			listModel.addElement((DSMTypeDescriptor) it.next());
		}
	}

	/**
	 * Directory of the last file chooser, kept for later Add clicks; null until Add is first used.
	 */
	private String lastDirectory = null;

	private JPanel createActionPanel() {
		infoButton = new JButton("Info...");
		infoButton.setToolTipText("Show DSM Type Info");
		viewButton = new JButton("View...");
		viewButton.setToolTipText("Explore DSM Type");
		addButton = new JButton("Add...");
		addButton.setToolTipText("Add more DSM Types from a config file");
		// Add needs no selection, so unlike Info and View it is not touched by updateButtonStates.
		addButton.setEnabled(true);
		// add the action buttons
		JButton[] buttons = new JButton[] {
			infoButton, viewButton, addButton
		};
		Insets margin = new Insets(2, 8, 2, 8);
		JPanel panel = new JPanel(new VerticalStackLayout(5, 3));
		for (int i = 0; i < buttons.length; i++) {
			JButton b = buttons[i];
			b.setMargin(margin);
			// All three buttons report to this dialog; actionPerformed tells them apart by event
			// source.
			b.addActionListener(this);
			panel.add(b);
		}
		JPanel wrapper = new JPanel(new FormLayout());
		wrapper.add(panel);
		return wrapper;
	}

	private void updateButtonStates() {
		// A selected index of -1 means nothing is chosen, which disables Info and View.
		boolean b = typeList.getSelectedIndex() >= 0;
		infoButton.setEnabled(b);
		viewButton.setEnabled(b);
	}

	final void showInfo() {
		DsmTypeDefinition td = (DsmTypeDefinition) typeList.getSelectedValue();
		// Does nothing without a selection, so a double click with nothing selected opens no
		// dialog.
		if(td != null) {
			SwingUtils.setWaitCursor(this);
			TypeExplorerDialog infoDialog = new TypeExplorerDialog(this, td.getDescriptionHtml());
			infoDialog.setTitle("DSM Type Info");
			infoDialog.show();
			typeList.requestFocus();
		}
	}

	private JRadioButton[] typeRadios;

	private JPanel createTypePanel() {
		JPanel panel = new JPanel();
		panel.setBorder(SwingUtils.createTitledBorder("Template Type", 0, 0, 3, 0));

		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 2, 0, 4);
		gbc.weighty = 1.0;

		ButtonFactory icons = getStrings();
		int[] types = Constants.scopeIds;

		typeRadios = new JRadioButton[3];
		ButtonGroup group = new ButtonGroup();
		for(int i = 0; i < 3; i++) {
			// Labels and icons are looked up by scope id, not by loop index.
			final int index = Constants.scopeIds[i];
			JRadioButton b = new xyz.sellevia.ui.renderer.TypeRadioButton(Constants.templateLabels[index], icons.getIcon(IconPaths.ICON_KEYS[index]));
			typeRadios[i] = b;
			group.add(b);
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			layout.setConstraints(b, gbc);
			panel.add(b, gbc);

			// end the row after the second and third button
			if(i == 1 || i == 2) {
				// GridBag REMAINDER glue after the second and third buttons ends a row, so the
				// first two share one row and the third sits on its own.
				Component addGlue = Box.createHorizontalGlue();
				gbc.weightx = 1.0;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				layout.setConstraints(addGlue, gbc);
				panel.add(addGlue);
			}
		}

		// The first scope starts checked; the ButtonGroup keeps at most one checked.
		typeRadios[0].setSelected(true);
		return panel;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if(source == infoButton) {
			showInfo();
			return;
		}
		if(source == viewButton) {
			DsmTypeDefinition dname = (DsmTypeDefinition) typeList.getSelectedValue();
			if(dname != null) {
				SwingUtils.setWaitCursor(this);
				DsmSchema selectedDsm = null;
				try {
					// A failing load is reported through the engine's handler and the explorer is
					// not opened.
					selectedDsm = dsmManager.getType(dname.getId());
				}
				catch (DSMException exc) {
					app.getEngine().getHandler().showThrowable(this, exc);
					return;
				}
				TypeExplorerDialog infoDialog = new TypeExplorerDialog(this, selectedDsm);
				infoDialog.show();
				typeList.requestFocus();
			}
			return;
		}
		if(source == addButton) {
			SwingUtils.setWaitCursor(this);
			// Starts in the last used directory, or else in the path given by the manager's config
			// name.
			String dir = lastDirectory != null? lastDirectory: dsmManager.getConfig().getName();
			JFileChooser chooser = new JFileChooser(dir);
			chooser.setDialogTitle("Choose DSM Type Configuration File");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// add choosable file pattern
			for (Iterator it = dsmManager.typeEntryIterator(); it.hasNext(); ) {
				DSMNamed cf = (DSMNamed) it.next();
				chooser.addChoosableFileFilter(PathUrlUtil.newPathSpec(cf.getKey(), cf.getValue()));
			}

			int returnVal = chooser.showOpenDialog(this);
			// Remembered even when the chooser is cancelled.
			lastDirectory = chooser.getCurrentDirectory().getPath();
			String fname = null;
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				fname = chooser.getSelectedFile().getPath();
				try {
					List types = dsmManager.loadByName(fname);
					if(types != null) {
						// refill the list and select the first loaded type
						fireDoneEvent();
						// Refilling cleared the old selection; sorting the loaded types makes the
						// new selection land on the lowest one in natural order rather than the
						// first returned.
						Collections.sort(types); 
						typeList.setSelectedValue(types.get(0), true);
					}
				}
				catch(IOException exc) {
					// A read failure shows its message and leaves the list unchanged, since the
					// refill only runs after a successful load.
					ErrorReporter.showInfoDialog(this, exc.getMessage());
					return;
				}
				typeList.requestFocus();
 			}
			return;
		}
		// Other sources go to BaseDialog's handling.
		super.actionPerformed(evt);
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		updateButtonStates();
	}

	private JList typeList;
	private DefaultListModel listModel;
	private JButton infoButton;
	private JButton viewButton;
	private JButton addButton;

	@Override
	public final boolean isInputValid() {
		DsmTypeDefinition dname = (DsmTypeDefinition) typeList.getSelectedValue();
		// Without a selection the missing type is reported next to the list and validation returns
		// false.
		if (dname == null) {
			reportMessage(typeList, "No DSM Type selected !");
			return false;
		}
		String typeId = dname.getId();
		SwingUtils.setWaitCursor(this);
		try {
			// Loading the schema here means a type that cannot be loaded fails validation instead
			// of reaching the caller.
			selectedDsm = dsmManager.getType(typeId);
		}
		catch (DSMException exc) {
			app.getEngine().getHandler().showThrowable(this, exc);
			return false;
		}

		return true;
	}

	/**
	 * Null until isInputValid succeeds; then it holds the schema of the selected type.
	 */
	public DsmSchema selectedDsm = null;

	@Override
	public final boolean isApplicable() {
		selectedType = Constants.scopeIds[0];
		// Scans from the last radio down and stops at the first checked one; scopeIds[0] is the
		// fallback if none is checked.
		for(int i = typeRadios.length; --i >= 0; ) {
			if(typeRadios[i].isSelected()) {
				selectedType = Constants.scopeIds[i];
				break;
			}
		}
		return true;
	}

	/**
	 * A scope id from Constants.scopeIds, written by isApplicable.
	 */
	public int selectedType;

}
