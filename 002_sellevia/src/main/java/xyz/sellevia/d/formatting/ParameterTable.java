package xyz.sellevia.d.formatting;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.d.find.LocationDialog;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Table presentation of parameters.
 */
final class ParameterTable
extends JTable implements ActionListener, MouseListener, ListSelectionListener,
ObjectFilter
{
	/** The template parameters editor containing this table. */
	ParametersPanel editor;

	/** The context of editing */
	private TemplateFrame context;

	/** The collection of parameters being edited. */
	ParameterList parameters;

	/** A flag indicating whether the parameters were modified. */
	boolean modified = false;

	/** Table model implementation */
	private ParameterTableModel tableModel;

	/** Cell renderer for parameter value cells. */
	private ParameterCellRenderer renderer;

	/** The flag set for duration of mouse-dragging (mouse is down). */
	private boolean dragging = false;

	/** The query used in generating the usage expansions. */
	private QueryState usageQuery = null;

	/** The associated usage window. */
	LocationDialog usageWindow = null;

	/** The flag indicating that a table update is in progress. */
	private boolean updating = false;

	/**
	 * The flag indicating whether a refresh request has been scheduled.
	 * This is needed because of the multiple event sources (i.e. data updates
	 * are done from multiple places as well as Selection event posting).
	 */
	boolean refreshPending = false;

	/**
	 * Creates and intializes the parameters table.
	 */
	ParameterTable(ParametersPanel editor) {
		this.editor = editor;
		this.context = editor.getApp();
		this.parameters = editor.paramList;

		this.tableModel = new ParameterTableModel(parameters);
		setModel(tableModel);

		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
		setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);
		setShowGrid(true);
		final int rowHeight = 18;
		setRowHeight(rowHeight);

		renderer = new ParameterCellRenderer(this, context.config);
		this.setDefaultRenderer(ValueTypes.OBJECT, renderer);

		JTableHeader tableHeader = getTableHeader();
		tableHeader.setResizingAllowed(true);
		tableHeader.setReorderingAllowed(false);

		TableColumnModel columnModel = getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(260);
		columnModel.getColumn(1).setPreferredWidth(260);
		columnModel.getColumn(2).setPreferredWidth(70);
		columnModel.getColumn(3).setPreferredWidth(20);

		ListSelectionModel selectionModel = getSelectionModel();
		selectionModel.setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectionModel.addListSelectionListener(this);
		addMouseListener(this);
		addKeyListener(new KeyHandler(this));

		Dimension psvs = getPreferredScrollableViewportSize();
		// The viewport shows 21 rows: 18 * 21 = 378 pixels high.
		psvs.height = getRowHeight() * 21;
		setPreferredScrollableViewportSize(psvs);
	}

	/**
	 * Initializes the table with contents.
	 */
	final void reload() {
		tableModel.rebuild();
		tableModel.fireTableDataChanged();

	}  // reload()

	/**
	 * Returns the currently selected table item.
	 */
	private ParameterRow getSelectedItem() {
		int ri = getSelectedRow();
		return ri >= 0 ? tableModel.getRow(ri) : null;
	}

	/**
	 * Returns the currently selected parameter.
	 */
	final TemplateParam getSelectedParameter() {
		int row = getSelectedRow();
		return row >= 0 ? tableModel.getRow(row).parameter : null;
	}

	/**
	 * Sets the selected item to correspond to the specified parameter.
	 * @param i the parameter item to select
	 */
	final void selectParameter(TemplateParam i) {
		if(i == null) return;
        ParameterRow r = (ParameterRow) i.getUserData();
        if(r != null) {
        	int ri = r.rowIndex;
        	// A negative index means the row is not in the table; the groups holding it get index 0,
        	// the model is rebuilt, and its index is read again.
        	if(ri < 0) {
        		// for expandable subtrees, items may be not present (rows
        		// with a negative row-index); in which case, update the row data
        		ParameterRow p = r;
        		while((p = p.next) != null) p.setRowIndex(0);
        		tableModel.refreshRows();
        		tableModel.fireTableDataChanged();
        		ri = r.rowIndex;
        	}
            setRowSelectionInterval(ri, ri);
        	scrollRectToVisible(getCellRect(ri, 0, true));
        }

	}

	private void selectParameters(TemplateParam[] a) {
		// first pass to set up a selection mark on the rows
		for(TemplateParam p: a) {
            ParameterRow r = (ParameterRow) p.getUserData();
            if(r != null) {
            	r.marked = true;
            }
		}
		boolean expand = false;
		// pass to expand subtrees as needed and update the UI table data
		for(TemplateParam p: a) {
            ParameterRow r = (ParameterRow) p.getUserData();
            if((r != null) && (r.rowIndex < 0)) {
            	ParameterRow c = r.next;
            	// A marked group is itself in the array being selected and stands for its members,
            	// so this row's chain is left as it is.
            	if(!c.marked) {
            		// the table model.fireTableDataChanged() is needed at the
            		// end of this method -- can't do it inline for
            		// each parameter
            		expand = true;
            		// Expansion only sets the row indices; the model is refreshed once after all
            		// parameters are handled.
            		do c.setRowIndex(0); while((c = c.next) != null);
            	}
            }
		}
		// remove the temporary selection-marks on parameters
		for(TemplateParam p: a) {
            ParameterRow r = (ParameterRow) p.getUserData();
            if(r != null) r.marked = false;
		}

		// refresh the table model data prior to doing anything with the
		// table itself
		if(expand) {
		   	tableModel.refreshRows();
	    	tableModel.fireTableDataChanged();
		}
		Rectangle b = null;
		for(TemplateParam p: a) {
            ParameterRow r = (ParameterRow) p.getUserData();
            int  ri;
            if((r != null) && ((ri = r.rowIndex) >= 0)) {
            	addRowSelectionInterval(ri, ri);
            	Rectangle r0 = getCellRect(ri, 0, true);
            	if(b != null) b.add(r0);
            	else b = r0;
            }
		}
    	scrollRectToVisible(b);

	}  // selectParameters()

	/**
	 * Mouse movement event handler bypassed while the mouse button
	 * is down (as the enabled/disabled toggle is activated).
	 */
	@Override
	protected final void processMouseMotionEvent(MouseEvent e) {
		if(!dragging) super.processMouseMotionEvent(e);

	}

	/**
	 * Responds to the mouse-press event on a mouse button.
	 * @param e the mouse-press event
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		if(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
			int row = rowAtPoint(e.getPoint());
			// A right press on a row that is already selected keeps a multi-row selection for the
			// context menu.
			if((row >= 0) && !isRowSelected(row))
				setRowSelectionInterval(row, row);
			requestFocus();
			// The popup trigger comes on press on some platforms and on release on others, so
			// mouseReleased checks it too.
			if(e.isPopupTrigger()) {
				showContextMenu(e);
				return;
			}
		}

		if(!SwingUtilities.isLeftMouseButton(e)) return;

		Point p = e.getPoint();
		int row = rowAtPoint(p);
		int col = columnAtPoint(p);

		if((row >= 0) && (col == 0)) {
			// enabled/disabled status column, check if toggle cell
			ParameterRow i = tableModel.getRow(row);
			if(i.parameter.isEnabled() && renderer.isToggleHit(
					p, row, col, i)) {
				ParameterRow item = i;
				if(item.parameter.isEnabled()) {
					// While updating is set, refreshUsage does nothing, so the model rebuild below
					// cannot refresh the usage window half way; one refresh is scheduled at the
					// end.
					updating = true;
					item.toggle();
					tableModel.refreshRows();
					tableModel.fireTableDataChanged();
					// fireTableDataChanged drops the selection and may move the row, so the item
					// is reselected at its new index.
					row = item.rowIndex;
					setRowSelectionInterval(row, row);
					Rectangle b = getCellRect(row, 0, true);
					if(item.hasChildren()) {
						// for groups update also all members visually
						int rcc = tableModel.getRowCount();
						int ilvl = item.level;
						// Member rows follow the group row with a deeper level; the first row at
						// the group's level or above ends the group.
						while((++row < rcc) &&
								(item = tableModel.getRow(row)).level > ilvl)
							b.add(getCellRect(row, 0, true));
					}
					scrollRectToVisible(b);
					updating = false;
					scheduleRefresh();
				}
				// Held until mouseReleased, so motion events are dropped while the button is down
				// and a drag cannot change the selection after a toggle.
				dragging = true;
			}
		}

	}

	/**
	 * Responds to the mouse-release event.
	 * @param e the mouse-released event
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		dragging = false;
		if(e.isPopupTrigger()) showContextMenu(e);
	}

	/**
	 * Responds to mouse-click event.
	 * @param e the mouse-clicked event
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		if(SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() > 1)) {
			// a double-click edits the parameter, unless it hits the toggle
			Point p = e.getPoint();
			int row = rowAtPoint(p);
			int col = columnAtPoint(p);
			ParameterRow i = tableModel.getRow(row);
			if(i.parameter.isEnabled() && renderer.isToggleHit(p, row, col, i))
				return;
			else editParameter();
		}

	}

	/**
	 * Empty implementation.
	 * Mouse-entered event handler.
	 * @param e the mouse-entered event
	 */
	@Override
	public final void mouseEntered(MouseEvent e) { }

	/**
	 * Empty implementation.
	 * Mouse-exited event handler.
	 * @param e the mouse-exited event
	 */
	@Override
	public final void mouseExited(MouseEvent e) { }

	/**
	 * Displays the context menu.
	 */
	private void showContextMenu(MouseEvent e) {
		int selc = getSelectedRowCount();
		boolean selection = selc == 1, anySelect = selc > 0;
		ParameterRow item = null;
		TemplateParam p = null;
		if(selection) {
			int ri = getSelectedRow();
			if(ri >= 0) {
				item = tableModel.getRow(ri);
				p = item.parameter;
			}
		}
		JPopupMenu popupMenu = new JPopupMenu();
		final String cmdUsage = "Show Usage Locations";
		JMenuItem viewUsage = new JCheckBoxMenuItem(cmdUsage, isUsageShown());
		viewUsage.setActionCommand(cmdUsage);
		viewUsage.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F3, 0));
		viewUsage.addActionListener(this);
		viewUsage.setEnabled(anySelect);
		popupMenu.add(viewUsage);
		popupMenu.addSeparator();
		final String cmdNew = "New...";
		JMenuItem addMenuItem = new JMenuItem(cmdNew);
		addMenuItem.setActionCommand(cmdNew);
		addMenuItem.addActionListener(this);
		popupMenu.add(addMenuItem);
		final String cmdEdit = "Edit...";
		JMenuItem editMenuItem = new JMenuItem(cmdEdit);
		editMenuItem.setActionCommand(cmdEdit);
		editMenuItem.addActionListener(this);
		editMenuItem.setEnabled(selection);
		popupMenu.add(editMenuItem);
		popupMenu.addSeparator();
		final String cmdMoveUp = "Move Up";
		JMenuItem jmniMoveUp = new JMenuItem(cmdMoveUp,
				context.config.moveUpIcon);
		jmniMoveUp.setActionCommand(cmdMoveUp);
		jmniMoveUp.addActionListener(this);
		jmniMoveUp.setEnabled(selection && (
				parameters.previousSibling(p) != null));
		popupMenu.add(jmniMoveUp);
		final String cmdMoveDn = "Move Down";
		JMenuItem jmniMoveDn = new JMenuItem(cmdMoveDn,
				context.config.moveDownIcon);
		jmniMoveDn.setActionCommand(cmdMoveDn);
		jmniMoveDn.addActionListener(this);
		jmniMoveDn.setEnabled(selection && (
				parameters.nextSibling(p) != null));
		popupMenu.add(jmniMoveDn);
		popupMenu.addSeparator();
		final String cmdSelGroup = "Select Group";
		JMenuItem selectGroupMenuItem = new JMenuItem(cmdSelGroup);
		selectGroupMenuItem.setActionCommand(cmdSelGroup);
		selectGroupMenuItem.addActionListener(this);
		selectGroupMenuItem.setEnabled(selection && p.isEnabled() &&
			item.hasChildren());
		popupMenu.add(selectGroupMenuItem);
		popupMenu.addSeparator();
		final String cmdCopy = "Copy";
		JMenuItem copyMenuItem = new JMenuItem(cmdCopy);
		copyMenuItem.setActionCommand(cmdCopy);
		copyMenuItem.addActionListener(this);
		copyMenuItem.setEnabled(anySelect);
		popupMenu.add(copyMenuItem);
		final String cmdClone = "Clone";
		JMenuItem cloneMenuItem = new JMenuItem(cmdClone);
		cloneMenuItem.setActionCommand(cmdClone);
		cloneMenuItem.addActionListener(this);
		cloneMenuItem.setEnabled(selection);
		popupMenu.add(cloneMenuItem);
		final String cmdPaste = "Paste";
		JMenuItem pasteMenuItem = new JMenuItem(cmdPaste);
		pasteMenuItem.setActionCommand(cmdPaste);
		pasteMenuItem.addActionListener(this);
		pasteMenuItem.setEnabled(context.getClipboard().containsMatch(this));
		popupMenu.add(pasteMenuItem);
		popupMenu.addSeparator();
		final String cmdDelete = "Delete";
		JMenuItem jmniDelete = new JMenuItem(cmdDelete);
		jmniDelete.setActionCommand(cmdDelete);
		jmniDelete.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		jmniDelete.addActionListener(this);
		jmniDelete.setEnabled(anySelect);
		popupMenu.add(jmniDelete);
		popupMenu.addSeparator();
		final String cmdPreview = "Preview...";
		JMenuItem previewMenuItem = new JMenuItem(cmdPreview);
		previewMenuItem.setActionCommand(cmdPreview);
		previewMenuItem.addActionListener(this);
		popupMenu.add(previewMenuItem);

		Component source = e.getComponent();
		int x = e.getX(), y = e.getY();
		SwingUtils.showPopupWithinScreen(popupMenu, source, x, y);

	}  // showContextMenu()

	/**
	 * Responds to a fired action event.
	 * @param e the action event
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String cmdName = e.getActionCommand();
		// Commands are compared by identity, which matches only because showContextMenu sets each
		// one from the same string literal and Java interns equal literals; a command built at
		// runtime would match none of these branches.
		if(cmdName == "Show Usage Locations") {
			if(isUsageShown()) hideUsage();
			else showUsage();
		} else if(cmdName == "New...") {
			addParameter();
		} else if(cmdName == "Edit...") {
			editParameter();
		} else if(cmdName == "Select Group") {
			ParameterRow item;
			if((item = getSelectedItem()) != null) {
				if(item.parameter.isEnabled()) {
					Rectangle b = null;
					Vector v = new Vector();
					int c = this.parameters.collectByPrefix(v,
							item.parameter.getName());
					for(int i = 0;i < c;i++) {
						TemplateParam p = (TemplateParam) v.get(i);
						ParameterRow r = (ParameterRow) p.getUserData();
						int ri;
						if((r != null) && ((ri = r.rowIndex) >= 0)) {
							addRowSelectionInterval(ri, ri);
							Rectangle r0 = getCellRect(ri, 0, true);
							if(b != null) b.add(r0);
							else b = r0;
						}
					}
					scrollRectToVisible(b);
				}
			}
		} else if(cmdName == "Clone") {
			cloneSelected();
		} else if(cmdName == "Copy") {
			copySelected();
		} else if(cmdName == "Paste") {
			pasteParameters();
		} else if(cmdName == "Delete") {
			deleteSelected();
		} else if(cmdName == "Move Up") {
			moveSelected(true);
		} else if(cmdName == "Move Down") {
			moveSelected(false);
		} else if(cmdName == "Preview...") {
			editor.editParameters(true);
		}

	}  // actionPerformed()

	private static void appendParameterNames(StringBuffer sb, Vector params) {
		int c = params.size(), i = 0;
		// More than 20 names: the first 10, a ". . ." line, then the last 10. For 25 names that is
		// 0-9 and 15-24; 20 or fewer are all listed.
		if(c > 20) {
			while(i < 10) {
				sb.append('\n');
				sb.append('\'').append(((TemplateParam) params.get(
						i++)).getName()).append('\'');
			}
			sb.append('\n');
			sb.append(". . .");
			i = c - 10;
		}
		while(i < c) {
			sb.append('\n');
			TemplateParam param = (TemplateParam) params.get(i++);
			sb.append('\'').append(param.getName()).append('\'');
		}

	}

	/**
	 * Invokes the instruments for creating a new parameter.
	 */
	final void addParameter() {
		// hide the usage window if it is shown -- to avoid complexities
		// associated with the modal dialog processing
		hideUsage();
		TemplateParam p = new TemplateParam();
		TemplateParam selectedParam;
		if((selectedParam = getSelectedParameter()) != null)
			p.setName(parameters.makeUnique(selectedParam.getName()));
		parameters.insertAfter(selectedParam, p);
		parameters.sort();
		reload();
		selectParameter(p);
		// The usage query context is set only while the editor is shown and is reset to null
		// afterwards.
		context.setQueryContext(createUsageQuery(p));
		ParameterEditor pe = new ParameterEditor(this, p);
		pe.show();
		context.setQueryContext((QueryState) null);
		// On cancel, the new parameter is taken out again and the earlier selection restored.
		if(!pe.isConfirmed()) {
			parameters.remove(p);
			reload();
			selectParameter(selectedParam);
		}
		requestFocus();

	}  // addParameter()

	/**
	 * Invokes the instruments to allow editing the currently selected
	 * parameter.
	 */
	final void editParameter() {
		hideUsage();
		TemplateParam p = getSelectedParameter();
		if(p != null) {
			context.setQueryContext(createUsageQuery(p));
			ParameterEditor pe = new ParameterEditor(this, p);
			pe.show();
			context.setQueryContext((QueryState) null);
			requestFocus();
		}

	}  // editParameter()

	/**
	 * Updates the specified parameter with the given name and flag status.
	 * @param parameter the parameter to update
	 * @param name the updated parameter name
	 * @param enabled the updated enabled flag status
	 */
	final void updateParameter(TemplateParam parameter, String name,
			boolean enabled)
	{
		parameters.rename(parameter, name, enabled);
		parameters.sort();
		// Only when the parameter ends up with exactly the requested name and flag is the selected
		// row repainted in place; otherwise the table is rebuilt and the parameter reselected.
		if(parameter.getName().equals(name) &&
				(parameter.isEnabled() == enabled)) {
			int row = getSelectedRow();
			tableModel.fireTableRowsUpdated(row, row);
			editor.updateButtons();
		} else {
			reload();
			selectParameter(parameter);
		}
		modified = true;

	}  // updateParameter()

	/**
	 * Clones the currently selected parameter or group of parameters.
	 */
	final void cloneSelected() {
		ParameterRow item;
		if((item = getSelectedItem()) == null) return;
		updating = true;
		// A disabled or non-expandable row is cloned alone under a unique name; an enabled group
		// is cloned whole after the group row's position, with names kept.
		if(!item.parameter.isEnabled() || !item.isExpandable()) {
			TemplateParam p = item.parameter, clone;
			clone = (TemplateParam) p.clone();
			clone.setName(parameters.makeUnique(p.getName()));
			parameters.insertAfter(p, clone);
			parameters.sort();
			reload();
			selectParameter(clone);
		} else {
			Vector v = new Vector();
			int c = parameters.collectByPrefix(v, item.parameter.getName());
			TemplateParam[] inserts = new TemplateParam[c];
			for(int i = 0;i < c;i++) {
				inserts[i] = (TemplateParam) ((TemplateParam) v.get(i)).clone();
			}
			parameters.insertAll(item.position + 1, inserts, false);
			parameters.sort();
			reload();
			selectParameters(inserts);
		}
		requestFocus();
		modified = true;
		updating = false;
		scheduleRefresh();

	}  // cloneSelected()

	/**
	 * Copies the currently selected parameter or group of parameters to
	 * the item selection for later pasting.
	 */
	final void copySelected() {
		int[] selected = getSelectedRows();
		ItemSelection is = context.getClipboard();
		is.clear();
		is.setContext(context);
		Vector v = null;
		for(int row: selected) {
			ParameterRow item = tableModel.getRow(row);
			if(!item.parameter.isEnabled() || !item.isExpandable()) {
				// Clones are stored so the selection holds objects separate from those in the
				// list.
				is.addItem(item.parameter.clone());
			} else {
				if(v == null) v = new Vector();
				int c = this.parameters.collectByPrefix(v,
						item.parameter.getName());
				for(int i = 0;i < c;i++)
					is.addItem(((TemplateParam) v.get(i)).clone());
				// The vector is reused, so it is cleared after each group.
				v.clear();
			}
		}
		editor.updatePasteButton();

	}  // copySelected()

	/**
	 * Inserts a parameter or a group of parameters. The parameter position
	 * follows the currently selected row.
	 */
	final void pasteParameters() {
		if(!context.confirmAddedValues()) return;
		Vector v = context.getClipboard().filterByMatch(this);
		int c = v.size();
		Vector duplicates = new Vector();
		for(int i = 0;i < c;i++) {
			TemplateParam p = (TemplateParam) v.get(i);
			if(parameters.contains(p.getName()))
				duplicates.add(p);
		}
		int dup = duplicates.size();
		boolean replace = false;
		if(dup > 0) {
			StringBuffer sb = new StringBuffer();
			if(dup == 1) {
				final String MSG_1 =
					"1 parameter to be pasted already exists:\n\n";
				sb.append(MSG_1);
				sb.append(((TemplateParam) duplicates.firstElement()).toString());
				final String PROMPT_1 =
					"\n\nWould you like to replace the existing parameter?";
				sb.append(PROMPT_1);
				final String HINT_1 =
					"\n(Yes - replace, No - paste under a modified name)";
				sb.append(HINT_1);
			} else {
				final String MSG_1 =
					"%1% parameters to be pasted already exist:\n";
				StringUtil.appendFormatted(sb, MSG_1, String.valueOf(dup));
				appendParameterNames(sb, duplicates);
				final String PROMPT_1 =
					"\n\nWould you like to replace the existing parameters?";
				sb.append(PROMPT_1);
				final String HINT_1 =
					"\n(Yes - replace, No - paste under modified names)";
				sb.append(HINT_1);
			}
			final String TITLE_1 = "Confirmation";
			int yn = JOptionPane.showConfirmDialog(
					editor, sb.toString(), TITLE_1,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// Yes replaces parameters of the same name, No pastes them without replacing, and
			// Cancel or closing the dialog leaves everything unchanged.
			switch(yn) {
			case JOptionPane.YES_OPTION:
				replace = true;
				break;
			case JOptionPane.NO_OPTION:
				replace = false;
				break;
			default: return;
			}
		}
		updating = true;
		TemplateParam[] inserts = new TemplateParam[c];
		for(int i = 0;i < c;i++) {
			TemplateParam p = (TemplateParam) v.get(i);
			inserts[i] = (TemplateParam) p.clone();
		}
		int pos = -1, ri;
		// The paste goes right after the selected row's position, or at 0 with no selection.
		// Position 4 gives 5; no selection gives -1, raised to 0.
		if((ri = getSelectedRow()) >= 0) pos = tableModel.getRow(ri).position;
		if(++pos <= 0) pos = 0;
		parameters.insertAll(pos, inserts, replace);
		parameters.sort();
		reload();
		selectParameters(inserts);
		requestFocus();
		modified = true;
		updating = false;
		scheduleRefresh();

	}  // pasteParameters()

	/**
	 * Deletes the currently selected parameter or group of parameters.
	 */
	final void deleteSelected() {
		if(getSelectedRowCount() == 0) return;
		int[] selected = getSelectedRows();
		Vector selectedParams = new Vector();
		for(int row: selected) {
			ParameterRow item = tableModel.getRow(row);
			// A disabled or non-expandable row stands for itself; an enabled expandable row stands
			// for every parameter collected by its name as prefix.
			if(!item.parameter.isEnabled() || !item.isExpandable()) {
				selectedParams.add(item.parameter);
			} else {
				this.parameters.collectByPrefix(selectedParams,
						item.parameter.getName());
			}
		}
		int c = selectedParams.size();
		StringBuffer sb;
		sb = new StringBuffer();
		final String MSG_1 = "%1% parameter(s) will be deleted:\n";
		StringUtil.appendFormatted(sb, MSG_1, String.valueOf(c));
		appendParameterNames(sb, selectedParams);
		sb.append('\n').append('\n');
		final String PROMPT_1 = "Would you like to continue?";
		sb.append(PROMPT_1);
		int yn = JOptionPane.showConfirmDialog(
				editor, sb.toString(), "Confirmation",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(yn != JOptionPane.YES_OPTION) return;
		updating = true;
		for(int i = 0;i < c;i++) {
			TemplateParam p = (TemplateParam) selectedParams.get(i);
			this.parameters.remove(p);
		}
		this.parameters.updateIndices();
		reload();
		modified = true;
		// to avoid flickering choose the 'first deleted' for selection
		int row = selected[0], rc;
		if(row >= (rc = tableModel.getRowCount())) row = rc - 1;
		if(row >= 0) {
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
			requestFocus();
		}
		updating = false;
		scheduleRefresh();

	}  // deleteSelected()

	/**
	 * Moves the selected parameter (either up or down).
	 * @param moveUp the flag indicating the direction of the move --
	 * 'true' means up
	 */
	final void moveSelected(boolean moveUp) {
		TemplateParam selectedParam;
		if((selectedParam = getSelectedParameter()) != null) {
			TemplateParam sibling;
			sibling = moveUp ? parameters.previousSibling(selectedParam) :
				parameters.nextSibling(selectedParam);
			int i1, i2;
			i1 = selectedParam.getIndex();
			i2 = sibling.getIndex();
			// Swaps the two order indices; the sort then applies the new order.
			selectedParam.setIndex(i2);
			sibling.setIndex(i1);
			parameters.sort();
			reload();
			selectParameter(selectedParam);
			requestFocus();
			modified = true;
		}

	}  // moveSelected()

	/**
	 * Saves the currently edited parameters into the parent template.
	 */
	final boolean save() {
		// Returns false and does nothing when there are no changes; true after writing the list
		// into the template.
		if(!modified) return false;
		context.getTemplate().setParams(parameters);
		if(context.selectionHandler != null)
			context.selectionHandler.rebuildTemplateNodes();
		context.markModified();
		scheduleRefresh();
		modified = false;
		return true;
	}

	/**
	 * Responds to the tabular selection made by the user.
	 * @param e the list selection event
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// The JTable handler is kept so the table still repaints its selection.
		super.valueChanged(e);
		editor.updateButtons();
		scheduleRefresh();
	}

	/**
	 * Accepts only template parameters.
	 */
	@Override
	public final boolean accepts(Object o) {
		return (o instanceof TemplateParam);
	}

	private QueryState createUsageQuery(TemplateParam param) {
		// The query is built once and reused; each call only switches the parameter it looks at.
		if(usageQuery == null) {
			usageQuery = context.getDsm().createQuery(GOMContext.CLASS);
			ParameterContext paramContext = new ParameterContext(parameters);
			usageQuery.addContext(paramContext);
			usageQuery.setCurrentContext(paramContext);
		}
		((ParameterContext) usageQuery.currentContext()).setParameter(param);
		return usageQuery;
	}

	final boolean isUsageShown() {
		if((usageWindow != null) && usageWindow.isVisible()) return true;
		else return false;

	}

	final void showUsage() {
		if(usageWindow == null) {
			BaseDialog d = (BaseDialog) SwingUtils.getParentDialog(this);
			usageWindow = new LocationDialog(d);
		}
		refreshUsage();
		if(!usageWindow.isVisible()) usageWindow.show();

	}

	final void refreshUsage() {
		if((usageWindow != null) && !updating) {
			// With nothing selected the usage window is closed instead of refreshed.
			if(getSelectedRowCount() == 0) {
				if(usageWindow.isVisible()) usageWindow.close();
				return;
			}
			ParameterRow selectedParam = getSelectedItem();
			String pn = selectedParam.parameter.getName();
			TemplateTraversal tr = context.getTemplate().createEvent(9, pn);
			final String TITLE_1 = "Usage of parameter \"%1%\"";
			String title = StringUtil.format(TITLE_1, pn);
			usageWindow.setTitle(title);
			usageWindow.selectLocation(tr);
		}

	}

	/**
	 * Schedules a refresh for the usage window (if shown).
	 * The problem with multi-window UI -- events coming from various
	 * sources, especially when data synchronization is involved.
	 */
	private void scheduleRefresh() {
		// Coalesces the selection, update and save events into at most one pending UsageRefresher;
		// the flag is cleared when that refresher runs.
		if(!refreshPending) {
			refreshPending = true;
			UsageRefresher ur = new UsageRefresher(this);
			EventQueue.invokeLater(ur);
		}
	}

	final void hideUsage() {
		if((usageWindow != null) && usageWindow.isVisible())
			usageWindow.close();
	}

}
