/*
 * Edits the owner document's hyperlink targets on a working list of clones, shown in a
 * three-column table with a button row and popup menus. Buttons, popup items and target dialogs
 * all report to actionPerformed, which dispatches by event source or action command to insert,
 * edit, clone, copy, paste, replace, delete and move operations. Each operation changes the
 * targets Vector first, then fires the matching table-model event and re-measures row heights,
 * because TargetTableModel and TargetCellRenderer read that same Vector by row index. Changes
 * reach the document only through hasChanged; writeSettings and readSettings exchange cloned lists
 * under map key 0.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.TableCellRendererPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.enabling.DescriptionPanel;
import xyz.sellevia.ui.enabling.EnablingPanel;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperOwner;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.element.Hyperlink;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.KeyForwardingPopupMenu;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.FormLayout;

/**
 * The "HyperTargets" settings panel.
 *
 */
final class HyperTargetPanel extends SettingsPanel implements ListSelectionListener {

    /**
     * Document whose targets are cloned into the table in createTable and handed back by
     * hasChanged.
     */
    private HyperOwner doc;

    /**
     * Set by each operation that changes the list and by dialog events; hasChanged tests it before
     * writing to the document.
     */
    private boolean modified = false;

    /**
     * Working list of HyperTarget clones whose order is the row order; package-visible because the
     * table model, cell renderer and mouse listener all index it by table row.
     */
    Vector targets;

    private TargetTableModel tableModel;

    /**
     * Package-visible so TargetMouseListener can read and set the selection.
     */
    JTable table;

    private TableCellRendererPanel cellRenderer;

    /**
     * Clipboard classes the Paste button accepts: targets are pasted as clones, while hyperlinks
     * are turned into new targets built from their keys.
     */
    private static final Class[] acceptedTypes = {IconPaths.HYPER_TARGET, IconPaths.HYPERLINK};

    private JButton newButton;

    private JButton editButton;

    private JButton copyButton;

    private JButton cloneButton;

    private JButton pasteButton;

    private JButton deleteButton;

    private JButton upButton;

    private JButton downButton;

    /**
     * Menu of target patterns opened by the New button; KeyForwardButton passes key events to it
     * while it is visible.
     */
    KeyForwardingPopupMenu popup;

    // ===========================================================================================

    /**
     * Creates a "HyperTargets" panel.
     * @param frame
     *        the template frame
     * @param doc
     *        the owner document holding hyperlink targets
     */
    HyperTargetPanel(TemplateFrame frame, HyperOwner doc) {
        super(frame);
        setGroup("Targets");

        this.doc = doc;
        // context is an inherited field; it is passed to the EnablingPanel of each target dialog.
        this.context = doc.getContext();

        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

        // The table is built before the buttons, but updateButtonStates needs both, so it runs
        // last.
        add(new JScrollPane(createTable()), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        updateButtonStates();
    }

    /**
     * Returns the tab name, "03101523".
     */
    @Override
    public final String getTabName() {
        return "03101523";
    }

    // ===========================================================================================

    private JTable createTable() {

        // The working list holds clones of the document's targets, and this list is what
        // hasChanged later hands back to the document.
        targets = new Vector();
        List targetList = doc.getTargets();
        for (HyperTarget target : (List<HyperTarget>) targetList) {
            targets.add(target.clone());
        }

        tableModel = new TargetTableModel(this);
        table = new JTable(tableModel);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // With AUTO_RESIZE_NEXT_COLUMN, dragging a border only trades width with the next column;
        // the preferred widths below give the description column most of the space.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);

        cellRenderer = new TargetCellRenderer(this);
        // Every column reports ValueTypes.VECTOR as its class, so this one renderer draws all
        // three columns.
        table.setDefaultRenderer(ValueTypes.VECTOR, cellRenderer);

        JTableHeader header = table.getTableHeader();
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);

        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(25);
        columnModel.getColumn(1).setPreferredWidth(500);
        columnModel.getColumn(2).setPreferredWidth(23);

        ListSelectionModel model = table.getSelectionModel();
        model.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        model.addListSelectionListener(this);

        table.addMouseListener(new TargetMouseListener(this));
        Dimension size = table.getPreferredScrollableViewportSize();
        // The viewport is sized to five rows of the default height; rows enlarged by
        // updateRowHeight make fewer fit.
        size.height = table.getRowHeight() * 5;
        table.setPreferredScrollableViewportSize(size);

        // Heights differ per target because column 1 stacks the description and one line per key,
        // so each row is measured once here.
        int count = tableModel.getRowCount();
        for (int i = 0; i < count; i++) {
            updateRowHeight(i);
        }

        return table;
    }

    private void scrollToRow(int row) {
        // includeSpacing true makes the rectangle cover the intercell gap too.
        Rectangle cellRect = table.getCellRect(row, 0, true);
        table.scrollRectToVisible(cellRect);
    }

    private void selectRow(int row) {
        // A negative row, as getSelectedRow returns with nothing selected, is ignored, so callers
        // can pass an earlier selection unchecked.
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            scrollToRow(row);
        }
    }

    private void updateRowHeight(int row) {
        // Renders the row's column 1 value, the multi-line cell, and sets the row height to that
        // component's preferred height; call it after each insert or update event for the row.
        Object value = tableModel.getValueAt(row, 1);
        Component renderer = cellRenderer.getTableCellRendererComponent(table, value, false, false, row, 1);
        table.setRowHeight(row, renderer.getPreferredSize().height);
    }

    // ===========================================================================================

    void addTargetMenuItems(JComponent popup) {

        // Builds a Target by Pattern submenu with three items plus a Generic Target item, each
        // using its label as action command for actionPerformed; the parameter is a JComponent so
        // the same items fill the New button's popup and the table popup's New submenu.
        JMenu menu = new JMenu("Target by Pattern");
        popup.add(menu);

        String itemName = "Context Element's Detail...";
        JMenuItem item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(this);
        menu.add(item);

        itemName = "Context Element's Summary...";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(this);
        menu.add(item);

        itemName = "Context Element's Image...";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(this);
        menu.add(item);

        // JComponent has no addSeparator, so the call goes through the concrete type; popup must
        // be a JMenu or a JPopupMenu.
        if (popup instanceof JMenu) {
            ((JMenu) popup).addSeparator();
        } else {
            ((JPopupMenu) popup).addSeparator();
        }

        itemName = "Generic Target...";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(this);
        popup.add(item);
    }

    private JPanel createButtonPanel() {

        popup = new KeyForwardingPopupMenu();
        addTargetMenuItems(popup);

        // Only New is a KeyForwardButton, so key presses reach its popup while that popup is open.
        newButton = new KeyForwardButton(this, "New...");
        editButton = new JButton("Edit...");
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
        upButton = new JButton("Up");
        downButton = new JButton("Down");

        JButton[] buttons = {newButton, editButton, copyButton, cloneButton, pasteButton, deleteButton,
                upButton, downButton};
        Insets m = new Insets(1, 7, 1, 7);

        Box box = Box.createHorizontalBox();
        for (int i = 0; i < buttons.length; i++) {
            JButton button = buttons[i];
            button.setMargin(m);
            // Every button reports to actionPerformed, which recognises it by identity as the
            // event source.
            button.addActionListener(this);
            if (i > 0) {
                // A 5-pixel strut goes before every button but the first.
                box.add(Box.createHorizontalStrut(5));
            }
            box.add(button);
        }

        JPanel panel = new JPanel(new FormLayout(1, 4));
        panel.add(box);

        return panel;
    }

    private void updateButtonStates() {
        int count = table.getSelectedRowCount();
        boolean anySelected = (count > 0);

        // Copy and Delete act on any selection; Clone and Edit need exactly one row.
        copyButton.setEnabled(anySelected);
        deleteButton.setEnabled(anySelected);

        boolean oneSelected = (count == 1);
        cloneButton.setEnabled(oneSelected);
        editButton.setEnabled(oneSelected);

        if (oneSelected) {
            int row = table.getSelectedRow();
            // Up and Down stay inside the list: with three targets, row 0 disables Up and row 2
            // disables Down, so moveTarget gets no out-of-range row from these buttons.
            upButton.setEnabled(row > 0);
            downButton.setEnabled(row < targets.size() - 1);
        } else {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }

        // Paste depends on the shared application clipboard rather than the selection, so it is
        // re-checked on every selection change and refresh.
        boolean containsAccepted = app.getClipboard().containsAnyInstanceOf(acceptedTypes);
        pasteButton.setEnabled(containsAccepted);
    }

    // ===========================================================================================

    private void insertTarget(HyperTarget target) {
        // Appends the new target as the last row and selects it before its dialog opens; this
        // method does not set modified itself.
        int oldRow = table.getSelectedRow();
        int row = targets.size();

        targets.add(target);
        tableModel.fireTableRowsInserted(row, row);
        updateRowHeight(row);

        selectRow(row);

        TabbedDialog dialog = createTargetDialog(target, true);
        dialog.completeClose(true);

        // When the dialog is not confirmed, the provisional row is removed by identity and the
        // earlier selection restored, which selectRow skips if it was -1.
        if (!dialog.isConfirmed()) {
            targets.remove(target);
            tableModel.fireTableRowsDeleted(row, row);
            selectRow(oldRow);
        }

        table.requestFocus();
    }

    final void editSelectedTarget() {
        // Edits in place: the dialog panels receive the working target object itself; with no
        // selection nothing happens.
        int row = table.getSelectedRow();

        if (row >= 0) {
            HyperTarget target = (HyperTarget) targets.get(row);
            TabbedDialog dialog = createTargetDialog(target, false);
            dialog.completeClose(false);
            table.requestFocus();
        }
    }

    private TabbedDialog createTargetDialog(HyperTarget target, boolean append) {

        TemplateFrame frame = getApp();
        // Three tabs for one target: description, enabling condition and target settings, the last
        // one selected when append is true.
        TabbedDialog dialog = new TabbedDialog(frame, "Hypertext Target");

        dialog.addTab(new DescriptionPanel(frame, target));
        dialog.addTab(new EnablingPanel(frame, target, context));
        dialog.addTabSelected(new TargetSettingsPanel(this, target, append), append);

        // The panel listens to the dialog; in actionPerformed a BaseDialog source refreshes the
        // selected row and marks the list changed.
        dialog.addDialogListener((ActionListener) this);
        dialog.setDialogTitle(dialog.getTitle());

        int dialogWidth = 500;
        int dialogHeight = 500;
        int fullWidth = 750;
        int fullHeight = 650;

        dialog.applyLayout(dialogWidth, dialogHeight, fullWidth, fullHeight);
        return dialog;
    }

    // ===========================================================================================

    private static void appendTargetText(StringBuffer buf, HyperTarget target) {

        // Writes the target as a findHyperTarget call over an Array of its key patterns; with keys
        // contextElement.id and "detail" the text is findHyperTarget ( then Array ( then both
        // patterns on separate lines, each passed to indentLines with pad 4 and joined by a comma,
        // then the two closing brackets.
        HyperKey[] keys = target.getKeys();

        int pad = 4;

        buf.append("findHyperTarget (\n  Array (\n");

        for (int i = 0; i < keys.length; i++) {
            // Comma-newline goes only between keys, so a single key gets no separator.
            if (i > 0) {
                buf.append(",\n");
            }
            HyperKey key = keys[i];
            String expr = key.keyExpression.getPattern();
            StringUtil.indentLines(buf, expr, pad);
        }

        buf.append("\n  )\n)\n");
    }

    private void pasteTargets() {
        // Nothing is pasted unless app.confirmAddedValues returns true.
        if (!app.confirmAddedValues()) {
            return;
        }

        int[] rows = table.getSelectedRows();
        // Inserts after the last selected row, or at the end without a selection: with rows 2 and
        // 5 selected, row is 5 and start 6; with no selection and four targets, row is 3 and start
        // 4.
        int row = (rows.length > 0) ? rows[rows.length - 1] : targets.size() - 1;
        int start = row + 1;

        Vector itemList = app.getClipboard().filterByClasses(acceptedTypes);

        for (int i = 0; i < itemList.size(); i++) {
            HyperTarget target;
            Object obj = itemList.get(i);

            if (obj instanceof HyperTarget) {
                target = (HyperTarget) obj;
                // Pre-incrementing inserts each item right after the previous one, keeping
                // clipboard order: three items after row 5 land at 6, 7 and 8.
                targets.add(++row, target.clone());

            } else {
                // Anything else the filter returned is a Hyperlink; its cloned keys form a new
                // target, and a link with null children is skipped without advancing row.
                Hyperlink link = (Hyperlink) obj;
                HyperKey[] linkKeys = link.getChildren();

                if (linkKeys != null) {
                    target = new HyperTarget();
                    target.setTargets(HyperKey.cloneAll(linkKeys));

                    targets.add(++row, target);
                } else {
                    continue;
                }
            }

            tableModel.fireTableRowsInserted(row, row);
            updateRowHeight(row);
        }

        // row passes start only when something was inserted, so an empty or fully skipped paste
        // leaves the selection alone; otherwise every pasted row is selected, 6 to 8 in the
        // example.
        if (row >= start) {
            table.setRowSelectionInterval(start, row);
            scrollToRow(start);
        }
        table.requestFocus();
        modified = true;
    }

    private void replaceTarget() {
        String msg = "Replace HyperTarget?";
        String title = "Confirmation";
        int type = JOptionPane.YES_NO_OPTION;
        int icon = JOptionPane.QUESTION_MESSAGE;

        if (JOptionPane.showConfirmDialog(this, msg, title, type, icon) != JOptionPane.YES_OPTION) {
            return;
        }

        if (!app.confirmAddedValues()) {
            return;
        }

        // Expects one selected row, which the table popup requires before enabling Replace.
        int start = table.getSelectedRow();
        int row = start;

        // Only HyperTargets are taken here. The first overwrites the selected row and the rest
        // follow it: with row 2 selected and three clipboard targets, row 2 is replaced, rows 3
        // and 4 are inserted and 2 to 4 end up selected.
        Vector itemList = app.getClipboard().filterByClass(IconPaths.HYPER_TARGET);
        HyperTarget target;

        for (int i = 0; i < itemList.size(); i++) {
            target = (HyperTarget) itemList.get(i);

            if (i == 0) {
                targets.set(start, target.clone());
                tableModel.fireTableRowsUpdated(start, start);
                updateRowHeight(start);

            } else {
                targets.add(++row, target.clone());
                tableModel.fireTableRowsInserted(row, row);
                updateRowHeight(row);
            }
        }

        table.setRowSelectionInterval(start, row);
        scrollToRow(start);
        table.requestFocus();
        modified = true;
    }

    private void deleteSelected() {

        // The selected targets are collected before the dialog so removal can go by identity
        // rather than by indices that shift as rows disappear.
        int[] rows = table.getSelectedRows();
        Vector itemList = new Vector();

        HyperTarget target;

        for (int row : rows) {
            target = (HyperTarget) targets.get(row);
            itemList.add(target);
        }

        String msg = "Delete HyperTarget?";
        String title = "Confirmation";

        // One row gets a short question; several fill %1% with the count, for example 3
        // HyperTargets will be deleted.
        if (rows.length == 1) {
            msg = "Delete HyperTarget?";
        } else {
            msg = "%1% HyperTargets will be deleted !" +
                "\n\nWould you like to continue?";
            msg = StringUtil.format(msg, String.valueOf(rows.length));
        }

        int type = JOptionPane.YES_NO_OPTION;
        int icon = JOptionPane.QUESTION_MESSAGE;

        if (JOptionPane.showConfirmDialog(this, msg, title, type, icon) != JOptionPane.YES_OPTION) {
            return;
        }

        Vector indices = MathUtil.toIntegerVector(rows);
        // Indices are sorted ascending and read from the end, so one delete event is fired per
        // removed target, starting with the highest selected index.
        Collections.sort(indices);

        int index = indices.size();
        Enumeration e = itemList.elements();

        while (e.hasMoreElements()) {
            target = (HyperTarget) e.nextElement();
            targets.remove(target);

            index--;
            int row = ((Integer) indices.get(index)).intValue();
            tableModel.fireTableRowsDeleted(row, row);
        }

        modified = true;
    }

    private void moveTarget(int old, int row) {
        // Callers pass the selected row and its neighbour above or below; both rows are redrawn
        // and re-measured because their heights may differ, and the moved target stays selected.
        MathUtil.swap(targets, old, row);

        tableModel.fireTableRowsUpdated(old, old);
        updateRowHeight(old);

        tableModel.fireTableRowsUpdated(row, row);
        updateRowHeight(row);

        selectRow(row);
        table.requestFocus();

        modified = true;
    }

    // ===========================================================================================

    @Override
    public final void actionPerformed(ActionEvent event) {

        Object source = event.getSource();

        // Dialog events come first: the selected target was edited, so its row is redrawn,
        // re-measured and the list marked changed.
        if (source instanceof BaseDialog) {
            int row = table.getSelectedRow();
            tableModel.fireTableRowsUpdated(row, row);
            updateRowHeight(row);

            modified = true;
            return;
        }

        String command = event.getActionCommand();

        if (source == newButton) {
            // Opens the pattern menu above the button by offsetting y by the menu's preferred
            // height.
            SwingUtils.showPopupWithinScreen(popup, newButton, 0, -popup.getPreferredSize().height);
            return;
        }

        HyperTarget target;

        // Disabled comes from the table popup's check item, enabled only with one selected row; it
        // flips the flag on the working target.
        if (command == "Disabled") {
            int row = table.getSelectedRow();

            target = (HyperTarget) targets.get(row);
            boolean disabled = !target.isDisabled();
            target.setDisabled(disabled);

            tableModel.fireTableRowsUpdated(row, row);
            modified = true;
            return;
        }

        // From here each action is reachable from a button, matched by source, or from a popup
        // item, matched by its action command.
        if (source == editButton || command == "Edit...") {
            editSelectedTarget();

        } else if (source == cloneButton || command == "Clone") {
            int row = table.getSelectedRow();

            if (row >= 0) {
                target = (HyperTarget) targets.get(row);
                // The clone goes directly below its original and becomes the selection.
                targets.add(++row, target.clone());
                tableModel.fireTableRowsInserted(row, row);
                updateRowHeight(row);

                selectRow(row);
                table.requestFocus();
                modified = true;
            }

        } else if (source == copyButton || command == "Copy") {
            int[] rows = table.getSelectedRows();

            ItemSelection clipboard = app.getClipboard();
            // The application clipboard is cleared and refilled with clones of the selected
            // targets, while their findHyperTarget text goes to the system clipboard through
            // SwingUtils.
            clipboard.clear();
            clipboard.setContext(app);

            StringBuffer buf = new StringBuffer();
            HyperTarget target2;

            for (int row : rows) {
                target2 = (HyperTarget) targets.get(row);
                clipboard.addItem(target2.clone());
                appendTargetText(buf, target2);
            }

            SwingUtils.copyToClipboard(buf.toString());
            // Enabled directly, since the clipboard now holds HyperTargets, one of acceptedTypes.
            pasteButton.setEnabled(true);

        } else if (source == pasteButton || command == "Paste") {
            pasteTargets();

        } else if (command == "Replace") {
            replaceTarget();

        } else if (source == deleteButton || command == "Delete") {
            deleteSelected();

        } else if (source == upButton || command == "Move Up") {
            int row = table.getSelectedRow();
            // Button states and popup items allow moves only for a single row with a neighbour on
            // that side.
            moveTarget(row, row - 1);

        } else if (source == downButton || command == "Move Down") {
            int row = table.getSelectedRow();
            moveTarget(row, row + 1);

        // pattern insertion
        } else if (command == "Generic Target...") {
            // Every pattern builds a target and passes it to insertTarget, which appends it and
            // opens its dialog.
            target = new HyperTarget();
            insertTarget(target);

        } else if (command == "Context Element's Detail...") {
            target = new HyperTarget();
            // The pattern targets use two keys: contextElement.id and a quoted string literal
            // naming the part, here detail.
            HyperKey key = new HyperKey("contextElement.id");
            HyperKey tag = new HyperKey("\"detail\"");
            target.setTargets(new HyperKey[]{key, tag});
            insertTarget(target);

        } else if (command == "Context Element's Summary...") {
            target = new HyperTarget();
            HyperKey key = new HyperKey("contextElement.id");
            HyperKey tag = new HyperKey("\"summary\"");
            target.setTargets(new HyperKey[]{key, tag});
            insertTarget(target);

        } else if (command == "Context Element's Image...") {
            target = new HyperTarget();
            HyperKey key = new HyperKey("contextElement.id");
            HyperKey tag = new HyperKey("\"image\"");
            target.setTargets(new HyperKey[]{key, tag});
            insertTarget(target);

        } else {
            // Commands not handled here go to SettingsPanel.
            super.actionPerformed(event);
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        updateButtonStates();
    }

    @Override
    public final void refresh() {
        updateButtonStates();
    }

    // ===========================================================================================

    @Override
    public final boolean hasChanged() {
        // Besides answering, this hands the working list to the document through setTargets
        // whenever modified is set.
        if (modified) {
            doc.setTargets(targets);
            return true;
        }
        return false;
    }

    @Override
    protected final void writeSettings(IntHashMap map) {
        int initialSize = targets.size();
        // Stores a new Vector of clones under key 0, the layout readSettings expects.
        Vector copyList = new Vector(initialSize);

        for (HyperTarget target : (Vector<HyperTarget>) targets) {
            target = (HyperTarget) target.clone();
            copyList.add(target);
        }
        map.put(0, copyList);
    }

    @Override
    @SuppressWarnings("unchecked")
	protected final void readSettings(IntHashMap map) {
        Vector copyList;
        int oldSize;
        int newSize;

        // The current rows are cleared with one delete event, then clones from key 0 are added one
        // row at a time so model events and row heights stay in step with the Vector.
        if ((oldSize = targets.size()) > 0) {
            targets.clear();
            tableModel.fireTableRowsDeleted(0, oldSize - 1);
            modified = true;
        }

        if ((newSize = (copyList = (Vector) map.get(0)).size()) > 0) {
            HyperTarget target;
            for (int i = 0; i < newSize; i++) {
                target = (HyperTarget) copyList.get(i);
                target = (HyperTarget) target.clone();
                targets.add(target);
                // The insert event comes before updateRowHeight, which needs the row to exist in
                // the table.
                tableModel.fireTableRowsInserted(i, i);
                updateRowHeight(i);
            }
            modified = true;
        }
    }

    @Override
    public final void resetSettings() {
        int oldSize;

        // Empties the list; modified is set only when there was something to remove.
        if ((oldSize = targets.size()) > 0) {
            targets.clear();
            tableModel.fireTableRowsDeleted(0, oldSize - 1);
            modified = true;
        }
    }

    @Override
    public final boolean hasSettings() {
        // True exactly when at least one target exists.
        if (targets.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
