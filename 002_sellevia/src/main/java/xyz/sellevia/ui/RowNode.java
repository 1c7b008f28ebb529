/*
 * Exposes a row's template element, its property body, its parent row and its view refresh.
 */
package xyz.sellevia.ui;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.TemplateElement;

public interface RowNode {
    
    public TemplateElement getItem();
    public PropertyNode getType();
    public RowNode getParentRow();
    public void updateView();

}
