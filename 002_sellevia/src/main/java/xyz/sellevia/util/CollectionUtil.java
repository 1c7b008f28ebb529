package xyz.sellevia.util;

import java.util.Collection;

/**
 * Helpers of collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Whether the collection is null or has no elements.
     */
    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }
}
