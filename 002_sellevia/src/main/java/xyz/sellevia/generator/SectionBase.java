package xyz.sellevia.generator;

import xyz.sellevia.element.ElementBase;

/**
 * Base of the conditions bound to a template element.
 */
abstract class SectionBase
  extends BaseCondition
{
  /**
   * The corresponding template element.
   */
  protected ElementBase element;


  SectionBase(AbstractGenerator gen, ElementBase element)
  {
    super(gen, element);
    // Holds the same object that BaseCondition keeps as node, typed as ElementBase.
    this.element = element;
  }


}
