/*
 * Model for a FallbackNode that holds one property, state, storing the node's depth value.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Property;

final class FallbackState extends ElementModel
{
    Property state;


    public FallbackState(ElementBase deflt)
    {
        super(deflt);
    }


    private FallbackState(ElementBase deft, FallbackState source)
    {
        super(deft, source);
    }


    @Override
    public final PropertyNode withTemplate(TemplateOwner deft)
    {
        // Copies this model for a new owner, which must be an ElementBase.
        return new FallbackState((ElementBase)deft, this);
    }


    @Override
    protected final void init()
    {
        // The state property is looked up and configured (option 528 off, option 32 on, default 2)
        // before super.init runs.
        state = getEntryById(1912602624);
        state.setOption(528, false);
        state.setOption(32, true);
        state.setDefaultValue(MathUtil.toInteger(2));

        super.init();
    }
}
