/*
 * Modal Swing dialog for editing the ordered list of XML catalog locations stored as strings in
 * config.catalogs. The list model is built from those strings, each turned into a URL-or-file
 * object by PathUrlUtil, with the default-catalog URN replaced by the engine's own catalog object
 * and duplicates dropped. The Add, Edit, Delete, Up and Down buttons, the context menu from
 * createPopupMenu and the default-catalog check box all go through actionPerformed, which changes
 * only the model. defaultIndex tracks where the default entry sits, and OK writes the URN back at
 * that index. Cancel or closing the window leaves config untouched.
 */
package xyz.sellevia.xml;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.FileChooserDialog;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

final class CatalogListDialog implements ActionListener, ListSelectionListener {
    /**
     * Engine that supplies the default catalog path, the chooser properties and the popup-menu
     * icons.
     */
    DocumentEngine baseEngine;
    private JDialog dialog;
    private XmlSettings config;
    private String lastDirectory;
    /**
     * Package-visible so the static createPopupMenu can read the current selection and the model
     * size.
     */
    JList list;
    DefaultListModel model;
    /**
     * Model position of the default catalog entry, or -1 when it is absent; must be kept current
     * after every model change because OK writes the URN at this index.
     */
    int defaultIndex = -1;
    /**
     * Object form of the engine's catalog path, which stands for the URN in the list; when null
     * the check box is disabled.
     */
    private Object defaultEntry;
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;
    private JButton upButton;
    private JButton downButton;
    private JCheckBox defaultCheckBox;
    private JButton okButton;
    private JButton cancelButton;

    CatalogListDialog(Window parent, XmlSettings config, String curDirectory,
                            DocumentEngine engine) {
        this.baseEngine = engine;
        // The parent must be a Frame or a Dialog; any other Window subclass makes the cast throw
        // ClassCastException.
        dialog = parent instanceof Frame ? new JDialog((Frame) parent, true)
                : new JDialog((Dialog) parent, true);
        dialog.setTitle("OASIS XML Catalog File(s)");
        this.config = config;
        this.lastDirectory = curDirectory;
        // Computed before createList runs, because createList substitutes this object for the URN
        // entry.
        defaultEntry = PathUrlUtil.toUrlOrFileObject(engine.getXmlCatalogPath());

        // build the layout's structure.
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(SwingUtils
                .createBlankBorder(), BorderFactory.createEmptyBorder(4, 4, 5,
                4)));

        // createList sets defaultIndex, so it has to run before the check box reads that index.
        mainPanel.add(new JScrollPane(createList()), "Center");

        JPanel tmpPanel = new JPanel(new BorderLayout(2, 0));
        tmpPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 1, 1));
        tmpPanel.add(createButtonPanel(), "Center");

        defaultCheckBox = new JCheckBox("Include default XML catalog");
        defaultCheckBox.setMargin(new Insets(0, 0, 0, 0));
        defaultCheckBox.addActionListener(this);
        // The check box is enabled only when the engine's catalog path produced an object.
        defaultCheckBox.setEnabled(defaultEntry != null);
        // Starts checked only when config already listed the URN.
        defaultCheckBox.setSelected(defaultIndex >= 0);

        tmpPanel.add(defaultCheckBox, "West");
        mainPanel.add(tmpPanel, "South");

        // An empty model fires no selection event, so the buttons are updated directly; otherwise
        // selecting row 0 reaches updateButtons through valueChanged.
        if (model.isEmpty())
            updateButtons();
        else
            list.setSelectedIndex(0);

        contentPane.add(mainPanel, "Center");

        // Build buttons panel
        tmpPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        tmpPanel.setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 2));

        okButton = new JButton("OK");
        okButton.addActionListener(this);
        tmpPanel.add(okButton);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        tmpPanel.add(cancelButton);

        SwingUtils.equalizePairWidths(okButton, cancelButton);
        dialog.getRootPane().setDefaultButton(okButton);

        contentPane.add(tmpPanel, "South");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        SwingUtils.installEnterHandlers(dialog.getContentPane());
        SwingUtils.bindEscapeKey(dialog);

        dialog.pack();
        // Width is clamped to 480..700 and the height kept; a packed width of 350 becomes 480, and
        // 900 becomes 700.
        dialog.setSize(Math.min(Math.max(dialog.getWidth(), 480), 700), dialog.getHeight());
        SwingUtils.centerWindow((Window) dialog);
    }

    final void show() {
        dialog.show();
    }

    // build list component
    private JList createList() {
        model = new DefaultListModel();
        // Entries are read as Strings; a non-String element would fail the cast.
        List entries = config.catalogs;
        String entryText;
        for (int i = 0; i < entries.size(); i++) {
            entryText = (String) entries.get(i);

            Object object = null;
            if (entryText.equalsIgnoreCase("urn:sellevia-xyz:xml:defaultcatalog")) {
                object = defaultEntry;
                // If the default object is already in the model, for example because its path was
                // also listed explicitly, that index is reused; otherwise it is the index it is
                // about to be appended at. For ["a.xml", URN], defaultIndex is 1.
                defaultIndex = model.contains(object) ? model.indexOf(object) : model.size();
            } else
                object = PathUrlUtil.toUrlOrFileObject(entryText);

            // Only the first occurrence of an entry is kept, so later duplicates are dropped
            // silently.
            if (!model.contains(object))
                model.addElement(object);
        }

        list = new JList(model);
        SwingUtils.setPlainFont(list);
        list.setCellRenderer(new ListItemRenderer(this));
        list.addListSelectionListener(this);
        list.addMouseListener(new ListMouseHandler(this));

        // Visible height is clamped to 4..20 rows; 2 entries show 4 rows, and 30 entries show 20
        // rows plus a scrollbar.
        int rowCount = model.getSize();
        if (rowCount < 4)
            rowCount = 4;
        if (rowCount > 20)
            rowCount = 20;
        list.setVisibleRowCount(rowCount);
        return list;
    }

    private void updateDefaultCheckBox() {
        // Re-derives the index by searching the model, so it stays correct after inserts, removals
        // and swaps; the null guard allows a call before the check box exists.
        defaultIndex = model.indexOf(defaultEntry);
        if (defaultCheckBox != null)
            defaultCheckBox.setSelected(defaultIndex >= 0);
    }

    // build buttons' panel
    private JPanel createButtonPanel() {
        addButton = new JButton("Add...");
        addButton.setMnemonic('a');
        editButton = new JButton("Edit...");
        editButton.setMnemonic('e');
        deleteButton = new JButton("Delete");
        deleteButton.setMnemonic('d');
        upButton = new JButton("Up");
        upButton.setMnemonic('u');
        downButton = new JButton("Down");
        downButton.setMnemonic('o');

        JButton[] btnArray = new JButton[] { addButton, editButton,
                deleteButton, upButton, downButton };
        Font font = btnArray[0].getFont();
        // The row buttons use a font one point smaller than the default button font.
        font = font.deriveFont(font.getSize() - 1f);
        Insets margins = new Insets(1, 7, 1, 7);

        Box buttonBox = Box.createHorizontalBox();
        for (int i = 0; i < btnArray.length; i++) {
            JButton btn = btnArray[i];
            btn.setFont(font);
            btn.setMargin(margins);
            btn.addActionListener(this);
            if (i > 0)
                buttonBox.add(Box.createHorizontalStrut(5));
            buttonBox.add(btn);
        }

        JPanel resultPanel = new JPanel(new FormLayout(1, 4));
        resultPanel.add(buttonBox);

        return resultPanel;
    }

    /**
     * Delete needs any selection; Edit, Up and Down need exactly one selected row, with Up off on
     * the first row and Down off on the last.
     */
    private void updateButtons() {
        int[] indices = list.getSelectedIndices();
        deleteButton.setEnabled(indices.length > 0);
        if (indices.length == 1) {
            editButton.setEnabled(true);
            int index = list.getSelectedIndex();
            upButton.setEnabled(index > 0);
            downButton.setEnabled(index < (model.size() - 1));
        } else {
            editButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
    }

    /**
     * Returns null when the chooser is cancelled; on approval it records the chosen directory for
     * the next call and maps a chosen URN to defaultEntry.
     */
    private Object chooseFile(String title, Object selection) {
        SwingUtils.setWaitCursor(dialog);

        FileChooserDialog fileChooser = new FileChooserDialog(dialog,
                baseEngine.getGeneratorProperties());
        fileChooser.setTitle(title);
        fileChooser.setHeader("Choose XML Catalog File");
        fileChooser.setFilter(PathUrlUtil.newPathSpec("xml", StringUtil
                .format("XML Files (*.%1%)", "xml")));
        fileChooser.setDirectory(lastDirectory);
        if (selection != null)
            fileChooser.setSelection(selection);
        fileChooser.show();

        Object result = null;
        if (fileChooser.isApproved()) {
            lastDirectory = fileChooser.getSelectedPath();
            result = fileChooser.getSelectedValue();
            if (result.equals("urn:sellevia-xyz:xml:defaultcatalog"))
                result = defaultEntry;
        }
        return result;
    }

    /**
     * Called only with a single selected row. The edited value is appended at the end unless it
     * already exists, so [a,b,c] with b edited to d becomes [a,c,d]; if d were already present, b
     * is removed and d's row is selected.
     */
    final void editSelected() {
        int index = list.getSelectedIndex();
        Object object = index >= 0 ? model.get(index) : null;
        Object editedObject = chooseFile("Edit XML Catalog Location", object);
        if (editedObject != null) {
            // The old entry is removed before the duplicate check, so choosing the same value
            // again moves it to the end instead of dropping it.
            model.remove(index);
            if (!model.contains(editedObject))
                model.addElement(editedObject);
            // Removal and appending shift positions, so defaultIndex must be recomputed before OK
            // can use it.
            updateDefaultCheckBox();
            index = model.indexOf(editedObject);
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            list.requestFocus();
        }
    }

    // swap entries between two indices in the list
    private void swapEntries(int index0, int index1) {
        // model.set returns the element it replaced, so one statement swaps both rows; for
        // index0=2 and index1=1, element 2 goes to row 1 and the old row 1 goes to row 2.
        model.set(index0, model.set(index1, model.get(index0)));
        updateDefaultCheckBox();
        // The selection follows the moved entry, so repeated Up or Down keeps moving the same
        // item.
        list.setSelectedIndex(index1);
        list.ensureIndexIsVisible(index1);
        list.requestFocus();
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String command = e.getActionCommand();
        // Buttons are matched by source and popup menu items by their action command; both lead to
        // the same branch.
        if ((source == addButton) || (command == "Add...")) {
            // initially add item at the end
            int selectedIndex = list.getSelectedIndex();
            int index = model.size();
            // A null placeholder row is added and selected so the user sees where the new entry
            // will go while the chooser is open.
            model.addElement(null);
            updateDefaultCheckBox();
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            list.requestFocus();

            // ask user to assign corresponding object value
            Object object = chooseFile("Add XML Catalog", null);

            if (object != null) {
                // check if this object already exists
                int i = model.indexOf(object);
                if (i >= 0) { // existing entry
                    model.remove(index);
                    index = i;
                }
                // if not existing then keep the new entry
                else
                    model.set(index, object);
            } else {
                // On cancel the placeholder is removed and the previous selection is restored.
                model.remove(index);
                index = selectedIndex;
            }

            updateDefaultCheckBox();
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            list.requestFocus();
        } else if ((source == editButton) || (command == "Edit...")) {
            editSelected();
        } else if ((source == deleteButton) || (command == "Delete")) {
            // remove selected item(s)
            final int MAX_FILES_LISTED = 20;
            int[] indices = list.getSelectedIndices();
            // create message text
            StringBuffer msg = new StringBuffer();
            StringUtil.appendFormat(msg, "%1% file location(s) will be deleted from the list:\n",
                    String.valueOf(indices.length));
            Object object;
            for (int i = 0; i < indices.length; i++) {
                msg.append('\n');
                // At most 20 locations are named in the prompt; from the 21st on, a single
                // ellipsis line ends the list.
                if (i >= MAX_FILES_LISTED) {
                    msg.append(". . .");
                    break;
                }

                object = model.get(indices[i]);
                msg.append('"').append(object.toString()).append('"');
            }
            msg.append("\n\nWould you like to continue?");

            if (JOptionPane.showConfirmDialog(dialog, msg.toString(),
                    "Deleting XML Catalog File(s)",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                // remove selected entries, last first so the indices stay valid
                for (int i = indices.length - 1; i >= 0; i--)
                    model.remove(indices[i]);

                // Try to reset list's position back to
                // the first entry in the removal block
                updateDefaultCheckBox();
                // Selection goes back to the first removed position, clamped to the new end;
                // deleting rows 3 and 4 of 5 selects row 2, and emptying the list selects nothing.
                int index = indices[0];
                if (index >= model.size())
                    index = model.size() - 1;
                if (index >= 0) {
                    list.setSelectedIndex(index);
                    list.ensureIndexIsVisible(index);
                    list.requestFocus();
                }
            }
        } else if ((source == upButton) || (command == "Move Up")) {
            // Up is enabled only when the index is above 0, so index - 1 is a valid row; Down
            // likewise keeps index + 1 in range.
            int index = list.getSelectedIndex();
            swapEntries(index, index - 1);
        } else if ((source == downButton) || (command == "Move Down")) {
            int index = list.getSelectedIndex();
            swapEntries(index, index + 1);
        } else if (source == okButton) {
            // copy data back to configuration object
            List entries = config.catalogs;
            // The config list is rebuilt in model order; only the row at defaultIndex is written
            // as the URN and every other row as its toString form.
            entries.clear();
            for (int i = 0; i < model.size(); i++)
                entries.add(i == defaultIndex ? "urn:sellevia-xyz:xml:defaultcatalog"
                        : model.get(i).toString());
            dialog.dispose();
        } else if (source == cancelButton) {
            dialog.dispose();
        } else if (source == defaultCheckBox) {
            // Default XML catalog button support
            int index = -1;
            // Checking inserts the default entry at the top unless it is already present;
            // unchecking removes it wherever it sits.
            if (defaultCheckBox.isSelected()) {
                if (defaultIndex < 0) {
                    // add default value to the top of list
                    model.add(0, defaultEntry);
                    // Inserting at row 0 shifts every other row down by one, so the default entry
                    // is now at 0.
                    defaultIndex = index = 0;
                }
            } else if (defaultIndex >= 0) {
                index = defaultIndex;
                // remove default value from places
                model.remove(defaultIndex);
                defaultIndex = -1;
            }

            // reset list's position back to the default value
            if (index >= 0) {
                // After the last row is removed, its old index is past the end, so the selection
                // is moved back by one.
                if (index >= model.size())
                    index = model.size() - 1;
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
                list.requestFocus();
            }
        }
    }

    // handles list item/button availability
    @Override
    public final void valueChanged(ListSelectionEvent event) {
        // Keeps the button states in step with each selection change, including the changes made
        // by the code itself.
        updateButtons();
    }

    // build the list's context menu
    static JPopupMenu createPopupMenu(CatalogListDialog owner) {
        // Menu state is computed from the owner's selection at the moment the menu is built; each
        // item's command string matches a branch in actionPerformed.
        int[] indices = owner.list.getSelectedIndices();
        boolean single = indices.length == 1;
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem("Add...");
        item.setActionCommand("Add...");
        item.addActionListener(owner);
        menu.add(item);

        item = new JMenuItem("Edit...");
        item.setActionCommand("Edit...");
        item.addActionListener(owner);
        item.setEnabled(single);
        menu.add(item);

        menu.addSeparator();

        ButtonFactory properties = owner.baseEngine.getGeneratorProperties();

        item = new JMenuItem("Move Up", properties.getIcon("xyz/sellevia/icons/move_up.gif"));
        item.setActionCommand("Move Up");
        item.addActionListener(owner);
        // The && short-circuit means indices[0] is read only when exactly one row is selected, so
        // an empty selection is never indexed.
        item.setEnabled(single && indices[0] > 0);
        menu.add(item);

        item = new JMenuItem("Move Down", properties.getIcon("xyz/sellevia/icons/move_down.gif"));
        item.setActionCommand("Move Down");
        item.addActionListener(owner);
        item.setEnabled(single && indices[0] < owner.model.size() - 1);
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem("Delete");
        item.setActionCommand("Delete");
        item.addActionListener(owner);
        item.setEnabled(indices.length > 0);
        menu.add(item);

        return menu;
    }
}
