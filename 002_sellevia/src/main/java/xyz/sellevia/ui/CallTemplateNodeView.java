/*
 * Shows a call-template element as a paragraph whose label names the resolved template path and
 * any init parameters. initView keeps the element and its OutputDirective control for the other
 * methods to use. The popup menu puts an entry for opening the called template, handled in
 * actionPerformed, ahead of the base class's editing items. The properties dialog adds template
 * settings to the component, alternative output, formatting and hypertext tabs.
 */
package xyz.sellevia.ui;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.CallTemplateElement;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.d.sources.AlternativeOutputPanel;
import xyz.sellevia.d.sources.FormattingPanel;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.d.template.TemplateSettingsPage;
import xyz.sellevia.util.StringUtil;

final class CallTemplateNodeView extends ParagraphBase {
    private CallTemplateElement callNode;
    private OutputDirective template;
    
    @Override
    protected final void initView(ParagraphPane parent, ElementBase
        node) {
        
        // Stored before super.initView, so they are set if the base initialisation calls
        // overridden methods such as getLabelText.
        callNode = (CallTemplateElement) node;
        template = callNode.getControl();
        super.initView(parent, node);
    }
    
    @Override
    protected final String getLabelText() {
        StringBuffer sb = new StringBuffer();
        String path = template.getResolvedPath();
        // Example: a resolved path of a/b gives Call Template 'a/b'; a null path shows ???
        // instead.
        StringUtil.formatInto(sb,
            "Call Template '%1%'", 
            path != null ? path : "???");
        
        // The parameter part is appended only when the init parameter expression is not empty.
        if (callNode.getControl().getModelInitParamsExpr().isNotEmpty()) {
            StringUtil.formatInto(sb,
                " : { %1% }", 
                ComponentUtil.resolveLabel(callNode.getControl().getModelInitParamsExpr()));
        }
        return sb.toString();
    }
    
    @Override
    public final String toString() {
        // A non-empty description replaces the alternative-output info; the trim makes a
        // whitespace-only description count as empty.
        String s = callNode.getDescription().trim();
        if (s.length() > 0) {
            return StringUtil.format("%1% -- %2%", 
                describeElement(), StringUtil.quote(s));
        }
        StringBuffer sb = new StringBuffer();
        sb.append(describeElement());
        StatusSplitPane.appendAltInfo(sb, callNode);
        return sb.toString();
    }
    
    @Override
    protected final TabbedDialog createPropertiesDialog(String title) {
        
        TemplateFrame f = getContext();
        TabbedDialog d = new TabbedDialog(f, title);
        
        d.addTab(new ComponentPanel(f, callNode, isNew));
        
        // isNew is passed to addTabSelected together with the page.
        d.addTabSelected(new TemplateSettingsPage(f, template, 
            isNew), isNew);
        
        d.addTab(new AlternativeOutputPanel(f, callNode));
        
        d.addTab(new FormattingPanel(this, isNew));

        d.addTab(new HypertextGroup(f, callNode, isNew));
        
        return d;
    }
    
    @Override
    protected final JPopupMenu createPopupMenu() {
        JPopupMenu m = new JPopupMenu();
        JMenuItem item;
        
        m.add(item = new JMenuItem("Open Template"));
        item.setActionCommand("Open Template");
        item.addActionListener(this);
        // Disabled when the template path is empty, as there is nothing to open.
        item.setEnabled(template.getPath().length() > 0);

        m.addSeparator();
        
        
        addNewSiblingItem(m);
        
        
        m.addSeparator();

        addStateItems(m);

        m.addSeparator();

        addMoveItems(m);
        
        m.addSeparator();

        addResizeItem(m);

        m.addSeparator();

        addCutItem(m);
        addCopyItem(m);
        addCloneItem(m);
        addPasteItem(m);
        
        m.addSeparator();

        addDeleteItem(m);
        
        return m;
    }
    
    @Override
    public final void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        // Any other command goes to the base class.
        if (cmd == "Open Template") {
            getContext().getWorkspace().openPath(
                template.getPath());
            return;
        }
        super.actionPerformed(ev);
    }
    
    @Override
    final void refreshTemplateCalls() {
        refreshLayout();
    }
 
}
