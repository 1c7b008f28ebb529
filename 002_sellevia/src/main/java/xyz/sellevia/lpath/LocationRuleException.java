/*
 * Error type for location rule parsing, built either from a message and level or by wrapping
 * another SelleViaException, optionally with a template node.
 */
package xyz.sellevia.lpath;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.template.TemplateNode;

public final class LocationRuleException
  extends LevelledException
{
  public
  LocationRuleException( String message, int level )
  {
    super( message, level );
  }

  public
  LocationRuleException( SelleViaException e )
  {
    // The flag tells the superclass whether e is already a LocationRuleException.
    super( e, e instanceof LocationRuleException, null );
  }

  public
  LocationRuleException( SelleViaException e, TemplateNode node )
  {
    super( e, e instanceof LocationRuleException, node );
  }
  
  @Override
  public final String
    getTitle()
  {
    return "Location Rule Exception";
  }
}
