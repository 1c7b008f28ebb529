package xyz.sellevia.ui.enabling;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.ui.TemplateFrame;

/**
 * Element selector that takes its context element from the owning settings panel.
 */
final class ContextSelector extends ElementSelector {

    /**
     * Settings panel owning this element selector.
     */
    private EnablingPanel owner;


    /**
     * Constructs an ElementSelector object for selecting candidate element types in which context a document element may be rendered.
     */
    ContextSelector(EnablingPanel enablingPanel, TemplateFrame app, boolean all) {

        super(app, true);
        // Fields of the owner are read only when getContextElement or showDialog runs, not here.
        owner = enablingPanel;
    }


    /**
     * Returns the owner's context element type, or the configuration's context if the element is a grouped stock section or the context type is missing or primary.
     */
    @Override
    public final Element2 getContextElement() {

       Element2 context;

        // Grouped stock sections, and a context type that is missing or primary, fall back to the
        // configuration's context.
        if ((owner.element instanceof AbstractStockSection && ((AbstractStockSection)owner.element).isInGroup())
            || (context = owner.contextType) == null || context.isPrimary())  {

            context = owner.getConfig().getContext();
        }
        return context;
    }


    /**
     * Initializes the dialog modes and then invokes its super class implementation.
     */
    @Override
    protected final void showDialog() {

        // The mode is set on every opening, so it follows the current text. An empty context
        // expression opens in ANY mode; otherwise in STANDARD mode.
        if (!owner.expressionField.hasContent()) {
            owner.selector.setTypeIndex(ContextDialogModes.ANY);
        }
        else {
            owner.selector.setTypeIndex(ContextDialogModes.STANDARD);
        }
        super.showDialog();
    }
}
