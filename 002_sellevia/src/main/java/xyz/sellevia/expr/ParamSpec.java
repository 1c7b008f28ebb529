/*
 * Holds a parameter's name, slot index and type. When built from a variable, the type is the
 * runtime class of its current value, or OBJECT when that value is null.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.ValueTypes;

final class ParamSpec
{
  String     name;
  int        index;
  Class      type;

  ParamSpec(String name, int index)
  {
    this.name = name;
    this.index = index;
    this.type = ValueTypes.OBJECT;
  }

  ParamSpec(VariableValue var, int index)
  {
    this.name = var.name;
    this.index = index;
    type = var.value != null ? var.value.getClass() : ValueTypes.OBJECT;
  }
}
