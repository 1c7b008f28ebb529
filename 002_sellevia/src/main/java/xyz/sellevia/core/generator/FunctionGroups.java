package xyz.sellevia.core.generator;

import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.template.TemplateParamContext;

/**
 * Request classes under which the functions and properties of the generator object model are
 * declared. A declaration is usable only in a query whose context is an instance of every class
 * listed.
 */
public interface FunctionGroups {

  /**
   * Functions that read the generator context (the current element, the document, the engine).
   */
  public static final Class[] GENERATOR = { GOMContext.CLASS };

  /**
   * Attribute and link functions; they read the current element of the generator context too.
   */
  public static final Class[] GENERAL = GENERATOR;

  /**
   * Stock section calls, made from a generator context.
   */
  public static final Class[] STOCK_SECTIONS = GENERATOR;

  /**
   * Template parameter functions, usable wherever template parameters are evaluated (a generator
   * context is also a template parameter context).
   */
  public static final Class[] TEMPLATE_PARAMS = { TemplateParamContext.contextClass };
}
