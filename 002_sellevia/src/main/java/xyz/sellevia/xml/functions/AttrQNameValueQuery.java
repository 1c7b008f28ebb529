/*
 * Reads one named attribute of an element as a QName. The element comes from an optional nested
 * query or, without one, from the generator context's current element. The inherited getValue
 * supplies the raw value for that element. A value that is already a QName is returned as is, and
 * any other non-null value is trimmed and parsed against the element by the XmlDocumentSet held as
 * the context's DSM.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.DelegatingQuery;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

final class AttrQNameValueQuery extends DelegatingQuery
{
    private FlexQuery query;

    AttrQNameValueQuery(String attrName, FlexQuery query)
    {
        super(attrName);
        this.query = query;
    }

    @Override
    public final Class getType()
    {
        return QName.qNameClass;
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GeneratorContext ctx =
            (GeneratorContext) state.currentContext();

        // Without an element query, use the current element
        GenElement element;
        if(query != null)
        {
            element = (GenElement) query.evaluate(state);
            // When a nested query finds no element, the result is null; the current element is not
            // used as a fallback.
            if(element == null) {
                return null;
            }
        }
        else {
            element = ctx.currentElement();
        }

        // Resolve a textual value as a QName
        Object value = getValue(element, ctx);
        // A null value passes through unchanged, and a string such as " p:item " is trimmed to
        // "p:item" before parsing.
        if(!(value instanceof QName) && value != null)
        {
            XmlDocumentSet docSet =
                (XmlDocumentSet) ctx.getDSM();
            value = docSet.parseElementQName(
                value.toString().trim(), element);
        }
        return value;
    }
}
