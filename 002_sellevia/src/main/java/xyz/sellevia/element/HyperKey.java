/*
 * A node that holds one key expression for a hyperlink or a hyperlink target, plus bit flags read
 * by isRequired and isGlobal. The owning node sets owner and index after construction or cloning.
 * getKey, getParentNode and getContainingTemplate depend on those fields, and
 * getContainingTemplate throws NullPointerException while owner is unset.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.BaseTemplateNode;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;

public class HyperKey extends BaseTemplateNode implements Cloneable
{
  public int flags = 0;
  public TemplateQuery keyExpression = new TemplateQuery(this, "Key Expression", true);
  private TemplateNode owner;
  /**
   * Zero means getKey shows no number; a nonzero value is appended, as in "Target Key 2".
   */
  private int index = 0;

/*--------------------------------------------------
 internal API
--------------------------------------------------*/
  /**
  * Sets the node owning this key.
  **/
  final void setOwner(TemplateNode owner) {
    this.owner = owner;
  }

  final void setIndex(int index) {
    this.index = index;
  }


/*--------------------------------------------------
 constructors
--------------------------------------------------*/
  public HyperKey() {
  }

  public HyperKey(String pattern) {
    keyExpression.setPattern(pattern);
  }

  /**
  * Note: owner and index are not copied. The owner is set
  * by the cloning HyperTarget.
  **/
  private HyperKey(HyperKey key) {
    // The new query is bound to this clone rather than to the source key.
    keyExpression = new TemplateQuery(this, key.keyExpression);
    this.flags = key.flags;
  }

  @Override
  public Object clone() {
    return new HyperKey(this);
  }

  /**
  * Clones an array of keys. Returns null if the input
  * array is null.
  **/
  public static HyperKey[] cloneAll(HyperKey[] keys) {
    // The clones come back with no owner and index zero, so the caller must attach them.
    HyperKey[] clones = null;
    if (keys != null) {
      clones = new HyperKey[keys.length];
      for (int i=keys.length; --i >= 0;) {
        clones[i] = (HyperKey)keys[i].clone();
      }
    }
    return clones;
  }

  /**
   * Tests bit 0 of flags; isGlobal tests bit 1.
   */
  public final boolean isRequired() {
    return ((flags & 1)!=0);
  }

  public final boolean isGlobal() {
    return ((flags & 2)!=0);
  }

/*--------------------------------------------------
 UI API
--------------------------------------------------*/
  @Override
  public final String getKey() {
    StringBuffer buffer;
    (buffer = new StringBuffer()).append(
      (owner instanceof HyperLinkBase)
        ?"Link Key"
        :"Target Key"
    );
    if (index > 0) {
      buffer.append(' ').append(String.valueOf(index));
    }
    return buffer.toString();
  }

  @Override
  public final TemplateNode getParentNode() {
    return owner;
  }

  @Override
  public final Template getContainingTemplate() {
    return owner.getContainingTemplate();
  }

/*--------------------------------------------------
 event handling
--------------------------------------------------*/
  @Override
  protected final boolean handleEvent(
    TemplateTraversal t, GOMElementType lastEt)
  {
    // Base handling comes first; the key expression is consulted only when the base does not claim
    // the event.
    if (super.handleEvent(t, lastEt)) {
      return true;
    }
    // delegate to the key expression
    return keyExpression.matchEvent(t, lastEt);
  }
}
