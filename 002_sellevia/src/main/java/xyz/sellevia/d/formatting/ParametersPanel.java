/*
 * Settings page that edits a working copy of the template's parameter list through a
 * ParameterTable, a row of edit buttons and a Preview button that opens the parameter dialog. The
 * buttons are enabled by the table selection and the clipboard, and each one forwards to a table
 * operation. The selected parameter's name is saved and restored per template in user preferences.
 * writeSettings and readSettings exchange cloned parameters under key 0, and hasChanged delegates
 * to the table's save.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ParamDialog;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Settings panel for editing the template parameters.
 */
public final class ParametersPanel extends SettingsPanel implements ActionListener {
	
	/**
	 * Supplies the info and description pages whose texts fill the preview dialog.
	 */
	private GeneralPage host;
	ParameterList paramList;    // edited copy of the template parameters
	private ParameterTable table;

	private JButton newButton, editButton, copyButton, cloneButton, pasteButton, deleteButton, upButton, downButton;
	private JButton previewButton;


	public ParametersPanel(TemplateFrame frame, GeneralPage host) {

		super(frame);

		this.host = host;
		// Registers this panel on the host before any other setup.
		host.dsmTypeInfo = this;

		setGroup("Parameters");

		DocTemplate template = frame.getTemplate();
		context = template.getRootEntityType();
		
		// Clone the parameter list for editing:
		paramList = (ParameterList) template.getParameters().clone();
		
		setLayout(new BorderLayout(0, 6));
		setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
		
		// The table is both the scroll pane's view and its mouse listener, so clicks in the empty
		// area below the rows also reach the table.
		JScrollPane scrollPane = new JScrollPane(table = new ParameterTable(this));
		scrollPane.addMouseListener(table);
		add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonBar = createButtonBar();
		add(buttonBar, BorderLayout.SOUTH);

		// Called last because it reads the table's selection, so the table must already exist.
		updateButtons();
	}
	
	@Override
	public final String getTabName() {
		return "03101501";
	}
	
	/**
	 * Lays out the eight edit buttons in a horizontal box with a 5-pixel strut between neighbours
	 * (none before the first), and puts Preview to their left.
	 */
	private JPanel createButtonBar() {

		// Create the table edit buttons:
		this.newButton = new JButton("New...");
		this.editButton = new JButton("Edit...");
		this.copyButton = new JButton("Copy");
		this.cloneButton = new JButton("Clone");
		this.pasteButton = new JButton("Paste");
		this.deleteButton = new JButton("Delete");
		this.upButton = new JButton("Up");
		this.downButton = new JButton("Down");

		JButton[] buttons = new JButton[] {
			this.newButton, this.editButton, this.copyButton, this.cloneButton,
			this.pasteButton, this.deleteButton, this.upButton, this.downButton
		};
		
		Insets insets = new Insets(1, 7, 1, 7);       // (T/L/B/R)
		JButton button;

		Box innerPanel = Box.createHorizontalBox();
		
		for (int i = 0; i < buttons.length; i++) {
			button = buttons[i];
			button.setMargin(insets);
			button.addActionListener(this);

			if (i > 0) {
				innerPanel.add(Box.createHorizontalStrut(5));
			}

			innerPanel.add(button);
		}

		JPanel buttonBar = new JPanel(new FormLayout(1, 4));
		buttonBar.add(innerPanel);

		this.previewButton = new JButton("Preview...");
		this.previewButton.setMargin(insets);
		this.previewButton.addActionListener(this);

		JPanel p = new JPanel(new BorderLayout(5, 0));
		p.add(this.previewButton, BorderLayout.WEST);
		p.add(buttonBar, BorderLayout.CENTER);

		return p;
	}
	
	final void updateButtons() {
		
		// For example, with two rows selected Copy and Delete are enabled while Clone, Edit, Up
		// and Down are not; with one row selected that is first in the list, Up stays disabled and
		// Down is enabled.
		int selectedRows = this.table.getSelectedRowCount();
		boolean enable = (selectedRows > 0);

		this.copyButton.setEnabled(enable);
		this.deleteButton.setEnabled(enable);

		if (selectedRows == 1) {
			this.cloneButton.setEnabled(true);
			this.editButton.setEnabled(true);
			
			TemplateParam param = this.table.getSelectedParameter();
			this.upButton.setEnabled(this.paramList.previousSibling(param) != null);
			this.downButton.setEnabled(this.paramList.nextSibling(param) != null);
		}
		else {
			this.cloneButton.setEnabled(false);
			this.editButton.setEnabled(false);
			this.upButton.setEnabled(false);
			this.downButton.setEnabled(false);
		}

		updatePasteButton();
	}
	
	final void updatePasteButton() {
		// Paste is enabled only while the clipboard holds content that matches this table.
		this.pasteButton.setEnabled(this.app.getClipboard().containsMatch(this.table));
	}

	// Table Context Menu:
	
	@Override
	protected final JPopupMenu buildMenu() {

		JPopupMenu menu = super.buildMenu();

		menu.addSeparator();
		
		JMenuItem item = new JMenuItem("Preview...");
		item.setActionCommand("Preview...");
		// This item's listener is the table, not this panel, so the table handles the "Preview..."
		// command from the context menu.
		item.addActionListener(this.table);
		menu.add(item);
		
		return menu;
	}
	
	/**
	 * Group values are cleared before the dialog and reset afterwards. If the dialog cannot be
	 * built, no dialog is shown and the group values are reset.
	 */
	final void editParameters(boolean select) {
		
		BaseDialog parent = getDialog();
		SwingUtils.setWaitCursor((Component) parent);
		
		DocTemplate dt = getConfig();
		
		// Group values are cleared before the dialog is built; every exit path below then calls
		// resetAll.
		this.paramList.clearGroupValues();
			
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters of ");
		sb.append(dt.getRelativePath());
		String title = sb.toString();
		
		// Additional document info from the Info tab:
		TemplateInfoPage ip = this.host.infoPage;

		ParamDialog dialog;
		try {
			// If the dialog cannot be built, the values are reset and nothing is shown.
			dialog = new ParamDialog(parent, title, this.paramList);
		} catch (SelleViaException ex) {
			this.paramList.resetAll();
			return;
		}

		String realName = this.host.descriptionPage.getName();
		String shortName = ip.getNameText();
		String docTitle = ip.getTitle();
		String docDescription = ip.getDescription();

		// The dialog gets the template's name, short name, title and description from the host's
		// pages.
		dialog.update(realName, shortName, docTitle, docDescription);

		if (select) {
			// Highlight the same row in the dialog as is selected in the parent table:
			TemplateParam param = this.table.getSelectedParameter();
			if (param != null) { dialog.selectRow(param); }

			dialog.show();

			if (dialog.isAccepted()) {
				// The table follows the dialog's selection only when the dialog was accepted.
				this.table.selectParameter(dialog.getSelectedParam());
			}
		}
		else { dialog.show(); }
		
		this.paramList.resetAll();
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		
		Object source;
		if ((source = evt.getSource()) == this.newButton) {
			this.table.addParameter();
			return;
		}
		
		if (source == this.editButton) {
			this.table.editParameter();
			return;
		}
		
		if (source == this.cloneButton) {
			this.table.cloneSelected();
			return;
		}
		
		if (source == this.copyButton) {
			this.table.copySelected();
			return;
		}
		
		if (source == this.pasteButton) {
			this.table.pasteParameters();
			return;
		}
		
		if (source == this.deleteButton) {
			this.table.deleteSelected();
			return;
		}
		
		if (source == this.upButton) {
			this.table.moveSelected(true);
			return;
		}
		
		if (source == this.downButton) {
			this.table.moveSelected(false);
			return;
		}

		if (source == this.previewButton) {
			editParameters(true);
			return;
		}
		
		// Sources other than this panel's buttons, such as the inherited menu commands, go to the
		// superclass handler.
		super.actionPerformed(evt);
	}
	
	@Override
	public final void refresh() {
		// A refresh only recomputes the button states.
		this.updateButtons();
	}
    
	/**
	 * Restores the selected parameter from user preferences.
	 */
	@Override
    public final void restore() {
        
        super.restore();
        
        // Restore the lastly selected parameter:
		String paramName = (String) this.getStore().getValue(3, this.app.getTemplateName());
		// The name is the one store saved under key 3 for this template name.
		this.table.selectParameter(this.paramList.find(paramName));
    }
    
	/**
	 * Stores the selected parameter in user preferences.
	 */
	@Override
    public final void store() {
		
		super.store();
		
		TemplateParam param;
		// Null when nothing is selected; that null is stored as the value.
		String paramName = ((param = this.table.getSelectedParameter()) != null) ? param.getName() : null;

		this.getStore().putValue(3, this.app.getTemplateName(), paramName);
    }
    
	@Override
    public final boolean hasChanged() {
		// Reports whatever the table's save returns.
		return this.table.save();
    }
	
	@Override
	protected final void writeSettings(IntHashMap data) {
		
		// Clone the param list:
		TemplateParam param, clone;
		// Each parameter is cloned rather than referenced, so later edits to paramList do not
		// change the written data.
		Vector paramClones = new Vector(this.paramList.size());
		
		for (int i = 0, count = this.paramList.size(); i < count; i++) {
			param = this.paramList.get(i);
			clone = (TemplateParam) param.clone();
			paramClones.add(clone);
		}
		
		data.put(0, paramClones);
	}
	
	@Override
	protected final void readSettings(IntHashMap data) {
		
		// changed becomes true if the list had entries or the stored vector has any. For example,
		// an empty list with an empty stored vector triggers no reload.
		boolean changed = false;

		if (this.paramList.size() > 0) {
			this.paramList.clear();
			changed = true;
		}
		
		// Obtain the param clones:
		Vector paramClones = (Vector) data.get(0);
		TemplateParam param = null;
		int count;
		
		if ((count = paramClones.size()) > 0) {
			for (int i = 0; i < count; i++) {
				param = (TemplateParam) paramClones.get(i);
				// Stored parameters are cloned again on the way in, so the settings data keep
				// their own copies.
				this.paramList.add((TemplateParam) param.clone());
			}
			
			changed = true;
		}
		
		if (changed) {
			this.table.reload();
			// The table is marked modified after the reload, since its rows no longer match what
			// was last saved.
			this.table.modified = true;
		}
	}
	
	@Override
	public final void resetSettings() {

		// An already empty list is left alone and does not mark the table modified.
		if (this.paramList.size() > 0) {
			this.paramList.clear();
			this.table.reload();
			this.table.modified = true;
		}
	}

	@Override
	public final boolean hasSettings() {
		return (this.paramList.size() > 0);
	}
}
