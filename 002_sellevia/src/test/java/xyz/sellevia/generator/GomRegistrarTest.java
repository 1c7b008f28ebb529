/*
 * Checks which template functions and object-model properties GomRegistrar.registerFunctions adds
 * to a FlexQueryLibrary, and which function groups offer them. Each test builds its own library,
 * lists functions or properties by group and compares only their names, so order and signatures
 * play no part.
 */
package xyz.sellevia.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.expr.FlexQueryLibrary;
import xyz.sellevia.expr.FunctionSignature;
import xyz.sellevia.expr.PropertyInfo;

class GomRegistrarTest {

  /**
   * A fresh library on every call keeps one test's registrations out of the others.
   */
  private static FlexQueryLibrary registry() {
    FlexQueryLibrary library = new FlexQueryLibrary();
    GomRegistrar.registerFunctions(library);
    return library;
  }

  /**
   * Takes the raw list the library returns and collects the names into a set, so a name registered
   * with several signatures counts once.
   */
  private static Set<String> functionNames(List signatures) {
    Set<String> names = new HashSet<>();
    for (Object sig : signatures) names.add(((FunctionSignature) sig).getName());
    return names;
  }

  private static Set<String> propertyNames(List properties) {
    Set<String> names = new HashSet<>();
    for (Object info : properties) names.add(((PropertyInfo) info).getName());
    return names;
  }

  @Test
  void generatorContextOffersTheTemplateFunctions() {
    Set<String> names = functionNames(registry().listFunctions(FunctionGroups.GENERATOR));
    for (String name : new String[] { "getAttrValue", "findElementsByLPath", "findElementById",
        "setVar", "getVar", "callStockSection", "getStringParam", "instanceOf" })
      assertTrue(names.contains(name), name);
  }

  /**
   * The parameter group is narrower: getStringParam is offered there too, while variable and
   * element access stay in the generator group.
   */
  @Test
  void generatorFunctionsAreNotOfferedToTemplateParameters() {
    Set<String> names = functionNames(registry().listFunctions(FunctionGroups.TEMPLATE_PARAMS));
    assertTrue(names.contains("getStringParam"));
    assertFalse(names.contains("getVar"));
    assertFalse(names.contains("getAttrValue"));
  }

  @Test
  void objectModelPropertiesAreRegistered() {
    FlexQueryLibrary library = registry();
    // The same property lists are requested for the context class and for the element class, each
    // limited to the generator group.
    Set<String> context = propertyNames(library.listProperties(GOMContext.CLASS, FunctionGroups.GENERATOR, false));
    for (String name : new String[] { "contextElement", "rootElement", "iterator", "output", "mainElement" })
      assertTrue(context.contains(name), name);
    Set<String> element = propertyNames(library.listProperties(GOMElement.CLASS, FunctionGroups.GENERATOR, false));
    for (String name : new String[] { "name", "value", "parent", "exceedsDemoLimits" })
      assertTrue(element.contains(name), name);
  }

  @Test
  void unknownFunctionIsRefused() {
    // The state parses in the generator group with an object result; a function name the library
    // lacks fails at createQuery itself, with the cause in the message.
    QueryState state = registry().createState(FunctionGroups.GENERATOR, ValueTypes.OBJECT);
    FlexQueryException error = assertThrows(FlexQueryException.class,
        () -> state.createQuery("noSuchFunction('x')"));
    assertTrue(error.getMessage().contains("Unknown function"), error.getMessage());
  }
}
