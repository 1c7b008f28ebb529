/*
 * Gives a live handle on one named entry of a TreeElement's attribute map. Every read and write
 * goes to that map on each call, so the view reflects later changes. setValue writes straight
 * through, without the array wrapping done by setAttribute(ChildDefinition, Object).
 */
package xyz.sellevia.api.dsm;

final class AttributeView
    implements DSMAttr {

  private String name;
  private TreeElement element;

  AttributeView(TreeElement element, String name) {
    this.element = element;

    this.name = name;
  }

  public final String getName() {
    return name;
  }

  public final boolean hasValue() {
    return element.attributes.containsKey(name);
  }

  /**
   * A stored null, or an absent name, matches only a null argument.
   */
  public final boolean matchesValue(Object value) {
    Object valueOther;

    if ((valueOther = element.attributes.get(name)) != null)
      return valueOther.equals(value);
    else if (value == null)
      return true;

    return false;
  }

  public final Object getValue() {
    return element.attributes.get(name);
  }

  /**
   * Always one element, so an unset name yields an array holding just null.
   */
  public final Object[] getValues() {
    return new Object[]{element.attributes.get(name)};
  }

  public final Object getRawValue() {
    return element.attributes.get(name);
  }

  public final Object setValue(Object newValue) {
    return element.attributes.put(name, newValue);
  }
}
