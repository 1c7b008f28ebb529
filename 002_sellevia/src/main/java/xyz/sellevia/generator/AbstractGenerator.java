package xyz.sellevia.generator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMOutputInfo;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.OutputFormat;
import xyz.sellevia.api.generator.ProgressIndicator;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AreaElement;
import xyz.sellevia.element.AreaGroup;
import xyz.sellevia.element.CallStockSection;
import xyz.sellevia.element.CallTemplateElement;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.ElementFactory;
import xyz.sellevia.element.ExpressionElement;
import xyz.sellevia.element.DataControl;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.element.Frame;
import xyz.sellevia.element.FrameElement;
import xyz.sellevia.element.FrameSet;
import xyz.sellevia.element.FormattedElement;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.HorizontalRule;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.element.Hyperlink;
import xyz.sellevia.element.ImageControl;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.PassedParameter;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.element.ShapeNode;
import xyz.sellevia.element.SortSpec;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleOverride;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.element.TemplateControlElement;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.element.TextBlockElement;
import xyz.sellevia.element.TextNode;
import xyz.sellevia.element.UrlHyperlink;
import xyz.sellevia.element.VerticalSpacingElement;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

/**
 * The abstract base class for all the generator (interpreter) classes.
 * Contains the interpreter layer (processing) related API and functionality. 
 */
public abstract class AbstractGenerator
        implements GOMOutputInfo, Generator, ElementFactory {
    /**
     * The engine settings taken from the output format.
     */
    protected DocumentEngine engine;
    /**
     * The output format this generator belongs to.
     */
    protected AbstractOutputFormat format;
    /**
     * The progress context shared by the generators of one run.
     */
    protected RenderContext progress;
    /**
     * The generator state.
     */
    protected GeneratorContext state;
    /**
     * The parent generator sheet.
     */
    protected AbstractGenerator parent = null;
    int mode;
    /**
     * The image writer used.
     */
    ImageWriter imageWriter;
    /**
     * The applied data source model definition.
     */
    DsmSchema schema = null;
    /**
     * The related <code>DSMType</code> instance.
     */
    DSMType dsmType = null;
    /**
     * The current render context.
     */
    DsmBinding renderContext = null;
    /**
     * The current context element.
     */
    private GenElement contextElement = null;
    /**
     * The default input path.
     */
    private String defaultInputPath;
    /**
     * The directory relative to which input file references are resolved.
     */
    String inputFilesPath;
    /**
     * The URL to be used for resolving input file references.
     */
    URL inputUrl;
    /**
     * The query binding of the compiled template.
     */
    private QueryBinding queryBinding = null;
    /**
     * The type code for the current output.
     */
    int outputType;
    /**
     * The current (cumulative) count of generated output files.
     */
    int outputCount = 0;
    int totalCount = 0;
    /**
     * Count of the image files the image writer saved for this generator.
     */
    int imageCount = 0;
    /**
     * The slot of this generator in its output format's sheet cache.
     */
    int sheetIndex;
    /**
     * The saved exception, thrown later by <code>checkErrors()</code>.
     */
    private SelleViaException error = null;
    private boolean flagged = false;
    private String statusText = StringUtil.EMPTY;
    /**
     * If set, the current processing has been canceled by user. 
     */
    boolean canceled = false;
    /**
     * Indicates whether full mode output is generated.
     */
    boolean fullMode = false;
    /**
     * When set, a document that suppresses empty output is generated on trial first, and its
     * output is kept only when it is not empty. Nothing in this build sets it.
     */
    boolean reuseOutput = false;
    /**
     * The entries collected for the document being generated, given back to the shared map pool
     * when a trial run wrote nothing.
     */
    final OutputState outputState = new OutputState();

    static final class OutputState {
        private final HashMap entries = new HashMap();

        HashMap getEntries() {
            return entries;
        }
    }
    /**
     * The compiled template.
     */
    protected DocTemplate template = null;
    /**
     * The property node for runtime access to the variables
     * and system parameters defined by the current template.
     */
    protected PropertyNode propertyNode;
    /**
     * The measure unit used by the template.
     */
    MeasureUnit unit = null;
    /**
     * The style table of the current template.
     */
    StyleTable styleTable = null;
    /**
     * All parameters used in the current template.
     */
    ParameterList paramList = null;
    /**
     * The style map of the current template.
     */
    HashMap styleMap = null;
    /**
     * The compiled expression which is evaluated
     * before generating the output.
     */
    private FlexQuery initQuery = null;
    /**
     * The compiled expression which is evaluated
     * after generating the output.
     */
    private FlexQuery finishQuery = null;
    /**
     * The compiled expression defining the primary
     * text line for this template.
     */
    private FlexQuery firstTextQuery = null;
    /**
     * The compiled expression defining the secondary
     * text line for this template.
     */
    private FlexQuery secondTextQuery = null;
    /**
     * The compiled expression defining the tertiary
     * text line for this template.
     */
    private FlexQuery thirdTextQuery = null;
    /**
     * Set when there exists page header in this template.
     */
    protected boolean hasHeader = false;
    /**
     * Set when there exists page footer in this template.
     */
    protected boolean hasFooter = false;
    /**
     * The expression deciding whether page header will be added to the output.
     */
    private FlexQuery headerQuery = null;
    /**
     * The expression deciding whether page footer will be added to the output.
     */
    private FlexQuery footerQuery = null;
    /**
     * Set just before generating page header.
     */
    protected boolean headerActive = false;
    /**
     * Set just before generating page footer.
     */
    protected boolean footerActive = false;
    /**
     * The root element type declared in the template.
     */
    private Element2 rootType;
    /**
     * The validity code of the compiled template; 0 means the template
     * contains errors and cannot generate any output.
     */
    int validity;
    
    /**
     * Called from the constructors of subclass generators.
     * @param context the progress context to use, or <code>null</code>
     * to create a new one
     * @param format the output format to use
     * @param outputType the output type
     */
    protected AbstractGenerator(RenderContext context, AbstractOutputFormat format,
            int outputType) {
        this.engine = format.settings;
        this.format = format;
        // Passing an existing context ties this generator to that run. isTopLevel() and
        // getRootGenerator() both read progress.host, so only the host of the context counts as
        // top level.
        this.progress = (context != null) ? context : createProgress();
        this.outputType = outputType;
        // The state is created last because it receives this generator, whose engine, format and
        // progress are set above.
        this.state = new GeneratorContext(this);
    }
    
    /**
     * Sets the <em>current</em> image writer.
     * @param writer the image writer to register
     */
    protected void setWriter(ImageWriter writer) {
        this.imageWriter = writer;
    }
    
    /** 
     * Associates this interpreter to its parent generator <code>parent</code>.
     * @param parent the parent generator
     */
    final void setParent(AbstractGenerator parent) {
        this.parent = parent;
        // Output types 1 and 3 share the parent's image writer, so the parent's writer must exist
        // before this call. Other types keep the writer they already have.
        switch (outputType) {
        case 1:
        case 3:
            setWriter(parent.imageWriter);
            break;
        }
    }
   
    /**
     * Resets the generator state and detaches it from its parent.
     */
    public final void reset() {
        renderContext = null;
        contextElement = null;
        outputCount = 0;
        totalCount = 0;
        flagged = false;
        statusText = StringUtil.EMPTY;
        error = null;
        headerActive = false;
        footerActive = false;
        // paramList is assigned only by initTemplate, so reset() requires a loaded template.
        paramList.resetAll();
        // Children of output types 1 and 3 share the parent's image writer. Only the generator
        // registered as the writer's context resets it.
        if (imageWriter.context == this) {
            imageWriter.reset();
        }
        state.release();
        // detach from owner
        if (this.parent != null) {
            this.parent = null;
            this.format.addSheet(this);
        }
    }
    
    /**
     * Determines whether this generator is the top (main) generator.
     * @return <code>true</code> if this is the 'root' generator,
     * <code>false</code> otherwise.
     */
    public final boolean isTopLevel() {
        return (progress.host == this);
    }
    
    /**
     * Gets the top generator (the 'root' generator).
     * @return the top generator
     */
    public final AbstractGenerator getRootGenerator() {
        return progress.host;
    }
    
    /**
     * Loads the template from the given file path, uses the given DSM definition.
     * @param inputFile the path to the file containing the template to load
     * @param schema the DSM schema to apply, or <code>null</code>
     * @throws IOException if the file cannot be read
     * @throws DSMException if the DSM schema is not valid
     * @throws TemplateException if the template contains error(s)
     */
    public final void generate(String inputFile, DsmSchema schema)
            throws IOException, DSMException, TemplateException {
        this.template = new DocTemplate(engine, this);
        template.loadFromPath(inputFile, schema);
        initTemplate();
    }
    
    /**
     * Loads the template from the given URL, uses the given DSM definition.
     * @param url the URL pointing to the file containing the template to load
     * @param schema the DSM schema to apply, or <code>null</code>
     * @throws IOException if the URL content cannot be read
     * @throws DSMException if the DSM schema is not valid
     * @throws TemplateException if the template contains error(s)
     */
    public final void generate(URL url, DsmSchema schema)
            throws IOException, DSMException, TemplateException {
        this.template = new DocTemplate(engine, this);
        template.loadFromUrl(url, schema);
        initTemplate();
    }
    
    /**
     * Loads the template found as a resource of the given class,
     * or from the given file path otherwise.
     */
    @Override
    public final void generate(String inputFile, Class resClass)
            throws IOException, DSMException, TemplateException {
        URL url;
        // The path is tried as a class resource first, then as a file path. Both routes load
        // without a DSM schema.
        if ((url = PathUrlUtil.resolveResource(null, inputFile, resClass, false))
                != null) {
            generate(url, null);
        } else {
            generate(inputFile, (DsmSchema) null);
        }
    }
    
    /**
     * Loads the template from the given stream, uses the given <code>DsmSchema</code>.
     * @param istr the stream containing the template
     * @param inputFile the path of the template
     * @param schema the <code>DsmSchema</code> object used for compiling this template
     * @throws IOException if the input stream cannot be read
     * @throws DSMException if the <code>schema</code> contains invalid definition
     * @throws TemplateException if the template compilation fails
     */
    final void generate(InputStream istr, String inputFile, DsmSchema schema)
            throws IOException, DSMException, TemplateException {
        this.template = new DocTemplate(engine, this);
        template.loadFromStream(istr, inputFile, schema);
        initTemplate();
    }
    
    /**
     * Initializes data in this interpreter sheet after a successful load
     * of the current template.
     * @throws TemplateException when this template fails the compilation phase
     */
    private void initTemplate()
            throws TemplateException {
        // Fragment-mode templates are rejected for formats without frame support before any field
        // is assigned.
        if (this.template.isFragmentMode() && !format.framesSupported) {
            String msg = "Frameset Templates are not supported by %1% output format.\nPlease use HTML format with this template:\n%2%";
            throw new TemplateException(StringUtil.substitute(msg,
                    format.getName(), template.getFilePath()));
        }
        fullMode = this.template.isFullMode();
        // Pending engine messages are flushed before the validity check, which may throw.
        engine.flushMessages();
        // A validity of 0 aborts with the template's error message, built once with false and once
        // with true. The validity is also the generator mode (1: demo). Only a validity of 1
        // registers the template's assets with the progress context.
        if ((mode = validity = template.getPermission()) == 0) {
            throw new TemplateException(template.buildErrorMessage(null, false),
                template.buildErrorMessage(null, true));
        } else if (validity == 1) {
            progress.registerAssets(template);
        }
            
        // An output type of 0 is resolved from the template mode: mode 1 becomes type 2 and mode 2
        // becomes type 3. A new image writer is created, except for a mode-2 template that is not
        // top level, which takes its parent's writer through setParent().
        if (outputType == 0) {
            boolean isTopLevel = true;
            switch (template.getMode()) {
            case 1:
                outputType = 2;
                break;
            case 2:
                outputType = 3;
                isTopLevel = isTopLevel();
                break;
            }
            if (isTopLevel) {
                setWriter(createState());
            }
        }
        this.template.setFallbackName(format.defaultName);
        this.schema = this.template.getDsm();
        this.dsmType = this.schema.getDsmType();
        this.propertyNode = template.getRootProperties();
        template.setUnit(format.lengthUnit);
        this.unit = template.getUnit();
        this.styleTable = (StyleTable) template.getStyleSheet();
        this.paramList = template.getParameters();
        this.styleMap = template.getStockSections().getSectionMap();
        this.rootType = template.getRootEntityType();
        // bind the filters and compile all expressions
        queryBinding = new QueryBinding(this, template);
        initQueries();
        template.finish();
        // Only the top-level generator rebuilds the style table slots.
        if (isTopLevel()) {
            styleTable.rebuildSlots();
        }
        if (fullMode) {
            // The header and footer flags are cleared first so they reflect only this template.
            // They are set only when the format supports headers and footers.
            hasHeader = hasFooter = false;
            if (format.hasHeadersFooters) {
                QueryState qstate = template.getQueryContext();
                FormattedElement pageHeader, pageFooter;
                if ((pageHeader = template.peekPageHeader()) != null
                        && !pageHeader.isDisabled()) {
                    hasHeader = true;
                    headerQuery = pageHeader.getEnablingCondition()
                        .resolveQueryChecked(qstate, rootType);
                }
                if ((pageFooter = template.peekPageFooter()) != null
                        && !pageFooter.isDisabled()) {
                    hasFooter = true;
                    footerQuery = pageFooter.getEnablingCondition()
                        .resolveQueryChecked(qstate, rootType);
                }
            }
            // Filters are loaded only in full mode.
            queryBinding.loadFilters();
        }
    }
    
    // operates with an initialized template contained in this sheet
    private void initQueries()
            throws TemplateException {
        QueryState qstate = template.getQueryContext();
        // Compile all Query expressions in this Template
        List lst = paramList.getList();
        int n = paramList.size();
        for (int i = 0; i < n; i++) {
            TemplateParam param;
            // for all params, compile the default Expr and valid Expr
            if ((param = (TemplateParam) lst.get(i)).hasValueType()) {
                if (param.hasDefaultExpr()) {
                    param.compileDefault(qstate);
                }
                if (param.hasExpression()) {
                    param.compileCondition(qstate);
                }
            }
        }
        this.initQuery = template.getInitExpression().resolveQueryChecked(qstate, rootType);
        this.finishQuery = template.getFinishExpression().resolveQueryChecked(qstate, rootType);
        this.firstTextQuery = template.getTitleExpr().resolveQueryChecked(qstate, rootType);
        // the remaining queries are needed only when the format supports frames
        if (format.framesSupported) {
            this.secondTextQuery = template.getHtmlHeadExpr().resolveQueryChecked(qstate, rootType);
            this.thirdTextQuery = template.getOnloadExpr().resolveQueryChecked(qstate, rootType);
        }
    }
    
    /**
     * Marks the parameters with conditions as unresolved and
     * evaluates the init expression of the template.
     * @throws GeneratorException if the init expression fails
     */
    final void prepareOutput()
            throws GeneratorException {
        List lst = paramList.getList();
        int n = paramList.size();
        for (int i = 0; i < n; i++) {
            TemplateParam param;
            // On every call, each parameter that holds a value and has a condition is marked
            // unresolved before the init expression is evaluated.
            if (((param = (TemplateParam) lst.get(i)).hasValue()) && param.hasCondition()) {
                param.markUnresolved();
            }
        }
        if (initQuery != null) {
            state.evaluateObject(initQuery);
        }
    }
    
    /**
     * Searches the <code>ParamList</code> for a <code>TemplateParam</code>
     * matching the passed <code>pn</code> name.
     * @param pn the name of the required parameter
     * @return the found parameter, or <code>null</code> if
     * no matching parameter can be found.
     */
    final TemplateParam findParam(String pn) {
        return paramList.find(pn);
    }
    
    // --- implementation of Generator --- //
    
    /**
     * Returns the currently loaded template.
     * @return the currently loaded template.
     */
    @Override
    public final Template getTemplate() {
        return template;
    }
    
    /**
     * Returns the currently loaded template.
     * @return the currently loaded template.
     */
    public final DocTemplate getTemplateSource() {
        return template;
    }
    
    /**
     * Returns the query context belonging to the current template.
     * @return the query context belonging to the current template.
     */
    final QueryState getQueryContext() {
        return template.getQueryContext();
    }
    
    /**
     * Returns the property node for retrieving values of variables used 
     * in the current template, including system parameters.
     * @return the property node for retrieving values of variables and
     * system parameters.
     */
    public final PropertyNode getTemplateDataSource() {
        return propertyNode;
    }
    
    /**
     * Returns the mode of the current template.
     * @return the template mode
     */
    public final int getOutputTemplateType() {
        return template.getMode();
    }
    
    /**
     * Returns the current progress context.
     * @return the current progress context.
     */
    public final RenderContext getProgress() {
        return progress;
    }
    
    /**
     * Returns the parent generator object, or <code>null</code> if
     * there is none.
     * @return the parent generator object
     */
    public final AbstractGenerator getParent() {
        return parent;
    }
    
    // --- package private methods --- //
    
    /**
     * Clears the current render context.
     * @throws GeneratorException if the render context cannot be released
     */
    final void clearContext()
            throws GeneratorException {
        if (renderContext != null) {
            try {
                // The state's document is cleared before the render context is released.
                // contextElement is cleared only if the release does not throw.
                this.state.setDocument(null);
                renderContext.release();
                renderContext = null;
                contextElement = null;
            } catch (DSMException e) {
                throw new GeneratorException(e, template);
            }
        }
    }
    
    /**
     * Gets the DSM document associated with this generator sheet.
     * @return the DSM document, or <code>null</code> if no document
     * has been assigned to this generator
     */
    @Override
    public final DSM getDSM() {
        return (renderContext != null) ? renderContext.dsm : null;
    }
    
    /**
     * Creates new render context from the given data.
     * @param params the parameters for creating the DSM
     * @return the created render context, or <code>null</code>
     * if no DSM has been created
     */
    final DsmBinding createRenderContext(Object[] params) {
        DSM dsm;
        if ((dsm = dsmType.createDocument(params,
                progress.getProgressListener())) != null) {
            return new DsmBinding(dsm, this);
        }
        return null;
    }
    
    /**
     * Uses the given render context as the current one.
     * @param context the render context to associate with this generator
     * @throws GeneratorException if the render context belongs to
     * another DSM type
     */
    final void bindRenderContext(DsmBinding context)
            throws GeneratorException {
        // The schema must be the very same instance, not an equal one. A context built from a
        // separately loaded schema with the same id is rejected.
        if (schema == context.settings) {  // Identity check
            renderContext = context;
        } else {
            String msg =
                    "Cannot execute template: %1%.\n" +
                    "Incompatible Data Source Model (DSM) Type:\n" +
                    "The called template has been designed for '%2%' DSM Type.\n" +
                    "The passed DSM has '%3%' type, " +
                    "which cannot be processed by this template.";
            throw new GeneratorException(StringUtil.substitute(msg, template.getFilePath(),
                    schema.getId(), context.settings.getId()));
        }
    }
    
    /**
     * Sets the context element.
     * @param element the context element
     * @throws DSMException if the state cannot be reset
     * @throws GeneratorException if the element is <code>null</code> or does not
     * match the root element type of the template
     */
    final void setRootElement(GenElement element)
            throws DSMException, GeneratorException {
        if (element == null) {
            String msg = "Cannot execute template:\n" +
                "%1%\nNull root element passed !";
            throw new GeneratorException(
                    StringUtil.substitute(msg, template.getFilePath()));
        } else {
            // The state is reset to the element before the type check. A mismatch therefore still
            // leaves the state reset, while contextElement keeps its old value.
            state.reset(element);
            if (!element.isOfType(rootType)) {
                String ename;
                // An element with an empty name is reported by its resolved type's global name.
                if ((ename = element.getName()).length() == 0) {
                    ename = element.getResolvedType().getGlobalName();
                }
                String msg = "Cannot execute template:\n%1%\n" +
                    "The passed root element '%2%' does not match " +
                    "the root Element Type '%3%' declared in this template !";
                throw new GeneratorException(StringUtil.substitute(msg, template.getFilePath(),
                        ename, rootType.getGlobalName()));
            }
            contextElement = element;
        }
    }
    
    final GenElement getRootElement() {
        return contextElement;
    }
    
    /**
     * Returns a string describing the current context element.
     * @return the identifier string, or <code>null</code> if there
     * is no context element
     */
    @Override
    public final String getIdentifier() {
        String name;
        if (!((name = ( 
                (contextElement != null) ? contextElement.getTagName() : null)) == null)) {
            return "with context element: " + name;
        } else {
            return null;
        }
    }
    
    /**
     * Runs the generation process according to the template mode.
     * @throws GeneratorException if error occurred during generating
     */
    private void runGeneration()
            throws GeneratorException {
        state.mode = 2;
        switch (template.getMode()) {
        case 0:
            PrintWriter stdOut = null, writer = null;
            File tempFile = null;
            Reader tempReader = null;
            try {
                imageWriter.generateElement(this);
                OutputStream ostr = imageWriter.openOutputStream();
                stdOut = new PrintWriter(new OutputStreamWriter(ostr,
                    format.getCharset()));
                BaseRenderNode state = this.state.state;
                // Only a generator without a parent runs the scanning pass. scanDataSource leaves
                // mode at 1, so it is set back to 2 before generating.
                if (parent == null) {   // top level result document
                    scanDataSource(state);
                    this.state.mode = 2;
                }
                // eval the "enable" conditions for page header/footer
                headerActive = (hasHeader && ((headerQuery == null)
                            || this.state.evaluateBoolean(headerQuery)));
                footerActive = (hasFooter && ((footerQuery == null)
                            || this.state.evaluateBoolean(footerQuery)));
                progress.reportFileStatus("Generating ", imageWriter.getOutputFile(), false);
                beforeGenerate();
                if (format.sawErrors) {
                    // create a temporary file and generate the text into it
                    tempFile = File.createTempFile("SelleViaXYZ", null);
                    writer = new PrintWriter(new OutputStreamWriter(
                            new FileOutputStream(tempFile), format.getCharset()));
                    this.state.setPrintWriter(writer);
                    TextOutput textOut = this.state.getWriter();
                    textOut.atLineStart = true;
                    generateIncluded();
                    writer.close();
                    if (writer.checkError()) throw new IOException("Error writing " + tempFile);
                    writer = null;
                    // The body's character count and line-start flag are captured before the
                    // writer switches. After the copy, the count is increased by offset and the
                    // flag restored, because the body text now ends the output.
                    long offset = textOut.charCount;
                    boolean atLineStart = textOut.atLineStart;
                    textOut.setWriter(stdOut);
                    afterWrite();
                    // copy the temporary file after the text written by afterWrite()
                    tempReader = new InputStreamReader(new FileInputStream(tempFile),
                            format.getCharset());
                    // The copy buffer lives in the shared progress context. It is allocated on
                    // first use and reused by every later copy in the run, and each read is
                    // bounded to its 32768 chars.
                    if (progress.buffer == null) {
                        progress.buffer = new char[32768];
                    }
                    // read() returns -1 at end of file, which ends the loop.
                    for (int count; (count = tempReader.read(progress.buffer, 0, 32768)) >= 0; ) {
                        stdOut.write(progress.buffer, 0, count);
                    }
                    tempReader.close();
                    tempReader = null;
                    textOut.charCount += offset;
                    textOut.atLineStart = atLineStart;
                } else {
                    this.state.setPrintWriter(stdOut);
                    afterWrite();
                    generateIncluded();
                }
                onGenerated(); 
                stdOut.close();
                if (stdOut.checkError())
                    throw new IOException("Error writing " + imageWriter.getOutputFile());
                stdOut = null;
                afterGenerate();
                if (parent == null) {
                    progress.finishProgress();
                }
                if (finishQuery != null) {
                    this.state.evaluateObject(finishQuery);
                }
                checkErrors();
                outputCount++;
            } catch (IOException e) {
                throw new GeneratorException(e, null, template);
            } finally {
                // A stream is closed here only if the normal path did not already close it and
                // null the variable. The temporary file is deleted whether or not generation
                // succeeded.
                if (stdOut != null) stdOut.close();
                if (writer != null) writer.close();
                if (tempReader != null) {
                    try { tempReader.close(); } catch (IOException x) {}
                }
                if (tempFile != null) tempFile.delete();
                // Only the top-level generator resets the shared progress context; nested
                // generators leave that to their root.
                if (parent == null) {
                    progress.reset();
                }
            }
            break;
        case 1:
            stdOut = null;
            try {
                imageWriter.generateElement(this);
                imageWriter.resetOutputStream(null);
                BaseRenderNode state = this.state.state;
                if (parent == null) {   // top level result document
                    scanDataSource(state);
                    this.state.mode = 2;
                }
                beforeGenerate();
                // The root block is run and counted before the frameset file is opened; only the
                // group is rendered into that file.
                state.runChildrenCounting(template.getRootBlock());
                afterGenerate();
                progress.reportFileStatus("Generating ", imageWriter.getOutputFile(), false);
                stdOut = new PrintWriter(new OutputStreamWriter(imageWriter.openOutputStream(),
                    format.getCharset()));
                this.state.setPrintWriter(stdOut);
                AbstractGroup group = (AbstractGroup) template.getFrameSet();
                // A template without a group root falls back to the frame set returned by
                // createFrameSet().
                if (group == null) {
                    group = (AbstractGroup) createFrameSet();
                }
                group.update(this.state);
                renderGroup(group);
                stdOut.close();
                if (stdOut.checkError())
                    throw new IOException("Error writing " + imageWriter.getOutputFile());
                stdOut = null;
                imageWriter.writeBlankFile();
                if (parent == null) {
                    progress.finishProgress();
                }
                if (finishQuery != null) {
                    this.state.evaluateObject(finishQuery);
                }
                checkErrors();
                outputCount++;
            } catch (IOException e) {
                throw new GeneratorException(e, null, template);
            } finally {
                if (stdOut != null) stdOut.close();
                if (parent == null) {
                    progress.reset();
                }
            }
            break;
        case 2:
            // Mode 2 opens no output stream here and does not increment outputCount.
            try {
                imageWriter.generateElement(this);
                imageWriter.resetOutputStream(null);
                BaseRenderNode state = this.state.state;
                // The node's fresh flag is forced true for this run and put back after
                // checkErrors().
                boolean fresh = state.fresh;
                state.fresh = true;
                if (parent == null) {   // top level result document
                    scanDataSource(state);
                    this.state.mode = 2;
                }
                beforeGenerate();
                state.runChildrenCounting(template.getRootBlock());
                afterGenerate();
                if (parent == null) {
                    progress.finishProgress();
                }
                if (finishQuery != null) {
                    this.state.evaluateObject(finishQuery);
                }
                checkErrors();
                state.fresh = fresh;
            } finally {
                if (parent == null) {
                    progress.reset();
                }
            }
            break;
        }
    }

    /**
     * Runs the scanning (estimation) pass over the data source
     * before the actual generation.
     * @param state the current rendering node
     * @throws GeneratorException when the scanning fails
     */
    private void scanDataSource(BaseRenderNode state)
            throws GeneratorException {
        progress.startProgress();
        // While scanning, progress is disabled, isEstimationPhase() reports true, and the work
        // units start from zero. startProgress() runs again once scanning ends.
        progress.disabled = true;
        progress.workUnits = 0;
        progress.computeProgressScale();
        boolean visible = progress.getProgressListener().isVisible();
        progress.reportStatus((visible)
            ? "Scanning data source, please wait ..." : "Scanning data source ...", true);
        this.state.mode = 1;     // set into estimation state
        // Trailing filters are resolved before the root block is scanned.
        if (queryBinding.hasTrailingFilters()) {
            queryBinding.resolveNodes(this.state, true);
        }
        state.runChildrenRetry(template.getRootBlock(), false);
        progress.sortRules();
        progress.resetOutputNames();
        progress.disabled = false;
        progress.startProgress();
        if (!visible) {
            progress.reportStatus("Generating ...", true);
        }
    }
    
    /**
     * Generates the given template group into the passed <code>StringBuffer</code>
     * within the current output context.
     * @param target the output text for this block
     * @param element the template group specifying the block structure
     * @throws GeneratorException when a runtime error occurs
     */
    protected final void generateBlock(StringBuffer target, GroupElement element)
            throws GeneratorException {
        state.beginUndoScope();
        state.setStringBuffer(target);
        ContainerNode node = state.newSubContext((BaseRenderNode) null);
        state.setState(node);
        // Progress reporting is switched off while the block runs and restored before layout. The
        // undo scope brackets the whole step.
        boolean oldState = progress.enableProgress(false);
        node.onStart();
        node.runChildrenCounting(element);
        node.onFinish();
        progress.enableProgress(oldState);
        node.returnToPool();
        state.endUndoScope();
    }
    
    // --- implementation of Generator --- //
    
    /**
     * Resolves the output file and the associated files directory.
     * @param outputDir the base output directory, or <code>null</code>
     * to use the default output directory
     * @param file the target file path, or <code>null</code> to use
     * the default file name
     * @param filesDir the directory for associated files, or <code>null</code>
     * @param dsmElement the DSM element used for the default file name,
     * or <code>null</code>
     * @return the array containing the main file (<code>null</code> for
     * templates of mode 2) and the associated files directory
     */
    @Override
    public final File[] generateFiles(String outputDir, String file,
            String filesDir, DSMElement dsmElement) {
        // A null or blank outputDir falls back to the engine's output directory. The file name
        // below follows the same blank-means-default rule.
        String s =
                (outputDir != null) ? PathUrlUtil.sanitizeFileName(outputDir.trim())
                : StringUtil.EMPTY;
        if (s.length() == 0) {
            s = engine.getOutputDir();
        }
        String filename =
                (file != null) ? PathUrlUtil.sanitizeFileName(file.trim())
                : StringUtil.EMPTY;
        if (filename.length() == 0) {
            // Default name example: template "report" with element type "Book" gives
            // "report$Book". A blank or missing type name adds no suffix, and fragment mode always
            // gives "index".
            StringBuffer sb = new StringBuffer();
            if (template.isFragmentMode()) {
                sb.append("index");
            } else {
                sb.append(template.getName());
                String cs = (dsmElement != null) ? dsmElement.getTypeName() : null;
                if (((cs != null) ? (cs = cs.trim()) : StringUtil.EMPTY).length() > 0) {
                    sb.append('$').append(cs);
                }
            }
            filename = sb.toString();
        }
        s = PathUrlUtil.resolvePath(s, filename);
        File image = new File(s);
        // append the extension unless already present
        if (!image.getName().toLowerCase().endsWith(imageWriter.fileExtension)) {
            image = new File(s + imageWriter.fileExtension);
        }
        File parentFile = image.getParentFile();
        String parentDir = (parentFile != null) ? parentFile.getAbsolutePath()
                : engine.getOutputDir();
        String name = image.getName();
        if (name.toLowerCase().endsWith(imageWriter.fileExtension)) {
            name = name.substring(0, name.length() - imageWriter.fileExtension.length());
        }
        String dir =
                (filesDir != null) ? PathUrlUtil.sanitizeFileName(filesDir.trim())
                : StringUtil.EMPTY;
        if (template.getMode() == 2) {
            image = null;
        } else if (dir.length() == 0 && (fullMode || !name.equals("index"))) {
            dir = name + "_files";
        }
        File files = new File(PathUrlUtil.resolvePath(parentDir, dir));
        return new File[] { image, files };
    }
    
    private File generateInternal(DSM dsm, DSMElement element, String outputDir,
            String filename, String filesDir, String inputFilesPath)
            throws DSMException, GeneratorException {
        File[] files = generateFiles(outputDir, filename, null, element);
        imageWriter.setFile(files[0]);
        imageWriter.setTargetDir(files[1].getAbsolutePath());
        // A null element means the DSM's root element.
        if (element == null) {
            element = dsm.getRoot();
        }
        bindRenderContext(new DsmBinding(dsm, this));
        setRootElement(GenElement.create(renderContext, element));
        setOutputPath(null);
        canceled = false;
        try {
            engine.clearMessages();
            runGeneration();
            imageWriter.restoreContext();
        } catch (GeneratorException e) {
            // Any GeneratorException raised after a cancellation is replaced by a plain cancel
            // message.
            if (canceled) {
                throw new GeneratorException("Generation canceled by user !");
            }
            throw e;
        }
        // clearContext() is reached only when generation did not throw. A file is returned only if
        // the writer reports that output was created.
        clearContext();
        if (imageWriter.streamOpened) {
            return imageWriter.getOutputFile();
        }
        return null;
    }
    
    /**
     * Generates the document for the passed DSM using the assigned template.
     * @param dsm the DSM document instance to render
     * @param element the DSM element
     * @param outputDir the base output directory, or <code>null</code>
     * @param filename the target file name, or <code>null</code>
     * @return the generated output file, or <code>null</code>
     * @throws DSMException if the DSM cannot be processed
     * @throws GeneratorException if the generation fails
     */
    @Override
    public final File generateFile(DSM dsm, DSMElement element, String outputDir, String filename)
            throws DSMException, GeneratorException {
        return generateInternal(dsm, element, outputDir, filename, null, null);
    }
    
    /**
     * Returns the count of generated output files.
     * @return the count of generated output files
     */
    @Override
    public final int getStatusCode() {
        return outputCount;
    }

    @Override
    public final int getMaxDepth() {
        return totalCount;
    }

    // --- package protected methods --- //

    // returns true when output was generated successfully
    final boolean generateDocument(String outputDir, String file, String filesDir,
            String inputFilestPath)
            throws GeneratorException {
        boolean success = false;
        // Nothing is generated and false is returned while no root element has been set.
        if (contextElement != null) {   // generation of results can proceed
            imageWriter.setFile(new File(progress.resolveOutputPath(outputDir, file,
                imageWriter.subfolder, false)));
            imageWriter.setTargetDir(progress.resolveOutputPath(imageWriter.getBaseDir(),
                filesDir, File.separator, false));
            setOutputPath(inputFilestPath);
            // -- running generation process -- //
            state.mode = 0;
            prepareOutput();
            imageWriter.setActiveContext(this);
            success = state.state.runChildren(template.getRootBlock());
            if (finishQuery != null) {
                state.evaluateObject(finishQuery);
            }
        }
        return success;
    }

    // returns true when results have been generated successfully
    final boolean generateFragment(String outputDir, String file,
            String filesDir, String inputFilestPath, boolean okayFlag)
            throws GeneratorException {
        boolean success = false;
        if (contextElement != null) {   // generation of results can proceed
            imageWriter.setFile(new File(progress.resolveOutputPath(outputDir, file,
                imageWriter.subfolder, true)));
            imageWriter.setTargetDir(progress.resolveOutputPath(imageWriter.getBaseDir(),
                filesDir, File.separator, false));
            setOutputPath(inputFilestPath);
            // -- running generation process -- //
            state.mode = 1;
            imageWriter.generateElement(this);
            // With trailing filters, okayFlag is forced true, and the nodes are resolved only when
            // the run succeeds.
            if (queryBinding.hasTrailingFilters()) {
                okayFlag = true;
            }
            if ((success = state.state.runChildrenRetry(template.getRootBlock(), okayFlag))
                    && queryBinding.hasTrailingFilters()) {
                queryBinding.resolveNodes(state, true);
            }
            if (finishQuery != null) {
                state.evaluateObject(finishQuery);
            }
        }
        return success;
    }

    final void prepareGeneration(String outputDir, String file, String filesDir,
            String inputFilestPath)
            throws GeneratorException {
        if (contextElement != null) {   // generation of results can proceed
            imageWriter.setFile(new File(progress.resolveOutputPath(outputDir, file,
                imageWriter.subfolder, true)));
            imageWriter.setTargetDir(progress.resolveOutputPath(imageWriter.getBaseDir(),
                filesDir, File.separator, false));
            setOutputPath(inputFilestPath);
            // -- running generation process -- //
            runGeneration();
        }
    }

    // returns true, when generated successfully
    final boolean generateWithState(GeneratorContext initialState,
            String inputFilestPath)
            throws GeneratorException {
        boolean success = false;
        if (contextElement != null) {   // generation of results can proceed
            setOutputPath(inputFilestPath);
            // -- running generation process -- //
            prepareOutput();
            imageWriter.setActiveContext(this);
            // The passed state is copied in before running. Afterwards the writer's context is
            // restored and initialState relinked, undoing setActiveContext above.
            state.copyFrom(initialState);
            success = state.state.runChildren(template.getRootBlock());
            if (finishQuery != null) {
                state.evaluateObject(finishQuery);
            }
            imageWriter.restoreContext();
            initialState.linkState();
        }
        return success;
    }

    // returns true, when generated successfully
    final boolean generateWithStateFlag(GeneratorContext initialState,
            String inputFilestPath, boolean okayFlag)
            throws GeneratorException {
        boolean success = false;
        if (contextElement != null) {   // generation of results can proceed
            setOutputPath(inputFilestPath);
            // -- running generation process -- //
            imageWriter.generateElement(this);
            state.copyFrom(initialState);
            // With trailing filters, okayFlag is forced true, and the nodes are resolved only when
            // the run succeeds.
            if (queryBinding.hasTrailingFilters()) {
                okayFlag = true;
            }
            if ((success = state.state.runChildrenRetry(template.getRootBlock(), okayFlag))
                    && queryBinding.hasTrailingFilters()) {
                queryBinding.resolveNodes(state, false);
            }
            if (finishQuery != null) {
                state.evaluateObject(finishQuery);
            }
            imageWriter.restoreContext();
            initialState.linkState();
        }
        return success;
    }

    // returns the count returned by runWithRules, or 0 when the pre-pass fails
    final int generateCount(GeneratorContext initialState, String inputFilestPath)
            throws GeneratorException {
        int count = 0;
        if (contextElement != null) {   // generation of results can proceed
            setOutputPath(inputFilestPath);
            // -- running generation process -- //
            imageWriter.generateElement(this);
            state.copyFrom(initialState);
            BaseRenderNode node = state.state;
            // Rules are collected only when the node is not fresh and the binding has trailing
            // filters. Otherwise rules stays null and runWithRules takes its plain branch.
            HyperTargetNode[] rules = (!node.fresh
                    && queryBinding.hasTrailingFilters())
                    ? queryBinding.collectNodes(state, false) : null;
            // A preliminary pass in mode 0 runs when there are rules or a page header or footer.
            // If that pass fails, the method does the same cleanup as the normal path and returns
            // 0.
            if ((rules != null) || hasHeader || hasFooter) {
                state.mode = 0;
                if (!node.runChildren(template.getRootBlock())) {
                    state.mode = 2;
                    if (finishQuery != null) {
                        state.evaluateObject(finishQuery);
                    }
                    imageWriter.restoreContext();
                    initialState.linkState();
                    return 0;
                }
                state.mode = 2;
                // Header and footer activity is recomputed only for nodes of kind 2; for other
                // kinds headerActive and footerActive keep their previous values.
                if (node.getKind() == 2) {
                    headerActive = (hasHeader && ((headerQuery == null)
                            || state.evaluateBoolean(headerQuery)));
                    footerActive = (hasFooter && ((footerQuery == null)
                            || state.evaluateBoolean(footerQuery)));
                }
            }
            count = runWithRules(rules);
            if (finishQuery != null) {
                state.evaluateObject(finishQuery);
            }
            imageWriter.restoreContext();
            initialState.linkState();
        }
        return count;
    }
    
    protected int runWithRules(HyperTargetNode[] rules)
            throws GeneratorException {
        BaseRenderNode node = state.state;
        int count;
        if (rules != null) {
            // renderElement runs before the root block and renderNested after it, both with the
            // same rules array.
            imageWriter.renderElement(node, rules);
            count = node.runChildrenCounting(template.getRootBlock());
            imageWriter.renderNested(node, rules);
        } else {
            count = node.runChildrenCounting(template.getRootBlock());
        }
        return count;
    }
    
    /**
     * Saves the exception to be thrown later by <code>checkErrors()</code>.
     * @param e the error/exception occurred
     */
    public final void setError(SelleViaException e) {
        error = e;
    }
    
    /**
     * Raises a saved exception, otherwise checks for cancellation.
     * @throws GeneratorException from a previously set exception 
     * or when the current operation has been canceled by user.
     */
    final void checkErrors()
            throws GeneratorException {
        SelleViaException e;
        // A saved error is raised before cancellation is checked. It is not cleared here, only by
        // reset(), so later calls raise it again.
        if ((e = error) != null) {
            throw new GeneratorException(e);
        }
        progress.checkCancelled();
    }
    
    /**
     * Passes the progress listener to the progress context.
     * @param progressListener the view object used to notify progress in this generator
     */
    @Override
    public final void setProgressIndicator(ProgressIndicator progressListener) {
        progress.setProgressListener(progressListener);
    }

    /**
     * Returns the progress listener currently set into this generator.
     * @return the progress listener currently set
     */
    @Override
    public final ProgressIndicator getProgressIndicator() {
        return progress.getProgressListener();
    }

    /**
     * Evaluates and returns the current first text, trimmed.
     * @return the first text
     */
    protected final String getFirstText()
            throws GeneratorException {
        // Only the first text is trimmed; the second and third are returned as evaluated.
        return state.evaluateToString(firstTextQuery).trim();
    }

    /**
     * Evaluates and returns the current second text.
     * @return the second text
     */
    protected final String getSecondText()
            throws GeneratorException {
        return state.evaluateToString(secondTextQuery);
    }

    /**
     * Evaluates and returns the current third text.
     * @return the third text
     */
    protected final String getThirdText()
            throws GeneratorException {
        return state.evaluateToString(thirdTextQuery);
    }

    /**
     * Returns the name of this generator.
     * @return the generator name.
     */
    @Override
    public final String getName() {
        return "SelleVia/XML";
    }

    /**
     * Returns the version string of this generator.
     * @return the version string.
     */
    @Override
    public final String getVersion() {
        return "1.13";
    }
    
    private void setOutputPath(String outputFile) {
        String path;
        // A blank path falls back to the image writer's base directory; otherwise the directory
        // part of its absolute form is used. Both the current and default input paths are set, and
        // any input URL is dropped.
        if ((path = StringUtil.trimToNull(outputFile)) != null) {
            path = new File(path).getAbsolutePath();
            path = PathUrlUtil.dirPathOf(path);
        } else {
            path = imageWriter.getBaseDir();
        }
        this.defaultInputPath = path;
        this.inputFilesPath = path;
        this.inputUrl = null;
    }
    
    @Override
    public final Generator getGenerator() {
        return this;
    }

    @Override
    public final OutputFormat getOutputFormat() {
        return format;
    }
    
    @Override
    public final int getOutputType() {
        return outputType;
    }
    
    @Override
    public final String getOutputDirectory() {
        return imageWriter.getBaseDir();
    }

    @Override
    public final String getOutputFile() {
        return imageWriter.getOutputPath();
    }
    
    @Override
    public final String getFileName() {
        return imageWriter.getFileName();
    }

    @Override
    public final String getDocumentName() {
        return imageWriter.getBaseName();
    }

    @Override
    public final String getAssociatedFilesDirectory() {
        return imageWriter.getTargetDir();
    }

    @Override
    public final String getInputFilesPath() {
        // Inside a stock section call, the section's label overrides the generator's own input
        // path.
        return (state.stockSectionCall != null)
                ? state.stockSectionCall.label : inputFilesPath;
    }

    @Override
    public final void setInputFilesPath(String path) {
        StockSection section;
        // A blank path restores the default. Inside a stock section, that is the next section's
        // label or else this generator's path; outside, it is defaultInputPath.
        if (StringUtil.isBlank(path)) {
            if ((section = state.stockSectionCall) != null) {
                section.label = (section.next != null)
                        ? section.next.label : inputFilesPath;
                section.url = null;
            } else {
                inputFilesPath = defaultInputPath;
                inputUrl = null;
            }
        } else {
            // Only the directory part of a non-blank path is kept.
            path = PathUrlUtil.dirPathOf(path);
            if ((section = state.stockSectionCall) != null) {
                section.label = path;
                section.url = null;
            } else {
                inputFilesPath = path;
                inputUrl = null;
            }
        }
    }

    @Override
    public final int getOutputStatus() {
        return state.mode;
    }
    
    @Override
    public final boolean isEstimationPhase() {
        return progress.disabled;
    }
    
    /**
     * Returns the style sheet of the template being generated.
     */
    public final StyleTable getStyleSheet() {
        return styleTable;
    }

    @Override
    public final AreaElement createAreaElement() {
        return new AreaElementImpl(this);
    }
    
    @Override
    public final RepeatingSection createRepeatingSection() {
        return new ScopeWrapper(this);
    }
    
    @Override
    public final ForEachElement createForEach() {
        return new QueryScope(this);
    }
    
    @Override
    public final SortSpec createSortSpec() {
        return new SortSpecImpl(this);
    }
    
    @Override
    public final AreaGroup createAreaGroup(ElementContext context) {
        return new ChildRange(context);
    }
    
    @Override
    public final xyz.sellevia.element.StockSection createStockSection() {
        return new BlockTemplate(this);
    }
    
    @Override
    public final TemplateControlElement createTemplateControlElement() {
        return new TemplateControlElementImpl(this);
    }

    @Override
    public final ExpressionElement createExpressionElement() {
        return new QueryNode(this);
    }
    
    @Override
    public final FlexContainer createFlexContainer() {
        return new SectionRenderer(this);
    }
    
    @Override
    public final HorizontalRule createHorizontalRule() {
        return new WrappedField(this);
    }
    
    @Override
    public final VerticalSpacingElement createVerticalSpacingElement() {
        return new ContainerTemplate(this);
    }
    
    @Override
    public final TextBlockElement createTextBlockElement() {
        return new PaginatedBlock(this);
    }

    @Override
    public final TextNode createTextNode() {
        return new SubTemplateNode(this);
    }
    
    @Override
    public DataControl createDataControl() {
        return new FormattedField(this);
    }
    
    @Override
    public final FrameElement createFrameElement() {
        return new EmptyTemplate(this);
    }
    
    @Override
    public final ImageControl createImageControl() {
        return new ImageElement(this);
    }
    
    @Override
    public final ShapeNode createShapeNode() {
        return new PaginatedContainer(this);
    }
    
    @Override
    public final CallStockSection createCallStockSection() {
        return new ItemTemplate(this);
    }
    
    @Override
    public final CallTemplateElement createCallTemplateElement() {
        return new CallTemplateElementImpl(this);
    }
    
    @Override
    public final TemplateParam createTemplateParam() {
        return new VariableReference(this);
    }
    
    @Override
    public final PassedParameter createPassedParameter() {
        return new ParamBinding();
    }
    
    @Override
    public final HyperTarget createHyperTarget() {
        return new ConditionalField();
    }

    @Override
    public final HyperKey createHyperKey() {
        return new ArgumentBinding();
    }
    
    @Override
    public final Hyperlink createHyperlink() {
        return new CompositeField();
    }
    
    @Override
    public final UrlHyperlink createUrlHyperlink() {
        return new ImageTemplate();
    }
    
    @Override
    public FrameSet createFrameSet() {
        return new FrameSet();
    }
    
    @Override
    public Frame createFrame() {
        return new Frame();
    }
    
    @Override
    public final StyleSheet createStyleSheet() {
        return new StyleTable(this);
    }
    
    @Override
    public Style createStyle(int type) {
        return new StyleNode(type, this);
    }
    
    @Override
    public final StyleOverride createStyleOverride() {
        return new ArgumentSlot();
    }
    
// ============ Event methods =============
    
    /**
     * Implementation hook for subclasses. Must be left empty if not used.
     */
    protected void beforeGenerate() {}

    /**
     * Implementation hook for subclasses. Must be left empty if not used.
     */
    protected void afterGenerate()
            throws GeneratorException {}

    /**
     * Implementation hook for subclasses. Must be left empty if not used.
     */
    protected void afterWrite()
            throws GeneratorException {}

    /**
     * Generates the content of the template's root block and, when the
     * image writer has children, runs the main sheet of the format
     * as a sub-generator.
     * @throws GeneratorException when a runtime error occurs
     */
    protected void generateIncluded()
            throws GeneratorException {
        BaseRenderNode node = state.state;
        node.onStart();
        HyperTargetNode[] rules = (queryBinding.hasTrailingFilters())
            ? queryBinding.collectNodes(state, true) : null;
        // The rules are rendered and marked visited before the root block runs.
        if (rules != null) {
            imageWriter.renderContent(node, rules);
            HyperTargetNode.markVisited(rules);
        }
        node.runChildrenCounting(template.getRootBlock());
        subGeneration:
        {
            // check if the subgroups must be added
            if (imageWriter.hasChildren) {
                boolean oldState = progress.enableProgress(false);
                AbstractGenerator child;
                try {
                    // A null main sheet restores progress reporting and leaves the labeled block,
                    // skipping every other statement below up to its closing brace.
                    if ((child = format.getMainSheet(this)) == null) {
                        progress.enableProgress(oldState);
                        break subGeneration;
                    }
                    // The child is set up in this order. Its template is tied to this one and the
                    // variables are copied first. setParent then gives output types 1 and 3 this
                    // generator's image writer. The render context is wrapped around the child
                    // before binding, since bindRenderContext accepts only the same schema
                    // instance.
                    child.template.inheritFrom(this.template);
                    child.template.getRootBlock().setParentContext(this.template);
                    child.propertyNode.setParent((ValueStore) propertyNode);
                    child.setParent(this);
                    renderContext.wrap(child);
                    child.bindRenderContext(renderContext);
                    // set the current element of state as a root of subtree
                    child.setRootElement(state.currentElement());
                    ResourceTable rtb;
                    // update the input link of this subgroup
                    int n = (rtb = imageWriter.mainResult).slotCount;
                    String[] rels = new String[n];
                    String[] revs = new String[n];
                    String[] trgs = new String[n];
                    for (int i = 0, k; i < n; i++) {
                        k = rtb.slots[i];
                        rels[i] = engine.getStringOf(k, 1567343815);
                        revs[i] = engine.getStringOf(k, 969122858);
                        trgs[i] = engine.getStringOf(k, 1752961658);
                    }
                    SectionLinker.link(child, n, rels, revs, trgs, rtb.dirty);
                    // and now perform the generation process
                    child.generateCount(state, getInputFilesPath());
                } catch (SelleViaException e) {
                    // Any failure while setting up or running the child is rethrown as a
                    // GeneratorException tied to this template.
                    throw new GeneratorException(e, this.template);
                } catch (Exception e) {
                    throw new GeneratorException(e, e, this.template);
                }
                if (child != null) {
                    // The child's output count must be added before child.reset(), which zeroes
                    // it. The render context is then wrapped back to this generator.
                    outputCount += child.outputCount;
                    renderContext.wrap(this);
                    // reset() detaches the child and hands it back to the format through addSheet.
                    child.reset();
                }
                progress.enableProgress(oldState);
            }
        }
        node.onFinish();
    }
    
// ============ / Event methods =============

    protected void onGenerated() {}

    protected void renderGroup(AbstractGroup group)
            throws GeneratorException {}

    protected RenderContext createProgress() {
        return new RenderContext(this);
    }

    protected ImageWriter createState() {
        return new ImageWriter(this);
    }
    
    static final String[] OUTPUT_TYPE_NAMES = new String[] {
        "document", "included", "frameset", "none"
    };
    
    static final String[] STATUS_NAMES = new String[] {
        "checking", "estimating", "generating"
    };

    static void registerProperties(FunctionRegistry funReg) {
        funReg.declareProperties(FunctionGroups.GENERATOR, Generator.CLASS, new PropertyDef[] {
            new PropertyDef("name", ValueTypes.STRING, new GeneratorNameHandler()),
            new PropertyDef("version", ValueTypes.STRING, new VersionPropertyHandler())
        });
        AssociatedDirPropertyHandler assocHandler = new AssociatedDirPropertyHandler();
        funReg.declareProperties(FunctionGroups.GENERATOR, GOMOutputInfo.CLASS, new PropertyDef[] {
            new PropertyDef("generator", Generator.CLASS, new GeneratorHandler()),
            new PropertyDef("format", OutputFormat.CLASS, new OutputFormatHandler()),
            new PropertyDef("type", ValueTypes.STRING, new TypeNameHandler()),
            new PropertyDef("dir", ValueTypes.STRING, new OutputDirectoryHandler()),
            new PropertyDef("file", ValueTypes.STRING, new OutputFileHandler()),
            new PropertyDef("fileName", ValueTypes.STRING, new FileNameHandler()),
            new PropertyDef("docName", ValueTypes.STRING, new DocumentNameHandler()),
            new PropertyDef("docFilesDir", ValueTypes.STRING, assocHandler),
            new PropertyDef("filesDir", ValueTypes.STRING,
                3, assocHandler),
            new PropertyDef("inputFilesPath", ValueTypes.STRING,
                    16, new InputFilesPathHandler()),
            new PropertyDef("status", ValueTypes.STRING, new OutputStatusNameHandler()),
            new PropertyDef("checking", ValueTypes.BOOLEAN, new CheckingStatusHandler()),
            new PropertyDef("estimating", ValueTypes.BOOLEAN, new EstimatingStatusHandler()),
            new PropertyDef("generating", ValueTypes.BOOLEAN, new GeneratingStatusHandler()),
            new PropertyDef("estimationPhase", ValueTypes.BOOLEAN,   new EstimationPhaseHandler()),
            new PropertyDef("noTimeStamp", ValueTypes.BOOLEAN,   new HeaderFlagHandler()),
            new PropertyDef("demoMode", ValueTypes.BOOLEAN,   new FlagPropertyHandler()),
            new PropertyDef("demoIncomplete", ValueTypes.BOOLEAN,   new HasItemsPropertyHandler())
        });
        funReg.declareProperties(FunctionGroups.GENERATOR, Template.templateClass, new PropertyDef[] {
            new PropertyDef("name", ValueTypes.STRING, new TemplateAttrNameHandler()),
            new PropertyDef("file", ValueTypes.STRING, new TemplateAttrLocationHandler()),
            new PropertyDef("appName", ValueTypes.STRING, new AppNameHandler()),
            new PropertyDef("appVersion", ValueTypes.STRING, new AppVersionHandler()),
            new PropertyDef("appAuthor", ValueTypes.STRING, new AppAuthorHandler())
        });
    }
    
}
