/*
 * Abstract element with an alternative expression, altExpr, that is read from and written to the
 * template and matched against traversal events. Its model is a FallbackState whose state property
 * stores a depth. For subtype 15, getDepth returns that stored depth, and onAttached drops a
 * stored depth that the current subtype's child type list does not contain. Subclasses add their
 * own attributes through writeExtraAttributes.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Property;

public abstract class FallbackNode extends ElementBase
{
    private TemplateQuery altExpr = new TemplateQuery(this, "Alternative Expression");


    public FallbackNode()
    {

    }


    protected FallbackNode(FallbackNode source)
    {
        super(source);

        // The copy gets its own query bound to the new element, built from the source's query.
        altExpr = new TemplateQuery(this, source.altExpr);
    }


    public final TemplateQuery getAltExpr()
    {
        return altExpr;
    }


    @Override
    protected final PropertyNode createModel()
    {
        return new FallbackState(this);
    }


    @Override
    public final int[] getChildTypes(int level)
    {
        // Level 15 allows parsTypes, and every other level allows textTypes.
        if (level == 15)
        {
            return ElementTypes.parsTypes;
        }

        return ElementTypes.textTypes;
    }


    @Override
    public final int getDepth()
    {
        int kind;

        if ((kind = getSubtypeId()) == 15)
        {
            // Casts body to FallbackState, the type that createModel returns.
            Property state = ((FallbackState)body).state;

            if (state.hasValue() == true)
            {
                // A stored depth wins. Without one, the first entry of parsTypes is used, and
                // every subtype other than 15 reports 8.
                return ((Integer)state.getValue()).intValue();
            }

            return getChildTypes(kind)[0];
        }

        return 8;
    }


    @Override
    public final void onAttached()
    {
        Property state = ((FallbackState)body).state;

        // Drop a stored depth that is not allowed for the current kind
        if (state.hasValue() == true)
        {
            int depth = ((Integer)state.getValue()).intValue();
            int[] depths = getChildTypes(getSubtypeId());

            // An index below zero from MathUtil.indexOf means the stored depth is not in the
            // allowed list.
            if (MathUtil.indexOf(depths, depth) < 0)
            {
                state.clearValue();
            }
        }
    }


    @Override
    protected boolean handleEvent(TemplateTraversal iterator)
    {
        // The query is checked only when the superclass did not handle the event, and only for the
        // kinds listed below. Any other kind returns false.
        if (super.handleEvent(iterator) == true)
        {
            return true;
        }

        switch (iterator.kind)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 15:
            case 16:
            {
                if (altExpr.matchEvent(iterator, getContext()) == true)
                {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public boolean readProperty(int prop, TemplateParser parser)
        throws IOException, TemplateException
    {
        switch (prop)
        {
            // Both property ids load the same query.
            case -1991382896:
            case -1455916309:
            {
                parser.readTextBinding(altExpr);

                return true;
            }
        }

        return super.readProperty(prop, parser);
    }


    /**
     * Empty hook for subclasses. It is written between the superclass attributes and ALT_EXPR.
     */
    protected void writeExtraAttributes(IndentWriter writer)
    {

    }


    @Override
    protected final void writeAttributes(IndentWriter writer)
    {
        super.writeAttributes(writer);

        writeExtraAttributes(writer);

        // ALT_EXPR is skipped when the query is empty.
        if (altExpr.isNotEmpty())
        {
            writer.writeTemplateAttribute(altExpr, "ALT_EXPR");
        }
    }
}
