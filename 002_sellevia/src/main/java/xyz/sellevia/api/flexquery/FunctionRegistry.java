package xyz.sellevia.api.flexquery;

import java.io.IOException;
import java.net.URL;

/**
 * Registry of FlexQuery Function signatures, Property definitions and types.
 */

public abstract class FunctionRegistry  {

  // ------------
  // Initialization
  // ------------

  public abstract void declareType(Class typeClass);

  public abstract boolean hasType(Class typeClass);

  /**
   * Declare a Query Function.
   *
   * @param functionName Query Function Name.
   * @param argDefs Argument definitions.
   * @param modifiers Modifier bits of the Function.
   * @param argTypes Argument types.
   * @param prototype Query used as the Function's implementation.
   */
  public abstract void declareFunction(String functionName, ArgDef [] argDefs,
    int modifiers, Class [] argTypes, BaseQuery prototype);

  /**
   * Shorthand that declares the function with modifiers 0.
   */
  public final void declareFunction(String functionName, ArgDef [] argDefs,
    Class [] argTypes, BaseQuery prototype) {

    declareFunction(functionName, argDefs, 0, argTypes, prototype);
  }

  public final void declareFunctions(String [] functionNames, ArgDef [] argDefs,
    int [] modifierList, Class [] argTypes, BaseQuery prototype) {

    // Every name shares the same argDefs, argTypes and prototype.
    for (int i=0; i<functionNames.length; i++) {
      // A null modifierList means modifiers 0 for every name; otherwise it needs an entry per name.
      int modifiers = (modifierList != null ? modifierList[i] : 0);
      declareFunction(functionNames[i], argDefs, modifiers, argTypes, prototype);
    }
  }

  /**
   * Registers one signature per argument set, all under one name and prototype with modifiers 0.
   */
  public final void declareFunctionSets(String functionName, ArgDef [][] argDefSets,
    Class [] argTypes, BaseQuery prototype) {

    for (ArgDef [] argDefs : argDefSets) {
      declareFunction(functionName, argDefs, 0, argTypes, prototype);
    }
  }

  public final void declareFunctionSets(String functionName, ArgDef [][] argDefSets,
    int modifiers, Class [] argTypes, BaseQuery prototype) {

    for (ArgDef [] argDefs : argDefSets) {
      declareFunction(functionName, argDefs, modifiers, argTypes, prototype);
    }
  }

  public final void declareFunctionSets(String functionName, ArgDef [][] argDefSets,
    int [] modifierList, Class [] argTypes, BaseQuery prototype) {

    // modifierList needs at least as many entries as argDefSets.
    for (int i=0; i<argDefSets.length; i++) {
      declareFunction(functionName, argDefSets[i], modifierList[i],
        argTypes, prototype);
    }
  }

  /** Declares each name with every argument definition set. */
  public final void declareFunctionSets(String [] functionNames, ArgDef [][] argDefSets,
    int [] modifierList, Class [] argTypes, BaseQuery prototype) {

    for (int i=0; i<functionNames.length; i++) {
      String functionName = functionNames[i];
      // modifierList needs an entry per name.
      int modifiers = modifierList[i];

      for (int j=0; j<argDefSets.length; j++) {
        declareFunction(functionName, argDefSets[j], modifiers, argTypes, prototype);
      }
    }
  }

  // ---------------
  // Signature Mutators
  // ---------------

  /** Declare Properties for the given types. */
  public abstract void declareProperties(Class [] retTypes, Class baseType,
    PropertyDef [] propDefs);

  // ---------------
  // State Creation
  // ---------------

  public abstract void declareSignature(Class inClass, Class [] outClasses);

  public abstract QueryState createState(Class [] inClasses, Class outClass);

  // ------------
  // Initialization
  // ------------

  /**
   * Load definitions from the given URL.
   */

  public abstract void loadDefinitions(URL url, Class type)
    throws IOException;

}
