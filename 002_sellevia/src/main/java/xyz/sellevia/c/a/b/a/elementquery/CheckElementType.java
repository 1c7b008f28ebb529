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
 *  Checks if the specified element instance implements the specified element type.
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>element <code>(opt)</code></li>
 * 	 <li>elementTypeSpec</li>
 * </ol>
 *
 *
 * <p>Return value: an instance of {@link GenElement} if it implements the specified type;
 * <code>null</code> otherwise</p>
 */


public final class CheckElementType extends AbstractKeyQuery {

	public CheckElementType() {
		super(GOMElement.CLASS);
	}
	
	public static void register(FunctionRegistry reg) {
		reg.declareFunctionSets("checkElementType", new ArgDef[][]{
			{QueryKeys.elementTypeSpecKey},
			{QueryKeys.elementType, QueryKeys.elementTypeSpecKey}},
			FunctionCategory.CLASSES, new CheckElementType());
	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		// The type spec is always the last argument, so index argCount-1 serves both the one- and
		// two-argument forms.
		FlexQuery etSpec = args[argCount-1];
		// Types are precomputed only when the spec is constant at resolve time and a schema is in
		// scratch; otherwise elementTypes stays unset and evaluate looks the type up on every call.
		if (etSpec.isConstant(state)) {
			DsmSchema schema = (DsmSchema)state.getScratch();
			if (schema != null) {
				try {
					String elementType = (String)etSpec.evaluate(state);
					this.elementTypes = schema.selectElementTypes(elementType);
					this.query = etSpec;
				}
				catch(SelleViaException e) {
					// Wrapping with the spec query ties the schema failure to that argument.
					throw new FlexQueryException(e, etSpec);
				}
			}
		}
		return this;
	}

	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		if (elementTypes != null) {
			GenElement elem;
			// With one argument the element is the generator context's current element.
			if (argCount == 1) {
				GeneratorContext context = (GeneratorContext)state.currentContext();
				elem = context.currentElement();
			}
			else {
				elem = (GenElement)args[0].evaluate(state);
			}
			// A null element gives null; otherwise the element is returned only when
			// matchesAnyType accepts the types.
			return (elem != null && elem.matchesAnyType(elementTypes)) ? elem : null;
		}
		else {
			GenElement elem;
			String elemType;
			if (argCount == 1) {
				GeneratorContext context = (GeneratorContext)state.currentContext();
				elem = context.currentElement();
				elemType = (String)args[0].evaluate(state);
			}
			else {
				elem = (GenElement)args[0].evaluate(state);
				elemType = (String)args[1].evaluate(state);
			}
			if (elem != null) {
				// The run-time lookup uses the element's own schema, not the scratch.
				Element2[] elementType = elem.getSchema().selectElementTypes(elemType);
				return elem.matchesAnyType(elementType)
					? elem : null;
			}
			return null;
		}
	}
	
	

}
