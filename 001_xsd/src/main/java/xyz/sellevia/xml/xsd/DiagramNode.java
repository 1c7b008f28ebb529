/*
 * Positioned diagram node that wraps a JavaFX group from DiagramShapes. It tracks an anchor offset
 * and a connection point relative to that group, and optionally a wrapped label drawn beneath it.
 * Renderers build a node and attach the label once with layoutText; they may later rewrap it wider
 * with resizeText. positionChildren finally reports clickable image-map areas for the source
 * component before handing over to the parent class. createContent assembles a type's content into
 * a BranchLayout.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.text.Text;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageAreaBase;
import xyz.sellevia.api.generator.ImageAreaCollector;
import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.api.generator.ImageMapHandler;
import xyz.sellevia.util.CollectionUtil;

//#
//#  DiagramNode
//#  This is a renderer component
//#

class DiagramNode
  extends DiagramShapes
{
  /**
   * Renderer this node draws; it stays null for nodes made from settings alone, and such nodes
   * report no map areas.
   */
  protected XSDComponentRenderer source;
  /**
   * Anchor offset from the group's layout position; connectX and connectY mark the point where
   * connector lines attach.
   */
  int offsetX;
  int offsetY;

  int kind;

  int connectX;
  int connectY;


  DiagramNode(XSDDiagramSettings settings)
  {
    super(settings);
  }


  DiagramNode(XSDComponentRenderer component)
  {
    super(component.settings);
    attachSource(component);
  }


  DiagramNode(XSDComponentRenderer component, Group group)
  {
    super(component.settings, group);
    attachSource(component);
  }


  private
  void
    attachSource(XSDComponentRenderer component)
  {
    source = component;

    // kind is 1 for an optional occurrence (minOccurs 0), 2 for TypeContentBox, and 0 otherwise.
    if (source instanceof Occurrence)
      this.kind = (((Occurrence)source).minOccurs == 0) ? 1 : 0;
    else if (source instanceof TypeContentBox)
      this.kind = 2;
    else
      this.kind = 0;
  }


  /**
   * Absolute values add the group's layout position to the stored offsets. Local values measure
   * from the layout-bounds minimum instead: content starting at x=-3 with offsetX 2 gives a local
   * anchor of 5.
   */
  final
  int
    getAbsoluteX()
  {
    return (int) root.getLayoutX() + offsetX;
  }


  final
  int
    getAbsoluteY()
  {
    return (int) root.getLayoutY() + offsetY;
  }


  final
  int
    getConnectX()
  {
    return (int) root.getLayoutX() + connectX;
  }


  final
  int
    getRelativeConnectX()
  {
    return (int) (connectX - root.getLayoutBounds().getMinX());
  }


  final
  int
    getLocalAnchorX()
  {
    return (int) (offsetX - root.getLayoutBounds().getMinX());
  }


  final
  int
    getLocalAnchorY()
  {
    return (int) (offsetY - root.getLayoutBounds().getMinY());
  }


  final
  int
    getRelativeConnectY()
  {
    return (int) (connectY - root.getLayoutBounds().getMinY());
  }


  /**
   * An empty type gives only its figure. A named type gives a single TypeContentBox with no content
   * list. An anonymous type gives attributes, particle and assertions, plus its base type box when
   * derived.
   */
  static
  DiagramNode
    createContent(DiagramKit generator, XSDType type, String typeName)
  {
    TypeContentBox typeBox = null;
    List boxContent = null;

    if (type.isEmptyType())
    {
      boxContent = new ArrayList();
      boxContent.add(new XSDTypeFigure(type, false));
    }
    else if (type.getQName() != null)
    {
      typeBox = new TypeContentBox(type, typeName, null, type.inheritedAttrList, type.assertionList);
    }
    else
    {
      boxContent = new ArrayList();

      if (!CollectionUtil.isEmpty(type.attrList))
        boxContent.add(new AttributesBlock(generator, type.attrList));

      if (type.groupRef != null)
        boxContent.add(new GroupDiagram(type.groupRef));
      else if (type.compositor != null)
        boxContent.add(new CompositorGlyph(type.compositor));

      if (!CollectionUtil.isEmpty(type.ownAssertions))
        boxContent.add(new AssertionList(generator, "assertions", type.ownAssertions));

      // A derived type uses its base type as the heading box. If neither the type nor that box has
      // content, the type's own figure is added, and setMultiple gets true exactly when the
      // content list has entries.
      if (type.baseType != null)
      {
        typeBox = new TypeContentBox(type.baseType, type.typeName(), type.name, type.facets, type.inheritedAssertions);

        if (boxContent.isEmpty() && typeBox.getChildren().isEmpty())
          boxContent.add(new XSDTypeFigure(type, false));

        typeBox.setMultiple(!boxContent.isEmpty());
      }
    }

    // An empty type leaves typeBox null, a named type leaves boxContent null, and BranchLayout
    // receives both as they are.
    return new BranchLayout(generator.settings, typeBox, boxContent);
  }


  /**
   * Label state stays unset until layoutText runs; resizeText does nothing without a label.
   */
  protected Text text = null;
  private int wrapIndent;
  protected ImageAreaRect textArea = null;


  /**
   * The label goes 5 px below the current bounds, indented by indent. It wraps at wrapWidth, or
   * at the bounds width minus the indent if that is wider.
   */
  final
  void
    layoutText(int indent, int wrapWidth)
  {
    wrapIndent = indent;
    Bounds rootBnd = root.getLayoutBounds();
    final int left = (int) rootBnd.getMinX() + indent;
    final int top = (int) rootBnd.getMaxY() + 5;
    // Worked example: bounds 120 wide, indent 4 and wrapWidth 80 give max(80, 116) = 116.
    final int width = Math.max(wrapWidth, (int) (rootBnd.getMaxX() - rootBnd.getMinX()) - indent);
    text = source.createLabelText(width);

    text.relocate(left, top);
    root.getChildren().add(text);
    Bounds textBnd = text.getLayoutBounds();
    int textWidth = (int) (textBnd.getWidth() + 0.5D);
    final int textHeight = (int) (textBnd.getHeight() + 0.5D);

    // A label wider than the node eats into the margin, not below 0, and widens the node. For
    // example, baseWidth 100, margin 10 and extWidth 130 give margin 0 and baseWidth 130.
    int extWidth = textWidth + indent;
    if (extWidth > baseWidth)
    {
      this.margin +=  baseWidth - extWidth;
      if (margin < 0)
        margin = 0;

      baseWidth = extWidth;
    }

    // Height is remeasured from the group because the label now sits below the shape.
    baseHeight = (int) (root.getLayoutBounds().getHeight() + 0.5D);

    textArea = new ImageAreaRect(left, top, textWidth, textHeight);
  }


  final
  void
    layoutTextIfSupported(int indent)
  {
    if (source.isLabelVisible())
      layoutText(indent, settings.minTextWidth);
  }


  void
    resizeText(int outerWidth)
{
  // The target width is outerWidth capped at maxTextWidth but at least minTextWidth plus the
  // indent, and nothing changes unless it exceeds baseWidth. For example, 300, 200, 80 and indent
  // 4 give 200, so the text wraps at 196.
  if ((text != null) && settings.wrapText)
  {
    final int plannedWidth = Math.min(outerWidth, settings.maxTextWidth);
    final int textWrap = Math.max(settings.minTextWidth + wrapIndent, plannedWidth);
    if (textWrap > baseWidth)
    {
       text.setWrappingWidth(textWrap - wrapIndent);

       Bounds textBnd = text.getLayoutBounds();
       int textWidth = (int) (textBnd.getWidth() + 0.5D);
       final int textHeight = (int) (textBnd.getHeight() + 0.5D);

       int extWidth = textWidth + wrapIndent;
       if (extWidth > baseWidth)
       {
         this.margin +=  baseWidth - extWidth;
         if (margin < 0)
           margin = 0;

         baseWidth = extWidth;
       }

       baseHeight = (int) (root.getLayoutBounds().getHeight() + 0.5D);

       // The label's map area keeps its position and takes only the new size.
       textArea.setWidth(textWidth);
       textArea.setHeight(textHeight);
    }
  }
}


  private ImageAreaBase overlay = null;


  final
  void
    setOverlay(ImageAreaBase area)
  {
    overlay =  area;
  }


  /**
   * The rectangle takes the size at the time of the call. In GroupDiagram it therefore covers the
   * shape and the range label, while layoutText gives the label text its own area.
   */
  final
  void
    createRect()
  {
    ImageAreaRect rect = new ImageAreaRect(baseWidth, baseHeight);
    overlay = rect;
  }


@Override
  final
  void
    positionChildren(int left, int top, DSM dsm, ImageMapHandler gen) throws GeneratorException
{
  // References are resolved first, so the areas point at the referenced component's element.
  if ((source != null) && (source.component != null) && ((overlay != null) || (textArea != null)))
  {
    XSDComponent srcNode = (source.component.isReference()) ? source.component.getReferenced() : source.component;
    Object refId = srcNode.elementId;

    DSMElement en = dsm.select(refId, null);

    ImageAreaRect rect = (overlay instanceof ImageAreaRect) ? (ImageAreaRect) overlay : null;
    // If either area is missing, or the label starts more than 11 px below the rectangle's bottom,
    // each area is reported on its own. Otherwise one outline covers both, which is the usual case
    // since layoutText puts the label 5 px down.
    if ((rect == null) || (textArea == null) ||
      (rect.getY() + rect.getHeight() + 5 + 4 + 2 <
       textArea.getY()))
    {
      if (overlay != null)
      {
        overlay.setOffset(left, top);
        gen.handle(overlay, en, null);
      }

      if (textArea != null)
      {
        textArea.setOffset(left, top);
        gen.handle(textArea, en, null);
      }
    }
    else
    {
      // The eight points trace the rectangle's top edge, go down its right side to the label, run
      // around the label, and come back up to the rectangle's bottom-left corner.
      ImageAreaCollector areaPath = new ImageAreaCollector();
      areaPath.addArea(rect.getX(), rect.getY());
      areaPath.addArea(rect.getX() + rect.getWidth() - 1, rect.getY());
      areaPath.addArea(rect.getX() + rect.getWidth() - 1, textArea.getY());
      areaPath.addArea(textArea.getX() + textArea.getWidth() - 1, textArea.getY());
      areaPath.addArea(textArea.getX() + textArea.getWidth() - 1, textArea.getY() + textArea.getHeight() - 1);
      areaPath.addArea(textArea.getX(), textArea.getY() + textArea.getHeight() - 1);
      areaPath.addArea(textArea.getX(), rect.getY() + rect.getHeight() - 1);
      areaPath.addArea(rect.getX(), rect.getY() + rect.getHeight() - 1);

      areaPath.setOffset(left, top);
      gen.handle(areaPath, en, null);
    }
  }

  // Children are always handled after this node's own areas.
  super.positionChildren(left, top, dsm, gen);
}

}
