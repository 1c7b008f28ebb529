package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * The function returns the namespace URI bound to the given prefix.
 * It applies only when the evaluation state holds the DSM context.
 *
 * <p>Usage:</p>
 * <pre>
 * x:getNamespaceURI("xsl")
 * </pre>
 *
 * @see NameListQuery
 */
public final class GetNamespaceURI extends StringFunction
{
    /**
     * The function applies only where the state's scratch field holds the DSM context. evaluate()
     * casts that field to DsmSchema and depends on this check.
     */
    @Override
    public final boolean isConstant(QueryState state)
    {
        // requires the DSM context in the scratch field
        if(args[0].isConstant(state) && state.getScratch() != null) {
            return true;
        }
        return false;
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        // Resolve the prefix against the document type
        String match = (String) args[0].evaluate(state);
        DsmSchema xmldoc = (DsmSchema)
            state.getScratch();
        // The prefix is resolved against the document type of that schema, not against any
        // particular element.
        XmlDocumentType type =
            (XmlDocumentType) xmldoc.getDsmType();
        return type.getPrefixUri(match);
    }



    public static void register(FunctionRegistry registry)
    {
        ArgDef PRFX_ARG = XMLFunctionKeys.prefixKey;

        registry.declareFunction("getNamespaceURI",
            new ArgDef[] { PRFX_ARG },
            Keywords.FUNCTION_CATEGORY, new GetNamespaceURI());
    }
}
