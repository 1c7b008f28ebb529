package xyz.sellevia.query.params;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.ValueTypes;

/**
 * Descriptors of function parameters. The parameter names appear in error reports
 * about function calls.
 */
public interface FunctionParams extends ValueTypes
{
  /**
   * Parameter descriptor for the parameter specified as <i>s</i>.
   */
  public static final ArgDef sParam = new ArgDef("s", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>str</i>.
   */
  public static final ArgDef strParam = new ArgDef("str", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>strings</i>.
   */
  public static final ArgDef stringsParam = new ArgDef("strings", OBJECT_ARRAY);

  /**
   * Parameter descriptor for the parameter specified as <i>strings</i>.
   */
  public static final ArgDef stringsValuesParam = new ArgDef("strings", VECTOR);

  /**
   * Parameter descriptor for the parameter specified as <i>search</i>.
   */
  public static final ArgDef searchParam = new ArgDef("search", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>text</i>.
   */
  public static final ArgDef textParam = new ArgDef("text", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>spec</i>.
   */
  public static final ArgDef specParam = new ArgDef("spec", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>expr</i>.
   */
  public static final ArgDef exprParam = new ArgDef("expr", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>separator</i>.
   */
  public static final ArgDef separatorParam = new ArgDef("separator", STRING);

  /**
   * Parameter descriptor for the parameter specified as <i>separators</i>.
   */
  public static final ArgDef separatorsParam = new ArgDef("separators", OBJECT_ARRAY);

  /**
   * Parameter descriptor for the parameter specified as <i>trim</i>.
   */
  public static final ArgDef trimParam = new ArgDef("trim", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>trimLeft</i>.
   */
  public static final ArgDef trimLeftParam = new ArgDef("trimLeft", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>trimRight</i>.
   */
  public static final ArgDef trimRightParam = new ArgDef("trimRight", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>trimSpaces</i>.
   */
  public static final ArgDef trimSpacesParam = new ArgDef("trimSpaces", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>left</i>.
   */
  public static final ArgDef leftParam = new ArgDef("left", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>right</i>.
   */
  public static final ArgDef rightParam = new ArgDef("right", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>unique</i>.
   */
  public static final ArgDef uniqueParam = new ArgDef("unique", BOOLEAN);

  /**
   * Parameter descriptor for the parameter specified as <i>num</i>.
   */
  public static final ArgDef numParam = new ArgDef("num", INTEGER);

  /**
   * Parameter descriptor for the parameter specified as <i>index</i>.
   */
  public static final ArgDef indexParam = new ArgDef("index", INTEGER);

  /**
   * Parameter descriptor for the parameter specified as <i>fromIndex</i>.
   */
  public static final ArgDef fromIndexParam = new ArgDef("fromIndex", INTEGER);

  /**
   * Parameter descriptor for the parameter specified as <i>toIndex</i>.
   */
  public static final ArgDef toIndexParam = new ArgDef("toIndex", INTEGER);

  /**
   * Parameter descriptor for the parameter specified as <i>stepVar</i>.
   */
  public static final ArgDef stepVarParam = new ArgDef("stepVar", FLEX_VAR);

  /**
   * Parameter descriptor for the parameter specified as <i>elementVar</i>.
   */
  public static final ArgDef elementVarParam = new ArgDef("elementVar", FLEX_VAR);

  /**
   * Parameter descriptor for the parameter specified as <i>query</i>.
   */
  public static final ArgDef queryParam = new ArgDef("query", BOOLEAN_QUERY);

  /**
   * Parameter descriptor for the parameter specified as <i>stepQuery</i>.
   */
  public static final ArgDef stepQueryParam = new ArgDef("stepQuery", FLEX_QUERY);

  /**
   * Parameter descriptor for the parameter specified as <i>var</i>.
   */
  public static final ArgDef varParam = new ArgDef("var", FLEX_VAR);

  /**
   * Parameter descriptor for the parameter specified as <i>acceptQuery</i>.
   */
  public static final ArgDef acceptQueryParam = new ArgDef("acceptQuery", BOOLEAN_QUERY);

  /**
   * Parameter descriptor for the parameter specified as <i>newElementQuery</i>.
   */
  public static final ArgDef newElementQueryParam = new ArgDef("newElementQuery", FLEX_QUERY);

  /**
   * Parameter descriptor for the parameter specified as <i>elementsQuery</i>.
   */
  public static final ArgDef elementsQueryParam = new ArgDef("elementsQuery", FLEX_QUERY);

  /**
   * Parameter descriptor for the parameter specified as <i>a</i>.
   */
  public static final ArgDef aParam = new ArgDef("a", OBJECT_ARRAY);

  /**
   * Parameter descriptor for the parameter specified as <i>v</i>.
   */
  public static final ArgDef vParam = new ArgDef("v", VECTOR);

  /**
   * Parameter descriptor for the parameter specified as <i>e</i>.
   */
  public static final ArgDef eParam = createEParam();

  /**
   * Supplies eParam. It runs once, during interface initialization, in field declaration order
   * between vParam and elemParam.
   */
  private static ArgDef createEParam()
  {
    //  This descriptor is created but not kept
    new ArgDef("m", MAP);
    // Only this descriptor, named e and typed ENUMERATION, is returned. Its name is the one that
    // error reports about the call show.
    return new ArgDef("e", ENUMERATION);
  }

  /**
   * Parameter descriptor for the parameter specified as <i>elem</i>.
   */
  public static final ArgDef elemParam = new ArgDef("elem", OBJECT);

  /**
   * Parameter descriptor for the parameter specified as <i>element</i>.
   */
  public static final ArgDef elementParam = new ArgDef("element", OBJECT);

  /**
   * Parameter descriptor for the parameter specified as <i>elements</i>.
   */
  public static final ArgDef elementsParam = new ArgDef("elements", OBJECT, 4);

  /**
   * Parameter descriptor for the parameter specified as <i>o</i>.
   */
  public static final ArgDef oParam = new ArgDef("o", OBJECT);

  /**
   * Parameter descriptor for the parameter specified as <i>o1</i>.
   */
  public static final ArgDef o1Param = new ArgDef("o1", OBJECT);

  /**
   * Parameter descriptor for the parameter specified as <i>o2</i>.
   */
  public static final ArgDef o2Param = new ArgDef("o2", OBJECT);

  /**
   * Parameter descriptor for the parameter specified as <i>obj</i>.
   */
  public static final ArgDef objParam = new ArgDef("obj", OBJECT);

  /**
   * Parameter descriptor for the parameter specified as <i>pattern</i>.
   */
  public static final ArgDef patternParam = createPatternParam();

  /**
   * Supplies patternParam during interface initialization, after objParam and before
   * dateStyleParam.
   */
  private static ArgDef createPatternParam()
  {
    //  These descriptors are created but not kept
    new ArgDef("key", OBJECT);
    new ArgDef("value", OBJECT);
    // patternParam is a STRING parameter named pattern. The key and value descriptors above leave
    // no reference behind.
    return new ArgDef("pattern", STRING);
  }

  /**
   * Parameter descriptor for the reference to date style, specified as <i>dateStyle</i>.
   */
  public static final ArgDef dateStyleParam = new ArgDef("dateStyle", STRING);

  /**
   * Parameter descriptor for the reference to time style, specified as <i>timeStyle</i>.
   */
  public static final ArgDef timeStyleParam = new ArgDef("timeStyle", STRING);

}
