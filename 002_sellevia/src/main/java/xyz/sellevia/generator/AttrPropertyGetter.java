/*
 * Answers one GOMAttribute property per instance: the kind fixed at construction picks which
 * accessor compute calls on the target. The value, values and fullValue kinds pass the query's
 * current context, cast to GOMContext, so that the attribute can compute its value there.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GeneratorException;

/**
 * Implements the GOMAttribute properties that AttrValue registers; the kind picks the property.
 * Values are computed in the context of the query.
 */
final class AttrPropertyGetter extends PropertyHandler {

  /**
   * These are the constructor's kind values; any kind outside 0 to 6 falls to the default branch,
   * which returns the DSM attribute.
   */
  static final int NAME = 0;
  static final int DISPLAY_NAME = 1;
  static final int VALUE_TYPE = 2;
  static final int PHYSICAL_TYPE = 3;
  static final int VALUE = 4;
  static final int VALUES = 5;
  static final int FULL_VALUE = 6;
  static final int DSM_ATTR = 7;

  private final int kind;

  AttrPropertyGetter(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object compute(QueryState query, Object target)
    throws DSMException, GeneratorException {
    GOMAttribute attr = (GOMAttribute) target;
    switch (kind) {
      case NAME:
        return attr.getName();
      case DISPLAY_NAME:
        return attr.getDisplayName();
      case VALUE_TYPE:
        // The numeric value type indexes SchemaTypes.TYPE_NAMES, which gives its name as a string.
        return SchemaTypes.TYPE_NAMES[attr.getValueType()];
      case PHYSICAL_TYPE:
        return attr.getPhysicalType();
      case VALUE:
        return attr.getValue((GOMContext) query.currentContext());
      case VALUES:
        return attr.getValues((GOMContext) query.currentContext());
      case FULL_VALUE:
        return attr.getFullValue((GOMContext) query.currentContext());
      default:
        return attr.getDSMAttr();
    }
  }
}
