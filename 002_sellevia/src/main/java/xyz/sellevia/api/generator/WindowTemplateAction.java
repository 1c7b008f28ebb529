package xyz.sellevia.api.generator;

import java.awt.Window;

import xyz.sellevia.api.template.Template;

/**
 * An action performed on a template within a window.
 */
public interface WindowTemplateAction{
	/**
	 * Receives the owner window and the template to act on.
	 */
	public void show(Window wnd, Template template);
}
