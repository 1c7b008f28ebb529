/*
 * Reads a multi-valued attribute of an element as an array of QNames, picking the element the same
 * way AttrQNameValueQuery does. Values already typed as QName[] are returned directly. Otherwise
 * each entry of the Object array from the inherited getValues is trimmed and parsed with
 * XmlDocumentSet.parseQName against the element's XmlElement definition, and the array is
 * shortened to the entries that were parsed.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.DelegatingQuery;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;
import xyz.sellevia.xml.XmlElement;

final class AttrQNameValuesQuery extends DelegatingQuery
{
    private FlexQuery query;

    AttrQNameValuesQuery(String attrName, FlexQuery query)
    {
        super(attrName);
        this.query = query;
    }

    @Override
    public final Class getType()
    {
        return QName.qNameArrayClass;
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
            if(element == null) {
                // A missing element yields an empty array rather than null, so callers can iterate
                // the result without a null check.
                return new QName[0];
            }
        }
        else {
            element = ctx.currentElement();
        }

        Object value = getValues(element, ctx);
        if((value instanceof QName[]))
        {
            return value;
        }

        // resolve textual values as QNames
        QName[] results = new QName[((Object[]) value).length];
        // An empty source array skips the element lookup and returns the zero-length array as it
        // is.
        if(results.length > 0)
        {
            ctx.getDSM();
            XmlElement elem = (XmlElement) element.getDSMElement();

            int i=0;
            for(Object valObj : ((Object[]) value))
            {
                // Null and blank entries take no slot, so i counts only the slots that were
                // filled.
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
                // For example, the values {"a:x", "", null} fill one slot, so i is 1 and the
                // three-slot array is cut to length 1.
                results = MathUtil.truncate(results, i);
            }
        }
        return results;
    }
}
