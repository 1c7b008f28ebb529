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
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;

/**
 * Searches for an element type by name
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>name</li>
 * </ol>
 *
 *
 * <p>Return value: the element type found by the schema</p>
 */

public final class FindElementType extends AbstractKeyQuery {

	public FindElementType() {
		super(GOMElementType.CLASS);
	}
	
	public static void register(FunctionRegistry reg) {
		reg.declareFunction("findElementType", new ArgDef[]{
				QueryKeys.nameKey}, FunctionCategory.CLASSES, 
			new FindElementType());
	 
	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		FlexQuery name = args[0];
		if (name.isConstant(state)) {
			DsmSchema schema = (DsmSchema)state.getScratch();
			if (schema != null) {
				try {				 
					String elemName = (String)name.evaluate(state);
					// The query is set only when a type is found, or when lenient mode substitutes
					// an unknown type.
					elementType = schema.findByGlobalName(elemName);
					if (elementType == null) {
						// In lenient mode a missing name gets a type from getOrCreateUnknown;
						// otherwise elementType stays null.
						if (state.isLenient()) {
							elementType = schema.getOrCreateUnknown(elemName);
							this.query = name;
						}
					}
					else {
						this.query = name;
					}
				}
				catch(SelleViaException e) {
					throw new FlexQueryException(e, name);
				}
			}
		}
		return this;
	}
	
	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		GeneratorContext context = (GeneratorContext)state.currentContext();
		// Lookup always happens here by name, against the context's document data, independent of
		// elementType.
		String elemName = (String)args[0].evaluate(state);
		DsmSchema schema = context.getDocumentData();
		return schema.findByGlobalName(elemName);
	}
	

}
