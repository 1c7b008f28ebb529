/*
 * Tree node for an area element. It adds a second row, a ForwardingContext, as its child and keeps
 * that row's tree binding, bounds and change notices in step with its own. Binding casts the
 * element to AreaElement and passes the same DocTree to the child row. The context menu, the Paste
 * Into command and reinsertion hand row-level work to the AreaRowPanel held by this node's
 * ContentPanel view. The properties dialog gathers component, processing, formatting and hypertext
 * tabs for the area.
 */
package xyz.sellevia.ui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.AreaElement;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.panels.FinishExpressionPanel;
import xyz.sellevia.d.panels.InitExpressionPanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.target.HypertextGroup;

final class AreaNode extends ComponentNode implements ContentHost, RowNode {

    /**
     * Added as a child in the constructor, so the tree shows this row directly under the area's
     * header.
     */
    private ForwardingContext titleItem;
    private AreaElement area;

    AreaNode() {
        this.titleItem = new ForwardingContext(this);
        add(titleItem);
    }

    @Override
    protected final void bind(DocTree tree, SectionElement sxe) {
        super.bind(tree, sxe);
        // The item field is filled by super.bind, so this cast must come after that call; an
        // element that is not an AreaElement throws ClassCastException here.
        this.area = (AreaElement)item;
        // The title row has no element of its own; it is drawn and selected in the same tree.
        titleItem.setTree(tree);
    }

    @Override
    protected final BlockPanel createView() {
        // Creates the ContentPanel once and then reuses it; getAreaEditor casts getView() to
        // ContentPanel and relies on this override.
        if (view == null) {
            view = new ContentPanel(this);
        }
        return view;
    }

    private AreaRowPanel getAreaEditor() {
        return ((ContentPanel)getView()).getEditor();
    }

    @Override
    public final int getHeaderHeight() {
        return getPreferredHeight();
    }

    @Override
    public final int getBodyHeight() {
        // The body height is read from the view body's preferred size, so it follows the area rows
        // currently laid out there.
        return getView().getBody().getPreferredSize().height;
    }

    /**
     * While the node is expanded, its bounds also cover the title row, so
     * revealNode scrolls both into view.
     */
    @Override
    final Rectangle getBounds() {
        Rectangle heading;
        // A null from super is returned unchanged, and a collapsed node reports only its own row.
        if ((heading = super.getBounds()) != null && !isCollapsed()) {
            heading = heading.union(titleItem.getBounds());
        }
        return heading;
    }

    @Override
    final void notifyChanged() {
        super.notifyChanged();
        // The child row is told of the change as well, so it is redrawn together with this header.
        titleItem.notifyChanged();
    }

    @Override
    public final JPopupMenu getPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        // The add submenu and, further down, the resize item come from the area row editor of this
        // node's view.
        menu.add(getAreaEditor().createAddMenu("New Area Row"));
        if (getParent() != null) {
            addNewSiblingSectionItem(menu);
        }
        menu.addSeparator();
        addPropertiesItems(menu);
        menu.addSeparator();
        addMoveItems(menu);
        getAreaEditor().addResizeItem(menu);
        menu.addSeparator();
        addCutItem(menu);
        addCopyItem(menu);
        addCopyToStockItem(menu);
        addCloneItem(menu);
        JMenuItem pasteItem = new JMenuItem("Paste Into");
        menu.add(pasteItem);
        pasteItem.setActionCommand("Paste Into");
        pasteItem.addActionListener(this);
        // Paste Into is enabled only when the clipboard's containsMatch accepts the area editor.
        pasteItem.setEnabled(getEditor().getClipboard().containsMatch(getAreaEditor()));
        addPasteSiblingItem(menu);
        addDeleteItem(menu);
        return menu;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        String command;
        // Paste Into inserts after the editor's current row selection; every other command goes to
        // ComponentNode.
        if ((command = evt.getActionCommand()) == "Paste Into") {
            getAreaEditor().insertRowAfterSelection();
        } else {
            super.actionPerformed(evt);
        }
    }

    @Override
    protected final TabbedDialog buildPropertiesDialog(String title) {
        TemplateFrame model = getEditor();
        TabbedDialog props = new TabbedDialog(model, title);
        // The component tab is selected first when the node is new or when a condition or break
        // icon was under the pointer.
        props.addTabSelected(new ComponentPanel(model, area, isNew, overConditionIcon, overBreakIcon), 
                             isNew | overConditionIcon | overBreakIcon);
        TabPanel expr = new TabPanel(model, "Processing");
        expr.addTab(new InitExpressionPanel(model, area));
        expr.addTab(new FinishExpressionPanel(model, area));
        props.addTab(expr);
        props.addTab(new FormattingPanel(model, area, isNew));
        props.addTab(new HypertextGroup(model, area, isNew));
        return props;
    }

    @Override
    final void reinsert(Vector items, int index) {
        // An index above zero targets a row inside this area. The side list gets focus later, the
        // node is expanded and scrolled into view, and the rows go to the area editor; if
        // forwardToRow returns false, this node is selected instead. Index 0 or below uses the
        // inherited reinsertion.
        if (index > 0) {
            ComponentUtil.requestFocusLater(tree.getWindow().getSideList());
            tree.expandNode(this);
            tree.revealNode(this);
            if (!getAreaEditor().forwardToRow(items, index)) {
                select();
                updateStatus(true);
            }
        } else {
            super.reinsert(items, index);
        }
    }
}
