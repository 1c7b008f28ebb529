/*
 * Search option whose parameter is picked from a combo box of template keys. The first loadItems
 * call builds the traversal for this option's ID and fills the combo with its matches, restoring a
 * remembered key if one is present. After that, loadItems and each combo selection send the
 * matching locations for the selected key to the dialog's results tree, narrowed by the option's
 * filter.
 */
package xyz.sellevia.d.find;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.api.template.TemplateKey;
import xyz.sellevia.util.SwingUtils;

/**
 * Search configuration based on a combo-box of template keys.
 */
public final class ComboOption
    extends SearchOption implements ActionListener {

    /**
     * Caption above the combo; the constructor always replaces this default.
     */
    private String label = "Name:";

    private JComboBox comboBox;

    ComboOption(FindTemplateDialog owner, int oid, String name,
        String label) {

        super(owner, oid, name);
        this.label = label;
    }

    @Override
    final JPanel createPanel() {
        comboBox = new JComboBox();
        comboBox.setRenderer(new OptionCellRenderer());
        comboBox.addActionListener(this);
        // At most 20 entries are shown before the list scrolls.
        comboBox.setMaximumRowCount(20);
        JPanel itemPanel = new JPanel(new BorderLayout(0, 2));
        itemPanel.add(new JLabel(label),
            BorderLayout.NORTH);
        itemPanel.add(comboBox, BorderLayout.CENTER);
        return itemPanel;
    }

    @Override
    final void loadItems() {
        if (templateSource == null) {// first load
            SwingUtils.setWaitCursor((Component)owner);
            // The traversal is assigned before items are added, because a combo box selects and
            // fires an action for the first item added to an empty model, and actionPerformed then
            // needs templateSource.
            templateSource = owner.getConfig().createEvent(optionId, (Object) null);
            if (value instanceof TemplateKey) {// last selection
                TemplateKey lastSelection = null;
                for (TemplateKey key : (Vector<TemplateKey>) templateSource.getMatches()) {
                    comboBox.addItem(key);
                    // The restored value is matched by equals against the fresh keys, and the
                    // matching instance from the list is selected.
                    if (key.equals(value)) {
                        lastSelection = key;
                    }
                }
                if (lastSelection != null) {
                    comboBox.setSelectedItem(lastSelection);
                }
            }
            else {// default form of the list
                for (TemplateKey key : (Vector<TemplateKey>) templateSource.getMatches()) {
                    comboBox.addItem(key);
                }
            }
            return;
        }
        else {
            TemplateKey selection;
            // Later calls re-run the search for the current selection; with an empty combo nothing
            // is shown.
            if ((selection = (TemplateKey)comboBox.getSelectedItem())
                != null) {
                // show the locations of the selected item
                TemplateTree results = owner.fireDoneEvent();
                results.setLocations(templateSource.matchesIterator(selection), filter);
            }
        }
    }

    @Override
    final Object getValue() {
        // Saved by the dialog as the last search parameter and passed back through setValue in the
        // next session.
        return comboBox.getSelectedItem();
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        // Ignores events from any other source.
        if ((source = event.getSource()) == comboBox) {
            TemplateKey selection;
            if ((selection = (TemplateKey)comboBox.getSelectedItem())
                != null) {
                // show the locations of the selected item
                TemplateTree results = owner.fireDoneEvent();
                results.setLocations(templateSource.matchesIterator(selection), filter);
            }
            return;
        }
    }
}
