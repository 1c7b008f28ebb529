package xyz.sellevia.stocksection.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.StringUtil;

/**
 * Base class for query functions referencing stock-sections.
 */

abstract class StockSectionQuery extends BaseQuery
{

	/**
	 * Set only in lenient mode; prepare treats null as nothing recorded and returns early.
	 */
	private String sectionName = null;
	private FlexQuery sectionQuery;

	public StockSectionQuery(Class type) {
		super(type);
	}

	@Override
	public FlexQuery resolve(QueryState runstate, GOMElementType tree)
			throws FlexQueryException
	{
		FlexQuery query, nameQuery;
		String name;

		// If the first argument is not a String query it is the context element and the name is
		// the second argument. Resolution happens only when the name query is constant.
		if ((query = (nameQuery = args[0]).getType() != ValueTypes.STRING
				? args[1] : nameQuery).isConstant(runstate))
		{
			try {
				name = (String)query.evaluate(runstate);
			} catch (SelleViaException e) {
				throw new FlexQueryException(e, query);
			}

			AbstractStockSection section;

			section = ((DocTemplate)((GOMContext)runstate.currentContext())
					.getTemplate()).getStockSections().getSectionByName(name);

			// In lenient mode the name is only recorded for prepare, no unknown-section error is
			// raised, and this query stays to evaluate by name.
			if (runstate.isLenient()) {
				this.sectionQuery = query;
				this.sectionName = name;
			}
			else if (section != null) {
				// Same query object means the name came first, so args sit at index 1; after a
				// context element they sit at index 2.
				if (nameQuery == query) {
					return createSectionQuery(section, (argCount > 1
							? args[1] : null));
				}
				else {
					return createNamedSectionQuery(
							nameQuery, section, (argCount > 2 ? args[2] : null));
				}
			}
			else {
				String s = StringUtil.formatArg("Unknown stock-section '%1%'", name);
				throw new FlexQueryException(s, query);
			}
		}

		return this;
	}

	protected abstract FlexQuery createSectionQuery(
			AbstractStockSection section, FlexQuery argsQuery);

	protected abstract FlexQuery createNamedSectionQuery(
			FlexQuery sectionNameQuery, AbstractStockSection section,
			FlexQuery argsQuery);

	@Override
	public void prepare(TemplateTraversal traversal)
	{
		// only traversals of kind 7 look up stock-section names
		if (traversal.kind != 7 ||
				sectionName == null) return;

		Object value;
		String name;

		// A null traversal value matches every name; otherwise the match is case-sensitive.
		if ((value = traversal.value) == null ||
				(name = (String)value).equals(sectionName))
		{
			// 0 if the template knows the stock-section, -1 otherwise
			int index = ((DocTemplate)traversal.template).getStockSections().hasSection(sectionName)
					? 0
					: -1;

			traversal.addQueryIndexed(sectionQuery, sectionName, index);
		}
	}
}
