/*
 * Lists the schema type names whose array positions serve as type codes, so code 2 names string.
 */
package xyz.sellevia.api.dsm;

public interface SchemaTypes {

  String[] TYPE_NAMES = {
      "unknown",
      "void",
      "string",
      "number",
      "integer",
      "boolean",
      "date",
      "time",
      "dateTime",
      "Binary",
      "ID",
      "IDREF",
      "QName",
      "Object",
  };
}
