/*
 * Template element of type 13 whose value comes from one of five sources, chosen by mode: 0
 * expression, 1 attribute, 2 location path, 3 element value, 4 document field. readProperty sets
 * the mode from whichever source property it reads last, and writeAttributes writes only the
 * settings of the current mode, so settings left over from other modes stay in memory but are not
 * written. The attribute is held both as a definition and as a name; isContainer resolves the name
 * again against the context element when message 4 arrives. hasEffectiveElementType and
 * handleEvent check and resolve only what the current mode needs.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.AttributeMap;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.Option;

/**
 * Element whose value comes from an expression, an attribute, a location path, the element value
 * or a document field.
 */
public class DataControl extends ElementBase
{
    //---- STATE ----
    
    protected int               mode = 0;       // 0 expression, 1 attribute, 2 location path, 3 element value, 4 document field
    /**
     * Set by setLpath, by reading a location path property or by copying; hasEffectiveElementType
     * reports false in mode 2 while it is null.
     */
    protected LocationPathSet    lpath = null;
    /**
     * Blank input is stored as the shared StringUtil.EMPTY instance, which writeAttributes
     * compares by reference to decide whether to write PATTERN.
     */
    private String              pattern = StringUtil.EMPTY;
    
    /**
     * Kept in step with attrName by setAttrRef; setAttrName and isContainer may leave it null
     * while a name remains.
     */
    private AttributeDef            attrRef = null;    // referenced attribute definition, if any
    /**
     * May outlive attrRef so the name can be resolved again once a context element exists.
     */
    private String                  attrName = null;   // referenced attribute name, if any

    protected TemplateQuery             expression = new TemplateQuery(this, "Expression", true);
    /**
     * Index into Constants.fieldNames; -1 means none, mode 4 needs a value of 0 or more, and only
     * index 4 brings fileExpression into use.
     */
    protected int                   expressionIndex = -1;
    /**
     * Only consulted in mode 4 when expressionIndex is 4, both for event matching and for output.
     */
    protected TemplateQuery             fileExpression = new TemplateQuery(this, "Expression for Filename or URL",ValueTypes.STRING);     // written as INCLUDED_FILE_EXPR

    //---- CONSTRUCTION ----

    public DataControl()
    {
        // Gives two body entries their defaults, 2 and ", ", and sets option 32 on both.
        xyz.sellevia.element.Property p;
        
        (p = (xyz.sellevia.element.Property)body.getEntryById(84934657)).setDefaultValue(MathUtil.valueOf(2));
        p.setOption(32, true);
        (p = (xyz.sellevia.element.Property)body.getEntryById(84934658)).setDefaultValue((Object)", ");
        p.setOption(32, true);
        
        Option   o;
        
        // The found option is cloned so the alias is set on a separate option added to the body,
        // leaving the found one unchanged.
        o = (Option)body.findExtra(84934656).clone();
        o.setAlias("txtfl.separator.listValue");
        body.addExtra(o);
    }

    /**
     * Location paths and queries are rebuilt bound to the new element, while the attribute
     * definition is shared by reference.
     */
    private DataControl(DataControl src)
    {
        super(src);
        
        mode = src.mode;
        
        if(src.lpath != null)
            lpath = new LocationPathSet(this, src.lpath);
        pattern = src.pattern;
        
        attrRef = src.attrRef;
        attrName = src.attrName;

        expression = new TemplateQuery(this, src.expression);
        expressionIndex = src.expressionIndex;
        fileExpression = new TemplateQuery(this, src.fileExpression);
    }
    
    //---- STATE IMPLEMENTATION ----

    public final int getMode()
    { return mode; }

    public final void setMode(int m)
    { mode = m; }
    
    public final LocationPathSet getLpath()
    { return lpath; }

    public final LocationPath[] getLpathItems()
    { return (lpath != null ? lpath.getPaths() : null); }

    /**
     * Does not change the mode; readProperty is what switches to mode 2.
     */
    public final void setLpath(LocationPath[] props)
    { lpath = new LocationPathSet(this, props); }

    public final String getPattern()
    { return pattern; }
    
    public final void setPattern(String p)
    { pattern = (StringUtil.isNotBlank(p) ? p : StringUtil.EMPTY); }

    public final AttributeDef getAttrRef()
    { return attrRef; }

    /**
     * Sets the referenced attribute definition and takes over its name.
     */
    public final void setAttrRef(AttributeDef aref)
    {
        // Stores aref first and then takes its name, so a null argument clears both fields.
        attrName = (attrRef = aref) != null ? attrRef.getName() : null;
    }

    /**
     * Prefers the definition's current name and falls back to the stored name while no definition
     * is resolved.
     */
    public final String getAttrName()
    { return (attrRef != null ? attrRef.getName() : attrName); }

    /**
     * Sets the referenced attribute name explicitly and clears the attribute definition.
     */
    public final void setAttrName(String aname)
    {
        attrRef = null;
        attrName = aname; 
    }

    public final TemplateQuery getExpression()
    { return expression; }

    public final int getExpressionIndex()
    { return expressionIndex; }

    public final void setExpressionIndex(int index)
    { this.expressionIndex = index; }

    public final TemplateQuery getFileExpression()
    { return fileExpression; }

    //---- ELEMENT IMPLEMENTATION ----
    
    @Override
    public final int getType()
    { return 13; }
    
    @Override
    public final TemplateElement copy()
    { return new DataControl(this); }
    
    @Override
    public final boolean acceptsElementType(Element2 et)
    {
        // Only mode 1 restricts element types: the type must have a modifier named like attrRef,
        // and with attrRef null every type is rejected.
        if (mode == 1)
        {   // accept element type only if it possesses the referenced attribute
            AttributeMap attrs = et.getModifiers();
            boolean attrMatch = (attrRef != null && attrs.containsKey(attrRef.getName()));
            if (!attrMatch)
                return false;
        }
        
        return true;
    }

    /**
     * Checks whether the settings required by the current mode are present.
     */
    @Override
    public final boolean hasEffectiveElementType()
    {
        // Mode 3 and any other mode need nothing beyond what the superclass checks.
        switch (mode)
        {
        case 0:
            if (expression.isEmpty())
                return false;
            break;
        case 1:
            if (attrRef == null)
                return false;
            break;
        case 2:
            if (lpath == null)
                return false;
            break;
        case 4:
            if (expressionIndex < 0)
                return false;
        }
        
        return super.hasEffectiveElementType();
    }
    
    //---- MESSAGE HANDLING ----
    
    @Override
    public final void dispatchMessage(int msgId, Object[] args)
    {
        // The superclass handles the message before the mode-specific reactions.
        super.dispatchMessage(msgId, args);
        
        switch (msgId)
        {
        case 4:
            // The result of isContainer is not used here; only the updated reference matters.
            isContainer();  // re-resolve attribute reference
            return;
        case 8:
            // For message 8 args[0] must be an Integer, otherwise the cast fails.
            if (((Integer)args[0]).intValue() <= 266 && body.getBoolean(304152577))
                body.setValueAt(304152578, Boolean.TRUE);
        }
    }
    
    //---- TAG HANDLING ----

    @Override
    protected final boolean handleEvent(TemplateTraversal evt)
    {
        // The superclass gets the first chance; when it handles the event nothing below runs.
        if (super.handleEvent(evt))
            return true;
        
        Element2 owner = getContext();
        
        switch (mode)
        {
        case 1:
            // Attribute mode reacts only to events of kind 2, passing index 0 for a resolved
            // definition and -1 for a bare name.
            if (evt.kind != 2)
                break;
            
            if (attrRef != null)
            {
                evt.addNodeIndexed(this, attrRef.getName(), 0);
            }
            else if (attrName != null)
            {
                evt.addNodeIndexed(this, attrName, -1);
            }
            break;
        case 2:
            lpath.resolve(evt, owner);
            break;
        default:
            // Reached for modes 0, 3, 4 and any other value, and only for the listed event kinds;
            // mode 3 never matches.
            switch (evt.kind)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 15:
            case 16:
                switch (mode)
                {
                case 0:
                    return expression.matchEvent(evt, owner);
                case 4:
                    // A document field is matched against fileExpression only when its index is 4.
                    if (expressionIndex == 4 && fileExpression.matchEvent(evt, owner))
                        return true;
                    return false;
                default:
                    return false;
                }
            default:
                return false;
            }
        }
        
        // Modes 1 and 2 end here and return false even after adding or resolving nodes.
        return false;
    }
    
    //---- ATTRIBUTE CHANGE HANDLING ----
    
    /**
     * Re-resolves the attribute name against the current context. Returns true if this changed
     * the attribute reference while in attribute mode.
     */
    @Override
    public final boolean isContainer()
    {
        // Resolves attrName on the context element and compares the result by identity; with no
        // context the reference becomes null. For example, in mode 2 a changed reference is stored
        // but false is returned, while in mode 1 the same change returns true.
        boolean hasChange = false;
        
        if (attrName != null)
        {
            Element2 owner = getContext();
            AttributeDef newRef = owner != null ? owner.getAttribute(attrName) : null;
            if (attrRef != newRef)
            {
                attrRef = newRef;
                if (mode == 1)
                    hasChange = true;
            }
        }
        
        return hasChange;
    }
    
    //---- INPUT ----------------------------------------------------------------------------------------
    
    /**
     * Reads the mode-specific properties; all others are read by the superclass.
     */
    @Override
    public final boolean readProperty(int id, TemplateParser tr) throws IOException, TemplateException
    {
        // May be null; the location path parser and the attribute lookup receive it as context.
        Element2 ce = getContext();
        
        switch (id)
        {
        case 72636017:
        {
            String text = tr.readText();
            LocationPath[] items;
            try
            {
                // A LocationPathException is caught: the set is built from null items and mode
                // still becomes 2.
                items = getTemplateContext().getDsm().getQueryParser().parseAll(ce, text, true, null);
            }
            catch (LocationPathException e)
            {
                items = null;
            }
            lpath = new LocationPathSet(this, items);
            mode = 2;
            return true;
        }

        case 2019825:
            // The name is kept even without a context, so isContainer can resolve it later.
            attrName = tr.readString();
            if (ce != null)
            {
                attrRef = ce.getAttribute(attrName);
            }
            mode = 1;
            return true;
        case -73107600:
            // Reading a pattern does not change the mode, so it applies to whichever mode is
            // current.
            pattern = tr.readText();

            if (StringUtil.isBlank(pattern))
                pattern = StringUtil.EMPTY;
            
            return true;
    
        case 2142709:
        // Both ids read into the same expression and select mode 0.
        case 40557894:
            tr.readTextBinding(expression);
            mode = 0;
            
            return true;
            
        case -849800658:
            // Element value mode carries no data of its own.
            mode = 3;
            return true;
        case 1365179157:
            // Does not change the mode, so it works whether it is read before or after the
            // document field.
            tr.readTextBinding(fileExpression);
            return true;
        case 1630375618:
            // The enum value becomes an index into Constants.fieldNames.
            expressionIndex = tr.readEnum(Constants.fieldNames);
            mode = 4;
            return true;
            
        default:
            return super.readProperty(id, tr);
        }
    }

    //---- OUTPUT ---------------------------------------------------------------------------------------
    
    /**
     * Writes the attributes of the current mode to the stream.
     */
    @Override
    protected final void writeAttributes(IndentWriter out)
    {
        // Superclass attributes are written before the mode-specific ones.
        super.writeAttributes(out);

        switch (mode)
        {
        case 0:
            out.writeTemplateAttribute(expression, "EXPR");
            break;
        case 1:
            // Writes the stored name, not the definition's name that getAttrName would prefer.
            if (attrName != null)
                out.writeAttribute(attrName, "ATTR");
            if (pattern != StringUtil.EMPTY)
                out.writeAttributeRef(pattern, "PATTERN");
            break;
        case 2:
            // The location paths are formatted relative to the current context element.
            out.writeAttributeRef(lpath.format(getContext()), "LPATH");
            if (pattern != StringUtil.EMPTY)
                out.writeAttributeRef(pattern, "PATTERN");
            break;
        case 4:
            out.writeIndexedAttribute(expressionIndex, Constants.fieldNames, "DOCFIELD");
            if (expressionIndex == 4 && fileExpression.isNotEmpty())
            {
                out.writeTemplateAttribute(fileExpression, "INCLUDED_FILE_EXPR");
            }
            break;
        case 3:
        {
            // Element value mode is written as a bare key line, also recorded as a debug entry,
            // followed by an optional pattern.
            String key = "ELEMENT_VALUE";
            out.println(key);
            out.tracker.addDebugEntry(key);
            if (pattern != StringUtil.EMPTY)
                out.writeAttributeRef(pattern, "PATTERN");
            break;
        }
        }
    }
}
