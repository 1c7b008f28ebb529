package xyz.sellevia.xml;

/**
 * Fixed names and tables of the XML document type: request classes of the XML functions and
 * properties, the XML name forms, the DTD attribute types and the XML Schema built-in types with
 * their type codes (indexes into SchemaTypes.TYPE_NAMES).
 */
public final class Keywords
{
	/** Request classes under which the XML functions and properties are declared. */
	public static final Class[] RETURN_TYPES = { XmlDocumentSet.ownClass };
	public static final Class[] FUNCTION_GROUP = RETURN_TYPES;
	public static final Class[] FUNCTION_CATEGORY = RETURN_TYPES;
	public static final Class[] xmlScope = RETURN_TYPES;
	public static final Class[] providerScope = RETURN_TYPES;

	/** Name forms of the XML name functions: 0 prefix:local, 1 local, 2 {uri}local. */
	public static final String[] NAME_FORMS = { "qualified", "local", "expanded" };

	/** DTD attribute types; their type codes stand at the same index of ATTRIBUTE_KINDS. */
	public static final String[] ATTRIBUTE_TYPES = {
		"CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS"
	};
	public static final int[] ATTRIBUTE_KINDS = { 2, 10, 11, 11, 2, 2, 2, 2 };

	/** DTD attribute types whose values are lists. */
	public static final String[] REQUIRED_TYPES = { "IDREFS", "ENTITIES", "NMTOKENS" };

	/**
	 * XML Schema built-in types (49, as XMLTypeProvider.initSchemaTypes reads them; XSD 1.1's
	 * dateTimeStamp, which Xerces' XSD 1.0 schemas never name, is left out for anyType); their
	 * type codes stand at the same index of typeKinds.
	 */
	public static final String[] xsdTypeNames = {
		"anyType", "anySimpleType", "anyAtomicType", "string", "normalizedString", "token", "language",
		"Name", "NCName", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS",
		"QName", "NOTATION", "anyURI", "boolean", "base64Binary", "hexBinary", "float", "double",
		"decimal", "integer", "nonPositiveInteger", "negativeInteger", "long", "int", "short",
		"byte", "nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort",
		"unsignedByte", "positiveInteger", "duration", "dayTimeDuration", "yearMonthDuration",
		"dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay",
		"gMonth"
	};
	public static final String[] typeNames = xsdTypeNames;
	public static final int[] typeKinds = {
		2, 2, 2, 2, 2, 2, 2,
		2, 2, 10, 11, 11, 2, 2, 2, 2,
		12, 2, 2, 5, 9, 9, 3, 3,
		3, 4, 4, 4, 4, 4, 4,
		4, 4, 4, 4, 4,
		4, 4, 2, 2, 2,
		8, 7, 6, 2, 2, 2, 2,
		2
	};

	private Keywords()
	{
	}
}
