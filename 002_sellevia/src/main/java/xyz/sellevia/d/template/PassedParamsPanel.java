/*
 * Lets the user add, edit, clone, copy, paste, delete and reorder the passed parameters of an
 * OutputDirective in a table with a button row and a right-click menu. The constructor copies the
 * directive's items into the params vector, which ParamsTableModel and ParamsTableMouseListener
 * read directly. Each edit changes params, fires a table event and sets paramsChanged. hasChanged
 * writes params back to the directive while that flag is set. writeSettings and readSettings save
 * and restore cloned snapshots under key 0, and updateButtons reruns on every selection change.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.element.PassedParameter;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.TruncatingCellRenderer;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.StringUtil;

/**
 * A specialized panel for viewing, editing and reordering 
 * passed parameters.
 */
public 
final class PassedParamsPanel
	extends SettingsPanel 
	implements ActionListener, ListSelectionListener, ObjectFilter
{
	/**
	 * Supplies the app, the directive being edited and the template returned by
	 * getParamCollection.
	 */
	private 
	TemplateSettingsPage host;
	/**
	 * Source of the initial items, and target of the write-back in hasChanged.
	 */
	private 
	OutputDirective data;
 
	/**
	 * Working copy whose order is the table's row order; it is package-private because the table
	 * model and mouse listener read it.
	 */
	Vector	
		params;
	/**
	 * Set by row edits, clone, paste, delete, moves, readSettings and resetSettings; hasChanged
	 * uses it to decide whether to write back.
	 */
	private 
	boolean	
		paramsChanged	= false;
	
	private 
	ParamsTableModel 
		tableModel;
	/**
	 * Package-private so the mouse listener can query and set its selection.
	 */
	JTable
		table;
	
	// button panel
	private javax.swing.JButton 
		addButton, editButton, copyButton, cloneButton, pasteButton, 
		deleteButton, upButton, downButton;
	
	/**
	 * The model must exist before the JTable, and the button panel before the final updateButtons
	 * call, which enables and disables those buttons.
	 */
	public 
	PassedParamsPanel(TemplateSettingsPage host){
		super(host.getApp());
		this.host = host;
		this.data = host.settings;
		context = data.getModel();
		// A separate vector, so edits stay out of the directive until hasChanged writes them back.
		params = new Vector(data.getItems());
		setGroup("Passed Parameters");
		BorderLayout lm = new BorderLayout(0, 6);
		setLayout(lm);
		Border lb = BorderFactory.createEmptyBorder(4, 3, 4, 2);
		setBorder(lb);
		
		// create the table
		tableModel = new ParamsTableModel(this);
		table = 
			new JTable(tableModel);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setShowGrid(true);
		table.setRowHeight(18);
		table.setDefaultRenderer(
			ValueTypes.STRING, new TruncatingCellRenderer(false));
		
		JTableHeader th = table.getTableHeader();
		th.setResizingAllowed(true);
		th.setReorderingAllowed(false);
		// set column widths
		TableColumnModel cm = table.getColumnModel();
		cm.getColumn(0).setPreferredWidth(100);
		cm.getColumn(1).setPreferredWidth(300);
		// install row selection listener
		ListSelectionModel sm = table.getSelectionModel();
		// Multiple selection lets Copy and Delete act on several rows at once.
		sm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		sm.addListSelectionListener(this);
		// install a "popup trigger" mouse listener
		table.addMouseListener(new ParamsTableMouseListener(this));
		// fix table size (height)
		Dimension tps = table.getPreferredScrollableViewportSize();
		// Fixes the visible height at five rows, 18 × 5 = 90 pixels; the width keeps its preferred
		// value.
		tps.height = table.getRowHeight() * 5;
		table.setPreferredScrollableViewportSize(tps);
		// set up a scroller for the table
		JScrollPane scroller = new JScrollPane(table);
		// add the scroller & the button panel
		add(scroller, lm.CENTER);
		add(createButtonPanel(), lm.SOUTH);
		// enable/disable appropriate buttons, etc.
		updateButtons();
	}

	@Override
	public 
	final String getTabName(){
		return "03101506";
	}

	private
	void scrollToRow(int ri){
		Rectangle r = table.getCellRect(ri, 0, true);
		table.scrollRectToVisible(r);
	}
	private
	void selectRow(int ri){
		// A negative index, such as -1 when nothing was selected, leaves the selection untouched.
		if(ri >= 0){
			table.setRowSelectionInterval(ri, ri);
			scrollToRow(ri);
		}
	}
	
	private 
	JPanel createButtonPanel(){
		// create buttons
		addButton = new JButton("Add...");
		editButton = new JButton("Edit...");
		copyButton = new JButton("Copy");
		cloneButton = new JButton("Clone");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Delete");
		upButton = new JButton("Up");
		downButton = new JButton("Down");
		JButton[] buttons = {
			addButton, editButton,
			copyButton, cloneButton, pasteButton, deleteButton,
			upButton, downButton
		};
		Insets insets = new Insets(1, 8, 1, 8);
		Box box = Box.createHorizontalBox();
		// set margins, add listeners
		for(int bi = 0; bi < buttons.length; bi++){
			JButton button = buttons[bi];
			button.setMargin(insets);
			button.addActionListener(this);
			// Puts a 5-pixel strut between buttons but not before the first one.
			if(bi > 0)
				box.add(Box.createHorizontalStrut(5));
			box.add(button);
		}
		// wrap the box into a panel with a form layout
		JPanel buttonPanel = new JPanel(new FormLayout(1, 4));
		buttonPanel.add(box);
		return buttonPanel;
	}

	/**
	 * Implements logic for automatic disabling of table-related 
	 * buttons based on the current table selection state.
	 */
	private
	void updateButtons(){
		// Example: with 3 rows and only row 2 selected, Edit, Clone, Copy, Delete and Up are
		// enabled, and Down is disabled because 2 < 2 is false. Paste depends only on the
		// clipboard holding an item that accepts() takes.
		int sc = table.getSelectedRowCount();
		// "Copy" requires one or more selected rows
		boolean enable = sc > 0;
		copyButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
		// "Up" & "Down" require single selection
		enable = sc == 1;
		cloneButton.setEnabled(enable);
		editButton.setEnabled(enable);
		if(enable){
			int ri = table.getSelectedRow();
			upButton.setEnabled(ri > 0);
			downButton.setEnabled(ri < (params.size() - 1));
		}else{
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		pasteButton.setEnabled(app.getClipboard().containsMatch(this));
	}

	final 
	void editSelected(){
		// With several rows selected, getSelectedRow returns the lowest one, which is the row that
		// is edited.
		int ri = table.getSelectedRow(); 
		if(ri >= 0){
			PassedParameter param = (PassedParameter)params.get(ri);
			CallTemplateParameterDialog dialog = 
				new CallTemplateParameterDialog(this, param, null);
			dialog.show();
			table.requestFocus();
		}
	}

	final
	void onRowEdited(){
		// Redraws only the currently selected row, so the selection must still be on the row that
		// was edited.
		int ri = table.getSelectedRow(); 
		tableModel.fireTableRowsUpdated(ri, ri);
		paramsChanged = true;
	}
	
	private
	void moveRow(int fi, int ti){
		// Swaps the two elements rather than shifting a range; callers pass adjacent indexes, and
		// the Up and Down enablement keeps the target within 0..size-1.
		MathUtil.swapElements(params, fi, ti);
		// cause JTable to update the row
		tableModel.fireTableRowsUpdated(fi, fi);
		tableModel.fireTableRowsUpdated(ti, ti);
		selectRow(ti);
		table.requestFocus();
		paramsChanged = true;
	}

	final
	PassedParameter findParam(String name){
		// The match ignores case, parameters with a null name are skipped, and the first match
		// wins.
		for(Iterator it = params.iterator(); it.hasNext(); ){
			PassedParameter param = (PassedParameter)it.next();
			String n;
			if((n = param.getName()) != null)
				if(n.equalsIgnoreCase(name))
					return param;
		}
		return null;
	}
	
	private 
	String uniqueName(String n){
		// Example: "Param2" taken → the digit scan stops at 'm', suffix "Param", num 2, then it
		// tries Param3, Param4 and so on. "X" taken → parsing "" fails, num stays 0, first try
		// "X1". "12" taken → suffix "", num 12, first try "13".
		n = n.trim();
		if(n.length() == 0)
			n = "Param";
		int l = n.length();
		PassedParameter el = findParam(n);
		if(el == null)
			return n;
		// check that string ends with a non-digit,
		//  then convert the string into suffix+number pair
		int index = l;
		while(--index >= 0 && Character.isDigit(n.charAt(index))){}
		String suffix = n.substring(0, index + 1);
		int num = 0;
		try{
			// Too many digits for an int also throws here, so numbering then restarts at 1 after
			// the digit-free prefix.
			num = Integer.parseInt(n.substring(index + 1));
		} 
		catch(NumberFormatException nfe){
			// no number appended, start with 1
		}
		do{
			// generate a unique constant name
			num++;
			n = suffix + String.valueOf(num);
		} while(findParam(n) != null);
		return n;
	}

	final 
	DocTemplate getParamCollection(){
		return host.getTemplate();
	}
	
	@Override
	public 
	final void actionPerformed(ActionEvent e){
		// Buttons are matched by source and popup items by action command. The popup's move
		// commands are "Move Up" and "Move Down", unlike the button labels "Up" and "Down".
		Object src = e.getSource();
		String cmd = e.getActionCommand();
		if(src == addButton || cmd == "Add..."){
			// add an item
			PassedParameter param = new PassedParameter();
			int rowSelected = table.getSelectedRow();
			String currentName = null;
			int index;
			if(rowSelected >= 0){
				// The new parameter goes just below the selected row, or at the end with no
				// selection. The selected row's name is passed to the dialog.
				index = rowSelected + 1;
				PassedParameter oldParam = 
					(PassedParameter)params.get(rowSelected);
				currentName = oldParam.getName();
			}else{
				index = params.size();
			}
			// insert the empty parameter into collection
			params.add(index, param);
			tableModel.fireTableDataChanged();
			selectRow(index);
			// launch dialog to edit parameter properties, passing it
			//  the collection and the inserted item
			CallTemplateParameterDialog dialog = 
				new CallTemplateParameterDialog(this, param, currentName);
			dialog.show();
			// if user cancelled,...
			if(!dialog.isFinished()){
				// remove the item we've just added
				params.remove(index);
				tableModel.fireTableDataChanged();
				selectRow(rowSelected);
			}
			table.requestFocus();
		}
		else if(
			src == editButton || cmd == "Edit..."
		){
			// edit an item
			editSelected();
		}
		else if(
			src == cloneButton || cmd == "Clone"
		){
			// clone an item
			int ri = table.getSelectedRow();
			if(ri >= 0){
				PassedParameter param = (PassedParameter)params.get(ri);
				// The clone goes right after its original and gets a name no other row uses.
				PassedParameter clone = (PassedParameter)param.clone();
				clone.setName(uniqueName(param.getName()));
				params.add(ri + 1, clone);
				tableModel.fireTableDataChanged();
				selectRow(ri + 1);
				paramsChanged = true;
			}
		}
		else if(
			src == copyButton || cmd == "Copy"
		){
			// copy selection to clipboard
			int[] rows = table.getSelectedRows();
			ItemSelection is = app.getClipboard();
			is.clear();
			is.setContext(app);
			for(int i = 0, n = rows.length; i < n; i++){
				PassedParameter param = 
					(PassedParameter)params.get(rows[i]);
				// Clones are stored, so later edits in the table do not change what was copied.
				is.addItem(param.clone());
			}
			pasteButton.setEnabled(true);
		}
		else if(
			src == pasteButton || cmd == "Paste"
		){
			// paste clipboard contents 
			if(app.confirmAddedValues()){
				// ## paste items from clipboard
				int ri = table.getSelectedRow();
				// With no selection ri is -1, so pasted items go to the top.
				int pi = ri + 1;
				ItemSelection is = app.getClipboard();
				Vector cb = is.filterByMatch(this);
				int ne = cb.size();
				for(int ii = 0; ii < ne; ii++){
					PassedParameter param = (PassedParameter)cb.get(ii);
					// Each paste clones again and names the clone against the growing params.
					// Example: pasting "A" twice where "A" exists gives "A1" and then "A2".
					PassedParameter clone = (PassedParameter)param.clone();
					clone.setName(uniqueName(param.getName()));
					params.add(pi + ii, clone);
				}
				tableModel.fireTableDataChanged();
				// Adds the pasted rows to the existing selection rather than replacing it.
				table.addRowSelectionInterval(pi, pi + ne - 1);
				scrollToRow(pi);
				table.requestFocus();
				paramsChanged = true;
			}
		}
		else if(
			src == deleteButton || cmd == "Delete"
		){
			// delete one or more selected parameters
			int[] rows = table.getSelectedRows();
			// Rows are collected as objects and then removed by object, so removing an earlier row
			// cannot shift the indexes of later ones.
			Vector rr = new Vector();
			java.lang.StringBuffer msg = new java.lang.StringBuffer();
			if(rows.length == 1)
				msg.append("The following passed parameter will be deleted:");
			else
				StringUtil.appendSubstituted(msg,
					"The following %1% passed parameters will be deleted:",
					String.valueOf(rows.length)
				);
			msg.append('\n');
			for(int ii = 0, ne = rows.length; ii < ne; ii++){
				int ri = rows[ii];
				PassedParameter param = (PassedParameter)params.get(ri);
				rr.add(param);
				msg.append('\n');
				// At most 20 names are listed. Example: with 25 rows, the 21st adds ". . ." and
				// the inner loop collects rows 21–25 without naming them.
				if(ii < 20){
					msg.append('\'').append(param.getName()).append('\'');
				}else{
					msg.append(". . .");
					// add the remaining items, then exit
					for(++ii; ii < ne; ii++){
						ri = rows[ii];
						param = (PassedParameter)params.get(ri);
						rr.add(param);
					}
					break;
				}
			}
			msg.append('\n').append('\n');
			msg.append("Would you like to continue?");
			int response = 
				JOptionPane.showConfirmDialog(this, msg.toString(), 
				"Confirmation", JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE);
			if(response == JOptionPane.YES_OPTION){
				// delete the items
				for(Iterator it = rr.iterator(); it.hasNext(); ){
					PassedParameter param = (PassedParameter)it.next();
					params.remove(param);
				}
				tableModel.fireTableDataChanged();
				paramsChanged = true;
				// restore selection
				int ri = rows[0];
				if(ri >= params.size())
					ri = params.size() - 1;
				if(ri >= 0){
					selectRow(ri);
					table.requestFocus();
				}
			}
		}
		else if(
			src == upButton || cmd == "Move Up"
		){
			// move up
			moveRow(table.getSelectedRow(), table.getSelectedRow() - 1);
		}
		else if(
			src == downButton || cmd == "Move Down"
		){
			// move down
			moveRow(table.getSelectedRow(), table.getSelectedRow() + 1);
		}
		else{
			// Any other command is handled by SettingsPanel.
			super.actionPerformed(e);
		}
	}
	
	@Override
	public 
	final void valueChanged(ListSelectionEvent e){
		// update button states
		updateButtons();
	}
	
	// ObjectFilter support:
	@Override
	public
	final boolean accepts(Object o){
		// Used by the clipboard's containsMatch and filterByMatch to decide what this panel may
		// paste.
		return o instanceof PassedParameter;
	}
	
	@Override
	public 
	final void refresh(){
		// update button states
		updateButtons();
	}

	@Override
	public 
	final boolean hasChanged(){
		// Has a side effect: each call while the flag is set writes the whole params list into the
		// directive.
		if(paramsChanged){
			// write results to value set
			data.setItems(params.elements());
		}
		return paramsChanged;
	}

	@Override
	protected 
	final void writeSettings(IntHashMap state){
		// store cloned copies of the parameters
		Vector p1 = new Vector(params.size());
		for(Iterator ei = params.iterator(); ei.hasNext(); ){
			PassedParameter p = (PassedParameter)ei.next();
			PassedParameter p2 = (PassedParameter)p.clone();
			p1.add(p2);
		}
		state.put(0, p1);
	}

	@Override
	protected 
	final void readSettings(IntHashMap state){
		// cc records whether the contents changed, so an empty snapshot restored into an empty
		// table fires no event and leaves the flag alone.
		boolean cc = false;
		// clear collection of passed parameters
		if(!params.isEmpty()){
			params.clear();
			cc = true;
		}
		// read old params
		Vector p1 = (Vector)state.get(0); 
		if(!p1.isEmpty()){
			// transfer cloned parameters
			for(Iterator ei = p1.iterator(); ei.hasNext(); ){
				PassedParameter p = (PassedParameter)ei.next();
				// save the cloned copy
				p = (PassedParameter)p.clone();
				params.add(p);
			}
			cc = true;
		}
		// if anything was added or removed...
		if(cc){
			tableModel.fireTableDataChanged();
			// mark as modified
			paramsChanged= true;
		}
	}
	
	@Override
	public 
	final void resetSettings(){
		// An already empty list is left unmarked.
		if(!params.isEmpty()){
			params.clear();
			tableModel.fireTableDataChanged();
			// mark as modified
			paramsChanged = true;
		}
	}

	@Override
	public 
	final boolean hasSettings(){
		// There are settings only when at least one parameter exists.
		if(!params.isEmpty())
			return true;
		return false;
	}

	JPopupMenu createPopupMenu(){
		// create popup menu
		boolean singleSel = table.getSelectedRowCount() == 1;
		int selRow = table.getSelectedRow();
		
		JPopupMenu menu = new JPopupMenu();
		JMenuItem mi;
		// Add
		mi = new JMenuItem("Add...");
		mi.setActionCommand("Add...");
		mi.addActionListener(this);
		menu.add(mi);
		menu.addSeparator();
		// Edit
		mi = new JMenuItem("Edit...");
		mi.setActionCommand("Edit...");
		mi.addActionListener(this);
		mi.setEnabled(singleSel);
		menu.add(mi);
		menu.addSeparator();
		// Move Up
		mi = new JMenuItem("Move Up", app.config.moveUpIcon);
		mi.setActionCommand("Move Up");
		mi.addActionListener(this);
		mi.setEnabled(singleSel && selRow > 0);
		menu.add(mi);
		// Move Down
		mi = new JMenuItem("Move Down", app.config.moveDownIcon);
		mi.setActionCommand("Move Down");
		mi.addActionListener(this);
		mi.setEnabled(singleSel && selRow < params.size() - 1);
		menu.add(mi);
		menu.addSeparator();
		// Copy
		mi = new JMenuItem("Copy");
		mi.setActionCommand("Copy");
		mi.addActionListener(this);
		menu.add(mi);
		// Clone
		mi = new JMenuItem("Clone");
		mi.setActionCommand("Clone");
		mi.addActionListener(this);
		mi.setEnabled(singleSel);
		menu.add(mi);
		// Paste
		mi = new JMenuItem("Paste");
		mi.setActionCommand("Paste");
		mi.addActionListener(this);
		mi.setEnabled(app.getClipboard().containsMatch(this));
		menu.add(mi);
		menu.addSeparator();
		// Delete
		mi = new JMenuItem("Delete");
		mi.setActionCommand("Delete");
		mi.addActionListener(this);
		menu.add(mi);
		return menu;
	}

}
