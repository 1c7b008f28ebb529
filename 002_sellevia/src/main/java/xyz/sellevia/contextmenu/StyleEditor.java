/*
 * Inspector panel that edits a style node's properties and resolves what each unset property
 * shows. The constructor takes the node's parent as fallback resolver, and initView receives this
 * panel as value provider, so each row's effective value comes from getPropertyValue. That lookup
 * tries, in order: derived or conditional properties, the optional override provider, the custom
 * base style, the paragraph style found in the "03101536" tab, and finally the parent. Edits in
 * onPropertyEdited keep paired rows consistent and refresh the side preview through
 * onContentChanged.
 */
package xyz.sellevia.contextmenu;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SegmentedBorder;
import xyz.sellevia.renderer.StyledTextLabel;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

/**
 * Inspector for editing the properties of a custom style or of style-targeting
 * template element.
 */
public final class StyleEditor
    extends StyledElementPanel implements ValueProvider {

    /**
     * Parent of the edited node; the last fallback in the inheritance chain and the source of
     * property 16777216 when no paragraph style is set.
     */
    private ValueProvider baseResolver;

    /**
     * Optional provider asked after the special cases and before any inheritance; null when the
     * two-argument constructor is used.
     */
    private ValueProvider overrideResolver;

    /**
     * Read from flag 234881028; when true the percentage row 34668546 is hidden and always
     * resolves to MathUtil.DEFAULT_PERCENT.
     */
    private boolean isParentStyle;
    private StyledTextLabel sampleText;
    private SegmentedBorder sampleBorder;

    /**
     * Creates the style properties panel.
     * @param frame document window
     * @param target source element/template object
     */
    public StyleEditor(TemplateFrame frame, PropertyNode target) {
        this(frame, target, null);
    }

    /**
     * Creates the style properties panel.
     * @param frame document window
     * @param target source element/template object
     * @param overrides value provider for style overrides
     */
    public StyleEditor(TemplateFrame frame, PropertyNode target,
        ValueProvider overrides) {

        super(frame);
        baseResolver = target.getParent();
        overrideResolver = overrides;

        int[] categories = null;
        // The extra category 39845888 is requested only when the node has entry 234881025;
        // otherwise null is passed for it.
        if (target.getEntryById(234881025) != null) {
            categories = new int[] { 16777216, 39845888 };
        }
        isParentStyle = target.getBoolean(234881028);
        // Passing this as the value provider routes every inherited or derived row value through
        // getPropertyValue.
        initView(target, this, new int[] { 33554432, 16777216 },
            categories);

        content.setColumnWidths(new int[] { 250, 350, 60 });
        setGroup("Text");
    }

    @Override
    public final String getTabName() {
        return "03101533";
    }

    /**
     * Updates the enabled state of the absolute and percentage
     * properties.
     */
    @Override
    protected final void onInitialized() {
        if (isParentStyle) {
            PropertyItem item;
            if ((item = content.getRowAt(34668546)) != null) {
                item.setVisible(false);
            }
        }
        else {
            PropertyItem byTwips, byPct;
            // Keeps only one of the pair 34668545/34668546 explicit: if 34668545 has its own
            // value, 34668546 is switched to show its derived default instead.
            if ((byTwips = content.getRowAt(34668545)).isDefaultShown()) {
                ;// nothing to do
            }
            else if ((byPct = content.getRowAt(34668546)) != null) {
                byPct.setShowDefault(true);
            }
        }
        // Sets the editable state of the mode-dependent rows once the rows exist.
        updateToggleButtons();
    }

    @Override
    protected final JPopupMenu buildMenu() {
        // no base style property: use the default menu
        if (content.getRowAt(16777216) == null) {
            return super.buildMenu();
        }
        // menu with the style commands
        JPopupMenu menu = new JPopupMenu();
        addEditItems(menu);
        menu.addSeparator();
        addCopyItem(menu);
        addPasteItem(menu);
        menu.addSeparator();

        JMenuItem item;
        item = new JMenuItem("Styles...");
        menu.add(item);
        item.setActionCommand("Styles...");
        item.addActionListener(this);
        item = new JMenuItem("Copy to New Style...");
        menu.add(item);
        item.setActionCommand("Copy to New Style...");
        // The client property marks the copy command's style class as 0 for the action handler,
        // which is this panel.
        item.putClientProperty(Style.styleClass, MathUtil.toInteger(0));
        item.addActionListener(this);
        // Copying is only offered when the edited style has values of its own.
        item.setEnabled(hasValues());

        return menu;
    }

    @Override
    protected final JComponent createSideComponent() {
        JPanel viewPanel = new JPanel(new FormLayout());
        viewPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        sampleText = new StyledTextLabel("Sample Text Sample Text");
        viewPanel.add(sampleText);
        sampleBorder = new SegmentedBorder();
        // The segmented border is outermost, with 2 px of empty padding between it and the text on
        // the left and right.
        sampleText.setBorder(BorderFactory.createCompoundBorder(
            sampleBorder, BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        return new JScrollPane(viewPanel);
    }

    @Override
    protected final void onContentChanged() {
        // Pushes the current row values into the preview; revalidate comes before repaint so a
        // size change is laid out before it is drawn.
        sampleText.applyStyle(content);
        sampleBorder.readUniform(content, 37748736);
        sampleText.revalidate();
        sampleText.repaint();
    }

    /**
     * Returns the effective value of a given style property.
     * @param propertyId property set ID
     */
    @Override
    public final Object getPropertyValue(int propertyId) {
        Object value = null;
        // The paragraph tab may be absent, in which case the paragraph-style step of the lookup is
        // skipped.
        ParagraphElement p = (getTabs() != null) ?
            (ParagraphElement)getTabs().findPanel("03101536") : null;

        switch (propertyId) {
        // conversion between absolute and percentage values
        case 34668546: {
            if (isParentStyle) {
                value = MathUtil.DEFAULT_PERCENT;
                break;
            }
            float maxWidth = (isParentStyle) ?
                10 : getConfig().getRootExtent();
            // Derived as a percentage of the root extent, e.g. with extent 600 and 150 in property
            // 34668545 this yields 25.
            value = MathUtil.toFloat(
                content.getFloat(34668545) / maxWidth * 100f);
            break; }
        case 34668545: {
            PropertyItem h;
            // Only computed when the percentage row holds its own value; otherwise the value stays
            // null and the normal lookup continues.
            if ((h = content.getRowAt(34668546)) != null &&
                !h.isDefaultShown()) {
                float pct = h.getFloat();
                float maxWidth = (isParentStyle) ?
                    10 : getConfig().getRootExtent();
                // Inverse of the case above: with extent 600 and 25 percent this yields round(150)
                // = 150.
                value = MathUtil.round(maxWidth * pct / 100f);
            }
            break; }
        case 39846144:
        case 39846145: {
            // these properties only apply in mode 2
            if (content.getInt(39845889) != 2) {
                return null;
            }
            break; }
        case 16777216:
            // Without the paragraph tab nothing is set here, and the category check below also
            // excludes this ID from inheritance, so only the override provider can still supply
            // it.
            if (p != null) {
                PropertyItem h;
                if ((h = p.getContentView().getRowAt(50331648)) != null &&
                    !h.isDefaultShown()) {
                    // An explicit paragraph style makes the configuration's base style the
                    // effective parent rather than the node's parent.
                    value = getConfig().getBaseStyle();
                }
                else if (baseResolver != null) {
                    value = baseResolver.getPropertyValue(16777216);
                }
            }
            break;
        }
        // check the override provider first
        if (value == null && overrideResolver != null) {
            value = overrideResolver.getPropertyValue(propertyId);
        }
        // check properties from the style(s) inherited
        if (value == null) {
            // Masking keeps the category bits; e.g. 39846144 masks to 39845888 and is not
            // inherited, while 34668545 masks to 34603008 and goes through the chain below.
            switch (propertyId & 0x7ff00000) {
            case 16777216:
            case 39845888:
                break;
            default: {
                // 1) check if inherits from another custom style
                PropertyItem h;
                Style s2;
                // A custom base style wins only if it defines this property itself; otherwise the
                // lookup falls through to the paragraph style.
                if ((h = content.getRowAt(16777216)) != null &&
                    !h.isDefaultShown() &&
                    (s2 = (Style)h.getValue()).hasEntry(propertyId)) {
                    value = s2.getPropertyValue(propertyId);
                }
                // 2) check if inherits from paragraph style
                else if (p != null &&
                    (h = p.getContentView().getRowAt(50331648)) != null &&
                    !h.isDefaultShown() &&
                    (s2 = (Style)h.getValue()).hasEntry(propertyId)) {
                    value = s2.getPropertyValue(propertyId);
                }
                // 3) fall back to the value provider of the edited node
                else {
                    // Final fallback: the parent node's resolver, which may also return null.
                    ValueProvider resolver;
                    if ((resolver = baseResolver) != null) {
                        value = resolver.getPropertyValue(propertyId);
                    }
                }
            }//~ case
            }//~ switch category
        }//~ if not overridden
        return value;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent event) {
        super.onPropertyEdited(event);
        switch (event.getPropertyId()) {
        // A new base style changes every inherited value, so the whole panel is reloaded and the
        // preview update at the end is skipped.
        case 16777216:// restock the properties from new parent style
            super.refresh();
            return;

        case 34668545: {
            PropertyItem keepRatio;
            // Setting the absolute value resets the percentage to its derived form, and fireUpdate
            // makes that row recompute it through getPropertyValue.
            if ((keepRatio = content.getRowAt(34668546)) != null) {
                if (!content.getRowAt(34668545).isDefaultShown()) {
                    keepRatio.setShowDefault(true);
                }
                keepRatio.fireUpdate();
            }
            break; }

        case 34668546: {
            PropertyItem byTwips;
            byTwips = content.getRowAt(34668545);
            // Mirror of the case above: an explicit percentage turns the absolute row back into a
            // value derived from it.
            if (!content.getRowAt(34668546).isDefaultShown()) {
                byTwips.setShowDefault(true);
            }
            byTwips.fireUpdate();
            break; }

        case 39845889: {
            // Leaving mode 2 drops any explicit values of the two dependent rows, because they
            // resolve to null outside that mode.
            if (content.getInt(39845889) != 2) {
                PropertyItem by;
                (by = content.getRowAt(39846144))
                    .setShowDefault(true);
                PropertyItem bye;
                (bye = content.getRowAt(39846145))
                    .setShowDefault(true);
            }
            updateToggleButtons();
            // Returns without a preview update, as only editability and defaults changed.
            return; }

        default:
            break;
        }
        // Every other edit, and the two paired rows above, refreshes the preview sample.
        onContentChanged();
    }

    @Override
    protected final void handleEvent(String action, Object newValue,
        Object oldValue) {

        if (action == "par_style") {
            refresh();
        }
        else if (action == "styles") {
            // The cached rendering of the base style row is dropped so a changed style list is
            // redrawn while the same style stays selected.
            content.clearRendererCache(content.getRowAt(16777216));
            // refresh the same style that is still selected
            content.toggleRow(
                content.getRowAt(16777216));
            content.refresh();
        }
    }

    private void updateToggleButtons() {
        PropertyItem by;
        if ((by = content.getRowAt(39846144)) != null) {
            // the dependent properties are editable only in mode 2
            boolean fixed = (content.getInt(39845889) == 2);
            by.setEditable(fixed);
            PropertyItem bye;
            (bye = content.getRowAt(39846145)).setEditable(fixed);
            content.refresh();
        }
    }

    @Override
    public final void refresh() {
        // The editable states are set before the base refresh redraws the rows.
        updateToggleButtons();
        super.refresh();
    }
}
