/*
 * Writes a paragraph that carries only a top border: indents and spacing, optional keep-with-next,
 * then the border's style, width and colour, with a tiny line height and font size. Finished
 * writers are cleared and pooled for reuse.
 */
package xyz.sellevia.rtf;

import java.awt.Color;

import xyz.sellevia.util.property.TypedReader;

final class RtfBorderWriter extends ParagraphBuilder {
	RtfBorderWriter(RtfWriter model) {
		super(model);
	}

	final void writeBorder(BlockContext state, TypedReader pp) {
		beginBlock(state, true);

		leftIndent += pp.getFloat(185597953);
		rightIndent += pp.getFloat(185597954);
		// Taking the pending leading and zeroing it keeps it from being applied to a later block
		// as well.
		spaceBefore = context.pendingLeading;
		context.pendingLeading = 0;
		spaceAfter = pp.getFloat(185597956);

		if (pp.getBoolean(186646529))
			body.append("\\keepn");

		int style = pp.getInt(184549380);
		body.append("\\brdrt").append(RtfTables.borderStyles[style]);

		int width = pp.hasEntry(184549381) ? pp.getInt(184549381)
				: 30;
		body.append("\\brdrw").append(String.valueOf(width));

		Color color = pp.getColor(184549382);
		body.append("\\brdrcf").append(generator.colorReference(color));

		body.append("\\sl14\\slmult1\\fs1");
	}

	@Override
	protected final void finish() {
		clearBuffers();
		generator.borderPool.push(this);
	}
}
