package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.util.MathUtil;

/**
 * The generator's hypertarget (QueryBinding's trailing filters): compiled once against the
 * generator, then resolved to a target node for the current element, named by its name
 * expression and keyed by the values of its keys.
 */
public final class ConditionalField extends HyperTarget {

	private AbstractGenerator generator;

	/**
	 * The compiled enabling condition, name expression and key expressions (one per key).
	 */
	private FlexQuery visibilityQuery = null, nameQuery = null;
	private FlexQuery[] keyQueries = null;

	ConditionalField() {
	}

	/**
	 * Compiles the target's expressions for the given generator.
	 */
	final void bind(AbstractGenerator generator) throws TemplateException {
		this.generator = generator;
		QueryState qs = generator.getQueryContext();
		Element2 def = this.owner.getContext();
		if (!this.isDisabled())
			this.visibilityQuery = this.enablingCondition.resolveQueryChecked(qs, def);
		this.nameQuery = isEnabled().resolveQueryChecked(qs, def);

		HyperKey[] keys = getTitle();
		int n = (keys != null) ? keys.length : 0;
		this.keyQueries = new FlexQuery[n];
		for (int i = 0; i < n; i++) {
			this.keyQueries[i] = keys[i].keyExpression.resolveQueryChecked(qs, def);
			// A key whose expression yields an array holds alternative key values.
			((ArgumentBinding)keys[i]).isArray = this.keyQueries[i] != null
				&& this.keyQueries[i].getType() != null && this.keyQueries[i].getType().isArray();
		}
	}

	/**
	 * The name of the target for the current element, or null for an anonymous target.
	 */
	private String evaluateName(GeneratorContext s, boolean untrimmed) throws GeneratorException {
		if (nameQuery == null)
			return null;
		String name = s.evaluateToString(nameQuery);
		if (name == null)
			return null;
		if (!untrimmed)
			name = name.trim();
		return (name.length() > 0) ? name : null;
	}

	/**
	 * Creates the target node of the current element, or returns null when the target is not
	 * enabled there.
	 */
	final HyperTargetNode resolve(GeneratorContext s, boolean untrimmed) throws GeneratorException {
		if (visibilityQuery != null && !s.evaluateBoolean(visibilityQuery))
			return null;

		HyperKey[] keys = getTitle();
		KeyEntry[] patterns = new KeyEntry[keyQueries.length];
		for (int i = 0; i < keyQueries.length; i++) {
			Object value = (keyQueries[i] != null) ? s.evaluateObject(keyQueries[i]) : null;
			if (value == null && ((ArgumentBinding)keys[i]).isArray)
				value = MathUtil.EMPTY_ARRAY;
			patterns[i] = new KeyEntry(value, (ArgumentBinding)keys[i]);
		}

		String name = evaluateName(s, untrimmed);
		return new HyperTargetNode(name, name == null,
			generator.imageWriter.mainResult, patterns, s.getDocument());
	}

	/**
	 * The node of the current element: a named target that is already registered is looked up by
	 * its name; otherwise the node is created as by resolve.
	 */
	final HyperTargetNode resolveSingle(GeneratorContext s, boolean untrimmed) throws GeneratorException {
		if (visibilityQuery != null && !s.evaluateBoolean(visibilityQuery))
			return null;

		String name = evaluateName(s, untrimmed);
		HyperTargetNode node;
		if (name != null && (node = generator.imageWriter.mainResult.find(name)) != null)
			return node;
		return resolve(s, untrimmed);
	}
}
