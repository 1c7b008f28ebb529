/*
 * Holds an ordered array of location steps and drives them as a unit: evaluate compiles each
 * step's filter, resolve applies the steps to a template traversal, validate binds each step to a
 * schema context, and the format methods render the path as text. Evaluate, format and validate
 * carry a context forward through the steps, updating it after each AxisStep from that step's
 * context types, so each step is handled against the type reached by the steps before it. Each
 * step's owner is set to the path that holds it. The path reports its template through its own
 * parent owner, which a LocationPathSet sets to itself.
 */
package xyz.sellevia.lpath;

import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.ValueSpec;
import xyz.sellevia.util.ArrayEnumeration;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * A location path: a sequence of location steps that is
 * resolved relative to a context element.
 */
public final class LocationPath
  implements Cloneable, TemplateOwner
{
  /**
   * Shared zero-length array; it has no elements to change, so one instance can serve every
   * caller.
   */
  public static final LocationPath[] EMPTY = new LocationPath[0];

  /**
   * Owner that getTemplate delegates to; it stays null until setParent is called, and a clone
   * starts with it null again.
   */
  private TemplateOwner parent;
  /**
   * Steps in path order; getSteps and getStepEnumeration expose this array itself, so changes made
   * through them alter the path.
   */
  private LocationStep[] steps;
  /**
   * In this class the flag only adds a leading '/' when formatting and is carried over by clone;
   * evaluate, resolve and validate ignore it, and equals does not compare it.
   */
  private boolean absolute = false;

  /**
   * Creates an empty path.
   */
  public
  LocationPath()
  {
    this.steps = new LocationStep[ 0 ];
  }

  /**
   * Takes the list's steps by reference and makes this path their owner; the list itself is not
   * kept, so later changes to the list do not affect the path.
   */
  public
  LocationPath( List steps )
  {
    int         elems;
    LocationStep step;

    this.steps = new LocationStep[ elems = steps.size() ];
    switch( elems )
    {
    case 0:
      break;
    case 1:
      // Initialize with only step in the list.
      step = (LocationStep)steps.get( 0 );
      step.owner = this;
      step.index = 0;
      this.steps[0] = step;
      break;
    default:
      // Fills the array from the last element backward, so the array order still matches the list
      // order.
      while( --elems >= 0 )
      {
        step = (LocationStep)steps.get( elems );
        step.owner = this;
        step.index = elems + 1;
        this.steps[elems] = step;
      }
      break;
    }
  }

  /**
   * Gathers the enumeration into a list with MathUtil.toList and hands it to the list constructor,
   * so the steps get the same ownership setup.
   */
  public
  LocationPath( Enumeration steps )
  {
    this( MathUtil.toList( steps ));
  }

  /**
   * Creates a single-step path.
   */
  public
  LocationPath( LocationStep step )
  {
    this.steps = new LocationStep[] { step };
    // The given step is stored directly, not copied, and from here on reports this path as its
    // owner.
    step.owner = this;
    step.index = 0;
  }

  /**
   * Clones the original path.
   */
  private
  LocationPath( LocationPath original )
  {
    int  elems;
    LocationStep step;

    // Only the absolute flag and cloned steps are copied; parent is left null, so the clone's
    // getTemplate returns null until setParent is called.
    this.absolute = original.absolute;
    elems = original.steps.length;
    this.steps = new LocationStep[ elems ];
    while( --elems >= 0 )
    {
      LocationStep originalStep;
      originalStep = original.steps[ elems ];
      // Each step is cloned so that setting the owner below does not take the step away from the
      // original path.
      step = (LocationStep) originalStep.clone();
      step.owner = this;
      this.steps[ elems ] = step;
    }
  }

  //////////////////////////////////////////////////////////////////
  //   Object overrides
  //////////////////////////////////////////////////////////////////

  @Override
  public final Object
    clone()
  {
    // Goes through the copying constructor, so the clone holds its own step copies rather than
    // sharing them.
    return new LocationPath( this );
  }

  /**
   * Paths are equal when they have the same number of steps and each pair at the same position is
   * equal by LocationStep.equals; the absolute flag and parent are not compared.
   */
  @Override
  public final boolean
    equals( Object o )
  {
    if( !( o instanceof LocationPath ))
    {
      return false;
    }
    LocationPath path = (LocationPath) o;
    LocationStep[] a = path.steps;

    if( a.length != this.steps.length )
    {
      return false;
    }
    int i = a.length;
    while( --i >= 0 )
    {
      if( !a[i].equals( this.steps[i] ))
      {
        return false;
      }
    }
    return true;
  }

  //////////////////////////////////////////////////////////////////
  //   Common properties
  //////////////////////////////////////////////////////////////////

  public final void setParent( TemplateOwner owner )
  {
    this.parent = owner;
  }

  public final void setAbsolute( boolean absolute )
  {
    this.absolute = absolute;
  }

  public final boolean isAbsolute()
  {
    return absolute;
  }

  public final boolean isEmpty()
  {
    return ( this.steps.length == 0 );
  }

  @Override
  public final String
    toString()
  {
    // Formats with no schema context and flags 0, so no spaces are added around separators.
    return formatWithFlags( null, 0 );
  }
  
  public final int
    stepCount()
  {
    return this.steps.length;
  }

  public final LocationStep[] getSteps()
  {
    return this.steps;
  }

  public final Enumeration
    getStepEnumeration()
  {
    return new ArrayEnumeration( this.steps );
  }

  /**
   * Returns null rather than throwing when the path has no steps.
   */
  public final LocationStep
    firstStep()
  {
    if( this.steps.length > 0 )
    {
      return this.steps[ 0 ];
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////
  //   Action Methods
  //////////////////////////////////////////////////////////////////

  public final void evaluate( QueryState state, GOMElementType type )
    throws LocationPathException
  {
    // Each filter is compiled against the type current at that step. The type moves on only after
    // an AxisStep, so an attribute step leaves it unchanged; an AxisStep without types passes on
    // null, an unknown type.
    LocationStep step;

    for( LocationStep s: this.steps )
    {
      step = s;
      step.compileFilter( state, type );
      if( step instanceof AxisStep )
      {
        type = DsmSchema.combine( ((AxisStep)step).getContextTypes());
      }
    }
  }

  /**
   * Applies every step to the same traversal, in path order.
   */
  public final void
    resolve( TemplateTraversal traversal )
  {
    LocationStep step;
    for( LocationStep s: this.steps )
    {
      step = s;
      step.applyTo( traversal );
    }
  }

  public final String
    format( Element2 ctx )
  {
    // Flags 3 includes the bit with value 2, so the result has spaces around each '/'; the whole
    // flags value is also passed on to each step's format.
    return formatWithFlags( ctx, 3 );
  }

  /**
   * Example with flags 2 on an absolute path whose two steps format as a and b: '/' is written,
   * then the first step gets no separator because lastOptions is still -1, but it does get a space
   * because the buffer is not empty, giving '/ a'; then ' /', ' ' and 'b' give '/ a / b'. With
   * flags 0 the same path gives '/a/b'.
   */
  public final String
    formatWithFlags( Element2 ctx,
                     int            flags )
  {
    StringBuffer out = new StringBuffer();
    boolean space;
    int lastOptions = -1;

    if( this.absolute )
    {
      out.append( '/' );
    }
    space = (( flags & 2 ) != 0 );
    for( LocationStep step: this.steps )
    {
      // A separator is written only when the previous step's options were zero or more; the
      // initial -1 keeps it off the first step, and a step with negative options also suppresses
      // the separator after it.
      if( lastOptions >= 0 )
      {
        if( space )
        {
          out.append( ' ' );
        }
        out.append( '/' );
      }
      // A non-absolute path starts with an empty buffer, so its first step gets no leading space.
      if(( space ) && ( out.length() > 0 ))
      {
        out.append( ' ' );
      }
      out.append(
        step.format( ctx, flags ));

      // Advance the context.
      if( step instanceof AxisStep )
      {
        // The next step is formatted against the combined context types of this axis; other kinds
        // of step leave ctx as it is.
        ctx = DsmSchema.combine(
          ((AxisStep) step).getContextTypes());
      }
      lastOptions = step.getOptions();
    }

    return out.toString();
  }

  /**
   * Gives the same rendering as formatWithFlags for steps taken from an enumeration, with no
   * leading '/' since there is no absolute flag; the enumeration is used up.
   */
  public static String formatSteps( Element2 ctx,Enumeration steps,int format )
  {
    StringBuffer text = new StringBuffer();
    boolean space;
    int lastOptions = -1;

    space = (( format & 2 ) != 0 );
    while( steps.hasMoreElements() )
    {
      if( lastOptions >= 0 )
      {
        if( space )
        {
          text.append( ' ' );
        }
        text.append( '/' );
      }
      if(( space ) && ( text.length() > 0 ))
      {
        text.append( ' ' );
      }
      LocationStep step;
      step = (LocationStep) steps.nextElement();

      text.append( step.format( ctx, format ));

      // Advance the context.
      if( step instanceof AxisStep )
      {
        ctx = DsmSchema.combine(
          ((AxisStep)step).getContextTypes());
      }
      lastOptions = step.getOptions();
    }
    return text.toString();
  }

  /**
   * Returns the value type code of what the path yields, or 0 when it can't be found: no context,
   * no steps, an unknown attribute, or a backward scan that meets an AxisStep without combined
   * context types whose options are not 1.
   */
  public final int
    resultType( Element2 ctx )
  {
    if(( ctx == null )
    || ( this.steps.length == 0 ))
    {
      return 0;
    }
    int i = this.steps.length - 1;
    LocationStep step;
    AxisStep axis;
    ValueSpec vSpec;

    step = this.steps[ i ];
    // The attribute is looked up on the type reached by the nearest earlier AxisStep with known
    // context types, passing over non-axis steps and axes with options 1; if none is found, ctx is
    // used. Example: in x/y/@n, where y combines to null with options 1 and x combines to T, n is
    // looked up on T.
    if( step instanceof AttributeStep )
    {
      String attrName;
      AttributeDef attr;

      Element2 ownerType = null;
      attrName = ((AttributeStep)step).getAttributeName();

      // Move backward looking for the previous axis.
      while( --i >= 0 )
      {
        step = this.steps[i];
        if( step instanceof AxisStep )
        {
          axis = (AxisStep) step;
          if(( ownerType = DsmSchema.combine(
            axis.getContextTypes())) != null )
          {
            break;
          }
          if( step.getOptions() != 1 )
          {
            return 0;
          }
        }
      }
      if( ownerType == null ) ownerType = ctx;
      if(( attr = ownerType.getAttribute( attrName )) == null )
      {
        return 0;
      }
      // A computed attribute's type comes from its query's type, mapped to a code through ctx's
      // DSM type; a stored attribute reports its value type directly.
      if( attr.hasFormula() )
      {
        return ctx.getDsmType().getTypeCode( attr.getQuery().getType() );
      }
      else
      {
        return attr.getValueType();
      }
    }
    // Scan backward for an axis with known context types.
    Element2 axisCtx;
    // The last step and every step this scan moves to are cast to AxisStep, so a path ending in a
    // step that is neither an AttributeStep nor an AxisStep throws ClassCastException here. If the
    // scan runs past the first step, axisCtx stays null and ctx's own visibility spec is used.
    while(( axisCtx = DsmSchema.combine(
      ((AxisStep) step).getContextTypes())) == null )
    {
      if( step.getOptions() != 1 )
      {
        return 0;
      }
      if( --i < 0 )
      {
        break;
      }
      step = this.steps[i];
    }

    if( axisCtx != null )
    {
      vSpec = axisCtx.getVisibility();
    }
    else
    {
      vSpec = ctx.getVisibility();
    }
    if( vSpec.hasFormula() )
    {
      return ctx.getDsmType().getTypeCode( vSpec.getQuery().getType() );
    }
    else
    {
      return vSpec.getValueType();
    }
  }

  /**
   * Resolves the result type of the path in the specified context.
   *
   * @param ctx The context with respect to which the type is determined.
   *
   * @return The class corresponding to the path result type.
   */
  public final Class
    resultClass( Element2 ctx )
  {
    int i;

    if(( ctx == null )
    || ( this.steps.length == 0 ))
    {
      return null;
    }
    i = this.steps.length - 1;
    LocationStep step;
    int      type;
    AxisStep  axis;
    ValueSpec  vSpec;

    step = this.steps[ i ];
    // Follows the same backward walk as resultType, returning null wherever resultType returns 0.
    if( step instanceof AttributeStep )
    {
      String attrName;
      AttributeDef attr;

      Element2 ownerType = null;
      attrName = ((AttributeStep)step).getAttributeName();

      // Move backward looking for the previous axis.
      while( --i >= 0 )
      {
        step = this.steps[i];
        if( step instanceof AxisStep )
        {
          axis = (AxisStep) step;
          if(( ownerType = DsmSchema.combine(
            axis.getContextTypes())) != null )
          {
            break;
          }
          if( step.getOptions() != 1 )
          {
            return null;
          }
        }
      }
      if( ownerType == null ) ownerType = ctx;
      if(( attr = ownerType.getAttribute( attrName )) == null )
      {
        return null;
      }
      if( attr.hasFormula() )
      {
        // A computed value returns the query's type directly, skipping the code-to-class mapping
        // at the end.
        return attr.getQuery().getType();
      }
      else
      {
        type = attr.getValueType();
      }
    }
    else
    {
      // Scan backward for an axis with known context types.
      Element2 axisCtx;
      while(( axisCtx = DsmSchema.combine(
        ((AxisStep) step).getContextTypes())) == null )
      {
        if( step.getOptions() != 1 )
        {
          return null;
        }
        if( --i < 0 )
        {
          break;
        }
        step = this.steps[i];
      }

      if( axisCtx != null )
      {
        vSpec = axisCtx.getVisibility();
      }
      else
      {
        vSpec = ctx.getVisibility();
      }
      if( vSpec.hasFormula() )
      {
        return vSpec.getQuery().getType();
      }
      else
      {
        type = vSpec.getValueType();
      }
    }

    // A stored value type code is turned into a class through ctx's DSM type.
    return ctx.getDsmType().getJavaClass( type );
  }

  /**
   * Validates the path to make sure that each step is compatible with its
   * context in the tree. An exception is thrown if the path fails the test.
   *
   * @param ctx The context on which the path is based.
   */
  public final void
    validate( Element2 ctx )
    throws LocationPathException
  {
    // Messages from all failing steps are gathered, separated by blank lines, and thrown together
    // in one LocationPathException after the loop.
    StringBuffer errors = new StringBuffer();
    AxisStep     axis;
    LocationStep step;
    Element2[] items;
    LocationStep lastStep = null;

    for( LocationStep s: this.steps )
    {
      step = s;

      if( lastStep == null )
      {
        // Validate step with respect to the context.
        try
        {
          step.bind( ctx );
        }
        catch( LocationPathException e )
        {
          StringUtil.appendFormat( errors,
            "Step '%1%' is incompatible with its context:\n%2%",
            step.toString(), e.getMessage() );

          // The failing step still becomes the previous step, so checking continues with the
          // context derived from it.
          lastStep = step;
          continue;
        }
      }
      else
      {
        // Only an AxisStep can supply a context for the following step; after any other kind, this
        // message is added and the rest of the path is not checked.
        if( !( lastStep instanceof AxisStep ))
        {
          if( errors.length() > 0 )
          {
            errors.append( "\n\n" );
          }
          StringUtil.appendFormat( errors,
            "Step '%1%' is incompatible with the previous step.",
            step.toString());
          break;
        }
        axis = (AxisStep) lastStep;
        items = axis.getContextTypes();

        // ctx is replaced here and never restored, so each later step is bound against the context
        // reached through all the axis steps before it.
        switch( items.length )
        {
        case 0:
          // When the previous step has no context types, a step whose options are 1 keeps the
          // current context; any other step widens it to the universe of ctx's scope.
          if( step.getOptions() != 1 )
          {
            ctx = ctx.getScope().getAnyElement();
          }
          break;

        case 1:
          // The context is a single type.
          ctx = items[0];
          break;

        default:
          ctx = DsmSchema.combine( items );
          break;
        }
        try
        {
          step.bind( ctx );
        }
        catch( LocationPathException e )
        {
          if( errors.length() > 0 )
          {
            errors.append( "\n\n" );
          }
          StringUtil.appendFormat( errors,
            "Step '%1%' is incompatible with the previous step:\n%2%",
            step.toString(), e.getMessage());

          lastStep = step;
          continue;
        }
      }
      lastStep = step;
    } // endfor
    if( errors.length() > 0 )
    {
      throw new LocationPathException( errors.toString());
    }
  }

  //////////////////////////////////////////////////////////////////
  // Static Methods
  //////////////////////////////////////////////////////////////////

  /**
   * Formats a set of elements making up a node set into an expression
   * fragment.
   */
  public static String
    formatNodes( Element2[] types,
                 int            flags )
  {
    StringBuffer buffer = new StringBuffer();
    boolean qualifResolvent = false;

    // The bit with value 4 selects global names instead of plain names; the bit with value 2 adds
    // spaces around '|' between alternatives.
    qualifResolvent = (( flags & 4 ) != 0 );

    switch( types.length )
    {
    case 0:
      // "*" stands for any element
      buffer.append( '*' );
      break;

    case 1: // Single element name
      // A primary type is written as '*', the same as an empty set of types.
      if( types[0].isPrimary() )
      {
        buffer.append( '*');
      }
      else
      {
        buffer.append(
          qualifResolvent ?
            types[0].getGlobalName() :
            types[0].getName());
      }
      break;

    // Example: two non-primary types named p and q give '(p | q)' with flags 2 and '(p|q)' with
    // flags 0.
    default:
      buffer.append( '(' );
      String s;
      s = (( flags & 2 ) != 0 ) ?
        " | " : "|";

      for( int i = 0; i < types.length; i++ )
      {
        if( i > 0 )
        {
          buffer.append( s );
        }
        if( types[i].isPrimary() )
        {
          buffer.append( '*');
        }
        else
        {
          buffer.append(
            qualifResolvent ?
              types[i].getGlobalName() :
              types[i].getName());
        }
      }
      buffer.append( ')' );
    }

    return buffer.toString();
  }

  //////////////////////////////////////////////////////////////////
  //   TemplateOwner Implementation
  //////////////////////////////////////////////////////////////////

  @Override
  public final TemplateNode getTemplate()
  {
    // Returns null when no parent is set, for example on a fresh clone or on a path not placed in
    // a LocationPathSet.
    if( this.parent != null )
    {
      return this.parent.getTemplate();
    }
    return null;
  }
}
