/*
 * Reads and writes a named attribute of a generator element by forwarding each call to an
 * AttributeCalculator chosen for the element's type. When the type defines that name, the
 * definition's calculator is used; otherwise a FieldQuery reads the DSM field directly. The choice
 * is cached together with the type it was made for, so successive elements of one type skip the
 * lookup.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.renderer.ComponentUtil;

/**
 * Accesses an element attribute by name, delegating to the calculator of the
 * attribute defined for the element type, or to a {@link FieldQuery} when no
 * such attribute is defined.
 */
public class DelegatingQuery
  implements FlexQuery,
             AttributeCalculator
{

  private String name;
  /**
   * The element type the cached calculator was chosen for; null after a call with no type.
   */
  private Element2 scope = null;
  private AttributeCalculator resolved = null;

  private FieldQuery fallback = null;


  public DelegatingQuery(String attrName)
  {
    this.name = attrName;
  }

  
  /**
   * Starts with the definition's type and calculator already cached, so elements of that type need
   * no lookup.
   */
  public DelegatingQuery(AttributeDef original)
  {
    name = original.getName();
    scope = original.getElementType();
    resolved = original.getCalculator();
  }

  
  private AttributeCalculator resolveScope(Element2 contextEt)
  {
    if(contextEt != null)
    {
      // The comparison is by identity, so only a different type object triggers a lookup. For
      // example, elements of types A, A, B cause two lookups.
      if(this.scope != contextEt)
      {
        this.scope = contextEt;
        AttributeDef ad;
        if((ad = contextEt.getAttribute(name)) != null)
          this.resolved = ad.getCalculator();
        else
        {
          // The fallback FieldQuery is created on first need and reused for every type lacking the
          // attribute.
          if(fallback == null)
            fallback = new FieldQuery(name);
          this.resolved = fallback;
        }
      }
    }
    else
    {
      // A null type selects the fallback and clears the cached type, so the next typed element is
      // looked up again.
      this.scope = null;
      if(fallback == null)
        fallback = new FieldQuery(name);
      this.resolved = fallback;
    }

    return resolved;
  }



  @Override
  public final boolean isSet(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException
  {
    // All six accessors route through resolveScope with the subject's type, so each call may
    // replace the cached calculator the others use.
    return resolveScope(subject.type).isSet(subject, gctx);
  }


  @Override
  public final boolean matches(GenElement subject, GeneratorContext gctx,
      Object pattern)
    throws DSMException, GeneratorException
  {
    return resolveScope(subject.type).matches(subject, gctx, pattern);
  }



  @Override
  public final Object getValue(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException
  {
    return resolveScope(subject.type).getValue(subject, gctx);
  }


  @Override
  public final Object[] getValues(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException
  {
    return resolveScope(subject.type).getValues(subject, gctx);
  }


  @Override
  public final Object getRawValue(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException
  {
    return resolveScope(subject.type).getRawValue(subject, gctx);
  }


  @Override
  public final Object setAttribute(GenElement subject, Object value)
    throws DSMException, GeneratorException
  {
    return resolveScope(subject.type).setAttribute(subject, value);
  }







  // FLEXQUERY INTERFACE



  @Override
  public Class getType()
  {
    // The FlexQuery side does no work. It has no location or template, is never constant, resolves to
    // itself and evaluates to null.
    return ValueTypes.OBJECT;
  }


  @Override
  public final ComponentUtil getLocation()
  {
    return null;
  }


  @Override
  public final TemplateNode getTemplate()
  {
    return null;
  }


  @Override
  public final boolean isConstant(QueryState qs)
  {
    return false;
  }



  @Override
  public final FlexQuery resolve(QueryState qs, GOMElementType contextEt)
  {
    return this;
  }


  @Override
  public Object evaluate(QueryState qs)
    throws SelleViaException
  {
    return null;
  }


  @Override
  public final void prepare(TemplateTraversal traversal) {}
}
