/*
 * Shared base for library items, such as categories, that carry a name, the context types they
 * apply to, and lazily loaded documentation. acceptsArgs matches argument classes against those
 * types, and mergeParamTypes widens them. updateTypes reloads documentation through the subclass's
 * loadDocs whenever a different types array is passed. getDoc and getDocUrls call it first, so the
 * doc fields reflect the most recent types array.
 */
package xyz.sellevia.expr;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public abstract class ItemBase {

    protected FlexQueryLibrary owner;

    protected String name;

    /**
     * The context types this item applies to; extended by
     * mergeParamTypes() with types not already covered.
     */
    private Class[] paramTypes;

    ItemBase(FlexQueryLibrary qeLibrary, String name, Class[] contextTypes) {
        this.owner = qeLibrary;
        this.name = name;

        // A null or empty array falls back to the library-wide FlexQueryLibrary.contextClasses.
        paramTypes = (contextTypes != null && contextTypes.length > 0)
                ? contextTypes : FlexQueryLibrary.contextClasses;
    }

    public String getName() {
        return name;
    }

    /**
     * Equal only when names match and the type arrays hold the same classes by identity, in the
     * same order.
     */
    public boolean equals(Object o) {
        ItemBase other = (ItemBase)o;
        if (!name.equals(other.name)) {
            return false;
        }

        if (paramTypes.length != other.paramTypes.length) {
            return false;
        }

        for (int i = paramTypes.length; --i >= 0; ) {
            if (paramTypes[i] != other.paramTypes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when each declared type is a supertype of at least one given class. For example,
     * {Number} against {Integer, String} matches through Integer.
     */
    public final boolean acceptsArgs(Class[] paramClasses) {
        int matchCount = 0;
        Class paramClass;

        for (int i = paramTypes.length; --i >= 0; ) {
            paramClass = paramTypes[i];
            for (int j = paramClasses.length; --j >= 0; ) {
                if (paramClass.isAssignableFrom(paramClasses[j])) {
                    ++matchCount;
                    break;
                }
            }
        }

        return (paramTypes.length == matchCount);
    }

    /**
     * Keeps the longer array and appends each type of the shorter one that no type in the longer
     * one covers. For example, current {Integer} with {Number, String} gives {Number, String},
     * while current {Number} with {String, Integer} gives {String, Integer, Number}.
     */
    final void mergeParamTypes(Class[] contextTypes) {
        Class[] extended,
                shorter = (contextTypes.length <= paramTypes.length)
                ? contextTypes : paramTypes,
                longer = (shorter == contextTypes)
                ? paramTypes : contextTypes;
        List addedTypes = null;
        Class otherClass;

        outer:
        for (int i = shorter.length; --i >= 0; ) {
            otherClass = shorter[i];
            for (int j = longer.length; --j >= 0; ) {
                if (longer[j].isAssignableFrom(otherClass)) {
                    continue outer;
                }
            }
            if (addedTypes == null) {
                addedTypes = new ArrayList();
            }
            addedTypes.add(otherClass);
        }

        if (addedTypes != null) {
            paramTypes = new Class[
                    longer.length + addedTypes.size()];

            int i = paramTypes.length;
            for (int j = addedTypes.size(); --j >= 0; ) {
                paramTypes[--i] = (Class)addedTypes.get(j);
            }
            // Longer-array types fill the front in their original order; added types occupy the
            // tail.
            for (int j = longer.length; --j >= 0; ) {
                paramTypes[--i] = longer[j];
            }
        }
        else {
            // With nothing added, the longer array itself becomes paramTypes, with no copy made.
            paramTypes = longer;
        }
    }

    /**************************************************************************/
    /* documents support */

    private Class[] cachedTypes = null;

    /**
     * Replaced only when a doc map supplies a "<prefix>.doc.url" entry.
     */
    private URL[] docUrls = null;

    private String doc = null;

    final void updateTypes(Class[] types) {
        // Compared by reference, so an equal but distinct array still triggers a reload.
        if (cachedTypes != types) {
            loadDocs(owner.collectDocMaps(types));
            cachedTypes = types;
        }
    }

    protected abstract void loadDocs(List docMaps);

    protected final void loadDocInfo(
            HashMap<String, Object> resources, String prefix) {

        URL[] urls;
        String docPath = prefix + ".doc.url", docText;

        // Missing keys leave earlier values in place, so a later load can keep links from a
        // previous one.
        if ((urls = (URL[])resources.get(docPath)) != null) {
            docUrls = urls;
        }

        if ((docText = (String)resources.get(prefix + ".doc")) != null) {
            doc = docText;
        }
    }

    public URL[] getDocUrls(Class[] types) {
        updateTypes(types);
        return docUrls;
    }

    /**
     * Returns the documentation text, followed by the
     * documentation links when there are any.
     */
    public String getDoc(Class[] types) {
        updateTypes(types);
        String out;

        // With links, the text, when present, is followed by paragraphs built from the URLs;
        // without links, a missing text yields an empty string.
        if (docUrls != null) {
            StringBuffer buffer = new StringBuffer();
            if (doc != null) {
                buffer.append(doc);
            }
            out = PathUrlUtil.appendDocsParagraphs(
                    buffer, docUrls).toString();
        }
        else {
            out = (doc != null) ? doc : StringUtil.EMPTY;
        }

        return out;
    }
}
