/*
 * Base for query properties whose values are QName objects.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.BaseQuery;

public abstract class QNameProperty extends BaseQuery {

    public QNameProperty() {
        super(QName.qNameClass);
    }
}
