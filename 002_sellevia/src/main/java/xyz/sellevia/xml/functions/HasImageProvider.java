/*
 * Implements the boolean query function hasImageProvider, which asks a DSM type whether it is an
 * image provider for the given class name.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.Keywords;

import static xyz.sellevia.api.flexquery.ValueTypes.STRING;

public final class HasImageProvider extends BooleanFunction {
	public final static void register(FunctionRegistry registry) {
		registry.declareFunction("hasImageProvider", new ArgDef[] {
			new ArgDef("dsmType", DSMType.selfClass),
			new ArgDef("className", STRING) }, Keywords.RETURN_TYPES,
			new HasImageProvider());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		DSMType  dsmType = (DSMType)args[0].evaluate(state);
		// The && short-circuits, so a null DSM type returns FALSE and the className argument is
		// never evaluated.
		return dsmType != null && dsmType.isImageProvider((String)args[1].evaluate(state))?
			Boolean.TRUE: Boolean.FALSE;
	}
}
