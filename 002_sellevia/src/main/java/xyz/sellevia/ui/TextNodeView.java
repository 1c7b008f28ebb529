/*
 * Displays a text node as one label per line, stacked in a panel inside a transparent JScrollPane
 * that scrolls only vertically. createContentComponent builds the scroll pane and the first label,
 * afterInit rebuilds the lines from the node's text, and applyLabelStyle gives them the body style
 * and alignment. The components vector keeps every label ever made, so rebuilds reuse labels by
 * position; the label at position k in linePanel is always element k of components.
 */
package xyz.sellevia.ui;

import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.TextNode;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.StyledTextLabel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.d.sources.FormattingPanel;
import xyz.sellevia.d.sources.TextPanel;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.ScrollPaneInsetsBorder;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.VerticalStackLayout;

final class TextNodeView extends ParagraphBase {
    
    private TextNode textNode;
    /**
     * Label cache indexed by line position; it only grows.
     */
    private Vector components=new Vector();
    private VerticalStackLayout lineLayout;
    private JPanel linePanel;
    private FormLayout alignment;
    
    
    @Override
    protected final void initView(ParagraphPane parent, ElementBase 
        node) {
        
        textNode = (TextNode) node;
        super.initView(parent, node);
    }
    
    @Override
    protected final JComponent createContentComponent() {
        lineLayout = new VerticalStackLayout();
        
        linePanel = new JPanel(lineLayout);
        linePanel.setOpaque(false);
        
        // This first label gets its style from applyLabelStyle, not here.
        StyledTextLabel comp = new StyledTextLabel();
        
        comp.setBorder(textBorder);
        
        comp.addMouseListener(this);
        comp.addMouseMotionListener(this);
        
        components.add(comp);
        
        linePanel.add(comp);
        
                        
        // alignment places linePanel within the scrollable panel, while lineLayout aligns the
        // labels inside linePanel.
        alignment = new FormLayout();
        // ScrollablePanel keeps the content at the viewport width, matching the horizontal scroll
        // bar being turned off below.
        JPanel panel=new ScrollablePanel(alignment);
        
        panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.setOpaque(false);
        panel.add(linePanel);
        
        final JScrollPane pane = new JScrollPane(panel);
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);

        pane.setBorder(new ScrollPaneInsetsBorder());
        
        // Removing the scroll pane's wheel listeners lets wheel events reach an enclosing
        // component, as AWT sends them to the nearest ancestor that has a wheel listener.
        Object o[] = pane.getMouseWheelListeners();
        
        for (int i=0, n=o.length; i<n; i++) {
            pane.removeMouseWheelListener((MouseWheelListener) o[i]);
        }
        
        pane.setVerticalScrollBar(new ViewportScrollBar(this, pane));
        
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants
                .VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants
                .HORIZONTAL_SCROLLBAR_NEVER);
        return pane;
    }
    
    @Override
    protected final void afterInit() {
        
        // Clearing first makes addLine count lines from 0, so each line takes the cached label at
        // its position.
        linePanel.removeAll();

        
        String container=getLabelText();
        
        if (container == null || container.length() == 0) {
            // the following code snippet ensures that, 
            // an empty text line will be created
            container = " ";
        }
        
        
        // Example: text a, newline, b, newline adds lines a and b, and the empty tail after the
        // last newline becomes a third line shown as a space.
        int i = 0, ix;
        while ((ix = container.indexOf('\n', i)) >= 0) {            
            
            addLine(container.substring(i, ix));
            
            i = ix + 1;
            
        }
        
        addLine(container.substring(i));
    }
    
    private void addLine(String s) {
         
        int n = linePanel.getComponentCount();
        StyledTextLabel comp;
        
        // Reuses the cached label for this position; only positions never used before create a new
        // label.
        if (n < components.size()) {
            comp = (StyledTextLabel) components.get(n);
        }
        else {
            comp = new StyledTextLabel();
        
            comp.setBorder(textBorder);
            
            // New labels get the body style at once; the first label from createContentComponent
            // gets it only in applyLabelStyle.
            comp.applyStyle(textNode.getBody());

            comp.addMouseListener(this);
            comp.addMouseMotionListener(this);

            components.add(comp);
        }
        
        // Text is HTML-escaped; an empty line is shown as a single space.
        comp.setText(s.length() > 0 ? StringUtil.escapeHtml(s) : " ");
        
        linePanel.add(comp);
    }
    
    @Override
    protected final void applyLabelStyle() {
        
        PropertyNode node = textNode.getBody();

        // Only the labels currently shown are restyled; cached extras keep their old style until
        // reused.
        for (int k = linePanel.getComponentCount(); -- k >= 0; ) {
            ((StyledTextLabel) components.get(k)).applyStyle(node);
        }
        
        // The configured width and height are used as indexes into the alignment tables, so they
        // must lie within those arrays.
        int hAlign = getConfiguredWidth(),
            vAlign = getConfiguredHeight();
        
        lineLayout.setAlignment(VerticalStackLayout.ALIGNMENTS[hAlign]);
        
        alignment.setHorizontalAlign(FormLayout.X_ALIGNMENTS[hAlign]);
        alignment.setVerticalAlign(FormLayout.Y_ALIGNMENTS[vAlign]);
    }
   
    @Override
    protected final String describeElement() {
        String txt = textNode.getText();
        // Newlines become <nl> before escaping, so the description stays on one line; blank text
        // is used unchanged.
        if (StringUtil.isNotBlank(txt))
            txt = StringUtil.escapeHtml(
                StringUtil.replaceChar(txt, '\n', "<nl>"));
        
        return StringUtil.format("%1%,  text={ \"%2%\" }", 
            super.describeElement(), txt) ;
    }
    
    @Override
    protected final String getLabelText() {
        String txt = textNode.getText();
        // Removing carriage returns makes CRLF text split into the same lines as LF text in
        // afterInit; blank text is returned unchanged.
        if (StringUtil.isNotBlank(txt))
            // remove all carriage returns if present
            txt = StringUtil.removeChar(txt, '\r');
        return txt;
    }

    
    @Override
    protected final TabbedDialog createPropertiesDialog(String title) {
        
        TemplateFrame f = getContext();
        
        TabbedDialog d = new TabbedDialog(f, title);
        
        d.addTab(new ComponentPanel(f, textNode, isNew));     
        
        // isNew is passed to addTabSelected together with the text page.
        d.addTabSelected(new TextPanel(f, textNode), isNew);
        
        d.addTab(new FormattingPanel(this, isNew));
        
        d.addTab(new HypertextGroup(f, textNode, isNew));


        return d;
    }


}
