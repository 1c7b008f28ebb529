/*
 * Base class for the rows shown inside an AreaRowPanel. Each row wraps one TemplateNode and the
 * RowView that displays it. Subclasses call init first, which stores the container and element and
 * then builds the view, and the other methods rely on that having run. Mouse presses and releases
 * open a popup menu whose items come back through actionPerformed, which either edits the element
 * directly or asks the container to move, insert or remove the row. A double left click opens the
 * properties dialog that a subclass supplies, and accepting that dialog refreshes the view and
 * marks the editor modified.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

abstract class AbstractRow extends SelectablePanel implements ActionListener, RowNode {
    
    /**
     * Owning panel, which supplies the editor context, the selection owner, the section size, the
     * host and the add, move, insert and remove operations.
     */
    protected AreaRowPanel container;
    protected TemplateNode element;
    /**
     * When true, showProperties uses the title "Properties of (New) ..." instead of "Properties of
     * ...".
     */
    protected boolean isNew = false;
    /**
     * Built by init through createView, so it stays null until init runs.
     */
    protected RowView view;
    
    
    /**
    Used by subclasses as part of their initialization.
    */
    protected void init(AreaRowPanel container, TemplateNode element) {
        // The view is created last so that an overriding createView already sees container and
        // element set.
        super.initListeners();
        this.container = container;
        this.element = element;
        this.view = createView();
    }
    
    
    /**
    Override in subclasses if necessary.
    */
    protected void reset() {
        
    }
    
    
    /**
     * This method is non-final and package-private, so a subclass may return a different view; the
     * default wraps this row in a MarginPanel.
     */
    RowView createView() {
        return new MarginPanel(this); // default implementation
    }
    
    final RowView getView() {
        return view;
    }
    
    
    final Border createBorder() {
        return new RowBorder(this);
    }
    
    
    /**
     * The width argument is ignored, and the result is just the current preferred height.
     */
    int getRowHeight(int width) {
        return getPreferredSize().height;
    }

    
    @Override
    public final String toString() {
        // There are three cases: a non-empty description gives "Foo -- Bar" for element text Foo
        // and description Bar; otherwise a context expression gives "Foo,  elem={ label }", where
        // label is the resolved expression; otherwise the result is the element text alone.
        String s = element.getDescription();
        if (s.length()>0) {
            return StringUtil.format("%1% -- %2%", element.toString(), s);
        }
        else if (element.hasContextExpression()) {
            return StringUtil.format("%1%,  elem={ %2% }", 
                element.toString(), 
                ComponentUtil.resolveLabel(element.getContextExpression())
            );
        }
        else {
            return element.toString();
        }
    }
    
    
    
    
    @Override
    public void setSignAllowed(boolean allowed) {
        // Delegates to the editor frame; dialog edits and the Disabled toggle pass false, and a
        // fresh insertion passes true.
        getContext().showItemStatus(this, allowed);
    }
    
    
    final TemplateNode getElement() {
        return element;
    }
    

    final int getIndexInParent() {
        return element.getIndexInParent();
    }
    
    /**
     * True only for index 0; RowBorder uses this to pick the smaller top inset and to skip the
     * separator line.
     */
    final boolean isFirst() {
        return (element.getIndexInParent() == 0);
    }
    
    final AreaRowPanel getContainer() {
        return container;
    }


    @Override
    public TemplateFrame getContext() {
        return container.getEditor();
    }
    
    @Override
    public SelectionOwner getSelectionOwner() {
        return container.getSelection();
    }
    
    
    final int getElementKind() {
        return element.getSubtypeId();
    }
    

    final boolean isBlockRow() {
        return (container.getHost() instanceof AreaScrollView);
    }
    
    
    final boolean isTypeFifteen() {
        return ( (container.getHost() instanceof AreaScrollView) && ((AreaScrollView)container.getHost()).getElementType() == 15 );
    }
    
    
    /**
     * Revalidates this row, revalidates and repaints its view component, and then asks the
     * container to lay out its rows again.
     */
    final void refreshLayout() {
        revalidate();
        view.getComponent().revalidate();
        view.getComponent().repaint();
        container.relayout();
    }

    
    void setNew(boolean pendingNew) {
        // The element is notified before the view updates its new-state display, and the component
        // is then revalidated so any size change takes effect.
        element.onAttached();
        view.setNew(pendingNew);
        view.getComponent().revalidate();
    }
    
    
    void refreshStockSectionCalls() {
    }
    
    
    void refreshTemplateCalls() {
    }


    final void scrollToVisible() {
        // The rectangle starts at 0,0 in the component's own coordinates and covers its full size,
        // so the whole row is asked to be visible.
        JComponent comp = view.getComponent();
        ComponentUtil.scrollRectToVisibleLater(comp, new Rectangle(comp.getSize()));
    }
    
        

    /**
     * Neither argument is used here; the row is scrolled into view, selected, and its status is
     * shown with allowed set to true.
     */
    void onInserted(Vector newRows, int selectedRow) {
        scrollToVisible();
        getSelectionOwner().setSelected(view);
        setSignAllowed(true);
    }
    
    
    
    // implemented
    @Override
    public TemplateElement getItem() {
        return element;
    }
    
    @Override
    public PropertyNode getType() {
        return element.getBody();
    }

    // implemented
    @Override
    public RowNode getParentRow() {
        return container.getHost().getContainer();
    }
    
    // implemented
    @Override
    public void updateView() {
        // Clears the new state before refreshing the layout; onDialogDone uses this as its default
        // reaction.
        setNew(false);
        refreshLayout();
    }
    
    
    
    @Override
    public void mousePressed(MouseEvent event) {
        // Popups are checked on both press and release because Swing sets isPopupTrigger on press
        // on some platforms and on release on others.
        super.mousePressed(event);
        handlePopup(event);
    }        
    
    
    @Override
    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        handlePopup(event);
    }        


    @Override
    public void mouseClicked(MouseEvent event) {
        // Only a left double click acts here, and super is not called for clicks.
        if (SwingUtilities.isLeftMouseButton(event)) {
            if (event.getClickCount() == 2) {
                showProperties();
            }
        }
    }        


    final void handlePopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            JPopupMenu menu = createPopupMenu();
            getContext().setCursor(null);
            SwingUtils.showPopupWithinScreen(menu, event.getComponent(), event.getX(), event.getY());
        }
    }
           
    
    /**
     * The menu has five groups split by separators: new sibling, Disabled/Properties, Move,
     * Cut/Copy/Clone/Paste, and Delete. Each item's action command equals its label.
     */
    JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();

        addNewSiblingItem(menu);
        menu.addSeparator();

        addPropertyItems(menu);        
        menu.addSeparator();

        addMoveItems(menu);
        menu.addSeparator();

        addCutItem(menu);    
        addCopyItem(menu);    
        addCloneItem(menu);    
        addPasteItem(menu);    
        menu.addSeparator();

        addDeleteItem(menu);    

        return menu;
    }    


    final void addPropertyItems(JPopupMenu menu) {
        // The check box starts from the element's current disabled state, and selecting it toggles
        // that state in actionPerformed.
        JMenuItem mi = new JCheckBoxMenuItem("Disabled", element.isDisabled());
        menu.add(mi);
        mi.setActionCommand("Disabled");
        mi.addActionListener(this);

        mi = new JMenuItem("Properties...");
        menu.add(mi);
        mi.setActionCommand("Properties...");
        mi.addActionListener(this);
    }


    final void addNewSiblingItem(JPopupMenu menu) {
        menu.add(container.createAddMenu("New Sibling Area Row"));
    }
    

    final void addCutItem(JPopupMenu menu) {
        JMenuItem mi = new JMenuItem("Cut");
        menu.add(mi);
        mi.setActionCommand("Cut");
        mi.addActionListener(this);
    }


    final void addCopyItem(JPopupMenu menu) {
        JMenuItem mi = new JMenuItem("Copy");
        menu.add(mi);
        mi.setActionCommand("Copy");
        mi.addActionListener(this);
    }
    
    
    final void addCloneItem(JPopupMenu menu) {
        JMenuItem mi = new JMenuItem("Clone");
        menu.add(mi);
        mi.setActionCommand("Clone");
        mi.addActionListener(this);
    }
    
    
    final void addPasteItem(JPopupMenu menu) {
        JMenuItem mi = new JMenuItem("Paste Sibling");
        menu.add(mi);
        mi.setActionCommand("Paste Sibling");
        mi.addActionListener(this);
        // Paste is enabled only when the clipboard reports that it can paste into this
        // container.
        mi.setEnabled(getContext().getClipboard().containsMatch(container));
    }
    
    
    final void addDeleteItem(JPopupMenu menu) {
        JMenuItem mi = new JMenuItem("Delete");
        menu.add(mi);
        mi.setActionCommand("Delete");
        mi.addActionListener(this);
    }
    

    final void addMoveItems(JPopupMenu menu) {
        JMenuItem mi = new JMenuItem("Move Up", getContext().config.moveUpIcon);
        menu.add(mi);
        mi.setActionCommand("Move Up");
        mi.addActionListener(this);
        // Moving needs at least two rows in the section; with a single row both move items are
        // disabled.
        mi.setEnabled(container.getSection().size() > 1);

        mi = new JMenuItem("Move Down", getContext().config.moveDownIcon);
        menu.add(mi);
        mi.setActionCommand("Move Down");
        mi.addActionListener(this);
        mi.setEnabled(container.getSection().size() > 1);
    }
    

    /**
    Handles the popup menu commands and events from the properties dialog.
    */
    @Override
    public void actionPerformed(ActionEvent evt) {
        
        // getting events from the properties dialog
        if (evt.getSource() instanceof TabbedDialog) {
            TabbedDialog dlg = (TabbedDialog) evt.getSource();
            // Dialog events are acted on only for OK, which fires them before the dialog is
            // confirmed; a cancelled dialog leaves the element and the modified state untouched.
            if (dlg.isAccepted()) {
                // The dialog result is applied first, then the status is shown with allowed set to
                // false, and the editor is marked modified.
                onDialogDone(dlg);
                setSignAllowed(false);
                getContext().markModified();
            }
        }
        
        
        String cmd = evt.getActionCommand();


        // property sheet
        if (cmd == "Properties...") {
            showProperties();
            return;
        }
        
        else if (cmd == "Disabled") {
            // Toggles the flag and updates the status, but does not refresh the layout.
            element.setDisabled(!element.isDisabled());
            setSignAllowed(false);
            getContext().addFlags(2);
            return;
        }

        // move row up
        else if (cmd == "Move Up") {
            
            int idx = element.getIndexInParent();
            int size = container.getSection().size();
            // Wraps around to the end. For example, with size 3, idx 0 targets 2 and idx 2 targets
            // 1.
            int target = (idx > 0)? idx-1 : size-1;
            
            container.moveRow(this, target);
            return;
        }
        
        // move row down
        else if (cmd == "Move Down") {
            
            int idx = element.getIndexInParent();
            int size = container.getSection().size();
            // Wraps around to the start. For example, with size 3, idx 2 targets 0 and idx 0
            // targets 1.
            int target = (idx < size-1)? idx+1 : 0;
            
            container.moveRow(this, target);
            return;
        }

        else if (cmd == "Cut") {
            // The element is copied into the clipboard before the row is removed, so the removed
            // content can still be pasted.
            getContext().getClipboard().setSelection(element.copy(), getContext()); 
            container.removeRow(this);                
            return;
        }    
        
        else if (cmd == "Copy") {
            getContext().getClipboard().setSelection(element.copy(), getContext());
            return;
        }    
        
        // add sibling row
        else if (cmd == "Clone") {
            container.insertSiblingRow(this);
            return;
        }
        
        // paste as sibling row
        else if (cmd == "Paste Sibling") {
            // This row is not passed, so the container chooses the insertion point from its own
            // selection.
            container.insertRowAfterSelection();
            return;
        }

        else if (cmd == "Delete") {
            container.removeRow(this);
            return;
        }
    }

    
    
    public void showProperties() {
        // The pattern's %1% is filled with this row's toString text.
        String title = isNew? "Properties of (New) %1%" : "Properties of %1%";
        String tstr = StringUtil.format(title, toString());
        
        // The wait cursor is set before the dialog is built; when createPropertiesDialog returns
        // null, as the default does, nothing more happens here.
        SwingUtils.setWaitCursor(getContext());
        TabbedDialog dlg = createPropertiesDialog(tstr);
        if (dlg != null) {
            dlg.setDialogTitle(tstr);
            dlg.addDialogListener(this); // dialog events arrive in actionPerformed
            // This row holds the status bar only while completeClose runs.
            getContext().getStatusBar().claim(this);
            dlg.completeClose(isNew);
            getContext().getStatusBar().release(this);
        }
    }

    
    
    /**
    Returns null by default; subclasses supply their dialog.
    */
    protected TabbedDialog createPropertiesDialog(String title) {
        return null;
    }

    
    protected void onDialogDone(TabbedDialog dlg) {
        // Subclasses can override this to read values from dlg before or instead of refreshing.
        updateView();
    }




    
    @Override
    public DocumentView getParentContext() {
        return (container.getScrollHost());
    }
    
    
}
