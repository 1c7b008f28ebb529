/*
 * Turns block-level groups of a render tree into HTML. Each group becomes an optional styled div,
 * rules become hr tags, and vertical gaps are held as pending spacing until the next output, where
 * they are written as spacer divs. Nested margin contexts from beginBlock and endBlock live on a
 * BlockStack shared through the document writer. A positive depth counts pushed frames not yet
 * opened, a negative depth counts open frames waiting to be closed, and openCount counts frames
 * already written. finish, flushFrames and closeFrames settle those frames before content is
 * written, and a nested BlockElement inherits and hands back these counters through onStart and
 * onFinish.
 */
package xyz.sellevia.style;

import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.GeneratorContext;

public final class BlockElement extends ContainerNode {

	private HtmlGenerator format;
	private HtmlDocWriter document;
	private StyleWriter documentState;
	/**
	 * started is true between beginGroup and the matching endGroup; hasContent marks that the
	 * group produced a place for output, which controls anchor flushing and whether a div is
	 * closed.
	 */
	boolean started, hasContent;
	boolean inBlock;
	/**
	 * Style binding built for the open group, recycled in endGroup.
	 */
	StyleBinding pendingBlock;
	/**
	 * Number of finished groups, rules and spacers; while zero, no separating newline is written
	 * and pendingSpacing is not applied.
	 */
	int blockCount;
	/**
	 * Space wanted before the next block, applied only once a block has been written.
	 */
	private float pendingSpacing;
	/**
	 * Space wanted after the previous block, applied even before the first block and written as a
	 * trailing spacer by the root element in onFinish.
	 */
	private float pendingSpacingAfter;
	private BlockStack stack;
	/**
	 * Frames already opened with BlockWrapper.open and still on the stack.
	 */
	private int openCount;
	/**
	 * Positive: queued frames on top of the stack not yet opened; negative: number of open frames
	 * on top that endBlock has marked for closing.
	 */
	private int depth;

	public BlockElement (final HtmlGenerator owner)
	{
		super (owner);
		this.format = owner;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void attach (final GeneratorContext context, final BaseRenderNode parent)
	{
		// The canvas is cast to HtmlDocWriter, and its root style writer and block stack are
		// shared by every element writing into that document.
		super.attach(context, parent);
		this.document = (HtmlDocWriter)this.canvas;
		this.documentState = this.document.rootFrame;
		this.stack = this.document.linkBuilder;
		this.started = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void returnToPool ()
	{
		this.document = null;
		this.documentState = null;
		this.pendingBlock = null;
		super.returnToPool();
	}

	@Override
	public final void onStart ()
	{
		// A nested block continues the parent's counters and pending spacing so frames and gaps
		// carry across the nesting; a root block starts from zero.
		if (this.parent instanceof BlockElement) {
			BlockElement container;

			this.blockCount = (container = (BlockElement)this.parent).blockCount;
			this.pendingSpacing = container.pendingSpacing;
			this.pendingSpacingAfter = container.pendingSpacingAfter;
			this.openCount = container.openCount;
			this.depth = container.depth;
		}
		else {
			this.blockCount = 0;
			this.pendingSpacing = 0.0f;
			this.pendingSpacingAfter = 0.0f;
			this.openCount = 0;
			this.depth = 0;
		}
	}

	@Override
	public final void onFinish ()
	{
		// Closes the last open group before the counters are handed back.
		this.endGroup();
		if (this.parent instanceof BlockElement) {
			BlockElement container;

			(container = (BlockElement)this.parent).blockCount = this.blockCount;
			container.pendingSpacing = this.pendingSpacing;
			container.pendingSpacingAfter = this.pendingSpacingAfter;
			container.openCount = this.openCount;
			container.depth = this.depth;
		}
		else {
			BlockStack stack;
			BlockWrapper block;

			// At the root, queued frames were never opened, so they are only popped and pooled;
			// then every open frame is closed in stack order, including any marked by a negative
			// depth.
			for (stack = this.stack; this.depth > 0; this.depth--) {
				block = stack.pop();
				StyleContext.pool.push(block);
			}
			while (this.openCount > 0) {
				(block = stack.pop()).close(this.state);
				StyleContext.pool.push(block);
				this.openCount--;
			}
			this.depth = 0;
			// Space requested after the last block still gets a spacer.
			if (this.pendingSpacingAfter > 0.0f) {
				this.state.writeNewline();
				this.state.writeRaw(this.documentState.spacerDiv(this.pendingSpacingAfter));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void beginGroup ()
	{
		float spacing;
		StyleBinding block;
		
		// Each group ends the previous one first, which also increments blockCount.
		this.endGroup();
		if (blockCount > 0)
			this.state.writeNewline();

		// With a style binding, pending frames and spacing are settled first, then one div carries
		// both the rule name and the block's canonical name as its class.
		if ((block = this.documentState.buildStyle(this)) != null) {
			this.finish(this.state);
			StyleBinding current = block;
			StringBuffer temp;

			temp = new StringBuffer();
			if (current.rule != null)
				current.rule.appendTo(temp, 1);
			if (current.block != null)
				current.block.canonical.appendName(temp, 1);
			this.state.writeText(HtmlGenerator.divOpen(temp.toString()));
			this.inBlock = true;
			this.hasContent = true;
		}
		else {
			// Without a style, the pending spacing is consumed here rather than by finish.
			this.inBlock = false;
			this.hasContent = false;
			spacing = this.takeSpacing();
			// The spacer is written before queued frames are opened, and an innermost plain div
			// frame counts as content so anchors are written into it.
			if (this.depth > 0) {
				if (spacing > 0.0f)
					this.state.writeRaw(this.documentState.spacerDiv(spacing));
				if (this.flushFrames().isPlain())
					this.hasContent = true;
			}
			else {
				// Marked frames are closed first; if the frame left on top is a plain div, output
				// goes inside it.
				if (this.depth < 0) {
					this.closeFrames();
					if (this.openCount > 0 && this.stack.top().isPlain())
						this.hasContent = true;
				}
				// Spacing alone opens a div whose class encodes the length, closed later by
				// endGroup.
				if (spacing > 0.0f) {
					this.state.writeText(HtmlGenerator.divOpen(this.documentState.formatLength(spacing, 1)));
					this.inBlock = true;
					this.hasContent = true;
				}
			}
		}
		// Anchors are written only when this group produced a place to hold them.
		if (this.hasContent)
			this.document.flushAnchorsTo(this.state);
		this.pendingBlock = block;
		this.started = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void endGroup ()
	{
		// Has no effect unless a group is open, so a second call or a call before any beginGroup
		// writes nothing.
		if (this.started) {
			if (this.hasContent) {
				if (this.inBlock) {
					this.state.writeText("</div>");
					this.inBlock = false;
				}
				this.hasContent = false;
			}
			if (this.pendingBlock != null) {
				this.pendingBlock.recycle();
				this.pendingBlock = null;
			}
			// Every ended group counts as a block even when it wrote nothing.
			this.blockCount++;
			this.started = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int renderFlow ()
	{
		StringBuffer temp;
		boolean embedDiv;
		StyleNode style;
		String attribute;
		
		if (this.blockCount > 0)
			this.state.writeNewline();
		this.finish(this.state);
		temp = new StringBuffer();
		// Pending anchors go ahead of the hr in the same buffer.
		this.document.flushAnchors(temp);
		temp.append("<hr");
		embedDiv = false;
		if ((style = this.documentState.buildSimpleStyle(this)) != null) {
			if ((attribute = style.renderBoth()).length() > 0) {
				// Outer style attributes wrap anchors and rule in a div inserted at the very start
				// of the buffer and closed after the empty-tag ending.
				temp.insert(0, HtmlGenerator.divOpen(attribute));
				embedDiv = true;
			}
			if ((attribute = style.render(4096)).length() > 0)
				HtmlGenerator.appendClassAttribute(temp, attribute);
			style.recycle();
		}
		temp.append(this.format.emptyTagEnd);
		if (embedDiv)
			temp.append("</div>");
		this.state.writeText(temp.toString());
		this.blockCount++;
		return 3;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int flowBy (float spacing)
	{
		float spacing2;

		// The gap written is the largest of the argument, the after-spacing, and the
		// before-spacing once a block exists; argument 4, after 8, before 10 with one block
		// written gives 10. Both pending values are cleared.
		if (spacing < (spacing2 = this.pendingSpacingAfter))
			spacing = spacing2;
		this.pendingSpacingAfter = 0.0f;
		if (spacing < (spacing2 = this.pendingSpacing) && this.blockCount > 0)
			spacing = spacing2;
		this.pendingSpacing = 0.0f;
		if (spacing > 0.0f) {
			if (this.blockCount > 0)
				this.state.writeNewline();
			this.state.writeRaw(this.documentState.spacerDiv(spacing));
			// The spacer counts as a block.
			blockCount++;
		}
		return 1;
	}

	@Override
	protected final float getSpacing ()
	{
		return this.pendingSpacing;
	}
	
	@Override
	protected final void setSpacing (final float spacing)
	{
		this.pendingSpacing = spacing;
	}
	
	@Override
	public final void setIndent (final float spacing)
	{
		if (this.pendingSpacing < spacing)
			this.pendingSpacing = spacing;
	}
	
	@Override
	public final void advanceBy (final float spacing, final boolean owned)
	{
		// Owned space raises the after-spacing; other space raises the before-spacing only once a
		// block exists and is otherwise dropped.
		if (owned) {
			if (this.pendingSpacingAfter < spacing)
				this.pendingSpacingAfter = spacing;
		}
		else if (this.blockCount > 0) {
			if (this.pendingSpacing < spacing)
				this.pendingSpacing = spacing;
		}
	}
	
	@Override
	public final void setOffset (final float spacing)
	{
		if (this.pendingSpacingAfter < spacing)
			this.pendingSpacingAfter = spacing;
	}
	
	@Override
	public final void setLimit (final float spacing)
	{
		if (this.pendingSpacingAfter < spacing)
			this.pendingSpacingAfter = spacing;
	}

	/**
	 * Returns and clears the pending gap: the after-spacing, or the before-spacing if larger and a
	 * block was written. With after 6 and before 12 it yields 6 before the first block and 12
	 * after it.
	 */
	private float takeSpacing ()
	{
		float temp, amount;
		
		amount = 0.0f;
		if ((temp = this.pendingSpacingAfter) > 0.0f) {
			amount = temp;
			this.pendingSpacingAfter = 0.0f;
		}
		if ((temp = this.pendingSpacing) > 0.0f) {
			if ((amount < temp) && (this.blockCount > 0))
				amount = temp;
			this.pendingSpacing = 0.0f;
		}
		return amount;
	}

	/**
	 * Queues a frame. When closes are pending, a frame equal to the outermost marked one keeps
	 * that frame open: stack [A,B] after two endBlock calls has depth -2, and a new frame equal to
	 * A leaves depth -1 so only B is closed. Otherwise all marked frames are closed before the new
	 * one is queued.
	 */
	@Override
	public final void beginBlock (final boolean dl, final float marginLeft, final float marginRight)
	{
		BlockWrapper block;

		(block = BlockWrapper.obtain()).set(dl, marginLeft, marginRight);
		if (this.depth < 0) {
			if (block.equals(this.stack.peekFromTop(-this.depth))) {
				// The duplicate wrapper goes back to the pool.
				StyleContext.pool.push(block);
				this.depth++;
				return;
			}
			do {
				BlockWrapper closed;

				closed = this.stack.pop();
				closed.close(this.state);
				StyleContext.pool.push(closed);
				this.openCount--;
				this.depth++;
			} while (this.depth < 0);
		}
		this.stack.push(block);
		this.depth++;
	}

	/**
	 * A still-queued frame is dropped without writing anything; an already open frame is only
	 * marked for closing by making depth more negative.
	 */
	@Override
	public final void endBlock (final boolean dl, final float marginLeft, final float marginRight)
	{
		if (this.depth > 0) {
			BlockWrapper block;

			block = this.stack.pop();
			StyleContext.pool.push(block);
		}
		this.depth--;
	}

	/**
	 * Opens queued frames from the outermost (deepest on the stack) to the innermost, leaving
	 * depth at zero, and returns the innermost one opened.
	 */
	private BlockWrapper flushFrames ()
	{
		BlockWrapper block;

		for (block = null; this.depth > 0; this.depth--) {	// flush queued contexts
			block = this.stack.peekFromTop(this.depth);
			block.open(this.state, this.documentState);
			this.openCount++;
		}
		return block;
	}

	/**
	 * Closes the frames marked by a negative depth, popping from the top of the stack.
	 */
	private void closeFrames ()
	{
		BlockWrapper block;

		while (this.depth < 0) {
			block = this.stack.pop();
			block.close(this.state);
			StyleContext.pool.push(block);
			this.openCount--;
			this.depth++;
		}
	}
	
	/**
	 * Settles all pending state before output: closes marked frames, writes any pending gap as a
	 * spacer div, then opens queued frames, so the spacer sits outside new frames and inside
	 * surviving ones.
	 */
	final void finish (final GeneratorContext context)
	{
		float spacing;

		if (this.depth < 0)
			this.closeFrames();
		if ((spacing = this.takeSpacing()) > 0.0f) {
			this.state.writeNewline();
			this.state.writeRaw(this.documentState.spacerDiv(spacing));
		}
		if (this.depth > 0)
			this.flushFrames();
	}
}
