/*
 * Edits a working clone of a template frame's style sheet through a sorted style list, a button
 * column, a popup menu and a default-style combo. Buttons, popup items and the combo all route to
 * actionPerformed, which dispatches new, edit, copy, clone, paste, delete, usage and default-style
 * actions. Each branch that changes the working sheet ends in fireChanged, which sets modified and
 * notifies the single change listener. applyChanges stores the sheet on the template only when
 * modified is set. During clone, paste and delete the updating flag keeps refreshUsage idle, and
 * scheduleRefresh queues at most one RefreshTask while refreshPending stays true.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.IconListCellRenderer;
import xyz.sellevia.d.find.LocationDialog;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.VerticalStackLayout;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class StyleManagerPanel extends JPanel implements ActionListener, ListSelectionListener {

    /**
     * Package-visible so StyleListMouseHandler can query its clipboard.
     */
    TemplateFrame document;
    private StyleSheet styles;
    /**
     * Set by fireChanged and cleared by applyChanges; it decides whether applyChanges writes the
     * sheet back.
     */
    boolean modified = false;
    private ChangeListener changeListener = null;


    /**
     * Package-visible; the mouse handler reads and sets its selection directly.
     */
    JList styleList;
    private DefaultListModel listModel;

    private JButton newButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton cloneButton;
    private JButton pasteButton;
    private JButton deleteButton;
    private JPanel buttonPanel;

    private JComboBox defaultStyleCombo;

    /**
     * Created lazily by the first showUsage and then reused, so it stays null until usage is first
     * shown.
     */
    LocationDialog usageDialog = null;
    /**
     * True while clone, paste or delete rebuild the list, so refreshUsage ignores the intermediate
     * selection events; each resets it before calling scheduleRefresh.
     */
    private boolean updating = false;
    /**
     * While true, scheduleRefresh queues nothing more.
     */
    boolean refreshPending = false;


    StyleManagerPanel(TemplateFrame f, int listRows) {
        document = f;
        // Working on a clone keeps every edit inside the panel until applyChanges hands this sheet
        // to the template.
        styles = (StyleSheet) f.getStyleSheet().clone();
        setLayout(new BorderLayout());

        // build style list
        int rows = listRows;
        listModel = new DefaultListModel();
        styleList = new JList(listModel);
        SwingUtils.setPlainFont(styleList);

        styleList.setCellRenderer(new IconListCellRenderer(document, styleList));
        styleList.addListSelectionListener(this);
        styleList.addMouseListener(new StyleListMouseHandler(this));
        styleList.addKeyListener(new ListKeyHandler(this));

        // A non-positive listRows sizes the list from the style count plus one, clamped to 15..30.
        // For example, 40 styles give 41 rows, clamped to 30, and 3 styles give 4 rows, raised to
        // 15.
        if (rows <= 0) {
            rows = styles.size() + 1;
            if (rows < 15) rows = 15;
            if (rows > 30) rows = 30;
        }
        styleList.setVisibleRowCount(rows);
        reloadStyleList();

        // assemble list and button panel
        JPanel p0 = new JPanel(new BorderLayout(5, 0));
        p0.add(new JScrollPane(styleList), BorderLayout.CENTER);
        p0.add(buildButtonPanel(), BorderLayout.EAST);

        add(p0, BorderLayout.CENTER);


        // build and add combo-panel
        defaultStyleCombo = new JComboBox();
        defaultStyleCombo.setRenderer(new IconListCellRenderer(document, defaultStyleCombo));
        reloadDefaultCombo();

        p0 = new JPanel(new BorderLayout(8, 0));
        p0.add(new JLabel("Default Style:"), BorderLayout.WEST);
        p0.add(defaultStyleCombo, BorderLayout.CENTER);

        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBorder(BorderFactory.createEmptyBorder(7, 1, 5, 5));
        p1.add(p0, BorderLayout.CENTER);
        // The strut is as wide as the button column, so the combo ends where the list ends instead
        // of running under the buttons.
        p1.add(Box.createHorizontalStrut(buttonPanel.getPreferredSize().width), BorderLayout.EAST);

        add(p1, BorderLayout.SOUTH);


        // reapply the style selection
        int index = f.activeIndex;
        if (index < 0 || index >= styles.size()) index = 0;
        styleList.setSelectedIndex(index);
        ComponentUtil.scrollIndexToVisibleLater(styleList, index);

        updateButtonStates();
    }


    final StyleSheet getStyles() {
        return styles;
    }


    /**
     * Rebuilds the list and combo from the current working sheet, selects row 0 and counts as a
     * change, so the next applyChanges stores the sheet.
     */
    final void refresh() {
        reloadStyleList();
        reloadDefaultCombo();
        styleList.setSelectedIndex(0);
        styleList.requestFocus();
        fireChanged();
    }


    private void reloadStyleList() {
        listModel.clear();
        // List rows follow getSortedStyles(true) order, so row indices are only valid until the
        // next reload.
        for (Style st : (List<Style>) styles.getSortedStyles(true))
            listModel.addElement(st);
    }

    private JPanel buildButtonPanel() {
        newButton = new JButton("New...");
        editButton = new JButton("Edit...");
        copyButton = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");

        JButton[] arr = { newButton, editButton, copyButton, cloneButton, pasteButton, deleteButton };

        // build button bag
        Insets m = new Insets(2, 8, 2, 8);
        Box vBox = Box.createVerticalBox();
        // The bound 6 matches arr's length; struts go only between buttons, giving 5 gaps.
        for (int i = 0; i < 6; i++) {
            JButton b = arr[i];
            b.setMargin(m);
            b.addActionListener(this);
            if (i > 0) vBox.add(Box.createVerticalStrut(5));
            vBox.add(b);
        }

        // Equalizing runs after the margins are set, so the widths include them.
        SwingUtils.equalizeComponentWidths(arr);

        buttonPanel = new JPanel(new VerticalStackLayout());
        buttonPanel.add(vBox);
        return buttonPanel;
    }

    /**
     * These rules match the popup menu: Copy and Delete need at least one selected style, Edit and
     * Clone exactly one, and Paste depends only on the clipboard.
     */
    private void updateButtonStates() {
        int count = styleList.getSelectedIndices().length;
        boolean b0 = count > 0;         // at least one
        copyButton.setEnabled(b0);
        deleteButton.setEnabled(b0);

        b0 = count == 1;                // exactly one
        cloneButton.setEnabled(b0);
        editButton.setEnabled(b0);

        b0 = document.getClipboard().containsInstanceOf(Style.styleClass);
        pasteButton.setEnabled(b0);
    }


    /**
     * The style is added and selected before the editor opens, so it is visible while being
     * edited. If the dialog is not accepted, it is removed again and the earlier selection
     * restored. Passing null creates a new Style(0).
     */
    public final void addStyle(Style st) {
        hideUsage();

        Object focusOn = styleList.getSelectedValue();
        if (st == null) st = new Style(0);
        styles.addStyle(st);
        reloadStyleList();
        styleList.setSelectedValue(st, true);

        StyleEditDialog dialog = new StyleEditDialog(this, st);
        dialog.open(true);
        if (dialog.isAccepted()) return;

        // operation canceled - remove style
        styles.removeStyle(st);
        listModel.removeElement(st);
        styleList.setSelectedValue(focusOn, true);
    }

    final void editStyle() {
        hideUsage();
        // This method changes no styles itself; updates from a StyleEditDialog source are applied
        // in actionPerformed.
        Style st = (Style) styleList.getSelectedValue();
        if (st != null) {
            StyleEditDialog dialog = new StyleEditDialog(this, st);
            dialog.open(false);
            styleList.requestFocus();
        }
    }

    final void deleteSelected() {
        // With nothing selected, delete does nothing and shows no prompt.
        if (styleList.getSelectedIndex() < 0) return;

        // compose message
        Object[] arr = styleList.getSelectedValues();
        StringBuffer buf = new StringBuffer();
        StringUtil.appendFormatted(buf, "%1% style(s) will be deleted:\n", String.valueOf(arr.length));

        for (int i = 0; i < arr.length; i++) {
            Style item = (Style) arr[i];
            // The first selected style whose isEnabled() is true aborts the whole deletion before
            // the confirmation prompt, with a message picked by getType() (0 or 1), so nothing is
            // removed.
            if (item.isEnabled()) {
                String pattern = null;
                switch (item.getType()) {
                    case 0: pattern = "Style \"%1%\" is the Default Text Style and cannot be deleted !\nTo have a different Default Text Style, please, rename this one."; break;
                    case 1: pattern = "Style \"%1%\" is selected as the Default Style.\nPlease, specify another Default Style before deleting it !"; break;
                }
                BaseDialog d = (BaseDialog) SwingUtils.getParentDialog(this);
                d.reportMessage(defaultStyleCombo, StringUtil.format(pattern, item.getName()));
                return;
            }
            // At most 20 names are listed: indices 0-19 add a quoted name, index 20 adds ". . .",
            // and later ones add nothing. For example, 25 styles show 20 names and one ellipsis
            // line.
            if (i <= 20) {
                buf.append('\n');
                if (i < 20) { buf.append('\'').append(item.getName()).append('\''); }
                else buf.append(". . .");
            }
        }
        buf.append('\n').append('\n');
        buf.append("Would you like to continue?");

        if (JOptionPane.showConfirmDialog(this, buf.toString(), "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;

        updating = true;

        // remember index of the first selected style;
        // to restore selection on the same index
        int index = listModel.indexOf(arr[0]);
        // index is taken before removal, so the selection lands on the row that followed the first
        // deleted one. Deleting rows 3 and 4 of 10 leaves 8 rows, with the former row 5 now at row
        // 3 and selected.
        for (int i = arr.length; --i >= 0;) {
            Style item = (Style) arr[i];
            styles.removeStyle(item);
            listModel.removeElement(item);
        }

        // Deleted styles may have been combo entries, so the combo is rebuilt from the reduced
        // sheet.
        reloadDefaultCombo();

        // When the deletion removed the tail of the list, the index is clamped to the new last
        // row. An emptied list gives -1, and nothing is selected.
        if (index >= listModel.size()) index = listModel.size() - 1;
        if (index >= 0) {
            styleList.setSelectedIndex(index);
            styleList.ensureIndexIsVisible(index);
        }
        styleList.requestFocus();
        fireChanged();

        updating = false;
        scheduleRefresh();
    }


    /**
     * The listener is detached while refilling, so removeAllItems, addItem and setSelectedItem
     * cannot trigger the combo branch of actionPerformed and change the default style.
     */
    private void reloadDefaultCombo() {
        defaultStyleCombo.removeActionListener(this);
        defaultStyleCombo.removeAllItems();
        // Only styles that getStylesOfType(1) returns are offered as default candidates.
        for (Style st : (List<Style>) styles.getStylesOfType(1)) defaultStyleCombo.addItem(st);
        defaultStyleCombo.setSelectedItem(styles.getDefaultParagraphStyle());
        defaultStyleCombo.addActionListener(this);
    }


    public final void setChangeListener(ChangeListener l) {
        changeListener = l;
    }

    /**
     * Only one listener is kept; setChangeListener replaces any earlier one.
     */
    private void fireChanged() {
        modified = true;
        if (changeListener != null) changeListener.stateChanged(new ChangeEvent(this));
    }


    /**
     * Swaps a style for a fresh copy only when it is both in the frame's sheet and in the list.
     * The copy replaces it in the list model and in the working sheet. Returning true tells the
     * combo branch that the combo still holds the old object and must be reloaded.
     */
    private boolean replaceStyle(Style styleToReplace) {
        int index;
        if (document.getStyleSheet().containsStyle(styleToReplace) && (index = listModel.indexOf(styleToReplace)) >= 0) {
            Style copy = new Style(styleToReplace, styleToReplace.isEnabled());
            listModel.set(index, copy);
            styles.replaceStyle(styleToReplace, copy);
            return true;
        }
        return false;
    }


    @Override
    public final void actionPerformed(final ActionEvent e) {
        Object o = e.getSource();
        String c = e.getActionCommand();


        // The edited style replaces the selected row. When the dialog returns a different object,
        // the working sheet swaps it too. The whole model is then re-sorted with Collections.sort,
        // so the entry can move, and the selection is restored by value.
        if (o instanceof StyleEditDialog) {
            int index;
            if ((index = styleList.getSelectedIndex()) >= 0) {
                Style edited = ((StyleEditDialog) o).getStyle();
                Style item = (Style) listModel.set(index, edited);
                if (edited != item) styles.replaceStyle(item, edited);

                Object selValue = styleList.getSelectedValue();

                // resort styles in the list
                JList list = styleList;
                DefaultListModel model = (DefaultListModel) list.getModel();
                Vector vec = MathUtil.toVector(model.elements());
                Collections.sort(vec);                  // sort vector
                model.clear();
                for (Object o2 : vec) model.addElement(o2);     // rebuild model
                list.setSelectedValue(selValue, true);  // restore selection

                reloadDefaultCombo();
                fireChanged();
            }
            return;
        }


        // dispatch by source or action command
        if (o == newButton || c == "New...") {
            addStyle(null);



        } else if (o == editButton || c == "Edit...") {
            editStyle();



        } else if (o == copyButton || c == "Copy") {
            Object[] selStyles = styleList.getSelectedValues();
            ItemSelection buffer = document.getClipboard();
            // The clipboard is cleared, given this frame as context and filled with clones of the
            // selected styles, not the listed objects themselves.
            buffer.clear();
            buffer.setContext(document);
            for (int i = 0; i < selStyles.length; i++)
                buffer.addItem(((Style) selStyles[i]).clone());
            // Paste is enabled at once instead of waiting for the next selection change.
            pasteButton.setEnabled(true);




        } else if (o == cloneButton || c == "Clone") {
            StyleManagerPanel self = this;
            Style selStyle = (Style) styleList.getSelectedValue();
            if (selStyle == null) return;

            self.updating = true;
            Style cloned = (Style) selStyle.clone();
            // uniqueName derives the clone's name from the source name, so the sheet gets no
            // duplicate name.
            cloned.setName(self.styles.uniqueName(selStyle.getName()));
            self.styles.addStyle(cloned);
            self.reloadStyleList();
            self.styleList.setSelectedValue(cloned, true);
            self.reloadDefaultCombo();

            self.styleList.requestFocus();
            self.fireChanged();

            self.updating = false;
            self.scheduleRefresh();
            return;




        } else if (o == pasteButton || c == "Paste") {
            final StyleManagerPanel self = this;
            // If confirmAddedValues returns false, paste stops before anything is read or changed.
            if (!self.document.confirmAddedValues()) return;

            // prepare data
            Vector data = self.document.getClipboard().filterByClass(Style.styleClass);
            final int size = data.size();

            // check styles, build warning
            int countExisting = 0;
            boolean replaceIsError = false;
            StringBuffer b = new StringBuffer();

            for (int i = 0; i < size; i++) {
                Style check = (Style) data.get(i);
                Style existing;

                // Counts clipboard styles whose names already exist, listing them with the same
                // 20-name cap as delete. replaceIsError is set when such an existing style has
                // isEnabled() true and either is a character style or is matched by a
                // non-paragraph style.
                if ((existing = self.styles.findStyle(check.getName())) != null) {
                    if (countExisting <= 20) {
                        b.append('\n');
                        if (countExisting < 20) { b.append('\'').append(existing.getName()).append('\''); }
                        else b.append(". . .");
                    }
                    countExisting ++;

                    // error check 1: default styles cannot be replaced
                    if (existing.isEnabled() && (existing.isCharStyle() || !check.isParStyle()))
                        replaceIsError = true;
                }
            }

            boolean replaceExisting = false;
            if (countExisting > 0) {
                String stylesToReplace = b.toString();
                b.setLength(0);

                if (countExisting == 1) {
                    b.append("1 style to be pasted already exists:\n");
                    b.append(stylesToReplace);
                    b.append("\n\nWould you like to replace the existing style?");
                    b.append("\n(Yes - replace, No - paste under a modified name)");

                } else {
                    StringUtil.appendFormatted(b, "%1% styles to be pasted already exist:\n", String.valueOf(countExisting));
                    b.append(stylesToReplace);
                    b.append("\n\nWould you like to replace the existing styles?");
                    b.append("\n(Yes - replace, No - paste under modified names)");
                }


                // Yes sets replaceExisting and falls through to break, unless replaceIsError stops
                // the paste. No keeps replaceExisting false so styles are pasted under unique
                // names. Cancel or closing the dialog returns with nothing changed.
                switch (JOptionPane.showConfirmDialog(self, b.toString(), "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                    case JOptionPane.YES_OPTION:
                        if (replaceIsError) {   // report error: default styles cannot be replaced
                            // Rescans to name the first offending style in the error message: type
                            // 0 always blocks, and type 1 blocks only when the incoming style is
                            // not a paragraph style.
                            for (int i = 0; i < size; i++) {
                                Style check = (Style) data.get(i), existing;
                                if ((existing = self.styles.findStyle(check.getName())) != null && existing.isEnabled()) {
                                    String message = null;
                                    switch (existing.getType()) {
                                        case 0: message = "Default character style cannot be replaced:\n'%1%'"; break;
                                        case 1: if (!check.isParStyle()) message = "Default paragraph style cannot be replaced with a character style:\n'%1%'"; break;
                                    }
                                    if (message != null) {
                                        ErrorReporter.showMessageDialog(self, StringUtil.format(message, existing.getName()), MathUtil.errorTitle());
                                        return;
                                    }
                                }
                            }
                        }
                        replaceExisting = true;
                    case JOptionPane.NO_OPTION:
                        break;
                    default:
                        return;
                }

            }

            // start paste
            self.updating = true;

            // build list of styles
            Style[] pasted = new Style[size];
            // In replace mode, each copy takes the position of the style with the same name
            // through setStyleAt, or is added when no such name exists. Otherwise it is added
            // under a unique name. pasted keeps the exact objects for lookup after the reload.
            for (int i = 0; i < size; i++) {
                Style clipboard = (Style) data.get(i);
                Style copy = (Style) clipboard.clone();

                if (replaceExisting) {
                    int index = self.styles.indexOfName(clipboard.getName());
                    if (index >= 0) self.styles.setStyleAt(index, copy);
                    else self.styles.addStyle(copy);

                } else {
                    copy.setName(self.styles.uniqueName(clipboard.getName()));
                    self.styles.addStyle(copy);
                }
                pasted[i] = copy;
            }
            self.reloadStyleList();

            // find and select all styles
            int[] selInd = new int[size];
            // indexOf looks up each pasted object in the reloaded, sorted model to find its new
            // row.
            for (int i = size; --i >= 0;) {
                Style item = pasted[i];
                int index = self.listModel.indexOf(item);
                selInd[i] = index;
            }
            self.styleList.setSelectedIndices(selInd);

            // ensure that given min-index row is visible
            int minIndex = self.styleList.getMinSelectionIndex(), maxIndex = self.styleList.getMaxSelectionIndex();
            self.styleList.addSelectionInterval(minIndex, minIndex);
            // Scrolls the span from the first to the last selected row into view.
            self.styleList.scrollRectToVisible(self.styleList.getCellBounds(minIndex, maxIndex));

            self.reloadDefaultCombo();

            self.styleList.requestFocus();
            self.fireChanged();

            self.updating = false;
            self.scheduleRefresh();







        } else if (o == deleteButton || c == "Delete") {
            deleteSelected();




        } else if (c == "Show Usage Locations") {
            // The same command both opens and closes the usage dialog, depending on whether it is
            // currently visible.
            if (isUsageShowing()) hideUsage();
            else showUsage();





        } else if (o == defaultStyleCombo) {
            Style selItem = (Style) defaultStyleCombo.getSelectedItem();
            Style defStyle = styles.getDefaultParagraphStyle();
            // Reselecting the current default, or an empty combo, returns without marking a
            // change.
            if (selItem == null || selItem == defStyle) return;

            boolean mark = false;
            // replace the former default style with a fresh copy
            if (replaceStyle(defStyle)) mark = true;
            // replace the selected style with a fresh copy
            if (replaceStyle(selItem)) mark = true;

            // remember selected style
            styles.setDefaultParagraphStyle(selItem.getName());
            // Repaints so the list reflects the new default.
            styleList.repaint();

            // The combo is reloaded only when replaceStyle swapped objects it holds.
            if (mark) reloadDefaultCombo();
            fireChanged();
        }
    }


    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Every selection change updates the buttons and queues at most one refresh.
        updateButtonStates();
        scheduleRefresh();
    }


    /**
     * The template receives the working sheet and the frame is marked modified only when something
     * changed. Clearing modified makes a repeated call store nothing.
     */
    public final void applyChanges() {
        if (modified) {
            document.getTemplate().setStyleSheet(styles);
            document.markModified();
            modified = false;
        }
        scheduleRefresh();
    }


    public final void rememberSelection() {
        // The constructor reads this index back when the panel is built again.
        document.activeIndex = styleList.getSelectedIndex();
    }


    final boolean isUsageShowing() {
        // A created but hidden dialog counts as not showing.
        return (usageDialog != null && usageDialog.isVisible());
    }

    final void showUsage() {
        // The cast assumes the panel sits inside a BaseDialog, which becomes the usage dialog's
        // parent.
        if (usageDialog == null) {
            BaseDialog parent = (BaseDialog) SwingUtils.getParentDialog(this);
            usageDialog = new LocationDialog(parent);
        }

        // update the usage dialog for the current selection
        refreshUsage();

		// if usage dialog is not opened yet, show the dialog
		if (!usageDialog.isVisible()) usageDialog.show();
	}

	final void refreshUsage() {
        // Does nothing before showUsage has created the dialog or while updating is set. With no
        // selection, the dialog is closed.
        if (usageDialog == null || updating) return;

        int selInd = styleList.getSelectedIndex();
        if (selInd < 0) {
            if (usageDialog.isVisible()) usageDialog.close();
            return;
        }
        Style selStyle = (Style) styleList.getSelectedValue();

        // The location comes from the template for the selected style, and the title names that
        // style.
        TemplateTraversal loc = document.getTemplate().createEvent(8, selStyle);
        String title = StringUtil.format("Usage of style \"%1%\"", selStyle.getName());
        usageDialog.setTitle(title);
        usageDialog.selectLocation(loc);
	}


    /**
     * A later call does nothing until refreshPending is cleared.
     */
    private void scheduleRefresh() {
        if (!refreshPending) {
            refreshPending = true;
            EventQueue.invokeLater(new RefreshTask(this));
        }
    }

    final void hideUsage() {
        // Closing happens only when the dialog exists and is visible, so calling this repeatedly
        // is harmless.
        if (usageDialog != null && usageDialog.isVisible()) usageDialog.close();
    }
}
