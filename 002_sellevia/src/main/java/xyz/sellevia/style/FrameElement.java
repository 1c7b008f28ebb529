/*
 * Writes one frame tag indented by one tab per level; an empty path falls back to the options'
 * blank file, the name attribute appears only when non-empty, and the tag uses the format's
 * empty-tag ending.
 */
package xyz.sellevia.style;

import xyz.sellevia.generator.AbstractSection;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.StringUtil;

public final class FrameElement extends AbstractSection {

	public FrameElement (final HtmlDocument owner)
	{
		super (owner);
	}

	@Override
	public final void updateAt (final GeneratorContext context, final int level)
	{
		StringBuffer temp;
		
		(temp = new StringBuffer()).append(StringUtil.repeat("\t", level));
		temp.append("<frame");
		StringUtil.appendMessage(temp, " src=\"%1%\"", (this.path.length() > 0)
			? this.path : context.getOptions().getBlankFilePath());
		if (this.name.length() > 0)
			StringUtil.appendMessage(temp, " name=\"%1%\"", this.name);
		temp.append(((HtmlDocument)this.document).outputFormat.emptyTagEnd);
		context.writeRaw(temp.toString());
	}

}
