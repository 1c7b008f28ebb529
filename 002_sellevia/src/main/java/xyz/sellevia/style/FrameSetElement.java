/*
 * Writes a frameset tag for the enabled child sections, sizing each as a percentage of the sum of
 * their order values, then has each child write itself one level deeper before the closing tag.
 */
package xyz.sellevia.style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.generator.AbstractGroup;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.Section;
import xyz.sellevia.util.StringUtil;

public final class FrameSetElement extends AbstractGroup {

	public FrameSetElement (final HtmlDocument owner)
	{
		super (owner);
	}

	@Override
	public final void updateAt (final GeneratorContext context, final int level)
	{
		StringBuffer temp;
		List children;
		int frameSize, available;
		String levelMargin;
		Iterator iterator;
		Section slave;
		boolean first;
		int width;
		
		children = new ArrayList();
		frameSize = 0;
		for (iterator = this.iterateFrames(); iterator.hasNext(); ) {
			if ((slave = (Section)iterator.next()).isEnabled()) {
				children.add(slave);
				frameSize += slave.getOrder();
			}
		}
		// A nested set with exactly one enabled child is replaced by that child at the same level.
		if ((children.size() == 1) && (level > 0)) {
			((Section)children.get(0)).updateAt(context, level);
			return;
		}
		(temp = new StringBuffer()).append(levelMargin = StringUtil.repeat("\t", level));
		temp.append("<frameset ");
		// Layout 0 lays children out in columns, any other value in rows.
		temp.append((this.layout == 0) ? "cols" : "rows");
		temp.append("=\"");
		available = 100;
		first = true;
		for (iterator = children.iterator(); iterator.hasNext(); ) {
			slave = (Section)iterator.next();
			if (!first)
				temp.append(',');
			first = false;
			width = 0;
			// Every share but the last is rounded; the last takes what is left so the total is
			// 100. Orders 1, 1, 1 give 33%, 33%, 34%; orders 1, 2, 1 give 25%, 50%, 25%. With a
			// zero sum every width is 0%.
			if (frameSize > 0) {
				if (iterator.hasNext()) {
					// rounded percentage share
					width = (100 * slave.getOrder() + (frameSize / 2)) / frameSize;
					available -= width;
				}
				else
					width = (available > 0) ? available : 0;	// remaining width
			}
			temp.append(String.valueOf(width)).append('%');
		}
		temp.append('"');
		// The path, when present, becomes the onload handler of the frameset.
		if (this.path.length() > 0)
			StringUtil.appendMessage(temp, " onload=\"%1%\"", this.path);
		temp.append('>');
		context.writeRaw(temp.toString());
		for (iterator = children.iterator(); iterator.hasNext(); ) {
			(slave = (Section)iterator.next()).updateAt(context, level + 1);
		}
		context.writeRaw(levelMargin + "</frameset>");
	}

}
