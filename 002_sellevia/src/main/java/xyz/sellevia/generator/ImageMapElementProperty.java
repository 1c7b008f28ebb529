package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMImageMapArea;

/**
 * Implements GOMContext.@imageMapElement: the element referenced by the context's image map area,
 * or null outside an image map area.
 */
final class ImageMapElementProperty extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    GOMImageMapArea area = ((GOMContext) target).getImageMapArea();
    return (area != null) ? area.getElement() : null;
  }
}
