/*
 * Abstract render node that marks a group as pending when a selected child or action first yields
 * content, and ends that group later together with a list of deferred items. Three paths share
 * this state: the boolean run path (executeActionWithFlag, executeContentRetry), the counting path
 * (executeActionCounting, countContent), which also opens the group through beginGroup, and the
 * depth-2 handling in the runChildren methods. A pending group ends on a depth-2 footer, on
 * flushPending or on onFinish, and each of these hands the pending list to the parent container to
 * run or count. Subclasses supply the beginGroup, resetGroup, closeGroup and endGroup hooks, and
 * loadDocument and loadStylesheet turn a URL property into canvas resources.
 */
package xyz.sellevia.generator;

import java.io.File;
import java.net.URL;
import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.QueryExpression;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

//==============================================================================

public abstract class AbstractBlockGenerator extends BaseRenderNode {

    //--------------------------------------------------------------------------
    // Set once a group has been begun, until the pending group is closed.

    boolean groupPending = false;

    //--------------------------------------------------------------------------
    // Items that are run when the pending group gets closed.

    List pendingList = null;

    //==========================================================================

    public AbstractBlockGenerator(AbstractOutputFormat builder) {

        super(builder);
    }

    //==========================================================================
    // Clears the pending state and returns this node to the pool.

    @Override
    protected void returnToPool() {

        // Both fields are cleared before the node goes back to the pool. A reused node that still
        // had groupPending set would skip beginGroup on its next counting match, and would run or
        // count a list left over from its previous use.
        this.groupPending = false;
        this.pendingList = null;
        this.context.blockGeneratorPool.push(this);
    }

    //==========================================================================

    @Override
    public int getKind() {

        return 5;
    }

    //==========================================================================

    @Override
    final boolean runChildren(GroupElement group) throws GeneratorException {

        boolean saved = false;

        // Depth-2 groups are not handled here at all but go straight to the parent, which must be
        // a ContainerNode or the cast throws ClassCastException. Every other depth goes through
        // the base class.
        if (group.getDepth() == 2) {

            if (((ContainerNode)this.parent).runChildren(group))
                saved = true;
        }
        else {
            saved = super.runChildren(group);
        }

        return saved;
    }

    //==========================================================================
    // Groups of kind 2 are passed on to the parent; a closing one
    // first runs the list that is still pending.

    @Override
    final boolean runChildrenRetry(GroupElement group, boolean onFinish)
                                        throws GeneratorException {

        boolean result = false;

        // A depth-2 group that is neither a header nor a footer matches neither branch. It returns
        // false without reaching the parent or the base class.
        if (group.getDepth() == 2) {

            if (group.isHeader()) {

                if (((ContainerNode)this.parent).runChildrenRetry(group, onFinish))
                    result = true;
            }
            else if (group.isFooter()) {

                // The pending list runs before the close is passed to the parent, so the deferred
                // items come ahead of the group's close. groupPending is cleared even when there is no
                // list.
                if (this.groupPending) {

                    if (this.pendingList != null &&
                            ((ContainerNode)this.parent).runList(this.pendingList, onFinish))
                        result = true;

                    this.groupPending = false;
                }
                // The footer is forwarded whether or not a group was pending. A true result from
                // either the pending list or the parent makes the method return true.
                if (((ContainerNode)this.parent).runChildrenRetry(group, onFinish))
                    result = true;
            }
        }
        else if (super.runChildrenRetry(group, onFinish)) {

            result = true;
        }

        return result;
    }

    //==========================================================================

    @Override
    final int runChildrenCounting(GroupElement element)
                                        throws GeneratorException {

        int result = 0;

        if (element.getDepth() == 2) {

            if (element.isHeader()) {

                // Counting results are combined with a bitwise OR, so flags set by the parent or
                // the base class are kept rather than added together.
                result |= ((ContainerNode)this.parent).runChildrenCounting(element);
            }
            else if (element.isFooter()) {

                if (this.groupPending) {
                    // Unlike the retry path, the counting close calls endGroup before the pending
                    // list is counted, so the subclass ends its group before the deferred items
                    // are counted. onFinish uses the same order.
                    endGroup();
                    if (this.pendingList != null)
                        ((ContainerNode)this.parent).countList(this.pendingList);
                    this.groupPending = false;
                }
                result |= ((ContainerNode)this.parent).runChildrenCounting(element);
            }
        }
        else {

            result |= super.runChildrenCounting(element);
        }

        return result;
    }

    //==========================================================================

    @Override
    boolean acceptsAction(AbstractQueryNode query) {

        // Only queries whose target kind is 16 or 17 are accepted. Every other kind returns false,
        // so executeAction and its variants only ever see these two kinds.
        switch (query.targetKind()) {

        case 16:
        case 17:

            return true;
        }

        return false;
    }

    //==========================================================================
    // Kind 16 is handled by the base class; other kinds run in a sub-context.

    @Override
    boolean executeAction(AbstractQueryNode query, GenElement content)
                                                    throws GeneratorException {

        boolean result;

        if (query.targetKind() == 16) {

            result = super.executeAction(query, content);
        }
        else {

            // The sub-context is taken from the shared state with this node as its owner and
            // released right after the call. It must not be kept past this method.
            ContainerNode node = this.state.newSubContext(this);
            result = node.executeAction(query, content);
            node.release();
        }

        return result;
    }

    //==========================================================================

    @Override
    boolean executeActionWithFlag(AbstractQueryNode query, GenElement content, boolean nomore)
                                                    throws GeneratorException {

        boolean result = false;

        if (query.targetKind() == 16) {

            result = super.executeActionWithFlag(query, content, nomore);
        }
        else {

            ContainerNode node = this.state.newSubContext(this);

            // The first call on the sub-context runs with mode 0 only to find out whether the
            // action applies. Mode is set to 1 in both branches, so the state leaves this method
            // in mode 1 whatever the outcome.
            this.state.mode = 0;
            if (node.executeAction(query, content)) {
                this.state.mode = 1;
                // The group is marked pending but beginGroup is not called on this path.
                // pendingList is set to null, so a later footer or flushPending clears the flag
                // without running any list.
                this.groupPending = true;
                node.executeActionWithFlag(query, content, false);
                this.pendingList = null;
                result = true;
            }
            else {
                this.state.mode = 1;
            }

            node.release();
        }

        return result;
    }

    //==========================================================================

    @Override
    int executeActionCounting(AbstractQueryNode query, GenElement content)
                                                        throws GeneratorException {

        int result = 0;

        if (query.targetKind() == 16) {

            result = super.executeActionCounting(query, content);
        }
        else {

            ContainerNode node = this.state.newSubContext(this);

            // The action is first run with mode 0 as a test, then counted for real with mode 2.
            // Mode is also set to 2 when the test fails.
            this.state.mode = 0;
            if (node.executeAction(query, content)) {

                this.state.mode = 2;

                // beginGroup is called only when no group is pending, so consecutive matches share
                // one group. For example, two matching actions in a row give beginGroup, then
                // resetGroup and closeGroup once per action, and endGroup comes only later from a
                // footer or from onFinish.
                if (this.groupPending == false) {

                    beginGroup();
                    this.groupPending = true;
                }
                // The query's node becomes the current node before the group is reset. The
                // sub-context's onStart and onFinish then bracket the counting call.
                this.node = query.node;
                resetGroup();
                node.onStart();
                result = node.executeActionCounting(query, content);
                node.onFinish();
                closeGroup();
                this.pendingList = null;
            }
            else {
                this.state.mode = 2;
            }

            node.release();
        }

        return result;
    }

    //==========================================================================

    @Override
    boolean executeContent(ChildRange range) throws GeneratorException {

        for (TemplateNode child : (List<TemplateNode>)range.getChildren()) {

            // Only children with subtype 17 are tried. Each is cast to Resolver for its condition
            // and to SectionRenderer for processing, and a child whose condition selects no
            // element is skipped.
            if (child.getSubtypeId() == 17) {

                this.node = child;
                BaseCondition test = ((Resolver)child).getCondition();
                GenElement element = test.selectElement(this.state);
                if (element != null) {

                    ContainerNode node = this.state.newSubContext(this);
                    node.bindNode(child);
                    ElementRenderer formatter = state.newElementRenderer(node);
                    boolean result = formatter.processNode((SectionRenderer)child, element);

                    formatter.release();
                    node.release();

                    // The first child that renders successfully ends the loop, and later children
                    // are not tried. this.node is left pointing at the last child examined.
                    if (result)
                        return true;
                }
            }
        }
        return false;
    }

    //==========================================================================

    @Override
    boolean executeContentRetry(ChildRange range, boolean onFinish)
                                        throws GeneratorException {

        boolean result = false;

        for (TemplateNode child : (List<TemplateNode>)range.getChildren()) {

            // Unlike executeContent, this loop does not stop at the first success. Every matching
            // subtype-17 child is rendered, and result only records whether any of them was.
            if (child.getSubtypeId() == 17) {

                this.node = child;
                BaseCondition test = ((Resolver)child).getCondition();
                GenElement element = test.selectElement(this.state);
                if (element != null) {

                    ContainerNode node = this.state.newSubContext(this);
                    node.bindNode(child);
                    ElementRenderer formatter = this.state.newElementRenderer(node);

                    this.state.mode = 0;
                    if (formatter.processNode((SectionRenderer)child, element)) {

                        this.state.mode = 1;

                        // Before the first match renders, range.items are run through the parent
                        // with onFinish set to false, so they come ahead of the group's content.
                        // Later matches find groupPending already set and skip this.
                        if (this.groupPending == false) {

                            if (range.items != null)
                                ((ContainerNode)this.parent).runList(range.items, false);
                            this.groupPending = true;
                        }
                        // The fallback rendering runs inside an undo scope, with the sub-context
                        // as the current state. The renderer is made inactive before the scope
                        // ends.
                        this.state.beginUndoScope();
                        this.state.setState((BaseRenderNode)node);
                        formatter.processNodeWithFallback((SectionRenderer)child, element, false);
                        formatter.setActive(false);
                        this.state.endUndoScope();
                        // The range's deferred items become the pending list. A footer,
                        // flushPending or onFinish then runs or counts them after the last
                        // rendered child.
                        this.pendingList = range.deferredItems;
                        result = true;
                    }
                    else {
                        this.state.mode = 1;
                    }

                    formatter.release();
                    node.release();
                }
                else {
                    // A child whose condition selects no element still sets mode to 1 here.
                    // countContent leaves mode unchanged in that case.
                    this.state.mode = 1;
                }
            }
        }
        return result;
    }

    //==========================================================================

    @Override
    int countContent(ChildRange range) throws GeneratorException {

        int result = 0;

        for (TemplateNode child : (List<TemplateNode>)range.getChildren()) {

            if (child.getSubtypeId() == 17) {

                this.node = child;
                BaseCondition test = ((Resolver)child).getCondition();
                GenElement element = test.selectElement(this.state);

                if (element != null) {

                    ContainerNode node = this.state.newSubContext(this);
                    node.bindNode(child);
                    ElementRenderer formatter = this.state.newElementRenderer(node);
                    this.state.mode = 0;

                    if(formatter.processNode((SectionRenderer)child, element)) {

                        this.state.mode = 2;

                        // On the first match, range.items are counted through the parent and the
                        // group is opened through beginGroup. Later matches reuse that open group.
                        if (this.groupPending == false) {

                            if (range.items != null)
                                ((ContainerNode)this.parent).countList(range.items);

                            beginGroup();
                            this.groupPending = true;
                        }
                        // Each match is wrapped in paired calls that mirror each other: node
                        // onStart and beginGroup, then formatter onStart, the count, then
                        // formatter onFinish, node endGroup and node onFinish. The undo scope
                        // encloses them all, and closeGroup ends the match.
                        resetGroup();
                        this.state.beginUndoScope();
                        this.state.setState((BaseRenderNode)node);
                        node.onStart();
                        node.beginGroup();
                        formatter.onStart();
                        // Flags from all matching children are ORed together, so the result holds
                        // every flag any child produced.
                        result |= formatter.processNodeFlags((SectionRenderer)child, element);
                        formatter.onFinish();
                        node.endGroup();
                        node.onFinish();
                        this.state.endUndoScope();
                        closeGroup();
                        this.pendingList = range.deferredItems;
                    }
                    else {
                        this.state.mode = 2;
                    }

                    formatter.release();
                    node.release();
                }
            }
        }

        return result;
    }

    //==========================================================================

    public abstract void beginGroup() throws GeneratorException;

    //==========================================================================
    // Runs the pending list, if a group is still pending.

    @Override
    final boolean flushPending(boolean onFinish) throws GeneratorException {

        boolean result = false;

        // flushPending ends the pending group like a depth-2 footer does, but without forwarding
        // anything to the parent. The flag is cleared even when the list is null, so a second call
        // does nothing and returns false.
        if (this.groupPending) {

            if (this.pendingList != null &&
                    ((ContainerNode)this.parent).runList(this.pendingList, onFinish))
                result = true;

            this.groupPending = false;
        }

        return result;
    }

    //==========================================================================

    public abstract void endGroup();

    //==========================================================================

    public abstract void resetGroup();

    //==========================================================================

    @Override
    public final void onFinish() throws GeneratorException {

        // onFinish is final, so subclasses cannot skip this close. It calls endGroup and then
        // counts the pending list, and does nothing when no group is pending.
        if (this.groupPending) {

            endGroup();
            if (this.pendingList != null)
                ((ContainerNode)this.parent).countList(this.pendingList);
            this.groupPending = false;
        }
    }

    //==========================================================================

    public abstract void closeGroup();

    //==========================================================================

    public final FileImageInfo loadDocument() throws GeneratorException {

        // The URL comes from property 152109057. A null or textless value makes the method return
        // null at once.
        String url = (String)getPropertyValue(152109057);
        if (StringUtil.hasText(url)) {

            String baseDir = null;
            QueryExpression expression = (QueryExpression)getPropertyValue(152109058);
            if (expression != null) {
                // The optional directory expression is evaluated in the current state. Its slashes
                // become the platform separator, the result is resolved against the canvas base
                // directory, and a trailing separator is added. For example, "img/out" on Windows
                // becomes "...\img\out\".
                String dir = (String)state.evaluateTemplateExpression(expression);
                if (StringUtil.hasText(dir)) {
                    dir = PathUrlUtil.resolvePath(this.canvas.getBaseDir(), dir.replace('/', File.separatorChar));
                    baseDir = dir.endsWith(File.separator) ? dir : dir + File.separator;
                }
            }

            URL resolved = this.processor.template.resolveUrl(url);
            if (resolved != null) {

                FileImageInfo image = this.canvas.getImageFromUrl(resolved, false, baseDir, null);
                // The image is returned only when it has a file path. A URL that cannot be
                // resolved, or an image without a file path, yields null.
                if (image.filePath != null) {
                    return image;
                }
            }
        }
        return null;
    }

    //==========================================================================

    public final StreamImageInfo loadStylesheet() {

        String url = (String)getPropertyValue(152109057);
        if (StringUtil.hasText(url)) {

            // Unlike loadDocument, no base directory is computed here. The canvas result is
            // returned as it is, and it may be null.
            URL resolved = this.processor.template.resolveUrl(url);
            if (resolved != null) {
                return this.canvas.getImageResourceFromUrl(resolved, false);
            }
        }
        return null;
    }

    //==========================================================================

}
