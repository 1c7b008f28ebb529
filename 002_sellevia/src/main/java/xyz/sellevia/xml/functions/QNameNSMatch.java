package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * The function evaluates one or more namespace prefixes supplied as an
 * explicit argument against a namespace associated with a QName
 * function argument.
 */
final class QNameNSMatch extends NameListQuery
{
    /**
     * Tests a QName's namespace URI. A null QName returns FALSE. Pre-resolved URIs are compared
     * directly; otherwise the URI is mapped back to a prefix and searched as a token in the list.
     */
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        QName qName = (QName) args[0].evaluate(state);
        if(qName == null) {
            return Boolean.FALSE;
        }

        String namespaceURI = qName.getNamespaceURI();
        if(resolvedURI != null) {
            // evaluate the statically-composed URI list
            return matches(namespaceURI);
        }
        else {
            GOMContext ctx = 
                (GOMContext) state.currentContext();
            XmlDocumentType docType =
                ((XmlDocumentSet) ctx.getDSM()).getXmlType();
                    
            // A null or empty namespace URI becomes "*", so an unqualified QName matches only a
            // "*" token.
            String uri = (namespaceURI != null && namespaceURI.length() > 0)
                ? docType.getUriPrefix(namespaceURI) : "*";

            return (uri != null) ? containsToken(uri, 
                (String) args[1].evaluate(state)) : Boolean.FALSE;
        }
    }
}
