package xyz.sellevia.style;

/**
 * Turns CSS declarations written for one element into an anonymous rule of the style sheet, so
 * the element refers to it by class name instead of carrying a style attribute.
 */
final class InlineStyleBuilder
{
	private StyleWriter sheet;
	private StyleNode style = null;

	private InlineStyleBuilder(final StyleWriter sheet)
	{
		this.sheet = sheet;
	}

	static InlineStyleBuilder obtain(final StyleWriter sheet)
	{
		return new InlineStyleBuilder(sheet);
	}

	/**
	 * The declarations are kept as the raw body of the rule.
	 */
	final void parse(final String declarations)
	{
		final StyleRule rule;
		(rule = StyleRule.obtain(this.sheet)).setRaw(declarations);
		(this.style = StyleNode.obtain()).init(null, null, rule, null);
		this.style.internRules();
	}

	final StyleNode getStyle()
	{
		return this.style;
	}

	final void release()
	{
		if (this.style != null)
			this.style.recycle();
		this.style = null;
		this.sheet = null;
	}
}
