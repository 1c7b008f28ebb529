package xyz.sellevia.generator;

import xyz.sellevia.element.TemplateParam;

/**
 * The generator's template parameter; the generator reads its value through the template's
 * parameter list. Constructed by the generator as element factory; the owner is not stored.
 */
public final class VariableReference extends TemplateParam {

  public VariableReference(AbstractGenerator owner) {
  }
}
