/*
 * Shows a modal dialog built around a DefaultPropertyGridModel grid, with OK and Cancel buttons
 * below it. When a subclass makes hasDescriptionPane return true, a read-only HTML pane sits under
 * the grid in a vertical split. The dialog registers itself as the grid's listener, so each
 * selection change sets the heading and queues a DescriptionLoader that fills the pane from
 * getDocText. Callers construct the dialog, call initialize once, show it, and then read the
 * public changed flag. OK commits pending edits through the grid, which sets that flag for each
 * stored value, and Cancel clears it.
 */
package xyz.sellevia.util.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.property.PropertyTable;

/**
 * Modal dialog showing a property grid with an optional description pane.
 */
public class PropertyDialog extends JDialog
    implements ActionListener, MouseListener, HyperlinkListener, PropertyListener {
    //========================================================================
    /**
     * Set when a property was committed; cleared on cancel.
     */
    public boolean changed = false;

    //------------------------------------------------------------------------
    protected PropertyInspector model;
    /**
     * Stays null unless createDescriptionPane runs. DescriptionLoader writes the documentation
     * HTML into it.
     */
    protected JEditorPane       editor;
    private JLabel              label;
    /**
     * Used by getDocText when no row is given. It is set only when a description pane is built.
     */
    private String              docPrefix;

    private JButton okButton;
    private JButton cancelButton;

    //========================================================================
    public PropertyDialog() { setModal(true);}

    /**
     * Both parent constructors pass true, so the dialog is modal just as the no-argument form
     * makes it with setModal.
     */
    public PropertyDialog(Dialog  parent) { super(parent, true); }

    public PropertyDialog(Frame   parent) { super(parent, true); }

    //------------------------------------------------------------------------
    public final void initialize(PropertyTable node,
                                 ButtonFactory bundle,
                                 String[]      prefixes,
                                 String        prefix) {

        // initialize must run once before the dialog is shown, because the buttons, the grid and,
        // when present, the label and editor are all created here.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
        Color bgcolor = panel.getBackground();

        // The dialog passes itself in so the grid's notifyValueStored can set changed.
        this.model =
            new DefaultPropertyGridModel(this, node, bundle, prefixes);
        // Registering as listener is what makes onSelectionChanged update the description pane.
        this.model.addListener(this);

        // onInit runs once the grid exists but before hasDescriptionPane is consulted and before
        // layout, so a subclass can adjust the grid first.
        onInit();

        JScrollPane gridScroller = new JScrollPane(this.model);
        gridScroller.getViewport().setBackground(bgcolor);

        JComponent component;
        if (hasDescriptionPane()) {
            //--------------------------------------------------------------------
            docPrefix = prefix;

            component = createDescriptionPane(bgcolor);

            JSplitPane splitPane =
                new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                               gridScroller,
                               component);
            splitPane.setBorder(null);
            SwingUtils.trimDividerBorder(splitPane);

            // the more rows the grid shows, the larger its share of the split
            PropertyInspector grid = this.model;
            // Example: 12 visible rows fail the tests for 6 and 10 and pass the test for 15, so
            // the weight is 0.75. More than 15 rows gives 0.80.
            int count              = grid.model.visibleCount;
            double weight =
                    (count <=  6) ? 0.58D : 
                    (count <= 10) ? 0.68D :
                    (count <= 15) ? 0.75D :
                    0.80D;
            SwingUtils.setSplitResizeWeight(splitPane, weight, 1.0D);

            component = splitPane;
        } else {
            component = gridScroller;
        }
        panel.add(component, BorderLayout.CENTER);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(panel, BorderLayout.CENTER);

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        panel.add(this.okButton);

        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this);
        panel.add(this.cancelButton);

        SwingUtils.equalizePairWidths(this.okButton, this.cancelButton);

        // Pressing Enter activates OK, which commits edits, unless a focused component consumes
        // the key.
        getRootPane().setDefaultButton(this.okButton);

        contentPane.add(panel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        SwingUtils.installEnterHandlers(getContentPane());
        SwingUtils.bindEscapeKey((RootPaneContainer)this);
        // The dialog is packed and sized before centerWindow, so the centering uses the final
        // size.
        pack();
        setSize(getPreferredSize());
        SwingUtils.centerWindow(this);
    }

    public void show() {
        Window owner = getOwner();
        if (owner != null) {
            // A null cursor makes the owner inherit its parent's cursor. This is reset before the
            // modal show blocks.
            owner.setCursor(null);
        }
        super.show();    
    }

    //------------------------------------------------------------------------
    protected void onInit() { }

    //------------------------------------------------------------------------
    public final void onPropertyEdited(PropertyEvent e) { }

    //------------------------------------------------------------------------
    public final void onSelectionChanged(PropertyEvent e) {
        // updateDescription writes to label, which exists only when the description pane was
        // built, so the call is guarded by the same check.
        if (hasDescriptionPane()) {
            this.updateDescription(e.getProperty(), false);
        }
    }

    /**
     * Subclasses override this to get the description pane. The default false leaves only the
     * grid.
     */
    protected boolean hasDescriptionPane() {
        return false;
    }

    protected JComponent createDescriptionPane(Color bgcolor) {
        // The editor is read-only HTML. It listens for hyperlinks and for mouse presses, and the
        // mouse presses drive the Refresh popup.
        this.editor = new JEditorPane();
        this.editor.setContentType("text/html");
        this.editor.setEditable(false);
        this.editor.setBackground(bgcolor);
        this.editor.setMargin(new Insets(3, 3, 3, 3));
        this.editor.addHyperlinkListener(this);
        this.editor.addMouseListener(this);

        // getHeading(null) gives the heading shown before any row is selected.
        this.label = new JLabel(getHeading(null), JLabel.CENTER);
        SwingUtils.setPlainFont(this.label);
        this.label.setForeground(Color.black);

        JScrollPane scroll = new JScrollPane(this.editor);
        SwingUtils.setColumnHeaderComponent(scroll, this.label);

        ColorUIResource shadow  = MetalLookAndFeel.getControlDarkShadow();
        ColorUIResource control = MetalLookAndFeel.getControlHighlight();
        this.label.setBorder(
            SwingUtils.createFourColorBorder(
                control, control, shadow, null));

        scroll.setBorder(
            SwingUtils.createPairBorder(
                SwingUtils.createFourColorBorder(null, null, control, control),
                SwingUtils.createFourColorBorder(shadow, shadow, shadow, shadow)
            ));

        JPanel panel = new JPanel();
        panel.setBorder(
            SwingUtils.createFourColorBorder(null, shadow, null, null));
        // A bordered panel fills the upper-right corner beside the heading label, so the header
        // row is drawn across the scrollbar column too.
        scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, panel);

        return scroll;
    }

    //------------------------------------------------------------------------
    private void updateDescription(PropertyItem item, boolean reload) {
        // The label changes at once, while the HTML load is deferred with invokeLater to run after
        // the current event. reload is passed on as DescriptionLoader's refresh flag.
        this.label.setText(getHeading(item));
        EventQueue.invokeLater(new DescriptionLoader(this, item, reload));
    }

    /**
     * The default ignores the item and always returns the same heading.
     */
    protected String getHeading(PropertyItem item) {
        return "Property Description";
    }

    /**
     * Returns the documentation text for the item, or for the dialog's
     * prefix when no item is given.
     */
    protected String getDocText(PropertyItem item) {
        // Example: for a row named size, the text under size.doc.url is split on semicolons. Paths
        // a.html;b.html are each resolved against getBaseUrl and joined by PathUrlUtil.joinDocs.
        // If the split yields no paths, the text under size.doc is used directly. With the default
        // null base, a relative path throws MalformedURLException, and the exception text becomes
        // the displayed text.
        String text   = null;
        String suffix = ".doc";

        String prefix;
        if (item != null) {
            prefix = item.descriptor.getName();
        } else {
            prefix = this.docPrefix;
        }
        if (prefix != null) {
            List paths = StringUtil.split(this.model.lookup(prefix + suffix + ".url"), ';');
            if (paths.isEmpty()) {
                text = this.model.lookup(prefix + suffix);
            } else {
                try {
                    URL[] values = new URL[paths.size()];

                    for (int i = 0; i < values.length; i++) {
                        values[i] = new URL(this.getBaseUrl(), (String)paths.get(i));
                    }
                    text = PathUrlUtil.joinDocs(values);
                } catch (MalformedURLException e) {
                    text = e.toString();
                }
            }
        }
        // The result is never null, even when no prefix or no lookup text exists.
        return (text != null) ? text : StringUtil.EMPTY;
    }

    /**
     * Base URL for resolving documentation links; none by default.
     */
    protected URL getBaseUrl() { return null; }

    //------------------------------------------------------------------------
    public void hyperlinkUpdate(HyperlinkEvent e) {
    }

    //------------------------------------------------------------------------
    private JPopupMenu createPopupMenu() {
        // The Refresh item's action command comes back to actionPerformed, which reloads the
        // selected row's description.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item  = new JMenuItem("Refresh");
        menu.add(item);
        item.setActionCommand("Refresh");
        item.addActionListener(this);
        return menu;
    }

    //------------------------------------------------------------------------
    public void mousePressed(MouseEvent e) {
        // The popup trigger is checked on both press and release, because platforms differ in
        // which of the two events reports it.
        if (e.isPopupTrigger()) {
            SwingUtils.showPopupWithinScreen(
                createPopupMenu(), e.getComponent(), e.getX(), e.getY());
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            SwingUtils.showPopupWithinScreen(
                createPopupMenu(), e.getComponent(), e.getX(), e.getY());
        }
    }

    public void mouseClicked(MouseEvent e) { }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited (MouseEvent e) { }

    //========================================================================
    public void actionPerformed(ActionEvent e) {
        // OK and Cancel are recognized by object identity. Anything else is dispatched by its
        // action command.
        Object source = e.getSource();
        if (source == this.okButton) {
            // Edits are committed before dispose; a row that writes a value sets changed through
            // the grid's notifyValueStored.
            this.model.commitEditing();
            this.dispose();
        } else if (source == this.cancelButton) {
            // Cancel clears the flag even if values were stored earlier, so callers reading
            // changed see no change.
            this.changed = false;
            this.dispose();
        } else {
            String action = e.getActionCommand();
            //------------------------------------------------------------------
            if (action == "Refresh") {
                // Refresh does nothing when no row is selected. Otherwise it reloads the
                // description with refresh set to true.
                PropertyItem item = this.model.getSelectedItem();
                if (item != null) {
                    this.updateDescription(item, true);
                }
                return;
            }
            //------------------------------------------------------------------
        }
    }

    //========================================================================
}

///////////////////////////////// END OF FILE //////////////////////////////////
