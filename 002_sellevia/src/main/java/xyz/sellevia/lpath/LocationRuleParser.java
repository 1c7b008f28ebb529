/*
 * Parses a location rule made of a context step, an optional bracketed matching condition, then
 * '->' and a predicate path parsed against the combined context types. It reuses the
 * LocationPathParser machinery and overrides createError so that the errors it builds are
 * LocationRuleExceptions. The lenient flag lets a missing arrow or trailing tokens pass.
 */
package xyz.sellevia.lpath;

import java.util.ArrayList;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;

public final class LocationRuleParser
  extends LocationPathParser
{
  public
  LocationRuleParser( DsmSchema schema )
  {
    super( schema );
  }

  public final LocationRule
    parseRule( String   expr,
               boolean  lenient,
               FlexQuery callback )
    throws LocationRuleException
  {
    Namespace location = null;
    if( callback != null )
    {
      // Without a callback there is no source location, so location stays null.
      location = callback.getLocation().start;
    }
    reset( expr, "Location Rule", lenient, location );

    LocationRule rule = new LocationRule( this.context );
    try
    {
      Element2[] ctx;
      // Cleared before parseStep so that types left from an earlier parse are not resolved again.
      this.items.clear();
      parseStep( null, 1 );

      // Resolve the context types.
      ctx = DsmSchema.resolveTypes( this.items, false );
      rule.setContextTypes( ctx );

      if( nextToken() == '[' )
      {
        readBracketed( rule.getMatchingCondition(), '[', ']', callback );
        // Reads the token after the closing bracket so that the arrow check below sees it.
        nextToken();
      }
      // -3: the "->" token
      if( this.tokenType == -3 )
      {
        rule.setPredicate( parsePath( DsmSchema.combine( ctx ),
          new ArrayList(), callback ));
      }
      else if( !lenient )
      {
        missingError( "->" );
      }
      // Trailing tokens are tolerated in lenient mode.
      if(( this.tokenType != -1 )
      && ( !lenient ))
      {
        throw unexpectedTokenError();
      }
    }
    catch( LevelledException e )
    {
      // The cast holds for exceptions made by createError below; a LevelledException of any other
      // class would throw ClassCastException here.
      throw (LocationRuleException) e;
    }

    return rule;
  }

  @Override
  protected final LevelledException
    createError( String message, int level )
  {
    return new LocationRuleException( message, level );
  }
}
