/*
 * Groups alternative location paths under one base owner and exposes them as a template node. Each
 * path gets the set as its parent, so a path's getTemplate resolves to the set, while
 * getParentNode climbs to the base's template. Formatting joins the paths with '|', and result
 * types and classes are merged across all paths into one. Resolve compiles each path's filters
 * first when the traversal has a query factory, then applies the path.
 */
package xyz.sellevia.lpath;

import java.util.Arrays;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

public final class LocationPathSet
  implements TemplateNode
{
  /**
   * Owner whose template getParentNode returns; it must be non-null for that call and is not part
   * of equals.
   */
  private TemplateOwner base;
  /**
   * Not null after construction, because a null argument becomes an empty array.
   */
  private LocationPath[] paths;

  /**
   * The array is kept by reference, not copied, and each path is reparented to this set; a null
   * element fails on setParent with NullPointerException.
   */
  public
  LocationPathSet( TemplateOwner base, LocationPath[] paths )
  {
    this.base = base;
    if( paths != null )
    {
      for( LocationPath path: paths )
      {
        path.setParent( this );
      }
      this.paths = paths;
    }
    else
    {
      this.paths = new LocationPath[0];
    }
  }

  public
  LocationPathSet( TemplateOwner base, LocationPath path )
  {
    this.base = base;
    if( path != null )
    {
      path.setParent( this );
      this.paths = new LocationPath[]{ path };
    }
    else
    {
      this.paths = new LocationPath[0];
    }
  }

  /**
   * Deep copy: each path is cloned and reparented here, so the copy and the original share no
   * paths; only base comes from the first argument.
   */
  public
  LocationPathSet( TemplateOwner base, LocationPathSet original )
  {
    LocationPath path;

    this.base = base;
    this.paths = new LocationPath[ original.paths.length ];
    int i = this.paths.length;
    while( --i >= 0 )
    {
      path = (LocationPath) original.paths[i].clone();
      path.setParent( this );
      this.paths[i] = path;
    }
  }

  //////////////////////////////////////////////////////////////////
  //   Object overrides
  //////////////////////////////////////////////////////////////////

  @Override
  public final boolean
    equals( Object o )
  {
    // Compares paths position by position with LocationPath.equals; base is ignored.
    return (( o instanceof LocationPathSet )
    && ( Arrays.equals( this.paths, ((LocationPathSet)o).paths )));
  }

  //////////////////////////////////////////////////////////////////
  //   Common Properties
  //////////////////////////////////////////////////////////////////

  public final int size()
  {
    return this.paths.length;
  }

  public final LocationPath[] getPaths()
  {
    return this.paths;
  }

  public final String
    format( Element2 ctx )
  {
    return formatAll( ctx, this.paths );
  }

  //////////////////////////////////////////////////////////////////
  // Static Methods
  //////////////////////////////////////////////////////////////////

  public static String
    formatAll( Element2       ctx,
               LocationPath[] paths )
  {
    // Uses flags 0, so no spaces are added, and formats every path against the same ctx; a null
    // array gives an empty string.
    StringBuffer out = new StringBuffer();

    if( paths != null )
    {
      for( int i = 0; i < paths.length; i++ )
      {
        if( i > 0 )
        {
          out.append( '|' );
        }
        out.append( paths[ i ].formatWithFlags( ctx, 0 ));
      }
    }
    return out.toString();
  }

  //////////////////////////////////////////////////////////////////
  //   Action Methods
  //////////////////////////////////////////////////////////////////

  public final void
    evaluate( QueryState state,
              GOMElementType type )
    throws LocationPathException
  {
    for( LocationPath p: this.paths )
    {
      p.evaluate( state, type );
    }
  }

  public final int
    resultType( Element2 ctx )
  {
    return combineResultTypes( ctx, this.paths );
  }

  /**
   * Merges the per-path type codes into one. A null ctx, a null or empty array, or any path
   * yielding 0 gives 0. A running result of 0 or 1 adopts the next code, and a later 1 leaves the
   * result unchanged. 3 and 4 in either order give 3, any mix of 6, 7 and 8 gives 8, and any other
   * mismatch gives 13. Example: codes 6, 7, 6 give 6, then 8, then 8; codes 3, 6 give 13.
   */
  public static int
    combineResultTypes( Element2    ctx,
                        LocationPath[] paths )
  {
    int  result = 0;

    if(( ctx != null ) && ( paths != null ))
    {
      int tp;

      for( LocationPath p: paths )
      {
        if(( tp = p.resultType( ctx )) == 0 )
        {
          result = 0;
          break;
        }
        if(( result == 0 )
        || ( result == 1 ))
        {
          result = tp;
        }
        else if( result != tp )
        {
          switch( tp )
          {
          case 1:
            // continue inside the switch moves on to the next path, skipping the fallback to 13
            // below.
            continue;

          case 3:
            if( result == 4 )
            {
              result = tp;
              continue;
            }
            break;

          case 4:
            switch( result )
            {
            case 3:
              continue;
            }
            break;

          case 6:
          case 7:
          case 8:
            switch( result )
            {
            case 6:
            case 7:
            case 8:
              result = 8;
              continue;
            }
            break;
          }
          result = 13;
        }
      }
    }
    return result;
  }

  public final Class
    resultClass( Element2 ctx )
  {
    Class result = null;

    if(( ctx != null )
    && ( paths != null ))
    {
      // Example: Integer then Number gives Number, since Number is assignable from Integer; Number
      // then Integer keeps Number; String then Integer gives ValueTypes.OBJECT.
      for( int i = 0, n = paths.length; i < n; i++ )
      {
        Class tpe;
        // Any path with no class makes the whole result null.
        if(( tpe = paths[i].resultClass( ctx )) == null )
        {
          result = null;
          break;
        }
        if(( result == null )
        || ( tpe.isAssignableFrom( result )))
        {
          // Adopt the generic type.
          result = tpe;
        }
        else if( !result.isAssignableFrom( tpe ))
        {
          // Neither type is assignable to the other,
          // so fall back to the general type.
          result = ValueTypes.OBJECT;
        }
      }
    }
    return result;
  }

  /**
   *  Resolves the location path set as a collection of nodes.
   */
  public final void
    resolve( TemplateTraversal traversal,
             GOMElementType           context )
  {
    for( LocationPath path: this.paths )
    {
      // Filters are compiled against the given context only when the traversal has a query
      // factory; a LocationPathException from that step is dropped, and the path is resolved
      // regardless.
      if( traversal.queryFactory != null )
      {
        try
        {
          path.evaluate( traversal.queryFactory, context );
        }
        catch( LocationPathException e )
        {
        }
      }
      path.resolve( traversal );
    }
  }

  //////////////////////////////////////////////////////////////////
  //   TemplateNode Implementation
  //////////////////////////////////////////////////////////////////

  @Override
  public final int getMinIndex()
  {
    return 0;
  }

  @Override
  public final String getKey()
  {
    return "Location Paths";
  }

  @Override
  public final String
    getPrefix()
  {
    return null;
  }

  @Override
  public final String
    getSuffix()
  {
    return null;
  }

  @Override
  public final TemplateNode
    getTemplate()
  {
    // Paths parented to this set get the set itself from their getTemplate.
    return this;
  }

  @Override
  public final TemplateNode
    getParentNode()
  {
    return this.base.getTemplate();
  }

  @Override
  public final Template
    getContainingTemplate()
  {
    return null;
  }
}
