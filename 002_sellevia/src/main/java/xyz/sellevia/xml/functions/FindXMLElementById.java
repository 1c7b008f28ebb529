/*
 * Implements findXMLElementById, which finds an element by ID inside the document that owns a
 * starting element. The starting element is the context element or an explicit argument. evaluate
 * reaches the owning XmlDocumentModel through the element's XmlElement definition, asks it for the
 * ID and wraps the node found with the context's createElement.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.ElementNode;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentModel;
import xyz.sellevia.xml.XmlElement;

/**
 * The function returns the XML element having the specified ID.
 */
public final class FindXMLElementById extends ElementFlexQuery
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = (GOMContext) state.currentContext();

        // Default function case, using current context element
        GOMElement currentElem;
        String elemID;

        // With one argument, that argument is the ID and the context element supplies the
        // document; with two, the first is the element and the second is the ID.
        if(argCount == 1) {
            currentElem = ctx.getContextElement();
            elemID = (String) args[0].evaluate(state);
        }
        else {
            currentElem = (GOMElement)
                args[0].evaluate(state);
            elemID = (String) args[1].evaluate(state);
        }

        // A null starting element skips the search and returns null.
        if(currentElem != null) {
            XmlElement elem = (XmlElement) 
                currentElem.getDSMElement();

            // Search document containing the element for the ID
            XmlDocumentModel doc = elem.getOwnerModel();
            // An element whose definition has no owner model also yields null.
            if(doc != null) {
                // Only the document that owns the starting element is searched, so the same ID in
                // another document of the set is not found.
                ElementNode found = doc.findById(elemID);

                // Convert result to script element type
                if(currentElem != null) {
                    return ctx.createElement(found);
                }
            }
        }
        return null;
    }



    public static void register(FunctionRegistry registry)
    {
        // The ID argument is built here rather than taken from XMLFunctionKeys, and both
        // signatures below share it.
        ArgDef ID_ARG = new ArgDef("elementId", STRING);
        ArgDef[] PARAM_DEFS = new ArgDef[] {
            ID_ARG
        };

        registry.declareFunctionSets(
            "findXMLElementById",
            new ArgDef[][] {
                PARAM_DEFS,
                { XMLFunctionKeys.contextElementKey, ID_ARG },
            },
            Keywords.FUNCTION_CATEGORY,
            new FindXMLElementById());
    }
}
