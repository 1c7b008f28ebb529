/*
 * Yields the fully qualified Java class name of an XMLImageProvider, or null when no provider is
 * given.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ImageProviderClassHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {
        return (root != null) ? ((XMLImageProvider) root).getClass().getName() : null;
    }
}
