/*
 * Implements getAttrQNameValues, which returns the values of a multi-valued element attribute as a
 * QName array. evaluate picks the element (the context element with one argument, an explicit
 * element with two) and reads the attribute's values by trimmed name. A QName[] result is returned
 * directly. Otherwise each non-blank entry is trimmed and parsed with XmlDocumentSet.parseQName
 * against the element's XmlElement definition. setName returns an AttrQNameValuesQuery that
 * applies the same steps for a given name and element query.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;
import xyz.sellevia.xml.XmlElement;

/**
 * Implements the <i>getAttrQNameValues</i> function and its variants.
 * The class resolves the values of a specified attribute as QName
 * references evaluated in the context of the element.
 *
 * @see AttrQNameValuesQuery
 */
public final class GetAttrQNameValues extends AbstractAttributeItem
{
    public GetAttrQNameValues()
    {
        // QName.qNameArrayClass is the same result type that AttrQNameValuesQuery.getType reports.
        super(QName.qNameArrayClass);
    }

    @Override
    protected final FlexQuery setName(String name, FlexQuery context)
    {
        // The context query may be null, in which case the returned query reads the current
        // element.
        return new AttrQNameValuesQuery(name, context);
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = 
            (GOMContext) state.currentContext();

        GOMElement element;
        String attrName;
        // Default function case, using current context element
        if(argCount == 1)
        {
            element = ctx.getContextElement();
            attrName = (String) args[0].evaluate(state);
        }
        else {
            element = (GOMElement)
                args[0].evaluate(state);
            // A null explicit element yields an empty array rather than null, so callers can
            // iterate the result directly.
            if(element == null) {
                return new QName[0];
            }
            attrName = (String) args[1].evaluate(state);
        }

        // The attribute name is trimmed first, so " refs " reads the attribute "refs".
        Object value = element.getAttributeValues(ctx, attrName.trim());
        // Values already resolved as QName[] need no parsing and are returned as the same array.
        if((value instanceof QName[]))
        {
            return value;
        }

        // resolve textual values as QNames
        QName[] results = new QName[((Object[]) value).length];
        // An empty values array skips the element lookup and is returned as a zero-length QName
        // array.
        if(results.length > 0)
        {
            ctx.getDSM();
            XmlElement elem = (XmlElement)
                element.getDSMElement();

            int i=0;
            for(Object valObj : ((Object[]) value))
            {
                // Null and blank entries take no slot, so i ends as the number of QNames actually
                // parsed.
                if(valObj == null) {
                    continue;
                }
                String valStr = valObj.toString().trim();
                if(valStr.length() == 0) {
                    continue;
                }
                results[i++] = XmlDocumentSet.parseQName(valStr, elem);
            }

            // drop the unused slots left by skipped values
            if(i != results.length) {
                // For example, the values {"a:x", " b:y ", ""} fill two slots, so i is 2 and the
                // three-slot array is cut to length 2.
                results = MathUtil.truncate(results, i);
            }
        }
        return results;
    }



    public static void register(FunctionRegistry registry)
    {
        ArgDef ATTR_ARG = XMLFunctionKeys.attrNameKey;

        // The attribute-only and element-plus-attribute signatures share one instance, and
        // argCount selects the branch in evaluate.
        registry.declareFunctionSets(
            "getAttrQNameValues",
            new ArgDef[][] {
                { ATTR_ARG },
                { XMLFunctionKeys.elementKey, ATTR_ARG }
            },
            Keywords.FUNCTION_CATEGORY,
            new GetAttrQNameValues());
    }
}
