/*
 * Holds the fixed lookup tables of the element package: keyword arrays for modes, sort options,
 * scopes, template kinds, parameter types, group states, link types, relations and document
 * fields. Many of them come with a label or id array of the same length that is read by the same
 * index. It also holds paramDefinitions, the list of parameter properties, each built from a
 * numeric id, a dotted name and settings. Two of those definitions take their choices from the
 * tables here: param.group.defaultState uses groupStateIds and groupStates, and param.type uses
 * typeIds and typeNames. Related parameter ids share their upper bits, for example param.type at
 * 1024 (0x400) with its settings at 1025 to 1029 and 1041 to 1042, and param.list at 1280 (0x500)
 * with 1281 to 1283; the entries are not listed in id order.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.property.TypedValue;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written here change
 * nothing; final fixes only the array references, and the elements of each array are shared by
 * every class that reads them.
 */
public interface Constants {
    /**
     * Three keywords naming when evaluation happens; nothing in this interface pairs them with
     * labels.
     */
    static final String[] evalModes = {
        "none", "when-executed", "when-output"
    };

    /**
     * Seven image-source keywords; imageTypeLabels gives the display text for the same index, for
     * example index 2, res-image, shows as Resource Image.
     */
    static final String[] imageTypes = {
        "file-image", "url-image", "res-image", "dynamic-image",
        "element-image", "element-small-icon", "element-big-icon"
    };
    /**
     * Must keep the same length and order as imageTypes, since the two arrays are read through a
     * shared index.
     */
    static final String[] imageTypeLabels = {
        "File Image", "URL Image", "Resource Image", "Dynamic Image",
        "Element Image", "Element Small Icon", "Element Big Icon"
    };

    static final String[] layoutModes = {
        "columns", "rows"
    };

    /**
     * Eleven selection-mode keywords matched by index with attrSelectionLabels; index 3,
     * attr-values, shows as Values of Selected Attribute, so adding a mode means adding its label
     * at the same position.
     */
    static final String[] attrSelectionModes = {
        "enumerated-attrs", "selected-attrs", "selected-plus-enumerated-attrs",
        "attr-values", "current-attr-values", "simple-location-rules",
        "advanced-location-rules", "sequence", "custom",
        "all-attrs", "all-plus-selected-attrs"
    };
    static final String[] attrSelectionLabels = {
        "Enumerated Attributes", "Selected Attributes",
        "Selected+Enumerated Attributes", "Values of Selected Attribute",
        "Values of Current Attribute", "Simple Location Rules",
        "Advanced Location Rules", "Sequence", "Custom",
        "All Attributes", "All+Selected Attributes"
    };

    /**
     * Display names of the five value sources; valueSourceKeys holds the short key for the same
     * index, for example Location Paths at index 2 has the key LPath. Only index 3 has a key
     * containing a space, element value.
     */
    static final String[] valueSources = {
        "Expression", "Element Attribute", "Location Paths",
        "Element Value", "Document Field"
    };
    static final String[] valueSourceKeys = {
        "Expr", "Attr", "LPath", "element value", "DocField"
    };

    static final String[] modelInitModes = {
        "pass-current-model", "init-new-model"
    };

    /**
     * Eight sort keywords read in step with sortLabels; index 2, by-attr, pairs with the label by
     * %1%attribute.
     */
    static final String[] sortKeys = {
        "none", "reversed", "by-attr", "by-lpath", "by-expr", "by-name",
        "by-value", "by-compound-key"
    };

    /**
     * Three labels, at indices 2, 5 and 6, carry a %1% marker inside the text; keep the marker
     * intact when editing them.
     */
    static final String[] sortLabels = {
        "none  (original order)", "reverse original order",
        "by %1%attribute", "by location path", "by key expression",
        "by %1%name", "by %1%value", "by compound key"
    };

    static final String[] sortDirections = {
        "ascending", "descending"
    };

    static final String[] scopes = {"document", "included"};
    static final int[] scopeIds = {0, 1, 2};

    /**
     * Template class names paired by index with templateLabels, for example ProcedureTemplate with
     * Procedure Template.
     */
    static final String[] templateKinds = {
        "DocumentTemplate", "FramesetTemplate", "ProcedureTemplate"
    };
    static final String[] templateLabels = {
        "Document Template", "Frameset Template", "Procedure Template"
    };

    /**
     * Eleven ids matched by index to typeNames and passed with them into the param.type
     * definition. The last entry repeats 4, so both integer at index 4 and int at index 10 carry
     * id 4.
     */
    static final int[] typeIds = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 4
    };
    static final String[] typeNames = {
        "void", "boolean", "string", "number", "integer",
        "enum", "text", "Color", "Object", "GOMElement", "int"
    };

    /**
     * State ids for param.group.defaultState, matched by index to groupStates: collapsed has id 1
     * and expanded has id 0, the reverse of their array positions.
     */
    static final int[] groupStateIds = {1, 0};
    static final String[] groupStates = {"collapsed", "expanded"};

    //////////////////////////// Parameter definitions ////////////////////////

    static final Property[] paramDefinitions = {
        new Property(
            1, "param.name", 1, 111,
                new TypedValue(131104)
        ),
        new Property(
            256, "param.title", 1, 111,
                new TypedValue[]{xyz.sellevia.util.property.Property.dimensionZero, new TypedValue(98336),
                    new TypedValue(9, "param.displayName")}
        ),
        new Property(
            273, "param.title.style.bold", 5,
                xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            274, "param.title.style.italic", 5,
                xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            512, "param.description", 2,
                new TypedValue(16810016)
        ),
        new Property(
            513, "param.description.url", 1, true,
                new TypedValue[]{new TypedValue(295200)}
        ),
        new Property(
            2, "param.enablingExpr", 1, 109,
                xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            768, "param.group", 5, xyz.sellevia.util.property.Property.hiddenFlag,
                xyz.sellevia.util.property.Property.dimensionZero, new TypedValue(9, "param.grouping")
        ),
        new Property(
            769, "param.group.defaultState", groupStateIds, groupStates,
                xyz.sellevia.util.property.Property.hiddenFlag, new TypedValue(9, "param.grouping.defaultState")
        ),
        new Property(
            770, "param.group.enablingExpr", 1, 109,
                xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            1024, "param.type", typeIds, typeNames, xyz.sellevia.util.property.Property.hiddenFlag,
                xyz.sellevia.util.property.Property.dimensionZero
        ),
        new Property(
            1025, "param.type.trimSpaces", 5, xyz.sellevia.util.property.Property.hiddenFlag,
                new TypedValue(8, "param.trimSpaces")
        ),
        new Property(
            1026, "param.type.collapseSpaces", 5, xyz.sellevia.util.property.Property.hiddenFlag,
                new TypedValue(8, "param.collapseSpaces")
        ),
        new Property(
            1027, "param.type.noEmptyString", 5, xyz.sellevia.util.property.Property.hiddenFlag,
                new TypedValue(8, "param.noEmptyString")
        ),
        new Property(
            1028, "param.type.nonNegative", 5, xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            1029, "param.type.units", 1,
                new TypedValue[]{new TypedValue(294944)}
        ),
        new Property(
            1041, "param.type.enum.values", 1, true,
                new TypedValue[]{new TypedValue(4489248), new TypedValue(8, "param.enum.values")}
        ),
        new Property(
            1042, "param.type.enum.displayValues", 1, true,
                new TypedValue[]{new TypedValue(4194336), new TypedValue(8, "param.enum.displayValues")}
        ),
        new Property(
            1280, "param.list", 5, xyz.sellevia.util.property.Property.hiddenFlag,
                xyz.sellevia.util.property.Property.dimensionZero
        ),
        new Property(
            1281, "param.list.separators", 1,
                new TypedValue[]{new TypedValue(262176), new TypedValue(4, "\\n;")}
        ),
        new Property(
            1282, "param.list.recognizeEscapes", 5, xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            1283, "param.list.noEmptyList", 5, xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            4, "param.suggestedValues", 1, 111, true,
                new TypedValue[]{new TypedValue(5242912)}
        ),
        new Property(
            1536, "param.defaultValue", 1, 111,
                new TypedValue[]{xyz.sellevia.util.property.Property.hiddenFlag,
                    xyz.sellevia.util.property.Property.dimensionZero,
                    new TypedValue(9, new String[]{
                        "param.default.value", "param.boolean.default",
                        "param.string.default", "param.number.default",
                        "param.int.default", "param.enum.default",
                        "param.text.default"
                        })}
        ),
        new Property(
            1538, "param.defaultValue.expr", 1, 109,
                new TypedValue[]{xyz.sellevia.util.property.Property.hiddenFlag,
                    new TypedValue(9, new String[]{"param.default.expr", "param.defaultExpr"})}
        ),
        new Property(
            5, "param.fixed", 5, xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            6, "param.autoPassed", 5, Property.trueDefault, xyz.sellevia.util.property.Property.hiddenFlag
        ),
        new Property(
            7, "param.hidden", 5, xyz.sellevia.util.property.Property.hiddenFlag
        )
    };

    static final String[] linkTypes = {"DOC", "URL"};

    /**
     * Relation keywords paired by index with relationSymbols: sube with the subset-or-equal sign
     * U+2286, equiv with the identical-to sign U+2261, supe with the superset-or-equal sign
     * U+2287.
     */
    static final String[] relationNames = {"sube", "equiv", "supe"};
    static final String[] relationSymbols = {"\u2286", "\u2261", "\u2287"};

    /**
     * Ids 0 to 4 line up with fieldNames and fieldLabels by position, so each id equals its own
     * index, for example 1 for num-pages and Number of Pages.
     */
    static final int[] indices = {0, 1, 2, 3, 4};
    static final String[] fieldNames = {
        "page", "num-pages", "page-htarget", "toc", "include-text"
    };
    static final String[] fieldLabels = {
        "Page Number", "Number of Pages", "Page of Hyperlink Target", "Table of Contents", "Include Text"
    };
}
