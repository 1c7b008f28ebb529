/*
 * Keeps an editable list of hyperlink keys in a JTable, with a button row and a popup menu, and
 * tracks whether the list was changed. The panel works on clones held in the keys vector, and
 * every selection-based method treats element i as row i. Subclasses supply the table model
 * through createTable, plus the border title and the column widths. Selection events call
 * updateButtons, so both createTable and createButtonPanel must run before any row can be
 * selected. Copy, paste and replace go through the owner frame's clipboard, and writeState and
 * readState snapshot the list in settings slot 100.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.SwingUtils;

/**
 * Base panel for managing hyperlink keys,
 * both {@link LinkKeysPanel link} and target ones.
 *
 */
abstract class KeyListPanel extends JPanel implements ActionListener, ListSelectionListener {

	/**
	 * Frame that supplies the clipboard, expression type parsing, menu icons and the
	 * confirmAddedValues check used by paste and replace.
	 */
	TemplateFrame owner;
	/**
	 * Expression context handed to each KeyDialog; LinkPanel reassigns it when the page context
	 * changes.
	 */
	Element2 document;

    /**
     * Raw Vector of HyperKey clones shown in order, so the row index and the vector index are the
     * same.
     */
    protected Vector keys = new Vector();
    /**
     * Set by every change to the list and never cleared in this class.
     */
    protected boolean modified = false;

    private AbstractTableModel tableModel;
    /**
     * Package-visible so EnabledCellRenderer can read the table's stock boolean renderer.
     */
    JTable table;

    protected JButton newButton;
	private JButton editButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton deleteButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	
	KeyListPanel(TemplateFrame owner, HyperKey[] keys, Element2 doc) {
		super(new BorderLayout(0, 5));
		// getTypeCode is called here from the base constructor, before any subclass field
		// initialisers have run, so an override must not depend on them.
		setBorder(SwingUtils.createTitledBorder(getTypeCode(), 0, 2, 3, 2));
		this.owner = owner;
		this.document = doc;
        // A null array leaves the list empty. Because of cloning, edits change only the panel's
        // copies until getKeys hands them back.
        if (keys != null) {
	        for (HyperKey key : keys)
	            this.keys.add(key.clone());
        }
	}

	protected abstract String getTypeCode();
	
	/**
	 * KeyTable queries this each time a column is added to its column model.
	 */
	protected abstract int getColumnWidth(int col);
	
	/**
	 * EnabledCellRenderer greys out boolean cells when this returns false; the base panel always
	 * allows editing.
	 */
	protected boolean canEdit() {
		return true;
	}
	
	protected final JTable createTable(AbstractTableModel tableModel) {
		// Kept so every later mutation fires change events on the same model the table shows.
		this.tableModel = tableModel;
        table = new KeyTable(this, tableModel);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);
        table.setRowHeight(20);
        
        table.setDefaultRenderer(ValueTypes.STRING, new PaddedCellRenderer(this));
        // The EnabledCellRenderer constructor reads the table's current boolean renderer before
        // this call replaces it, so it delegates to the stock renderer and not to itself.
        table.setDefaultRenderer(ValueTypes.BOOLEAN, new EnabledCellRenderer(this));
        
        JCheckBox cb = new JCheckBox();
        cb.setHorizontalAlignment(SwingConstants.CENTER);
        // The editor checkbox takes the selection colour so it matches the highlighted row while
        // editing.
        cb.setBackground(table.getSelectionBackground());
        table.setDefaultEditor(ValueTypes.BOOLEAN, new CheckBoxCellEditor(this, cb));
        JTableHeader header = table.getTableHeader();
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);
        
        ListSelectionModel m = table.getSelectionModel();
        m.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Every selection change re-runs updateButtons.
        m.addListSelectionListener(this);
        table.addMouseListener(new TableMouseHandler(this));
        Dimension psvs = table.getPreferredScrollableViewportSize();
        // The viewport is four rows high: the 20 px row height shifted left by 2 gives 80 px.
        psvs.height = table.getRowHeight() << 2;
        table.setPreferredScrollableViewportSize(psvs);
        return table;
	}
	
	/**
	 * fireTableDataChanged clears the table's selection, so the selected rows are saved first and
	 * added back one by one afterwards.
	 */
	protected final void refreshSelection() {
        int[] selectedIndices = table.getSelectedRows();
        this.tableModel.fireTableDataChanged();
        for (int index : selectedIndices)
        	table.addRowSelectionInterval(index, index);
	}
	
	private void scrollToRow(int index) {
        Rectangle r = table.getCellRect(index, 0, true);
        table.scrollRectToVisible(r);
	}

	/**
	 * Ignores negative indices, such as -1 from getSelectedRow with nothing selected, or the clamp
	 * result on an empty list.
	 */
	private void selectRow(int index) {
		if (index >= 0) {
	        table.setRowSelectionInterval(index, index);
	        scrollToRow(index);
		}
	}
	
	/**
	 * Builds the seven buttons, all reporting to this panel's actionPerformed, in a row with 5 px
	 * struts between neighbours and none before the first.
	 */
	protected final JPanel createButtonPanel() {
        newButton = new JButton("New...");
		editButton = new JButton("Edit...");
		copyButton = new JButton("Copy");
		pasteButton = new JButton("Paste");
		deleteButton = new JButton("Del");
		moveUpButton = new JButton("Up");
		moveDownButton = new JButton("Down");
		
		JButton[] buttons = { newButton, editButton, copyButton, pasteButton,
				deleteButton, moveUpButton, moveDownButton };
        Insets bInsets = new Insets(0, 6, 0, 6);
        Box box = Box.createHorizontalBox();
        for (int i = 0; i < buttons.length; i++) {
        	JButton b = buttons[i];
        	b.setMargin(bInsets);
        	b.addActionListener(this);
            if (i > 0)
                box.add(Box.createHorizontalStrut(5));
            box.add(b);
        }
        JPanel panel = new JPanel(new FormLayout(1, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        panel.add(box);
        return panel;
	}
	
	/**
	 * Edit and move need exactly one selected row. Row 0 cannot move up and the last row cannot
	 * move down. Paste depends on hyper keys held by the clipboard.
	 */
	protected final void updateButtons() {
		int selectionSize = table.getSelectedRowCount();
		boolean someSelected = selectionSize > 0;
		copyButton.setEnabled(someSelected);
		deleteButton.setEnabled(someSelected);
		
		boolean oneSelected = selectionSize == 1;
		editButton.setEnabled(oneSelected);
		if (oneSelected) {
			int index = table.getSelectedRow();
			moveUpButton.setEnabled(index > 0);
			moveDownButton.setEnabled(index < keys.size() - 1);
		} else {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
		}
		
		ItemSelection templateView = owner.getClipboard();
		pasteButton.setEnabled(templateView
				.containsInstanceOf(IconPaths.HYPER_KEY));
	}
	
	void editSelected() {
    	// getSelectedRow gives the lowest selected row, so when several rows are selected only the
    	// first is edited.
    	int selectedIndex = table.getSelectedRow();
        if (selectedIndex >= 0) {
        	HyperKey key = (HyperKey)keys.get(selectedIndex);

        	KeyDialog dialog = new KeyDialog(this, key);
        	// The dialog's events come back to actionPerformed, which repaints the selected row
        	// and marks the list modified.
        	dialog.show();
            table.requestFocus();
        }
	}
	
	/**
	 * Inserts clones of the clipboard's hyper keys after the last selected row, or after the last
	 * key when nothing is selected. Example: with rows 1 and 3 selected and two keys on the
	 * clipboard, index is 3 and insertIndex is 4. The new rows are 4 and 5, and rows 4 to 5 end up
	 * selected. An empty list with no selection inserts at 0.
	 */
	private void pasteKeys() {
		// Stops without changes when the owner frame's confirmAddedValues returns false.
		if (!owner.confirmAddedValues())
			return;
		
		int[] selectedIndices = table.getSelectedRows();
		int index = selectedIndices.length > 0
				? selectedIndices[selectedIndices.length - 1]
				: keys.size() - 1;
		int insertIndex = index + 1;
		
		ItemSelection templateView = owner.getClipboard();
		Vector selectedKeys = templateView
				.filterByClass(IconPaths.HYPER_KEY);
		for (int i = 0; i < selectedKeys.size(); i++) {
			HyperKey key = (HyperKey)selectedKeys.get(i);
			// Cloned so the clipboard items stay separate from the list and can be pasted again.
			key = (HyperKey)key.clone();
			keys.add(++index, key);
		}
        tableModel.fireTableDataChanged();
        table.setRowSelectionInterval(insertIndex, index);
        scrollToRow(insertIndex);
        table.requestFocus();
        modified = true;
	}
	
	/**
	 * Overwrites the one selected row with the first clipboard key and inserts the rest right
	 * after it. Example: with row 2 selected and three keys on the clipboard, row 2 is replaced,
	 * rows 3 and 4 are added, and rows 2 to 4 are selected. The popup menu enables Replace only
	 * with exactly one row selected and hyper keys on the clipboard.
	 */
	private void replaceKey() {
		int op_btn_action = JOptionPane.showConfirmDialog(
				this,
				"Replace Key?",
				"Confirmation",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (op_btn_action != JOptionPane.YES_OPTION)
			return;		
		if (!owner.confirmAddedValues())
			return;
		
		int selectedIndex = table.getSelectedRow();
		int index = selectedIndex;
		
		ItemSelection templateView = owner.getClipboard();
		Vector selectedKeys = templateView
				.filterByClass(IconPaths.HYPER_KEY);
		for (int i = 0; i < selectedKeys.size(); i++) {
			HyperKey key = (HyperKey)selectedKeys.get(i);
			if (i == 0) {
				key = (HyperKey)key.clone();
				keys.set(selectedIndex, key);
			} else {
				key = (HyperKey)key.clone();
				keys.add(++index, key);
			}
		}
        tableModel.fireTableDataChanged();
        table.setRowSelectionInterval(selectedIndex, index);
        scrollToRow(selectedIndex);
        table.requestFocus();
        modified = true;
	}
	
	@SuppressWarnings("unchecked")
	private void deleteSelected() {
    	// Key objects are collected before removal because removing by index would shift the rows
    	// still waiting to be removed.
    	int[] selected = table.getSelectedRows();
        Vector deleted = new Vector();
        for (int s : selected)
        	deleted.add((HyperKey)keys.get(s));
        // One row gets a short question. Otherwise the count fills the %1% placeholder, so 3 gives
        // "3 keys will be deleted!".
        String message = selected.length == 1
        		? "Delete Key?"
    			: StringUtil.format("%1% keys will be deleted!\n\nWould you like to continue?", String.valueOf(selected.length));
        int op_btn_action = JOptionPane.showConfirmDialog(
        		this,
        		message,
                "Confirmation",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (op_btn_action != JOptionPane.YES_OPTION)
            return;
        for (Enumeration e = deleted.elements(); e.hasMoreElements();)
            keys.remove((HyperKey)e.nextElement());
        tableModel.fireTableDataChanged();
        // The selection moves to the first deleted position, clamped to the new last row. Example:
        // five keys with rows 3 and 4 deleted leave three keys, so index 3 becomes 2. An empty
        // list gives -1, and then nothing is selected.
        int index = selected[0];
        if (index >= keys.size())
            index = keys.size() - 1;
        if (index >= 0) {
            selectRow(index);
            table.requestFocus();
        }
        modified = true;
	}
	
	/**
	 * Swaps the two keys and repaints only those rows. Callers pass the single selected row and
	 * its neighbour, and the Up and Down controls are enabled only when that neighbour exists.
	 */
	private void moveRow(int from, int to) {
        MathUtil.swap(keys, from, to);
        tableModel.fireTableRowsUpdated(from, from);
        tableModel.fireTableRowsUpdated(to, to);
        selectRow(to);
        table.requestFocus();
        modified = true;
	}
	
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		// Events from a KeyDialog mean the selected key was edited in place, so only its row is
		// repainted.
		if (src instanceof KeyDialog) {
			int index = table.getSelectedRow();
			tableModel.fireTableRowsUpdated(index, index);
			modified = true;
			return;
		}
		String command = evt.getActionCommand();
		// Buttons match by source and menu items by command. Here == compares references, which
		// works because the menu items set these same string literals and string literals are
		// interned.
		if (src == newButton || command == "New...") {
			// Remembered so the earlier selection can be restored if the new key is discarded.
			int index = table.getSelectedRow();
	    	HyperKey key = new HyperKey();
	        // The new key always goes at the end and is selected before the dialog opens, so the
	        // dialog's events repaint that row.
	        keys.add(key);
	        tableModel.fireTableDataChanged();
	        selectRow(keys.indexOf(key));
	        
	        KeyDialog dialog = new KeyDialog(this, key);
	        dialog.show();

	        // Discards the key unless the dialog was confirmed, then restores the earlier
	        // selection.
	        if (!dialog.isConfirmed()) {
	        	keys.remove(key);
	        	tableModel.fireTableDataChanged();
	        	selectRow(index);
	        }
	        table.requestFocus();
		} else if (src == editButton || command == "Edit...") {
			editSelected();
		} else if (src == copyButton || command == "Copy") {
	    	// Replaces the clipboard's contents with clones. The clipboard text looks like
	    	// "Array (\n  e1,\n  e2\n)".
	    	int[] selectedIndices = table.getSelectedRows();
			ItemSelection templateView = owner.getClipboard();
			templateView.clear();
			templateView.setContext(owner);
			StringBuffer text = new StringBuffer();
			text.append("Array (\n");
	        for (int i = 0; i < selectedIndices.length; i++) {
	            HyperKey key = (HyperKey)keys.get(selectedIndices[i]);
	            templateView.addItem(key.clone());
	            if (i > 0)
	            	text.append(",\n");
	            text.append("  ").append(key.keyExpression.getPattern());
	        }
	        text.append("\n)");
	        SwingUtils.copyToClipboard(text.toString());
	        // Enabled at once, since the clipboard now holds hyper keys, without waiting for a
	        // selection event.
	        pasteButton.setEnabled(true);
		} else if (src == pasteButton || command == "Paste") {
			pasteKeys();
		} else if (command == "Replace") {
			replaceKey();
		} else if (src == deleteButton || command == "Delete") {
			deleteSelected();
		} else if (src == moveUpButton || command == "Move Up") {
			// Moves the selected row one place up; the Down branch below mirrors it with +1.
			moveRow(table.getSelectedRow(), table.getSelectedRow() - 1);
		} else if (src == moveDownButton || command == "Move Down") {
			moveRow(table.getSelectedRow(), table.getSelectedRow() + 1);
		}
	}
	
	public void valueChanged(ListSelectionEvent evt) {
		updateButtons();
	}

	boolean isModified() {
		return modified;
	}
	
	/**
	 * Returns null rather than an empty array when the list is empty; otherwise it returns the
	 * panel's own key objects, not copies.
	 */
	HyperKey[] getKeys() {
		int count = keys.size();
		if (count > 0)
			return (HyperKey[])keys.toArray(new HyperKey[count]);
		else
			return null;
	}
	
    /**
     * Stores a deep copy in slot 100 so later edits to the list do not alter the saved state.
     */
    void writeState(IntHashMap settings) {
        Vector<HyperKey> copy = new Vector<HyperKey>(keys.size());
        for (HyperKey k : (Vector<HyperKey>)keys)
        	copy.add((HyperKey)k.clone());
        settings.put(100, copy);
    }

    @SuppressWarnings("unchecked")
	void readState(IntHashMap settings) {
        boolean changed = false;
        if (!keys.isEmpty()) {
            keys.clear();
            changed = true;
        }
        Vector<HyperKey> list = (Vector<HyperKey>)settings.get(100);
        if (!list.isEmpty()) {
            for (HyperKey k : list)
            	keys.add((HyperKey)k.clone());
            changed = true;
        }
        if (changed) {
        	tableModel.fireTableDataChanged();
        	modified = true;
        }
    }
    
    /**
     * Does nothing on an empty list, leaving modified as it was.
     */
    void clearKeys() {
        if (!keys.isEmpty()) {
        	keys.clear();
        	tableModel.fireTableDataChanged();
        	modified = true;
        }
    }
    
    boolean hasKeys() {
        return !keys.isEmpty();
    }

    /** Builds the context menu shown for the key table. */
    JPopupMenu createPopupMenu() {
        // Enabling follows updateButtons: Edit and the moves need exactly one row, Move Down is
        // off for the last row, and Paste needs hyper keys on the clipboard.
        boolean oneSelected = table.getSelectedRowCount() == 1;
        int index = table.getSelectedRow();
        boolean canPaste = owner.getClipboard().containsInstanceOf(IconPaths.HYPER_KEY);
        JPopupMenu menu = new JPopupMenu();

        JMenuItem newItem = new JMenuItem("New...");
        newItem.setActionCommand("New...");
        newItem.addActionListener(this);
        menu.add(newItem);
        menu.addSeparator();

        JMenuItem editItem = new JMenuItem("Edit...");
        editItem.setActionCommand("Edit...");
        editItem.addActionListener(this);
        editItem.setEnabled(oneSelected);
        menu.add(editItem);
        menu.addSeparator();

        JMenuItem moveUpItem = new JMenuItem("Move Up", owner.config.moveUpIcon);
        moveUpItem.setActionCommand("Move Up");
        moveUpItem.addActionListener(this);
        moveUpItem.setEnabled(oneSelected && index > 0);
        menu.add(moveUpItem);

        JMenuItem moveDownItem = new JMenuItem("Move Down", owner.config.moveDownIcon);
        moveDownItem.setActionCommand("Move Down");
        moveDownItem.addActionListener(this);
        moveDownItem.setEnabled(oneSelected && index < keys.size() - 1);
        menu.add(moveDownItem);
        menu.addSeparator();

        JMenuItem copyItem = new JMenuItem("Copy");
        copyItem.setActionCommand("Copy");
        copyItem.addActionListener(this);
        menu.add(copyItem);

        JMenuItem pasteItem = new JMenuItem("Paste");
        pasteItem.setActionCommand("Paste");
        pasteItem.addActionListener(this);
        pasteItem.setEnabled(canPaste);
        menu.add(pasteItem);

        JMenuItem replaceItem = new JMenuItem("Replace");
        replaceItem.setActionCommand("Replace");
        replaceItem.addActionListener(this);
        replaceItem.setEnabled(canPaste && oneSelected);
        menu.add(replaceItem);
        menu.addSeparator();

        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.setActionCommand("Delete");
        deleteItem.addActionListener(this);
        menu.add(deleteItem);
        return menu;
    }
    
}
