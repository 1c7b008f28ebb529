/*
 * Wraps an OutputDirective that this element owns and hands most work to it. Messages reach the
 * superclass first and then the directive. Traversal events go to the superclass first and reach
 * the directive only if the superclass leaves them unhandled. Property reads try the directive
 * before the superclass. The body is written purely from the directive's fields.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

/** 
 * This class is an element that specifies a call to a template.
 *  
 */
public class CallTemplateElement extends FallbackNode {
	
	private OutputDirective control;
	
	/**
	 * Creates an empty call template element.
   */
	public CallTemplateElement() {
		control = new OutputDirective(this);
	}
  
  private CallTemplateElement(CallTemplateElement source) {
    super(source);
    // The copy gets its own directive, bound to the new element and initialised from the source's
    // directive, so the two elements do not share control state.
    control = new OutputDirective(this, source.control);
  }
  
	@Override
	protected final String getTypeName() {
    String path = control.getResolvedPath();
		// An unresolved path still yields a readable name, e.g. "Call Template '???' Control".
		if (path == null) {
      path = "???";
    }
		return StringUtil.format("Call Template '%1%' Control", path);
	}
	
	/**
	 * Returns the output control.
   */
	public final OutputDirective getControl() {
		return control;
	}
	
  @Override
  public final int getType() {
    return 18;
  }

	@Override
	public final TemplateElement copy() {
	  return new CallTemplateElement(this);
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
		int selector, TemplateParser r) throws IOException, TemplateException {
		// A selector the directive accepts never reaches the superclass, so the directive's fields
		// win over inherited ones.
		if (control.readField(selector, r)) {
			return true;
		}
		return super.readProperty(selector, r);
	}

	@Override
	protected final void writeBody(IndentWriter w) {
		control.writeFields(w);
	}
}
