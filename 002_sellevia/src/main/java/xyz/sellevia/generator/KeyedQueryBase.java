package xyz.sellevia.generator;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;

/**
 * Extended by functions whose call depends on a
 * string key argument.
 */
public abstract class KeyedQueryBase extends BaseQuery {

	private String	pendingKey = null;
	private FlexQuery pendingQuery;

	public KeyedQueryBase() {
		super();
	}

	/**
	 * @param valueType
	 */
	public KeyedQueryBase(Class valueType) {
		super(valueType);
	}

	/*
	 * Resolves the key at compile time when it is constant; in
	 * lenient mode the key is only recorded.
	 */
	@Override
	public final FlexQuery resolve(QueryState queryState, GOMElementType implicitLocation) throws FlexQueryException {
		FlexQuery locationExpr, keyExpr;
		// A string first argument is the key with no location. Otherwise the key is the second
		// argument.
		if ((locationExpr = args[0]).getType() == STRING) {
			keyExpr = locationExpr;
			locationExpr = null;
		} else {
			keyExpr = args[1];
		}

		// Wait for actual runtime evaluation of the key expression if non-constant:
		if (!keyExpr.isConstant(queryState))
			return this;

		String key;
		try {
			// The key must evaluate to a String and is trimmed, so " k " becomes "k".
			key = ((String) keyExpr.evaluate(queryState)).trim();
		} catch (SelleViaException e) {
			throw new FlexQueryException(e, keyExpr);
		}
		// In lenient mode the key is only recorded for prepare(), and this query is returned
		// unresolved.
		if (queryState.isLenient()) {
			this.pendingKey = key;
			this.pendingQuery = keyExpr;
			return this;
		} else
			return resolveKey(key, locationExpr);
	}

	/**
	 * Returns the query to use for a constant key;
	 * by default this one.
	 * 
	 * @param key
	 * @param locationExpr
	 * @return
	 */
	protected FlexQuery resolveKey(String key, FlexQuery locationExpr) {
		// Subclasses return a specialized query. This default keeps runtime evaluation.
		return this;
	}

	/**
	 * Registers a key recorded in lenient mode with the traversal.
	 */
	@Override
	public final void prepare(TemplateTraversal traversal) {
		// Only traversals of kind 6 register the key, and only after lenient resolution has
		// recorded one.
		if ((traversal.kind == 6) && (this.pendingKey != null)) {
			traversal.addQueryIndexed(pendingQuery, pendingKey, 0);
		}
	}
}
