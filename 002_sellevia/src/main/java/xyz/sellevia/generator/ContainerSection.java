/*
 * Renders a section inside a container node, running insertion actions and child template nodes
 * through an ElementRenderer kept in layoutState. Actions of target kind 18 are tested against the
 * shared state inside an undo scope. Other accepted actions, and child nodes of subtype 19 whose
 * condition selects an element, go to layoutState. The retry and counting paths first probe with
 * state.mode 0, then run again in mode 1 or 2. groupPending makes the section's group open only
 * once per attach. beginGroup and endGroup bracket the container's block and group calls, and the
 * margins recorded in between keep the two sides matched.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.Layout;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.TemplateNode;

public final class ContainerSection extends AbstractBlockGenerator
{
	public ContainerSection (AbstractOutputFormat w)
	{
		super(w);
	}

	@Override
	protected final void attach(GeneratorContext w, BaseRenderNode node)
	{
		super.attach(w, node);

		// reuse the renderer state, or create it on first attach
		if (layoutState != null)
			layoutState.attach(w, node);
		else
			layoutState = w.newElementRenderer((ContainerNode)node);
		// Each attach starts with no group opened and no deferred item list, so the first
		// successful retry or counting call opens the group again.
		groupPending = false;
		pendingList = null;
	}

	@Override
	protected final void returnToPool()
	{
		// After this push the context's containerSectionPool may hand the instance out again, so
		// it must not be used afterwards.
		this.context.containerSectionPool.push(this);
	}

	@Override
	public final int getKind()
	{
		return 6;
	}

	////////////////////////////////////////////////////////////////
	// Insertion actions...
	////////////////////////////////////////////////////////////////

	@Override
	final boolean acceptsAction(AbstractQueryNode nodeAction)
	{
		// Only target kinds 18 and 19 are accepted. The execute methods treat 18 as a query on the
		// state and send any other kind to layoutState.
		switch (nodeAction.targetKind())
		{
			case 18:
			case 19:
				return true;
			default:
				return false;
		}
	}

	@Override
	final boolean executeAction(AbstractQueryNode nodeAction, GenElement node)
		throws GeneratorException
	{
		boolean result;
		if (nodeAction.targetKind() == 18)
		{
			// The test runs between beginUndoScope and endUndoScope with this section set into the
			// state, the same bracket the other action methods use.
			state.beginUndoScope();
			state.setState(this);
			result = nodeAction.test(state, node);
			state.endUndoScope();
		}
		else
		{
			// Any other accepted kind is answered by the renderer alone, without changing
			// state.mode or groupPending.
			result = layoutState.executeAction(nodeAction, node);
		}
		return result;
	}

	@Override
	final boolean executeActionWithFlag(AbstractQueryNode nodeAction,
											   GenElement node, boolean flag)
		throws GeneratorException
	{
		boolean result = false;
		if (nodeAction.targetKind() == 18)
		{
			state.beginUndoScope();
			state.setState(this);
			result = nodeAction.test(state, node, flag);
			state.endUndoScope();
		}
		else
		{
			// Mode 0 marks a probe that only asks whether the action applies. On success the
			// action runs again in mode 1 with the flag forced to false, and the mode ends at 1 on
			// both branches.
			state.mode = 0;
			if (layoutState.executeAction(nodeAction, node))
			{
				state.mode = 1;
				// groupPending is set here without calling beginGroup, unlike the counting path.
				groupPending = true;
				layoutState.executeActionWithFlag(nodeAction, node, false);
				pendingList = null;
				result = true;
			}
			else state.mode = 1;
		}
		return result;
	}

	@Override
	final int executeActionCounting(AbstractQueryNode nodeAction, GenElement node)
		throws GeneratorException
	{
		int result = 0;
		if (nodeAction.targetKind() == 18)
		{
			state.beginUndoScope();
			state.setState(this);
			// source records the action's node before evaluation, as the content methods do for
			// each child.
			source = nodeAction.node;
			result = nodeAction.evaluateNode(state, node);
			state.endUndoScope();
		}
		else
		{
			state.mode = 0;
			if (layoutState.executeAction(nodeAction, node))
			{
				state.mode = 2;

				// beginGroup runs only on the first success since attach and later calls reuse the
				// open group, while closeGroup hands over the pending block after every call.
				if (!groupPending)
				{
					beginGroup();
					groupPending = true;
				}
				result = layoutState.executeActionCounting(nodeAction, node);
				closeGroup();
				pendingList = null;
			}
			else state.mode = 2;
		}
		return result;
	}

	@Override
	final boolean executeContent(ChildRange cb)
		throws GeneratorException
	{
		GenElement node;
		BaseCondition cond;
		TemplateNode p;

		// Children other than subtype 19 are skipped. The first child whose condition selects an
		// element and whose processNode returns true ends the loop with true.
		for (TemplateNode n : (List<TemplateNode>)cb.getChildren()) { p = n;
		if (p.getSubtypeId() == 19) {
			source = p;
			if ((node = (cond = ((Resolver)p).getCondition()).selectElement(state)) != null)
			{
				layoutState.setElement(p);
				if (layoutState.processNode((SectionRenderer)p, node))
					return true;
			}
		}}
		return false;
	}

	@Override
	final boolean executeContentRetry(ChildRange cb, boolean first)
		throws GeneratorException
	{
		GenElement node;
		BaseCondition cond;
		TemplateNode p;
		boolean result = false;

		// Unlike executeContent, the loop does not stop at a success. Every selected child is
		// probed in mode 0 and, if the probe succeeds, processed again with fallback in mode 1, so
		// result is true if any child succeeded.
		for (TemplateNode n : (List<TemplateNode>)cb.getChildren()) { p = n;
		if (p.getSubtypeId() == 19) {
			source = p;
			if ((node = (cond = ((Resolver)p).getCondition()).selectElement(state)) != null)
			{
				layoutState.setElement(p);

				state.mode = 0;
				if (layoutState.processNode((SectionRenderer)p, node))
				{
					state.mode = 1;
					if (!groupPending)
					{
						// The range's items run on the parent container once, before the first
						// successful child since attach.
						if (cb.items != null)
							((ContainerNode)parent).runList(cb.items, false);
						groupPending = true;
					}
					layoutState.processNodeWithFallback((SectionRenderer)p, node, false);
					layoutState.onModeChanged(false);
					// pendingList takes the range's deferred items after each success, and attach
					// clears it again.
					pendingList = cb.deferredItems;
					result = true;
				}
				else state.mode = 1;
			}
			else state.mode = 1;
		}}
		return result;
	}

	@Override
	final int countContent(ChildRange cb)
		throws GeneratorException
	{
		GenElement node;
		BaseCondition cond;
		TemplateNode p;
		int result = 0;

		for (TemplateNode n : (List<TemplateNode>)cb.getChildren()) { p = n;
		if (p.getSubtypeId() == 19) {
			source = p;
			if ((node = (cond = ((Resolver)p).getCondition()).selectElement(state)) != null)
			{
				layoutState.setElement(p);
				state.mode = 0;
				if (layoutState.processNode((SectionRenderer)p, node))
				{
					state.mode = 2;
					if (!groupPending)
					{
						if (cb.items != null)
							((ContainerNode)parent).countList(cb.items);
						beginGroup();
						groupPending = true;
					}
					// Flags from every successful child are ORed together; for example, children
					// returning 1 and 2 give 3.
					result |= layoutState.processNodeFlags((SectionRenderer)p, node);
					closeGroup();
					pendingList = cb.deferredItems;
				}
				else state.mode = 2;
			}
			else state.mode = 2;
		}}
		return result;
	}

	////////////////////////////////////////////////////////////////
	// List box capabilities
	////////////////////////////////////////////////////////////////

	private ElementRenderer layoutState = null;
	/**
	 * Allocated on the first beginGroup and reused afterwards. It is reset for this section each
	 * time and handed to layoutState by closeGroup.
	 */
	private Layout boxBuffer = null;
	/**
	 * blockIndent and margins are recorded in beginGroup and read again in endGroup, so the block
	 * closed there matches the one opened.
	 */
	private boolean blockIndent;
	private FloatPadding margins = new FloatPadding();

	@Override
	public final void beginGroup()
	{
		if (boxBuffer == null)
			boxBuffer = new Layout(6);
		boxBuffer.reset(this);
		ContainerNode container = (ContainerNode)parent;
		container.enterSection(this);

		// the block is opened only with a block indent or non-zero left or right margins
		margins.load(this, ElementProperties.listMarginIds);
		// The top margin (third id, so in rightValue) becomes the container offset before any block opens.
		container.setOffset(margins.rightValue);
		blockIndent = getBoolean(155189252);
		// endGroup tests the same condition, keeping beginBlock and endBlock paired.
		if (blockIndent || margins.leftValue > 0 || margins.topValue > 0)
			container.beginBlock(blockIndent, margins.leftValue, margins.topValue);

		// The group opens inside the block and endGroup closes it before the block, so the two
		// nest.
		container.beginGroup();
		// The renderer is rebound to the shared state and this section before onStart.
		layoutState.attach(state, this);
		layoutState.onStart();
	}

	@Override
	public final void endGroup()
	{
		layoutState.onFinish();

		ContainerNode parent = (ContainerNode)this.parent;
		parent.endGroup();
		if (blockIndent || margins.leftValue > 0 || margins.topValue > 0)
			parent.endBlock(blockIndent, margins.leftValue, margins.topValue);

		// After the block closes, the bottom margin becomes the container's limit, the counterpart
		// of setOffset in beginGroup.
		parent.setLimit(margins.bottomValue);
	}

	@Override
	public final void resetGroup() {}

	@Override
	public final void closeGroup()
	{
		// Does not call endGroup; it only passes boxBuffer to the renderer. boxBuffer is null
		// until beginGroup has run once.
		layoutState.setPendingBlock(boxBuffer);
	}
}
