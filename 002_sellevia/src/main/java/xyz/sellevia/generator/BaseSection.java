package xyz.sellevia.generator;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A scope holding named variables (the setVar/getVar functions of templates):
 * the generator context, a stock section call and the render context of a run.
 */
public abstract class BaseSection {

    /**
     * The variables of this scope by name, kept in name order for traceVars.
     */
    private final TreeMap vars = new TreeMap();

    public final Object getVar(String name) {
        return vars.get(name);
    }

    public final void setVar(String name, Object value) {
        vars.put(name, value);
    }

    public final boolean hasVar(String name) {
        return vars.containsKey(name);
    }

    /**
     * Returns true when the variable existed.
     */
    public final boolean removeVar(String name) {
        if (!vars.containsKey(name))
            return false;
        vars.remove(name);
        return true;
    }

    /**
     * Removes the variables whose names start with the prefix (all of them when the prefix is
     * null or empty) and returns how many were removed.
     */
    public final int removeVars(String prefix) {
        int count = 0;
        for (Iterator it = vars.keySet().iterator(); it.hasNext(); ) {
            String name = (String)it.next();
            if (prefix == null || name.startsWith(prefix)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * Lists the variables whose names start with the prefix, one "name = value" line each.
     */
    public final String traceVars(String prefix) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = vars.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            String name = (String)e.getKey();
            if (prefix == null || name.startsWith(prefix)) {
                sb.append(name).append(" = ").append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Drops every variable of this scope.
     */
    protected final void resetSection() {
        vars.clear();
    }
}
