/*
 * Models a complex type definition in the diagram component tree: it holds the base type,
 * qualified name, attribute, facet and assertion vectors, group reference, compositor and content
 * kind, and derives naming and content answers from them. registerProperties exposes these to
 * queries as typed properties, each backed by a handler object. createRenderer draws the type with
 * an XSDTypeFigure.
 */
package xyz.sellevia.xml.xsd;

import java.util.HashMap;
import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.CollectionUtil;
import xyz.sellevia.xml.Namespaces;
import xyz.sellevia.xml.QName;

/**
 * XSD type definition.
 */
public class XSDType extends XSDComponent {
    /**
     * The class object under which registerProperties declares this type's query properties, and
     * which the baseType property uses as its value type.
     */
    static final Class<XSDType> typeClass = XSDType.class;

    XSDType baseType;
    QName qname;
    String name;
    // attributes
    HashMap attrMap = new HashMap<>();
    Vector attrList = null;
    Vector facets = null;
    /**
     * Unlike attrList and facets, this starts as an empty Vector rather than null, so isEmptyType
     * checks it with CollectionUtil.isEmpty.
     */
    Vector inheritedAttrList = new Vector<>();
    // groups
    XSDGroupRef groupRef;
    /**
     * Defaults to "extension" until something assigns another derivation method.
     */
    String derivation = "extension";
    XSDCompositor compositor;
    // content type
    String contentKind = "complex";
    boolean abstractFlag = false;
    // assertions
    Vector ownAssertions = null;
    Vector inheritedAssertions = null;
    Vector assertionList = null;

    XSDType(DiagramKit mediator, Object gom_node) {
        super(mediator, gom_node);
    }

    /**
     * Uses the full qualified name when there is one, falls back to the base type's name for an
     * anonymous type, and returns "???" when neither exists.
     */
    final String typeName() {
        if (getQName() != null) {
            return getQName().getFullName();
        }
        if (baseType != null) {
            return baseType.getName();
        }
        return "???";
    }

    final boolean isSimpleContent() {
        // The == tests compare references, so only the literal "simple" or "mixed" (or interned
        // copies) count; a separately built "simple" string would read as complex.
        if (contentKind == "simple" || contentKind == "mixed") {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when there is no base type, no group reference, no compositor, and both the
     * inherited attribute list and the assertion list are null or empty.
     */
    final boolean isEmptyType() {
        return (baseType == null
            && (CollectionUtil.isEmpty(inheritedAttrList)) 
            && groupRef == null && compositor == null
            && CollectionUtil.isEmpty(assertionList));
    }

    @Override
    final boolean isAbstract() {
        return abstractFlag;
    }

    @Override
    final boolean isComplex() {
        return true;
    }

    @Override
    final String getSchemaTagName() {
        return "complexType";
    }

    @Override
    final XSDComponentRenderer createRenderer(boolean strict_mode) {
        return new XSDTypeFigure(this, true);
    }

    /**
     * Declares the properties in the XSD namespace, starting with the shared component and common
     * entries; each PropertyDef pairs a property name and value type with the handler that reads
     * or writes it.
     */
    static void registerProperties(FunctionRegistry registry) {
        registry.declareProperties(Namespaces.xsd_ns, typeClass, new PropertyDef[] {
            componentProperty,
            commonProperty,
            new PropertyDef("baseType", typeClass, 16, new TypeBasePropertyHandler()),
            new PropertyDef("baseTypeQName", QName.qNameClass, 16, new TypeBaseNameHandler()),
            new PropertyDef("derivation", ValueTypes.STRING, 16, new DerivationMethodHandler()),
            new PropertyDef("ownAttrs", ValueTypes.VECTOR, new TypeEnclosingGroupsHandler()),
            new PropertyDef("inheritedAttrs", ValueTypes.VECTOR, new TypeContentsHandler()),
            new PropertyDef("actualAttrs", ValueTypes.VECTOR, new TypeInheritedAttrListPropertyHandler()),
            new PropertyDef("groupRef", XSDGroupRef.typeClass, 16, new TypeGroupRefPropertyHandler()),
            new PropertyDef("compositor", XSDCompositor.typeClass, 16, new TypeCompositorPropertyHandler()),
            new PropertyDef("contentType", ValueTypes.STRING, 16, new TypeContentKindPropertyHandler()),
            new PropertyDef("mixed", ValueTypes.BOOLEAN, 18, new MixedContentHandler()),
            new PropertyDef("abstract", ValueTypes.BOOLEAN, 16, new TypeFlagHandler()),
            new PropertyDef("ownAssertions", ValueTypes.VECTOR, new TypeAssertionsHandler()),
            new PropertyDef("inheritedAssertions", ValueTypes.VECTOR, new TypeAttributesHandler()),
            new PropertyDef("assertions", ValueTypes.VECTOR, new TypeSubtypesHandler())
        });
    }
}
