/*
 * Fills an AssertionList titled "attributes" with attribute renderers, nesting each attribute
 * under a diagram for the attribute group it came from. One AttributeGroupDiagram exists per group
 * elementId, so attributes from the same group share a box.
 */
package xyz.sellevia.xml.xsd;

import java.util.HashMap;
import java.util.List;

class AttributesBlock extends AssertionList {
	
	private HashMap groupsByKey;

	AttributesBlock(XSDComponent c, boolean direct) {
		super(c, direct);
	}

	AttributesBlock(DiagramKit kit, List attributes) {
		super(kit);
		this.title = "attributes";
		
		for (XSDGroupMember a : (List<XSDGroupMember>) attributes)
			addAttribute(a, 0);
	}
	
	/**
	 * depth indexes enclosingGroups; for [G1, G2] at depth 0 the attribute goes into G1's diagram
	 * with depth 1, and once depth passes the list it gets its own renderer.
	 */
	final void addAttribute(XSDGroupMember a, int depth) {
		List ancestors;
		if ((ancestors = a.enclosingGroups) != null && depth < ancestors.size()) {
			XSDAttributeGroup g = (XSDAttributeGroup) ancestors.get(depth);
			if (groupsByKey == null)
				groupsByKey = new HashMap();
			AttributeGroupDiagram child;
			if ((child = (AttributeGroupDiagram) groupsByKey.get(g.elementId)) == null) {
				child = new AttributeGroupDiagram(g, false);
				groupsByKey.put(g.elementId, child);
				// add only once
				this.items.add(child);
			}
			child.addAttribute(a, depth+1);
		}
		else {
			// create direct child
			this.items.add(a.createRenderer());
		}
	}
	
}
