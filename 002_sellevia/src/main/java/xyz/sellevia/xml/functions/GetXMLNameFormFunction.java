/*
 * Reports the name of the name form in use by indexing Keywords.NAME_FORMS with the shared
 * currentForm, which setXMLNameForm changes.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.Keywords;

final class GetXMLNameFormFunction extends XMLNameFunctions
{
  //============================================================================

  // 0 args; returns String (current form name)
  @Override
  public final Object evaluate(QueryState qState)
  {
    return(Keywords.NAME_FORMS[currentForm]);
  }

  //============================================================================

} // class GetXMLNameFormFunction
