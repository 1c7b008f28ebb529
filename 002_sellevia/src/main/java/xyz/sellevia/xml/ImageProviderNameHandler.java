/*
 * Yields the value of the Name annotation on the provider's class, as read by
 * XMLImageProvider.getProviderName.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ImageProviderNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {
        return XMLImageProvider.getProviderName((XMLImageProvider) root);
    }
}
