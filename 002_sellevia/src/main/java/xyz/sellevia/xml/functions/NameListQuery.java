package xyz.sellevia.xml.functions;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * Base class for XML document namespace queries.  Evaluates a list of
 * prefixes to perform a test against element or attribute namespace.
 *
 * <p>A <b>*</b> token in the prefix list is supported as well.</p>
 */
public abstract class NameListQuery extends BooleanFunction {
    /**
     * Holds the single resolved URI, or the first one when several resolve; subclasses test it for
     * null to choose between the resolved list and the per-call token search.
     */
    protected String   resolvedURI = null;
    /**
     * Set only when two or more distinct URIs resolve; when present, matches() checks this array
     * and ignores resolvedURI.
     */
    private   String[] resolvedURIs = null;

    /**
     * Pre-resolves the prefix list to namespace URIs, but only when the prefix expression is constant
     * and the state's scratch field holds a DsmSchema. Otherwise resolvedURI stays null
     * and each evaluate() searches the raw prefix list.
     */
    @Override
    public final FlexQuery resolve(QueryState state, GOMElementType type)
            throws FlexQueryException {
        // The prefix list is always the last argument in every belongsToNS overload registered
        // below, so this index is valid for all four subclasses.
        FlexQuery prefixExpr = args[argCount - 1];
        if(prefixExpr.isConstant(state)) {
            // the DSM context is kept in the scratch field
            DsmSchema contextSchema = (DsmSchema) state.getScratch();
            if(contextSchema != null)
            {
                XmlDocumentType docType =
                    (XmlDocumentType) contextSchema.getDsmType();
                try {
                    // Prefixes are separated by ';' or spaces, and runs of separators yield no
                    // empty tokens. For example, "xs; xsl *" splits into "xs", "xsl" and "*".
                    String qNames = (String) prefixExpr.evaluate(state);

                    // Resolve these prefixes into URIs
                    List uriList = new ArrayList();  int a=0, n=0;
                    int numTokens = qNames.length();
                    for(int i=0; i < numTokens; i++) {
                        char charAt = qNames.charAt(i);
                        if(charAt != ';' && charAt != ' ') {
                            n++;
                        }
                        else {
                            if(n > 0) {
                                // add a token
                                String uri=null;
                                // A lone "*" token stands for the empty string rather than going
                                // through prefix lookup.
                                if(n == 1 && qNames.charAt(a) == '*') {
                                    uri = StringUtil.EMPTY;
                                }
                                else {
                                    uri = docType.getPrefixUri(
                                        qNames.substring(a, a+n));
                                }
                                // ignore undefined namespaces
                                if(uri != null && !uriList.contains(uri)) {
                                    uriList.add(uri);
                                }
                                n = 0;
                            }
                            // The next token can start no earlier than the character after this
                            // separator.
                            a = i + 1;
                        }
                    }

                    // loop needs assistance extracting last token
                    if(n > 0) {
                        String uri=null;
                        if(n == 1 && qNames.charAt(a) == '*') {
                            uri = StringUtil.EMPTY;
                        }
                        else {
                            uri = docType.getPrefixUri(
                                qNames.substring(a, a+n));
                        }
                        // ignore undefined namespaces
                        if(uri != null && !uriList.contains(uri)) {
                            uriList.add(uri);
                        }
                    }
    
                    // Keep the resolved URIs for later evaluation
                    if(!uriList.isEmpty()) {
                        resolvedURI = (String) uriList.get(0);
                    }
                    if(uriList.size() > 1) {
                        // all URIs, in the order of the prefixes
                        resolvedURIs = (String[]) uriList.toArray(
                            new String[uriList.size()]);
                    }
                }
                catch(SelleViaException e) {
                    throw new FlexQueryException(e, prefixExpr);
                }
            }
        }
        return this;
    }



    /**
     * Tests a namespace URI against the resolved namespace URIs.
     *
     * @param namespaceURI  the namespace URI to match
     * @return  Boolean#TRUE if <i>namespaceURI</i> matches one of the
     *  query URIs
     */
    protected final Boolean matches(String namespaceURI)
    {
        // no namespace (a null URI) is what the "*" token resolved to
        if(namespaceURI == null) namespaceURI = StringUtil.EMPTY;
        // The resolvedURIs array takes priority. resolvedURI is consulted only when no array was
        // built, and callers reach this method only after checking that resolvedURI is non-null.
        if(resolvedURIs != null) {
            // Compare test URI with array of namespaces
            for(String ns :resolvedURIs) {
                if(ns.equals(namespaceURI)) {
                    return Boolean.TRUE;
                }
            }
        }
        else if(resolvedURI.equals(namespaceURI)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Searches for a token in a list whose tokens are separated by
     * spaces or semicolons.
     *
     * @param uri  the token to find in the list
     * @param list  the list to test the token against
     * @return  {@link Boolean#TRUE} if the token is found in the list,
     * otherwise {@link Boolean#FALSE}
     */
    protected static Boolean containsToken(String uri, String list)
    {
        // Finds uri as a whole token, bounded on each side by the string edge, ' ' or ';'. For
        // example, "xs" in "xsl; xs" fails at index 0 because 'l' follows it, then matches at
        // index 5.
        int i=0, test=0, uriLen=uri.length(), listLen=list.length();
        while((i=list.indexOf(uri, test)) >= 0) {
            // Verify the left end of token
            if(i > 0) {
                switch(list.charAt(i-1)) {
                case ' ':
                case ';':
                    break;
                default:
                    // The left boundary failed, so the search resumes just past this occurrence.
                    test = i + uriLen;
                    continue;
                }
            }
            // Verify the right end of token
            if((test = i + uriLen) < listLen) {
                switch(list.charAt(test)) {
                case ' ':
                case ';':
                    break;
                default:
                    // match not allowed - try again
                    continue;
                }
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    /**
     * Registers four belongsToNS overloads that differ only in what they test: the context
     * element, an element, a QName or an attribute. The prefix list comes last in each.
     */
    public static void register(FunctionRegistry registry)
    {
        ArgDef PRFX_ARG = XMLFunctionKeys.prefixesKey;

        registry.declareFunction("belongsToNS",
            new ArgDef[] { PRFX_ARG },
            Keywords.FUNCTION_CATEGORY, new ContextNSMatch());

        registry.declareFunction("belongsToNS",
            new ArgDef[] { XMLFunctionKeys.elementKey, PRFX_ARG },
            Keywords.FUNCTION_CATEGORY, new ElementNSMatch());

        registry.declareFunction("belongsToNS",
            new ArgDef[] { XMLFunctionKeys.qNameKey, PRFX_ARG },
            Keywords.FUNCTION_CATEGORY, new QNameNSMatch());

        registry.declareFunction("belongsToNS",
            new ArgDef[] { new ArgDef("attr", GOMAttribute.CLASS),
                PRFX_ARG },
            Keywords.FUNCTION_CATEGORY, new AttrNSMatch());
    }
}
