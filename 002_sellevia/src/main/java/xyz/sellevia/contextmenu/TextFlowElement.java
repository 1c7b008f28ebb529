/*
 * Property panel for a text flow whose row 84934658 depends on the int at 84934657. For values 0,
 * 1 and 3 that row is hidden and set to show its default, and getPropertyValue answers
 * StringUtil.EMPTY for it. Every other lookup goes to the fallback provider, with no style step.
 * The dependency is reapplied on refresh, refreshState and each edit of 84934657.
 */
package xyz.sellevia.contextmenu;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final
class TextFlowElement extends StyledElementPanel
                      implements ValueProvider {

    /**
     * Null with the two-argument constructor, in which case getPropertyValue returns null for all
     * codes not answered above.
     */
    private ValueProvider fallback = null;

    public TextFlowElement(
        TemplateFrame context, PropertyNode root
    ) {
        this(context, root, null);
    }

    public TextFlowElement(
        TemplateFrame context, PropertyNode root, ValueProvider delegate
    ) {
        super(context);
        fallback = delegate;
        initView(root, this, new int[]{83886080}, null);
        content.setColumnWidths(new int[]{280, 370, 60});
        setGroup("Text Flow");
    }

    @Override
    public final String getTabName() {
        return "03101534";
    }

    @Override
    protected final void refreshState() {
        updateBehavior();
    }

    @Override
    public final Object getPropertyValue(int propertyCode) {
        Object value = null;
        if (propertyCode == 84934658) {
            // Example: a value of 2, or any value other than 0, 1 and 3, falls through to the
            // fallback.
            switch (content.getInt(84934657)) {
                case 0 :
                case 1 :
                case 3 :
                    return StringUtil.EMPTY; 
            }
        }

        if (fallback != null) {
            value = fallback.getPropertyValue(propertyCode);
        }
        return value;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent event) {
        super.onPropertyEdited(event);
        int propertyCode = event.getPropertyId();

        if (propertyCode == 84934657) {
            updateBehavior();
            return;
        }
    }

    private void updateBehavior() {
        int behavior = content
                    .getInt(84934657);

        PropertyItem item
                     = content.getRowAt(84934658);

        if (item != null) {
            switch (behavior) {
                case 0 :
                case 1 :
                case 3 :
                    // Values 0, 1 and 3 here must stay in step with the same cases in
                    // getPropertyValue.
                    item.setShowDefault(true);
                    item.setVisible(false);
                    item.fireUpdate();
                    return;
                default :
                    // The row is shown again but its show-default state is left as it was.
                    item.setVisible(true);
                    item.fireUpdate();
            }
        }
    }

    @Override
    public final void refresh() {
        // Visibility is set before the base refresh redraws the rows.
        updateBehavior();
        super.refresh();
    }

} // TextFlowElement
