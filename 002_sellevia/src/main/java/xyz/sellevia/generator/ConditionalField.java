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

		HyperKey[] keys = getKeys();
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
	 * Creates the target node of the current element (while scanning, by resolveNodes) and indexes
	 * it by its keys for the links that look it up (RenderContext.findRule), or returns null when
	 * the target is not enabled there. The document's own targets (resolved with true by
	 * AbstractGenerator) are anonymous: links go to their document, and they get no anchor.
	 */
	final HyperTargetNode resolve(GeneratorContext s, boolean untrimmed) throws GeneratorException {
		if (visibilityQuery != null && !s.evaluateBoolean(visibilityQuery))
			return null;

		HyperKey[] keys = getKeys();
		KeyEntry[] patterns = new KeyEntry[keyQueries.length];
		for (int i = 0; i < keyQueries.length; i++) {
			Object value = (keyQueries[i] != null) ? s.evaluateObject(keyQueries[i]) : null;
			if (value == null && ((ArgumentBinding)keys[i]).isArray)
				value = MathUtil.EMPTY_ARRAY;
			patterns[i] = new KeyEntry(value, (ArgumentBinding)keys[i]);
		}

		String name = evaluateName(s, untrimmed);
		HyperTargetNode node = new HyperTargetNode(name, untrimmed,
			generator.imageWriter.mainResult, patterns, s.getDocument());
		generator.progress.indexRuleKeys(node);
		return node;
	}

	/**
	 * The node that the scan made for the current element, whose anchor the links refer to: a named
	 * target is looked up by its name, any other by its key values as a link looks it up
	 * (CompositeField.render).
	 */
	final HyperTargetNode resolveSingle(GeneratorContext s, boolean untrimmed) throws GeneratorException {
		if (visibilityQuery != null && !s.evaluateBoolean(visibilityQuery))
			return null;

		String name = evaluateName(s, untrimmed);
		HyperTargetNode node;
		if (name != null && (node = generator.imageWriter.mainResult.find(name)) != null)
			return node;
		Object[] values = new Object[keyQueries.length];
		int count = 0;
		for (FlexQuery keyQuery : keyQueries) {
			Object value;
			if (keyQuery != null && (value = s.evaluateObject(keyQuery)) != null)
				values[count++] = value;
		}
		return count > 0 ? generator.progress.findRule(s, values, count, 0, count) : null;
	}
}
