/*
 * Holds one DSM for a generator and ties its elements, limit registries and queries to that
 * generator's schema and progress context. Selection methods wrap DSM elements into GenElement
 * objects and recycle any wrapper that has no type and matches none of the truncation types.
 * IdRegistry objects are created lazily per symbol index, and all of them share one value map.
 * Callers borrow QueryState objects through acquireQuery and releaseQuery, while getGOM hands out
 * a single shared query. release closes the DSM and nulls the references, after which the binding
 * cannot be used.
 */
package xyz.sellevia.generator;

import java.util.HashMap;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.ObjectPool;
import xyz.sellevia.util.StringUtil;

//==============================================================================
// Binds a DSM to a generator: wraps its elements, keeps the limit
// registries and pools the query objects.

public final class DsmBinding {

    //==========================================================================

    DSM dsm;
    private String key;

    DsmSchema settings;
    boolean enabled;
    DSMImageProvider imageProvider;
    HashMap cache;
    HashMap lookup;

    //--------------------------------------------------------------------------

    public DsmBinding(DSM dsm, AbstractGenerator source) {

        this.dsm = dsm;
        this.source = source;

        // The generator's progress context provides the symbol lookup and the entries that
        // getLimit and getLimitByName depend on.
        this.definitions = source.progress;
        this.settings = source.schema;
        this.enabled = this.settings.isCustomAllowed();

        String name = dsm.getName();
        // A null name is replaced by StringUtil.EMPTY, so the concatenation below never appends
        // the text "null".
        name = (name != null) ? name.trim() : StringUtil.EMPTY;

        this.key = this.settings.getId() + name;

        this.imageProvider = this.dsm.getType().getImageProvider();

        cache = new HashMap();
        lookup = new HashMap();
    }

    //==========================================================================

    final void release() throws DSMException {

        // The DSM is closed inside try, so the references are dropped in finally even when close
        // throws. The DSMException still propagates to the caller.
        try {
            this.dsm.close();
        }
        finally {

            this.settings = null;
            this.source = null;
            this.definitions = null;
            this.imageProvider = null;
            this.cache.clear();
            this.cache = null;
            this.lookup.clear();
            this.lookup = null;

            // limits and limitValues are always created together in getLimit, so limitValues is
            // cleared only when limits exists.
            if (this.limits != null) {
                this.limits = null;
                this.limitValues.clear();
                this.limitValues = null;
            }

            MultiIndex.probe.reset(null, null);
            // Once the pool and settings are null, acquireQuery and the other methods fail, so the
            // binding must not be used after release.
            this.queryPool.clear();
            this.queryPool = null;
        }
    }

    //==========================================================================

    public final DsmSchema getSettings() {

        return this.settings;
    }

    //==========================================================================
    // Settings id followed by the trimmed DSM name.

    public final String getKey() {

        return this.key;
    }

    //==========================================================================

    public final GenElement wrapRoot() {

        GenElement result = GenElement.create(this, this.dsm.getRoot());
        // The default root type is set only when a wrapper was actually created.
        if (result != null) {
            result.setType(this.settings.getDefaultRoot());
        }

        return result;
    }

    //==========================================================================

    public final GenElement wrap(Object root) {

        return GenElement.create(this, this.dsm.select(root, null));
    }

    //==========================================================================
    // Returns the selected element, or null if it matches none of the types.

    public final GenElement selectNode(Object value, Element2[] truncationTypes)
                                throws DSMException {

        DSMElement selected = this.dsm.select(value, truncationTypes);
        if (selected != null) {
            GenElement result = GenElement.create(this, selected);
            // A wrapper is kept only if it already has a type or matches one of the truncation
            // types. Otherwise it is handed back through recycle and null is returned.
            if (result.type != null || result.matchesAnyType(truncationTypes))
                return result;
            result.recycle();
        }

        return null;
    }

    //==========================================================================

    final GenElement selectNodeUnder(Object value, Element2[] truncationTypes, GenElement key)
                                                throws DSMException {

        DSMElement selected = this.dsm.select(value, truncationTypes);
        if (selected != null) {
            // Same as selectNode, except that the wrapper is created with the given element as its
            // predecessor.
            GenElement result = GenElement.createWithPredecessor(this, selected, key);
            if (result.type != null || result.matchesAnyType(truncationTypes))
                return result;
            result.recycle();
        }

        return null;
    }

    //==========================================================================

    public final GenElement wrapElement(Element2 relation) throws DSMException {

        return GenElement.create(this, this.dsm.createElement(relation));
    }

    //==========================================================================
    // Returns the limit registry for the given index, creating it on first use.

    private IdRegistry[] limits = null;
    HashMap limitValues = null;

    final IdRegistry getLimit(int index) {

        IdRegistry result = null;
        // The first call allocates an array sized to the name index, together with the shared
        // value map, and then falls through to create the registry. For example, getLimit(3)
        // builds a registry from entries[3] once and returns that same object on later calls.
        if (this.limits != null)
            result = this.limits[index];
        else {
            this.limits = new IdRegistry[this.definitions.nameIndex.getSize()];
            this.limitValues = new HashMap();
        }

        if (result == null) {
            result = new IdRegistry(this.definitions.entries[index], this.limitValues);
            this.limits[index] = result;
        }

        return result;
    }

    //==========================================================================

    final IdRegistry getLimitByName(String name)
                        throws GeneratorException {

        int index = this.definitions.lookupSymbol(name);
        // A name unknown to the progress context throws a GeneratorException that quotes the name.
        if (index < 0)
            throw new GeneratorException(StringUtil.format("Unknown demo limit '%1%'", name));
        return getLimit(index);
    }

    //==========================================================================

    public final boolean isLimitSet(String name) {
        int index = this.definitions.lookupSymbol(name);
        // No registry is created here. An unknown name, a call made before any getLimit, or an
        // index never requested all give false, and otherwise the registry's overflowed flag is
        // returned.
        if (index >= 0 && this.limits != null) {
            IdRegistry limit = this.limits[index];
            return limit != null ? limit.overflowed : false;
        }
        return false;
    }

    //==========================================================================
    // Pool of query objects, so that each caller doesn't need to create one.

    private ObjectPool queryPool = new ObjectPool();
    AbstractGenerator source;
    private RenderContext definitions;

    final QueryState acquireQuery() {

        QueryState result = (QueryState)this.queryPool.pop();
        // A new query is built only when the pool is empty. It is created with GOMContext.CLASS
        // and given the DSM's contexts, while pooled queries already carry them.
        if (result == null) {
            result = this.settings.createQuery(GOMContext.CLASS);
            result.setContexts(this.dsm.getContexts());
        }
        return result;
    }

    //==========================================================================
    // Resets the query and returns it to the pool.

    final void releaseQuery(QueryState query) {

        if (query != null) {
            // A null query is ignored. Others are reset before they are pooled, so the next
            // acquireQuery gets a cleared query.
            query.reset();
            this.queryPool.push(query);
        }
    }

    //==========================================================================

    private QueryState sharedQuery = null;
    private GeneratorContext sharedContext = null;

    //==========================================================================
    // Returns the shared query, switched to the given element.

    public final QueryState getGOM(GenElement element) {

        // The shared context is created lazily from the current source. Every call returns the
        // same query, so a second call moves that query to a new element under any earlier caller.
        if (this.sharedQuery == null) {
            this.sharedContext = new GeneratorContext(this.source);
            this.sharedQuery = this.sharedContext.queryEvaluator;
        }

        this.sharedContext.switchElement(element);

        return this.sharedQuery;
    }

    //==========================================================================

    final void setSource(AbstractGenerator source) {

        this.source = source;

        if (this.sharedContext != null) {

            // queryEvaluator is read again after setOutputInfo, so the shared query follows
            // whatever the context holds for the new source.
            this.sharedContext.setOutputInfo(source);
            this.sharedQuery = this.sharedContext.queryEvaluator;
        }
    }

    //==========================================================================

}
