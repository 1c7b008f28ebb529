/*
 * Gathers the enabled hyperlinks of a host element as leading filters and its enabled hypertargets
 * as trailing filters, binding each to the generator; links are gathered only when the format
 * enables them. selectMatches renders the leading filters into distinct link targets, collectNodes
 * picks unvisited target nodes with at most one per group, and resolveNodes registers named nodes
 * in the main resource table and chains anonymous ones into a group. loadFilters must run before
 * these methods, which read the filter arrays and fail if the array they need is still null.
 */
package xyz.sellevia.generator;

import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.HyperLinkBase;
import xyz.sellevia.element.HyperOwner;
import xyz.sellevia.element.HyperTarget;

/**
 * Binds the enabled hyperlink and hypertarget elements of a host element
 * and resolves them while generating.
 */
class QueryBinding {

    /**
     * Holds exactly the enabled links, in list order; stays null when links are disabled in the
     * format or none is enabled.
     */
    protected ValueSource[] leadingFilters = null;
	/**
	 * Holds exactly the enabled targets, in list order; null when none is enabled, which is what
	 * hasTrailingFilters reports.
	 */
	private ConditionalField[] trailingFilters = null;

    protected AbstractGenerator context;
    private HyperOwner source;

    QueryBinding(AbstractGenerator ctxt, HyperOwner linkHost)
    {
        this.context = ctxt;
        this.source = linkHost;
    }


    protected void loadFilters() throws TemplateException
    {
        // Each list is walked twice, first to count the enabled entries and then to fill an array
        // of exactly that size; every enabled link must be a ValueSource and every enabled target
        // a ConditionalField, or the casts fail.
        if(context.format.linksEnabled)
        {
            int i;
            HyperLinkBase l;
            List links;
            links = this.source.getLinks();

            int nFilters = 0;

            for(Iterator itr = links.iterator(); itr.hasNext();)
                if(!(l = (HyperLinkBase)itr.next()).isDisabled()) {
                    nFilters++;
                }

            if(nFilters > 0) // have sources
            {
                this.leadingFilters = new ValueSource[nFilters];
                i = 0;

                for(Iterator itr = links.iterator(); itr.hasNext();)
                if(!(l = (HyperLinkBase)itr.next()).isDisabled())
                {
                    ((ValueSource)l).bind(this.context);
                    this.leadingFilters[i++] = (ValueSource)l;
                }
            }
        }

        // Targets are gathered whatever the format's link setting.
        int i;
        HyperTarget t;
        List targets;
        targets = this.source.getTargets();

        int nFilters = 0;

        for(Iterator itr = targets.iterator(); itr.hasNext();)
            if(!(t = (HyperTarget)itr.next()).isDisabled()) {
                nFilters++;
            }

        if(nFilters > 0) // have sources
        {
            this.trailingFilters = new ConditionalField[nFilters];
            i = 0;

            for(Iterator itr = targets.iterator(); itr.hasNext();)
            if(!(t = (HyperTarget)itr.next()).isDisabled())
            {
                ((ConditionalField)t).bind(this.context);
                this.trailingFilters[i++] = (ConditionalField)t;
            }
        }
    }


    /**
     * Returns the distinct link targets rendered from the leading filters, in filter order, or
     * null when none rendered; at least one enabled link must exist, since leadingFilters is
     * dereferenced.
     */
    protected final LinkTarget[] selectMatches(GeneratorContext s)
        throws GeneratorException
    {
        LinkTarget match, selection[] = new LinkTarget[this.leadingFilters.length];
        String next, exclude;
        int pos = 0;

        // the first match is taken as is, later ones must differ
        // from the matches already selected:
        for(ValueSource f : leadingFilters)
        {
            // Until a first match exists, each filter renders with false and its result is kept
            // even if blank; later filters render with true, and their blank results are dropped.
            if(pos == 0) /*no filtering yet*/ {
                if((match = f.render(s, false)) != null) {
                        selection[pos++] = match;
                }
                continue;
            }
    
            // A filter with a title is skipped entirely when any match selected so far matches
            // that title, so render is never called for it.
            if((exclude = f.getTitle()) != null)
            {
                // pre-test against the matches already selected,
                // precluding the invocation of f.render()
                int i = pos; while(--i >= 0) {
                    if(selection[i].matchesTarget(exclude)) {
                        break;   // render() will not be evaluated
                    }
                }
                if(i < 0) {
                    if((match = f.render(s, true)) != null) {
                        if(!match.isBlankTarget()) {
                                selection[pos++] = match;
                        }
                    }
                }
                // else blocked
            }
            else {
                // Without a title, the filter is rendered first, and its target is kept only when
                // no earlier selection matches it.
                if((match = f.render(s, true)) != null)
                {
                    if(!match.isBlankTarget())
                    {
                        next = match.target;
                        int i;
                        for(i = pos; --i >= 0;)
                            if(selection[i].matchesTarget(next)) {
                                break;
                            }
                        if(i < 0) {
                            selection[pos++] = match;
                        }
                    }
                }
            }
        }

        // The array is trimmed to the number of matches; for example, 3 filters with 2 matches
        // give a new array of length 2, while a full array is returned as is.
        switch(pos) {
        case 0:
            return null;
        default:
            if(pos < selection.length) // also covers a single match
            {
                LinkTarget z[] = new LinkTarget[pos];
                while(--pos >= 0) {
                    z[pos] = selection[pos];
                }
                return z;
            }
            break;
        }
        return selection;
    }


    protected final boolean hasTrailingFilters()
    {
        return this.trailingFilters != null;
    }


    /**
     * Resolves each trailing filter and returns the unvisited nodes, at most one per groupId and
     * in filter order, or null when none qualifies; trailingFilters must be non-null.
     */
    protected final HyperTargetNode[] collectNodes(GeneratorContext s, boolean untrimmed)
            throws GeneratorException
    {
        HyperTargetNode t, z[] = null;
        int cnt, size;

        // A single filter needs no group check: its node is returned unless it is null or already
        // visited.
        if((size = this.trailingFilters.length) == 1)
        {
            ConditionalField f = this.trailingFilters[0];

            if((t = f.resolveSingle(s, untrimmed)) != null)
                if(!t.visited) {
                    z = new HyperTargetNode[]{ t };
                }
        }
        else {
            // collect nodes of distinct groups
            cnt = 0;
            z = new HyperTargetNode[size];
            for(ConditionalField f : trailingFilters)
            {
                if((t = f.resolveSingle(s, untrimmed)) != null)
                {
                	if(t.visited) {
                		continue;
                	}
                    // A node whose groupId is already among the collected ones is dropped, so the
                    // earliest node of each group wins; for example, groupIds 3, 3, 5 keep the
                    // first and third nodes.
                    if(cnt > 0) {
                        int gid = t.groupId;
                        int i = cnt;
                        while(--i >= 0) {
                            if(z[i].groupId == gid) {
                                break;
                            }
                        }
                        if(i >= 0) {
                            continue;
                        }
                    }
                    z[cnt++] = t;
                }
            }

            // Trims to the collected count as selectMatches does; a full array is returned
            // unchanged.
            switch(cnt) {
            case 0:
                z = null;
                break;
            case 1:
                if(size > 1) {
                    z = new HyperTargetNode[]{ z[0] };
                }
                break;
            default:
                if(cnt < size)
                {
                    HyperTargetNode inner[] = new HyperTargetNode[cnt];
                    System.arraycopy(z, 0, inner, 0, cnt);
                    z = inner;
                }
            }
        }
        return z;
    }



    /**
     * Registers the nodes resolved from the trailing filters in the main result table and gives
     * anonymous ones a group id; does nothing while the current state is fresh.
     */
    protected final void resolveNodes(GeneratorContext s, boolean untrimmed)
            throws GeneratorException
    {
    	if(s.state.fresh) {
    		return;
    	}

    	HyperTargetNode t, first, prev;
        ResourceTable table = this.context.imageWriter.mainResult;

        int size;

        if((size = this.trailingFilters.length) == 1) { // size == 0 is impossible
            if((t = this.trailingFilters[0].resolve(s, untrimmed)) != null)
            {
                // A named node is registered unless its name is taken; a duplicate loses its name
                // and then gets a new group id, like an anonymous node.
                if(t.name != null) // != anonymous
                {
                    if(table.containsName(t.name)) {
                        t.name = null;  // flag duplicate as anonymous
                    }
                    else { // register named node 
                    	table.register(t);
                    	return;
                    }
                }
                // handle anonymous node
                t.groupId = ++table.nextIndex;
            }
        }
        else {
            // size > 1
            t = first = prev = null;
            // All anonymous nodes of one call, including renamed duplicates, share the single
            // group id taken from nextIndex at the first of them; uniquely named nodes take none.
            int gid = 0;
            for(final ConditionalField cond : trailingFilters)
            {
                if((t = cond.resolve(s, untrimmed)) == null) {
                	continue;
                }
                else if(t.name != null) // != anonymous
                {
                    if(table.containsName(t.name)) {
                        t.name = null;  // flag duplicate as anonymous
                    }
                    else {
                    	table.register(t);
                    	continue;
                    }
                }
                // handle anonymous node
                if(gid  == 0) {
                    gid = ++table.nextIndex;
                    first = t;
                }
                t.groupId = gid;
                // Each anonymous node links back to the previous one, so next runs against filter
                // order, and the first node gets null.
                t.next = prev;
                prev = t;
            }
    
            // Closes the chain by pointing the first node at the last, forming a ring: with a, b
            // and c this gives a to c to b and back to a. markVisited stops its walk at a node
            // already visited, so the ring ends its walk there. A lone anonymous node keeps next
            // null.
            if(first != null)
                if(prev != first) {
                	first.next = prev;
                }
        }
    }
}
