/*
 * Holds the mutable state of one generator run (context element, iterator, section block,
 * stock-section call, render node and writer) and resolves queries, location paths and location
 * rules against that state. Nested work changes the state through push and switch calls, and most
 * of those calls first save the old value on an undo stack. Every beginUndoScope or pushUndoScope
 * must therefore be paired with endUndoScope, which writes back, newest first, everything saved
 * inside that scope. Element lookups share one pattern: enter a start element, walk the path steps
 * recursively, make each candidate the context element so filter queries see it, and record
 * results in a pooled HashMap to drop duplicates. Element lists built by collectElements and
 * applyRules hold a reference to each listed element, which callers give back with
 * GomRegistrar.releaseAll or element.release. The GOMContext getters expose the same state to
 * template queries through the QueryState set up in rebuildQueryEvaluator.
 */
package xyz.sellevia.generator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.MultiPropertyDef;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.FlexCallHandler;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMImageMapArea;
import xyz.sellevia.api.generator.GOMIterator;
import xyz.sellevia.api.generator.GOMOutputInfo;
import xyz.sellevia.api.generator.GOMSectionBlock;
import xyz.sellevia.api.generator.GOMStockSection;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ProgressIndicator;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateParam;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.api.util.PairHashKey;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.QueryExpression;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.StringUtil;

/**
 * Generator <b>Context</b>.
 * <p>
 * Tracks the current element, iterator, section block, stock-section call and
 * writer while generating output, and evaluates queries and location paths
 * against that state.
 */
public final class GeneratorContext extends BaseSection implements GOMContext {

    // Context-Variables:
    AbstractGenerator output;
    /**
     * Taken from the generator's progress field at construction; it supplies the call-handler and
     * class caches, the main context and the progress listener.
     */
    private RenderContext engine;
    /**
     * Output format whose node pools the new... factory methods draw from before they create a
     * fresh node.
     */
    private AbstractOutputFormat pools;
    /**
     * Document binding that queries run against. Changing it through setDocument also replaces
     * queryEvaluator, and the element-map methods keep their maps in its cache.
     */
    private DsmBinding document;

    /**
     * Explicit context element, holding one reference of its own; while it is null, currentElement
     * falls back to the iterator's own element.
     */
    private GenElement element = null;

    /**
     * Current render node; reset installs a root node here, and setState records the previous node
     * for undo before replacing it.
     */
    BaseRenderNode state = null;
    /**
     * Innermost iterator. After reset it is the wrapper built for the reset element, with
     * iteratorDepth 0, so getIterator reports no iterator until pushIterator raises the depth.
     */
    private GeneratorIterator iterator;
    private int iteratorDepth;
    /**
     * Cache for getIterators; it is set to null whenever the iterator chain changes so the next
     * call rebuilds it.
     */
    private GeneratorIterator[] iteratorArray;
    /**
     * Innermost section block; blocks are chained through their parent field, and
     * sectionBlockDepth counts the links getSectionBlocks walks.
     */
    private SectionBlock sectionBlock;
    private int sectionBlockDepth;
    private SectionBlock[] sectionBlockArray;
    /**
     * Innermost stock-section call; calls are chained through their next field, and
     * stockSectionDepth counts the links getStockSectionCalls walks.
     */
    StockSection stockSectionCall;
    int stockSectionDepth;
    private StockSection[] stockSectionArray;

    /**
     * Copied from another context by copyFrom.
     */
    int mode = 2;

    /**
     * Returned as is by getImageMapArea.
     */
    ImageMapArea imageMapArea = null;

    // ******** initialize / release methods ********//
    GeneratorContext(AbstractGenerator output) {
        // Binds the context to its generator and takes the render engine and output format from
        // it. The query evaluator is built through setDocument, because document starts out null
        // and so always differs from the generator's render context.
        super();
        this.output = output;
        this.engine = output.progress;
        this.pools = output.format;
        setDocument(output.renderContext);
        return;
    }

    /**
     * Prepares the context to generate from the given element. The document is rebound, the
     * element becomes the context element, and the iterator, section-block and stock-section
     * chains restart empty. The iterator comes from GroupElementWrapper.forElement, so
     * currentElement still has an element after the explicit one is dropped. Depths go to 0 and
     * cached arrays to null, so the GOM getters report no nesting. Last, a root render node is
     * installed as state.
     */
    final void reset(GenElement element) {
        setDocument(output.renderContext);

        switchElement(element);
        iterator = GroupElementWrapper.forElement(this, element);
        iteratorDepth = 0;
        iteratorArray = null;

        sectionBlock = null;
        sectionBlockDepth = 0;
        sectionBlockArray = null;

        stockSectionCall = null;
        stockSectionDepth = 0;
        stockSectionArray = null;
        // A full-mode (document) template roots its sections in a plain container node of the
        // format instead of a pooled RootNode.
        if (output.fullMode) {
            state = newSubContext(null);
            return;
        }

        RootNode ctx;
        // A pooled RootNode is reused when the format's pool has one, otherwise a new one is built
        // on the same format; attach links it to this context with no parent.
        if((ctx = (RootNode)pools.rootNodePool.pop()) == null) ctx = new RootNode(pools);
        ctx.attach(this, null);

        state = ctx;
        return;
    }

    /**
     * Undoes what reset set up. The context element, iterator and section block each give back
     * their reference, while the stock-section chain and the render node are only unlinked. The
     * cached GOM arrays are dropped with them, and resetSection is then called for the inherited
     * section state.
     */
    final void release() {
        if (element != null)
        {
            element.release();
            element = null;
        }
        state = null;
        if (iterator != null)
        {
            iterator.release();
            iterator = null;
            iteratorArray = null;
        }
        if (sectionBlock != null)
        {
            sectionBlock.release();
            sectionBlock = null;
            sectionBlockArray = null;
        }
        stockSectionCall = null;
        stockSectionArray = null;
        resetSection();
        return;
    }

    /**
     * Lets this context continue another one's output. The mode and render node are shared, and
     * the node's back-link is pointed at this context so it reports here. The writer is adopted
     * through assignWriter, which saves for undo any writer this context already had.
     */
    final void copyFrom(GeneratorContext other) {
        mode = other.mode;

        state = other.state;
        state.state = this;
        assignWriter(other.writer);
        return;
    }

    // ******** output-context methods ********//
    final void setOutputInfo(AbstractGenerator output) {
        // Switches to another generator's output. The document follows it, so the query evaluator
        // is replaced only when that generator has a different render context.
        this.output = output;
        setDocument(output.renderContext);
        return;
    }

    /**
     * The old evaluator goes back to the document that issued it before a new one is acquired, so
     * acquire and release stay paired per document. Passing the current document changes nothing.
     * Passing null leaves queryEvaluator null, and the evaluate methods cannot be used until a
     * document is set again.
     */
    final void setDocument(DsmBinding document) {
        if (this.document != document)
        {
            if (this.document != null)
                this.document.releaseQuery(queryEvaluator);
            this.document = document;
            rebuildQueryEvaluator();
        }
        return;
    }

    // ******** Used by -Base/-Nodes and Elements ********//
    public final AbstractOutputFormat getPools() {
        return pools;
    }

    public final RenderContext getEngine() {
        return engine;
    }

    /**
     * The image writer of the current output; getRegistry reads the main result table of this same
     * writer.
     */
    public final ImageWriter getOptions() {
        return output.imageWriter;
    }

    public final ResourceTable getRegistry() {
        return output.imageWriter.mainResult;
    }

    public final DsmBinding getDocument() {
        return document;
    }

    /**
     * The schema that parseLocationPath also uses to parse paths.
     */
    public final DsmSchema getDocumentData() {
        return document.settings;
    }

    /**
     * The previous render node is recorded before the switch, so the endUndoScope that closes the
     * innermost open scope puts it back.
     */
    public final void setState(BaseRenderNode ctx) {
        recordUndo(1);
        this.state = ctx;
        return;
    }

    /**
     * Points the current render node's back-link at this context, as copyFrom also does after it
     * shares a node.
     */
    final void linkState() {
        state.state = this;
        return;
    }

    public final boolean isFlagged() {
        return state.flagged;
    }

    public final GeneratorIterator currentIterator() {
        return iterator;
    }

    /**
     * An explicit context element would hide the new iterator, since currentElement prefers it. It
     * is therefore recorded for undo and released, and the new iterator's own element becomes the
     * context. recordUndo(0) takes its own reference first, so the release here keeps the saved
     * element alive until endUndoScope restores it.
     */
    public final void pushIterator(GeneratorIterator iter) {
        if (element != null)
        {
            recordUndo(0);

            if (element != null)
            {
                element.release();
                element = null;
            }
        }
        // The old iterator is saved before it is replaced; endUndoScope later releases the pushed
        // one, restores this one and lowers the depth again.
        recordUndo(3);
        iterator = iter;
        iteratorDepth++;
        iteratorArray = null;
        return;
    }

    /**
     * SectionBlock.acquire links the new block to the enclosing block and the current element. The
     * enclosing block is saved for undo and the returned block becomes the innermost one;
     * endUndoScope releases it and restores its parent.
     */
    final SectionBlock pushSectionBlock() {
        SectionBlock ctx = SectionBlock.acquire(sectionBlock, currentElement());

        recordUndo(4);
        sectionBlock = ctx;
        sectionBlockDepth++;
        sectionBlockArray = null;
        return ctx;
    }

    /**
     * Each call inherits label and url from the call that encloses it and links to it through
     * next, which getStockSectionCalls follows. The outermost call takes the output's input files
     * path and URL instead. Closing the scope restores the enclosing call without releasing the
     * popped one.
     */
    final void pushStockSection(StockSection state) {
        recordUndo(5);

        if (stockSectionCall != null)
        {
            state.label = stockSectionCall.label;
            state.url = stockSectionCall.url;
            state.next = stockSectionCall;
        } else
        {
            state.label = output.inputFilesPath;
            state.url = output.inputUrl;
        }

        stockSectionCall = state;
        stockSectionDepth++;
        stockSectionArray = null;
        return;
    }

    // ******** context element switching ********//
    final void switchElement(GenElement element) {
        // Replaces the context element without recording undo, so a caller that must restore it
        // opens a scope first. Reference counts move with the switch: the old element is released
        // and the new one gains one. Passing the element already set does nothing, so its count is
        // not raised twice; passing null lets currentElement fall back to the iterator's element.
        if (this.element != element)
        {
            if (this.element != null)
                this.element.release();
            if (element != null)
                element.refCount++;
            this.element = element;
        }
        return;
    }

    /**
     * Returns true only when it opened an undo scope, and the caller must then call endUndoScope
     * to get the previous element back. No scope is needed when the element is already current,
     * whether as the explicit element or, with none set, as the iterator's own element. Example:
     * with element null and an iterator wrapping E, tryEnterElement(E) returns false and changes
     * nothing, while tryEnterElement(F) saves null, makes F current and returns true.
     */
    final boolean tryEnterElement(GenElement element) {
        if (element != this.element && (this.element != null || element != iterator.getOwnElement()))
        {
            pushUndoScope();
            if (this.element != null)
                this.element.release();
            if (element != null)
                element.refCount++;
            this.element = element;
            return true;
        }
        return false;
    }

    /**
     * Works like tryEnterElement, but the flag scopeOpen tells whether the caller already has a scope
     * open. A scope is opened only for the first real switch, and the returned flag says whether
     * one is open now.
     */
    final boolean enterElementIfChanged(GenElement element, boolean scopeOpen) {
        // Example: with F current and scopeOpen false, passing E opens a scope that saves F, makes
        // E current and returns true. A following call with G and true switches to G without a
        // second scope, so one endUndoScope restores F.
        if (element != this.element && (this.element != null || element != iterator.getOwnElement()))
        {
            if (!scopeOpen)
            {
                pushUndoScope();
                scopeOpen = true;
            }
            if (this.element != null)
                this.element.release();
            if (element != null)
                element.refCount++;
            this.element = element;
        }
        return scopeOpen;
    }

    /**
     * Counterpart that takes the same flag. When saveNeeded is true and the element really changes, the
     * current element is saved into the open scope before the switch. It then returns false, so
     * the element is saved only once.
     */
    final boolean exitElementIfChanged(GenElement element, boolean saveNeeded) {
        // Example: with F current and saveNeeded true, switching to E records F and returns false.
        // Later calls made with false switch without recording, so the open scope keeps F as the
        // value to restore.
        if (element != this.element && (this.element != null || element != iterator.getOwnElement()))
        {
            if (saveNeeded)
            {
                recordUndo(0);
                saveNeeded = false;
            }
            if (this.element != null)
                this.element.release();
            if (element != null)
                element.refCount++;
            this.element = element;
        }
        return saveNeeded;
    }

    /**
     * The explicit element wins; otherwise the element comes from the innermost iterator, which
     * reset always sets. The returned element gains no reference, so code that keeps it, such as
     * collectElementSteps, raises refCount itself.
     */
    public final GenElement currentElement() {
        if (element != null)
            return element;
        return iterator.getOwnElement();
    }

    // *************** Undo stack ******************/
    // Entry types: 0 element, 1 render node, 2 writer, 3 iterator,
    // 4 section block, 5 stock-section call.
    private int undoDepth = 0;
    /**
     * Holds UndoEntry objects, each tagged with the scope depth it belongs to. Entries recorded
     * inside a scope are pushed after those of the scopes around it, so closing a scope only has
     * to look at the top of the stack.
     */
    private Stack undoStack = new Stack();

    /**
     * Saves the current value of one kind of state under depth undoDepth - 1, the depth that
     * endUndoScope returns to when the innermost open scope closes. Example: with undoDepth 2 the
     * entry gets depth 1 and is restored by the endUndoScope that lowers undoDepth from 2 to 1.
     * With no scope open the entry gets depth -1, so a balanced sequence of scopes never restores
     * it.
     */
    private void recordUndo(final int type) {
        UndoEntry lookup;
        if((lookup = (UndoEntry)RenderContext.pathPool.pop()) == null) lookup = new UndoEntry();
        lookup.depth = undoDepth-1;
        lookup.type = type;

        // Stack.search compares with equals. When UndoEntry.equals finds an existing entry equal
        // to this one, the earlier saved value is kept and the pooled entry goes straight back to
        // RenderContext.pathPool.
        if (undoStack.search(lookup) < 0)
        {
            switch (type)
            {
                case 0:
                    // A saved element takes a reference of its own, so it outlives later switches
                    // and releases; endUndoScope either hands that reference back to the field or
                    // drops it.
                    lookup.value = element;
                    if (element != null)
                        element.refCount++;
                    break;
                case 1:
                    lookup.value = state;
                    break;
                case 2:
                    lookup.value = writer;
                    break;
                case 3:
                    lookup.value = iterator;
                    break;
                case 4:
                    lookup.value = sectionBlock;
                    break;
                case 5:
                    lookup.value = stockSectionCall;
                    break;
            }
            undoStack.push(lookup);
        } else RenderContext.pathPool.push(lookup);
        return;
    }

    /**
     * Opens a scope without saving anything; changes recorded after it, such as those of
     * pushIterator, are undone by the matching endUndoScope.
     */
    public final void beginUndoScope() {
        undoDepth++;
        return;
    }

    /**
     * Opens a scope and saves the context element at once, so element switches made inside it with
     * switchElement, which records nothing itself, are reverted when the scope ends.
     */
    final void pushUndoScope() {
        undoDepth++;
        recordUndo(0);
        return;
    }

    /**
     * Closes the innermost scope: undoDepth is lowered, then each top entry whose depth equals the
     * new value is popped, newest first, and its saved value written back. Entries of outer scopes
     * carry smaller depths and stop the loop. Each popped entry has its value cleared and is
     * returned to the pool for reuse by recordUndo.
     */
    public final void endUndoScope() {
        undoDepth--;
        UndoEntry entry;
        while (((undoStack.isEmpty()) == false && ((entry = ((UndoEntry)(undoStack.peek()))).depth == undoDepth)))
        {
            switch (entry.type)
            {
                case 0:
                    GenElement element = (GenElement)entry.value;
                    // If the element changed since it was saved, the current one is released and
                    // the saved reference moves into the field. If it is still the same element,
                    // that extra reference taken by recordUndo is dropped instead, leaving the
                    // count as it was before the scope.
                    if (this.element != element)
                    {
                        if (this.element != null)
                            this.element.release();
                        this.element = element;
                    } else
                    {
                        if (element != null)
                            element.refCount--;
                    }
                    break;
                case 1:
                    state = (BaseRenderNode)entry.value;
                    break;
                case 2:
                    writer = (TextOutput)entry.value;
                    break;
                case 3:
                    // The iterator pushed inside the scope is released and its predecessor
                    // restored; lowering the depth and clearing the cache keep getIterators
                    // consistent with the chain.
                    iterator.release();
                    iterator = (GeneratorIterator)entry.value;
                    iteratorDepth--;
                    iteratorArray = null;
                    break;
                case 4:
                    // Same restore for section blocks: the inner block is released and its
                    // predecessor becomes current again.
                    sectionBlock.release();
                    sectionBlock = (SectionBlock)entry.value;
                    sectionBlockDepth--;
                    sectionBlockArray = null;
                    break;
                case 5:
                    // Stock-section calls are unlinked without being released.
                    stockSectionCall = (StockSection)entry.value;
                    stockSectionDepth--;
                    stockSectionArray = null;
                    break;
            }
            undoStack.pop();
            entry.value = null;
            RenderContext.pathPool.push(entry);
        }
        return;
    }
    /**
     * Supplied by the document through acquireQuery and handed back in setDocument; null while no
     * document is set.
     */
    QueryState queryEvaluator = null;

    /**
     * The evaluator is wired to this context as generator context, template parameter context and
     * owner of the bare context properties (its result), so queries see this context's current
     * state; its scratch stays the DsmSchema. The evaluate methods below require a document to be
     * set.
     */
    private void rebuildQueryEvaluator() {
        if (document != null)
        {
            queryEvaluator = document.acquireQuery();
            queryEvaluator.addContext(this);
            queryEvaluator.setCurrentContext(this);
            queryEvaluator.setResult((Object)this);
        } else
        {
            queryEvaluator = null;
        }
        return;
    }

    public final QueryState getQueryEvaluator() {
        return queryEvaluator;
    }

    /**
     * A null query or a null result gives StringUtil.EMPTY; any other result is turned into text
     * by its toString. Query errors become a GeneratorException tied to the query's template.
     */
    final String evaluateToString(FlexQuery query) throws GeneratorException {
        try
        {
            Object result;
            if (query != null && ((result = queryEvaluator.evaluate(query)) != null))
            {
                return result.toString();
            }
        } catch (FlexQueryException ex)
        {
            throw new GeneratorException(ex, query.getTemplate());
        }
        return StringUtil.EMPTY;
    }

    /**
     * Query errors are wrapped as a GeneratorException carrying the query's template;
     * evaluateBooleanOrTrue is the variant that treats a missing query as a match.
     */
    final boolean evaluateBoolean(FlexQuery query) throws GeneratorException {
        try
        {
            return queryEvaluator.matches(query);
        } catch (FlexQueryException ex)
        {
            throw new GeneratorException(ex, query.getTemplate());
        }
    }

    /**
     * A null query returns true without using the evaluator.
     */
    final boolean evaluateBooleanOrTrue(FlexQuery query) throws GeneratorException {
        if (query != null)
        {
            try
            {
                return queryEvaluator.matches(query);
            } catch (FlexQueryException ex)
            {
                throw new GeneratorException(ex, query.getTemplate());
            }
        }
        return true;
    }

    /**
     * A null filter passes. Errors stay FlexQueryException, so the rule code that calls this can
     * wrap them with the rule's own details.
     */
    private boolean matchesFilter(FlexQuery filter) throws FlexQueryException {
        if (filter == null || queryEvaluator.matches(filter))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the query's element only when it is non-null and, if type is given, of that type;
     * any other case gives null. The result is cast to GenElement, so the query must produce one.
     * A SelleViaException raised in the try block is rethrown as a GeneratorException with the
     * query's template.
     */
    final GenElement evaluateElement(FlexQuery query, Element2 type) throws GeneratorException {
        try
        {
            GenElement element;
            if (query != null && ((element = (GenElement)queryEvaluator.evaluate(query)) != null))
            {
                if (type == null || element.isOfType(type))
                {
                    return element;
                }
            }
        } catch (SelleViaException e)
        {
            throw new GeneratorException(e, query.getTemplate());
        }
        return null;
    }

    /**
     * No type check here: the evaluated object is returned as a GenElement, and a null query gives
     * null.
     */
    final GenElement evaluateElementOrNull(FlexQuery query) throws GeneratorException {
        if (query != null)
        {
            try
            {
                return (GenElement)queryEvaluator.evaluate(query);
            } catch (FlexQueryException e)
            {
                throw new GeneratorException(e, query.getTemplate());
            }
        }
        return null;
    }

    /**
     * Returns whatever object the query produces, null included, and wraps query errors as a
     * GeneratorException with the query's template.
     */
    final Object evaluateObject(FlexQuery expr) throws GeneratorException {
        try
        {
            return queryEvaluator.evaluate(expr);
        } catch (FlexQueryException e)
        {
            throw new GeneratorException(e, expr.getTemplate());
        }
    }

    /**
     * The expression is compiled against this context's evaluator on each call before it runs. A
     * compile failure (TemplateException) is wrapped on its own, while an evaluation failure is
     * wrapped with the expression as its location.
     */
    final Object evaluateTemplateExpression(QueryExpression expression) throws GeneratorException {
        try
        {
            FlexQuery code = expression.compile(queryEvaluator);
            return queryEvaluator.evaluate(code);
        } catch (TemplateException e)
        {
            throw new GeneratorException(e);
        } catch (FlexQueryException e)
        {
            throw new GeneratorException(e, expression);
        }
    }

    // ************* Location path evaluation *************/
    public final Object[] selectElements(LocationPath[] pathSet) throws DSMException, GeneratorException {
        // Collects the values, not the elements, that the paths reach from the current element.
        // The pooled map is shared by all paths so each element, or each element and attribute
        // pair, adds its values once. The map goes back to the pool before the array is built.
        List values = new ArrayList();
        HashMap table = RenderContext.acquireMap();
        collectMatches(currentElement(), pathSet, values, table);
        RenderContext.releaseMap(table);
        return values.toArray();
    }

    /**
     * Same as selectElements but starting from the given element; relative paths enter it for the
     * walk and restore the previous element afterwards.
     */
    public final Object[] selectElementsFrom(GenElement start, LocationPath[] pathSet) throws DSMException, GeneratorException {
        List values = new ArrayList();
        HashMap table = RenderContext.acquireMap();
        collectMatches(start, pathSet, values, table);
        RenderContext.releaseMap(table);
        return values.toArray();
    }

    /**
     * Runs the same paths from each GenElement the enumeration yields and skips other objects. One
     * map spans all starts, so an element reached from two starts adds its values once.
     */
    public final Object[] selectFromEnumeration(Enumeration from, LocationPath[] pathSet) throws DSMException, GeneratorException {
        List values = new ArrayList();
        HashMap table = RenderContext.acquireMap();
        Object value;
        while (from.hasMoreElements())
        {
            if (((value = from.nextElement()) instanceof GenElement) == false)
            {
                continue;
            }
            collectMatches((GenElement)value, pathSet, values, table);
        }
        RenderContext.releaseMap(table);
        return values.toArray();
    }

    /**
     * Parses name separately for each element's own type, so the same text may give a different
     * path per element; a parse failure comes out as LocationPathException.
     */
    public final Object[] selectByAttribute(Enumeration iter, String name) throws DSMException, GeneratorException, LocationPathException {
        List values = new ArrayList();
        HashMap table = RenderContext.acquireMap();
        Object value;
        while (iter.hasMoreElements())
        {
            if (((value = iter.nextElement()) instanceof GenElement) == false)
            {
                continue;
            }
            GenElement element = (GenElement)value;
            LocationPath[] path = parseLocationPath(element.getType(), name);
            collectMatches(element, path, values, table);
        }
        RenderContext.releaseMap(table);
        return values.toArray();
    }

    /**
     * Relative paths start from start, which is entered only when it is not already current.
     * Absolute paths start from a root wrapper from document.wrapRoot, released after the path,
     * and an empty absolute path adds the root's own values. Each branch ends the scope it opened,
     * so the context element is back where it was before the next path.
     */
    private void collectMatches(GenElement start, LocationPath[] pathSet, List to, HashMap table) throws DSMException, GeneratorException {
        for (LocationPath path : pathSet)
        {
            if (path.isAbsolute() == false)
            {
                if (tryEnterElement(start))
                {
                    collectPathSteps(path.getSteps(), 0, to, table);
                    endUndoScope();
                } else
                {
                    collectPathSteps(path.getSteps(), 0, to, table);
                }
                continue;
            }
            GenElement root = document.wrapRoot();
            if (path.isEmpty())
            {
                addElementValues(root, to, table);
                root.release();
                continue;
            }
            if (tryEnterElement(root))
            {
                collectPathSteps(path.getSteps(), 0, to, table);
                endUndoScope();
            } else
            {
                collectPathSteps(path.getSteps(), 0, to, table);
            }
            root.release();
        }
        return;
    }

    /**
     * Walks one step per call and recurses into the next step with each matching element made
     * current; only the last step adds values. An attribute step always ends the walk and adds the
     * attribute's values. Candidates are made current with switchElement inside a scope, so the
     * filter query and the next step see them, and endUndoScope then restores the element the step
     * started from.
     */
    private void collectPathSteps(LocationStep[] steps, int index, List to, HashMap table) throws GeneratorException {
        if (index >= steps.length)
        {
            return;
        }
        // index now points at the following step, so index >= steps.length below means this step
        // is the last one.
        LocationStep step = steps[index++];

        FlexQuery query = step.getFilterQuery();
        try
        {
            GenElement current = currentElement();
            if (step instanceof AttributeStep)
            {
                String attr = ((AttributeStep)step).getAttributeName();
                if (query != null)
                {
                    // With a filter, the attribute value is wrapped and pushed as an AttributeNode
                    // iterator inside its own scope, so the filter sees the attribute as its
                    // context. endUndoScope releases that iterator again before any values are
                    // added.
                    AttrValue value = current.wrapAttributeNamed(attr);
                    beginUndoScope();
                    pushIterator(AttributeNode.create(iterator, value));
                    boolean matches = queryEvaluator.matches(query);
                    endUndoScope();
                    if (matches)
                    {
                        // PairHashKey.EMPTY is reused for probing, and its clone is what goes
                        // into the map, so a later reset call cannot change a stored key. The key is
                        // the pair of element and attribute name, so the same attribute on the
                        // same element adds its values only once.
                        PairHashKey key = PairHashKey.EMPTY.reset(current, attr);
                        if (table.containsKey(key) == false)
                        {
                            table.put(key.clone(), null);
                            for (Object item : value.getValues(this))
                            {
                                if (item != null)
                                {
                                    to.add(item);
                                }
                            }
                        }
                    }
                    // The wrapped attribute value is released whether or not it matched; its
                    // values were already copied into the list.
                    value.release();
                } else
                {
                    // Without a filter the values are read straight from the element by attribute
                    // name, under the same once-per-pair key.
                    PairHashKey key = PairHashKey.EMPTY.reset(current, attr);
                    if (table.containsKey(key) == false)
                    {
                        table.put(key.clone(), null);
                        for (Object item : current.getAttributeValues(this, attr))
                        {
                            if (item != null)
                            {
                                to.add(item);
                            }
                        }
                    }
                }
                return;
            }

            AxisStep axisStep = (AxisStep)step;
            Element2[] types = axisStep.getContextTypes();
            // The step options act as bit flags. Bit 1 tests the current element itself, bit 2
            // walks current.openCursor, and bit 4, when bit 2 is clear, walks a FilteredCursor. A
            // value of exactly 8 resolves the step's values through the document, and any other
            // value with the low three bits clear evaluates the step's query to an enumeration.
            // Example: options 3 test the current element and then the openCursor results, while
            // options 1 test only the current element and return.
            int axis = step.getOptions();
            if ((axis & 7) != 0)
            {
                if ((axis & 1) != 0 && current.matchesAnyType(types))
                {
                    if (query == null || queryEvaluator.matches(query))
                    {
                        if (index >= steps.length)
                        {
                            addElementValues(current, to, table);
                        } else
                        {
                            collectPathSteps(steps, index, to, table);
                        }
                    }
                }
                // Without bit 2 or bit 4 only the self test applies, so no scope is opened and
                // nothing else is read.
                if ((axis & 6) == 0)
                {
                    return;
                }

                // The scope saves the starting element so the switchElement calls in the loops
                // below are undone at endUndoScope.
                pushUndoScope();
                ElementCursor cursor;
                cursor = ((axis & 2) != 0 ? (current.openCursor(types)) : (FilteredCursor.create(current, types)));
                if (index >= steps.length)
                {
                    if (query != null)
                    {
                        while (cursor.hasMore())
                        {
                            // The element from cursor.next is released after use, while
                            // switchElement keeps its own reference for the context until the next
                            // switch or endUndoScope.
                            GenElement item = cursor.next();
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                addElementValues(item, to, table);
                            }
                            item.release();
                        }
                    } else
                    {
                        // Without a filter the element never needs to be current at the last step,
                        // so its values are added directly.
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            addElementValues(item, to, table);
                            item.release();
                        }
                    }
                } else
                {
                    if (query != null)
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                collectPathSteps(steps, index, to, table);
                            }
                            item.release();
                        }
                    } else
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            collectPathSteps(steps, index, to, table);
                            item.release();
                        }
                    }
                }
                cursor.reset();
                endUndoScope();
            } else if (axis == 8)
            {
                pushUndoScope();
                // For option 8 the step produces raw values from the current element. Each
                // non-null one is resolved by document.selectNode with the step's types, values it
                // cannot resolve are skipped, and elements resolved here are released after use.
                Object[] iterables = axisStep.getStep().getValues(current, this);
                if (index >= steps.length)
                {
                    if (query != null)
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNode(object, types)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                addElementValues(item, to, table);
                            }
                            item.release();
                        }
                    } else
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNode(object, types)) == null))
                            {
                                continue;
                            }
                            addElementValues(item, to, table);
                            item.release();
                        }
                    }
                } else
                {
                    if (query != null)
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNode(object, types)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                collectPathSteps(steps, index, to, table);
                            }
                            item.release();
                        }
                    } else
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNode(object, types)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            collectPathSteps(steps, index, to, table);
                            item.release();
                        }
                    }
                }
                endUndoScope();
            } else
            {
                pushUndoScope();
                // Any other option evaluates the step's own query to an Enumeration, and a null
                // result adds nothing. GenElement members are used as they are and are not
                // released here. DSMElement members are wrapped with current as predecessor and
                // released after use, and other objects are ignored.
                Enumeration iter = (Enumeration)evaluateObject(axisStep.getQuery());
                if (iter != null)
                {
                    if (index >= steps.length)
                    {
                        if (query != null)
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            addElementValues(item, to, table);
                                        }
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    // The wrapper is created here, so it is released even when it
                                    // matched; addElementValues has already copied its values into
                                    // the list.
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            addElementValues(item, to, table);
                                        }
                                    }
                                    item.release();
                                }
                            }
                        } else
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        addElementValues(item, to, table);
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        addElementValues(item, to, table);
                                    }
                                    item.release();
                                }
                            }
                        }
                    } else
                    {
                        if (query != null)
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            collectPathSteps(steps, index, to, table);
                                        }
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            collectPathSteps(steps, index, to, table);
                                        }
                                    }
                                    item.release();
                                }
                            }
                        } else
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        collectPathSteps(steps, index, to, table);
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        collectPathSteps(steps, index, to, table);
                                    }
                                    item.release();
                                }
                            }
                        }
                    }
                }
                endUndoScope();
            }
        } catch (DSMException e)
        {
            // Type-matching errors are attributed to the step, query failures to the filter's
            // template.
            throw new GeneratorException(e, step, "at Matching Element Type(s)");
        } catch (FlexQueryException e)
        {
            throw new GeneratorException(e, query.getTemplate());
        }
        return;
    }

    /**
     * Adds an element's values once per element, with the element itself as the key in table, so
     * equal elements reached by different paths count once. Multi-valued elements add every
     * non-null value, the others add their single value when it is not null.
     */
    private void addElementValues(GenElement element, List to, HashMap table) throws DSMException, GeneratorException {
        if (table.containsKey(element) == false)
        {
            table.put(element, null);
            Object value;
            if (element.isMultiValued())
            {
                for (Object object : element.getValues(this))
                {
                    if (object != null)
                    {
                        to.add(object);
                    }
                }
            } else if ((value = element.getValue(this)) != null)
            {
                to.add(value);
            }
        }
        return;
    }

    /**
     * Applies location rules from the current element and returns the elements they reach, each
     * holding a reference owned by the returned list. Each enabled rule runs only when the current
     * element matches its context types and its own query passes. Its predicate steps are then
     * gathered by collectElementSteps into tmp, with one table shared across all rules and their
     * chains.
     */
    final List applyRules(LocationRule[] rules, Element2 type, FlexQuery filter) {
        try
        {
            // Both arrays are sized to rules.length, and only the first numPaths or numParents
            // slots are used. Example: rules [A, null, B disabled, C required] give paths [A, C]
            // and parents [C].
            LocationRule[] paths = new LocationRule[rules.length];
            LocationRule[] parents = new LocationRule[rules.length];
            int numPaths = 0;
            int numParents = 0;
            for (LocationRule rule : rules)
            {
                if (rule == null)
                {
                    continue;
                }
                if (rule.isDisabled() == false)
                {
                    paths[numPaths++] = rule;
                    if (rule.isRequired())
                    {
                        parents[numParents++] = rule;
                    }
                }
            }
            List to = new ArrayList();
            HashMap table = RenderContext.acquireMap();
            List tmp = new ArrayList();
            // current is read once, before any switch, so every rule tests the element the rules
            // start from, and the equals check below compares against it.
            GenElement current = currentElement();
            for (int i = 0; i < numPaths; i++)
            {
                LocationRule rule = paths[i];
                try
                {
                    if (current.matchesAnyType(rule.getContextTypes()) == false)
                    {
                        continue;
                    }
                    if (matchesFilter(rule.getQuery()) == false)
                    {
                        continue;
                    }
                    // tmp is reused for each rule and emptied before each collection.
                    tmp.clear();
                    collectElementSteps(rule.getPredicate().getSteps(), 0, tmp, table);
                } catch (DSMException e)
                {
                    throw new GeneratorException(e, rule, "at Matching Element Type(s)");
                } catch (FlexQueryException e)
                {
                    throw new GeneratorException(e, rule.getMatchingCondition());
                } catch (GeneratorException e)
                {
                    throw new GeneratorException(e, rule);
                }

                // Each gathered element is made current inside one scope, so the type check and
                // filter query run against it. It joins the result when it is of type, if given,
                // and passes filter, if given; the reference collectElementSteps gave it then
                // moves to the result list, and otherwise it is released. When required rules
                // exist and the element is not the starting one, those rules are applied again
                // from it, adding further matches to the same list.
                if (tmp.isEmpty() == false)
                {
                    pushUndoScope();
                    try
                    {
                        for (GenElement element : (List<GenElement>)tmp)
                        {
                            switchElement(element);

                            boolean wasAdded = false;
                            if ((type == null || element.isOfType(type)) && (filter == null || queryEvaluator.matches(filter)))
                            {
                                to.add(element);
                                wasAdded = true;
                            }
                            if (numParents > 0 && element.equals(current) == false)
                            {
                                applyRulesFrom(parents, numParents, type, filter, to, table);
                            }
                            if (wasAdded == false)
                            {
                                element.release();
                            }
                        }
                    } catch (DSMException e)
                    {
                        throw new GeneratorException(e, "at Target Element Type");
                    } catch (FlexQueryException e)
                    {
                        // A filter failure names the filter's template node when it has one,
                        // otherwise a generic filter-expression location.
                        TemplateNode node = filter.getTemplate();
                        if (node != null)
                            throw new GeneratorException(e, node);
                        throw new GeneratorException(e, "at Filter Expression");
                    }
                    endUndoScope();
                }
            }
            RenderContext.releaseMap(table);
            return to;
        } catch (Throwable thrown)
        {
            // sneakyThrow lets GeneratorException and other checked exceptions leave this method
            // although it declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same gathering as applyRules, but over the first numRules required rules only, starting from
     * the element applyRules made current. Each gathered element applies the same rules again, so
     * chains of required rules are followed as far as they reach. The result list and the dedupe
     * table belong to the caller.
     */
    private void applyRulesFrom(LocationRule[] rules, int numRules, Element2 type, FlexQuery filter, List to, HashMap table) {
        try
        {
            List tmp = new ArrayList();
            GenElement current = currentElement();
            for (int i = 0; i < numRules; i++)
            {
                LocationRule rule = rules[i];
                try
                {
                    if (current.matchesAnyType(rule.getContextTypes()) == false)
                    {
                        continue;
                    }
                    if (matchesFilter(rule.getQuery()) == false)
                    {
                        continue;
                    }
                    tmp.clear();
                    collectElementSteps(rule.getPredicate().getSteps(), 0, tmp, table);
                } catch (DSMException e)
                {
                    throw new GeneratorException(e, rule, "at Matching Element Type(s)");
                } catch (FlexQueryException e)
                {
                    throw new GeneratorException(e, rule.getMatchingCondition());
                } catch (GeneratorException e)
                {
                    throw new GeneratorException(e, rule);
                }
                if (tmp.isEmpty() == false)
                {
                    pushUndoScope();
                    try
                    {
                        for (GenElement element : (List<GenElement>)tmp)
                        {
                            switchElement(element);

                            boolean wasAdded = false;
                            if ((type == null || element.isOfType(type)) && (filter == null || queryEvaluator.matches(filter)))
                            {
                                to.add(element);
                                wasAdded = true;
                            }
                            applyRulesFrom(rules, numRules, type, filter, to, table);
                            if (wasAdded == false)
                            {
                                element.release();
                            }
                        }
                    } catch (DSMException e)
                    {
                        throw new GeneratorException(e, "at Target Element Type");
                    } catch (FlexQueryException e)
                    {
                        TemplateNode node = filter.getTemplate();
                        if (node != null)
                            throw new GeneratorException(e, node);
                        throw new GeneratorException(e, "at Filter Expression");
                    }
                    endUndoScope();
                }
            }
        } catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gathers the elements themselves, not their values, each holding a reference owned by the
     * returned list, which callers release as countElements does. Relative paths start from start,
     * entered only if needed. Absolute ones start from a root wrapper from document.wrapRoot,
     * released after the path.
     */
    public final List collectElements(GenElement start, LocationPath[] pathSet) throws GeneratorException {
        List values = new ArrayList();
        HashMap table = RenderContext.acquireMap();
        for (LocationPath path : pathSet)
        {
            if (path.isAbsolute() == false)
            {
                if (tryEnterElement(start))
                {
                    collectElementSteps(path.getSteps(), 0, values, table);
                    endUndoScope();
                } else
                {
                    collectElementSteps(path.getSteps(), 0, values, table);
                }
                continue;
            }
            GenElement doc = document.wrapRoot();
            if (path.isEmpty())
            {
                // An empty absolute path lists the root wrapper itself, so it is not released; a
                // root already in the table is released instead, keeping one reference per listed
                // element.
                if (table.containsKey(doc) == false)
                {
                    table.put(doc, null);
                    values.add(doc);
                } else
                {
                    doc.release();
                }
                continue;
            }
            if (tryEnterElement(doc))
            {
                collectElementSteps(path.getSteps(), 0, values, table);
                endUndoScope();
            } else
            {
                collectElementSteps(path.getSteps(), 0, values, table);
            }
            doc.release();
        }
        RenderContext.releaseMap(table);
        return values;
    }

    /**
     * Tries each path in order and returns the first element any of them finds, with a reference
     * owned by the caller, or null. An empty absolute path returns the root wrapper at once and
     * later paths are not tried. Otherwise the root wrapper is released after its path, since
     * findFirstStep hands back a reference of its own.
     */
    public final GenElement findFirstElement(GenElement start, LocationPath[] pathSet) throws GeneratorException {
        GenElement to = null;
        for (LocationPath path : pathSet)
        {
            if (path.isAbsolute() == false)
            {
                if (tryEnterElement(start))
                {
                    to = findFirstStep(path.getSteps(), 0);
                    endUndoScope();
                } else
                {
                    to = findFirstStep(path.getSteps(), 0);
                }
            } else
            {
                GenElement doc = document.wrapRoot();
                if (path.isEmpty())
                {
                    to = doc;
                    break;
                }
                if (tryEnterElement(doc))
                {
                    to = findFirstStep(path.getSteps(), 0);
                    endUndoScope();
                } else
                {
                    to = findFirstStep(path.getSteps(), 0);
                }
                doc.release();
            }
            if (to != null)
            {
                break;
            }
        }
        return to;
    }

    /**
     * Element-gathering twin of collectPathSteps: the same option bits choose where candidates
     * come from, but the last step adds elements to the list, deduplicated by table, each with one
     * reference the list owns. Attribute steps produce nothing here. Candidates are made current
     * only to run the filter or to walk further steps, all inside a scope that endUndoScope
     * restores.
     */
    private void collectElementSteps(LocationStep[] steps, int index, List to, HashMap table) throws GeneratorException {
        if (index >= steps.length)
        {
            return;
        }
        LocationStep step = steps[index++];

        if ((step instanceof AxisStep) == false)
        {
            return;
        }

        GenElement current = currentElement();
        Element2[] types = ((AxisStep)step).getContextTypes();
        FlexQuery query = step.getFilterQuery();
        try
        {
            int axis = step.getOptions();
            if ((axis & 7) != 0)
            {
                if ((axis & 1) != 0 && current.matchesAnyType(types))
                {
                    if (query == null || queryEvaluator.matches(query))
                    {
                        if (index >= steps.length)
                        {
                            // The current element is not owned by this code, so refCount is raised
                            // before it goes into the list.
                            if (table.containsKey(current) == false)
                            {
                                table.put(current, null);
                                to.add(current);
                                current.refCount++;
                            }
                        } else
                        {
                            collectElementSteps(steps, index, to, table);
                        }
                    }
                }

                if ((axis & 6) == 0)
                {
                    return;
                }

                pushUndoScope();
                ElementCursor cursor;
                cursor = ((axis & 2) != 0 ? (current.openCursor(types)) : (FilteredCursor.create(current, types)));
                if (index >= steps.length)
                {
                    if (query != null)
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            // An element already in table, or rejected by the filter, is released.
                            // An accepted one keeps the reference from cursor.next and skips the
                            // release through continue.
                            if (table.containsKey(item) == false)
                            {
                                switchElement(item);
                                if (queryEvaluator.matches(query))
                                {
                                    table.put(item, null);
                                    to.add(item);
                                    continue;
                                }
                            }
                            item.release();
                        }
                    } else
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            if (table.containsKey(item) == false)
                            {
                                table.put(item, null);
                                to.add(item);
                                continue;
                            }
                            item.release();
                        }
                    }
                } else
                {
                    if (query != null)
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                collectElementSteps(steps, index, to, table);
                            }
                            item.release();
                        }
                    } else
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            collectElementSteps(steps, index, to, table);
                            item.release();
                        }
                    }
                }
                cursor.reset();
                endUndoScope();
            } else if (axis != 8)
            {
                pushUndoScope();
                // Any option other than the cursor bits and 8 evaluates the step's query to an
                // Enumeration. GenElement members go into the list as item.cloneFrom(current), not
                // as the object the enumeration gave, and when more steps follow such a clone is
                // made current and released afterwards. DSMElement members are wrapped with
                // current as predecessor, kept when added and released otherwise.
                Enumeration iter = (Enumeration)evaluateObject(((AxisStep)step).getQuery());
                if (iter != null)
                {
                    if (index >= steps.length)
                    {
                        if (query != null)
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    // The table is checked with the enumerated object itself,
                                    // before any clone is made.
                                    if (table.containsKey(item) == false && item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            table.put(item, null);
                                            to.add(item.cloneFrom(current));
                                        }
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (table.containsKey(item) == false && item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            table.put(item, null);
                                            to.add(item);
                                            continue;
                                        }
                                    }
                                    item.release();
                                }
                            }
                        } else
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (table.containsKey(item))
                                    {
                                        continue;
                                    }
                                    if (item.matchesAnyType(types))
                                    {
                                        table.put(item, null);
                                        to.add(item.cloneFrom(current));
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (table.containsKey(item) == false && item.matchesAnyType(types))
                                    {
                                        table.put(item, null);
                                        to.add(item);
                                        continue;
                                    }
                                    item.release();
                                }
                            }
                        }
                    } else
                    {
                        if (query != null)
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            GenElement bound = item.cloneFrom(current);
                                            switchElement(bound);
                                            collectElementSteps(steps, index, to, table);
                                            bound.release();
                                        }
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            collectElementSteps(steps, index, to, table);
                                        }
                                    }
                                    item.release();
                                }
                            }
                        } else
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    GenElement item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        GenElement bound = item.cloneFrom(current);
                                        switchElement(bound);
                                        collectElementSteps(steps, index, to, table);
                                        bound.release();
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        collectElementSteps(steps, index, to, table);
                                    }
                                    item.release();
                                }
                            }
                        }
                    }
                }
                endUndoScope();
            } else
            {
                pushUndoScope();
                // Option 8 resolves values with document.selectNodeUnder, which, unlike the
                // selectNode used by collectPathSteps, also receives current.
                Object[] iterables = ((AxisStep)step).getStep().getValues(current, this);
                if (index >= steps.length)
                {
                    if (query != null)
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            if (table.containsKey(item) == false)
                            {
                                switchElement(item);
                                if (queryEvaluator.matches(query))
                                {
                                    table.put(item, null);
                                    to.add(item);
                                    continue;
                                }
                            }
                            item.release();
                        }
                    } else
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            if (table.containsKey(item) == false)
                            {
                                table.put(item, null);
                                to.add(item);
                            } else
                            {
                                item.release();
                            }
                        }
                    }
                } else
                {
                    if (query != null)
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                collectElementSteps(steps, index, to, table);
                            }
                            item.release();
                        }
                    } else
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            collectElementSteps(steps, index, to, table);
                            item.release();
                        }
                    }
                }
                endUndoScope();
            }
        } catch (DSMException e)
        {
            throw new GeneratorException(e, step, "at Matching Element Type(s)");
        } catch (FlexQueryException e)
        {
            throw new GeneratorException(e, query.getTemplate());
        }
        return;
    }

    /**
     * Depth-first search for the first element the remaining steps reach; it stops at the first
     * hit and returns it with a reference owned by the caller, or null. Candidates are tried in
     * the same order collectElementSteps visits them: the current element first, then the cursor,
     * the resolved values or the enumeration. Each rejected candidate is released.
     */
    private GenElement findFirstStep(LocationStep[] steps, int index) throws GeneratorException {
        if (index >= steps.length)
        {
            return null;
        }
        LocationStep step = steps[index++];

        if ((step instanceof AxisStep) == false)
        {
            return null;
        }

        GenElement to = null;
        GenElement current = currentElement();
        Element2[] types = ((AxisStep)step).getContextTypes();
        FlexQuery query = step.getFilterQuery();
        try
        {
            int axis = step.getOptions();
            if ((axis & 7) != 0)
            {
                if ((axis & 1) != 0 && current.matchesAnyType(types))
                {
                    if (query == null || queryEvaluator.matches(query))
                    {
                        if (index >= steps.length)
                        {
                            // As in collectElementSteps, current gains a reference before it is
                            // returned.
                            current.refCount++;
                            return current;
                        }
                        if ((to = findFirstStep(steps, index)) != null)
                        {
                            return to;
                        }
                    }
                }

                if ((axis & 6) == 0)
                {
                    return null;
                }

                pushUndoScope();
                ElementCursor cursor;
                cursor = ((axis & 2) != 0 ? (current.openCursor(types)) : (FilteredCursor.create(current, types)));
                if (index >= steps.length)
                {
                    if (query != null)
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                // The accepted item keeps the cursor's reference and is returned
                                // without release; the reference the context took through
                                // switchElement is given back at endUndoScope.
                                to = item;
                                break;
                            }
                            item.release();
                        }
                    } else if (cursor.hasMore())
                    {
                        // With no filter the first cursor element is taken without being made
                        // current.
                        to = cursor.next();
                    }
                } else
                {
                    if (query != null)
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                // When a deeper step finds a result, this candidate is released
                                // and the loop stops; the result carries its own reference.
                                if ((to = findFirstStep(steps, index)) != null)
                                {
                                    item.release();
                                    break;
                                }
                            }
                            item.release();
                        }
                    } else
                    {
                        while (cursor.hasMore())
                        {
                            GenElement item = cursor.next();
                            switchElement(item);
                            if ((to = findFirstStep(steps, index)) != null)
                            {
                                item.release();
                                break;
                            }
                            item.release();
                        }
                    }
                }
                cursor.reset();
                endUndoScope();
            } else if (axis == 8)
            {
                pushUndoScope();
                Object[] iterables = ((AxisStep)step).getStep().getValues(current, this);
                if (index >= steps.length)
                {
                    // Without a filter the first value that resolves wins and is returned without
                    // being made current.
                    if (query == null)
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object != null && ((item = document.selectNodeUnder(object, types, current)) != null))
                            {
                                to = item;
                                break;
                            }
                        }
                    } else
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                to = item;
                                break;
                            }
                            item.release();
                        }
                    }
                } else
                {
                    if (query != null)
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            if (queryEvaluator.matches(query))
                            {
                                if ((to = findFirstStep(steps, index)) != null)
                                {
                                    item.release();
                                    break;
                                }
                            }
                            item.release();
                        }
                    } else
                    {
                        for (Object object : iterables)
                        {
                            GenElement item;
                            if (object == null || ((item = document.selectNodeUnder(object, types, current)) == null))
                            {
                                continue;
                            }
                            switchElement(item);
                            if ((to = findFirstStep(steps, index)) != null)
                            {
                                item.release();
                                break;
                            }
                            item.release();
                        }
                    }
                }
                endUndoScope();
            } else
            {
                pushUndoScope();
                Enumeration iter = (Enumeration)evaluateObject(((AxisStep)step).getQuery());
                if (iter != null)
                {
                    // index < steps.length means more steps follow; the last-step case is handled
                    // in the else branch further down.
                    if (index < steps.length)
                    {
                        GenElement item;
                        if (query != null)
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if (queryEvaluator.matches(query))
                                        {
                                            GenElement bound = item.cloneFrom(current);
                                            switchElement(bound);
                                            to = findFirstStep(steps, index);
                                            bound.release();
                                            if (to != null)
                                            {
                                                break;
                                            }
                                        }
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        // The && skips findFirstStep for candidates that fail the
                                        // filter.
                                        if (queryEvaluator.matches(query) && (to = findFirstStep(steps, index)) != null)
                                        {
                                            item.release();
                                            break;
                                        }
                                    }
                                    item.release();
                                }
                            }
                        } else
                        {
                            Object value;
                            while (iter.hasMoreElements())
                            {
                                if ((value = iter.nextElement()) instanceof GenElement)
                                {
                                    item = (GenElement)value;
                                    if (item.matchesAnyType(types))
                                    {
                                        GenElement bound = item.cloneFrom(current);
                                        switchElement(bound);
                                        to = findFirstStep(steps, index);
                                        bound.release();
                                        if (to != null)
                                        {
                                            break;
                                        }
                                    }
                                    continue;
                                }
                                if (value instanceof DSMElement)
                                {
                                    item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                    if (item.matchesAnyType(types))
                                    {
                                        switchElement(item);
                                        if ((to = findFirstStep(steps, index)) != null)
                                        {
                                            item.release();
                                            break;
                                        }
                                    }
                                    item.release();
                                }
                            }
                        }
                    } else
                    {
                        Object value;
                        while (iter.hasMoreElements())
                        {
                            if ((value = iter.nextElement()) instanceof GenElement)
                            {
                                GenElement item = (GenElement)value;
                                if (item.matchesAnyType(types))
                                {
                                    switchElement(item);
                                    if (query == null || queryEvaluator.matches(query))
                                    {
                                        // A GenElement from the enumeration is returned as a clone
                                        // bound to current, as collectElementSteps also stores it.
                                        to = item.cloneFrom(current);
                                        break;
                                    }
                                }
                                continue;
                            }
                            if (value instanceof DSMElement)
                            {
                                GenElement item = GenElement.createWithPredecessor(document, (DSMElement)value, current);
                                if (item.matchesAnyType(types))
                                {
                                    switchElement(item);
                                    if (query == null || queryEvaluator.matches(query))
                                    {
                                        to = item;
                                        break;
                                    }
                                }
                                item.release();
                            }
                        }
                    }
                }
                endUndoScope();
            }
        } catch (DSMException e)
        {
            throw new GeneratorException(e, step, "at Matching Element Type(s)");
        } catch (FlexQueryException e)
        {
            throw new GeneratorException(e, query.getTemplate());
        }
        return to;
    }

    /**
     * Parses the location path for the given element type and binds each
     * resulting path to the query evaluator.
     */
    public final LocationPath[] parseLocationPath(Element2 element, String path) throws LocationPathException {
        // Parsing goes through document.settings, so a document must be set before paths can be
        // parsed.
        LocationPath[] result = document.settings.locateItems(element, path);
        for (LocationPath p : result)
            p.evaluate(queryEvaluator, element);
        return result;
    }

    /**
     * Counts by gathering the elements with collectElements and releasing them all; the count is
     * the int that GomRegistrar.releaseAll returns.
     */
    public final int countElements(GenElement start, LocationPath[] pathSet) throws GeneratorException {
        List values = collectElements(start, pathSet);
        return GomRegistrar.releaseAll(values);
    }

    /**
     * Counts the gathered elements that pass filter and, with countBy, only one per distinct
     * countBy value. Each element is made current inside one scope so both queries run against it;
     * the list is walked from the end, which does not change the count. Example: four passing
     * elements whose countBy values are A, B, A and null count as 3, since null is one key like
     * any other. All gathered elements are released before returning.
     */
    public final int countFiltered(GenElement start, LocationPath[] pathSet, FlexQuery filter, FlexQuery countBy) throws FlexQueryException, GeneratorException {
        final List list = collectElements(start, pathSet);
        int result = list.size();
        if (result > 0 && (filter != null || countBy != null))
        {
            pushUndoScope();

            if (countBy != null)
            {
                // seenKeys compares keys by equals and hashCode, and HashMap accepts a null key.
                HashMap seenKeys = RenderContext.acquireMap();
                Object key;
                if (filter != null)
                {
                    // Both filter and countBy are present...
                    for (int i = result; --i >= 0;)
                    {
                        switchElement((GenElement)list.get(i));
                        if (queryEvaluator.matches(filter))
                        {
                            key = queryEvaluator.evaluate(countBy);
                            if (seenKeys.containsKey(key))
                            {
                                result--;
                            } else seenKeys.put(key, null);
                        } else
                        {
                            result--;
                        }
                    }
                } else
                {
                    for (int i = result; --i >= 0;)
                    {
                        switchElement((GenElement)list.get(i));
                        key = queryEvaluator.evaluate(countBy);
                        if (seenKeys.containsKey(key))
                        {
                            result--;
                        } else seenKeys.put(key, null);
                    }
                }
                RenderContext.releaseMap(seenKeys);
            } else
            {
                // Only filter is present...
                for (int i = result; --i >= 0;)
                {
                    switchElement((GenElement)list.get(i));
                    if (queryEvaluator.matches(filter) == false)
                    {
                        result--;
                    }
                }
            }
            endUndoScope();
        }
        GomRegistrar.releaseAll(list);
        return result;
    }

    /**
     * Gathers elements from start and keeps, in path order, those that pass filter and, with
     * distinctBy, only the first element per distinctBy value. Dropped elements are released at
     * once, so the enumeration holds exactly the kept ones. A null start gives the shared empty
     * enumeration, and with neither query the gathered list is returned unchanged.
     */
    public final Enumeration enumerateFiltered(GenElement start, LocationPath[] pathSet, FlexQuery filter, FlexQuery distinctBy) throws FlexQueryException, GeneratorException {
        if (start == null)
        {
            return GenElement.EMPTY_ENUMERATION;
        }
        final List list = collectElements(start, pathSet);
        List values;
        int result = list.size();
        if (result > 0 && (filter != null || distinctBy != null))
        {
            // values is sized for the case where every gathered element is kept.
            values = new ArrayList(result);
            pushUndoScope();

            if (distinctBy != null)
            {
                HashMap seenKeys = RenderContext.acquireMap();
                Object key;
                if (filter != null)
                {
                    // Both filter and distinct-by are present...
                    for (GenElement item : (List<GenElement>)list)
                    {
                        switchElement(item);
                        if (queryEvaluator.matches(filter))
                        {
                            key = queryEvaluator.evaluate(distinctBy);
                            if (seenKeys.containsKey(key))
                            {
                                item.release();
                                continue;
                            }
                            seenKeys.put(key, null);
                            values.add(item);
                        } else
                        {
                            item.release();
                        }
                    }
                } else
                {
                    for (GenElement item : (List<GenElement>)list)
                    {
                        switchElement(item);
                        key = queryEvaluator.evaluate(distinctBy);
                        if (seenKeys.containsKey(key))
                        {
                            item.release();
                            continue;
                        }
                        seenKeys.put(key, null);
                        values.add(item);
                    }
                }
                RenderContext.releaseMap(seenKeys);
            } else
            {
                // Only filter is present...
                for (GenElement item : (List<GenElement>)list)
                {
                    switchElement(item);
                    if (queryEvaluator.matches(filter))
                    {
                        values.add(item);
                    } else
                    {
                        item.release();
                    }
                }
            }
            endUndoScope();
        } else
        {
            values = list;
        }
        return new ListEnumerator(values);
    }

    /**
     * Enters start if needed, applies the rules from it and returns the matches in the order
     * applyRules found them; a null start gives the empty enumeration.
     */
    public final Enumeration enumerateRules(GenElement start, LocationRule[] rules, Element2 type, FlexQuery filter) {
        if (start == null)
        {
            return GenElement.EMPTY_ENUMERATION;
        }
        List values;
        if (tryEnterElement(start))
        {
            values = applyRules(rules, type, filter);
            endUndoScope();
        } else
        {
            values = applyRules(rules, type, filter);
        }
        return new ListEnumerator(values);
    }

    /**
     * Applies all rules and keeps only the first element found. The loop stops at index 1,
     * releasing every other element, and the list is cleared so the kept element's reference
     * passes to the caller. Example: a result of three elements releases indexes 2 and 1 and
     * returns index 0.
     */
    public final GenElement findFirstRule(GenElement start, LocationRule[] rules, Element2 type, FlexQuery filter) {
        GenElement to = null;
        if (start != null)
        {
            final List list;
            if (tryEnterElement(start))
            {
                list = applyRules(rules, type, filter);
                endUndoScope();
            } else
            {
                list = applyRules(rules, type, filter);
            }
            final int result;
            if ((result = list.size()) > 0)
            {
                for (int i = result; --i > 0;)
                {
                    ((GenElement)list.get(i)).release();
                }
                to = (GenElement)list.get(0);
                list.clear();
            }
        }
        return to;
    }

    /**
     * Runs the full rule application and releases its results; the answer is true when releaseAll
     * reports a positive count.
     */
    public final boolean hasRuleMatch(GenElement start, LocationRule[] rules, Element2 type, FlexQuery filter) {
        if (start == null)
        {
            return false;
        }
        List values;
        if (tryEnterElement(start))
        {
            values = applyRules(rules, type, filter);
            endUndoScope();
        } else
        {
            values = applyRules(rules, type, filter);
        }
        int result = GomRegistrar.releaseAll(values);
        if (result > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts rule matches, treating matches with equal countBy values as one; the matches are
     * released before returning, and a null start counts 0.
     */
    public final int countRules(GenElement start, LocationRule[] rules, Element2 type, FlexQuery filter, FlexQuery countBy) throws FlexQueryException {
        if (start == null)
        {
            return 0;
        }
        List list;
        if (tryEnterElement(start))
        {
            list = applyRules(rules, type, filter);
            endUndoScope();
        } else
        {
            list = applyRules(rules, type, filter);
        }
        int result = list.size();
        if (result > 0 && countBy != null)
        {
            HashMap seenKeys = RenderContext.acquireMap();
            pushUndoScope();
            for (int i = result; --i >= 0;)
            {
                switchElement((GenElement)list.get(i));
                Object key = queryEvaluator.evaluate(countBy);
                if (seenKeys.containsKey(key))
                {
                    result--;
                    continue;
                }
                seenKeys.put(key, null);
            }
            endUndoScope();
            RenderContext.releaseMap(seenKeys);
        }
        GomRegistrar.releaseAll(list);
        return result;
    }

    /**
     * Without a filter, returns a QueryEnumeration over the ids and leaves the lookup to it. With
     * a filter, each non-null id is resolved by document.selectNode against types, the element is
     * made current and kept if it passes, and the others are released. Filter errors are rethrown
     * with a filter-expression location.
     */
    public final Enumeration findElementsByIds(Object[] ids, Element2[] types, FlexQuery filter) throws DSMException, FlexQueryException {
        if (filter == null)
        {
            return new QueryEnumeration(document, ids, types);
        }

        List values = new ArrayList();
        pushUndoScope();
        try
        {
            for (Object object : ids)
            {
                GenElement item;
                if (object == null || ((item = document.selectNode(object, types)) == null))
                {
                    continue;
                }
                switchElement(item);
                if (queryEvaluator.matches(filter))
                {
                    values.add(item);
                } else
                {
                    item.release();
                }
            }
        } catch (FlexQueryException ex)
        {
            throw new FlexQueryException(ex, "at Filter Expression");
        }
        endUndoScope();
        return new ListEnumerator(values);
    }

    /**
     * With a filter, the whole enumeration is read at once: each member, which must be a
     * GenElement, is made current and kept when it matches types, if any, and the filter. Without
     * a filter, a null source or empty types returns the source itself; otherwise a
     * FilteredEnumeration applies the type test as it is read.
     */
    public final Enumeration filterEnumeration(Enumeration from, Element2[] types, FlexQuery filter) throws DSMException, FlexQueryException {
        if (filter != null && from != null)
        {
            List values = new ArrayList();
            pushUndoScope();
            try
            {
                GenElement item;
                if (types != null && types.length > 0)
                {
                    while (from.hasMoreElements())
                    {
                        item = (GenElement)from.nextElement();
                        switchElement(item);
                        if (item.matchesAnyType(types) && queryEvaluator.matches(filter))
                        {
                            values.add(item);
                        }
                    }
                } else
                {
                    while (from.hasMoreElements())
                    {
                        item = (GenElement)from.nextElement();
                        switchElement(item);
                        if (queryEvaluator.matches(filter))
                        {
                            values.add(item);
                        }
                    }
                }
            } catch (FlexQueryException e)
            {
                throw new FlexQueryException(e, "at Filter Expression");
            }
            endUndoScope();
            return new ListEnumerator(values);
        } else if (from == null || types == null || types.length == 0)
        {
            return from;
        }
        return new FilteredEnumeration(this, from, types);
    }

    /**
     * Keeps one element per distinctBy value. Without filter the first element of each value wins
     * and later ones are skipped. With filter, a later element whose value was already seen
     * replaces the kept one when it passes: the old slot is set to null and the newcomer is
     * appended at its own later position. Elements that fail are skipped, while a value's first
     * element is kept whether or not it passes. Example: a(k1), b(k2), c(k1, passes) give [null,
     * b, c], compacted to b, c.
     */
    public final Enumeration distinctEnumeration(Enumeration from, FlexQuery distinctBy, FlexQuery filter) throws FlexQueryException {
        if (distinctBy != null && from != null && from.hasMoreElements())
        {
            ObjectIntMap table = RenderContext.acquireSet();
            List list = new ArrayList();
            GenElement item;
            Object key;
            int length = 0;
            pushUndoScope();

            if (filter != null)
            {
                // The do-while is sound because hasMoreElements was checked before entry; continue
                // jumps to the loop's condition.
                do
                {
                    item = (GenElement)from.nextElement();
                    switchElement(item);
                    key = queryEvaluator.evaluate(distinctBy);
                    if (table.containsKey(key))
                    {
                        if (queryEvaluator.matches(filter))
                        {
                            // In the filter case table maps each value to its slot in list so the
                            // element being replaced can be found; without filter the stored 0 is
                            // never read.
                            list.set(table.get(key), null);
                            length--;
                        } else continue;
                    }
                    table.put(key, list.size());
                    list.add(item);
                    length++;
                } while (from.hasMoreElements());
                // Compaction moves the non-null elements forward in place, and length, the count
                // of kept elements, is passed to ListEnumerator together with the list.
                int size = list.size();
                if (length < size)
                {
                    int dest = 0;
                    for (int i = 0; i < size; i++)
                    {
                        if ((item = (GenElement)list.get(i)) != null)
                            list.set(dest++, item);
                    }
                }
            } else
            {
                do
                {
                    item = (GenElement)from.nextElement();
                    switchElement(item);
                    key = queryEvaluator.evaluate(distinctBy);
                    if (table.containsKey(key) == false)
                    {
                        table.put(key, 0);
                        list.add(item);
                        length++;
                    }
                } while (from.hasMoreElements());
            }
            endUndoScope();
            RenderContext.releaseSet(table);
            return new ListEnumerator(list, length);
        }
        return from;
    }

    /**
     * Extends distinctEnumeration with grouping by foregroundBy. Each distinctBy value keeps one
     * head element and remembers the head's foregroundBy value in topFG. A later element with the
     * same distinctBy value and an equal foregroundBy value joins the head's group in lowerFG
     * instead of being dropped. With a different foregroundBy value it is dropped, unless filter
     * is given and passes, in which case it replaces the head. distinct, topFG and lowerFG grow
     * together, so one index addresses all three.
     */
    public final Enumeration groupEnumeration(Enumeration from, FlexQuery distinctBy, FlexQuery foregroundBy, FlexQuery filter) throws FlexQueryException {
        if (foregroundBy == null)
        {
            return distinctEnumeration(from, distinctBy, filter);
        }
        if (distinctBy != null && from != null && from.hasMoreElements())
        {
            ObjectIntMap table = RenderContext.acquireSet();
            List distinct = new ArrayList();
            int length = 0;
            List topFG = new ArrayList();
            List lowerFG = new ArrayList();
            int count = 0;
            GenElement item;
            Object key, bg, fg;
            int ndx;
            List list;
            int dest;
            pushUndoScope();

            if (filter != null)
            {
                do
                {
                    item = (GenElement)from.nextElement();
                    switchElement(item);
                    key = queryEvaluator.evaluate(distinctBy);
                    fg = queryEvaluator.evaluate(foregroundBy);
                    if (table.containsKey(key))
                    {
                        ndx = table.get(key);
                        bg = topFG.get(ndx);
                        // Equality is null-safe: two null foregroundBy values count as equal.
                        if (((fg != null) ? (fg.equals(bg)) : (fg == bg)))
                        {
                            // A group list is created on the first match and starts with the head,
                            // so the head always comes before its followers; count tracks how many
                            // heads have a group.
                            if ((list = (List)lowerFG.get(ndx)) == null)
                            {
                                list = new ArrayList();
                                lowerFG.set(ndx, list);
                                count++;
                                list.add((GenElement)distinct.get(ndx));
                            }
                            list.add(item);
                            continue;
                        }
                        // A passing newcomer with a different foregroundBy value replaces the
                        // head: the head's slot is nulled, the group count drops if it had a
                        // group, and the newcomer is appended below as a new head.
                        if (queryEvaluator.matches(filter))
                        {
                            distinct.set(ndx, null);
                            length--;
                            if (lowerFG.get(ndx) != null)
                                count--;
                        } else continue;
                    }
                    // A new distinctBy value, or a replacing element, starts a new head with no
                    // group.
                    table.put(key, distinct.size());
                    distinct.add(item);
                    length++;
                    topFG.add(fg);
                    lowerFG.add(null);
                } while (from.hasMoreElements());
            } else
            {
                do
                {
                    item = (GenElement)from.nextElement();
                    switchElement(item);
                    key = queryEvaluator.evaluate(distinctBy);
                    fg = queryEvaluator.evaluate(foregroundBy);
                    if (table.containsKey(key))
                    {
                        ndx = table.get(key);
                        bg = topFG.get(ndx);
                        if (((fg != null) ? (fg.equals(bg)) : (fg == bg)))
                        {
                            if ((list = (List)lowerFG.get(ndx)) == null)
                            {
                                list = new ArrayList();
                                list.add((GenElement)distinct.get(ndx));
                                lowerFG.set(ndx, list);
                                count++;
                            }
                            list.add(item);
                        }
                    } else
                    {
                        table.put(key, distinct.size());
                        distinct.add(item);
                        length++;
                        topFG.add(fg);
                        lowerFG.add(null);
                    }
                } while (from.hasMoreElements());
            }
            endUndoScope();
            RenderContext.releaseSet(table);
            final List xList;
            int xLength;
            // When any group exists, the heads are expanded in order into their groups, head
            // first, or emitted alone, and null heads are skipped. dest advances with i, so both
            // index the same slot. Example without filter: a(k1,f1), b(k2,f1), c(k1,f1), d(k1,f2)
            // give groups [a, c] and [b] and output a, c, b, with d dropped.
            if (count > 0)
            {
                length = distinct.size();
                xList = new ArrayList();
                dest = 0;
                for (int i = 0; i < length; i++)
                {
                    if ((item = (GenElement)distinct.get(i)) != null)
                    {

                        if ((list = (List)lowerFG.get(dest)) != null)
                        {
                            xList.addAll(list);
                        } else
                        {
                            xList.add(item);
                        }
                    }
                    dest++;
                }
                xLength = xList.size();
            } else
            {
                // With no groups the result is the compacted list of heads, as in
                // distinctEnumeration.
                xLength = distinct.size();
                if (length < xLength)
                {
                    int dest2 = 0;
                    for (int i = 0; i < xLength; i++)
                    {
                        if ((item = (GenElement)distinct.get(i)) != null)
                            distinct.set(dest2++, item);
                    }
                }
                xList = distinct;
                xLength = length;
            }
            return new ListEnumerator(xList, xLength);
        }
        return from;
    }

    /**
     * Returns the first list entry that passes. GenElement entries are used as they are,
     * DSMElement entries are wrapped by createElement, and other objects are skipped. With a
     * filter, each candidate is made current inside a scope and must match types when types is
     * non-empty and pass the filter. Without a filter, only a non-empty types array selects
     * anything, returning the first entry of a matching type. An empty list returns null at once.
     */
    public final GenElement firstMatch(List list, Element2[] types, FlexQuery filter) throws DSMException, FlexQueryException {
        if (list.isEmpty())
        {
            return null;
        }

        GenElement to = null;
        if (filter != null)
        {
            pushUndoScope();
            try
            {
                Object value;
                GenElement item;
                if (types != null && types.length > 0)
                {
                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        if ((value = iter.next()) instanceof GenElement)
                        {
                            item = (GenElement)value;
                        } else if (value instanceof DSMElement)
                        {
                            item = (GenElement)createElement((DSMElement)value);
                        } else continue;
                        switchElement(item);
                        if (item.matchesAnyType(types) && queryEvaluator.matches(filter))
                        {
                            to = item;
                            break;
                        }
                    }
                } else
                {
                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        if ((value = iter.next()) instanceof GenElement)
                        {
                            item = (GenElement)value;
                        } else if (value instanceof DSMElement)
                        {
                            item = (GenElement)createElement((DSMElement)value);
                        } else continue;
                        switchElement(item);
                        if (queryEvaluator.matches(filter))
                        {
                            to = item;
                            break;
                        }
                    }
                }
            } catch (FlexQueryException e)
            {
                throw new FlexQueryException(e, "at Filter Expression");
            }
            endUndoScope();
        } else
        {
            Object value;
            GenElement item;
            if (types != null && types.length > 0)
            {
                for (Iterator iter = list.iterator(); iter.hasNext();)
                {
                    if ((value = iter.next()) instanceof GenElement)
                    {
                        item = (GenElement)value;
                    } else if (value instanceof DSMElement)
                    {
                        item = (GenElement)createElement((DSMElement)value);
                    } else continue;
                    if (item.matchesAnyType(types))
                    {
                        to = item;
                        break;
                    }
                }
            }
        }
        return to;
    }

    /**
     * Array form of firstMatch, with the same rules for entries, types and filter.
     */
    public final GenElement firstMatchArray(Object[] group, Element2[] types, FlexQuery filter) throws DSMException, FlexQueryException {
        if (group.length == 0)
        {
            return null;
        }

        GenElement to = null;
        if (filter != null)
        {
            pushUndoScope();
            try
            {
                GenElement item;
                Object value;
                if (types != null && types.length > 0)
                {
                    for (Object element : group)
                    {
                        if ((value = element) instanceof GenElement)
                        {
                            item = (GenElement)value;
                        } else if (value instanceof DSMElement)
                        {
                            item = (GenElement)createElement((DSMElement)value);
                        } else continue;
                        switchElement(item);
                        if (item.matchesAnyType(types) && queryEvaluator.matches(filter))
                        {
                            to = item;
                            break;
                        }
                    }
                } else
                {
                    for (Object element : group)
                    {
                        if ((value = element) instanceof GenElement)
                        {
                            item = (GenElement)value;
                        } else if (value instanceof DSMElement)
                        {
                            item = (GenElement)createElement((DSMElement)value);
                        } else continue;
                        switchElement(item);
                        if (queryEvaluator.matches(filter))
                        {
                            to = item;
                            break;
                        }
                    }
                }
            } catch (FlexQueryException e)
            {
                throw new FlexQueryException(e, "at Filter Expression");
            }
            endUndoScope();
        } else if (types != null && types.length > 0)
        {
            GenElement item;
            Object value;
            for (Object element : group)
            {
                if ((value = element) instanceof GenElement)
                {
                    item = (GenElement)value;
                } else if (value instanceof DSMElement)
                {
                    item = (GenElement)createElement((DSMElement)value);
                } else continue;
                if (item.matchesAnyType(types))
                {
                    to = item;
                    break;
                }
            }
        }
        return to;
    }

    /**
     * Evaluates expression with each GenElement of the source as context and flattens the results.
     * An Enumeration contributes its GenElement members, a single GenElement contributes itself,
     * and anything else contributes nothing. The result is always a new enumeration, empty when
     * the source is null or exhausted or the expression is null.
     */
    public final Enumeration flatMapEnumeration(Enumeration from, FlexQuery expression) throws FlexQueryException {
        List list = new ArrayList();
        if (from != null && from.hasMoreElements() && expression != null)
        {
            GenElement item;
            Object value;
            pushUndoScope();
            do
            {
                if ((value = from.nextElement()) instanceof GenElement)
                {
                    item = (GenElement)value;
                    switchElement(item);
                    if ((value = queryEvaluator.evaluate(expression)) instanceof Enumeration)
                    {
                        Enumeration iter = (Enumeration)value;
                        while (iter.hasMoreElements())
                        {
                            if ((value = iter.nextElement()) instanceof GenElement)
                            {
                                list.add((GenElement)value);
                            }
                        }
                    } else if (value instanceof GenElement)
                    {
                        list.add((GenElement)value);
                    }
                }
            } while (from.hasMoreElements());
            endUndoScope();
        }
        return new ListEnumerator(list);
    }

    /**
     * With an expression, evaluates it once for each distinct GenElement of from, made current,
     * and gathers the non-null results, spreading Object[] results into their elements. Without
     * one, gathers each element's own values through addElementValues. Either way the pooled table
     * skips elements seen before, and members that are not GenElement are ignored; from must not
     * be null.
     */
    public final Object[] collectValues(Enumeration from, FlexQuery expression) throws DSMException, FlexQueryException, GeneratorException {
        List to = new ArrayList();
        HashMap table = RenderContext.acquireMap();
        if (expression != null)
        {
            Object value;
            GenElement item;
            pushUndoScope();
            while (from.hasMoreElements())
            {
                if ((value = from.nextElement()) instanceof GenElement)
                {
                    item = (GenElement)value;
                    if (table.containsKey(item) == false)
                    {
                        table.put(item, null);
                        switchElement(item);
                        if ((value = queryEvaluator.evaluate(expression)) instanceof Object[])
                        {
                            for (Object object : (Object[])value)
                            {
                                if (object != null)
                                {
                                    to.add(object);
                                }
                            }
                        } else if (value != null)
                        {
                            to.add(value);
                        }
                    }
                }
            }
            endUndoScope();
        } else
        {
            Object value;
            while (from.hasMoreElements())
            {
                if ((value = from.nextElement()) instanceof GenElement)
                {
                    addElementValues((GenElement)value, to, table);
                }
            }
        }
        RenderContext.releaseMap(table);
        return to.toArray();
    }

    /**
     * Returns the element-map associated with the specified id. Returns null if
     * no element-map with the specified id is found.
     */
    public final MultiIndex getElementMap(Object id) {
        // Maps live in document.cache, so every context bound to the same document binding sees
        // the same maps.
        return (MultiIndex)document.cache.get(id);
    }

    /**
     * Returns the <b>element-map</b> associated with the specified id.
     */
    public final MultiIndex requireElementMap(Object id) throws GeneratorException {
        // The message tells a null id apart from an id that has no map.
        MultiIndex result;
        if ((result = (MultiIndex)document.cache.get(id)) == null)
        {
            throw new GeneratorException((id == null) ? ("Null element map id") : (StringUtil.format("No element map found with id '%1%'", id.toString())));
        }
        return result;
    }

    /**
     * Creates a new empty element-map associated with the given id. If a map
     * with the specified id previously exists, will overwrite it.
     */
    public final MultiIndex createElementMap(Object id) throws GeneratorException {
        // A null id is rejected before anything is stored.
        if (id == null)
        {
            throw new GeneratorException("Null element map id");
        }
        MultiIndex map = new MultiIndex(id);
        document.cache.put(id, map);
        return map;
    }

    /**
     * Creates new empty element-maps associated with the given ids. If any map
     * with the specified id previously exists, will overwrite it.
     */
    public final int createElementMaps(Object[] ids) throws GeneratorException {
        // Repeated ids in the array create one map each, and the return value is the number of
        // distinct ids. Example: ids [a, b, a] create maps for a and b and return 2. A null id
        // throws after maps for the ids before it have already been stored.
        int result = 0;
        if (ids != null)
        {
            HashMap table = RenderContext.acquireMap();
            for (Object id : ids)
            {
                if (id == null)
                {
                    throw new GeneratorException("Null element map id");
                }
                if (table.containsKey(id) == false)
                {
                    document.cache.put(id, new MultiIndex(id));
                    table.put(id, MathUtil.MARKER);
                }
            }
            result = table.size();
            RenderContext.releaseMap(table);
        }
        return result;
    }

    /**
     * Removes a previously created element map with the given id if it exists.
     *
     * @return true if the map existed and has been removed, false otherwise.
     */
    public final boolean removeElementMap(Object id) {
        // The map is cleared before it is removed, so any holder of the map object sees it empty.
        MultiIndex map = (MultiIndex)document.cache.get(id);
        if (map != null)
        {
            map.clear();
            document.cache.remove(id);
            return true;
        }
        return false;
    }

    /**
     * Each new... factory follows one pattern: pop a node from the format's pool, or create one
     * when the pool is empty, then attach it to this context under parent.
     */
    final ContainerNode newSubContext(BaseRenderNode parent) {
        ContainerNode state;
        if((state = (ContainerNode)pools.containerNodePool.pop()) == null) state = pools.createContainerNode();
        state.attach(this, parent);
        return state;
    }

    final ElementRenderer newElementRenderer(ContainerNode parent) {
        ElementRenderer state;
        // Split output takes renderers from the split pool unless the template has full access.
        if (output.imageWriter.isSplit && (output.template.isFullAccess() == false))
        {
            if((state = (ElementRenderer)pools.splitElementRendererPool.pop()) == null) state = pools.createSplitElementRenderer();
        } else
        {
            if((state = (ElementRenderer)pools.elementRendererPool.pop()) == null) state = pools.createElementRenderer();
        }
        state.attach(this, parent);
        return state;
    }

    final LayoutVisitor newLayoutVisitor(ContainerNode parent) {
        LayoutVisitor state;
        if((state = (LayoutVisitor)pools.layoutVisitorPool.pop()) == null) state = pools.createLayoutVisitor();
        state.attach(this, parent);
        return state;
    }

    final AbstractBlockGenerator newBlockGenerator(ContainerNode parent) {
        AbstractBlockGenerator state;
        if((state = (AbstractBlockGenerator)pools.blockGeneratorPool.pop()) == null) state = pools.createBlockGenerator();
        state.attach(this, parent);
        return state;
    }

    final ContainerSection newContainerSection(ContainerNode parent) {
        ContainerSection state;
        if((state = (ContainerSection)pools.containerSectionPool.pop()) == null) state = new ContainerSection(pools);
        state.attach(this, parent);
        return state;
    }

    /**
     * Maps a node type code to its factory: 2 and 3 give a container node, 4 a layout visitor, 5 a
     * block generator, 6 a container section and 8 an element renderer. Any other code returns
     * null. Codes 4, 5, 6 and 8 cast parent to ContainerNode.
     */
    final BaseRenderNode newContextForType(int type, BaseRenderNode parent) {
        BaseRenderNode ctx = null;
        switch (type)
        {
            case 2:
            case 3:
                ctx = newSubContext(parent);
                break;
            case 4:
                ctx = newLayoutVisitor((ContainerNode)parent);
                break;
            case 5:
                ctx = newBlockGenerator((ContainerNode)parent);
                break;
            case 6:
                ctx = newContainerSection((ContainerNode)parent);
                break;
            case 8:
                ctx = newElementRenderer((ContainerNode)parent);
                break;
        }
        return ctx;
    }

    /**
     * Loads className with the class loader of the document engine's class and checks that it
     * implements FlexCallHandler. It then creates an instance through the no-argument constructor
     * and calls initCallHandler once before caching it in engine.handlers. A failure at any step
     * throws SelleViaException and caches nothing, so the next call tries again. sneakyThrow passes
     * that exception out although none is declared.
     */
    public final FlexCallHandler getCallHandler(String className) {
        try
        {
            // One handler instance is cached per document and class name.
            String name = document.getKey() + className;
            FlexCallHandler handler;
            if ((handler = (FlexCallHandler)engine.handlers.get(name)) == null)
            {
                DocumentEngine host = output.engine;
                // Classes are loaded through the class loader of the document engine's class, the
                // same loader that isInstanceOfClass uses.
                ClassLoader loader = host.getClass().getClassLoader();
                Class ref;
                try
                {
                    try
                    {
                        ref = loader.loadClass(className);
                    } catch (ClassNotFoundException e)
                    {
                        throw new Exception(StringUtil.format("Class '%1%' not found !", className));
                    }
                    if (FlexCallHandler.class.isAssignableFrom(ref) == false)
                    {
                        throw new Exception(StringUtil.format("Class '%1%' does not implement interface\n'%2%' !",
                                className, FlexCallHandler.class.getName()));
                    }
                } catch (Exception e)
                {
                    throw new SelleViaException(StringUtil.format("Cannot create an instance of Call Handler Class.\n%1%", e.getMessage()));
                }
                try
                {
                    handler = ((FlexCallHandler)ref.newInstance());
                    handler.initCallHandler(this);
                } catch (Throwable e)
                {
                    throw new SelleViaException(e, StringUtil.format("When creating an instance of class '%1%'.", className));
                }
                engine.handlers.put(name, handler);
            }
            return handler;
        } catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Loaded classes are cached by name in engine.handlerNames, so each name is resolved once per
     * engine; an unknown class throws SelleViaException and nothing is cached.
     */
    public final boolean isInstanceOfClass(Object value, String className) throws SelleViaException {
        Class ref = null;

        if ((ref = (Class)engine.handlerNames.get(className)) == null)
        {
            DocumentEngine host = output.engine;
            ClassLoader loader = host.getClass().getClassLoader();

            try
            {
                ref = loader.loadClass(className);
            } catch (ClassNotFoundException e)
            {
                throw new SelleViaException(StringUtil.format("Class '%1%' not found !", className));
            }
            engine.handlerNames.put(className, ref);
        }
        return ref.isInstance(value);
    }

    /**
     * Each call obtains a StockSection through StockSection.obtain from the named definition in
     * output.styleMap; an unknown name throws.
     */
    public final StockSection getStockSection(String name) throws SelleViaException {
        AbstractStockSection source;
        if ((source = (AbstractStockSection)output.styleMap.get(name)) == null)
        {
            throw new SelleViaException(StringUtil.format("Unknown stock-section '%1%'", name));
        }
        return StockSection.obtain(source);
    }
    // override with the specified writer
    private TextOutput writer = null;

    /**
     * The previous writer is recorded for undo only when there was one, so the first writer set on
     * a context is not taken back by endUndoScope.
     */
    private void assignWriter(TextOutput newWriter) {
        if (writer != null)
            recordUndo(2);
        writer = newWriter;
        return;
    }

    /**
     * Wraps the PrintWriter in a new TextOutput; setStringBuffer does the same for a StringBuffer.
     */
    public final void setPrintWriter(PrintWriter w) {
        assignWriter(new TextOutput(w));
    }

    public final TextOutput getWriter() {
        return writer;
    }

    public final void setStringBuffer(StringBuffer buf) {
        assignWriter(new TextOutput(buf));
    }

    /**
     * Empty text is not passed on. Like every write method here, this uses writer directly, so a
     * writer must be set first.
     */
    public final void writeText(String text) {
        if (text.length() > 0)
            writer.write(text);
        return;
    }

    /**
     * Formats with StringUtil.format and, like writeText, skips an empty result.
     */
    public final void writeFormatted(String format, String arg1, String arg2) {
        String text;
        if ((text = StringUtil.format(format, arg1, arg2)).length() > 0)
            writer.write(text);
        return;
    }

    public final void writeNewline() {
        writer.newLine();
    }

    public final void writeLineBreak(boolean positive) {
        writer.lineBreak(positive);
    }

    /**
     * Raw writes have no empty-text check and go through writer.writeRaw.
     */
    public final void writeRaw(String data) {
        writer.writeRaw(data);
        return;
    }

    /**
     * Formats with one argument and writes the result raw, even when it is empty.
     */
    public final void writeMessage(String template, String arg) {
        String text = StringUtil.format(template, arg);
        writer.writeRaw(text);
        return;
    }

    public final void writeRawFormatted(String format, String arg1, String arg2) {
        String text = StringUtil.format(format, arg1, arg2);
        writer.writeRaw(text);
        return;
    }

    /*
     * ---------------------- GOM methods -----------------------
     */
    @Override
    public final GOMElement getContextElement() {
        // Same rule as currentElement, returned as a GOMElement.
        if (element != null)
            return element;
        return iterator.getOwnElement();
    }

    @Override
    public final GOMImageMapArea getImageMapArea() {
        return imageMapArea;
    }

    @Override
    public final GOMElement getRootElement() {
        return output.getRootElement();
    }

    @Override
    public final GOMContext getParentContext() {
        // The parent generator's context, or null for a generator with no parent.
        AbstractGenerator host;
        if ((host = output.parent) != null)
            return host.state;
        return null;
    }

    @Override
    public final GOMContext getRootContext() {
        return output.imageWriter.context.state;
    }

    @Override
    public final GOMContext getMainContext() {
        return engine.host.state;
    }

    /**
     * After reset the iterator is only the element wrapper and depth is 0, so null is returned
     * until something has been pushed.
     */
    @Override
    public final GOMIterator getIterator() {
        if (iteratorDepth > 0)
            return iterator;
        return null;
    }

    /**
     * Built lazily, innermost first, by following parent links iteratorDepth times, and cached
     * until the chain changes. Example: with depth 2 the array is [iterator, iterator.parent];
     * with depth 0 it is empty.
     */
    @Override
    public final GOMIterator[] getIterators() {
        if (iteratorArray == null)
        {
            iteratorArray = new GeneratorIterator[iteratorDepth];
            GeneratorIterator iter = iterator;
            for (int i = 0; i < iteratorDepth; i++)
            {
                iteratorArray[i] = iter;
                iter = iter.parent;
            }
        }
        return iteratorArray;
    }

    @Override
    public final GOMSectionBlock getSectionBlock() {
        return sectionBlock;
    }

    /**
     * Same lazy build for section blocks, following their parent links.
     */
    @Override
    public final GOMSectionBlock[] getSectionBlocks() {
        if (sectionBlockArray == null)
        {
            sectionBlockArray = new SectionBlock[sectionBlockDepth];
            SectionBlock block = sectionBlock;
            for (int i = 0; i < sectionBlockDepth; i++)
            {
                sectionBlockArray[i] = block;
                block = block.parent;
            }
        }
        return sectionBlockArray;
    }

    @Override
    public final GOMStockSection getStockSectionCall() {
        return stockSectionCall;
    }

    /**
     * Same lazy build for stock-section calls, following the next links set by pushStockSection.
     */
    @Override
    public final GOMStockSection[] getStockSectionCalls() {
        if (stockSectionArray == null)
        {
            stockSectionArray = new StockSection[stockSectionDepth];
            StockSection child = stockSectionCall;
            for (int i = 0; i < stockSectionDepth; i++)
            {
                stockSectionArray[i] = child;
                child = child.next;
            }
        }
        return stockSectionArray;
    }

    @Override
    public final GOMOutputInfo getOutputInfo() {
        return output;
    }

    @Override
    public final ProgressIndicator getProgressIndicator() {
        return engine.getProgressListener();
    }

    /**
     * Wraps the DSM element against the output's render context; firstMatch and firstMatchArray
     * use this for raw DSMElement entries.
     */
    @Override
    public final GOMElement createElement(DSMElement source) {
        return GenElement.create(output.renderContext, source);
    }

    @Override
    public final Template getTemplate() {
        return output.template;
    }

    @Override
    public final DSMType getDsmType() {
        return output.dsmType;
    }

    @Override
    public final DSM getDsm() {
        return document.dsm;
    }

    @Override
    public final TemplateParam lookupParam(String name) throws TemplateException {
        return output.paramList.getParam(name);
    }

    /**
     * Looks the parameter up by name and resolves its value through this context's query
     * evaluator.
     */
    @Override
    public final Object getValue(String name) throws TemplateException {
        xyz.sellevia.element.TemplateParam param;
        param = output.paramList.getParam(name);
        return param.resolveValue(queryEvaluator);
    }

    /**
     * Always true; setParam ignores its argument and lookup returns null for every index.
     */
    @Override
    public final boolean hasValue() {
        return true;
    }

    @Override
    public final void setParam(TemplateParam p) {
    }

    @Override
    public final String lookup(int ndx) {
        return null;
    }

    // ************************* Properties ****************************/
    static void registerProperties(FunctionRegistry registry) {
        // Declares the properties templates can read from a GOMContext in the generator function
        // group, then template-parameter properties for TemplateParamContext and for DSMType. Each
        // PropertyDef pairs a name and a result class with a handler object that supplies the
        // value. A MultiPropertyDef gives one handler several names.
        registry.declareProperties(FunctionGroups.GENERATOR, GOMContext.CLASS,
                new PropertyDef[]{
                    new PropertyDef("contextElement", GOMElement.CLASS, new ContextElementProperty()),
                    new PropertyDef("rootElement", GOMElement.CLASS, new RootElementProperty()),
                    new PropertyDef("imageMapArea", GOMImageMapArea.CLASS, new ImageMapAreaProperty()),
                    new MultiPropertyDef(new String[]{
                                "imageMapElement",
                                "imgMapElement"
                            }, new int[]{
                                2,
                                3
                            }, GOMElement.CLASS, new ImageMapElementProperty()),
                    new PropertyDef("iterator", GOMIterator.CLASS, new IteratorProperty()),
                    new PropertyDef("iterators", GOMIterator.ARRAY, new IteratorsProperty()),
                    new PropertyDef("parentIterator", GOMIterator.CLASS, new ParentIteratorProperty()),
                    new PropertyDef("sectionBlock", GOMSectionBlock.CLASS, new SectionBlockProperty()),
                    new PropertyDef("sectionBlocks", GOMSectionBlock.ARRAY, new SectionBlocksGetter()),
                    new PropertyDef("stockSection", GOMStockSection.CLASS, new StockSectionGetter()),
                    new PropertyDef("stockSections", GOMStockSection.ARRAY, new StockSectionsGetter()),
                    new PropertyDef("output", GOMOutputInfo.CLASS, new OutputGetter()),
                    new PropertyDef("thisContext", GOMContext.CLASS, new ThisContextGetter()),
                    new PropertyDef("parentContext", GOMContext.CLASS, new ParentContextGetter()),
                    new MultiPropertyDef(new String[]{
                                "documentContext",
                                "rootContext"
                            }, new int[]{
                                0,
                                3
                            }, GOMContext.CLASS, new RootContextHandler()),
                    new PropertyDef("mainContext", GOMContext.CLASS, new MainContextHandler()),
                    new PropertyDef("mainElement", GOMElement.CLASS, new MainRootElementProperty())
                });
        registry.declareProperties(FunctionGroups.TEMPLATE_PARAMS, TemplateParamContext.contextClass,
                new PropertyDef[]{
                    new PropertyDef("template", Template.templateClass, new TemplateProperty()),
                    new PropertyDef("dsmType", DSMType.selfClass, new DsmTypeProperty()),
                    new PropertyDef("dsm", DSM.selfClass, new DsmProperty())
                });
        registry.declareProperties(FunctionGroups.TEMPLATE_PARAMS, DSMType.selfClass,
                new PropertyDef[]{
                    new PropertyDef("imageProvider", DSMImageProvider.selfClass, new ImageProviderTypeProperty())
                });
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged. T
        // is inferred as RuntimeException at the call sites, so no throws clause is needed there,
        // and writing throw sneakyThrow(...) lets the compiler see the method end.
        throw (T) thrown;
    }
}
