/*
 * Base for string queries, keeping the BaseFlexQuery defaults and leaving evaluate abstract.
 */
package xyz.sellevia.api.flexquery;

public abstract class StringQuery extends BaseFlexQuery {

}
