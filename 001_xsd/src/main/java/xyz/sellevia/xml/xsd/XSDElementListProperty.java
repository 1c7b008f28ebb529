/*
 * Query property that returns the items list of an XSDElement.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class XSDElementListProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDElement e = (XSDElement)node;
        // Creates and stores an empty Vector on first read, so the result is never null and
        // repeated reads return the same list.
        if (e.items == null) {
            e.items = new Vector<>();
        }
        return e.items;
    }
}
