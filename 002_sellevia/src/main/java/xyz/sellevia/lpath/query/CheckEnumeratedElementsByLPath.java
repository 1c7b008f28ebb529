/*
 * Registers a two-argument boolean query that walks an enumeration of elements and returns true at
 * the first one from which the LPath selects at least one element. evaluate gets its location
 * paths in one of three ways, depending on fields the inherited resolve may have filled: paths
 * parsed at resolve time, a stored path string parsed per element type, or a path string evaluated
 * on each call. Entries that are not GenElement are skipped.
 */
package xyz.sellevia.lpath.query;

import java.util.Enumeration;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Checks presence of subelements by LPath from an enumeration of elements.
 */
public final class CheckEnumeratedElementsByLPath
	extends AbstractLPathFunction {
	
	public CheckEnumeratedElementsByLPath() {
		super (BOOLEAN);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunction("checkElementsByLPath",
			new ArgDef[] {
				QueryKeys.elementsExprKey,
				QueryKeys.lpathKey
			},
			FunctionGroup.DEFAULT,
			new CheckEnumeratedElementsByLPath());
	}
	
	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
		// evaluate from returned elements

		Object result = null;
		Enumeration selected;
		// A null enumeration yields false before the generator context is consulted.
		if ((selected = (Enumeration)args[0].evaluate(state)) == null)
		{
			return Boolean.FALSE;
		}

		GeneratorContext ctx = (GeneratorContext)state.currentContext();


		// Paths parsed at resolve time are reused for every element, whatever its type.
		if(this.locations != null)
		{
			while (selected.hasMoreElements()) {
	
				if((result = selected.nextElement())
					instanceof GenElement)
				{
					GenElement elm = ctx.findFirstElement(
							(GenElement) result,
							this.locations
						);
	
					// The found element serves only as proof of presence and is not returned, so
					// it is released before answering true.
					if(elm != null) {
						elm.release();
						return Boolean.TRUE;
					}
				}
			}
		}
		else if(this.lpath != null)
		{
			while (selected.hasMoreElements()) {
	
				if((result = selected.nextElement())
					instanceof GenElement)
				{
					GenElement elm = (GenElement)result;

					// The parse is repeated only when the element type differs by identity from
					// cachedKey; for types A, A, B in a row the path is parsed twice, and the
					// cache stays on this instance across calls.
					if(this.cachedKey != elm.getType())
					{
						this.cachedKey = elm.getType();
						this.cachedLocations = ctx.parseLocationPath(elm.getType(), this.lpath);
					}

					elm = ctx.findFirstElement(elm, this.cachedLocations);
	
					if(elm != null) {
						elm.release();
						return Boolean.TRUE;
					}
				}
			}
		}
		else
		{
			// The path string is evaluated once per call but parsed again for each element.
			String lpath = (String)args[1].evaluate(state);
	
			while (selected.hasMoreElements()) {
	
				if((result = selected.nextElement())
					instanceof GenElement)
				{
					GenElement elm = (GenElement)result;
					elm = ctx.findFirstElement(
							elm,
							ctx.parseLocationPath(elm.getType(), lpath)
						);
	
					if(elm != null) {
						elm.release();
						return Boolean.TRUE;
					}
				}
			}
		}

		// Reached when the enumeration is empty or no element yields a match.
		return Boolean.FALSE;
	}


}
