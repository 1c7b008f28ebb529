/*
 * Lets the user open, create, rename, copy, clone, paste and delete the stock-sections of the
 * template shown by a TemplateFrame, and can show where the selected one is used in a
 * LocationDialog. The list shows a snapshot that fireDoneEvent reloads after each change, after
 * which the affected item is found again by index and reselected. Buttons, popup items,
 * StockSectionMouseAdapter and StockSectionKeyAdapter all end up in actionPerformed or in the
 * package-private methods here. Selection changes queue a RefreshTask through scheduleRefresh, and
 * suppressUpdate keeps refreshUsage idle while a multi-step edit runs.
 */
package xyz.sellevia.callsettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.StockSections;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.SectionPane;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.find.LocationDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.KeyForwardingPopupMenu;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog listing the stock-sections of a template.
 */
public final class StockSectionDialog2 extends BaseDialog implements ListSelectionListener
{
    /**
     * Taken from the frame once at construction; the list shows an array snapshot of its elements,
     * not the collection itself.
     */
    StockSections sections;
    /**
     * Package-private so the mouse and key adapters can read the selection.
     */
    JList list;
    private JPanel panel;
    private JButton openButton, newButton, renameButton, copyButton3, cloneButton, pasteButton, deleteButton;
    /**
     * Popup shown by the New... button; each entry carries its element type id under the
     * "compType" client property.
     */
    private KeyForwardingPopupMenu newMenu;

    /**
     * Created by the first showUsage call and reused after that; null until then.
     */
    LocationDialog usageDialog = null;
    /**
     * While true, refreshUsage returns without doing anything.
     */
    private boolean suppressUpdate = false;
    /**
     * Set when a RefreshTask is posted and cleared by that task, so any number of requests before
     * it runs give one refresh.
     */
    boolean refreshQueued = false;

    public StockSectionDialog2(TemplateFrame app)
    {
        super(app, true, true);
        setTitle(StringUtil.format(  "Stock-Sections of %1%", app.getTemplate().getName()) ); //NLS-1

        this.sections = app.getStockSections();

        newMenu = new KeyForwardingPopupMenu();
        ButtonFactory bf = this.app.getMessages();
        // Indices 1 through 6 of the type tables give six entries; all share the "New
        // Stock-Section" command and are told apart by their stored type id.
        for(int i = 1; i < 7; i++)
        {
            int ct = TemplateElement.ITEM_TYPE_IDS[i];
            String text = TemplateElement.TYPE_NAMES[ct] + "...";   //NLS-1
            Icon icon = bf.getIcon(IconPaths.ITEM_ICONS[i]);
            JMenuItem mi = new JMenuItem(text, icon);
            newMenu.add(mi);
            mi.putClientProperty("compType", MathUtil.toInteger(ct));
            mi.setActionCommand("New Stock-Section");   //NLS-1
            mi.addActionListener(this);
        }

        // The border nests a 3-pixel empty margin, an etched line and a 5-pixel inner gap.
        this.panel = new JPanel(new BorderLayout(6, 0));
        {
            Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
            Border etchedBorder = BorderFactory.createEtchedBorder();
            Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            panel.setBorder(BorderFactory.createCompoundBorder(outerBorder,
                BorderFactory.createCompoundBorder(etchedBorder, innerBorder)));
        }
        panel.add(this.createActionButtonPanel(), BorderLayout.EAST);

        this.list = createList();
        list.addListSelectionListener(this);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.addMouseListener(new StockSectionMouseAdapter(this));
        list.addKeyListener(new StockSectionKeyAdapter(this));
        list.setCellRenderer( new StockSectionRenderer(this.app) );
        // Data must be loaded before the current tab's section can be located and selected.
        this.fireDoneEvent();
        {
        SectionPane sp = this.app.getCurrentTab();
            // Preselects the section open in the frame's current tab and leaves the scroll to
            // ComponentUtil's deferred call.
            if(sp.isStockSection())
            {
            AbstractStockSection cur = (AbstractStockSection) sp.getSection();
            int inx = sections.indexOfElement( cur );
                list.setSelectedIndex( inx );
                ComponentUtil.scrollIndexToVisibleLater( list, inx );
            }
        }
        panel.add( new JScrollPane(list), BorderLayout.CENTER );

        Container cp = this.getContentPane();
        cp.setLayout( new BorderLayout(0, 2) );

        cp.add(panel, BorderLayout.CENTER);
        cp.add( this.createButtonPanel(BUTTONS_CLOSE_ONLY), BorderLayout.SOUTH);
        // Needed when nothing was preselected, because valueChanged has then not run and the
        // buttons have no state yet.
        this.updateButtons();

        this.pack();
        SwingUtils.centerWindow(this);
    }

    /**
     * Enforces a minimum width of 400.
     */
    @Override
    public final Dimension getPreferredSize()
    {
    // Example: a packed width of 320 becomes 400 while 520 is kept; the height is never changed.
    Dimension d = super.getPreferredSize();
        if(d != null)
        {
        int w = d.width > 400 ? d.width : 400;
        return new Dimension(w, d.height);
        }
        else
        {
        return d;
        }
    }

    private JList createList()
    {
    JList list = new JList();
        SwingUtils.setPlainFont( list );
    // One row more than the section count, clamped to 17 through 30: 5 sections give 17 rows, 20
    // give 21, 40 give 30.
    int visCount = this.sections.getElementCount() + 1;
        if(visCount < 17)
            visCount = 17;
        else if(visCount > 30)
            visCount = 30;
        list.setVisibleRowCount(visCount);
        return list;
    }

    private void fireDoneEvent()
    {
    // Reloading the data drops the selection. Callers reselect by looking the item up with
    // sections.indexOfElement().
    List items = sections.getElements();
        // toArray builds a fresh array, so later changes to sections stay invisible until the next
        // call.
        list.setListData( (AbstractStockSection[]) items.toArray(new AbstractStockSection[items.size()]) );
    }

    /**
     * Builds the same six entries as the constructor's popup, but as a submenu created anew for
     * each context menu.
     */
    final JMenu createNewMenu()
    {
    JMenu newMenu = new JMenu( "New" );             //NLS-1
    ButtonFactory bf = this.app.getMessages();
        for(int i = 1; i < 7; i++)
        {
        int ct = TemplateElement.ITEM_TYPE_IDS[i];
        String text = TemplateElement.TYPE_NAMES[ct] + "...";   //NLS-1
        Icon icon = bf.getIcon(IconPaths.ITEM_ICONS[i]);
        JMenuItem mi = new JMenuItem(text, icon);
            newMenu.add(mi);
            mi.putClientProperty("compType", MathUtil.toInteger(ct));
            mi.setActionCommand("New Stock-Section");   //NLS-1
            mi.addActionListener(this);
        }
        return newMenu;
    }

    private JPanel createActionButtonPanel()
    {
        openButton = new JButton("Open");
        newButton = new JButton("New...");
        renameButton = new JButton("Rename...");
        copyButton3 = new JButton("Copy");
        cloneButton = new JButton("Clone");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");

        // The array order is the top-to-bottom order of the column.
        JButton[] buttons = {
            openButton,
            newButton, renameButton,
            copyButton3, cloneButton, pasteButton, deleteButton
        };

        Insets margin = new Insets(2, 6, 2, 6);
        Box box = Box.createVerticalBox();
        // Each button reports to actionPerformed, which tells them apart by source; struts put 5
        // pixels between neighbours but none above the first.
        for(int i = 0; i < buttons.length; i++)
        {
        JButton btn = buttons[i];
            btn.setMargin(margin);
            btn.addActionListener(this);
            if(i > 0)
                box.add( Box.createVerticalStrut(5) );
            box.add( btn );
        }
        // Widths are equalized only after all buttons are built, so the column lines up.
        SwingUtils.equalizeComponentWidths( buttons );

    JPanel panel = new JPanel( new FormLayout() );
        panel.add( box );
        return panel;
    }

    private void updateButtons()
    {
    // Open, Copy and Delete work on any non-empty selection; Rename and Clone need exactly one
    // item; Paste depends only on whether the clipboard holds something matching these sections.
    int[] indices = list.getSelectedIndices();
    boolean selection = indices.length > 0;
    JButton[] args = {
        openButton,
        copyButton3,
        deleteButton
        };
        for(int i = 0; i < args.length; i++)
        {
        args[i].setEnabled( selection );
        }
        selection = indices.length == 1;
        renameButton.setEnabled( selection );
        cloneButton.setEnabled( selection );
        ItemSelection clipboard = this.app.getClipboard();
        this.pasteButton.setEnabled( clipboard.containsMatch(sections) );
    }

    final void openSelected()
    {
    // Opens one tab per selected item and then closes the dialog; with nothing selected the dialog
    // stays open.
    Object[] objs = list.getSelectedValues();
        if(objs.length > 0)
        {
            for(int i = 0; i < objs.length; i++)
            {
            AbstractStockSection item = (AbstractStockSection) objs[i];
                this.app.showItemTab( item );
            }

            this.close();
        }
    }

    final void deleteSelected()
    {
        // Also covers the Delete key pressed while nothing is selected.
        if(list.getSelectedIndex() < 0)
            return;

    Object[] objs = list.getSelectedValues();
    StringBuffer sb = new StringBuffer();
        StringUtil.formatInto( sb, "%1% stock-section(s) will be deleted:\n",     //NLS-1
            String.valueOf(objs.length) );
        // Lists at most 20 names: with 25 selected, names 1 to 20 are shown, and the 21st pass
        // adds ". . ." and stops.
        for(int i = 0; i < objs.length; i++)
        {
        AbstractStockSection item = (AbstractStockSection) objs[i];
            sb.append('\n');

            if(i >= 20)
            {
                sb.append( ". . ." );   //NLS-1
                break;
            }
            sb.append('\'').append(item.getName()).append('\'');
        }

        sb.append('\n').append('\n');
        sb.append( "Would you like to continue?" ); //NLS-1

        int reply = JOptionPane.showConfirmDialog(this, sb.toString(),
            "Confirmation",     //NLS-1
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if(reply != JOptionPane.YES_OPTION)
            return;

        // Keeps refreshUsage idle while items are removed and the list is reloaded.
        this.suppressUpdate = true;

    // Index of the first selected item, taken before removal so the new selection lands near the
    // same place.
    int lastSelectedIndex = sections.indexOfElement( (AbstractStockSection) objs[0] );

        for(int i = 0; i < objs.length; i++)
        {
        AbstractStockSection item = (AbstractStockSection) objs[i];
            // Close the item's tab before removing the item.
            app.closeItemTab( item );
            sections.removeElement( item );
        }
        app.markModified();
        app.refreshDocument();

        this.fireDoneEvent();

        // Clamped to the new last index: deleting items 3 and 4 of 5 leaves 3 items, so index 3
        // becomes 2; deleting everything gives -1 and no selection.
        lastSelectedIndex =
            lastSelectedIndex < sections.getElementCount()
                ? lastSelectedIndex
                : sections.getElementCount() - 1;

        if(lastSelectedIndex >= 0)
        {
            list.setSelectedIndex( lastSelectedIndex );
            list.ensureIndexIsVisible( lastSelectedIndex );
            list.requestFocus();
        }

        this.suppressUpdate = false;
        // One deferred refresh picks up the new selection once the whole update is finished.
        this.scheduleRefresh();
    }

    ////////////////////////
    // Event Processing
    ////////////////////////

    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
        // Button states follow the selection at once; the usage window is refreshed later, once
        // per burst of events.
        this.updateButtons();
        this.scheduleRefresh();
    }

    /** Callback for all buttons and menu items of the dialog. */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
    Object src = e.getSource();
    String action = e.getActionCommand();
        // Commands are compared with ==, which matches because the same string literals are passed
        // to setActionCommand or used as labels, and literals are interned.
        if(action == "Show Usage Locations")    //NLS-1
        {
            // Toggles the usage window; this command comes from the popup's check box item.
            if(this.isUsageShown())
                this.hideUsage();
            else
                this.showUsage();
            return;
        }

        if(src == openButton || action == "Open")   //NLS-1
        {
            this.openSelected();
        }
        else if(src == newButton)
        {
        // Show the "New" menu centered over the panel.
        Dimension d = this.panel.getSize();
        Dimension defMenuSize = this.newMenu.getPreferredSize();
        // Offsets are relative to the panel: a 500x400 panel and a 150x120 menu give (175, 140).
        int screenX = (d.width - defMenuSize.width) / 2;
        int screenY = (d.height - defMenuSize.height) / 2;
            SwingUtils.showPopupWithinScreen(this.newMenu, this.panel, screenX, screenY);
        }
        else if(src == this.renameButton || action == "Rename...")  //NLS-1
        {
        // Rename is enabled only for a single selection, so this is the one item being edited.
        AbstractStockSection item = (AbstractStockSection) list.getSelectedValue();
            if( this.app.editItemProperties(this, item) )
            // The name may have changed, so reload the list.
            {
                this.fireDoneEvent();

            // The reload dropped the selection, so the edited item is looked up again and
            // reselected.
            int inx = sections.indexOfElement( item );
                list.setSelectedIndex(inx);
                list.ensureIndexIsVisible ( inx );
                list.requestFocus();
            }
        }
        else if(src == this.copyButton3 || action == "Copy")    //NLS-1
        {
        Object[] objs = this.list.getSelectedValues();

            ItemSelection clipboard = this.app.getClipboard();
            // Clearing first leaves only this batch in the clipboard, and its context is set to
            // this frame.
            clipboard.clear();
            clipboard.setContext( this. app );

            for(int i = 0; i < objs.length; i++)
                clipboard.addItem( ((AbstractStockSection) objs[i]).copy() );

        // Paste is enabled directly here instead of through containsMatch.
        this.pasteButton.setEnabled( true );
        }
        else if(src == this.cloneButton || action == "Clone")   //NLS-1
        // Clone the selected item under a unique name and leave the clone selected.
        {
            // suppressUpdate covers the insertion and reload; the refresh is queued only after the
            // clone is selected.
            this.suppressUpdate = true;

        AbstractStockSection item = (AbstractStockSection) list.getSelectedValue();
        StockSections tree = this.app.getStockSections();
        AbstractStockSection clone = (AbstractStockSection) item.copy();
            // The clone is named through makeUniqueName, starting from the original's name.
            clone.setName( tree.makeUniqueName( item.getName() ) );
            tree.addElement( clone );
            this.app.refreshDocument();
            this.app.markModified();
            // From here item refers to the clone, which is what gets selected after the reload.
            item = clone;
            this.fireDoneEvent();

        int inx = sections.indexOfElement( item );

            list.setSelectedIndex( inx );
            list.ensureIndexIsVisible ( inx );
            list.requestFocus();

            this.suppressUpdate = false;
            this.scheduleRefresh();
        }
        else if(src == this.pasteButton || action == "Paste")   //NLS-1
        {
            // The frame can stop the paste before the clipboard is inspected.
            if( !this.app.confirmAddedValues() )
                return;

        ItemSelection clipboard = this.app.getClipboard();
        // Only clipboard entries that match these sections are pasted.
        Vector items = clipboard.filterByMatch( sections );

        int n = items.size();
            // A single unnamed entry is not inserted directly: a copy opens in the item editor
            // together with the name of the list's first selected item, and the list is reloaded
            // only if editing returns true.
            if(n == 1)
            {
            AbstractStockSection clip = (AbstractStockSection) items.get(0);
                if( StringUtil.isEmpty(clip.getName()) )
                {
                    clip = (AbstractStockSection) clip.copy();

                // Pass the name of the item selected in the list.
                String selItemName = null;
                    if( list.getSelectedIndex() >= 0 )
                    {
                    AbstractStockSection sel = (AbstractStockSection) list.getSelectedValue();
                        selItemName = sel.getName();
                    }

                    if( this.app.editItem(this, clip, selItemName, 50) )
                    {
                        this.fireDoneEvent();
                    int inx = sections.indexOfElement(clip);
                        list.setSelectedIndex(inx);
                        list.ensureIndexIsVisible(inx);
                        list.requestFocus();
                    }
                    return;
                }
            }

            // Counts pasted items whose names already exist here, naming at most 20 of them in the
            // message.
            int countReplacing = 0;
            StringBuffer replacing = new StringBuffer();

            for(int i = 0; i < n; i++)
            {
            AbstractStockSection in = (AbstractStockSection) items.get(i);
            AbstractStockSection existing = sections.getSectionByName( in.getName() );
                if(existing != null)
                {
                    replacing.append('\n');

                    countReplacing++;
                    // From the 21st clash on, the rest are only counted: with 25 clashes, 20 names
                    // and ". . ." are shown and the count reaches 25.
                    if(countReplacing > 20)
                    {
                        replacing.append( ". . ." );    //NLS-1
                        i++;
                        while(i < n)
                        {
                        in = (AbstractStockSection) items.get(i);
                            if(sections.hasSection( in.getName() ))
                            {
                                countReplacing++;
                            }
                            i++;
                        }
                        break;
                    }
                    replacing.append('\'').append(existing.getName()).append('\'');
                }
            }

            boolean replace = false;
            if(countReplacing > 0)
            {
            // The collected names are saved so the buffer can be reused for the full message with
            // a singular or plural heading.
            String preListStr = replacing.toString();
                replacing.setLength(0);

                if(countReplacing == 1)
                {
                    replacing.append( "1 stock-section to be pasted already exists:\n" );   //NLS-1
                    replacing.append( preListStr );
                    replacing.append( "\n\nWould you like to replace the existing stock-section?" );   //NLS-1
                    replacing.append( "\n(Yes - replace, No - paste under a modified name)" );   //NLS-1
                }
                else
                {
                    StringUtil.formatInto( replacing, "%1% stock-sections to be pasted already exist:\n",    //NLS-1 %1%
                        String.valueOf(countReplacing) );
                    replacing.append( preListStr );
                    replacing.append( "\n\nWould you like to replace the existing stock-sections?" );  //NLS-1
                    replacing.append( "\n(Yes - replace, No - paste under modified names)" ); //NLS-1
                }

            int reply = JOptionPane.showConfirmDialog(this, replacing.toString(),
                "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);  //NLS-1

                // OK_OPTION has the same value as YES_OPTION, so Yes sets replace; No keeps it
                // false, which the message describes as pasting under modified names.
                if(reply == JOptionPane.CANCEL_OPTION || reply == JOptionPane.CLOSED_OPTION)
                    return;
                else if(reply == JOptionPane.OK_OPTION)
                    replace = true;
            }

            this.suppressUpdate = true;
            // Grab clones for insertion.
        AbstractStockSection[] clones = new AbstractStockSection[n];
            for(int i = 0; i < n; i++)
            {
            AbstractStockSection in = (AbstractStockSection) items.get(i);
                // The copies are kept in an array because the new selection is located through
                // them after insertion.
                clones[i] = (AbstractStockSection) in.copy();
            }
            // replace carries the user's answer from the dialog above.
            app.insertItems(clones, replace);
            this.fireDoneEvent();

        int[] indices = new int[n];
        int i = n;
            // Each pasted copy is looked up in the reloaded list, so all of them end up selected.
            while(--i >= 0)
            {
                indices[i] = sections.indexOfElement( clones[i] );
            }
            list.setSelectedIndices( indices );
        int first = list.getMinSelectionIndex();
        int last = list.getMaxSelectionIndex();
            // Re-establish the selection anchor.
            list.addSelectionInterval(first, first);
            // Scrolls so the block from the lowest to the highest selected index is in view.
            list.scrollRectToVisible(list.getCellBounds(first, last));
            list.requestFocus();

            this.suppressUpdate = false;
            this.scheduleRefresh();
        }
        else if(src == this.deleteButton || action == "Delete")     //NLS-1
        {
            this.deleteSelected();
        }
        else if(action == "New Stock-Section")  //NLS-1
        {
        JMenuItem menuItem = (JMenuItem) e.getSource();
        // The type id stored on the menu item decides which kind of new section is created.
        int ct = ( (Integer) menuItem.getClientProperty("compType") ).intValue(); //NLS-1
        AbstractStockSection item = (AbstractStockSection) list.getSelectedValue();
            // The name of the first selected section, or null, goes to the editor along with the
            // new item.
            String selItemName = item != null ? item.getName() : null;

            item = this.app.getItemAt(ct);

            // The list is reloaded and the new item selected only when editing returns true.
            if ( this.app.editItem(this, item, selItemName, 48) )
            {
                this.fireDoneEvent();
            int inx = sections.indexOfElement(item);
                list.setSelectedIndex(inx);
                list.ensureIndexIsVisible(inx);
                list.requestFocus();
            }
        }
        else
        {
            // Anything not matched above goes to the base dialog's handler.
            super.actionPerformed(e);
        }
    }

    final boolean isUsageShown()
    {
        if(usageDialog != null && usageDialog.isVisible())
            return true;
        else
            return false;
    }

    final void showUsage()
    {
        // Its owner is the dialog that SwingUtils.getParentDialog finds for this one.
        if(usageDialog == null)
            usageDialog = new LocationDialog( (BaseDialog) SwingUtils.getParentDialog(this) );

        // Content is refreshed before the window is shown, and also when it is already visible.
        this.refreshUsage();

        if( !usageDialog.isVisible() )
            usageDialog.show();
    }

    final void refreshUsage()
    {
        // Does nothing until showUsage has created the window, and while an edit holds
        // suppressUpdate.
        if(usageDialog == null || suppressUpdate)
            return;

        // With an empty selection the window is closed instead of being left with a stale result.
        if(list.getSelectedIndex() < 0)
        {
            if( usageDialog.isVisible() )
                usageDialog.close();
            return;
        }

    // getSelectedValue gives the selected item with the lowest index, so with several selected
    // only that one's usage is shown.
    AbstractStockSection item = (AbstractStockSection) list.getSelectedValue();

    String itemName = item.getName();
    TemplateTraversal occur = this.getConfig().createEvent(7, itemName);
    String info = StringUtil.format(
        "Usage of stock-section \"%1%\"", //NLS-1
        itemName);
        usageDialog.setTitle(info);
        usageDialog.selectLocation(occur);
    }

    private void scheduleRefresh()
    {
        // Several selection events in one burst post a single task; RefreshTask clears the flag
        // when it runs.
        if(!this.refreshQueued)
        {
            this.refreshQueued = true;
            EventQueue.invokeLater( new RefreshTask(this) );
        }
    }

    final void hideUsage()
    {
        if(usageDialog == null || !usageDialog.isVisible())
            return;

        usageDialog.close();
    }

    /** Builds the context menu of the list. */
    final JPopupMenu createPopupMenu()
    {
    // Built anew for every popup, so enabled states and the check mark match the state at that
    // moment.
    int itemCount = list.getSelectedIndices().length;
    boolean singleSelection = itemCount == 1;
    boolean enableSelection = itemCount > 0;

    JPopupMenu popup = new JPopupMenu();

    // The check mark shows whether the usage window is visible; choosing the item toggles it
    // through actionPerformed.
    JMenuItem usageMi = new JCheckBoxMenuItem("Show Usage Locations", this.isUsageShown() ); //NLS-1
        usageMi.setActionCommand( "Show Usage Locations" );    //NLS-1
        // The F3 and Delete accelerators match the keys that StockSectionKeyAdapter handles on the
        // list.
        usageMi.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0) );
        usageMi.addActionListener( this );
        usageMi.setEnabled( enableSelection );

        popup.add( usageMi );
        popup.addSeparator();

        popup.add( this.createNewMenu() );

        JMenuItem mi = new JMenuItem( "Open" );     //NLS-1
            mi.setActionCommand( "Open" );      //NLS-1
            mi.addActionListener( this );
            // In this menu Open needs exactly one selected item, while the Open button accepts
            // several.
            mi.setEnabled( singleSelection );
            popup.add( mi );
            popup.addSeparator();

            mi = new JMenuItem( "Rename..." );  //NLS-1
            mi.setActionCommand( "Rename..." ); //NLS-1
            mi.addActionListener( this );
            mi.setEnabled( singleSelection );

            popup.add( mi );

            mi = new JMenuItem( "Copy" );   //NLS-1
            mi.setActionCommand( "Copy" );  //NLS-1
            mi.addActionListener( this );
            mi.setEnabled( enableSelection );
            popup.add( mi );

            mi = new JMenuItem( "Clone" );  //NLS-1
            mi.setActionCommand( "Clone" ); //NLS-1
            mi.addActionListener( this );
            mi.setEnabled( singleSelection );
            popup.add( mi );

        ItemSelection clipboard = this.app.getClipboard();

            mi = new JMenuItem( "Paste" );  //NLS-1
            mi.setActionCommand( "Paste" ); //NLS-1
            mi.addActionListener( this );
            // Paste is enabled by the clipboard contents alone, regardless of the selection.
            mi.setEnabled( clipboard.containsMatch(sections) );
            popup.add( mi );

            popup.addSeparator();

            mi = new JMenuItem( "Delete" ); //NLS-1
            mi.setActionCommand( "Delete" );    //NLS-1
            mi.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0) );
            mi.addActionListener( this );
            mi.setEnabled( enableSelection );
            popup.add( mi );

        return popup;
    }
}
