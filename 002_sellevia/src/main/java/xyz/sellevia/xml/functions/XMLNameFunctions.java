/*
 * Registers "setXMLNameForm", "getXMLNameForm" and the "toXMLName" and "makeQualifiedName"
 * overloads, and supplies the state and helpers they share. The static currentForm indexes
 * Keywords.NAME_FORMS and is the form used by overloads without a form argument; setXMLNameForm
 * changes it for all later calls. Overloads with a leading form call evaluateForm in resolve and
 * parseForm in evaluate. Overloads also differ by QName versus URI and local name, and by context
 * given as one GOMElement, an Object[] or an Enumeration.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.Keywords;

/**
 * currentForm starts at 0, so NAME_FORMS[0] is in force until setXMLNameForm runs; the static
 * helpers here are also called from ToXMLNameWithFormArgs, which does not extend this class.
 */
public abstract class XMLNameFunctions extends StringFunction
{
  //============================================================================

  /**
   * Names of defined functions.
   */
  private static final String[] functionNames =
  {
    "toXMLName",
    "makeQualifiedName"
  };

  /**
   * Per-name values passed together with the above names on registration.
   */
  private static final int[] argCounts =
  {
     0,
     3
  };

  /**
   * Index of the name form currently in use.
   */
  static int currentForm = 0;

  //============================================================================

  /**
  * Registers functions defined in this package.
  *
  * @param  reg  function registry
  */
  public static void register(FunctionRegistry reg)
  {
    /*
     * define and register global Functions
     */

    /*
     * "setXMLNameForm" function
     */
    ArgDef formKey = new ArgDef("form", ValueTypes.STRING);

    // setXMLNameForm takes one string naming the form, and its result is the name of the previous
    // form.
    reg.declareFunction("setXMLNameForm", new ArgDef[]{ formKey },
                        Keywords.FUNCTION_GROUP,
                        new SetXMLNameFormFunction());

    /*
     * "getXMLNameForm" function
     */
    reg.declareFunction("getXMLNameForm", null, Keywords.FUNCTION_GROUP,
                        new GetXMLNameFormFunction());

    /*
     * "toXMLName" / "makeQualifiedName" functions
     */
    reg.declareFunctionSets(functionNames,
                // function sets:
                new ArgDef[][]
                {
                  {XMLFunctionKeys.qNameKey},
                  {XMLFunctionKeys.qNameKey, XMLFunctionKeys.contextElementKey},
                },
                argCounts, Keywords.FUNCTION_GROUP, new MakeQualifiedNameFunction());

    /*
     * "toXMLName" function
     */
    reg.declareFunctionSets("toXMLName",
                // function sets:
                new ArgDef[][]
                {
                  {formKey, XMLFunctionKeys.qNameKey},
                  {formKey, XMLFunctionKeys.qNameKey,
                            XMLFunctionKeys.contextElementKey},
                }, Keywords.FUNCTION_GROUP, new ToXMLNameFromQNameAndElement() );

    // Registers the QName-with-Enumeration overload under both names in functionNames, each paired
    // with its argCounts entry, so both names share one ToXMLNameFromQNameList.
    reg.declareFunctions(functionNames,
                // overloaded functions
                new ArgDef[]{XMLFunctionKeys.qNameKey,
                             XMLFunctionKeys.contextElementsArrayKey},
                argCounts, Keywords.FUNCTION_GROUP, new ToXMLNameFromQNameList());

    reg.declareFunction("toXMLName",
                new ArgDef[]
                {
                  XMLFunctionKeys.qNameKey,
                  XMLFunctionKeys.contextElementsKey
                },
                Keywords.FUNCTION_GROUP, new ToXMLNameFromQNameArgs() );

    reg.declareFunction("toXMLName",
                new ArgDef[]
                {
                  formKey,
                  XMLFunctionKeys.qNameKey,
                  XMLFunctionKeys.contextElementsKey
                },
                Keywords.FUNCTION_GROUP, new ToXMLNameFormQNameArgs() );

    // URI and local name, optionally followed by one context element; argCount 2 or 3 tells
    // ToXMLNameFromParts which set matched.
    reg.declareFunctionSets("toXMLName",
                new ArgDef[][]
                {
                  {XMLFunctionKeys.namespaceURIKey,
                    XMLFunctionKeys.localNameKey},
                  { XMLFunctionKeys.namespaceURIKey,
                    XMLFunctionKeys.localNameKey,
                    XMLFunctionKeys.contextElementKey},
                }, Keywords.FUNCTION_GROUP, new ToXMLNameFromParts() );

    reg.declareFunctionSets("toXMLName",
                // function sets:
                new ArgDef[][]
                {
                  { formKey,
                    XMLFunctionKeys.namespaceURIKey,
                    XMLFunctionKeys.localNameKey, },
                  { formKey,
                    XMLFunctionKeys.namespaceURIKey,
                    XMLFunctionKeys.localNameKey,
                    XMLFunctionKeys.contextElementKey},
                }, Keywords.FUNCTION_GROUP, new ToXMLNameFormParts() );

    // fixed arguments:
    // 0 - namespace URI
    // 1 - local name
    // 2 - context element(s)
    //....................................................
    reg.declareFunction("toXMLName",
                new ArgDef[]
                {
                  XMLFunctionKeys.namespaceURIKey,
                  XMLFunctionKeys.localNameKey,
                  XMLFunctionKeys.contextElementsArrayKey
                },
                Keywords.FUNCTION_GROUP, new ToXMLNameFromList() );

    reg.declareFunction("toXMLName",
                new ArgDef[]
                {
                  XMLFunctionKeys.namespaceURIKey,
                  XMLFunctionKeys.localNameKey,
                  XMLFunctionKeys.contextElementsKey
                },
                Keywords.FUNCTION_GROUP, new ToXMLNameWithArgs() );

    // This is the only URI-and-local-name overload that takes both a form and an Object[], and
    // ToXMLNameWithFormArgs handles it.
    reg.declareFunction("toXMLName",
                new ArgDef[]
                {
                  formKey,
                  XMLFunctionKeys.namespaceURIKey,
                  XMLFunctionKeys.localNameKey,
                  XMLFunctionKeys.contextElementsKey
                },
                Keywords.FUNCTION_GROUP, new ToXMLNameWithFormArgs() );

  } // register()

  //============================================================================

  static int evaluateForm(QueryState  qState,
                          FlexQuery   formArg)
  throws FlexQueryException
  {
    // The form is parsed here only when isConstant() is true for formArg. Otherwise -1 is returned,
    // and callers keep it in fixedForm as the cue to parse the form on each evaluate.
    if (formArg.isConstant(qState))
    try
    {
      return(parseForm(qState, formArg));
    }
    catch (SelleViaException e)
    {
      // The SelleViaException from parseForm is rethrown as a FlexQueryException tied to formArg,
      // matching what resolve declares.
      throw new FlexQueryException(e, formArg);
    }

    // -1 cannot collide with a real form, since parseForm only returns 0, 1 or 2.
    return(-1);

  } // evaluateForm()

  /**
   * Evaluates formArg, trims and interns the string, and returns its index in Keywords.NAME_FORMS;
   * any other string throws a FlexQueryException. It is called from resolve through evaluateForm,
   * and from evaluate when the form is not constant.
   */
  static int parseForm(QueryState  qState,
                       FlexQuery   formArg)
  throws SelleViaException
  {
    // intern() lets the loop compare by reference, so a match requires the NAME_FORMS entry to be
    // that same interned instance. A null result from formArg stops here with a
    // NullPointerException.
    String formStr = ((String) formArg.evaluate(qState)).trim().intern();

    // The pre-decrement visits indices 2, 1 and 0 in that order and stops after 0, so only the
    // first three NAME_FORMS entries are checked.
    for (int i = 3; --i >= 0;)
    {
      if (formStr == Keywords.NAME_FORMS[i])
        return(i);
    }

    // Reached when none of the three entries is identical to the interned string; no fallback form
    // is chosen, and the caller's currentForm or fixedForm keeps its previous value.
    throw new FlexQueryException("Invalid 'form' parameter value");
  }

  //============================================================================

} // class XMLNameFunctions
