/*
 * Holds the XML generator's settings and fills in those still unset from a stored configuration.
 * Values set before loading keep priority: loadSettings fills only fields that are still null or
 * empty, and it loads once per instance. applyOutputFormat reads config, so it needs loadSettings
 * first; applyTemplateParams hands the collected params to a template visitor.
 */
package xyz.sellevia.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.generator.OutputFormat;
import xyz.sellevia.api.template.TemplateVisitor;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.CliSupport;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.Settings;

public class XmlSettings extends CliSupport implements XmlOptions {

    String baseDir = null;
    List<String> xmlFiles = new ArrayList();
    List<String> catalogs = new ArrayList();
    String template = null;
    String outputFormat = null;
    String outputDir = null;
    String outputFile = null;
    boolean launchViewer = false;
    boolean closeOnFinish = false;
    DocumentSink params = new DocumentSink();
    DocumentSink options = new DocumentSink();
    Settings config = null;

    XmlSettings() {
        errorReporter = new ErrorReporter();
    }

    final void loadSettings(final DocumentEngine engine) {
        // A non-null config means loading has already run, so later calls change nothing.
        if (config != null)
            return;
        // find base directory
        if (baseDir == null)
            baseDir = engine.getGeneratorConfigPath();
        // load the settings
        config = new Settings(XmlOptions.options, baseDir);
        config.setForceSave(true);
        config.load();
        if (xmlFiles.isEmpty())
            StringUtil.splitInto(config.getFirstValue("xml.files", true), xmlFiles);
        if (catalogs.isEmpty()) {
            String list = config.getString("xml.catalogs");
            if (StringUtil.isNotEmpty(list))
                StringUtil.splitInto(list, catalogs);
        }
        if (template == null)
            template = config.getFirstValue("template", false);
        // check output attributes
        if (outputFormat == null)
            outputFormat = config.getString("output.format");
        if (outputDir == null)
            outputDir = config.getFirstValue("output.dir", false);
        // An empty output directory from config falls back to the engine's output directory.
        if (outputDir.length() == 0)
            outputDir = engine.getOutputDir();
        if (outputFile == null) {
            outputFile = config.getFirstValue("output.file", true);
            // A stored output file belongs to the stored template: if the stored template is A and
            // B is in use, the output file becomes empty.
            if (!config.getFirstValue("template", false).equals(template))
                outputFile = StringUtil.EMPTY;
        }
        // A -launchviewer switch that was seen keeps its value over the stored one.
        if (!isSeen("-launchviewer"))
            launchViewer = config.getBoolean("output.launchViewer");
        // closeOnFinish has no override and is always taken from config.
        closeOnFinish = config.getBoolean("gui.closeOnFinish");
        // load any params and options from config
        String paramName, optionName;
        DocumentSink cache = config.getProperties();
        Enumeration names = cache.propertyNames();
        while (names.hasMoreElements()) {
            paramName = (String) names.nextElement();
            // Keys starting with param. keep their prefix, while option. keys lose it, since
            // substring(7) cuts the seven characters of "option.", so option.foo becomes foo;
            // existing entries are never overwritten.
            if (paramName.startsWith("param.")) {
                if (!params.containsKey(paramName))
                    params.putValue(paramName, cache.get(paramName));
            } else if (paramName.startsWith("option.")) {
                optionName = paramName.substring(7);
                if (!options.containsKey(optionName))
                    options.putValue(optionName, cache.get(paramName));
            }
        }
    }

    /**
     * Hands the collected options to the output format, resolving against the configuration's base
     * directory.
     */
    final void applyOutputFormat(OutputFormat outputFormat) {
        outputFormat.loadOptions(options, null, config.getBaseDirectory());
    }

    final void applyTemplateParams(TemplateVisitor handler) {
        handler.addEntry(params, "param.");
    }
}
