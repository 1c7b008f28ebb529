package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.RepeatingSection;

/**
 * Condition of a repeating section: runs the section's body for the context element, its header
 * and footer once the body produced output (or always, when the section says so), and its else
 * part when nothing was output. IterationElement repeats the body for the items of an iterator.
 */
class FrameWriter extends AbstractQueryNode
{
    /**
     * The repeating section this condition belongs to.
     */
    protected final RepeatingSection element;

    /**
     * The parts of the section, or null when the section has no such part.
     */
    protected GroupElement bodyContent = null, headerContent = null,
        footerContent = null, elseContent = null;

    /**
     * Header and footer are run even when the body produced no output.
     */
    protected boolean outputWhenEmpty;

    /**
     * Bits 1, 2, 4 and 8: the body, header, footer or else part has a child with trailing filters
     * (a sorted child), so it runs in the retrying mode.
     */
    protected int flowFlags = 0;

    /**
     * Set once the expressions are compiled.
     */
    protected boolean prepared = false;

    /**
     * Set by the section when it stands in a group.
     */
    boolean flagged = false;

    FrameWriter(AbstractGenerator generator, RepeatingSection element)
    {
        super(generator, element);
        this.element = element;
    }

    @Override
    protected void loadFilters() throws TemplateException
    {
        super.loadFilters();

        this.bodyContent = element.getBodyGroup();
        this.headerContent = element.getHeaderRaw();
        this.footerContent = element.getFooterRaw();
        this.elseContent = element.getElseRaw();
        this.outputWhenEmpty = element.isAlwaysProcHdrftr();

        this.flowFlags = (hasSortedChild(bodyContent) ? 1 : 0)
            | (hasSortedChild(headerContent) ? 2 : 0)
            | (hasSortedChild(footerContent) ? 4 : 0)
            | (hasSortedChild(elseContent) ? 8 : 0);
        this.prepared = true;
    }

    /**
     * The name the section runs under: its name within its group's context, else its key (the
     * stored name is kept for the section lookups of the template).
     */
    final String describe()
    {
        String name = getTargetName();
        return (name != null) ? name : element.getKey();
    }

    final boolean fitsHeader(BaseRenderNode host)
    {
        return headerContent != null;
    }

    final boolean fitsFooter(BaseRenderNode host)
    {
        return footerContent != null;
    }

    final boolean fitsElse(BaseRenderNode host)
    {
        return elseContent != null;
    }

    @Override
    public boolean test(GeneratorContext s, GenElement e) throws GeneratorException
    {
        return run(s, e, false, false);
    }

    @Override
    public boolean test(GeneratorContext s, GenElement e, boolean force) throws GeneratorException
    {
        // Trailing filters force output so that their targets get resolved.
        if (hasTrailingFilters())
            force = true;
        return run(s, e, true, force);
    }

    /**
     * Runs the parts once for the element; with retry, each part whose flow bit is set runs in the
     * retrying mode, forced until the first output.
     */
    private boolean run(GeneratorContext s, GenElement e, boolean retry, boolean force)
        throws GeneratorException
    {
        boolean havePageBinding = s.tryEnterElement(e);

        // A non-zero check result decides alone; positive means output.
        if (primaryQuery != null)
        {
            int valid = evaluatePrimary(s);
            if (valid != 0)
            {
                if (havePageBinding)
                    s.endUndoScope();
                return valid > 0;
            }
        }

        BaseRenderNode state = s.state, host = openHost(s, state);

        boolean matched = false;
        if (bodyContent != null)
            matched = runPart(host, bodyContent, 1, retry, force);
        if ((matched || outputWhenEmpty) && fitsHeader(host)
                && runPart(host, headerContent, 2, retry, force && !matched))
            matched = true;
        if ((matched || outputWhenEmpty) && fitsFooter(host)
                && runPart(host, footerContent, 4, retry, force && !matched))
            matched = true;

        if (host != state)
            host.returnToPool();
        s.endUndoScope();

        // The else part goes to the original node after the undo scope has closed.
        if (!matched && fitsElse(state))
            matched = runPart(state, elseContent, 8, retry, force);

        if (matched && retry && hasTrailingFilters())
            resolveNodes(s, false);

        if (secondQuery != null)
            s.evaluateObject(secondQuery);

        if (havePageBinding)
            s.endUndoScope();
        return matched;
    }

    private boolean runPart(BaseRenderNode host, GroupElement part, int flowBit, boolean retry,
            boolean force) throws GeneratorException
    {
        if (retry && (flowFlags & flowBit) != 0)
            return host.runChildrenRetry(part, force);
        return host.runChildren(part);
    }

    @Override
    public int evaluateInt(GeneratorContext s) throws GeneratorException
    {
        // Collects the OR of the parts' output flags; non-zero means output.
        int flags = 0;

        BaseRenderNode state = s.state, host = openHost(s, state);

        if (bodyContent != null)
            flags |= host.runChildrenCounting(bodyContent);
        if ((flags != 0 || outputWhenEmpty) && fitsHeader(host))
            flags |= host.runChildrenCounting(headerContent);
        if ((flags != 0 || outputWhenEmpty) && fitsFooter(host))
            flags |= host.runChildrenCounting(footerContent);

        if (host != state)
            host.returnToPool();
        s.endUndoScope();

        if (flags == 0 && fitsElse(state))
            flags |= state.runChildrenCounting(elseContent);

        if (secondQuery != null)
            s.evaluateObject(secondQuery);
        return flags;
    }

    /**
     * Opens an undo scope on the node the parts run on: the current node when it has the section's
     * kind or cannot take it, else a new node of that kind made current; then runs the first query.
     */
    private BaseRenderNode openHost(GeneratorContext s, BaseRenderNode state) throws GeneratorException
    {
        BaseRenderNode host;
        int kind = targetKind();
        if ((kind == state.getKind()) || !state.accepts(kind))
        {
            s.beginUndoScope();
            host = state;
        }
        else
        {
            host = createCursor(s, kind, state);
            s.beginUndoScope();
            s.setState(host);
        }

        if (firstQuery != null)
            s.evaluateObject(firstQuery);
        return host;
    }
}
