/*
 * Style node that, on each refresh, takes a sequence number from the StyleContext and, for
 * disabled styles, may derive an anchor name that is interned in that context; getChild routes
 * some property groups of enabled styles to the underlying store.
 */
package xyz.sellevia.style;

import xyz.sellevia.element.Property;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.StyleNode;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

final class HtmlStyle extends StyleNode {
	
	int sectionNumber;
	String anchorName;
	int anchorIndex;

	public HtmlStyle (final int type, final AbstractGenerator owner)
	{
		super (type, owner);
	}

	@Override
	protected final void refresh ()
	{
		HtmlGenerator format;
		StyleContext styles;
		Property unitsProp;

		super.refresh();
		// The shared counter is post-incremented, so each refresh gets the next number.
		sectionNumber = (styles = (StyleContext)this.owner.getProgress()).nameCount++;
		format = (HtmlGenerator)this.owner.getOutputFormat();
		this.anchorName = null;
		if (this.enabled) {
			// Enabled type-1 styles with units mode 0 reassign that property to its own value and
			// then clear it; every enabled style returns here without an anchor.
			if ((this.enabled && this.type == 1) && (format.unitsMode == 0)) {
				if ((unitsProp = (Property)this.props.getEntryById(34668545)).hasValue()) {
					unitsProp.setValue (unitsProp.getValue());
					unitsProp.clearValue();
				}
			}
			return;
		}
		// Mode 1 names every disabled style; mode 2 only those that have a name.
		if ((format.namedRulesMode == 1) ||
				((format.namedRulesMode == 2) && !StringUtil.isEmpty(this.getName()))) {
			this.anchorName = this.getName();
			if (StringUtil.isEmpty(this.anchorName)) {
				HtmlStyle anchor;
				StringBuffer temp;
				String name;
				boolean dashFlag;
				char ch;
				int last, index;

				// build the name from the text: runs of letters and digits joined by dashes
				dashFlag = false;
				// Anchor names come from the description: letters and digits are kept and each run
				// of other characters becomes one dash before the next kept character, so "Chapter
				// 1: Intro" gives "Chapter-1-Intro" and trailing separators add nothing.
				for (anchor = this, temp = new StringBuffer(), last = (name = anchor.getDescription()).length(),
						index = 0; index < last; index++) {
					if (Character.isLetterOrDigit ((ch = name.charAt(index)))) {
						if (dashFlag) {
							temp.append('-');
							dashFlag = false;
						}
						temp.append(ch);
					}
					else
						dashFlag = true;
				}
				this.anchorName = temp.toString();
			}
			if (this.anchorName != null) {
				this.anchorIndex = styles.internName (this.anchorName);
			}
		}
	}

	@Override
	public final ValueStore getChild (final int id)
	{
		// Type 0 styles expose no children; ids in the listed groups go to the store, except one
		// id that falls through to the entry check below.
		if (this.enabled) {
			if (this.type == 0)
				return null;
			// these property groups are served by the underlying store
			switch (id & 0x7ff00000) {
			case 36700160:
				if (id != 36700161)
					return this.props.getChild(id);
			break;
			case 37748736:
			case 68157440:
			case 69206016:
			case 70254592:
			case 71303168:
				return this.props.getChild(id);
			default:
			break;
			}
		}
		if (this.props.hasEntry(id))
			return this;
		return null;
	}

}
