package xyz.sellevia.core.generator;

/**
 * Request classes of the element map and custom element functions; see {@link FunctionGroups}.
 */
public interface FunctionCategories {

  public static final Class[] DEFAULT = FunctionGroups.GENERATOR;
}
