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

/**
 * Query function "CustomElement" taking an element type name and a value, optionally followed by
 * attributes and then children. It shares that name with the other CustomElement functions and
 * differs only in its signatures.
 */
public final class CustomNamedElementQuery extends AbstractKeyQuery {
    public CustomNamedElementQuery() {
        super(GOMElement.CLASS);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("CustomElement",
            new ArgDef[][] {
                {
                    QueryKeys.elementTypeNameKey,
                    QueryKeys.valueKey
                },
                {
                    QueryKeys.elementTypeNameKey,
                    QueryKeys.valueKey,
                    QueryKeys.attributesType
                },
                {
                    QueryKeys.elementTypeNameKey,
                    QueryKeys.valueKey,
                    QueryKeys.attributesType,
                    QueryKeys.childrenKey
                }
            },
            FunctionCategories.DEFAULT, new CustomNamedElementQuery());
    }

    @Override
    public final FlexQuery resolve
            (QueryState state, GOMElementType elemType)
            throws FlexQueryException {

        FlexQuery arg; DsmSchema dsm;
        // When the type name argument is constant and a DsmSchema is available as scratch, the type
        // is parsed once here. It is kept in elementType, and query keeps the argument it came from.
        if((arg = args[0]).isConstant(state) &&
            (dsm = (DsmSchema)state.getScratch()) != null) {

            try {
                elementType = dsm.parseType
                    ((String)arg.evaluate(state));
                query = arg;
            }
            catch(SelleViaException ex) {
                throw new FlexQueryException(ex, arg);
            }
        }
        return this;
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)
            state.currentContext();
        DsmBinding document = gc.getDocument();

        // elementType stays null when resolve could not parse the type ahead of time. In that case the
        // name is evaluated and parsed through the document data on every call.
        Element2 model = elementType;
        if(model == null) {
            model = gc.getDocumentData().
                parseType((String)args[0].
                   evaluate(state));
        }
        GenElement e1 = document.wrapElement(model);

        Object value;
        // A null value leaves the element's value unset.
        if((value = args[1].evaluate(state)) != null) {
            e1.setValue(value);
        }
        // Attributes and children are looked at only when at least three arguments are given.
        // Every attribute entry is cast to GOMAttribute with no type check.
        if(argCount > 2) {
            GOMAttribute[] atts = (GOMAttribute[])
                args[2].evaluate(state);
            if(atts != null) {
                int count = atts.length;
                for(int i = 0; i < count; i++) {
                    GOMAttribute att = atts[i];
                    e1.setAttributeValue(att.getName(),
                                 att.getFullValue(gc));
                }
            }
            // A children argument that is not an Enumeration is ignored, and so are its items that
            // are not GOMElement. Each remaining item is cast to GenElement and passed to
            // appendChild.
            if((argCount > 3) &&
                (value = args[3].evaluate
                 (state)) instanceof Enumeration) {

                Enumeration elements = (Enumeration)value;
                while(elements.hasMoreElements()) {
                    Object o2;
                    if((o2 = elements.nextElement()) instanceof GOMElement) {
                        e1.appendChild((GenElement)o2);
                    }
                }
            }
        }
        return e1;
    }
}
