/*
 * Array-backed stack of BlockWrapper frames that grows by ten slots at a time; pop and top return
 * null when empty.
 */
package xyz.sellevia.style;

import xyz.sellevia.util.MathUtil;

final class BlockStack {

	private BlockWrapper[] items;
	private int count;

	BlockStack ()
	{
		super ();
		this.items = new BlockWrapper[10];
	}

	final void push (final BlockWrapper block)
	{
		if (this.items.length <= this.count)
			this.items = MathUtil.resize(this.items, this.items.length + 10);
		this.items[this.count++] = block;
	}

	final BlockWrapper pop ()
	{
		BlockWrapper block;

		if (this.count > 0) {
			block = this.items[--this.count];
			// Clears the slot so the popped wrapper is no longer held here.
			this.items[this.count] = null;
		}
		else
			block = null;
		return block;
	}

	/**
	 * Level 1 is the top item and level 2 the one below it; null when level exceeds the count.
	 */
	final BlockWrapper peekFromTop (final int level)
	{
		int index;

		if ((index = this.count - level) >= 0)
			return this.items[index];
		else
			return null;
	}

	final BlockWrapper top ()
	{
		if (this.count > 0)
			return this.items[this.count - 1];
		else
			return null;
	}

}
