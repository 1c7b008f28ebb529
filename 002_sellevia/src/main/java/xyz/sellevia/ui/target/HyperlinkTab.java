package xyz.sellevia.ui.target;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.HyperLinkBase;
import xyz.sellevia.element.HyperOwner;
import xyz.sellevia.element.Hyperlink;
import xyz.sellevia.element.UrlHyperlink;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.renderer.TableCellRendererPanel;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.enabling.DescriptionPanel;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.IntHashMap;

/**
 * The "Hyperlinks" tab of an element: its hyperlinks in a table (ExpressionTableModel), each one
 * edited in a dialog with its description, its enabling and alternative options, and its link
 * keys (LinkPanel) or URL (TargetPanel). The counterpart of HyperTargetPanel for the element's
 * hyperlinks.
 */
final class HyperlinkTab extends SettingsPanel implements ListSelectionListener {

    /**
     * Owner of the real link list. It changes only when commitChanges hands over the working list.
     */
    private HyperOwner doc;

    /**
     * Set by every edit of the working list; commitChanges writes back only when this is true.
     */
    private boolean modified = false;

    /**
     * Working list of HyperLinkBase clones. ExpressionTableModel reads its rows from it by index.
     */
    Vector links;

    private ExpressionTableModel tableModel;

    JTable table;

    private TableCellRendererPanel cellRenderer;

    private JButton newLinkButton;

    private JButton newUrlButton;

    private JButton editButton;

    private JButton deleteButton;

    HyperlinkTab(TemplateFrame frame, HyperOwner doc) {
        super(frame);
        setGroup("Hyperlinks");

        this.doc = doc;
        // The context is given to the settings panels of each link dialog.
        this.context = doc.getContext();

        setLayout(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));

        add(new JScrollPane(createTable()), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        updateButtonStates();
    }

    @Override
    public final String getTabName() {
        return "03101524";
    }

    private JTable createTable() {
        // Each link is cloned, so edits stay off the document until commitChanges.
        links = new Vector();
        List linkList = doc.getLinks();
        for (HyperLinkBase link : (List<HyperLinkBase>) linkList) {
            links.add(link.clone());
        }

        tableModel = new ExpressionTableModel(this);
        table = new JTable(tableModel);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(true);

        // The model reports ValueTypes.LIST for every column, so one renderer draws all columns.
        cellRenderer = new TableCellRendererPanel();
        table.setDefaultRenderer(ValueTypes.LIST, cellRenderer);

        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setPreferredWidth(35);
        table.getColumnModel().getColumn(1).setPreferredWidth(450);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(23);

        ListSelectionModel model = table.getSelectionModel();
        model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        model.addListSelectionListener(this);

        Dimension size = table.getPreferredScrollableViewportSize();
        size.height = table.getRowHeight() * 5;
        table.setPreferredScrollableViewportSize(size);

        for (int i = 0, n = tableModel.getRowCount(); i < n; i++) {
            updateRowHeight(i);
        }
        return table;
    }

    private JPanel createButtonPanel() {
        newLinkButton = new JButton("New Link...");
        newUrlButton = new JButton("New URL...");
        editButton = new JButton("Edit...");
        deleteButton = new JButton("Delete");

        Box box = Box.createHorizontalBox();
        JButton[] buttons = {newLinkButton, newUrlButton, editButton, deleteButton};
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                box.add(Box.createHorizontalStrut(4));
            }
            buttons[i].addActionListener(this);
            box.add(buttons[i]);
        }

        JPanel panel = new JPanel(new FormLayout(1, 4));
        panel.add(box);
        return panel;
    }

    private void updateButtonStates() {
        boolean oneSelected = (table.getSelectedRowCount() == 1);
        editButton.setEnabled(oneSelected);
        deleteButton.setEnabled(oneSelected);
    }

    /**
     * Sizes the row to the preferred height of its column-1 cell.
     */
    private void updateRowHeight(int row) {
        Object value = tableModel.getValueAt(row, 1);
        Component renderer = cellRenderer.getTableCellRendererComponent(table, value, false, false, row, 1);
        table.setRowHeight(row, renderer.getPreferredSize().height);
    }

    private void selectRow(int row) {
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    /**
     * The settings tab is selected for a new link. Dialog events arrive in actionPerformed.
     */
    private TabbedDialog createLinkDialog(HyperLinkBase link, boolean append) {
        TemplateFrame frame = getApp();
        TabbedDialog dialog = new TabbedDialog(frame, "Hyperlink");

        dialog.addTab(new DescriptionPanel(frame, link));
        dialog.addTab(new AlternativeOptionPanel(frame, link, context));
        if (link instanceof Hyperlink) {
            dialog.addTabSelected(new LinkPanel(this, (Hyperlink) link, append), append);
        } else {
            dialog.addTabSelected(new TargetPanel(this, (UrlHyperlink) link, append), append);
        }

        dialog.addDialogListener(this);
        dialog.setDialogTitle(dialog.getTitle());
        dialog.applyLayout(500, 500, 750, 650);
        return dialog;
    }

    /**
     * Appends the link, selects it and opens its dialog; an unconfirmed dialog removes it again.
     */
    private void insertLink(HyperLinkBase link) {
        int oldRow = table.getSelectedRow();
        int row = links.size();

        links.add(link);
        tableModel.fireTableRowsInserted(row, row);
        updateRowHeight(row);
        selectRow(row);

        TabbedDialog dialog = createLinkDialog(link, true);
        dialog.completeClose(true);

        if (!dialog.isConfirmed()) {
            links.remove(link);
            tableModel.fireTableRowsDeleted(row, row);
            selectRow(oldRow);
        }
        table.requestFocus();
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // A link dialog was applied: its link is the selected row.
        if (source instanceof TabbedDialog) {
            int row = table.getSelectedRow();
            if (row >= 0) {
                tableModel.fireTableRowsUpdated(row, row);
                updateRowHeight(row);
            }
            modified = true;
            return;
        }

        if (source == newLinkButton) {
            insertLink(new Hyperlink());

        } else if (source == newUrlButton) {
            insertLink(new UrlHyperlink());

        } else if (source == editButton) {
            int row = table.getSelectedRow();
            if (row >= 0) {
                createLinkDialog((HyperLinkBase) links.get(row), false).completeClose(false);
                table.requestFocus();
            }

        } else if (source == deleteButton) {
            int row = table.getSelectedRow();
            if (row >= 0) {
                links.remove(row);
                tableModel.fireTableRowsDeleted(row, row);
                selectRow(Math.min(row, links.size() - 1));
                modified = true;
            }

        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent event) {
        updateButtonStates();
    }

    public final boolean hasChanged() {
        // Hands the working Vector itself to the document, and only when something changed.
        if (modified) {
            doc.setLinks(links);
            return true;
        }
        return false;
    }

    /**
     * Stores clones under key 0, so later edits in the panel don't alter the saved copy.
     */
    @Override
    protected final void writeSettings(IntHashMap map) {
        Vector copyList = new Vector(links.size());
        for (HyperLinkBase link : (Vector<HyperLinkBase>) links) {
            copyList.add(link.clone());
        }
        map.put(0, copyList);
    }

    @Override
    protected final void readSettings(IntHashMap map) {
        resetSettings();
        Vector copyList = (Vector) map.get(0);
        for (int i = 0, n = copyList.size(); i < n; i++) {
            links.add(((HyperLinkBase) copyList.get(i)).clone());
            tableModel.fireTableRowsInserted(i, i);
            updateRowHeight(i);
            modified = true;
        }
    }

    public final void resetSettings() {
        int oldSize;
        if ((oldSize = links.size()) > 0) {
            links.clear();
            tableModel.fireTableRowsDeleted(0, oldSize - 1);
            modified = true;
        }
    }

    public final boolean hasSettings() {
        return links.size() > 0;
    }
}
