/*
 * Checks the FlexQuery language as the library parses and evaluates it: operator precedence and
 * result types, conversions, math, string, logic and collection functions, error messages for bad
 * expressions, properties declared with a handler, the functions offered for a property's type,
 * and functions declared under several names. Each expression is compiled into a query by a new
 * query state and evaluated at once; tests that declare their own properties or functions use a
 * library of their own, so the shared one stays unchanged for the other tests.
 */
package xyz.sellevia.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.expr.functions.string.Concat;

/**
 * Parses and evaluates FlexQuery expressions through the function library, as templates do.
 */
class FlexQueryLibraryTest
{
  private static final FlexQueryLibrary library = new FlexQueryLibrary();

  private static Object eval(String expression) throws Exception
  {
    return eval(library, expression);
  }

  private static Object eval(FlexQueryLibrary lib, String expression) throws Exception
  {
    // Null arguments give a state with no function group and no context, which is enough for
    // expressions that use only library functions and their own variables.
    QueryState qs = lib.createState(null, null);
    return qs.evaluate(qs.createQuery(expression));
  }

  @Test
  void operatorsFollowPrecedenceAndOperandTypes() throws Exception
  {
    assertEquals(7, eval("1 + 2 * 3"));
    assertEquals(9, eval("(1 + 2) * 3"));
    // Dividing two integers yields 3.5, not 3, while 7 % 3 stays the integer 1.
    assertEquals(3.5, eval("7 / 2"));
    assertEquals(1, eval("7 % 3"));
    assertEquals(1.5, eval("7.5 % 2"));
    // + works left to right: "a" + 1 makes "a1" and then "a12", while 1 + 2 is first the number 3
    // and only then becomes "3a".
    assertEquals("a12", eval("\"a\" + 1 + 2"));
    assertEquals("3a", eval("1 + 2 + \"a\""));
    assertEquals(true, eval("2 < 3 && !(1 == 2)"));
    // The assignment declares x, and a sequence joined by semicolons returns the value of its last
    // expression.
    assertEquals(6, eval("x = 3; x * 2"));
  }

  @Test
  void conversionsChangeTheValueType() throws Exception
  {
    assertEquals(43, eval("toInt(\"42\") + 1"));
    assertEquals(5.0, eval("toNumber(\"2.5\") * 2"));
    assertEquals("3", eval("toString(3.0)"));
    assertEquals("1 b 2", eval("toString(Array(1, \"b\", 2.0))"));
    assertEquals(true, eval("toBoolean(\"true\")"));
    assertEquals(new Vector(Arrays.asList(1, 2)), eval("toVector(Array(1, 2))"));
    assertEquals("31.01.2020", eval("format(toDate(\"2020-01-31\"), \"dd.MM.yyyy\")"));
    // a null style means none: the date alone
    assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(eval("toDate(\"2020-01-31\")")),
      eval("format(toDate(\"2020-01-31\"), \"MEDIUM\", null)"));
  }

  @Test
  void mathFunctionsKeepIntegersWhereTheyCan() throws Exception
  {
    assertEquals(3, eval("abs(-3)"));
    assertEquals(2.5, eval("abs(-2.5)"));
    assertEquals(3.5, eval("max(2, 3.5)"));
    assertEquals(1, eval("mod(7, 3)"));
    // round(2.5) goes up to 3, floor(-1.5) goes down to -2 and trunc(-1.5) drops the fraction to
    // -1; hypot and pow give doubles even for integer arguments.
    assertEquals(3, eval("round(2.5)"));
    assertEquals(-2, eval("floor(-1.5)"));
    assertEquals(-1, eval("trunc(-1.5)"));
    assertEquals(5.0, eval("hypot(3, 4)"));
    assertEquals(1024.0, eval("pow(2, 10)"));
  }

  @Test
  void stringFunctions() throws Exception
  {
    assertEquals("007", eval("padLeft(\"7\", 3, \"0\")"));
    assertEquals("ab  ", eval("padRight(\"ab\", 4)"));
    assertEquals("Hello", eval("capitalize(\"hello\")"));
    assertEquals("b", eval("charAt(\"abc\", 1)"));
    // An index past the end gives an empty string rather than an error.
    assertEquals("", eval("charAt(\"abc\", 5)"));
    assertEquals("abc", eval("insert(\"ac\", 1, \"b\")"));
    // %1% and %2% are replaced by the first and second arguments after the pattern; the integer 3
    // is written as text.
    assertEquals("x-3", eval("formatString(\"%1%-%2%\", \"x\", 3)"));
    assertEquals("a12", eval("concat(\"a\", 1, 2.0)"));
    // The result -1 needs case to be ignored, since in plain character order "a" sorts after "B".
    assertEquals(-1, eval("compareStrings(\"a\", \"B\", true)"));
    assertEquals("ABC", eval("toUpperCase(trim(\" abc \"))"));
  }

  @Test
  void logicFunctionsEvaluateOnlyWhatTheyNeed() throws Exception
  {
    assertEquals("yes", eval("if(1 < 2, \"yes\", \"no\")"));
    assertEquals(2.5, eval("if(1 > 2, 1, 2.5)"));
    assertEquals(false, eval("and(true, false, true)"));
    assertEquals(true, eval("or(false, true)"));
    // equals treats the integer 1 and the double 1.0 as the same value.
    assertEquals(true, eval("equals(1, 1.0)"));
    assertEquals(true, eval("compare(\"a\", \"b\") < 0"));
    assertEquals(true, eval("isEmpty(\"\") && isNull(null) && !isEmpty(\"x\")"));
    assertEquals(5, eval("assign(@v, 5)"));
    // The value 3 matches the second case because that case lists an array of values, any one of
    // which matches.
    assertEquals("two", eval("switch(3, SwitchCase[](SwitchCase(1, \"one\"), SwitchCase(Array(2, 3), \"two\")))"));
    // the arguments not needed for the result are never evaluated
    assertEquals(0, eval("m = HashMap(); and(false, isNull(put(m, 1, 2))); "
      + "or(true, isNull(put(m, 1, 2))); if(true, 1, put(m, 1, 2)); size(m)"));
  }

  @Test
  void arrayVectorAndMapFunctions() throws Exception
  {
    assertEquals(3, eval("length(Array(1, 2, 3))"));
    assertEquals(1, eval("indexOf(Array(\"a\", \"b\"), \"b\")"));
    assertEquals(true, eval("containsIgnoreCase(Array(\"a\", \"B\"), \"b\")"));
    assertEquals(9, eval("max(Array(3, 9, 4))"));
    assertEquals(new Vector(Arrays.asList(1, 2, 3)), eval("sort(add(Vector(3, 1), 2))"));
    assertEquals("y", eval("elementAt(Vector(\"x\", \"y\"), 1)"));
    // An index past the end of a vector gives null.
    assertEquals(null, eval("elementAt(Vector(\"x\"), 4)"));
    assertEquals(5, eval("m = HashMap(\"k\", 5); get(m, \"k\")"));
    // put adds a second key beside "a", so the map holds two entries.
    assertEquals(2, eval("m = HashMap(\"a\", 1); put(m, \"b\", 2); size(m)"));
  }

  @Test
  void wrongExpressionsAreReported()
  {
    FlexQueryException unknown = assertThrows(FlexQueryException.class, () -> eval("noSuchFunction(1)"));
    assertTrue(unknown.getMessage().contains("Unknown function 'noSuchFunction'"));
    FlexQueryException wrongArgs = assertThrows(FlexQueryException.class, () -> eval("abs(\"x\")"));
    assertTrue(wrongArgs.getMessage().contains("Cannot match parameters of function 'abs'"));
    assertThrows(FlexQueryException.class, () -> eval("1 +"));
    // Adding a boolean to a number is rejected, while adding numbers to a string succeeds above.
    assertThrows(FlexQueryException.class, () -> eval("1 + 2 + true"));
  }

  @Test
  void declaredPropertiesGoThroughTheirHandler() throws Exception
  {
    FlexQueryLibrary lib = new FlexQueryLibrary();
    // One handler serves both properties: reading gives the map's size, and assigning stores the
    // value under "n" followed by the value.
    PropertyHandler count = new PropertyHandler()
    {
      @Override
      public Object compute(QueryState state, Object target)
      {
        return ((Map)target).size();
      }

      @Override
      public void assign(Object target, Object value)
      {
        ((Map)target).put("n" + value, value);
      }
    };
    lib.declareProperties(null, ValueTypes.MAP, new PropertyDef[] {
      new PropertyDef("count", ValueTypes.INTEGER, 0x10, count),
      new PropertyDef("size", ValueTypes.INTEGER, count)
    });
    // The map holds one entry, so count reads 1.
    assertEquals(1, eval(lib, "m = HashMap(\"a\", 1); m.count"));
    // Assigning 7 through the writable property calls assign, which stores 7 under the key "n7";
    // get then reads it back.
    assertEquals(7, eval(lib, "m = HashMap(); m.count = 7; get(m, \"n7\")"));
    // without flag 0x10 a property is read-only
    assertThrows(FlexQueryException.class, () -> eval(lib, "m = HashMap(); m.size = 7"));
  }

  @Test
  void functionsListedForAPropertyTypeIncludeThoseTakingAWiderType(@TempDir Path dir) throws Exception
  {
    FlexQueryLibrary lib = new FlexQueryLibrary();
    Path defs = dir.resolve("flexquery.properties");
    // The definitions file lists toString as a method for Integer values.
    Files.writeString(defs, "type.java.lang.Integer.methods=toString\n");
    lib.loadDefinitions(defs.toUri().toURL(), null);
    lib.declareProperties(null, ValueTypes.MAP, new PropertyDef[] {
      new PropertyDef("count", ValueTypes.INTEGER, null) });
    // The property is listed with the library's context classes as the request, and the same
    // classes select its functions below.
    Class[] request = FlexQueryLibrary.contextClasses;
    PropertyInfo count = (PropertyInfo) lib.listProperties(ValueTypes.MAP, request, false).get(0);
    // toString takes any object, so it operates on an integer property
    assertTrue(lib.findPropertyFunctions(count, request).stream()
      .anyMatch(sig -> ((FunctionSignature) sig).getName().equals("toString")));
  }

  @Test
  void everyArgumentSetIsDeclaredForEveryName() throws Exception
  {
    FlexQueryLibrary lib = new FlexQueryLibrary();
    ArgDef s = new ArgDef("s", ValueTypes.STRING);
    // Both names get all three argument lists, so glue takes one, two or three strings and Concat
    // joins them; the int array is as long as the names array in both calls.
    lib.declareFunctionSets(new String[] { "join", "glue" }, new ArgDef[][] { { s }, { s, s }, { s, s, s } },
      new int[2], null, new Concat());
    // A later declaration under another name leaves glue in place, as the next line shows.
    lib.declareFunctionSets(new String[] { "one" }, new ArgDef[][] { { s } }, new int[1], null, new Concat());
    assertEquals("abc", eval(lib, "glue(\"a\", \"b\", \"c\")"));
    assertEquals("a", eval(lib, "one(\"a\")"));
  }
}
