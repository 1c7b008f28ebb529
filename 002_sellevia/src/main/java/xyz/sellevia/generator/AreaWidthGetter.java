/*
 * Query property handler returning an image area's width, passed through MathUtil.wrapInt; a
 * target that is not an ImageAreaRect throws ClassCastException.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.util.MathUtil;

/**
 * Implements ImageAreaRect.@width.
 */
final class AreaWidthGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return MathUtil.wrapInt(((ImageAreaRect) target).getWidth());
  }
}
