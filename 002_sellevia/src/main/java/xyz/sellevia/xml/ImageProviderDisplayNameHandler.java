/*
 * Yields an XMLImageProvider's getName result as its display name, or null when no provider is
 * given.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ImageProviderDisplayNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {
        return (root != null) ? ((XMLImageProvider) root).getName() : null;
    }
}
