/*
 * Yields the image provider of a DSM's type, returning null for a null root instead of
 * dereferencing it.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DSMImageProviderHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {
        return (root != null) ? ((DSM) root).getType().getImageProvider() : null;
    }
}
