/*
 * Repeats a body template once per item of an ItemSource, inside a render host that is either the
 * current state or a pooled cursor of the target kind. Both test overloads and evaluateInt follow
 * one sequence: choose the host, begin an undo scope, open, push and fill the iterator, evaluate
 * firstQuery, run header, body and footer, return any cursor, prepare the iterator, end the scope,
 * then try the else content on the original state and evaluate secondQuery. test returns whether
 * any run succeeded, while evaluateInt ORs the run results. loadFilters must run first, because it
 * sets query, reverse and stopOnFirst.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.RepeatingSection;

/**
 * Repeats its body for every item delivered by an {@link ItemSource}.
 */
final class IterationElement extends FrameWriter
{
    /**
     * Evaluated after each advance and before the body runs for that item; null when
     * resolveQueryChecked returns no query, and every loop then skips the per-item evaluation.
     */
    private FlexQuery query = null;
    private ItemSource itemSource = null;

    /**
     * True when there is a per-item query or body content; when false, no pass advances the
     * iterator over the items.
     */
    private boolean reverse;
    /**
     * When set, the retrying and counting loops end after the first item whose run succeeds; the
     * plain loops in test end at the first success regardless.
     */
    private boolean stopOnFirst;


    IterationElement(AbstractGenerator ctxt, ItemSource itemSource)
    {
        // The item source is cast to RepeatingSection, so any source passed here must also be one,
        // or construction fails with a ClassCastException.
        super(ctxt, (RepeatingSection)itemSource);
        this.itemSource = itemSource;
    }


    @Override
    protected final void loadFilters() throws TemplateException
    {
    	super.loadFilters();

        this.query = element.getStepExpr().resolveQueryChecked(currentState(), element.getTargetEt());
        this.reverse = (this.query != null) || (bodyContent != null);
        this.stopOnFirst = element.isUntilFirstOutput();

        this.prepared = true;
    }


	/**
	 * Advances through the items until a body run returns true. The index is reset both on success
	 * and after the items run out, so a later loop over the same iterator starts again from the
	 * first item; evaluateInt relies on this when it probes for a match before the header and then
	 * renders the body. Returns false without touching the iterator when reverse is false.
	 */
	private boolean iterateUntilMatch(GeneratorContext s,
                                      GeneratorIterator it,
                                      BaseRenderNode repeatTarget)
            throws GeneratorException
    {
        if(this.reverse)
        {
            if(this.query != null)
            {
                while(it.advance() != null)
                {
                    s.evaluateObject(query);

                    if(repeatTarget.runChildren(bodyContent)) {
                        it.resetIndex();
                        return true;
                    }
                }
            }
            else {
                while(it.advance() != null)
                    if(repeatTarget.runChildren(bodyContent)) {
                        it.resetIndex();
                        return true;
                    }
            }
            it.resetIndex();
        }

        return false;
    }


    @Override
    public final boolean test(GeneratorContext s, GenElement e)
            throws GeneratorException
    {
        // True when entering the element opened a page-binding undo scope; every return path below
        // ends that extra scope, including the early one.
        boolean havePageBinding = s.tryEnterElement(e);

        if(this.primaryQuery != null)
        {
            // A nonzero result settles the outcome without iterating: positive means true and
            // negative means false, while zero falls through to the full evaluation.
            int valid = this.evaluatePrimary(s);
            if(valid != 0)
            {
                if(havePageBinding) {
                    s.endUndoScope();
                }

                return valid > 0;
            }
        }

        boolean matched = false;

        BaseRenderNode repeatHost, state = s.state;
        int kind = this.targetKind();

        // The current state is reused when it already has the target kind or does not accept it;
        // otherwise a cursor of that kind is created and made the state. beginUndoScope comes
        // before setState, so the switch lies inside the scope that is ended after the iteration.
        if((kind == state.getKind()) || !state.accepts(kind)) {
            s.beginUndoScope();
            repeatHost = state;
        }
        else {
            repeatHost = createCursor(s, kind, state);
            s.beginUndoScope();
            s.setState(repeatHost);
        }

        // The iterator is pushed onto the context before listItems is called, and the items are
        // set only afterwards.
        GeneratorIterator it = itemSource.openIterator(s);
        s.pushIterator(it);
        it.setItems(itemSource.listItems(s));
        if(firstQuery != null) {
            s.evaluateObject(firstQuery);
        }

        // With outputWhenEmpty, the header or footer alone can give a match before any item is
        // visited; && binds tighter than ||, so the footer is tried only when the header does not
        // fit or its run returns false.
        if(outputWhenEmpty) {
            matched = fitsHeader(repeatHost) &&
                    repeatHost.runChildren(headerContent) ||
                    fitsFooter(repeatHost) &&
                    repeatHost.runChildren(footerContent);
        }

        if(!matched) {
            matched = iterateUntilMatch(s, it, repeatHost);
        }

        // Only a cursor created above goes back to the pool; the original state is never returned.
        if(repeatHost != state) {
            repeatHost.returnToPool();
        }

        it.prepare();
        // end undo scope started above
        s.endUndoScope();

        // Else content runs against the original state, after the cursor is gone and the scope is
        // closed, and only when nothing matched.
        if(!matched && fitsElse(state)) {
            matched = state.runChildren(elseContent);
        }

        // secondQuery is evaluated on every path that reaches this point, whether or not anything
        // matched.
        if(secondQuery != null) {
            s.evaluateObject(secondQuery);
        }

        if(havePageBinding) {
            s.endUndoScope();
        }

        return matched;
    }


	@Override
	public final boolean test(GeneratorContext s, GenElement e, boolean force)
			throws GeneratorException
    {
        // Trailing filters always force rendering, and a later match then triggers resolveNodes.
        if(hasTrailingFilters()) {
            force = true;
        }

        boolean matched = false;

        boolean havePageBinding = s.tryEnterElement(e);

        BaseRenderNode renderHost, contextNode = s.state;
        int kind = targetKind();

        if((kind == contextNode.getKind()) || !contextNode.accepts(kind)) {
            s.beginUndoScope();
            renderHost = contextNode;
        }
        else {
            renderHost = createCursor(s, kind, contextNode);
            s.beginUndoScope();
            s.setState(renderHost);
        }

        GeneratorIterator it = itemSource.openIterator(s);
        s.pushIterator(it);
        it.setItems(itemSource.listItems(s));

        if(firstQuery != null) {
            s.evaluateObject(firstQuery);
        }

        if(this.reverse)
        {
            // isRoot is true when forcing or when any flowFlags bit other than the lowest is set;
            // for example, flowFlags 6 gives true, while flowFlags 1 gives whatever force is.
            boolean isRoot = force || (flowFlags & ~1) != 0;

            if(this.query != null)
            {
                // The lowest flowFlags bit selects retrying runs over all items, or up to the
                // first success when stopOnFirst is set; a success clears force and isRoot, so
                // later items retry with false. Without that bit, items run plainly in mode 0 up
                // to the first success, and mode returns to 1 once the loop ends.
                if((flowFlags & 1) != 0) {
                    while(it.advance() != null)
                    {
                        s.evaluateObject(query);

                        if(renderHost.runChildrenRetry(bodyContent, isRoot)) {
                            matched = true;
                            force = false;
                            isRoot = false;

                            if(stopOnFirst) {
                                break;
                            }
                        }
                    }
                }
                else {
                    s.mode = 0;
                    while(it.advance() != null)
                    {
                        s.evaluateObject(query);

                        if(renderHost.runChildren(bodyContent)) {
                            matched = true;
                            force = false;
                            break;
                        }
                    }
                    s.mode = 1;
                }
            }
            else { // query == null

                // The same two strategies as above, without the per-item query.
                if((flowFlags & 1) != 0) {
                    while(it.advance() != null)
                    {
                        if(renderHost.runChildrenRetry(bodyContent, isRoot)) {
                            matched = true;
                            force = false;
                            isRoot = false;

                            if(stopOnFirst) {
                                break;
                            }
                        }
                    }
                }
                else {
                    s.mode = 0;
                    while(it.advance() != null)
                    {
                        if(renderHost.runChildren(bodyContent)) {
                            matched = true;
                            force = false;
                            break;
                        }
                    }
                    s.mode = 1;
                }
            }
            // The index is reset for later passes, and the engine is credited with the full item
            // count even when the loop stopped early.
            it.resetIndex();
            s.getEngine().addWorkUnits(it.getNumItems());
        }

        // Bit value 2 of flowFlags retries the header with the current force, but only after a
        // match or with outputWhenEmpty. Without that bit, the header runs plainly in mode 0 only
        // while still forcing, the header exists and outputWhenEmpty is set.
        if((flowFlags & 2) != 0)
        {
            if((matched || this.outputWhenEmpty) && this.fitsHeader(renderHost))
            {
                if(renderHost.runChildrenRetry(headerContent, force)) {
                    matched = true;
                    force = false;
                }
            }
        }
        else if(force && headerContent != null && this.outputWhenEmpty)
        {
            s.mode = 0;
            if(fitsHeader(renderHost)) {
                if(renderHost.runChildren(headerContent)) {
                    matched = true;
                    force = false;
                }
            }
            s.mode = 1;
        }

        // Bit value 4 governs the footer the same way bit value 2 governs the header, using
        // whatever force is left after the body and header.
        if((flowFlags & 4) != 0)
        {
            if((matched || this.outputWhenEmpty) && this.fitsFooter(renderHost))
            {
                if(renderHost.runChildrenRetry(footerContent, force)) {
                    matched = true;
                    force = false;
                }
            }
        }
        else if(force && footerContent != null && this.outputWhenEmpty)
        {
            s.mode = 0;
            if(fitsFooter(renderHost)) {
                if(renderHost.runChildren(footerContent)) {
                    matched = true;
                    force = false;
                }
            }
            s.mode = 1;
        }

        // A created cursor may still hold pending content; flushing it with the current force can
        // supply the match, and the cursor then goes back to the pool.
        if(renderHost != contextNode) {
            if(renderHost.flushPending(force)) {
                matched = true;
                force = false;
            }

            renderHost.returnToPool();
        }

        it.prepare();
        // end undo scope started above
        s.endUndoScope();

        // Else content is considered only when nothing matched: bit value 8 retries it on the
        // original state with the current force; otherwise it runs plainly in mode 0, and only
        // while forcing.
        if(!matched && elseContent != null)
        {
            if((flowFlags & 8) != 0)
            {
                if(fitsElse(contextNode)) {
                    matched = contextNode.runChildrenRetry(elseContent, force);
                }
            }
            else if(force)
            {
                s.mode = 0;
                if(fitsElse(contextNode)) {
                    matched = contextNode.runChildren(elseContent);
                }
                s.mode = 1;
            }
        }

        // Trailing hypertargets are resolved only after a successful render, with untrimmed false.
        if(matched && this.hasTrailingFilters()) {
            resolveNodes(s, false);
        }

        if(secondQuery != null) {
            s.evaluateObject(secondQuery);
        }

        if(havePageBinding) {
            s.endUndoScope();
        }

        return matched;
    }


	@Override
	public final int evaluateInt(GeneratorContext s)
        throws GeneratorException
    {
        // Accumulates the OR of every counting run; a zero total at the end means no run returned
        // nonzero, and that selects the else content.
        int flags = 0;

        BaseRenderNode renderHost, contextNode = s.state;
        int kind = targetKind();

        if((kind == contextNode.getKind()) || !contextNode.accepts(kind)) {
            s.beginUndoScope();
            renderHost = contextNode;
        }
        else {
            renderHost = createCursor(s, kind, contextNode);
            s.beginUndoScope();
            s.setState(renderHost);
            // Only a created cursor gets onStart, paired with onFinish before it returns to the
            // pool.
            renderHost.onStart();
        }

        GeneratorIterator it = itemSource.openIterator(s);
        s.pushIterator(it);
        it.setItems(itemSource.listItems(s));

        if(firstQuery != null) {
            s.evaluateObject(firstQuery);
        }

        boolean doBody = this.reverse;

        // With outputWhenEmpty, the header runs at once. Otherwise a probe in mode 0 looks for the
        // first item whose body run succeeds: the header runs in mode 2 only if one exists, and
        // when none does the body is skipped as well. mode is 2 after either branch, and the probe
        // resets the iterator, so the body starts from the first item.
        if(fitsHeader(renderHost))
        {
            if(this.outputWhenEmpty) {
                flags |= renderHost.runChildrenCounting(headerContent);
            }
            else {
                s.mode = 0;
                if(iterateUntilMatch(s, it, renderHost))
                {
                    s.mode = 2;
                    flags |= renderHost.runChildrenCounting(headerContent);
                }
                else {
                    // no match => skip the body
                    doBody = false;
                    s.mode = 2;
                }
            }
        }

        if(doBody)
        {
            // pendingNodes counts items not yet reported to the engine. Each item run reports 1,
            // and an early stop reports the rest at once; for example, 10 items stopped after the
            // third give three updates of 1 and then one of 7.
            int pendingNodes = it.getNumItems();
            RenderContext engine = s.getEngine();

            if(this.query != null)
            {
                int result;
                while(it.advance() != null)
                {
                    s.evaluateObject(query);

                    flags |= (result = renderHost.runChildrenCounting(bodyContent));
                    engine.updateProgress(1);
                    --pendingNodes;

                    if(stopOnFirst && (result != 0)) {
                        break;
                    }
                }
            }
            else {
                int result;
                while(it.advance() != null)
                {
                    flags |= (result = renderHost.runChildrenCounting(bodyContent));
                    engine.updateProgress(1);
                    --pendingNodes;

                    if(stopOnFirst && (result != 0)) {
                        break;
                    }
                }
            }
            if(pendingNodes > 0) {
                engine.updateProgress(pendingNodes); 
            }

            it.resetIndex();
        }

        // The footer needs either some nonzero result so far or outputWhenEmpty.
        if((flags != 0) || outputWhenEmpty)
        {
            if(fitsFooter(renderHost)) {
                flags |= renderHost.runChildrenCounting(footerContent);
            }
        }

        if(renderHost != contextNode) {
            renderHost.onFinish();
            renderHost.returnToPool();
        }
        it.prepare();
        // end undo scope started above
        s.endUndoScope();

        // Else content runs on the original state only when every earlier run returned zero.
        if((flags == 0) && fitsElse(contextNode)) {
            flags |= contextNode.runChildrenCounting(elseContent);
        }

        if(secondQuery != null) {
            s.evaluateObject(secondQuery);
        }

        return flags;
    }
}
