/*
 * Holds a titled list of diagram items, built from content components, and lays them out as a
 * TypeBox through createAltLayout.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AssertionList
  extends XSDComponentRenderer
{
  protected List<DiagramItem> items;
  protected String title;


  AssertionList(DiagramKit generator)
  {
    super(generator);
    items = new ArrayList();
  }


  AssertionList(XSDComponent cmp, boolean showDefault)
  {
    super(cmp, showDefault);
    items = new ArrayList();
  }  


  /**
   * Each element of assertions must be a ContentComponent; any other element type fails with
   * ClassCastException. The diagram items are kept in list order.
   */
  AssertionList(DiagramKit generator, final String titleParam, List assertions)
  {
    super(generator);
    items = new ArrayList();
    title = titleParam;

    Iterator it = assertions.iterator();
    while (it.hasNext())
    {
      ContentComponent assrt = (ContentComponent) it.next();
      items.add(assrt.createDiagramNode());
    }
  }

@Override
protected
DiagramNode
  createAltLayout()
{
  return new TypeBox(this);
}

}
