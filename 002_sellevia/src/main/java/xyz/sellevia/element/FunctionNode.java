/*
 * A property node bound to a TemplateParam owner that registers two entries when first built:
 * entry 3, which carries a two-element argument id and name list, and entry 1537. Copies made
 * through withTemplate take over the source node's state through the copy constructor and only
 * swap in the new owner. Entry 1537 is the single id reporting a parent value, and that value is
 * read from this node's property 1536.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.property.TypedValue;

final class FunctionNode extends PropertyNode {

    private static int[] argIds;
    private static String[] argNames;
    
    private TemplateParam owner;
    
    FunctionNode(TemplateParam owner) {
        super(Constants.paramDefinitions);
        this.owner = owner;
        
        String[] strings = ObfStrings.strings;
        // The argument arrays are static and filled only by the first construction, so every later
        // instance shares the same two arrays.
        if (argIds == null) {
            argIds = new int[] {  0, 1 };
            argNames = new String[] { 
                strings[ 52 ], 
                strings[ 53 ] 
            };
        }
        addEntry(new Property(
                3,
                strings[ 55 ],
                argIds, 
                argNames, 
                xyz.sellevia.util.property.Property.hiddenFlag, 
                xyz.sellevia.util.property.Property.dimensionZero));
        addEntry(new Property(
                1537,
                strings[ 56 ],
                1, 111, 
                new TypedValue[] {
                    xyz.sellevia.util.property.Property.hiddenFlag,
                    new TypedValue(9, strings[ 57 ])}));
    }
    
    /**
     * Used by withTemplate, it skips the entry registration done by the public constructor and
     * only sets the new owner.
     */
    private FunctionNode(TemplateParam owner, FunctionNode other) {
        super(other);
        this.owner = owner;
    }
    
    @Override
    protected final PropertyNode withTemplate(TemplateOwner template) {
        return new FunctionNode((TemplateParam)template, this);
    }
    
    @Override
    protected final TemplateNode getTemplate() {
        return owner;
    }
    
    @Override
    public final boolean hasParentValue(int id) {
        switch (id) {
        case 1537:
            return true;
        }
        return false;
    }
    
    @Override
    public final Object getParentValue(int id) {
        switch (id) {
        case 1537:
            // So property 1537 falls back to whatever property 1536 currently holds; any other id
            // yields null.
            return getPropertyValue(1536);
        }
        return null;
    }
}
