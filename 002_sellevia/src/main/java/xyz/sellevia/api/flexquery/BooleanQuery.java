package xyz.sellevia.api.flexquery;

/**
 * Inherits matches() returning false unless a subclass overrides it.
 */
public abstract class BooleanQuery extends BaseFlexQuery {

}
