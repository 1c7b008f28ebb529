/*
 * Acts as a sortable sort spec whose key is the node's own text, captured during attachToTemplate,
 * with an existence check built in the constructor as its condition. A disabled node skips
 * attachment entirely, so its label stays null and its filters never load.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.Layout;
import xyz.sellevia.element.TextNode;

public final
class SubTemplateNode extends TextNode implements SortSpec {

	
	private ExistenceCheckNode condition;
	private String label;
	
	
	
	public SubTemplateNode(AbstractGenerator rctx) {
		super();
		this.condition = new ExistenceCheckNode(rctx,this);
	}

	

	@Override
	public final BaseCondition getCondition() {
		return this.condition;
	}
	
	

	@Override
	public final void attachToTemplate() throws TemplateException {
		
		if (this.isDisabled()) {
			return;
		}
		
		super.attachToTemplate();
		
		this.label = getText();
		
		// An empty text becomes null, so keyAsString returns null rather than "" for such a node.
		if (this.label.length() == 0) {
			this.label = null;
		}
		
		// Filters load only after super.attachToTemplate has run and the label is set.
		this.condition.loadFilters();
	}
	
	
	@Override
	public final boolean isSortable() { return true; }
	@Override
	public final boolean isDefault() { return this.body.getBoolean(304152580) == false; }
	
	
	@Override
	public final boolean matchesContext(GeneratorContext c) { return false; }
	@Override
	public final Layout getDataType() { return null; }

	
	@Override
	public final String keyAsString(GeneratorContext ctx) { 
		
		return this.label;
		
	}

	@Override
	public final String[] keysAsStrings(GeneratorContext ctx) {
		return null;
	}


}
