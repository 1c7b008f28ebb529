/*
 * Wraps one attribute value as an iterator node. Nodes are pooled: create reuses a pooled node or
 * builds a new one, copies the parent's state and sets the attribute, and release clears the
 * attribute before pushing the node back.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GOMAttribute;

/**
 * A GeneratorIterator subclass that iterates over GOM attributes.
 */
public final class AttributeNode
  extends GeneratorIterator
{

  private AttrValue attr = null;

  private AttributeNode()
  {
    super();
  }


  static AttributeNode create(GeneratorIterator parent, AttrValue attr)
  {
    AttributeNode i1;
    // An empty pool yields null, and only then is a new node built.
    if((i1 = (AttributeNode)RenderContext.digestPool.pop()) == null)
      i1 = new AttributeNode();
    i1.copyFrom(parent);
    i1.attr = attr;
    return i1;
  }



  // ELEMENT ABSTRACTIONS




  @Override
  final void prepare()
  {
    this.items = null;
    this.itemsArray = null;
  }



  @Override
  final void release()
  {
    super.release();
    attr = null;
    RenderContext.digestPool.push(this);
  }




  @Override
  final AttrValue getSubject()
  {
    return attr;
  }


  @Override
  public final GOMAttribute getAttr()
  {
    return attr;
  }



  @Override
  public final Object getValue()
  {
    return current;
  }



}
