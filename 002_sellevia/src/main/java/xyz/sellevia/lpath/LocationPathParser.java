/*
 * Parses location path text into LocationPath objects built from AxisStep and AttributeStep
 * instances. parseAll splits alternatives separated by '|', and parsePath reads one path step by
 * step. parseStep, parseUnion and parseNameToken gather matching element types into the inherited
 * items list. parsePath clears that list before each step and afterward resolves it into the
 * step's context types. After each step, the context used for name lookup becomes the union of
 * that step's types.
 */
package xyz.sellevia.lpath;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.util.StringUtil;

public class LocationPathParser
  extends LPathParser
{
  public
  LocationPathParser( DsmSchema dsm )
  {
    super( dsm );
  }

  public final LocationPath[]
    parseAll( Element2 ctx,
              String   expr,
              boolean  lenient,
              FlexQuery callback )
      throws LocationPathException
  {
    // When a callback query is given, error positions start from its location.
    Namespace location = null;
    if( callback != null )
    {
      location = callback.getLocation().start;
    }
    reset( expr, "Location Path", lenient, location );

    // The steps list is shared across alternatives and cleared after each path has been built from
    // it.
    List paths = new ArrayList();
    List steps = new ArrayList();
    try
    {
      do
      {
        paths.add( parsePath( ctx, steps, callback ));
        steps.clear();
      }
      while( tokenType == '|' );

      // -1: end of input
      if( tokenType != -1 )
      {
        throw unexpectedTokenError();
      }
    }
    catch( LevelledException e )
    {
      throw (LocationPathException) e;
    }

    return (LocationPath[])
            paths.toArray( new LocationPath[ paths.size() ]);
  }

  final LocationPath
    parsePath( Element2 ctx,
               List     steps,
               FlexQuery query )
    throws LevelledException
  {
    int axis;
    boolean absolute = false;

    // A leading '/' marks the path as absolute; a second '/' is handled later as its own step.
    if( nextToken() == '/')
    {
      absolute = true;
      nextToken();
    }
    while( this.tokenType != -1 )
    {
      // A bare name with no axis prefix defaults to axis 2.
      axis = 2;
      this.items.clear();

      LocationStep step = null;
      AxisStep     axisStep = null;
      AttributeStep attrStep = null;

      switch( this.tokenType )
      {
      case '@': // Attribute
        if( nextToken() != -2 )
        {
          throw unexpectedTokenError();
        }
        attrStep = new AttributeStep( this.context, this.tokenText );
        nextToken();
        break;

      case -2: // Name token
        if( this.tokenText.equals( "." ))
        {
          axis = 1;
        }
        else
        {
          String name = this.tokenText;
          // "prefix::name" is split at the first "::", and the prefix is looked up in the axis
          // name table. Table entries whose value is 8 are skipped, so axis 8 is reached only
          // through the "name^" form. For example, "foo^::Bar" gives an axis-8 step named "foo"
          // with types resolved from "Bar".
          int    i = this.tokenText.indexOf( "::" );
          if( i >= 0 )
          {
            if( i == 0 )
            {
              throw unexpectedTokenError();
            }
            name = tokenText.substring( i + 2 );
            axis = -1;

            String s = this.tokenText.substring( 0, i );
            int n = 8;
            while( --n >= 0 )
            {
              int value;
              if( s.equals( LocationStep.axisNames[n] )
              && (( value = LocationStep.axisValues[n] ) != 8 ))
              {
                axis = value;
                break;
              }
            }
            // An unrecognised prefix without a trailing '^' is an error, for example "bogus::A".
            if( axis < 0 )
            {
              if( !s.endsWith( "^" ))
              {
                throw createError( StringUtil.format(
                  "Invalid Axis '%1%'\nat %2% specification",
                  s, specName ), 1 );
              }
              // An extended axis mapping.
              axis = 8;
              axisStep = new AxisStep( context, 8 );
              axisStep.setName( s.substring( 0, s.length() - 1 ));
            }
          }
          // The attribute axis builds an AttributeStep and needs a non-empty name after "::".
          if( axis == 32 )
          {
            if( name.length() == 0 )
            {
              nextToken();
              throw unexpectedTokenError();
            }
            attrStep = new AttributeStep( this.context, name );
          }
          else
          {
            // An empty name after "::" means the types follow as separate tokens, which parseStep
            // reads.
            if( name.length() != 0 )
            {
              parseNameToken( name, ctx, axis );
            }
            else
            {
              parseStep( ctx, axis );
            }
          }
        }
        nextToken();
        break;
      case '(':
        parseUnion( ctx, 2 );
        nextToken();
        break;
      case '{':
        // The braces are read into the formula template. An optional "::types" may follow; without
        // it the step keeps no types, and the token just read stays current for the filter and
        // slash checks.
        axis = 16;
        axisStep = new AxisStep( this.context, 16 );
        readBracketed( axisStep.getFormulaTemplate(),
                       '{', '}', query );

        if( nextToken() == -2 )
        {
          if( !this.tokenText.startsWith( "::" ))
          {
            throw unexpectedTokenError();
          }
          if( this.tokenText.length() > 2 )
          {
            parseNameToken( this.tokenText.substring( 2 ),
                            ctx, 16 );
          }
          else
          {
            parseStep( ctx, 16 );
          }
          nextToken();
        }
        break;
      // '*' collects no types, so the step gets an empty type list and matches any type.
      case '*':
        nextToken();
        break;
      case '/':
        // A '/' here follows another '/', so "//A" becomes an absolute path whose step uses axis 5
        // with type A.
        axis = 5;
        parseStep( ctx, 5 );
        nextToken();
        break;
      default:
        throw unexpectedTokenError();
      }
      if( attrStep != null )
      {
        step = attrStep;
      }
      else
      {
        // Create the default step type unless it was
        // already created.
        if( axisStep == null )
        {
          axisStep = new AxisStep( this.context, axis );
        }
        axisStep.setContextTypes(
          DsmSchema.resolveTypes(
            this.items, false ));
        step = axisStep;
      }

      // Parse conditional filter clause.
      if( this.tokenType == '[' )
      {
        readBracketed( step.getFilter(), '[', ']', query );
        nextToken();
      }
      // Every step gets the same query that was passed in, which applyTo later prefers over the
      // template node.
      step.query = query;
      steps.add( step );

      // Another step follows only after a slash and
      // only if this step is not an attribute.
      if(( this.tokenType == '/' )
      && ( step.getOptions() != 32 ))
      {
        // Name lookup for the next step uses the union of this step's types; a step without types
        // passes whatever combine returns for an empty array.
        ctx = DsmSchema.combine( ((AxisStep) step).
          getContextTypes() );
        nextToken();
      }
      else
      {
        break;
      }
    }
    LocationPath path = new LocationPath( steps );
    path.setAbsolute( absolute );
    return path;
  }

  /**
   * Reads the types after "axis::": a name, '*' (no types) or a parenthesised union.
   */
  final void
    parseStep( Element2 ctx,
               int      axis )
    throws LevelledException
  {
    switch( nextToken() )
    {
    case -2:
      parseNameToken( this.tokenText, ctx, axis );
      break;
    case '*':
      break;
    case '(':
      parseUnion( ctx, axis );
      break;
    default:
      throw unexpectedTokenError();
    }
  }

  /**
   * Names inside parentheses are separated by '|'; the closing ')' is left as the current token
   * for the caller to skip.
   */
  private void
    parseUnion( Element2 ctx,
                int      axis )
  throws LevelledException
  {
    do
    {
      if( nextToken() != -2 )
      {
        throw unexpectedTokenError();
      }
      parseNameToken( this.tokenText, ctx, axis );
    }
    while( nextToken() == '|' );

    if( this.tokenType != ')')
    {
      throw unexpectedTokenError();
    }
  }

  /**
   * Adds the element types matching the name to items. When lenient is set, unresolved names get an
   * entry from getOrCreateUnknown instead of an error.
   */
  private void
    parseNameToken( String     name,
                    Element2 ctx,
                    int        axis )
    throws LevelledException
  {
    int    i;
    SchemaElementType set;

    // A leading '~' qualifies a non-global element name.
    i = name.length();
    if(( i > 1 )
    && ( name.charAt( 0 ) == '~'))
    {
      name = name.substring( 1, i );
      if( !this.context.collectByName(
              this.items, name ))
      {
        if( this.lenient )
        {
          this.items.add( this.context.getOrCreateUnknown( name ));
          return;
        }
        throw unknownElementError( name );
      }
      return;
    }
    // Visible types are added at once. For the child axis, a non-visible type may be resolved
    // through the context's matchesName. A local non-visible type is ambiguous unless lenient mode
    // adds it with its relatives. A non-visible non-local type reaches the end and is added as is.
    if(( set = this.context.findByName( name )) != null )
    {
      if( set.isVisible() )
      {
        this.items.add( set );
        return;
      }
      if(( axis == 2 )
      && ( ctx != null )
      && ( ctx.matchesName( this.items, name )))
      {
        return;
      }
      if( set.isLocal() )
      {
        if( this.lenient )
        {
          this.context.addWithRelatives( set, this.items );
          return;
        }
        throw ambiguousElementError( name );
      }
    }
    else if(( set = this.context.findByGlobalName( name ))
              == null )
    {
      if( this.lenient )
      {
        this.items.add( this.context.getOrCreateUnknown( name ));
        return;
      }
      throw unknownElementError( name );
    }
    this.items.add( set );
  }

  @Override
  protected LevelledException createError( String msg, int level )
  {
    return new LocationPathException( msg, level );
  }
}
