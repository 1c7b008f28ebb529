/*
 * Class constants naming the value types queries declare and return; BaseQuery and PropertyHandler
 * implement this interface so subclasses can use the short names, as BooleanFunction does with
 * super(BOOLEAN).
 */
package xyz.sellevia.api.flexquery;

import java.util.Date;
import java.util.Enumeration;

import xyz.sellevia.api.util.Binary;

/**
 * Possible FlexQuery Value Types.
 */
public interface ValueTypes {

  public static final Class VOID = java.lang.Void.class;

  public static final Class STRING = String.class;

  /**
   * BaseQuery.evaluateIntArg casts an argument to Number and takes intValue, so any Number, not
   * only Integer, works there.
   */
  public static final Class NUMBER = Number.class;
  public static final Class INTEGER = Integer.class;

  public static final Class BOOLEAN = Boolean.class;

  public static final Class COLOR = java.awt.Color.class;

  public static final Class DATE = Date.class;

  public static final Class BINARY = Binary.class;

  public static final Class OBJECT = Object.class;

  public static final Class VECTOR = java.util.Vector.class;

  public static final Class LIST = java.util.List.class;
  public static final Class MAP = java.util.Map.class;


  public static final Class ENUMERATION = Enumeration.class;

  public static final Class COMPARABLE = Comparable.class;

  public static final Class FLEX_QUERY = FlexQuery.class;

  public static final Class FLEX_VAR = FlexVar.class;
  public static final Class ARGUMENT_LIST = ArgumentList.class;

  public static final Class OBJECT_ARRAY = Object[].class;

  public static final Class STRING_ARRAY = String[].class;

  /**
   * BooleanQuery and StringQuery are BaseFlexQuery subclasses, distinct from BooleanFunction and
   * StringFunction, which extend BaseQuery.
   */
  public static final Class BOOLEAN_QUERY = BooleanQuery.class;


  public static final Class STRING_QUERY = StringQuery.class;

}
