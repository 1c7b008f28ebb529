package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.property.TypedReaderBase;

/**
 * A simple implementation of the ElementContext that forwards the context queries to the parent.
 * @see Section
 * @see TemplateElement
 */
public abstract class ForwardingElementContext extends TypedReaderBase implements ElementContext {

	protected ElementContext parent;
	protected DocTemplate templateContext = null;

	public ForwardingElementContext() {
	}

	public ForwardingElementContext(ElementContext parent) {
		this.parent = parent;
	}


	@Override
	public final ElementContext getParentContext() {
		return parent;
	}

	public void setParentContext(ElementContext parent) {
		this.parent = parent;
	}

	@Override
	public final DocTemplate getTemplateContext() {
		// A template cached by attachToTemplate wins; otherwise it is resolved through the parent, and it
		// is null when there is no parent.
		if (templateContext != null) {
			return templateContext;
		}
		return parent != null ? parent.getTemplateContext() : null;
	}

	@Override
	public Element2 getContext() {
		return parent != null ? parent.getContext() : null;
	}

	@Override
	public int getDepth() {
		// Unlike getContext, this and getTemplate need a non-null parent.
		return parent.getDepth();
	}

	@Override
	public TemplateNode getTemplate() {
		return parent.getTemplate();
	}

	/**
	 * Message 4 carries the template and is sent only when a template is reachable.
	 */
	final void updateContext() {
		DocTemplate template = getTemplateContext();
		if (template != null) {
			dispatchMessage(4, new Object[] {template});
		}
	}

	public abstract void dispatchMessage(int id, Object[] args);

	public final void sendMessage(int id, Object arg) {
		dispatchMessage(id, new Object[] {arg});
	}

	public void attachToTemplate() throws TemplateException {
		// Needs a non-null parent; the cached value then overrides the parent lookup in
		// getTemplateContext.
		templateContext = parent.getTemplateContext();
	}
}
