/*
 * Returns the predecessor that findPredecessor locates for a type spec, starting from the current
 * generator element or from an element given first. When the spec is constant and a schema is in
 * scratch, resolve caches the spec's types. Otherwise evaluate selects them from the element's
 * schema on each call. The result is whatever findPredecessor returns, or null when there is no
 * element.
 */
package xyz.sellevia.c.a.b.a.elementquery;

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
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;

/**
 * Seeks for a specific predecessor of current or specified element
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>element<code>(opt)</code></li>
 * 	 <li>elementTypeSpec</li>
 * </ol>
 *
 *
 * <p>Return value: matched predecessor ({@link GenElement} )</p>
 */


public final class FindPredecessorByType extends AbstractKeyQuery {

	public FindPredecessorByType() {
		super(GOMElement.CLASS);
	}
	
	public static void register(FunctionRegistry reg) {
		reg.declareFunctionSets("findPredecessorByType", new ArgDef[][]{
			{QueryKeys.elementTypeSpecKey},
			{QueryKeys.elementType, QueryKeys.elementTypeSpecKey}},
			FunctionCategory.CLASSES, new FindPredecessorByType());
	

	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		// The spec is last in both signatures, so argCount-1 selects it.
		FlexQuery typeSpec = args[argCount-1];
		if (typeSpec.isConstant(state)) {
			DsmSchema schema = (DsmSchema)state.getScratch();
			if (schema != null) {
				try {
					String spec = (String)typeSpec.evaluate(state);
					// elementTypes and query are inherited fields; once they are set, evaluate no
					// longer evaluates the spec argument.
					elementTypes = schema.selectTypesQuery(spec, true);
					this.query = typeSpec;
				}
				catch(SelleViaException e) {
					throw new FlexQueryException(e, typeSpec);
				}
			}
		}
		return this;
	}

	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		GenElement elem;
		Element2[] checkTypes;
		if (elementTypes != null) {
			if (argCount == 1) {
				GeneratorContext context = (GeneratorContext)state.currentContext();
				elem = context.currentElement();
			}
			else {
				elem = (GenElement)args[0].evaluate(state);
			}
			// A null element yields null, the same value returned when nothing matches.
			if (elem == null) {
				return null;
			}
			checkTypes = elementTypes;
		}
		else {
			String spec;
			if (argCount == 1) {
				GeneratorContext context = (GeneratorContext)state.currentContext();
				elem = context.currentElement();
				spec = (String)args[0].evaluate(state);
			}
			else {
				elem = (GenElement)args[0].evaluate(state);
				spec = (String)args[1].evaluate(state);
			}
			if (elem == null) {
				return null;
			}
			// Uses the element's own schema here, whereas resolve used the scratch schema.
			checkTypes = elem.getSchema().selectTypesQuery(spec, true);
		}
		// The result is returned unwrapped, null included.
		return elem.findPredecessor(checkTypes);
	}
	
	

}
