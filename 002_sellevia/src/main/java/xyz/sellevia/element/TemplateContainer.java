/*
 * A property node tied to a template node, so that property lookups can reach values derived from
 * that node. Four custom value codes report, boxed, the node's subtype id, category, depth and the
 * first of its category subtype ids. One of those codes, the same one TemplateNode.getSubtypeId
 * reads from its body, always counts as having a parent value and takes its index list from the
 * node. Everything else defers to the base class. withTemplate returns a copy bound to another
 * node.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Option;

public class TemplateContainer extends PropertyNode {
  
  protected TemplateNode node;
  
  protected TemplateContainer(TemplateNode parent, Property[][] groups, Option[][] criteria) {
    super(groups, criteria);
    this.node = parent;
  }
  
  /**
   * Used by withTemplate: the inherited state comes from base, and the node comes from the
   * argument.
   */
  protected TemplateContainer(TemplateNode node, TemplateContainer base) {
    super(base);
    this.node = node;
  }
  
  @Override
  public PropertyNode withTemplate(TemplateOwner t) {
    // The cast requires the owner to be a TemplateNode; any other owner throws ClassCastException.
    return new TemplateContainer((TemplateNode) t, this);
  }

  @Override
  protected final xyz.sellevia.api.template.TemplateNode getTemplate() { return node; }
  
  @Override
  public final Object getCustomValue(int code) {
    switch (code) {
      case 1879048192:
        return MathUtil.box(node.getSubtypeId());
      
      case 1895825408:
        return MathUtil.box(node.getCategory());
      
      case 1912602624:
        return MathUtil.box(node.getDepth());
      
      case 1946157056:
        // Takes element 0, so a node whose category subtype id array is empty throws
        // ArrayIndexOutOfBoundsException.
        return MathUtil.box(node.getCategorySubtypeIds()[0]);
      
      default:
        // Unrecognized codes yield null rather than falling back to the base class.
        return null;
    }
  }

  @Override
  public final int[] getIndexes(xyz.sellevia.util.property.Property topic) {
    Property prop = (Property)topic;
    // Matches on the property's flags value, not on which property it is, against the code that
    // getCustomValue and getParentValue also handle.
    if (prop.getFlags() == 1946157056) {
      return this.node.getCategorySubtypeIds();
    }
    return super.getIndexes(prop);
  }
  
  @Override
  public boolean hasParentValue(int valueId) {
    if (valueId == 1946157056) {
      return true;
    }
    return super.hasParentValue(valueId);
  }

  @Override
  public Object getParentValue(int valueId) {
    if (valueId == 1946157056) {
      return MathUtil.box(node.getCategorySubtypeIds()[0]);
    }
    return super.getParentValue(valueId);
  }
}
