package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;

/**
 * Returns the element types matching the specified element type specification
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>elementTypeSpec</li>
 * </ol>
 *
 *
 * <p>Return value: an array of element types</p>
 */
 

public final class GetElementTypes extends AbstractKeyQuery {

	public GetElementTypes() {
		super(GOMElementType.ARRAY);
	}
	
	
	public static void register(FunctionRegistry reg) {
		reg.declareFunction("getElementTypes", new ArgDef[]{
			QueryKeys.elementTypeSpecKey}, FunctionCategory.CLASSES,
			new GetElementTypes());
		
	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		FlexQuery spec = args[0];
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
	
	/**
	 * Reports constant only after resolve precomputed the types, so callers see true only when the
	 * result is fixed.
	 */
	@Override
	public boolean isConstant(QueryState state) {
		return (elementTypes != null) ? true : false;
	}
	
	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		if (elementTypes != null) {
			// The same precomputed array is returned on every call and shared by all callers.
			return elementTypes;
		}
		else {
			String typespec = (String)args[0].evaluate(state);
			// The fallback reads the schema from scratch at evaluate time.
			DsmSchema schema = (DsmSchema)state.getScratch();
			return schema.selectTypesQuery(typespec, true);
		}
	}
	

}
