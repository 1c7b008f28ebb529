/*
 * A template node of type 11 whose body is a container built from the row property tables. copy
 * duplicates it through the copy constructor, and getSubtypeIds decides which child types each
 * container id allows.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.property.Option;

public class TextBlockElement extends TemplateNode
{
  public TextBlockElement() {
    body = new TemplateContainer(this,
      new Property[][] { ElementProperties.rowProperties },
      new Option[][] { ElementProperties.rowGroups }
    );
  }

/*--------------------------------------------------
 constructors
--------------------------------------------------*/
  private TextBlockElement(TextBlockElement source) {
    super(source);
  }

/*--------------------------------------------------
 misc. API
--------------------------------------------------*/
  @Override
  public final int getType() {
    return 11;
  }

  @Override
  public final TemplateElement copy() {
    return new TextBlockElement(this);
  }

/*--------------------------------------------------
 IO API
--------------------------------------------------*/
  @Override
  public final int[] getSubtypeIds(int containerId) {
    // Containers outside this list get noneTypes, so a new container id that should allow page
    // breaks needs a case here.
    switch (containerId) {
    case 2:
    case 4:
    case 5:
    case 12:
    case 16:
      return ElementTypes.pageBreakTypes;
    default:
      return ElementTypes.noneTypes;
    }
  }
}
