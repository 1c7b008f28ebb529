/*
 * Registers a query that takes an enumeration of elements and an LPath and returns what the
 * generator context collects from them. When resolve has parsed the path, the parsed paths go to
 * selectFromEnumeration; otherwise the path string, either stored at resolve time or evaluated on
 * each call, goes unparsed to selectByAttribute.
 */
package xyz.sellevia.lpath.query;

import java.util.Enumeration;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Collects values by LPath from an enumeration of elements.
 */
public final class CollectValuesByLPath
	extends AbstractLPathFunction
{

	public CollectValuesByLPath() {
		super(OBJECT_ARRAY);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunction("collectValuesByLPath",
			new ArgDef[] {
				QueryKeys.elementsExprKey,
				QueryKeys.lpathKey
			},
			FunctionGroup.DEFAULT,
			new CollectValuesByLPath());
	}
	
	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
		// evaluate from returned elements

		Enumeration selected;
		if ((selected = (Enumeration)args[0].evaluate(state)) == null)
		{
			// A null enumeration gives an empty enumeration, so this path never returns null.
			return MathUtil.EMPTY_ENUMERATION;
		}

		GeneratorContext ctx = (GeneratorContext)state.currentContext();

		if(this.locations != null)
		{
			return ctx.selectFromEnumeration(selected, this.locations);
		}
		else if(this.lpath != null)
		{
			// Only the stored string is passed here; cachedLocations plays no part in this query.
			return ctx.selectByAttribute(selected, this.lpath);
		}
		else
		{
			String lpath = (String)args[1].evaluate(state);
			return ctx.selectByAttribute(selected, lpath);
		}
	}
}
