/*
 * Switches the shared name form and returns the previous form's name, which can be passed back
 * later to restore it. The form string is parsed once in resolve when it is constant, and
 * otherwise on every evaluate.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.xml.Keywords;

final class SetXMLNameFormFunction extends XMLNameFunctions
{
  //============================================================================

  /** Index of the new name form. */
  private int fixedForm;   // -1 if form arg not constant

  //============================================================================

  // returns 'this'
  @Override
  public final FlexQuery resolve (QueryState   qState,
                                  GOMElementType elemType)
  throws FlexQueryException
  {
    fixedForm = evaluateForm(qState, args[0]);

    return(this);
  }

  // returns the name of the previous form
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    int oldForm = currentForm;

    // Example: with currentForm 0 and an argument equal to NAME_FORMS[2], currentForm becomes 2
    // and NAME_FORMS[0] is returned. An invalid form name throws before currentForm is assigned,
    // so it stays unchanged.
    currentForm = (fixedForm >= 0) ? fixedForm : parseForm(qState, args[0]);

    return(Keywords.NAME_FORMS[oldForm]);
  }

  //============================================================================

} // class SetXMLNameFormFunction
