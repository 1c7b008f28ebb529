/*
 * Builds the tree of documentation categories that groups function signatures. Each node is keyed
 * by a dotted path and loads its title and docs through ItemBase.updateTypes, which calls
 * loadDocs. populate walks a shared HierarchicalNameMap from this node down, reusing nodes already
 * in the index or creating new ones. It passes each full title on to the children and sorts items
 * and subcategories by title. getCategory looks nodes up in that same index, so it relies on
 * populate having run.
 */
package xyz.sellevia.expr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.util.HierarchicalNameMap;

public final class CategoryNode
        extends
        ItemBase
        implements
        Comparable {

    private String title;

    /**
     * The titles of the parent categories and of this one,
     * separated by ' | '.
     */
    private String fullTitle = null;

    /**
     * The full dotted key; empty for the root category.
     */
    private String path;

    private List items = new ArrayList();

    private List subCategories = new ArrayList();

    private HierarchicalNameMap categoryIndex;

    /**
     * The node's name is the last segment of the key, so "tools.text" gives "text". updateTypes
     * triggers loadDocs, which reads path, so path is assigned first.
     */
    CategoryNode(FlexQueryLibrary qeLibrary, String fullKey, Class[] contextTypes) {
        // a chain of category keys separated by '.'
        super(qeLibrary, (fullKey.length() > 0)
                ? fullKey.substring(fullKey.lastIndexOf('.') + 1)
                : fullKey, contextTypes);

        path = fullKey;
        updateTypes(contextTypes);
    }

    protected final void loadDocs(List docMaps) {
        // The root has no documentation key, so its title and fullTitle stay null.
        if (path.length() == 0) {
            return;
        }

        HashMap<String, Object> infoMap;
        String prefix = "category." + path, titleKey = prefix + ".title";

        // Scans from the end of the list, so the last map that defines the title wins and supplies
        // the doc info.
        for (int i = docMaps.size(); --i >= 0; ) {
            infoMap = (HashMap<String, Object>)docMaps.get(i);
            if (infoMap.containsKey(titleKey)) {
                title = (String)infoMap.get(titleKey);
                loadDocInfo(infoMap, prefix);
                break;
            }
        }

        if (title == null) {
            title = super.name;
        }
        fullTitle = title;
    }

    public final String getTitle() {
        return title;
    }

    public final String getFullTitle() {
        return fullTitle;
    }

    final void addItem(FunctionSignature item) {
        items.add(item);
    }

    public final List getItems() {
        return items;
    }

    /**
     * Recursive and depth-first; it stores the index used later by getCategory.
     */
    final void populate(HierarchicalNameMap categoriesIndex, Class[] contextTypes) {
        this.categoryIndex = categoriesIndex;

        StringBuffer nameBuffer = new StringBuffer();

        if (path.length() > 0) {
            nameBuffer.append(path).append('.');
        }
        int length = nameBuffer.length();

        List children = categoriesIndex.listChildNames(path);
        String itemKey, topicKey;
        CategoryNode categoryNode;

        for (Iterator<String> it = children.iterator(); it.hasNext(); ) {
            itemKey = it.next();
            nameBuffer.setLength(length);

            topicKey = nameBuffer.append(itemKey).toString();
            categoryNode = (CategoryNode)categoriesIndex.get(topicKey);

            if (categoryNode == null) {
                // A child key with no node in the index gets a fresh node built with this node's
                // owner and context types.
                categoryNode = new CategoryNode(owner, topicKey, contextTypes);
            }

            // Under the root, fullTitle is null, so a top-level child keeps its own title. Deeper
            // down, "Alpha" then "Beta" gives "Alpha | Beta". It is set before the recursive call
            // so grandchildren extend it.
            if (fullTitle != null) {
                categoryNode.fullTitle = fullTitle + " | " + categoryNode.title;
            }
            categoryNode.populate(categoriesIndex, contextTypes);

            subCategories.add(categoryNode);
        }

        // Items sort by their own ordering; subcategories sort through compareTo below.
        Collections.sort(items);
        Collections.sort(subCategories);
    }

    public final List getSubCategories() {
        return subCategories;
    }

    /**
     * Returns the category referred to by specified key
     * or null if not found. The key should be a path
     * composed of parent ids where each id is separated
     * by a dot, for example, 'root.parent1.parent2.selectedId'.
     */
    public final CategoryNode getCategory(String fullName) {
        return (CategoryNode)categoryIndex.get(fullName);
    }

    public final int compareTo(Object o) {
        // Orders categories by title, ignoring case, so "beta" sorts before "Gamma".
        return title.compareToIgnoreCase(((CategoryNode)o).title);
    }
}
