/*
 * Holds a fixed value and type. Because isConstant returns true, the Expression factories fold a
 * literal operand by evaluating it with the token's context.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

/** A constant value of a given type. */
final class Literal extends Expression {

	// the empty string constant
	static final Literal EMPTY = new Literal("", STRING);

	private Class  type;
	private Object value;

	private Literal(Object value, Class type) {
		initialize(value, type);
	}

	Literal(ComponentUtil location, Object value, Class type) {
		super(location);
		initialize(value, type);
	}

	private void initialize(Object value, Class type) {
		this.type = type;
		// A STRING literal stores the interned text form of the given value, so evaluate returns
		// text even when a non-string value was passed in.
		if (type == STRING) { // strings are interned
			this.value = TypeUtil.toText(value).intern();
		}
		else {
			this.value = value;
		}
	}

	@Override
	public final Class getType() { return type; }

	// constant
	@Override
	public final boolean isConstant(QueryState state) { return true; }

	@Override
	public final Object evaluate(QueryState state) { return value; }

	// registers the unescaped, unquoted source text of a string literal
	@Override
	public final void prepare(TemplateTraversal traversal) {
		// Labels are registered only for traversals of kind 16. The end offset is inclusive, hence
		// the + 1. EMPTY is skipped because its span comes from the no-argument constructor.
		if (traversal.kind == 16 && 
				type == STRING && this != EMPTY) {
			String label = source.substring(span.start.offset, span.end.offset + 1);
			label = StringUtil.unquote(StringUtil.unescape(label, false));
			traversal.addQuery(this, label);
		}
	}
}
