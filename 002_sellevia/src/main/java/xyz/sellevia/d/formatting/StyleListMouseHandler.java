/*
 * Drives the style list's mouse input for the owning StyleManagerPanel, reading and changing its
 * package-visible styleList and document directly. A right-button or popup-trigger press first
 * moves the selection to the row under the cursor. Then, on whichever press or release the
 * platform reports as the popup trigger, it builds a fresh context menu each time. Every menu item
 * sends its action command to the owner's actionPerformed. A left double click opens the editor
 * through editStyle.
 */
package xyz.sellevia.d.formatting;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import xyz.sellevia.element.Style;
import xyz.sellevia.util.SwingUtils;

final class StyleListMouseHandler extends MouseAdapter {

    private StyleManagerPanel owner;



    StyleListMouseHandler(StyleManagerPanel owner) {
        this.owner = owner;
    }



    @Override
    public final void mousePressed(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
            int index = owner.styleList.locationToIndex(e.getPoint());
            // A row that is already selected keeps the whole multi-selection, so menu actions
            // apply to all selected rows. Clicking below the last row gives -1 and leaves the
            // selection alone.
            if (index >= 0 && !owner.styleList.isSelectedIndex(index))
                owner.styleList.setSelectedIndex(index);
        }
        showPopupIfTrigger(e);
    }
    
    @Override
    public final void mouseReleased(MouseEvent e) {
        showPopupIfTrigger(e);
    }

    /**
     * Runs on both press and release because platforms differ in which event carries
     * isPopupTrigger. No menu appears while nothing is selected.
     */
    private void showPopupIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger() && owner.styleList.getSelectedIndex() >= 0) {
            owner.styleList.requestFocus();
            int selectedCount = owner.styleList.getSelectedIndices().length;
            boolean only = selectedCount == 1;
            boolean any = selectedCount > 0;
            JPopupMenu menu = new JPopupMenu();
            JMenuItem item;

            (item = new JCheckBoxMenuItem("Show Usage Locations", owner.isUsageShowing())).setActionCommand("Show Usage Locations");
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
            // The command strings set on these items are the literals actionPerformed compares
            // against, so they must stay identical.
            item.addActionListener(owner);
            item.setEnabled(any);
            menu.add(item);

            // insert separator
            menu.addSeparator();

            (item = new JMenuItem("New...")).setActionCommand("New...");
            item.addActionListener(owner);
            menu.add(item);

            (item = new JMenuItem("Edit...")).setActionCommand("Edit...");
            item.addActionListener(owner);
            item.setEnabled(only);
            menu.add(item);

            menu.addSeparator();

            (item = new JMenuItem("Copy")).setActionCommand("Copy");
            item.addActionListener(owner);
            item.setEnabled(any);
            menu.add(item);

            (item = new JMenuItem("Clone")).setActionCommand("Clone");
            item.addActionListener(owner);
            item.setEnabled(only);
            menu.add(item);

            (item = new JMenuItem("Paste")).setActionCommand("Paste");
            item.addActionListener(owner);
            // Paste depends only on clipboard contents holding Style.styleClass items, not on the
            // list selection.
            boolean b = owner.document.getClipboard().containsInstanceOf(Style.styleClass);
            item.setEnabled(b);
            menu.add(item);

            menu.addSeparator();

            (item = new JMenuItem("Delete")).setActionCommand("Delete");
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            item.addActionListener(owner);
            item.setEnabled(any);
            menu.add(item);

            // show menu
            SwingUtils.showPopupWithinScreen(menu, e.getComponent(), e.getX(), e.getY());
        }
    }



    @Override
    public final void mouseClicked(MouseEvent e) {
        // A click count above 1 also covers triple clicks, each of which opens the editor.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
            owner.editStyle();
        }
    }
}
