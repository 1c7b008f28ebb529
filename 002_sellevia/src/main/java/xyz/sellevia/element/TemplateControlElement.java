/*
 * Acts as a stock section that carries an OutputDirective, which it owns and to which it hands
 * much of its behaviour. Messages and traversal events go to the superclass first. The directive
 * sees a traversal event only when the superclass did not handle it. Property reads go the other
 * way: the directive first, then the superclass. Written attributes are the superclass's followed
 * by the directive's fields.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

/**
 * This class represents a template control element, a stock
 * section that carries an output control.
 *  
 */
public class TemplateControlElement extends AbstractStockSection {
	
  private OutputDirective control;
  
  /**
   * Creates an empty ControlElement.
   */
  public TemplateControlElement() {
    control = new OutputDirective(this);
  }
  
  private TemplateControlElement(TemplateControlElement source) {
    super(source);
    // The copy builds a new directive bound to itself from the source's directive.
    control = new OutputDirective(this, source.control);
  }
  
  /**
   * Returns the output control.
   */
  public final OutputDirective getControl() {
    return control;
  }
  
  @Override
  public final int getKind() {
    return 11;
  }
  
  @Override
  protected final String getTypeName() {
    // A root element with no parent shows only the plain superclass name, without the path.
    if (parent == null) {
      return super.getTypeName();
    }
    String path = control.getResolvedPath();
    if (path == null) {
      path = "???";
    }
    // With a parent and no resolved path, the name becomes the superclass name followed by '???'.
    return StringUtil.format(
      "%1% '%2%'", super.getTypeName(), path);
  } // getTypeName
  
  @Override
  public final int getType() {
    return 6;
  }
  
  @Override
  public final TemplateElement copy() {
    return new TemplateControlElement(this);
  }
  
  // allowed child types, indexed by subtype id
  private final static int[][] childTypeTable = {
      ElementTypes.noneTypes,
      ElementTypes.procTypes,
      ElementTypes.parsTypes,
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes,
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes, 
      ElementTypes.textTypes,
      ElementTypes.parsTypes,
      ElementTypes.parsTypes,
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.listItemTypes,
      ElementTypes.noneTypes, 
      ElementTypes.listItemDelimitedTypes,
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes, 
      ElementTypes.noneTypes, 
  }; 
  @Override
  public final int[] getSubtypeIds(int subtypeId) {
    // The subtype id indexes the 22-entry child table directly, so it must lie between 0 and 21,
    // otherwise an ArrayIndexOutOfBoundsException is thrown. For example, 8 gives textTypes, 16
    // gives listItemTypes, 18 gives listItemDelimitedTypes, and 3 gives noneTypes.
    return childTypeTable[subtypeId];
  }
  
  @Override
  public final void dispatchMessage(int selector, Object[] param) {
    super.dispatchMessage(selector, param);
    control.handleEvent(selector, param);
  }
  
  @Override
  protected final boolean handleEvent(TemplateTraversal tt) {
    if (super.handleEvent(tt)) { 
      return true;
    }
    return control.processTraversal(tt);
  } // handleEvent
  
  @Override
  public final boolean readProperty(
    int id, TemplateParser r) throws IOException, TemplateException {
    // When the directive accepts an id, the superclass never sees it.
    if (control.readField(id, r)) {
      return true;
    }    
    return super.readProperty(id, r);
  }

  @Override
  protected final void writeAttributes(IndentWriter w) {
    super.writeAttributes(w);
    // The directive fields are written after the inherited attributes.
    control.writeFields(w);
  }
  
} // class TemplateControlElement
