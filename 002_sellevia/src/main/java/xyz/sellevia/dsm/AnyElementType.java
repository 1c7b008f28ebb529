package xyz.sellevia.dsm;

import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.generator.GenElement;

/**
 * ElementType that allows everything underneath.
 */
public final class AnyElementType extends SchemaElementType
{
  AnyElementType (DsmSchema scope, int index, WildcardElementType par)
      throws DSMException
  {
    super (scope, index, par);
  }

  /** Resolve children and embedded elements. */
  @Override
  final void resolveChildren ()
  {
    // Entries and children are set only when the scope allows custom elements; otherwise they are
    // left untouched.
    if (this.scope.customAllowed)
    {
      // this element accepts itself only:
      this.entries.put (this.getGlobalName (),
                  new ElementEntry (this));
      // Lists itself as its only child, so "any" nested under "any" repeats.
      this.children = new SchemaElementType[]
          {this};
      this.abstractFlag = true;
    }
  }

  /** Always true for the "Any" element. */
  @Override
  public final boolean isPrimary ()
  {
    return true;
  }

  /**
   * Accepts any generator element.
   */
  @Override
  final boolean accepts (GenElement parent)
  {
    return true;
  }

  /**
   * Resolves the element type for the given generator element through the scope.
   */
  @Override
  public final Element2 resolve (GenElement parent) throws DSMException
  {
    // Delegates to the scope rather than returning this type.
    return this.scope.resolveType (parent);
  }

  /**
   * @return true only if the given element is this one.
   */
  @Override
  public final boolean isSameElement (Element2 other)
  {
    return (other == this);
  }

  /**
   * @return false always.
   */
  @Override
  public final boolean canInline (Element2 id)
  {
    return false;
  }

  /**
   * @return false always;
   * never an heir of any other element.
   */
  @Override
  public final boolean isHeirOf (Element2 element)
  {
    return false;
  }

  /** An element declared as "any" is accessible from anywhere. */
  @Override
  public final boolean isAccessibleFrom (Element2 reference)
  {
    return true;
  }

  /** Structural "Any" element can't be sealed. */
  @Override
  public final boolean isSealed ()
  {
    return false;
  }

  /** Returns all elements reachable with "any". */
  @Override
  public final List getNestedElements (boolean deep)
  {
    // Returns the scope's full element-type list rather than its own children.
    return this.scope.getAllTypes (deep);
  }
}
