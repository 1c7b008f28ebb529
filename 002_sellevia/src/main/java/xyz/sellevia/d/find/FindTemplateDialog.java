/*
 * Non-modal dialog for finding template locations by one of several search options. A selector
 * combo on the left switches a card panel holding each option's parameter panel, and each switch
 * clears the results tree and queues a ShowOptionTask that calls the option's loadItems, which
 * fills the tree through fireDoneEvent. The Show Location button follows the selected result and
 * is enabled only while the tree has a selected location. The window size, the selected option,
 * its value and the tree selection are stored in the dimension store under keys 4 to 7, and
 * restoreSelection reads them back.
 */
package xyz.sellevia.d.find;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog for finding locations in a template.
 */
public final class FindTemplateDialog
    extends BaseDialog implements TreeSelectionListener {

    public FindTemplateDialog(TemplateFrame parent) {
        super(parent, false, true);
        setTitle("Find Template Location(s)");

        // initialize fixed content

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // 1) options panel

        contentPane.add(createOptionPanel(), BorderLayout.NORTH);

        // 2) results tree

        resultsTree = new TemplateTree(this);
        // The root stays hidden so the top-level result groups appear as the first rows.
        resultsTree.setRootVisible(false);
        resultsTree.addTreeSelectionListener(this);
        // let tree resize as the dialog is enlarged
        JPanel treePanel = new JPanel(new BorderLayout(0, 4));
        treePanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 5, 5));
        treePanel.add(new JLabel("Search Results:"), BorderLayout.NORTH);
        treePanel.add(new JScrollPane(resultsTree), BorderLayout.CENTER);
        contentPane.add(treePanel, BorderLayout.CENTER);

        // 3) navigation buttons

        Box navBox = Box.createHorizontalBox();
        Insets buttonMargin = new Insets(2, 10, 2, 10);
        
        showButton = new JButton("Show Location");
        showButton.setMargin(buttonMargin);
        showButton.addActionListener(this);
        // Disabled until valueChanged reports a selected location.
        showButton.setEnabled(false);
        navBox.add(showButton);
        
        navBox.add(Box.createHorizontalStrut(8));
        
        closeButton = new JButton("Close");
        closeButton.setMargin(buttonMargin);
        closeButton.addActionListener(this);
        navBox.add(closeButton);
        JPanel navPanel = new JPanel(new FormLayout(1, 4));
        navPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 10, 7));
        navPanel.add(navBox);
        contentPane.add(navPanel, BorderLayout.SOUTH);

        // locate the dialog

        restoreSelection();
        pack();
        // Requested default size; applyLayout prefers a stored size over it.
        applySize(550, 500);
        SwingUtils.centerWindow(this);
    }

    /**
     * Field initializers run before the constructor body, so this array exists when
     * createOptionPanel builds the combo and cards; the list order sets the combo order only, as
     * cards are keyed by option ID.
     */
    private SearchOption[] searchOptions = new SearchOption[] {
        new LineSearchPanel(this, 0,
            "Line number in template file", "Line Number:"),
        new ComboOption(this, 1,
            "Use of element type", "Element Type:"),
        new ComboOption(this, 2,
            "Use of element attribute", "Attribute Name:"),
        new ComboOption(this, 4,
            "Use of function", "Function:"),
        new ComboOption(this, 5,
            "Use of property", "Property:"),
        new ComboOption(this, 7,
            "Use of stock-section", "Stock-Section Name:"),
        new ComboOption(this, 8,
            "Use of style", "Style Name:"),
        new ComboOption(this, 9,
            "Use of template parameter", "Parameter Name:"),
        new ComboOption(this, 10,
            "Use of template", "Template Name:"),
        new ComboOption(this, 3,
            "Use of element map", "Element Map ID:"),
        new ComboOption(this, 6,
            "Use of service attribute", "Service Attribute Name:"),
        new ComboOption(this, 11,
            "Use of user variable", "Variable Name:"),
        new FlagOption(this, 12,
            "All disabled components/settings"),
        new FlagOption(this, 13,
            "All hypertext links and targets"),
        new FlagOption(this, 15,
            "All specified expressions"),
        new ComboOption(this, 14,
            "All specified formatting properties", "Property Group:"),
        new ComboOption(this, 16,
            "All string constants", "String Constant:"),
        new ComboOption(this, 17,
            "All text labels and separators", "Text Label / Separator:")};

    /** Option group selector combo-box */
    JComboBox optionCombo;

    /** Switcher between the different forms of search */
    private CardLayout cardLayout;

    /** Card-stack container for the option panels */
    private JPanel cardPanel;

    /** Current option panel */
    private SearchOption currentOption = null;

    /** Hierarchical view of search results */
    private TemplateTree resultsTree;

    /** Display template location for the selected item */
    private JButton showButton;

    /** Basic button for closing the window */
    private JButton closeButton;

    /**
     * Constructs the option selector and the panels of the options.
     * @return panel with the option selection list
     */
    private JPanel createOptionPanel() {
        // 1) create option selector on top

        optionCombo = new JComboBox(searchOptions);
        optionCombo.addActionListener(this);
        // The whole option list fits in the popup without scrolling.
        optionCombo.setMaximumRowCount(searchOptions.length);
        JPanel itemPanel = new JPanel(new BorderLayout(0, 2));
        itemPanel.add(new JLabel("Search For:"), BorderLayout.NORTH);
        itemPanel.add(optionCombo, BorderLayout.CENTER);

        // 2) create card presenter

        cardLayout = new CardLayout();
        cardPanel = new JPanel();
        cardPanel.setLayout(cardLayout);
        // load all card panels in same order as in combo-box
        for (SearchOption choice : searchOptions) {
            // Each card's name is its option ID as a string, the same key actionPerformed uses
            // with cardLayout.show.
            cardPanel.add(choice.createPanel(),
                String.valueOf(choice.getOptionId()));
        }

        // 3) create content pane

        JPanel contentPanel = new JPanel(new BorderLayout(7, 0));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 6, 0, 7));
        contentPanel.add(itemPanel, BorderLayout.WEST);
        contentPanel.add(cardPanel, BorderLayout.CENTER);
        return contentPanel;
    }

    /**
     * Accesses the tree of locations found for the selected search
     * option.
     * @return location tree
     */
    final TemplateTree fireDoneEvent() {
        // Gives the options the results tree they fill with locations.
        return resultsTree;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        if ((source = event.getSource()) == optionCombo) {
            // 1) switch content of the selected option
            SearchOption selection = (SearchOption)optionCombo.getSelectedItem();
            // Before leaving an option, the current tree selection is saved as that option's
            // filter so it can be applied when the option loads again.
            if (currentOption != selection) {
                if (currentOption != null) {
                    currentOption.setFilter(
                        resultsTree.getSelectedPathIndices());
                }
                currentOption = selection;
            }                
            cardLayout.show(cardPanel,
                String.valueOf(selection.getOptionId()));

            // 2) clear old result
            resultsTree.clear();
            resultsTree.setRootVisible(false);
            // 3) asynchronously search for the result
            EventQueue.invokeLater(new ShowOptionTask(this, selection));
            return;
        }
        if (source == showButton) {
            resultsTree.showTemplateLocation();
            return;
        }
        if (source == closeButton) {
            close();
            return;
        }
        // Remaining sources go to the base dialog's handling.
        super.actionPerformed(event);
    }

    @Override
    public final void valueChanged(TreeSelectionEvent event) {
        showButton.setEnabled(resultsTree.hasSelectedLocation());
    }

    /**
     * Stores the window size and last search parameters.
     */
    @Override
    public final void saveSettings() {
        DocumentEngine store = getDimensionStore();
        Object key = getSettingsKey();
        // Keys 4 to 7 hold size, option ID, option value and tree selection; applyLayout and
        // restoreSelection read back the same keys.
        store.putValue(4, key, getSize());
        SearchOption selection = (SearchOption)optionCombo.getSelectedItem();
        store.putValue(5,
            key, MathUtil.toInteger(selection.getOptionId()));
        store.putValue(6,
            key, selection.getValue());
        store.putValue(7,
            key, resultsTree.getSelectedPathIndices());
    }

    @Override
    public final void applyLayout(int width, int height,
        int parentWidth, int parentHeight) {

        Dimension size;
        // A stored size from an earlier session takes precedence over the requested size; a
        // non-positive width or height is ignored.
        if ((size = (Dimension)getDimensionStore().getValue(4,
            getSettingsKey())) != null) {
            setSize(size);
        }
        else if (width > 0 && height > 0) {
            setSize(width, height);
        }
        // Runs in both cases so the final size fits within the parent's bounds.
        SwingUtils.fitWindowSize(this, width, height,
            parentWidth, parentHeight);
    }

    /**
     * Resumes the last search option selected in a previous session.
     */
    private void restoreSelection() {
        DocumentEngine store = getDimensionStore();
        Object key = getSettingsKey();
        Object stored;
        // check for 1) last session value
        if ((stored = store.getValue(5, key)) != null) {
            int oid = ((Integer)stored).intValue();
            for (SearchOption option : searchOptions) {
                if (option.getOptionId() == oid) {
                    option.setValue(
                        store.getValue(6, key));
                    // The stored tree selection becomes the option's filter, so its first search
                    // restores the earlier selection.
                    option.setFilter((int[])store.getValue(
                        7, key));
                    optionCombo.setSelectedItem(option);
                    return;
                }
            }
        }
        // resume original default values
        else if ((stored = store.getSelfValue(5)) != null) {
            int oid = ((Integer)stored).intValue();
            for (SearchOption option : searchOptions) {
                if (option.getOptionId() == oid) {
                    option.setValue(
                        store.getSelfValue(6));
                    optionCombo.setSelectedItem(option);
                    return;// no filter for the default selection
                }
            }
        }
    }
}
