package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMElement.@hasImage: whether the image provider of the document can provide an image
 * of the element for the generator of the query's context.
 */
final class ElementHasImageGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((GenElement) target).hasImageFor(((GeneratorContext) query.currentContext()).output)
      ? Boolean.TRUE : Boolean.FALSE;
  }
}
