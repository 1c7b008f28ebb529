/*
 * Runs the generator's item functions (counting, filtering, finding, sorting, collecting and
 * converting arrays) by parsing each expression text with a function library and evaluating it, so
 * each result is checked as a template would get it. The library is built and filled once per
 * class, and each evaluation then uses a new query state in the generator function group.
 */
package xyz.sellevia.core.generator.functions.collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.expr.FlexQueryLibrary;
import xyz.sellevia.generator.GomRegistrar;

/**
 * The item functions the generator registers, evaluated through the function library as templates
 * evaluate them.
 */
class ItemsFunctionsTest
{
  private static final FlexQueryLibrary library = new FlexQueryLibrary();

  static
  {
    // Registration runs once when the class loads, before any test calls eval; without it the item
    // functions would be unknown to the library.
    GomRegistrar.registerFunctions(library);
  }

  private static Object eval(String expression) throws Exception
  {
    // A new state for every expression, so a variable such as x declared in one expression never
    // carries into the next.
    QueryState qs = library.createState(FunctionGroups.GENERATOR, null);
    return qs.evaluate(qs.createQuery(expression));
  }

  @Test
  void theAcceptQueryIsTestedWithTheVariableSetToEachItem() throws Exception
  {
    assertEquals(3, eval("countItems(Array(3, 1, 2))"));
    // The variable x takes each item in turn and the query keeps those above 1: of 3, 1, 2 that is
    // 3 and 2, so the count is 2.
    assertEquals(2, eval("countItems(Array(3, 1, 2), @(Integer)x, BooleanQuery(x > 1))"));
    assertArrayEquals(new Object[] { 3, 2 },
      (Object[]) eval("filterItems(Array(3, 1, 2), @(Integer)x, BooleanQuery(x > 1))"));
    // findItem answers with the index of the first match, here 1 for "b", and -1 when nothing
    // matches.
    assertEquals(1, eval("findItem(Array(\"a\", \"b\"), @s, BooleanQuery(s == \"b\"))"));
    assertEquals(-1, eval("findItem(Array(\"a\", \"b\"), @s, BooleanQuery(s == \"c\"))"));
    assertEquals(2, eval("lastItem(Array(3, 1, 2), @(Integer)x, BooleanQuery(x > 1))"));
    // No item exceeds 5, so firstItem gives null rather than an item.
    assertNull(eval("firstItem(Array(3, 1, 2), @(Integer)x, BooleanQuery(x > 5))"));
  }

  @Test
  void convertToEnumWithoutAFilterKeepsEveryItem() throws Exception
  {
    assertEquals(3, eval("count(convertToEnum(Array(3, 1, 2), null, null))"));
    assertEquals(2, eval("count(convertToEnum(toVector(Array(3, 1)), null, null))"));
  }

  @Test
  void sortItemsOrdersNumbersByValueAndTextIgnoringCase() throws Exception
  {
    // 2.5 comes before 9 and 10, so numbers compare by value and not as text, where "10" would
    // come first.
    assertArrayEquals(new Object[] { 2.5, 9, 10 }, (Object[]) eval("sortItems(Array(10, 9, 2.5))"));
    assertArrayEquals(new Object[] { "A", "b", "c" },
      (Object[]) eval("sortItems(Array(\"b\", \"A\", \"c\"))"));
    // by the computed value; equal values keep their order
    assertArrayEquals(new Object[] { "bb", "cc", "a" },
      (Object[]) eval("sortItems(Array(\"a\", \"bb\", \"cc\"), @(String)s, FlexQuery(-length(s)))"));
  }

  @Test
  void collectItemsDropsNullValuesAndFlattensArrays() throws Exception
  {
    // Trace: 1 and 2 each yield a two-item array that is flattened into the result, and 3 yields
    // null, which is dropped.
    assertArrayEquals(new Object[] { 1, 1, 2, 2 },
      (Object[]) eval("collectItems(Array(1, 2, 3), @(Integer)x, FlexQuery(if(x < 3, Array(x, x), null)))"));
  }
}
