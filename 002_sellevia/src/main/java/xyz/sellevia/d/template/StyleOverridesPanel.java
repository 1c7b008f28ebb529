/*
 * Edits a template's style overrides in a three-column table. The panel works on clones of the
 * template's children, held in the package-visible overrides vector, which the table model and the
 * renderers read by row index. Buttons and a right-click popup menu all route into
 * actionPerformed, which adds, clones, copies, pastes, deletes, reorders or toggles items and then
 * fires table-model events so the grid redraws. Most of these commands do nothing while a cell is
 * being edited. Selection changes refresh the button states. hasChanged writes the working list
 * back to the template when it differs, and writeSettings/readSettings keep cloned snapshots under
 * key 0 of a settings map.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.enabling.EnablingCellEditor;
import xyz.sellevia.ui.enabling.EnablingCellRenderer;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleOverride;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Acts as its own listener for buttons, menu items, mouse presses and row selection, and as the
 * filter that picks StyleOverride objects out of the shared clipboard.
 */
public final class StyleOverridesPanel extends SettingsPanel
                                    implements ActionListener,
                                               MouseListener,
                                               ListSelectionListener,
                                               ObjectFilter
{

    /**
     * Page that supplies the app, the edited element and the DocTemplate used when pasting.
     */
    private TemplateSettingsPage owner;
    /**
     * Element whose children are the overrides; they are read once in the constructor and replaced
     * only by hasChanged.
     */
    private OutputDirective template;

    // child elements of element being edited
    Vector overrides;

    // The table model for the table
    private StyleTableModel tableModel;

    // The visible JTable component
    JTable table;

    // JButtons
    private JButton addButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton cloneButton;
    private JButton pasteButton;
    private JButton deleteButton;
    private JButton moveUpButton;
    private JButton moveDownButton;



    /**
     * Constructor
     *
     * @param owner the settings page that owns this panel
     */
    public StyleOverridesPanel(TemplateSettingsPage owner) {
        super(owner.getApp());
        this.owner = owner;
        this.template = owner.settings;
        context = template.getModel();

        // The table edits the clones placed in this vector. The template's own child list is
        // replaced with them only when hasChanged finds a difference.
        overrides = new Vector();
        for (StyleOverride item : (Collection<StyleOverride>) template.getChildren())
            overrides.add( (StyleOverride) item.clone() );

        setGroup("Style Overrides");
        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

        // create the table and its model
        tableModel = new StyleTableModel(this);
        // The model reads rows directly from overrides, so every change to that vector must be
        // followed by a fireTable... call before the table shows it.
        table = new JTable( tableModel );
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);
        table.setRowHeight(20);

        // setup table header tooltips
        JTableHeader header = new OverrideTableHeader(this, table.getColumnModel());
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);
        table.setTableHeader(header);

        // configure left cell renderer and cell editor types
        TableColumnModel colModel = table.getColumnModel();
        TableColumn col = colModel.getColumn(0);
        col.setPreferredWidth(200);
        col.setCellRenderer(new StyleCellRenderer(this, true));
        col.setCellEditor( new StyleCellEditor(this, 0) );

        // configure center cell renderer and cell editor types
        col = colModel.getColumn(1);
        col.setPreferredWidth(300);
        col.setCellRenderer(new OverrideCellRenderer(this, app, true));
        col.setCellEditor( new StyleCellEditor(this, 1) );

        // configure right cell renderer and cell editor types
        col = colModel.getColumn(2);
        col.setPreferredWidth(20);
        col.setCellRenderer( new EnablingCellRenderer(app, true) );
        col.setCellEditor( new EnablingCellEditor(this, "Enabling of Style Override") );

        // set selection mode to multiple interval selection
        ListSelectionModel selectModel = table.getSelectionModel();
        // Copy and Delete act on a multi-row selection. Edit, Clone, Disabled and the move
        // commands need exactly one selected row.
        selectModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectModel.addListSelectionListener(this);
        table.addMouseListener(this);

        // preferred viewable size of table is 5 rows
        Dimension vsize = table.getPreferredScrollableViewportSize();
        // With a row height of 20, this asks for a viewport 100 pixels high.
        vsize.height = 5 * table.getRowHeight();
        table.setPreferredScrollableViewportSize(vsize);

        // get the view region
        JScrollPane scroller = new JScrollPane(table);
        // The listener is also put on the scroll pane, so a right-click in the empty area below
        // the last row still opens the popup menu.
        scroller.addMouseListener(this);

        // add components
        // ----------
        add(scroller, BorderLayout.CENTER);

        // add button panel
        // ----------
        add( createButtonPanel(), BorderLayout.SOUTH );

        // Runs after createButtonPanel has built the buttons, so the empty starting selection
        // disables every selection-dependent button.
        updateButtonStates();
    }



    /**
     * Gets the tab name for the panel
     */
    public final String getTabName() {
        return "13022701";
    }



    // scroll view so row is visible
    // ----------
    private void scrollToRow(int row) {
        // Uses column 0 with spacing included, which is enough for vertical scrolling to bring the
        // row into view.
        Rectangle rect = table.getCellRect(row, 0, true);
        table.scrollRectToVisible(rect);
    }



    // select the indicated row
    // ----------
    private void selectRow(int row) {
        // A negative row, such as -1 when nothing is selected, is ignored.
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            scrollToRow(row);
        }
    }



    // Creates popup menu
    // ----------
    private JPopupMenu createPopupMenu() {
        // The menu is rebuilt for each popup, so its enablement always reflects the current
        // selection; the rules are the same as in updateButtonStates.
        boolean anySelected = table.getSelectedRowCount() > 0;
        boolean oneSelected = table.getSelectedRowCount() == 1;
        int selRow = table.getSelectedRow();

        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem mi;

        // add menu
        mi = new JMenuItem("Add...");
        mi.setActionCommand("Add...");
        mi.addActionListener(this);
        popupMenu.add(mi);
        popupMenu.addSeparator();

        // disabled (boolean) option
        boolean excl = (oneSelected) && ((StyleOverride)overrides.get(selRow)).isDisabled();
        mi = new JCheckBoxMenuItem("Disabled", excl);
        mi.setActionCommand("Disabled");
        mi.addActionListener(this);
        mi.setEnabled(oneSelected);
        popupMenu.add(mi);

        // edit menu
        mi = new JMenuItem("Edit...");
        mi.setActionCommand("Edit...");
        mi.addActionListener(this);
        mi.setEnabled(oneSelected);
        popupMenu.add(mi);
        popupMenu.addSeparator();

        // move up command
        mi = new JMenuItem("Move Up", app.config.moveUpIcon);
        mi.setActionCommand("Move Up");
        mi.addActionListener(this);
        // Needs a row above: disabled for row 0. Move Down below is disabled on the last row, for
        // example row 4 of 5 items.
        mi.setEnabled(oneSelected && (selRow>0));
        popupMenu.add(mi);

        // move down command
        mi = new JMenuItem("Move Down", app.config.moveDownIcon);
        mi.setActionCommand("Move Down");
        mi.addActionListener(this);
        mi.setEnabled(oneSelected && (selRow<(overrides.size()-1)));
        popupMenu.add(mi);
        popupMenu.addSeparator();

        // copy menu
        mi = new JMenuItem("Copy");
        mi.setActionCommand("Copy");
        mi.addActionListener(this);
        mi.setEnabled(anySelected);
        popupMenu.add(mi);

        // clone menu
        mi = new JMenuItem("Clone");
        mi.setActionCommand("Clone");
        mi.addActionListener(this);
        mi.setEnabled(oneSelected);
        popupMenu.add(mi);

        // paste style overrides
        mi = new JMenuItem("Paste");
        mi.setActionCommand("Paste");
        mi.addActionListener(this);
        // Enabled from the clipboard's containsMatch check against this panel, whose accepts
        // method takes only StyleOverride objects.
        mi.setEnabled( app.getClipboard().containsMatch(this) );
        popupMenu.add(mi);
        popupMenu.addSeparator();

        // delete menu
        mi = new JMenuItem("Delete");
        mi.setActionCommand("Delete");
        mi.addActionListener(this);
        mi.setEnabled(anySelected);
        popupMenu.add(mi);

        return popupMenu;
    }



    /**
     * Implementation of MouseListener
     */
    public final void mousePressed(MouseEvent e) {
        // A press during cell editing is ignored, so no menu opens over an active editor.
        if (table.isEditing())
            return;
        // The selection is adjusted on any right-button press, but showPopupMenu still shows the
        // menu only when this event is the platform's popup trigger.
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            // Right-clicking an unselected row selects just that row. An already selected row
            // keeps the multi-row selection, so the menu acts on all of it.
            if (row >= 0)
                if (!table.isRowSelected(row))
                    table.setRowSelectionInterval(row, row);
            if (column >= 0)
                if (!table.isColumnSelected(column))
                    table.setColumnSelectionInterval(column, column);
            showPopupMenu(e);
        }
    }



    /**
     * Implementation of MouseListener
     */
    public final void mouseReleased(MouseEvent e) {
        // Covers platforms where the popup trigger arrives on release; by then the selection was
        // already set during the press.
        showPopupMenu(e);
    }



    // if mouse event is a popup trigger, show a popup menu
    // ----------
    private void showPopupMenu(MouseEvent e) {
        if (table.isEditing())
            return;
        if (e.isPopupTrigger()) {
            table.requestFocus();
            SwingUtils.showPopupWithinScreen(createPopupMenu(),
                                            e.getComponent(), e.getX(), e.getY());
        }
    }



    // stub methods
    // ----------
    public final void mouseClicked(MouseEvent e) {}
    public final void mouseEntered(MouseEvent e) {}
    public final void mouseExited(MouseEvent e) {}



    // Creates the panel of JButtons at bottom of window
    // ----------
    private JPanel createButtonPanel() {
        addButton = new JButton("Add...");
        editButton = new JButton("Edit...");
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
        moveUpButton = new JButton("Up");
        moveDownButton = new JButton("Down");
        JButton[] buttons = {addButton, editButton,
                             copyButton, cloneButton, pasteButton, deleteButton,
                             moveUpButton, moveDownButton};
        JButton b;
        Insets margin = new Insets(1, 8, 1, 8);

        // Lay out the buttons in a horizontal box
        Box box = Box.createHorizontalBox();
        // The count 8 must match the buttons array. A 5-pixel strut goes only between neighbouring
        // buttons, not before the first.
        for (int i=0; i < 8; i++) {
            b = buttons[i];
            b.setMargin(margin);
            b.addActionListener(this);
            if (i > 0)
                box.add( Box.createHorizontalStrut(5) );
            box.add(b);
        }

        JPanel p = new JPanel( new FormLayout(1, 4) );
        p.setBorder(BorderFactory.createEmptyBorder(0,1,0,1));
        p.add(box);

        return p;
    }



    // Updates state of buttons
    // ----------
    private void updateButtonStates() {
        // Uses the same rules as the popup menu. Paste depends on the clipboard contents, not on
        // the selection.
        int selCount = table.getSelectedRowCount();
        boolean anySel = selCount > 0;

        copyButton.setEnabled(anySel);
        deleteButton.setEnabled(anySel);

        // edit button only enabled if only one item is selected
        boolean oneSel = selCount == 1;
        cloneButton.setEnabled(oneSel);
        editButton.setEnabled(oneSel);

        if (oneSel) {
            int r = table.getSelectedRow();
            moveUpButton.setEnabled(r > 0);
            // For example, with 3 overrides row 2 is the last row, so Down is disabled.
            moveDownButton.setEnabled(r < (overrides.size() - 1));
        } else {
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        }

        pasteButton.setEnabled(app.getClipboard().containsMatch(this));
    }



    // Removes the selected row if all its values are empty
    // ----------
    final void removeEmptyRow() {
        // Acts on the selected row, so a row must be selected when this is called.
        int selRow = table.getSelectedRow();
        StyleOverride element = (StyleOverride) overrides.get(selRow);

        // A row counts as empty when its label is empty and no style object is set; its expression
        // is not checked.
        if (StringUtil.isEmpty(element.getLabel()) && (element.getStyle() == null)) {
            overrides.remove(selRow);
            tableModel.fireTableDataChanged();
            if (overrides.size() > 0) {
                // After removing row 3, row 2 is selected; after removing row 0, the new row 0 is
                // selected.
                selectRow((selRow > 0) ? (selRow-1) : 0);
            }
        }
    }



    /**
     * Swaps two rows in the list
     */
    private void swapRows(int row1, int row2) {
        if (table.isEditing())
            return;
        // Callers pass the selected row and its neighbour, and the button and menu rules keep both
        // inside the list. Only the two affected rows are repainted, and the selection follows the
        // moved item to row2.
        MathUtil.swap(overrides, row1, row2);
        tableModel.fireTableRowsUpdated(row1, row1);
        tableModel.fireTableRowsUpdated(row2, row2);
        selectRow(row2);
        table.requestFocus();
    }



    /**
     * Returns the owning page's template, the same DocTemplate that creates pasted overrides.
     */
    final DocTemplate getDocument() {
        return owner.getTemplate();
    }



    /**
     * Implementation of ActionListener
     */
    public final void actionPerformed(ActionEvent e) {
        // Buttons are matched by event source and menu items by action command. The command is
        // compared by reference with the same literals set in createPopupMenu.
        Object src = e.getSource();
        String cmd = e.getActionCommand();
        int row;

        // add item button or menu option selected
        if ((src == addButton) || (cmd == "Add...")) {
            if (table.isEditing())
                return;
            // The new item goes just below the selected row, or at the end when nothing is
            // selected; a selection at row 2 inserts at row 3.
            row = table.getSelectedRow();
            if (row >= 0)
                row = row + 1;
            else
                row = overrides.size();
            StyleOverride item = new StyleOverride();
            overrides.add(row, item);
            tableModel.fireTableDataChanged();
            selectRow(row);
            table.setColumnSelectionInterval(0, 0);
            table.requestFocus();
            // Opens the editor on column 0, which the model maps to the label, so the user can
            // type straight into the new row.
            table.editCellAt(row, 0);
        }

        // disable menu selected
        else if (cmd == "Disabled") {
            // Unlike the other commands, this one runs even during editing. It flips the flag of
            // the first selected row only, and the menu offers it only for a single selection.
            row = table.getSelectedRow();
            if (row < 0)
                return;

            StyleOverride element = (StyleOverride) overrides.get(row);
            boolean excl = element.isDisabled();
            element.setDisabled(!excl);
            tableModel.fireTableRowsUpdated(row, row);
        }

        // edit menu selected
        else if ((src == editButton) || (cmd == "Edit...")) {
            if (table.isEditing())
                return;
            table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        }

        // clone item button or menu option selected
        else if ((src == cloneButton) || (cmd == "Clone")) {
            if (table.isEditing())
                return;
            row = table.getSelectedRow();
            if (row < 0)
                return;

            // insert a copy of the current row right after it
            StyleOverride element = (StyleOverride) ((StyleOverride)overrides.get(row)).clone();
            int pos = row + 1;
            overrides.add(pos, element);
            tableModel.fireTableDataChanged();
            selectRow(pos);
        }

        // copy selected items to clipboard
        else if ((src == copyButton) || (cmd == "Copy")) {
            if (table.isEditing())
                return;
            int[] selRows = table.getSelectedRows();

            // clear old selection before copying new items to clipboard
            ItemSelection selection = app.getClipboard();
            // The clipboard belongs to the app and is shared, so a copy here replaces whatever was
            // copied before. Clones are stored rather than the rows themselves.
            selection.clear();
            selection.setContext(app);
            for (int i : selRows)
                selection.addItem( ((StyleOverride)overrides.get(i)).clone() );
            // Paste is enabled at once instead of waiting for the next selection change to run
            // updateButtonStates.
            pasteButton.setEnabled(true);
        }

        // paste style overrides from clipboard
        else if ((src == pasteButton) || (cmd == "Paste")) {
            if (table.isEditing())
                return;
            if (!app.confirmAddedValues())
                return;

            // build list of filtered selection items
            row = table.getSelectedRow() + 1;
            Vector items = app.getClipboard().filterByMatch(this);
            int n = items.size();

            DocTemplate template = owner.getTemplate();

            // add new style overrides built from the clipboard items
            StyleSheet styleSheet = template.getStyleSheet();
            for (int i=0; i < n; i++) {
                StyleOverride src2 = (StyleOverride) items.get(i);
                // Each pasted row is a new override created by this template, not the clipboard
                // object. Its style is looked up by name in this template's style sheet; when no
                // style has that name, the name is stored as the expression instead.
                StyleOverride item = template.createStyleOverride();
                item.setLabel( src2.getLabel() );
                item.setExpression( src2.getExpression() );
                item.setDisabled( src2.isDisabled() );
                Style style = src2.getStyle();
                if (style != null) {
                    Style style2 = styleSheet.findStyle( style.getName() );
                    if (style2 != null)
                        item.setStyle(style2);
                    else
                        item.setExpression( style.getName() );
                }
                overrides.add(row+i, item);
            }

            // update grid
            tableModel.fireTableDataChanged();
            // Selects the whole pasted block: 3 items pasted at row 2 select rows 2 to 4.
            // addRowSelectionInterval keeps any existing selection as well.
            table.addRowSelectionInterval(row, row+n-1);
            scrollToRow(row);
            table.requestFocus();
        }

        // delete menu selected
        else if ((src == deleteButton) || (cmd == "Delete")) {
            if (table.isEditing())
                return;
            // Items are collected first and removed by object afterwards, because removing by
            // index in a loop would shift the later indexes.
            int[] selRows = table.getSelectedRows();
            Vector list = new Vector();
            StringBuffer msg = new StringBuffer();

            // format confirmation message
            if (selRows.length==1)
                msg.append("The following style override will be deleted:" );
            else {
                StringUtil.replaceToken(msg,
                                        "The following %1% style overrides will be deleted:",
                                        String.valueOf(selRows.length) );
            }
            msg.append('\n');
            for (int i=0; i < selRows.length; i++) {
                StyleOverride item = (StyleOverride) overrides.get(selRows[i]);
                list.add(item);
                msg.append('\n');
                // Only the first 20 labels are listed. From the 21st on, the dialog shows ". . ."
                // while the inner loop still collects every remaining row for deletion.
                if (i < 20)
                    msg.append('\'').append( item.getLabel() ).append('\'');
                else {
                    msg.append(". . .");
                    while (++i < selRows.length)
                        list.add( (StyleOverride)overrides.get(selRows[i]) );
                    break;
                }
            }
            msg.append('\n');
            msg.append('\n');
            msg.append("Would you like to continue?");

            // allow user to cancel delete operation
            if (JOptionPane.showConfirmDialog(this,
                                              msg.toString(),
                                              "Confirmation",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE)
             != JOptionPane.YES_OPTION)
                return;

            for (int i=0, m=list.size(); i < m; i++)
                overrides.remove( (StyleOverride)list.get(i) );
            tableModel.fireTableDataChanged();
            // The selection moves to the first deleted position, clamped to the new last row.
            // Deleting rows 3 and 4 of 5 leaves 3 items and selects row 2; an empty list gives -1,
            // so nothing is selected.
            int sel = selRows[0];
            if (sel >= overrides.size())
                sel = overrides.size() - 1;
            if (sel >= 0) {
                selectRow(sel);
                table.requestFocus();
            }
        }

        else if ((src == moveUpButton) || (cmd == "Move Up"))
            swapRows(table.getSelectedRow(), table.getSelectedRow()-1);

        else if ((src == moveDownButton) || (cmd == "Move Down"))
            swapRows(table.getSelectedRow(), table.getSelectedRow()+1);

        else
            super.actionPerformed(e);
    }



    /**
     * Implementation of ObjectFilter
     */
    public final boolean accepts(Object o) {
        // Serves as the match test for both containsMatch and filterByMatch on the shared
        // clipboard.
        return (o instanceof StyleOverride);
    }



    /**
     * Implementation of ListSelectionListener
     */
    public final void valueChanged(ListSelectionEvent e) {
        // Keeps the buttons in step with every selection change, including those made by the
        // commands above.
        updateButtonStates();
    }



    /**
     * Overridden from SettingsPanel
     */
    protected final void onRefresh() {
        updateButtonStates();
    }



    /**
     * Returns false while a cell is being edited
     */
    public final boolean canClose() {
        // Closing is refused while an editor is open, because its pending value has not yet been
        // written into the override.
        if (table.isEditing())
            return false;
        return true;
    }



    /**
     * Stores the edited overrides in the template if they were changed
     */
    public final boolean hasChanged() {
        // Counts as changed unless the sizes match and every item equals the template child at the
        // same position. The same overrides in a different order therefore count as a change, and
        // the labeled block leaves both loops at the first mismatch.
        boolean changed = true;

        compare: {
            if (overrides.size() == template.getChildCount()) {
                changed = false;
                int i=0;
                StyleOverride item;
                Iterator iter = template.getChildren().iterator();
                while (iter.hasNext()) {
                    item = (StyleOverride) iter.next();
                    if ( !((StyleOverride)overrides.get(i++)).equals(item) ) {
                        changed = true;
                        break compare;
                    }
                }
            }
        }

        if (changed) {
            template.setChildren( overrides.elements() );
        }

        return changed;
    }



    /**
     * Stores copies of the current settings
     */
    protected final void writeSettings(IntHashMap sett) {
        // Stores clones under key 0, so later edits in the table do not touch the snapshot;
        // readSettings reads the same key.
        Vector list = new Vector(overrides.size());
        for (StyleOverride obj : (Vector<StyleOverride>)overrides)
            list.add( (StyleOverride) obj.clone() );
        sett.put(0, list);
    }



    /**
     * Restores the settings from stored copies
     */
    protected final void readSettings(IntHashMap sett) {
        boolean changed = false;
        // The table is refreshed only if the list held items before or the snapshot adds some.
        // Restoring an empty snapshot into an empty list fires nothing.
        if (!overrides.isEmpty()) {
            overrides.clear();
            changed = true;
        }
        Vector list = (Vector) sett.get(0);
        if (list.size() > 0) {
            // Snapshot items are cloned again on restore, so the same snapshot can be restored
            // more than once.
            for (StyleOverride obj : (Vector<StyleOverride>)list)
                overrides.add( (StyleOverride) obj.clone() );
            changed = true;
        }
        if (changed)
            tableModel.fireTableDataChanged();
    }




    /**
     * Clears the list of style override items.
     */
    public final void clearOverrides() {
        // Fires a refresh only when something was actually removed.
        if (!overrides.isEmpty()) {
            overrides.clear();
            tableModel.fireTableDataChanged();
        }
    }



    /**
     * Returns true if there are style override items in the list.
     */
    public final boolean hasOverrides() {
        return !overrides.isEmpty();
    }


}
