package xyz.sellevia.query.keys;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMStockSection;
import xyz.sellevia.lpath.LocationRule;

/**
 * Argument definitions shared by the query functions.
 */

public interface QueryKeys extends ValueTypes {

   /**
    * An array of arbitrary objects.
    */
   static final ArgDef
          anyArgs = new ArgDef("a", OBJECT_ARRAY);

   /**
    * A <code>Vector</code> value.
    */
   static final ArgDef
          valueQuery = new ArgDef("v", VECTOR);

   /**
    * An enumeration.
    */
   static final ArgDef
          elementKey = new ArgDef("e", ENUMERATION);

   /**
    * An object value.
    */
   static final ArgDef
          objectKey = new ArgDef("obj", OBJECT);

   /**
    * A name string.
    */
   static final ArgDef
          nameKey = new ArgDef("name", STRING);

   /**
    * An attribute value.
    */
   static final ArgDef
          valueKey = new ArgDef("value", OBJECT);

   /**
    * An index.
    */
   static final ArgDef
          indexKey = new ArgDef("index", INTEGER);

   /**
    * An inclusion flag.
    */
   static final ArgDef
          includedKey = new ArgDef("included", BOOLEAN);

   /**
    * An element.
    */
   static final ArgDef
          elementType = new ArgDef("element", GOMElement.CLASS);

   /**
    * An array of elements.
    */
   static final ArgDef
          elementsKey = new ArgDef("elements", OBJECT_ARRAY);

   /**
    * A vector of elements.
    */
   static final ArgDef
          elementsValue = new ArgDef("elements", VECTOR);

   /**
    * An enumeration of elements.
    */
   static final ArgDef
          elementsExprKey = new ArgDef("elements", ENUMERATION);

   /**
    * An element enumeration.
    */
   static final ArgDef
          elementEnumKey = new ArgDef("elementEnum", ENUMERATION);

   /**
    * An enumeration of source elements.
    */
   static final ArgDef
          sourceElementsKey = new ArgDef("sourceElements", ENUMERATION);

   /**
    * An element ID.
    */
   static final ArgDef
          elementIdKey = new ArgDef("elementId", OBJECT);

   /**
    * An array of element IDs.
    */
   static final ArgDef
          elementIdsKey = new ArgDef("elementIds", OBJECT_ARRAY);

   /**
    * An element type name.
    */
   static final ArgDef
          elementTypeNameKey = new ArgDef("elementTypeName", STRING);

   /**
    * Element type names.
    */
   static final ArgDef
          elementTypeNamesKey = new ArgDef("elementTypeNames", STRING);

   /**
    * An element type specification.
    */
   static final ArgDef
          elementTypeSpecKey = new ArgDef("elementTypeSpec", STRING);

   /**
    * Element type specifications.
    */
   static final ArgDef
          elementTypeSpecsKey = new ArgDef("elementTypeSpecs", STRING, 4);

   /**
    * An attribute name.
    */
   static final ArgDef
          attrNameKey = new ArgDef("attrName", STRING);

   /**
    * The name of a link attribute.
    */
   static final ArgDef
          linkAttrNameKey = new ArgDef("linkAttrName", STRING);

   /**
    * An attribute.
    */
   static final ArgDef
          attrKey = new ArgDef("attr", GOMAttribute.CLASS);

   /**
    * An array of attributes.
    */
   static final ArgDef
          attributesType = new ArgDef("attributes", GOMAttribute.ARRAY);

   /**
    * An enumeration of child elements.
    */
   static final ArgDef
          childrenKey = new ArgDef("children", ENUMERATION);

   /**
    * A boolean filter query.
    */
   static final ArgDef
          filterQueryArg = new ArgDef("filterQuery", BOOLEAN_QUERY);

   /**
    * A filter query.
    */
   static final ArgDef
          filterQueryValue = new ArgDef("filterQuery", FLEX_QUERY);

   /**
    * A filter expression.
    */
   static final ArgDef
          filterExprKey = new ArgDef("filterExpr", STRING);

   /**
    * A key filter query.
    */
   static final ArgDef
          filterKeyQueryKey = new ArgDef("filterKeyQuery", FLEX_QUERY);

   /**
    * A preference condition query.
    */
   static final ArgDef
          prefCondQueryKey = new ArgDef("prefCondQuery", BOOLEAN_QUERY);

   /**
    * A query returning elements.
    */
   static final ArgDef
          elementsQueryKey = new ArgDef("elementsQuery", FLEX_QUERY);

   /**
    * A query returning keys.
    */
   static final ArgDef
          keysQueryKey = new ArgDef("keysQuery", FLEX_QUERY);

   /**
    * A keys expression.
    */
   static final ArgDef
          keysExprKey = new ArgDef("keysExpr", STRING);

   /**
    * A location path expression argument.
    */
   static final ArgDef
          lpathKey = new ArgDef("lpath", STRING);

   /**
    * An array of location rules.
    */
   static final ArgDef
          locationRuleType = new ArgDef("locationRules", LocationRule.RULE_ARRAY_CLASS);

   /**
    * Location rules as an object array.
    */
   static final ArgDef
          locationRulesKey = new ArgDef("locationRules", OBJECT_ARRAY);

   /**
    * A parameter argument.
    */
   static final ArgDef
          paramKey = new ArgDef("param", OBJECT);

   /**
    * Parameter arguments.
    */
   static final ArgDef
          paramsKey = new ArgDef("params", OBJECT_ARRAY);

   /**
    * A parameter name.
    */
   static final ArgDef
          paramNameKey = new ArgDef("paramName", STRING);

   /**
    * A class name.
    */
   static final ArgDef
          classNameKey = new ArgDef("className", STRING);

   /**
    * The name of a stock section.
    */
   static final ArgDef
          stockSectionNameKey = new ArgDef("stockSectionName", STRING);

   /**
    * A name prefix.
    */
   static final ArgDef
          namePrefixKey = new ArgDef("namePrefix", STRING);

   /**
    * An element map ID.
    */
   static final ArgDef
          elementMapIdKey = new ArgDef("elementMapId", OBJECT);


   /**
    * A key.
    */
   static final ArgDef
          keyArg = new ArgDef("key", OBJECT);

   /**
    * An array of keys.
    */
   static final ArgDef
          keysArg = new ArgDef("keys", OBJECT_ARRAY);

   /**
    * A context scope.
    */
   static final ArgDef
          contextScope = new ArgDef("scope", GOMContext.CLASS);

   /**
    * A stock section scope.
    */
   static final ArgDef
          stockScope = new ArgDef("scope", GOMStockSection.CLASS);

   /**
    * A target key.
    */
   static final ArgDef
          targetKeyArg = new ArgDef("targetKey", OBJECT);

   /**
    * An array of target keys.
    */
   static final ArgDef
          targetKeysArg = new ArgDef("targetKeys", OBJECT_ARRAY);

   /**
    * A list of target keys.
    */
   static final ArgDef
          targetKeysList = new ArgDef("targetKeys", ARGUMENT_LIST);

   /**
    * A key matching specification.
    */
   static final ArgDef
          keyMatchingKey = new ArgDef("keyMatching", STRING);

   /**
    * A strictness flag.
    */
   static final ArgDef
          strictKey = new ArgDef("strict", BOOLEAN);

   /**
    * The number of required keys.
    */
   static final ArgDef
          requiredKeyCountKey = new ArgDef("requiredKeyCount", INTEGER);

   /**
    * An element (upper-case alias used by the attribute functions).
    */
   static final ArgDef
          ELEMENT = elementType;

   /**
    * The attribute argument of CustomElement, which sets it on the new element.
    */
   static final ArgDef
          elementArgKey = attrKey;

   /**
    * The context element.
    */
   static final ArgDef
          contextElementKey = new ArgDef("contextElement", GOMElement.CLASS);

   /**
    * An attribute name (upper-case alias).
    */
   static final ArgDef
          ATTR_NAME = attrNameKey;

   /**
    * The name of a link attribute (upper-case alias).
    */
   static final ArgDef
          LINK_ATTR_NAME = linkAttrNameKey;

   /**
    * An element filter expression.
    */
   static final ArgDef
          ELEMENT_FILTER = new ArgDef("elementFilter", STRING);

   /**
    * An index (upper-case alias).
    */
   static final ArgDef
          INDEX = indexKey;

   /**
    * A stock section name.
    */
   static final ArgDef
          stockSectionKey = new ArgDef("stockSection", STRING);

   /**
    * Arguments passed as an array.
    */
   static final ArgDef
          argsArrayKey = new ArgDef("args", OBJECT_ARRAY);

   /**
    * A single argument value.
    */
   static final ArgDef
          argsValueKey = new ArgDef("arg", OBJECT);
}
