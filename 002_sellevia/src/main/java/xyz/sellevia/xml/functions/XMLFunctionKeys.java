/*
 * Collects the argument definitions shared by the XML query functions, each pairing an argument
 * name with the value type given to the registry and relied on by the casts in evaluate. Extending
 * ValueTypes brings STRING, OBJECT, OBJECT_ARRAY and ENUMERATION into scope unqualified.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMStockSection;
import xyz.sellevia.xml.QName;

public interface XMLFunctionKeys extends ValueTypes
{
  /**
   * Typed by GOMElement.CLASS; adoptNSBinding uses it for the element whose XmlElement is tested.
   */
  public static final ArgDef elementKey =
    new ArgDef("element", GOMElement.CLASS);

  public static final ArgDef contextElementKey =
    new ArgDef("contextElement", GOMElement.CLASS);

  /**
   * Shares the name "contextElements" with the next key but is typed OBJECT_ARRAY, and evaluate
   * methods bound to it cast the value to Object[].
   */
  public static final ArgDef contextElementsKey =
    new ArgDef("contextElements", OBJECT_ARRAY);

  /**
   * Typed ENUMERATION; functions bound to it cast the value to Enumeration and convert it with
   * MathUtil.toArray.
   */
  public static final ArgDef contextElementsArrayKey =
    new ArgDef("contextElements", ENUMERATION);


  public static final ArgDef nameKey =
    new ArgDef("name", STRING);

  public static final ArgDef attrNameKey =
    new ArgDef("attrName", STRING);

  public static final ArgDef namespaceURIKey =
    new ArgDef("namespaceURI", STRING);

  public static final ArgDef localNameKey =
    new ArgDef("localName", STRING);

  public static final ArgDef prefixKey =
    new ArgDef("prefix", STRING);

  public static final ArgDef prefixesKey =
    new ArgDef("prefixes", STRING);

  public static final ArgDef qualifiedNameKey =
    new ArgDef("qualifiedName", STRING);

  public static final ArgDef xmlURIKey =
    new ArgDef("xmlURI", STRING);

  public static final ArgDef objKey =
    new ArgDef("obj", OBJECT);

  public static final ArgDef keyKey =
    new ArgDef("key", OBJECT);


  public static final ArgDef qNameKey =
    new ArgDef("qName", QName.qNameClass);

  /**
   * This key and the next share the name "scope" but take a GOMContext and a GOMStockSection
   * respectively.
   */
  public static final ArgDef contextScopeKey =
     new ArgDef("scope", GOMContext.CLASS);

  public static final ArgDef stockSectionScopeKey =
     new ArgDef("scope", GOMStockSection.CLASS);
}
