/*
 * Shared constants for the XML generator: the property definitions XmlSettings builds its stored
 * configuration from, plus command-line switch names grouped by purpose.
 */
package xyz.sellevia.xml;

import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.TypedValue;

public interface XmlOptions {
    
    /**
     * XmlSettings.loadSettings reads each of these by its first argument, such as template,
     * xml.files, output.format or gui.closeOnFinish.
     */
    public static final Property[] options = {
        new Property("template", 9, true, Property.sortedFlag,
            new TypedValue(9, "xml.template")),
        new Property("xml.files", 10, true, Property.sortedFlag,
            new TypedValue(9, "xml.files")),
        new Property("xml.catalogs", 10, Property.sortedFlag,
            new TypedValue(9, "xml.catalogs")),
        new Property("output.format", 1, Property.markedFlag,
            new TypedValue(4, "HTML"), new TypedValue(9,
                "xml.outputFormat")),
        new Property("output.dir", 11, true, Property.sortedFlag,
            new TypedValue(9, "xml.outputDir")),
        new Property("output.file", 1, true, Property.lockedFlag,
            new TypedValue(9, "xml.outputFile")),
        new Property("output.launchViewer", 5, Property.markedFlag,
            new TypedValue(9, "xml.launchViewer")),
        new Property("gui.closeOnFinish", 5,
            new TypedValue(9, "xml.closeOnFinish"))
    };

    /**
     * Configuration switches and catalog switches each have two spellings, while the
     * default-catalog switch has one.
     */
    public static final String[] configSwitches = {
        "-xmlconfig", "-xmltype"
    };
    public static final String[] catalogSwitches = {
        "-catalog", "-xmlcatalog"
    };
    public static final String[] defaultCatalogSwitch = {
        "-defaultcatalog"
    };
}
