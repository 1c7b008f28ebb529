/*
 * Handles mouse input on the targets table: a right press selects the row under the pointer, the
 * platform's popup trigger opens a context menu built afresh from the current selection and
 * clipboard, and a left double-click edits the selected target. Each menu item reports to the
 * panel's actionPerformed through its action command.
 */
package xyz.sellevia.ui.target;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.util.SwingUtils;

/**
 * Mouse listener for the "HyperTargets" panel's main table.
 *
 */
final class TargetMouseListener extends MouseAdapter {

    private HyperTargetPanel panel;

    TargetMouseListener(HyperTargetPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // select menu-invoking row
        if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) {
            Point point = event.getPoint();
            int mouseRow = panel.table.rowAtPoint(point);
            // An already selected row keeps the whole multi-row selection, so the menu then acts
            // on all selected rows; a press outside any row changes nothing.
            if (mouseRow >= 0 && !panel.table.isRowSelected(mouseRow)) {
                panel.table.setRowSelectionInterval(mouseRow, mouseRow);
            }
        }
        // The popup trigger comes with the press on some platforms and with the release on others,
        // so both handlers test it.
        maybeShowPopup(event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        maybeShowPopup(event);
    }

    private void maybeShowPopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            int row = panel.table.getSelectedRow();
            // No menu opens without a selection, which is why Copy and Delete below carry no
            // enabled check.
            if (row >= 0) {
                panel.table.requestFocus();
                JPopupMenu popup = createPopupMenu(panel);
                Component comp = event.getComponent();
                SwingUtils.showPopupWithinScreen(popup, comp, event.getX(), event.getY());
            }
        }
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // edit selected element for any double-click
        if (SwingUtilities.isLeftMouseButton(event)) {
            // Any left click with a count above one edits; editSelectedTarget does nothing without
            // a selected row.
            if (event.getClickCount() > 1) {
                panel.editSelectedTarget();
            }
        }
    }

    private static JPopupMenu createPopupMenu(HyperTargetPanel p) {

        // Computed each time the menu is built, so item states match the selection and clipboard
        // at that moment.
        boolean oneSelected = (p.table.getSelectedRowCount() == 1);
        boolean containsAccepted;

        // Only HyperTargets count here, unlike the panel's Paste button, which also accepts
        // Hyperlinks.
        containsAccepted = p.app.getClipboard().containsInstanceOf(IconPaths.HYPER_TARGET);
        int row = p.table.getSelectedRow();

        String itemName;
        JMenuItem item;
        JMenu menu;
        JPopupMenu popup = new JPopupMenu();

        // new item
        menu = new JMenu("New");
        p.addTargetMenuItems(menu);
        popup.add(menu);

        popup.addSeparator();

        // disabled check-menu
        itemName = "Disabled";
        JCheckBoxMenuItem check = new JCheckBoxMenuItem(itemName);
        check.setActionCommand(itemName);
        check.addActionListener(p);
        // oneSelected is tested first, so the list is read only when a single row is selected.
        check.setSelected(oneSelected && ((HyperTarget) p.targets.get(row)).isDisabled());
        check.setEnabled(oneSelected);
        popup.add(check);

        // edit
        itemName = "Edit...";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        item.setEnabled(oneSelected);
        popup.add(item);

        popup.addSeparator();

        // move up
        itemName = "Move Up";
        item = new JMenuItem(itemName, p.app.config.moveUpIcon);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        // Move Up needs a row above; Move Down needs a row below, so with four targets row 3
        // disables it.
        item.setEnabled(oneSelected && row > 0);
        popup.add(item);

        // move down
        itemName = "Move Down";
        item = new JMenuItem(itemName, p.app.config.moveDownIcon);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        item.setEnabled(oneSelected && (row < p.targets.size() - 1));
        popup.add(item);

        popup.addSeparator();

        // copy
        itemName = "Copy";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        // Copy has no enabled check and acts on the whole selection.
        popup.add(item);

        // clone
        itemName = "Clone";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        item.setEnabled(oneSelected);
        popup.add(item);

        // paste
        itemName = "Paste";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        item.setEnabled(containsAccepted);
        popup.add(item);

        // replace
        itemName = "Replace";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        // Replace needs a clipboard target and exactly one row to overwrite.
        item.setEnabled(containsAccepted && oneSelected);
        popup.add(item);

        popup.addSeparator();

        // delete
        itemName = "Delete";
        item = new JMenuItem(itemName);
        item.setActionCommand(itemName);
        item.addActionListener(p);
        popup.add(item);

        return popup;
    }
}
