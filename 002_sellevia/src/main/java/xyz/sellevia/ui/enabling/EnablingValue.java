package xyz.sellevia.ui.enabling;

/**
 * Holds the stored settings of an enabling condition.
 */
public final class EnablingValue {

    /**
     * Enabling expression.
     */
    String expression;

    /**
     * Element's <i>Disabled</i> property.
     */
    boolean disabled;
}
