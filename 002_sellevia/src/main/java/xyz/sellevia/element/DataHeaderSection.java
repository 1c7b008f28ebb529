/*
 * Property inspector for the parameters of a ParamDialog. It takes its button style from the
 * dialog engine's generator properties and its column and dialog titles from entries 1 and 2 of
 * the dialog's string table. Row labels come from each parameter's title, with a fallback built
 * from the parameter name and its parent.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.ValueProvider;

class DataHeaderSection extends PropertyInspector
{
    private ButtonFactory style;

    private ParamDialog context;


    public DataHeaderSection(ParamDialog context, PropertyTable table, ValueProvider provider)
    {
        this.context = context;
        this.style = context.engine.getGeneratorProperties();

        // The table and provider are set before the titles.
        initialize(table, provider);

        setNameColumnTitle(context.strings[1]);
        setDialogTitle(context.strings[2]);
    }

    @Override
    public final ButtonFactory getBundle()
    {
        return style;
    }


    /**
     * No measure unit settings are supplied.
     */
    @Override
    public final MeasureUnit getSettings()
    {
        return null;
    }

    @Override
    protected final String getDisplayName(Option option)
    {
        String name = option.getName();
        TemplateParam param, parent;
        String title;

        // Without a title, show the name relative to the parent parameter
        if (StringUtil.isEmpty(title = (param = context.params.find(name)).getTitle()))
        {
            if ((parent = context.params.getParent(param)) != null)
            {
                // Strips the parent name plus one separator character. For example, parent 'a'
                // with name 'a.b' gives substring(2), which is 'b'.
                title = name.substring(parent.getName().length() + 1);
            }
            else
            {
                title = name;
            }
        }

        return title;
    }
}
