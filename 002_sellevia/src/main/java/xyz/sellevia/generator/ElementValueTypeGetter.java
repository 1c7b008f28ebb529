package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;

/**
 * Implements GOMElement.@valueType: the name of the element's value type code.
 */
final class ElementValueTypeGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return SchemaTypes.TYPE_NAMES[((GOMElement) target).getValueType()];
  }
}
