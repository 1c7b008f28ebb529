/*
 * Holds one margin context, either a definition-list frame or a div with side margins, and writes
 * its opening and closing tags. Instances come from and go back to the shared StyleContext pool,
 * and equals lets BlockElement keep an open frame that matches a new one.
 */
package xyz.sellevia.style;

import xyz.sellevia.generator.GeneratorContext;

final class BlockWrapper {

	private boolean definition;
	private float marginTop, marginBottom;

	private BlockWrapper ()
	{
	}

	static BlockWrapper obtain ()
	{
		BlockWrapper block;

		// Reuses a pooled instance when one is available; set overwrites all its fields.
		if ((block = (BlockWrapper)StyleContext.pool.pop()) == null)
			block = new BlockWrapper();
		return block;
	}

	final void set (final boolean definition, final float marginTop, final float marginBottom)
	{
		this.definition = definition;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
	}

	@Override
	public final boolean equals (final Object object)
	{
		BlockWrapper block;

		if (object instanceof BlockWrapper) {
			// Floats are compared exactly, so only identical margins match.
			return (this.definition == (block = (BlockWrapper)object).definition) &&
				(this.marginTop == block.marginTop) &&
				(this.marginBottom == block.marginBottom);
		}
		else
			return false;
	}

	final boolean isPlain ()
	{
		return !this.definition;
	}

	final void open (final GeneratorContext context, final StyleWriter state)
	{
		StringBuffer temp;
		BoxSpacing spacing;

		(temp = new StringBuffer()).append(this.definition ? "<dl class=\"" : "<div class=\"");
		// A definition frame uses a fixed length class and opens a dd; a plain frame puts its
		// first margin on the left and its second on the right of a spacing class, leaving zero
		// values unset.
		if (this.definition)
			temp.append(state.getLengthClass(4));
		else {
			spacing = BoxSpacing.EMPTY;
			spacing.clear();
			if (this.marginTop != 0.0f)
				spacing.setLeft(this.marginTop);
			if (this.marginBottom != 0.0f)
				spacing.setRight(this.marginBottom);
			temp.append(state.formatValue(spacing, 1));
		}
		temp.append(this.definition ? "\"><dd>" : "\">");
		context.writeNewline();
		context.writeRaw(temp.toString());
	}

	final void close (final GeneratorContext context)
	{
		context.writeNewline();
		// The closing tags mirror what open wrote for the same flag.
		context.writeRaw(this.definition ? "</dd></dl>" : "</div>");
	}

}
