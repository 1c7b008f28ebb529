/*
 * Represents a class type as a reference tree node whose children are its properties and a
 * "Methods" group of matching functions. The constructor asks the model once whether any
 * properties or matching functions exist, skipping basic types, and keeps only those two flags.
 * getAllowsChildren answers from the flags. On its first call, loadChildren repeats the same two
 * queries to build the child nodes. getDescription renders an HTML summary, and collectSourceNames
 * offers the class name as the only snippet.
 */
package xyz.sellevia.d.assistant;

import java.util.List;

import xyz.sellevia.expr.FunctionSignature;
import xyz.sellevia.expr.ItemBase;
import xyz.sellevia.expr.PropertyInfo;
import xyz.sellevia.expr.TypeInfo;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

//===========================================================================
/**
 * A reference tree node that represents a class. Its properties and a group
 * of its methods appear as children.
 */
final class ClassNode extends AssistantNode
{
    private TypeInfo
        classInfo;
    /**
     * Computed once in the constructor. They stay false for basic types, so such a node never
     * allows children and loadChildren adds nothing.
     */
    private boolean
        hasAttributes,
        hasMethods;


    //-----------------------------------------------------------------------
    ClassNode (ReferenceTreePanel assistant, TypeInfo classInfo)
    {
        super (assistant);

        hasAttributes = false;
        hasMethods = false;
        
        kind = 5; // class node
        this.classInfo = classInfo;
        
        // Basic types skip both model queries.
        if (!TypeUtil.isBasicType (classInfo.getType ())) {
            hasAttributes = !model.listProperties (classInfo.getType (),
                assistant.classes, false).isEmpty ();
            
            hasMethods = !model.findMatchingFunctions (classInfo, assistant.classes).isEmpty ();
        }
    }


    //-----------------------------------------------------------------------
    @Override
    public final String toString ()
    {
        return (classInfo.getName ());
    }

    //-----------------------------------------------------------------------
    @Override
    public final boolean getAllowsChildren ()
    {
        if (hasAttributes || hasMethods) {
            return (true);
        }
        return (false);
    }

    //-----------------------------------------------------------------------
    @Override
    final void loadChildren ()
    {
        int
            i, n;
        ObjectModelNode
            objectNode;
        List
            properties;
        PropertyInfo
            property;

        if (!loaded) {
            if (hasAttributes) {
                // The list is queried again rather than stored, and each property becomes an
                // ObjectModelNode child in list order.
                properties = model.listProperties (classInfo.getType (), assistant.classes, false);
    
                for (i = 0, n = properties.size (); i < n; i++) {
                    property = (PropertyInfo) properties.get (i);
                    objectNode = new ObjectModelNode (assistant, property);
                    add (objectNode);
                }
            }
            
            if (hasMethods) {
                AssistantNode
                    methodRoot;
                MethodNode
                    methodNode;
                List
                    methods;
                FunctionSignature
                    signature;
    
                // Methods are not added directly. They are grouped under one plain "Methods" node,
                // which is placed after all the property nodes.
                methodRoot = new AssistantNode (assistant, "Methods");
    
                methods = model.findMatchingFunctions (classInfo, assistant.classes);
    
                for (i = 0, n = methods.size (); i < n; i++) {
                    signature = (FunctionSignature) methods.get (i);
                    methodNode = new MethodNode (assistant, signature);
                    methodRoot.add (methodNode);
                }
                add (methodRoot);
            }
            // loaded is set so later calls do nothing, then the tree model is told to refresh this
            // node's branch.
            loaded = true;
            assistant.treeModel.nodeStructureChanged (this);
        }
    }

    //-----------------------------------------------------------------------
    @Override
    final String getDescription ()
    {
        StringBuffer
            desc;
        String
            s;

        desc = new StringBuffer ();

        // appendRow fills the placeholders in order: %1% is the class name in a large bold
        // heading, and %2% is the described type in code font.
        String format = "<font size=+1 color=#003399><b>%1%</b></font><p>" +
            "<b>class:</b><code>&nbsp;%2%</code>";

        StringUtil.appendRow (desc, format,
            classInfo.getName (), MathUtil.describeType (classInfo.getType (), false));

        // The documentation paragraph is added only when getDoc returns non-empty text. The cast
        // requires classInfo to be an ItemBase, or a ClassCastException follows.
        if ((s = ((ItemBase) classInfo).getDoc (assistant.classes)).length () > 0) {
            desc.append ("<p>").append (s);
        }
        return (desc.toString ());
    }

    //-----------------------------------------------------------------------
    @Override
    final boolean hasSource ()
    {
        return (true);
    }
    
    //-----------------------------------------------------------------------
    @Override
    final void collectSourceNames (List accu)
    {
        accu.add (classInfo.getName ());
    }

} // End of class
