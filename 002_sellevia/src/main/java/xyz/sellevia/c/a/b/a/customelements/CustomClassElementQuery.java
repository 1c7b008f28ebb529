/*
 * Registers two forms of the "CustomElement" function: type name with attributes, and type name
 * with attributes and children. Each evaluation builds a new element of the named type. resolve
 * runs before evaluate. When the type name argument is constant and the query state holds a
 * DsmSchema as scratch, resolve parses the type once and stores it in the inherited elementType
 * field. In that case evaluate skips parsing; otherwise evaluate parses the name through the
 * document data on every call. The new element is wrapped by the current document and then gets
 * its attributes and, in the three-argument form, its children.
 */
package xyz.sellevia.c.a.b.a.customelements;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;

public final class CustomClassElementQuery extends AbstractKeyQuery {
    public CustomClassElementQuery() {
        super(GOMElement.CLASS);
    }

    /**
     * One instance serves both argument lists, and evaluate tells them apart with argCount.
     */
    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("CustomElement",
            new ArgDef[][] {
                {
                    QueryKeys.elementTypeNameKey,
                    QueryKeys.attributesType
                },
                {
                    QueryKeys.elementTypeNameKey,
                    QueryKeys.attributesType,
                    QueryKeys.childrenKey
                }
            },
            FunctionCategories.DEFAULT, new CustomClassElementQuery());
    }

    @Override
    public final FlexQuery resolve
            (QueryState state, GOMElementType elemType)
            throws FlexQueryException {

        FlexQuery arg; DsmSchema dsm;
        // When the type name argument is constant and a DsmSchema is available as scratch, the type
        // is parsed once and kept in elementType.
        if((arg = args[0]).isConstant(state) &&
               (dsm = (DsmSchema)state.getScratch()) != null) {

            try {
                // If parsing fails, the SelleViaException is wrapped in a FlexQueryException that
                // names the type argument, so the error is reported against that argument during
                // resolve.
                elementType = dsm.parseType
                    ((String)arg.evaluate(state));
                // query is set to the type argument only when the parse succeeds.
                query = arg;
            }
            catch(SelleViaException ex) {
                throw new FlexQueryException(ex, arg);
            }
        }
        // Returns this in every case. When the name is not constant, or scratch holds no
        // DsmSchema, elementType is not changed here and evaluate does the parsing.
        return this;
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // evaluate needs the current context to be a GeneratorContext, because its document wraps
        // the new element and its document data parses a non-constant type name.
        GeneratorContext gc = (GeneratorContext)
            state.currentContext();
        DsmBinding document = gc.getDocument();

        // elementType is null unless resolve parsed it. In that case the name argument is
        // evaluated and parsed on each call, so a name computed per node can give a different type
        // each time.
        Element2 model = elementType;
        if(model == null) {
            model = gc.getDocumentData().parseType
                ((String)args[0].evaluate(state));
        }
        GenElement e1 = document.wrapElement(model);

        // The attributes argument must evaluate to a GOMAttribute array or to null, and null sets
        // no attributes. Each attribute value comes from getFullValue with the generator context.
        GOMAttribute[] atts = (GOMAttribute[])
            args[1].evaluate(state);
        if(atts != null) {
            int count = atts.length;
            for(int i = 0; i < count; i++) {
                GOMAttribute att = atts[i];
                e1.setAttributeValue(att.getName(),
                                 att.getFullValue(gc));
            }
        }
        Object value;
        // This branch runs only in the three-argument form. A children value that is not an
        // Enumeration is ignored, and so is any item that is not a GOMElement.
        if((argCount > 2) &&
            (value = args[2].evaluate
                (state)) instanceof Enumeration) {

            Enumeration elements = (Enumeration)value;
            while(elements.hasMoreElements()) {
                Object o2;
                if((o2 = elements.nextElement()) instanceof GOMElement) {
                    e1.appendChild((GenElement)o2);
                }
            }
        }
        return e1;
    }
}
