/*
 * Yields an XMLImageProvider's getDescription result as its version, or null when no provider is
 * given.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ImageProviderVersionHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {
        return (root != null) ? ((XMLImageProvider) root).getDescription() : null;
    }
}
