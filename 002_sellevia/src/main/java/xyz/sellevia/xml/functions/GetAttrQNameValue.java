/*
 * Implements getAttrQNameValue, which returns an element attribute's value as a QName. As a direct
 * call, evaluate picks the element (the context element with one argument, an explicit element
 * with two). It then reads the attribute by its trimmed name and parses any non-QName value
 * against the element through the XmlDocumentSet DSM. setName returns an AttrQNameValueQuery for a
 * given attribute name and element query, and that query performs the same resolution.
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
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

/**
 * Implements the <i>getAttrQNameValue</i> function and its variants.
 * The class resolves the value of a specified attribute as a QName
 * reference evaluated in the context of the element.
 *
 * @see AttrQNameValueQuery
 */
public final class GetAttrQNameValue extends AbstractAttributeItem
{
    public GetAttrQNameValue()
    {
        // QName.qNameClass is the same result type that AttrQNameValueQuery.getType reports.
        super(QName.qNameClass);
    }

    @Override
    protected final FlexQuery setName(String name, FlexQuery context)
    {
        // The context query may be null, in which case the returned query reads the current
        // element.
        return new AttrQNameValueQuery(name, context);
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
        if(argCount == 1) {
            element = ctx.getContextElement();
            attrName = (String) args[0].evaluate(state);
        }
        else {
            element = (GenElement)
                args[0].evaluate(state);
            // Only the explicit-element form checks for null, and it then returns null without
            // reading the attribute name.
            if(element == null) {
                return null;
            }
            // The name is trimmed at lookup, so " ref " reads the attribute "ref".
            attrName = (String) args[1].evaluate(state);
        }

        // Resolve a textual value as a QName
        Object value = element.getAttributeValue(ctx, attrName.trim());
        // QName values and null are returned as they are; only other values are converted to text,
        // trimmed and parsed.
        if(!(value instanceof QName) && value != null)
        {
            XmlDocumentSet docSet =
                (XmlDocumentSet) ctx.getDSM();
            value = docSet.parseElementQName(
                value.toString().trim(), element);
        }
        return value;
    }



    public static void register(FunctionRegistry registry)
    {
        ArgDef ATTR_ARG = XMLFunctionKeys.attrNameKey;

        // The attribute-only and element-plus-attribute signatures share one instance, and
        // argCount selects the branch in evaluate.
        registry.declareFunctionSets(
            "getAttrQNameValue",
            new ArgDef[][] {
                { ATTR_ARG },
                { XMLFunctionKeys.elementKey, ATTR_ARG }
            },
            Keywords.FUNCTION_CATEGORY,
            new GetAttrQNameValue());
    }
}
