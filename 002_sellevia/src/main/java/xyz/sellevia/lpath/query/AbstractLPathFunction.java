package xyz.sellevia.lpath.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;

/**
 * Base class for LPath-parsing functions.
 */
abstract class AbstractLPathFunction extends BaseQuery {

	/**
	 * lpath holds the LPath string when resolve could evaluate it early, and locations holds its
	 * parsed form. cachedLocations holds the parse of lpath for the element type in cachedKey.
	 */
	protected String lpath = null;
	protected LocationPath[] locations = null;
	protected LocationPath[] cachedLocations = null;
	protected Element2 cachedKey = null;

	public AbstractLPathFunction(Class valueType) {
		super(valueType);
	}


	@Override
	public final FlexQuery resolve(QueryState state, GOMElementType contextType) throws FlexQueryException {
		//get dsm schema from state
		FlexQuery arg = null;
		// A string first argument means the one-parameter form. Otherwise args[0] gives the start
		// element, whose type is not known here, so the context type is dropped.
		if(args[0].getType() == STRING)
		{
			arg = args[0];
		}
		else
		{
			arg = args[1];
			contextType = null;
		}

		DsmSchema ds = null;

		// Parsing happens here only when the argument is constant and a schema is in
		// scratch. Otherwise the fields stay null and evaluate parses on each call.
		if(arg.isConstant(state) &&
		   (ds = (DsmSchema)state.getScratch())!= null)
		{
			try
			{
				this.lpath = (String)arg.evaluate(state);
				this.locations = ds.locateItemsWith(contextType,lpath,arg);

				for(LocationPath lp:this.locations)
				{
					//validate the location path
					lp.evaluate(state,contextType);
				}
			}
			catch(LocationPathException lpex)
			{
				// Level 3 is tolerated: fields assigned before the exception keep their
				// values, and evaluate picks its branch from them.
				if(lpex.getLevel() != 3)
				{
					throw new FlexQueryException(lpex, arg);
				}
				//code 3 is no error here, the query is returned as it is
			}
			catch(SelleViaException fdex)
			{
				throw new FlexQueryException(fdex,arg);
			}
		}
		return this;
	}

	@Override
	public final void prepare(TemplateTraversal g) {
		// Only pre-parsed paths are bound to the traversal; string-only LPaths are parsed later,
		// per element type.
		if(this.locations != null)
		{
			for(LocationPath lp:this.locations)
			{
				lp.resolve(g);
			}
		}
	}


}
