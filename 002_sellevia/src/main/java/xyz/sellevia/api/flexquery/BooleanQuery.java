package xyz.sellevia.api.flexquery;

/**
 * Inherits isConstant() returning false unless a subclass overrides it.
 */
public abstract class BooleanQuery extends BaseFlexQuery {

}
