/*
 * Answers parameter questions for template code, using a ParamDialog's template, DSM, parameter
 * list, property table and strings. setParam sets the current parameter, which lookupParam and
 * getValue fall back to when the name is null or empty. getValue prefers a row edited in the
 * dialog's table, then the parameter's own value when no table exists, and finally the static or
 * evaluated default.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyItem;

/**
 * Parameter context given to template code while parameters are edited in a dialog. hasValue
 * always returns false here.
 */
final class TemplateParamImpl implements TemplateParamContext
{
    private TemplateParam current;

    private ParamDialog context;


    private TemplateParamImpl(ParamDialog context)
    {
        this.context = context;
        this.current = null;
    }

    @Override
    public final Template getTemplate()
    {
        return context.docInfo;
    }

    @Override
    public final void setParam(xyz.sellevia.api.template.TemplateParam param)
    {
        // Casts to the package TemplateParam, so other implementations of the API interface throw
        // ClassCastException.
        current = (TemplateParam)param;
    }

    @Override
    public final DSMType getDsmType()
    {
        return context.docInfo.getDsmType();
    }

    @Override
    public final DSM getDsm()
    {
        return context.dsm;
    }

    @Override
    public final xyz.sellevia.api.template.TemplateParam lookupParam(String name) throws TemplateException
    {
        // An empty name refers to the current parameter, if there is one
        if (name != null && name.length() != 0 || current == null)
        {
            return context.params.find(name);
        }

        return current;
    }

    @Override
    public final boolean hasValue()
    {
        return false;
    }

    @Override
    public final Object getValue(String name) throws TemplateException
    {
        TemplateParam param;

        // Uses the same name rule as lookupParam. The name is replaced by the current parameter's
        // name so that the table row can be found.
        if (name != null && name.length() != 0 || current == null)
        {
            param = context.params.find(name);
        }
        else
        {
            param = current;
            name = current.getName();
        }

        // Parameters without a value type have no value.
        if (!param.hasValueType())
        {
            return null;
        }

        if (context.table != null)
        {
            PropertyItem item;

            // A row showing its default is skipped, so control falls through to the default
            // handling below.
            if ((item = context.table.findRowByName(name)) != null && !item.isDefaultShown())
            {
                Object val = item.getValue();

                // An empty array of a parameter with flag bit 8 counts as no value
                if (param.isArray() && (((Object[])val).length == 0)
                    && ((param.getFlagBits() & 8) != 0))
                {
                    val = null;
                }

                return val;
            }
        }
        else if (param.hasValue())
        {
            return param.getResolvedValue();
        }

        // Default state 0 returns the stored default; any other state evaluates the default with
        // the dialog's query context.
        if (param.getDefaultState() == 0)
        {
            return param.getDefaultValue();
        }

        return param.evaluateDefault(context.queryContext);
    }

    @Override
    public final String lookup(int index)
    {
        int stringIndex;

        // Indexes 1 to 4 pick one of strings 44 to 46, with 2 and 3 sharing 45, and format it into
        // string 43. Any other index returns null.
        switch (index)
        {
            case 1:
                stringIndex = 44;
                break;
            case 2:
            case 3:
                stringIndex = 45;
                break;
            case 4:
                stringIndex = 46;
                break;
            default:
                return null;
        }

        return StringUtil.format(context.strings[43], context.strings[stringIndex]);
    }

    // Package-level entry point to the private constructor
    TemplateParamImpl(ParamDialog context, byte unused)
    {
        this(context);
    }
}
