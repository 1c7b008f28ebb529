/*
 * Style definition owned by a generator. refresh interns its name into an index, and self resolves
 * to the overriding style linked in next when there is one.
 */
package xyz.sellevia.generator;

import xyz.sellevia.element.Style;

/**
 * Represents a single style definition within a style-sheet.
 *
 */
public class StyleNode extends Style {
  protected AbstractGenerator owner;
  public int index;
  StyleNode previous = null;
  StyleNode next = null;

  public StyleNode(int type, AbstractGenerator owner) {
    super(type);
    this.owner = owner;
  }

  protected void refresh() {
    index = owner.progress.internSymbol(getName());
  }

  @Override
  protected final Style self() {
    return (next != null) ? next : this;
  }
}
