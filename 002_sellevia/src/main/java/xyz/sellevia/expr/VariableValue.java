/*
 * Holds a named, optionally typed variable value that FlexVar.set writes to, with a default used
 * in place of null.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

final class VariableValue implements FlexVar
{
  String     name;
  Object     value;
  Class      type;
  Object     defaultValue;

  /**
   * defaultValue is not reset here.
   */
  final void clear()
  {
    this.name = null;
    this.value = null;
    this.type = null;
  }

  //****************** interface FlexVar ******************

  @Override
  public final void set(Object value)
  throws FlexQueryException
  {
    // With no type, any value, null included, is stored as given. With a type, a null takes
    // defaultValue when one is set, and a value of another class is rejected.
    if (type != null)
    {
      if (value == null)
      {
        if (defaultValue != null)
          value = defaultValue;
      }
      else if (!type.isInstance(value))
      {
        throw new FlexQueryException(StringUtil.format(
          "Variable '%1%' is assigned with the value of wrong type.\n" +
          "Expected type:  %2%\nFound type:  %3%",
          name, TypeUtil.typeName(type), MathUtil.className(value.getClass(), true)));
      }
    }
    this.value = value;
  }
}
