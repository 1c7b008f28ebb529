/*
 * Returns the first element of a collection that matches a type spec and, optionally, a filter
 * query. The type spec is the second argument in every signature. When the spec is constant and a
 * schema is in scratch, resolve selects its types once into elementTypes. evaluate takes the
 * collection, uses either the precomputed or freshly selected types, and hands them with the
 * filter to the generator context's first-match helpers.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;

/**
 * Searches the given elements for the specified element type
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>elements</li>
 * 	 <li>elementTypeSpec</li>
 * 	 <li>selectionQuery <code>(opt)</code></li>
 * </ol>
 *
 *
 * <p>Return value: matched element</p>
 */

 
public final class FindElementByType extends AbstractKeyQuery {

	public FindElementByType() {
		super(GOMElement.CLASS);
	}
	
	public static void register(FunctionRegistry reg) {
		// Four signatures: the collection given as key or as value, each with or without a filter
		// query as the third argument.
		reg.declareFunctionSets("findElementByType", new ArgDef[][]{
			{QueryKeys.elementsKey, QueryKeys.elementTypeSpecKey},
			{QueryKeys.elementsKey, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg},
			{QueryKeys.elementsValue, QueryKeys.elementTypeSpecKey},
			{QueryKeys.elementsValue, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg}
		}, FunctionCategory.CLASSES,
			new FindElementByType());
	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		FlexQuery spec = args[1];
		if (spec.isConstant(state)) {
			DsmSchema schema = (DsmSchema)state.getScratch();
			if (schema != null) {
				try {
					String typespec = (String)spec.evaluate(state);
					elementTypes = schema.selectTypesQuery(typespec, true);
					this.query = spec;
				}
				catch(SelleViaException e) {
					throw new FlexQueryException(e, spec);
				}
			}
		}
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object evaluate(QueryState state) throws SelleViaException {
		GeneratorContext context = (GeneratorContext)state.currentContext();
		Element2[] types;
		Object values = args[0].evaluate(state);
		// A null collection returns null before the type spec is evaluated.
		if (values == null)
			return null;
		if (elementTypes != null) {
			types = elementTypes;
		}
		else {
			String elemType = (String)args[1].evaluate(state);
			// Run-time types come from the context's document data rather than from the scratch
			// schema.
			types = context.getDocumentData().selectTypesQuery(elemType, true);
		}
		// The third argument evaluates to a query object that serves as the filter; without it,
		// null is passed.
		FlexQuery matcher = argCount > 2 ? (FlexQuery)args[2].evaluate(state) : null;
		// Arrays go to firstMatchArray; any other non-null value is cast to Vector for firstMatch.
		if (values instanceof Object[]) {
			return context.firstMatchArray((Object[])values, types, matcher);
		}
		return context.firstMatch((Vector)values, types, matcher);
	}


}
