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
   * @param slot Slot of the Function.
   * @param argTypes Argument types.
   * @param prototype Query used as the Function's implementation.
   */
  public abstract void declareFunction(String functionName, ArgDef [] argDefs,
    int slot, Class [] argTypes, BaseQuery prototype);

  /**
   * Shorthand that declares the function with slot 0.
   */
  public final void declareFunction(String functionName, ArgDef [] argDefs,
    Class [] argTypes, BaseQuery prototype) {

    declareFunction(functionName, argDefs, 0, argTypes, prototype);
  }

  public final void declareFunctions(String [] functionNames, ArgDef [] argDefs,
    int [] slots, Class [] argTypes, BaseQuery prototype) {

    // Every name shares the same argDefs, argTypes and prototype.
    for (int i=0; i<functionNames.length; i++) {
      // A null slots array means slot 0 for every name; otherwise it needs an entry per name.
      int slot = (slots != null ? slots[i] : 0);
      declareFunction(functionNames[i], argDefs, slot, argTypes, prototype);
    }
  }

  /**
   * Registers one signature per argument set, all under the same name and prototype with slot 0.
   */
  public final void declareFunctionSets(String functionName, ArgDef [][] argDefSets,
    Class [] argTypes, BaseQuery prototype) {

    for (ArgDef [] argDefs : argDefSets) {
      declareFunction(functionName, argDefs, 0, argTypes, prototype);
    }
  }

  public final void declareFunctionSets(String functionName, ArgDef [][] argDefSets,
    int slot, Class [] argTypes, BaseQuery prototype) {

    for (ArgDef [] argDefs : argDefSets) {
      declareFunction(functionName, argDefs, slot, argTypes, prototype);
    }
  }

  public final void declareFunctionSets(String functionName, ArgDef [][] argDefSets,
    int [] slots, Class [] argTypes, BaseQuery prototype) {

    // slots needs at least as many entries as argDefSets.
    for (int i=0; i<argDefSets.length; i++) {
      declareFunction(functionName, argDefSets[i], slots[i],
        argTypes, prototype);
    }
  }

  /** Declares each name with the first two argument definition sets. */
  public final void declareFunctionSets(String [] functionNames, ArgDef [][] argDefSets,
    int [] slots, Class [] argTypes, BaseQuery prototype) {

    for (int i=0; i<functionNames.length; i++) {
      String functionName = functionNames[i];
      // slots needs an entry per name.
      int slot = slots[i];

      // Only argDefSets[0] and [1] are used, so it needs at least two; 3 names give 6
      // declarations.
      for (int j=0; j<2; j++) {
        declareFunction(functionName, argDefSets[j], slot, argTypes, prototype);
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
