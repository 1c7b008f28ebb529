package xyz.sellevia.generator;

/**
 * A template node that the generator runs through a condition: the condition selects the element
 * the node's content is generated for.
 */
public interface Resolver {

    BaseCondition getCondition();
}
