package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMHyperTarget;
import xyz.sellevia.core.generator.FunctionGroups;

/**
 * Hyperlink target node. Nodes of one group share groupId and are chained through next. Ordering
 * is by the number of patterns.
 */
public class HyperTargetNode implements Comparable, GOMHyperTarget {

    public int groupId = 0;
    public String name = null;
    public boolean anonymous;
    public ResourceTable source;

    KeyEntry[] patterns = null;
    private String key = null;

    boolean visited = false;
    HyperTargetNode next = null;

    /**
     * Stores the context key current at creation; matching later compares it with the key of the
     * matching context.
     */
    HyperTargetNode(String name, boolean anonymous, ResourceTable source, KeyEntry[] patterns, DsmBinding c)
    {
        this.name = name;
        this.anonymous = anonymous;
        this.source = source;

        this.patterns = patterns;
        this.key = c.getKey();
    }

    /**
     * An empty name makes the node anonymous. name must not be null. patterns and key stay null
     * here, so matchesAll and matchesAny must not be called on such a node.
     */
    protected HyperTargetNode(String name, ResourceTable source)
    {
        this.name = name;
        this.anonymous = (name.length() == 0);
        this.source = source;
    }


    /**
     * Every pattern must match one of the criteria; the first
     * <code>matchAll</code> criteria must all be matched.
     */
    final boolean matchesAll(DsmBinding context, Object[] criteria,
                                    int numCriteria, int matchAll)
    {
        Object currentKey = context.getKey();
        int matchedCriteria = 0;

        //=== TIER 1: Compare expected patterns with effective criteria ===
        //
        if(this.key.equals(currentKey)) {
            // same key: all patterns are considered
            next_pattern:
            for(KeyEntry pat : patterns) {
                // Bit i of matchedCriteria stands for criteria[i], so numCriteria must stay within
                // 32. For example, criteria 0 and 2 matched gives 0b101. A matched criterion is
                // not offered to later patterns.
                for(int i = 0, bit = 1; i < numCriteria; i++, bit <<= 1)
                {
                    if((matchedCriteria & bit) != 0) {
                        continue; /* this criterion already done */
                    }

                    // A visible pattern holds an Object[] of alternatives; any one equal to the
                    // criterion matches. Otherwise value is compared directly.
                    if(pat.isVisible) {
                        for(Object p : (Object[])pat.value)
                            if(criteria[i].equals(p)) {
                                matchedCriteria |= bit;
                                continue next_pattern;
                            }
                    }
                    else if(criteria[i].equals(pat.value)) {
                        matchedCriteria |= bit;
                        continue next_pattern;
                    }
                }
                //we're here either after an empty loop-run or if none of
                //the criteria matched the pattern.
                return false;
            }
        }
        else {
            //
            // other key: consider only locked patterns
            next_pattern:
            for(KeyEntry pat : patterns) {
                // When the key differs, patterns that are not locked are ignored and need not
                // match anything.
                if(pat.isLocked) {
                    for(int i = 0, bit = 1; i < numCriteria; i++, bit <<= 1)
                    {
                        if((matchedCriteria & bit) != 0) {
                            continue; /* this criterion already done */
                        }

                        if(pat.isVisible) {
                            for(Object p : (Object[])pat.value)
                                if(criteria[i].equals(p)) {
                                    matchedCriteria |= bit;
                                    continue next_pattern;
                                }
                        }
                        else if(criteria[i].equals(pat.value)) {
                            matchedCriteria |= bit;
                            continue next_pattern;
                        }
                    }
                    //we're here either after an empty loop-run or if none of
                    //the criteria matched the pattern.
                    return false;
                }
            }
        }

        //=== TIER 2: Take into account which criteria are mandatory

        int mandatoryCriteria = (1 << matchAll) - 1;
        // The mask covers the first matchAll criteria. For example, matchAll = 3 gives 0b111.
        // matchAll = 0 gives mask 0, so tier 1 alone decides.
        if((matchedCriteria &= mandatoryCriteria) == mandatoryCriteria) {
            return true;
        }
        return false;
    }


    /**
     * Every criterion must match a pattern; each pattern is used at most once.
     */
    final boolean matchesAny(DsmBinding context, Object[] criteria, int numCriteria)
    {
        // With numCriteria 0 no loop runs and the result is true.
        Object currentKey = context.getKey();
        int matchedCriteria = 0;

        if(this.key.equals(currentKey)) {
            // same key: all patterns are considered

            next_criterion:
            for(int i = numCriteria; --i >= 0;) {
                Object val = criteria[i];

                // Here the bits track patterns, not criteria. bit is shifted before use, so
                // patterns[n] gets 1 << n. patterns.length must stay below 32 for the bits to be
                // distinct.
                for(int n = patterns.length, bit = (1 << n); --n >= 0;) {
                    KeyEntry pat = patterns[n];
                    bit >>>= 1;

                    if((matchedCriteria & bit) != 0) {
                        continue; /* this pattern already matched */
                    }

                    if(pat.isVisible) {
                        for(Object p : (Object[])pat.value)
                            if(val.equals(p)) {
                                matchedCriteria |= bit;
                                continue next_criterion;
                            }
                    }
                    else if(val.equals(pat.value)) {
                        matchedCriteria |= bit;
                        continue next_criterion;
                    }
                }
                //we're here either after an empty loop-run or if none of
                //the patterns matched the criterion.
                return false;
            }
        }
        else {
            //
            // other key: consider only locked patterns

            next_criterion:
            for(int i = numCriteria; --i >= 0;) {
                Object val = criteria[i];

                for(int n = patterns.length, bit = (1 << n); --n >= 0;) {
                    KeyEntry pat = patterns[n];
                    bit >>>= 1;

                    // When the key differs, only locked patterns can absorb a criterion.
                    if(pat.isLocked) {
                        if((matchedCriteria & bit) != 0) {
                            continue; /* this pattern already matched */
                        }

                        if(pat.isVisible) {
                            for(Object p : (Object[])pat.value)
                                if(val.equals(p)) {
                                    matchedCriteria |= bit;
                                    continue next_criterion;
                                }
                        }
                        else if(val.equals(pat.value)) {
                            matchedCriteria |= bit;
                            continue next_criterion;
                        }
                    }
                }
                //we're here either after an empty loop-run or if none of
                //the patterns matched the criterion.
                return false;
            }
        }
        return true;
    }

        
    /**
     * Marks every node reachable from each table entry through next. It stops at null or at a node
     * already visited, so the rings built by resolveNodes end. Entries must not be null.
     */
    static void markVisited(HyperTargetNode[] table) {
        HyperTargetNode t;

        for(int i = table.length; --i >= 0;)
        for(t = table[i]; ; t = t.next)
        {
            t.visited = true;
            if(t.next == null || t.next.visited) {
                break;
            }
        }
    }

    /**
     * Exposes "name" and "file" of GOMHyperTarget objects to queries.
     */
    static void registerProperties(FunctionRegistry f)
    {
        f.declareProperties(FunctionGroups.GENERATOR, GOMHyperTarget.CLASS, new PropertyDef[]{
            new PropertyDef("name", ValueTypes.STRING, new HyperTargetNameHandler()),
            new PropertyDef("file", ValueTypes.STRING, new FileHandler()),
        });

    }

    @Override
    public int compareTo(Object o) {
        HyperTargetNode other = (HyperTargetNode)o;
        HyperTargetNode self = this;

        // Fewer patterns sort first. Lengths are non-negative, so the subtraction cannot overflow.
        return self.patterns.length - other.patterns.length;
    }
}
