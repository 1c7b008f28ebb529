/*
 * Holds one document template in memory and carries it through loading, editing and saving. The
 * constructors wire the engine, root properties, style sheet and parameters. The load methods set
 * the name fields and call readTemplate, whose parse loop fills the settings, page header and
 * footer, root group and stock sections from named items and checks a trailing checksum; save
 * writes the same items back with a fresh checksum. Messages from dispatchMessage and events from
 * handleEvent go first to the template's own parts, then to header, root group, footer and stock
 * sections. After each load, computePermission turns the license data and checksum result into a
 * permission that the parameter list and the license message builders read.
 */
package xyz.sellevia.element;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;

/**
 * Acts at once as the root template node, the element factory, a template component and the top
 * section; templates are not copied, as clone gives null.
 */
public final class DocTemplate extends xyz.sellevia.api.template.BaseTemplateNode implements Template, ElementFactory, TemplateComponent, SectionElement
{
    /**
     * Builds a stand-alone template that is its own factory. owner must be set before
     * initSubsystems, because initSubsystems asks owner for the style sheet. creating stays false,
     * so isOwnerTemplate is false and the sheet gets no default styles here.
     */
    public DocTemplate(xyz.sellevia.util.DocumentEngine engine)
    {
        owner = this;
        initSubsystems();
        attachSource(engine);
    }
    
    /**
     * Builds a template whose style sheet comes from another factory; getGenerator and
     * getGeneratorName return that owner only when it is a Generator.
     */
    public DocTemplate(xyz.sellevia.util.DocumentEngine engine, ElementFactory owner)
    {
        this.owner = owner;
        initSubsystems();
        attachSource(engine);
    }
    
    /**
     * Builds a new template for a schema. creating is set before initSubsystems, so
     * isOwnerTemplate is true while the style sheet is made and the hyperlink style is stored.
     * dsmTypeId takes the schema id so that save can write it, which means dsm must not be null.
     */
    public DocTemplate(xyz.sellevia.util.DocumentEngine engine, xyz.sellevia.dsm.DsmSchema dsm)
    {
        creating = true;
        owner = this;
        initSubsystems();
        attachSource(engine);
        schemaRef = dsm;
        dsmTypeId = schemaRef.getId();
    }
    
    /**
     * Keeps the engine and takes its DSM registry, cast to DsmManager, which ensureDsm later uses
     * to load a schema by id.
     */
    private void attachSource(xyz.sellevia.util.DocumentEngine engine)
    {
        this.engine = engine;
        dsmManager = (xyz.sellevia.dsm.DsmManager)engine.getDsmRegistry();
    }
    
    
    /**
     * Modes 0 and 1 are the two kinds tested by isFullMode and isFragmentMode; writeSettings picks
     * which items to write by it, and save writes it as the template type.
     */
    private int mode = 0;
    /**
     * Kept in step with mode by setMode; getDepth and getOutputLevel both return it.
     */
    private int outputLevel = 2;
    
    /**
     * Mode 0 gives output level 2 and any other value gives 1, so a fragment template set to mode
     * 1 reports level 1.
     */
    public final void setMode(int f)
    {
        mode = f;
        if (f == 0) outputLevel = 2; else
            outputLevel = 1;
    }
    
    public final boolean isFullMode() { return (mode == 0); }
    
    public final boolean isFragmentMode() { return (mode == 1); }
    
    /**
     * Set once by attachSource; used for the template directory, license lookups and the SDK
     * string that save writes.
     */
    xyz.sellevia.util.DocumentEngine engine = null;
    
    /**
     * The schema id that save writes as DSM_TYPE_ID and that ensureDsm uses to load the schema
     * when none was passed in.
     */
    private String dsmTypeId = xyz.sellevia.util.StringUtil.EMPTY;
    
    /**
     * Cached by getRootEntityType. parse may set it from a stored value, and a null from the
     * parser keeps the previous one.
     */
    private xyz.sellevia.dsm.Element2 rootNode = null;
    
    private String description = xyz.sellevia.util.StringUtil.EMPTY;
    /**
     * These five queries are written by writeSettings only when non-empty, and handleEvent offers
     * forwarded events to them first.
     */
    private xyz.sellevia.api.template.TemplateQuery initExpr
        = new xyz.sellevia.api.template.TemplateQuery(this,
            "Template Init Expression");
    private xyz.sellevia.api.template.TemplateQuery finishExpr
        = new xyz.sellevia.api.template.TemplateQuery(this,
            "Template Finish Expression");
    private xyz.sellevia.api.template.TemplateQuery titleExpr
        = new xyz.sellevia.api.template.TemplateQuery(this,
            "Title Expression", xyz.sellevia.api.flexquery.ValueTypes.STRING);
    private xyz.sellevia.api.template.TemplateQuery htmlHeadExpr
        = new xyz.sellevia.api.template.TemplateQuery(this,
            "HTML Head Expression", xyz.sellevia.api.flexquery.ValueTypes.STRING);
    private xyz.sellevia.api.template.TemplateQuery onloadExpr
        = new xyz.sellevia.api.template.TemplateQuery(this,
            "Onload Expression", xyz.sellevia.api.flexquery.ValueTypes.STRING);
    /**
     * Replaced by a clone in setParams. computePermission passes the permission to it, and
     * getVisitor returns it.
     */
    ParameterList params;

    
    /**
     * Order matters: rootProps must exist before setUnitInternal writes into it, and the style
     * sheet must exist before its hyperlink style is stored. unit is already set by its field
     * initializer, which runs before any constructor body, so the stored unit id starts as the
     * unit of MeasureUnit(0).
     */
    private void initSubsystems()
    {
        rootProps = new PageLayoutProps(this);
        styleSheet = owner.createStyleSheet();
        params = new ParameterList(this);
        
        final DocTemplate self = this;
        setUnitInternal(unit.getUnit());
        
        // a newly created template refers to its style sheet
        if (self.isOwnerTemplate())
            rootProps.setValueAt(253820929, styleSheet.getHyperlinkStyle());
    }
    
    
    /**
     * Resolves lazily. An owner template first takes the schema's default root; if that gives
     * null, or the template is not an owner template, the schema's global element is used.
     * schemaRef must be set by then, and the result is cached until setRootEntityType or parse
     * replaces it.
     */
    public final xyz.sellevia.dsm.Element2 getRootEntityType()
    {
        if (rootNode == null) {
            final DocTemplate self = this;
            if (self.isOwnerTemplate()) {
                rootNode = self.schemaRef.getDefaultRoot();
            }
            if (rootNode == null) {
                rootNode = self.schemaRef.getGlobalElement();
            }
        }
        return rootNode;
    }
    
    /**
     * A null here makes the next getRootEntityType resolve from the schema again.
     */
    public final void setRootEntityType(xyz.sellevia.dsm.Element2 node)
    {
        rootNode = node;
    }
    
    @Override
    public final String getDescription()
    {
        return description;
    }
    
    /**
     * A null description is ignored and the old one kept; other values are trimmed, so "  text "
     * is stored as "text", and writeSettings writes DESCR only when the trimmed text is non-empty.
     */
    public final void setDescription(String descr)
    {
        if (descr != null)
            description = descr.trim();
    }
    
    public final xyz.sellevia.api.template.TemplateQuery getInitExpression()
    {
        return initExpr;
    }
    
    public final xyz.sellevia.api.template.TemplateQuery getFinishExpression()
    {
        return finishExpr;
    }
    
    public final xyz.sellevia.api.template.TemplateQuery getTitleExpr()
    {
        return titleExpr;
    }
    
    public final xyz.sellevia.api.template.TemplateQuery getHtmlHeadExpr()
    {
        return htmlHeadExpr;
    }
    
    public final xyz.sellevia.api.template.TemplateQuery getOnloadExpr()
    {
        return onloadExpr;
    }
    
    /**
     * Stores a clone, so later changes to pDefs do not reach the template; pDefs must not be null.
     */
    public final void setParams(ParameterList pDefs)
    {
        params = (ParameterList)pDefs.clone();
    }

    
    /**
     * parse creates the frame set from the file and points it at this template; writeSettings
     * writes it only in mode 1 and only when it has children.
     */
    private FrameSet frameSet = null;
    
    private PropertyNode rootProps;
    
    private StyleSheet styleSheet;
    
    public final FrameSet getFrameSet()
    {
        return frameSet;
    }
    
    /**
     * fs must not be null, since its owner is set to this template right away.
     */
    public final void setFrameSet(FrameSet fs)
    {
        frameSet = fs;
        fs.setOwner(this);
    }
    
    public final PropertyNode getRootProperties()
    {
        return rootProps;
    }
    
    /**
     * getUnitId and setUnitInternal share one rootProps property id, so the unit id saved among
     * the FMT properties is what readTemplate later feeds into unit.
     */
    public final int getUnitId()
    {
        return rootProps.getInt(251658241);
    }
    
    private void setUnitInternal(int unitId)
    {
        rootProps.setIntValue(251658241, unitId);
    }
    
    /**
     * readTemplate and setUnit pass this value to MeasureUnit.setResolution.
     */
    public final int getPaperSize()
    {
        return rootProps.getInt(251658242);
    }
    
    public final Size getPaperDimensions()
    {
        return Size.create(rootProps, ElementProperties.paperSizeIds);
    }
    
    public final FloatPadding getPageMargins()
    {
        return FloatPadding.create(rootProps, ElementProperties.pageMarginIds);
    }
    
    /**
     * The width of the page between its left and right margins, in points.
     */
    public final float getContentWidth()
    {
        Size paperSz = getPaperDimensions();
        FloatPadding pageMgn = getPageMargins();
        // The paper width minus both side margins, converted by unit; for example, a width of 210
        // with margins of 15 and 15 in millimetres gives 180, which toPoints then converts.
        return unit.toPoints(paperSz.width - pageMgn.leftValue - pageMgn.rightValue);
    }
    
    /**
     * Fills a paper size and page margins for the unit and orientation and returns the one value
     * propId names. paperSize indexes the size tables and must lie within their length. Any
     * propId not listed below returns null.
     */
    public static Object getDefaultPageValue(int propId, int paperSize, int pageOrientation,
        xyz.sellevia.util.MeasureUnit unitId)
    {
        // Both objects start empty and are filled for the unit below; paperSize is used as an
        // index into that unit's width and height tables.
        final Size paperSz = new Size();
        final FloatPadding pageMgn = new FloatPadding();
        // The inch, point and twip margins describe the same lengths: 0.79 inch is 0.79 × 72 ≈
        // 56.9 pt and 0.79 × 1440 = 1137.6 twip, and 0.59 inch gives 42.5 pt and 849.6 twip. The
        // millimetre case uses its own 20 and 15.
        switch (unitId.getUnit()) {
        case 1: // inch
            paperSz.width = PageConstants.paperWidthInches[paperSize];
            paperSz.height = PageConstants.paperHeightInches[paperSize];
            pageMgn.topValue = pageMgn.bottomValue = 0.79f;
            pageMgn.leftValue = pageMgn.rightValue = 0.59f;
            break;

        case 2: // mm
            paperSz.width = PageConstants.paperWidths[paperSize];
            paperSz.height = PageConstants.paperHeights[paperSize];
            pageMgn.topValue = pageMgn.bottomValue = 20.0f;
            pageMgn.leftValue = pageMgn.rightValue = 15.0f;
            break;
            
        case 3: // twip
            paperSz.width = PageConstants.paperWidthTwips[paperSize];
            paperSz.height = PageConstants.paperHeightTwips[paperSize];
            pageMgn.topValue = pageMgn.bottomValue = 1137.6f;
            pageMgn.leftValue = pageMgn.rightValue = 849.6f;
            break;

        default: // pt
            paperSz.width = PageConstants.paperWidthPoints[paperSize];
            paperSz.height = PageConstants.paperHeightPoints[paperSize];
            pageMgn.topValue = pageMgn.bottomValue = 56.9f;
            pageMgn.leftValue = pageMgn.rightValue = 42.5f;
            break;
        }
        
        // Orientation 1 swaps width and height and rotates the margins before the pick, so the
        // width id then returns the table's height value.
        if (pageOrientation == 1) {
            paperSz.swap();
            pageMgn.rotate();
        }
        
        // Each case returns the float boxed as a Float; for example, millimetres, orientation 0
        // and the first margin id give 15.0.
        switch (propId) {
        case 254803970: return paperSz.width;
        case 254803971: return paperSz.height;
        case 255918081: return pageMgn.leftValue;
        case 255918082: return pageMgn.rightValue;
        case 255918083: return pageMgn.topValue;
        case 255918084: return pageMgn.bottomValue;
        }

        return null;
    }
    
    public final StyleSheet getStyleSheet()
    {
        return styleSheet;
    }
    
    /**
     * The sheet is cloned so the caller's copy stays separate. Message 2 with this template is
     * applied to every style before message 1 carries the new sheet through dispatchMessage to the
     * whole element tree.
     */
    public final void setStyleSheet(StyleSheet ss)
    {
        styleSheet = (StyleSheet)ss.clone();
        styleSheet.applyToAll(2, new Object[] {this});
        dispatchValue(1, styleSheet);
    }
    
    /**
     * The base style is the sheet's default paragraph style, and getPageStyle gives its default
     * character style; getPropertyValue and hasEntry read through both.
     */
    public final Style getBaseStyle()
    {
        return styleSheet.getDefaultParagraphStyle();
    }
    
    public final Style getPageStyle()
    {
        return styleSheet.getDefaultCharStyle();
    }
    
    
    /**
     * Null stands for no targets; parse adds to it and setTargets replaces it.
     */
    private List hyperTargets = null;
    
    /**
     * A template has no links of its own: the getter always gives the shared empty list and
     * setLinks ignores its argument.
     */
    @Override
    public final List getLinks()
    {
        return Key.EMPTY_LIST;
    }

    @Override
    public final void setLinks(List v)
    {
    }

    @Override
    public final List getTargets()
    {
        if (hyperTargets != null)
            return hyperTargets;
        return Key.EMPTY_LIST;
    }

    @Override
    public final void setTargets(List v)
    {
        // An empty list is stored as null, so getTargets returns the shared EMPTY_LIST and
        // the loops skip it. A non-empty list is kept by reference, and each of its targets is
        // pointed at this template.
        if (v.isEmpty()) {
            hyperTargets = null;
        } else {
            hyperTargets = v;
            for (HyperTarget ht : (List<HyperTarget>)v) {
                ht.setOwner(this);
            }
        }
    }
    
    
    /**
     * Filled only by parse from stored pairs. It is null when the file had none, and then
     * getEntryCount gives 0 and getEntries gives the shared empty list.
     */
    private List entries = null;
    
    public final int getEntryCount()
    {
        return (entries != null? entries.size(): 0);
    }
    
    public final Collection getEntries()
    {
        if (entries != null)
            return entries;
        return Key.EMPTY_LIST;
    }
    
    
    /**
     * Message 2 first makes the style sheet refill its defaults from owner, so the styles that
     * then get the message already exist. The template's own parts receive each message in this
     * order: root properties, style sheet, parameters.
     */
    private void dispatch(int msgId, Object[] msgParams)
    {
        if (msgId == 2) {
            styleSheet.populateDefaults(owner);
        }
        
        rootProps.performAction(msgId, msgParams);
        styleSheet.applyToAll(msgId, msgParams);
        params.setValues(msgId, msgParams);
    }

    
    /**
     * Writes the template-wide items in a fixed order. parse reads them back by name, so the order
     * matters only for the file layout. The root entity type is written as one name, or as a name
     * list when it is a union type.
     */
    private void writeSettings(IndentWriter out)
    {
        xyz.sellevia.dsm.Element2 root = getRootEntityType();
        if (root instanceof xyz.sellevia.dsm.UnionType) {
            out.writeStringList(((xyz.sellevia.dsm.UnionType)root).getGlobalNames(), "ROOT_ETS");
        } else {
            out.writeAttribute(root.getGlobalName(), "ROOT_ET");
        }
        if (description.length() > 0)
            out.writeAttributeRef(description, "DESCR");
        if (initExpr.isNotEmpty())
            out.writeTemplateAttribute(initExpr, "INIT_EXPR");
        if (finishExpr.isNotEmpty())
            out.writeTemplateAttribute(finishExpr, "FINISH_EXPR");
        // Modes 0 and 1 both write the title and head expressions, but only mode 0 writes onload;
        // any other mode value writes none of the three.
        switch (mode) {
        case 0:
        case 1:
            if (titleExpr.isNotEmpty())
                out.writeTemplateAttribute(titleExpr, "TITLE_EXPR");
            if (htmlHeadExpr.isNotEmpty())
                out.writeTemplateAttribute(htmlHeadExpr, "HTML_HEAD_EXPR");
            if (mode == 0) {
                if (onloadExpr.isNotEmpty())
                    out.writeTemplateAttribute(onloadExpr, "ONLOAD_EXPR");
            }
            break;
        }
        
        if (params.size() > 0) {
            params.write(out);
        }
        
        // The styles are renumbered just before they are written, and an empty sheet is left out.
        if (styleSheet.size() > 0) {
            styleSheet.renumberStyles();
            styleSheet.writeTo(out);
        }
        
        // only explicitly set properties are written
        List list = new ArrayList<>(rootProps.getCount());
        for (Property entry : (Collection<Property>)rootProps.getEntries()) {
            if (entry.hasValue()) {
                list.add(entry);
            }
        }
        // The list holds only entries that have a value, and writeSortedList writes them under
        // FMT.
        out.writeSortedList(rootProps, list, "FMT");
        
        // Mode 0 keeps hyperlink targets and mode 1 keeps a frame set that has children; neither
        // is written in the other mode.
        switch (mode) {
        case 0:
            if (hyperTargets != null) {
                for (HyperTarget ht : (List<HyperTarget>)hyperTargets) {
                    ht.writeAttributes(out);
                }
            }
            break;
            
        case 1:
            if (frameSet != null && !frameSet.isChildless()) {
                frameSet.writeAttributes(out);
            }
            break;
        }
    }

    
    /**
     * setUnit replaces this object, while readTemplate changes it in place from the stored unit id
     * and paper size.
     */
    xyz.sellevia.util.MeasureUnit unit
        = new xyz.sellevia.util.MeasureUnit(0);
    
    public final xyz.sellevia.util.MeasureUnit getUnit()
    {
        return unit;
    }
    
    /**
     * Does nothing when the code equals the current unit. Otherwise the new id is stored, a new
     * unit with the paper-size resolution is built, and message 0 carries the old and new units
     * through the tree before the field is swapped. Receivers therefore still get the old unit
     * from getUnit while they convert.
     */
    public final void setUnit(int unitCode)
    {
        if (unit.getUnit() != unitCode) {
            setUnitInternal(unitCode);
            xyz.sellevia.util.MeasureUnit newUnit
                = new xyz.sellevia.util.MeasureUnit(unitCode);
            newUnit.setResolution(getPaperSize());
            dispatchMessage(0,
                new Object[] {unit, newUnit});
            unit = newUnit;
        }
    }
    
    
    private xyz.sellevia.dsm.DsmManager dsmManager = null;
    
    private xyz.sellevia.dsm.DsmSchema schemaRef = null;
    
    public final xyz.sellevia.dsm.DsmSchema getDsm()
    {
        return schemaRef;
    }
    
    /**
     * Loads the schema once by dsmTypeId: from the template's URL when it came from one, otherwise
     * from its directory. A schema passed to a constructor or load method is never replaced. The
     * load methods must set fromUrl, url and directory before parse calls it.
     */
    private void ensureDsm()
        throws DSMException
    {
        if (schemaRef == null) {
            schemaRef = (fromUrl == true? dsmManager.loadTypeFromUrl(dsmTypeId, url):
                dsmManager.loadTypeFromFile(dsmTypeId, directory));
        }
    }
    
    
    private StockSections stockSections = new StockSections(this);
    
    public final StockSections getStockSections()
    {
        return stockSections;
    }

    /**
     * Same as refresh(3): message 3 with no arguments goes to every part.
     */
    public final void validate()
    {
        refresh(3);
    }
    
    
    /**
     * The body of the template. It is created with the object and is read, written, attached and
     * messaged together with the page areas.
     */
    private GroupElement rootGroup = new ParamBinding(
        this, this,
        "<ROOT",
        "</ROOT", 1763675861);
    
    public final GroupElement getRootBlock()
    {
        return rootGroup;
    }
    
    /**
     * Reads one property of the root group and casts it to Number; getPropertyValue returns the
     * same id, 34668545, for its special id 252706818, but reads it from the base style.
     */
    public final float getRootExtent()
    {
        return ((Number)rootGroup.getPropertyValue(34668545)).floatValue();
    }
    
    
    /**
     * pendingHeader keeps a header removed by removeChild, so the next getPageHeader brings back
     * the same object instead of building an empty one.
     */
    private FormattedElement pageHeader = null;
    private FormattedElement pendingHeader = null;
    
    /**
     * Always returns a header and makes one on first use; callers that must not create one use
     * hasPageHeader or peekPageHeader.
     */
    public final FormattedElement getPageHeader()
    {
        if (pageHeader == null) {
            if (pendingHeader != null) {
                pageHeader = pendingHeader;
                pendingHeader = null;
            } else {
                pageHeader = new FormattedElement(this, 1,
                    "<PAGE_HEADER", "</PAGE_HEADER",
                    492055786);
            }
        }
        return pageHeader;
    }
    
    public final boolean hasPageHeader()
    {
        return (pageHeader != null);
    }
    
    public final FormattedElement peekPageHeader()
    {
        return pageHeader;
    }
    
    /**
     * The new area is pointed at this template before it becomes the header, and any held header
     * is dropped; updateContext runs last, once the area is in place. pArea must not be null.
     */
    public final void setPageHeader(FormattedElement pArea)
    {
        pArea.setParentContext(this);
        pageHeader = pArea;
        pendingHeader = null;
        pArea.updateContext();
    }

    
    
    /**
     * Footer counterparts of the header fields, with the same rule for holding a removed footer.
     */
    private FormattedElement pageFooter = null;
    private FormattedElement pendingFooter = null;
    
    /**
     * Same rule as getPageHeader, but an area built on first use is of kind 2 rather than 1.
     */
    public final FormattedElement getPageFooter()
    {
        if (pageFooter == null) {
            if (pendingFooter != null) {
                pageFooter = pendingFooter;
                pendingFooter = null;
            } else {
                pageFooter = new FormattedElement(this, 2,
                    "<PAGE_FOOTER", "</PAGE_FOOTER",
                    444465144);
            }
        }
        return pageFooter;
    }
    
    public final boolean hasPageFooter()
    {
        return (pageFooter != null);
    }
    
    public final FormattedElement peekPageFooter()
    {
        return pageFooter;
    }
    
    /**
     * Same steps as setPageHeader, applied to the footer.
     */
    public final void setPageFooter(FormattedElement pArea)
    {
        pArea.setParentContext(this);
        pageFooter = pArea;
        pendingFooter = null;
        pArea.updateContext();
    }

    
    /**
     * Prepares the frame set if there is one and updates the style sheet, then attaches stock
     * sections, header, footer and root group in that order; absent page areas are skipped.
     */
    public final void finish()
        throws TemplateException
    {
        final DocTemplate self = this;
        if (self.frameSet != null) {
            self.frameSet.prepare();
        }
        self.styleSheet.onUpdate();
        stockSections.attach();
        if (pageHeader != null) {
            pageHeader.attachToTemplate();
        }
        if (pageFooter != null) {
            pageFooter.attachToTemplate();
        }
        self.rootGroup.attachToTemplate();
    }
    
    /**
     * Sends the message to the template's own parts first, then to header, root group, footer and
     * stock sections. The page areas are reached only if they exist, so this call never creates
     * them.
     */
    public final void dispatchMessage(int msgId, Object params[])
    {
        dispatch(msgId, params);
        if (pageHeader != null) {
            pageHeader.dispatchMessage(msgId, params);
        }
        rootGroup.dispatchMessage(msgId, params);
        if (pageFooter != null) {
            pageFooter.dispatchMessage(msgId, params);
        }
        stockSections.dispatchMessage(msgId, params);
    }
    
    private void dispatchValue(int msgId, Object param)
    {
        dispatchMessage(msgId, new Object[] {param});
    }

    /**
     * The phase argument is not passed on: every call sends message 3 with empty arguments.
     */
    public final void refresh(int phase)
    {
        dispatchMessage(3, xyz.sellevia.util.Tools.EMPTY_ARGS);
    }

    
    /**
     * Returns true as soon as one receiver takes the event. The event kind decides whether the
     * template's expressions, parameters, style sheet, frame set and targets see it; whatever the
     * template itself does not take then goes to header, root group, footer and stock sections in
     * that order.
     */
    @Override
    protected final boolean handleEvent(xyz.sellevia.api.template.TemplateTraversal cfres, GOMElementType elt)
    {
        boolean done = false;
        boolean forward;
        final DocTemplate self = this;
        final xyz.sellevia.api.template.TemplateTraversal res = cfres;
        
        switch (res.kind) {
        // Kind 0 goes to the root properties first and is forwarded only when they did not take
        // it; when they did, done is true and the method returns true at once.
        case 0:
            done = self.rootProps.processTemplate(res, elt);
            forward = !done;
            break;
            
        // Kind 1 lets the schema element emit its part of the template, so elt must be an Element2
        // here or the cast fails; the event is then forwarded regardless.
        case 1:
            ((xyz.sellevia.dsm.Element2)elt).emitTemplate(res, self);
            forward = true;
            break;
            
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 11:
        case 12:
        case 15:
        case 16:
            forward = true;
            break;
            
        case 8:
        case 14:
            // handled only by the template's own properties and style sheet
            self.rootProps.processTemplate(res, elt);
            self.styleSheet.dispatchTemplateEvent(res, elt);
            // done stays false, so after the template's properties and style sheet have seen the
            // event it still goes on to the page areas and sections.
            forward = false;
            break;
            
        // Any other kind skips the template's own receivers and goes straight to the page areas
        // and sections.
        default:
            forward = false;
            break;
        }
        
        if (forward) {
            // The chain stops at the first match: the five expressions in order, then parameters,
            // then the style sheet. Kind 12 skips all of these and reaches only the frame set and
            // the targets.
            if (res.kind != 12) {
                // dispatch to expressions
                if (self.initExpr.matchEvent(res, elt)
                    || self.finishExpr.matchEvent(res, elt)
                    || self.titleExpr.matchEvent(res, elt)
                    || self.htmlHeadExpr.matchEvent(res, elt)
                    || self.onloadExpr.matchEvent(res, elt)) {
                    done = true;
                } else {
                    // dispatch template parameters
                    if (self.params.matchAndApply(res, elt)) {
                        done = true;
                    } else {
                        // dispatch to the style sheet
                        if (self.styleSheet.dispatchTemplateEvent(res, elt))
                            done = true;
                    }
                }
            }
            
            // dispatch to the content frame set
            if (!done && self.frameSet != null) {
                if (self.frameSet.handleEvent(res, elt)) {
                    done = true;
                }
            }
            
            // dispatch to targets
            if (!done && self.hyperTargets != null) {
                // The first target that takes the event ends the loop; the remaining targets do
                // not see it.
                for (HyperTarget target : (List<HyperTarget>)self.hyperTargets) {
                    if (target.handleEvent(res, elt)) {
                        done = true;
                        break;
                    }
                }
            }
        }
        
        if (done) return true; else {
            // dispatch to the page header area
            if (pageHeader != null && pageHeader.handleEvent(cfres)) {
                return true;
            }
            // dispatch to the root group
            if (rootGroup.handleEvent(cfres)) {
                return true;
            }
            // dispatch to the page footer area
            if (pageFooter != null && pageFooter.handleEvent(cfres)) {
                return true;
            }
            // dispatch to stock sections
            if (stockSections.handleEvent(cfres)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Builds a traversal for message id mid carrying val. For ids 1 to 7, 9, 11, 15 and 16, the
     * shared query context is reset and made lenient before it is attached; other ids get no query
     * factory. The event is then matched against the root entity type and returned to the caller.
     */
    public final xyz.sellevia.api.template.TemplateTraversal createEvent(int mid, Object val)
    {
        xyz.sellevia.api.template.TemplateTraversal cptres = new xyz.sellevia.api.template.TemplateTraversal(this, mid, val);
        
        switch (mid) {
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
            xyz.sellevia.api.flexquery.QueryState mgr = getQueryContext();
            mgr.reset();
            mgr.setLenient(true);
            cptres.queryFactory = mgr;
            break;
        }
        
        // send to the root entity type
        matchEvent(cptres, getRootEntityType());
        
        return cptres;
    }
    
    
    /**
     * creating is true only for a template built from a schema and not yet saved or loaded;
     * loading is true only while readTemplate runs.
     */
    private boolean creating = false;
    /**
     * A bit set: markModified ORs flags in, so 1 and then 4 give 5; save and readTemplate clear
     * it.
     */
    private int modifiedFlags = 0;
    
    private boolean loading = false;
    
    /**
     * True for a new schema-built template outside a load. It decides whether createStyleSheet
     * fills default styles, whether initSubsystems stores the hyperlink style, and whether
     * getRootEntityType asks for the schema's default root.
     */
    public final boolean isOwnerTemplate()
    {
        return creating && !loading;
    }
    
    public final void markModified(int flags)
    {
        modifiedFlags |= flags;
    }
    
    public final int getModifiedFlags()
    {
        return modifiedFlags;
    }
    
    public final boolean isModified()
    {
        return (modifiedFlags != 0);
    }
    
    public final void clearModified()
    {
        modifiedFlags = 0;
    }

    
    /**
     * The name fields below are set together by setBaseName, setFile and the three load methods,
     * and each of these clears relativePath so that getRelativePath recomputes it; setBaseName and
     * loadFromStream leave url and file alone.
     */
    private URL url = null;
    
    private File file = null;
    
    private String baseName;
    private String fileName;
    String filePath;
    String directory;
    private String location;
    private String relativePath;
    /**
     * Chooses where ensureDsm loads the schema from and how resolveUrl and getLocalDirectory
     * behave; only loadFromUrl sets it to true.
     */
    boolean fromUrl = false;
    
    /**
     * Names a template that has no file yet: "report" gives fileName, filePath and location
     * "report.tpl", and directory null.
     */
    public final void setBaseName(String templateKey)
    {
        baseName = templateKey;
        fileName = templateKey + ".tpl";
        filePath = fileName;
        location = fileName;
        directory = null;
        relativePath = null;
    }
    
    /**
     * Names a template that has no name yet (one built in memory) after the output format's
     * default document name.
     */
    public final void setFallbackName(String name)
    {
        // A template that already has a name keeps it, and a null name is ignored.
        if (baseName == null && name != null)
            setBaseName(name);
    }

    public final String getName()
    {
        return baseName;
    }
    
    /**
     * Computed once and cached. filePath is returned as it is unless it starts with the engine's
     * template directory; then that prefix is cut and separators become '/'. With a template
     * directory "/t" and filePath "/t/sub/a.tpl", the result is "sub/a.tpl".
     */
    public final String getRelativePath()
    {
        if (relativePath == null) {
            relativePath = filePath;
            String tplRoot = engine.getTemplateDir();
            if (xyz.sellevia.util.StringUtil.isNotBlank(tplRoot)) {
                // A trailing separator is added so that "/t" does not match a sibling path such as
                // "/tx/a.tpl".
                if (!tplRoot.endsWith(File.separator)) {
                    tplRoot += File.separator;
                }
                if (relativePath.startsWith(tplRoot)) {
                    relativePath = relativePath.substring(tplRoot.length())
                        .replace(File.separatorChar, '/');
                }
            }
        }
        return relativePath;
    }
    
    /**
     * Points every name field at f: fileName is its last part, filePath its absolute path, and
     * location and directory are canonical paths; a file with no parent gets an empty directory.
     */
    private void setFile(File f)
    {
        file = f;
        // If the URL cannot be formed, the exception is dropped and url keeps its previous value.
        try {
            url = f.toURL();
        } catch (MalformedURLException ex) {
        }
        
        fileName = f.getName();
        filePath = f.getAbsolutePath();
        location = xyz.sellevia.util.PathUrlUtil.canonicalPathOf(f);

        if (fileName.toUpperCase().endsWith(".tpl".toUpperCase())) {
            // ".tpl" has four characters, so "Main.TPL" gives baseName "Main"; the suffix is
            // matched in any letter case.
            baseName = fileName.substring(0, fileName.length()-4);
        } else {
            baseName = fileName;
        }
        
        File tplDir = f.getParentFile();
        directory = (tplDir != null? xyz.sellevia.util.PathUrlUtil.canonicalPathOf(tplDir): xyz.sellevia.util.StringUtil.EMPTY);
        relativePath = null;
        fromUrl = false;
    }
    
    /**
     * Renames the template file on disk and then points the template at it. newName is resolved
     * against the current url, so url must already be set by a load or save; a relative name such
     * as "sub/x.tpl" lands next to the current file.
     */
    public final void rename(String newName)
        throws IOException
    {
        // Platform separators become '/' so that the name can be resolved as a URL path.
        newName = newName.trim().replace(File.separatorChar, '/');
        
        // check to see if newName is absolute
        if (newName.indexOf(':') >= 0 && !newName.startsWith("/"))
            newName = "/" + newName;
        
        // A name with a drive letter, such as "C:/t/x.tpl", has been prefixed to "/C:/t/x.tpl", so
        // URL resolution treats it as an absolute path rather than as a scheme.
        URL newUrl = new URL(url, newName);

        // now get the file portion
        File ff = new File(newUrl.getFile().replace('/', File.separatorChar));
        
        // now try to rename
        File oldFile = new File(filePath);
        // On failure nothing changes, and the IOException names both paths, adding a note when the
        // target already exists.
        if (!oldFile.renameTo(ff)) {
            String msg = "Cannot rename the template file '%1%'\n"
                + "to '%2%'.";
            if (ff.exists()) {
                msg += "\nThe file with such a name already exists!";
            }
            throw new IOException(xyz.sellevia.util.StringUtil.format(msg,
                oldFile.getAbsolutePath(), ff.getAbsolutePath()));
        }

        // update properties
        setFile(ff);
        
        // Only a successful rename gets here. Message 5 with the old and new directories goes out
        // only when the parent directory changed, not for a rename within one directory.
        File oldDir = oldFile.getParentFile();
        File newDir = ff.getParentFile();
        if (!oldDir.equals(newDir)) {
            // directory was moved.
            // notify directory-specific entities.
            dispatchMessage(5,
                new Object[] {oldDir, newDir});
        }
    }
    
    /**
     * A name found as a resource or URL is loaded from there, which makes fromUrl true; otherwise
     * the name is taken as a file path.
     */
    public final void loadFromPath(String fileName,
        xyz.sellevia.dsm.DsmSchema dsm)
            throws IOException, DSMException, TemplateException
    {
        URL found = xyz.sellevia.util.PathUrlUtil.resolveResource(null, fileName, getClass(), false);
        if (found != null) {
            loadFromUrl(found, dsm);
        } else {
            loadFromFile(new File(fileName), dsm);
        }
    }
    
    public final void loadFromFile(File file,
        xyz.sellevia.dsm.DsmSchema dsm)
            throws IOException, DSMException, TemplateException
    {
        // The name fields are set before reading, so ensureDsm and any error message during the
        // read see the new file and location.
        setFile(file);
        readTemplate(new FileInputStream(file), dsm);
    }
    
    public final void loadFromUrl(URL url,
        xyz.sellevia.dsm.DsmSchema dsm)
            throws IOException, DSMException, TemplateException
    {
        // A null url returns without reading or changing anything.
        if (url == null) return; else this.url = url;
        
        // now get the file portion
        String filePart = this.url.getFile().replace('/', File.separatorChar);
        // The file fields come from the URL's path; directory stays null and fromUrl becomes true,
        // so ensureDsm loads the schema relative to the URL.
        file = new File(filePart);
        
        filePath = file.getAbsolutePath();
        fileName = file.getName();
        location = this.url.toString();
        
        String tplName;
        if (fileName.toUpperCase().endsWith(".tpl".toUpperCase())) {
            tplName = fileName.substring(0, fileName.length()-4);
        } else {
            tplName = fileName;
        }
        baseName = tplName;
        directory = null;
        relativePath = null;
        fromUrl = true;
        
        readTemplate(url.openStream(), dsm);
    }
    
    public final void loadFromStream(InputStream in, String key,
        xyz.sellevia.dsm.DsmSchema dsm)
            throws IOException, DSMException, TemplateException
    {
        // key serves as file name, path and location, and as the base name without ".tpl"; with no
        // directory and fromUrl false, ensureDsm looks up the schema with a null directory.
        filePath = key;
        fileName = key;
        location = key;
        String tplName;
        if (key.toUpperCase().endsWith(".tpl".toUpperCase())) {
            tplName = key.substring(0, key.length()-4);
        } else {
            tplName = key;
        }
        baseName = tplName;
        directory = null;
        relativePath = null;
        fromUrl = false;
        
        readTemplate(in, dsm);
    }
    
    /**
     * Shared end of all loads. loading stays set for the whole parse, so isOwnerTemplate is false
     * while elements are read. After parse, a file whose version is not 279 sends message 8 with
     * its version. The schema is then loaded if still missing, the unit is rebuilt from the stored
     * unit id and paper size, message 3 refreshes, and message 2 hands this template to every
     * part.
     */
    private void readTemplate(InputStream src,
        xyz.sellevia.dsm.DsmSchema dsm)
            throws IOException, DSMException, TemplateException
    {
        schemaRef = dsm;
        loading = true;
        int magic;
        // The reader is closed when parse returns or throws; the 8192-byte buffer wraps the source
        // stream.
        try (Reader in = new EscapedInputReader(this, new BufferedInputStream(src, 8192))) {
            magic = parse(new TemplateParser(this, in));
        }
        if (magic != 279) {
            dispatchMessage(8,
                new Object[] {
                    xyz.sellevia.util.Tools.toVersion(magic), this});
        }
        ensureDsm();
        unit.setUnit(getUnitId());
        unit.setResolution(getPaperSize());
        refresh(3);
        dispatchValue(2, this);
        // Only a successful read gets here: creating is dropped, so the template no longer counts
        // as newly built, and the modified flags are cleared.
        creating = false;
        loading = false;
        modifiedFlags = 0;
    }
    
    public final void save(File file)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        // need to drop the name origin
        if (!file.equals(this.file)) { creationDate = null; }
        // Saving to another file has cleared the creation date, so a new one is stamped below;
        // setFile repoints all name fields before anything is written.
        setFile(file);
        
        try (IndentWriter out = new IndentWriter(this,
            new FileOutputStream(file),
            xyz.sellevia.util.PathUrlUtil.charsetOf("utf-8"), true)) {
            // A save always uses version 279, which is above 0x10a, so the header and content
            // digests are started; the two debug entries below feed the header digest the same
            // "VER" and version pair that parse adds for such a file.
            initChecksum(279);
            minIndex2 = out.getLineCount();
            
            String ver = versionString(279);
            out.println(xyz.sellevia.util.StringUtil.format(TemplateStrings.TEXTS[0],
                "<FLEXDOCXYZ_TEMPLATE", "VER", ver));
            addDebugEntry("VER");
            addDebugEntry(ver);
            
            // The creation date survives repeated saves to the same file, while the last-change
            // date is set to now on every save, reusing the existing Date object when there is
            // one.
            if (creationDate == null) {
                creationDate = new Date();
            }
            out.writeAttribute(dashedDateFormat.format(creationDate), TemplateStrings.TEXTS[6]);
            if (lastChangeDate == null) {
                lastChangeDate = new Date();
            } else {
                lastChangeDate.setTime(System.currentTimeMillis());
            }
            out.writeAttribute(dashedDateFormat.format(lastChangeDate), TemplateStrings.TEXTS[7]);
            StringBuffer buf = new StringBuffer();
            buf.append(xyz.sellevia.util.Tools.productName()).append(' ').append(xyz.sellevia.util.Tools.productVersion());
            out.writeAttribute(buf.toString(), TemplateStrings.TEXTS[8]);
            out.writeAttribute(engine.getSdkString(1567343815), TemplateStrings.TEXTS[9]);
            // Licensees, author, version and license info are written only when set.
            if (licensees != null)
                out.writeAttribute(getLicenseesString(), TemplateStrings.TEXTS[10]);
            if (author != null)
                out.writeAttribute(author, TemplateStrings.TEXTS[11]);
            if (version != null)
                out.writeAttribute(version, TemplateStrings.TEXTS[12]);
            if (licenseInfo != null)
                out.writeAttribute(licenseInfo, TemplateStrings.TEXTS[13]);
            out.writeIndexedAttribute(mode, Constants.templateKinds, "TEMPLATE_TYPE");
            if (dsmTypeId.length() > 0)
                out.writeAttributeRef(dsmTypeId, "DSM_TYPE_ID");
            writeSettings(out);
            if (pageHeader != null) pageHeader.writeTo(out);
            if (pageFooter != null) pageFooter.writeTo(out);
            rootGroup.writeTo(out);
            if (stockSections.getElementCount() > 0) stockSections.writeTo(out);
            // The checksum is the hex of the header hash followed by the content hash, the layout
            // that parse splits again; when a legacy digest is active, its single hash is written
            // instead. Each digest is dropped once its hash is taken.
            if (legacyChecksum || checksumEnabled) {
                // create checksum tag
                String csTag = TemplateStrings.TEXTS[14];
                addDebugEntry(csTag);
                byte[] hash;
                if (legacyChecksum) {
                    hash = legacyDigest.digest();
                    legacyDigest = null;
                    legacyChecksum = false;
                } else {
                    byte[] hash2 = headerDigest.digest();
                    byte[] hash3 = contentDigest.digest();
                    headerDigest = null;
                    contentDigest = null;
                    byte[] tmp = new byte[hash2.length+hash3.length];
                    System.arraycopy(hash2, 0, tmp, 0, hash2.length);
                    System.arraycopy(hash3, 0, tmp, hash2.length, hash3.length);
                    hash = tmp;
                    checksumEnabled = false;
                }
                out.writeAttribute(xyz.sellevia.util.Tools.toHex(hash), csTag);
            }
            out.print("</FLEXDOCXYZ_TEMPLATE>");
            maxIndex2 = out.getLineCount();
        }
        // As after a load, a finished save makes the template no longer new and clears the
        // modified flags.
        creating = false;
        modifiedFlags = 0;
    }
    
    /**
     * Reads items by name until one of the two end markers and returns the file's version number.
     * Every item resets both checksum flags, so only a checksum item that comes last can leave
     * them true. After the loop, a header mismatch, a missing checksum or an unavailable digest
     * throws TemplateException; a content mismatch only leaves checksumValid false, which
     * computePermission and getLicenseTitle read.
     */
    private int parse(TemplateParser in)
        throws IOException, DSMException, TemplateException
    {
        minIndex2 = in.currentLine();
        final int magic = in.readHeader();
        // For a two-part checksum, the header digest also receives "VER" and the version string
        // first, matching what save writes.
        initChecksum(magic);
        if (checksumEnabled) {
            addDebugEntry("VER");
            addDebugEntry(versionString(magic));
        }
        
        int marker;
        while ((marker = in.nextName()) != -2012106196 && marker != 614145371) {
            // a valid checksum must be the last item
            checksumValid = false;
            headerChecksumValid = false;
            switch (marker) {
            // Checksum
            case -1975432125:
                // With no digest running, the value is only consumed; both flags stay false and
                // the load fails after the loop.
                if (!legacyChecksum && !checksumEnabled) {
                    in.readString();
                } else {
                    checksumValid = false;
                    headerChecksumValid = false;
                    // The legacy checksum covers everything at once, so both flags get the same
                    // result.
                    if (legacyChecksum) {
                        String actual = xyz.sellevia.util.Tools.toHex(legacyDigest.digest());
                        legacyDigest = null;
                        legacyChecksum = false;
                        checksumValid = headerChecksumValid = actual.equals(in.readString());
                    } else {
                        checksumEnabled = false;
                        byte[] hash2 = headerDigest.digest();
                        byte[] hash3 = contentDigest.digest();
                        headerDigest = null;
                        contentDigest = null;
                        
                        // The stored hex must hold the header hash at the front and the content
                        // hash at the end. If the digests gave 16 and 16 bytes, a 32-byte value is
                        // compared at bytes 0 to 15 and 16 to 31. A shorter value fails the header
                        // check, and any length other than the sum fails the content check.
                        final int len2 = hash2.length;
                        final int len3 = hash3.length;
                        
                        // A value that is not valid hex ends the check with both flags false.
                        try {
                            byte[] expected = xyz.sellevia.util.Tools.fromHex(in.readString());
                            int lenExpected = expected.length;
                            // the header hash is the leading part
                            if (lenExpected >= len2) {
                                headerChecksumValid = true;
                                int i = len2;
                                while (--i >= 0) {
                                    if (expected[i] != hash2[i]) {
                                        headerChecksumValid = false;
                                        break;
                                    }
                                }
                            }
                            // the content hash is the trailing part
                            if (headerChecksumValid && lenExpected == len2 + len3) {
                                checksumValid = true;
                                int i = len3, j = lenExpected;
                                while (--i >= 0) {
                                    if (expected[--j] != hash3[i]) {
                                        checksumValid = false;
                                        break;
                                    }
                                }
                            }
                        } catch (NumberFormatException nfe)
                        {
                        }
                    }
                }
                break;
                
            // Each of the four items that read the page areas, stock sections or root group first
            // loads the schema if it is still missing, before the element reads its content.
            case -1748115569:
                ensureDsm();
                getPageFooter().readFrom(in);
                break;
                
            case -1717523822:
                lastChangeDate = readDate(in);
                break;
                
            case -1700524927:
                ensureDsm();
                getPageHeader().readFrom(in);
                break;
                
            case -1670179476:
                licenseType = in.readString();
                break;
                
            case -1527663527:
                // The value is hashed, and only two hashes change licenseType, to the texts at
                // index 1 or 2; any other value leaves it as it was.
                switch (xyz.sellevia.util.Tools.hash(in.readString())) {
                case 858523452:
                    licenseType = TemplateStrings.TEXTS[1];
                    break;
                    
                case 2089925895:
                    licenseType = TemplateStrings.TEXTS[2];
                    break;
                }
                break;
                
            // setMode also sets the output level, so a template read in mode 1 gets level 1.
            case -1329184801:
                setMode(in.readEnum(Constants.templateKinds));
                break;
                
            // Only the texts at index 53 and 54 set accessMode, to 1 and 2; any other value keeps
            // the default 0.
            case -738914557: {
                String access = in.readString();
                if (access.equals(TemplateStrings.TEXTS[53])) {
                    accessMode = 1;
                } else if (access.equals(TemplateStrings.TEXTS[54])) {
                    accessMode = 2;
                }
                break;
            }
                
            case -485499757:
                ensureDsm();
                stockSections.readFrom(in);
                break;
                
            case -409566839:
                licenseInfo = xyz.sellevia.util.StringUtil.emptyToNull(in.readString());
                break;
                
            case -172331412:
                issuer = in.readString();
                break;
                
            case -74674107:
                version = xyz.sellevia.util.StringUtil.emptyToNull(in.readString());
                break;
                
            case 57932574:
                ensureDsm();
                rootGroup.readFrom(in);
                break;
                
            case 1746537160:
                creationDate = readDate(in);
                break;
                
            // Licensees are separated by ';', and an empty list is stored as null, so hasLicensees
            // and the license code treat it as having none.
            case 1937253401:
                licensees = xyz.sellevia.util.StringUtil.splitToArray(in.readString(), ';');
                if (licensees.length == 0) licensees = null;
                break;
                
            case 1979827721:
                author = xyz.sellevia.util.StringUtil.emptyToNull(in.readString());
                break;
                
            // The frame set comes from the parser's element factory and is pointed at this
            // template after it has been parsed.
            case -1935412207:
                frameSet = in.getElementFactory().createFrameSet();
                frameSet.parse(in);
                frameSet.setOwner(this);
                break;
                
            case -1883377312:
                in.readTextBinding(htmlHeadExpr);
                break;
                
            case -1736919100:
                in.readTextBinding(initExpr);
                break;
                
            case -1259150436:
                in.readTextBinding(titleExpr);
                break;
                
            // Each such item adds one target. The owner is set before parse so the target knows
            // its template while reading, and the list is created on the first target.
            case -862415843: {
                HyperTarget target = in.getElementFactory().createHyperTarget();
                target.setOwner(this);
                target.parse(in);
                if (hyperTargets == null) {
                    hyperTargets = new ArrayList<>();
                }
                hyperTargets.add(target);
                break;
            }
                
            case -764981727:
                in.readTextBinding(finishExpr);
                break;
                
            case -576252257:
                // Files from version 274 on store the id as text, older ones as a plain string.
                dsmTypeId = (in.version >= 274? in.readText(): in.readString());
                // With a schema passed in, the stored id must equal its id or be "#any", or the
                // load stops with TemplateException; without one, the schema is loaded by this id.
                if (schemaRef != null) {
                    if (!dsmTypeId.equals(schemaRef.getId())
                        && !dsmTypeId.equals("#any")) {
                        throw new TemplateException(
                            xyz.sellevia.util.StringUtil.format(
                                "Incompatible Data Source Model (DSM) Type:\n"
                                + "The template has been designed for '%1%' DSM Type.\n"
                                + "The passed DSM has '%2%' type, which cannot be processed by this template.",
                                    dsmTypeId, schemaRef.getId()));
                    }
                } else {
                    ensureDsm();
                }
                break;
                
            // style sheet
            case -127832034:
                styleSheet.readFrom(in);
                break;
                
            case 69741:
                // The stored properties go into rootProps, from which readTemplate afterwards
                // takes the unit id and paper size.
                in.readOptions(rootProps);
                break;
                
            case 64936929:
                description = in.readText();
                break;
                
            // Both root-type items keep the earlier root when the parser yields null.
            case 617051303: {
                xyz.sellevia.dsm.Element2 node = in.readValueList();
                if (node != null) {
                    rootNode = node;
                }
                break;
            }
                
            case 853955060:
                entries = in.readPairs();
                break;
                
            case 1536913071:
                in.readTextBinding(onloadExpr);
                break;
                
            case 1849757999:
                params.read(in);
                break;
                
            case 2098114860: {
                xyz.sellevia.dsm.Element2 node = in.readValue();
                if (node != null) {
                    rootNode = node;
                }
                break;
            }
                
            // Unknown items are skipped rather than rejected.
            default:
                in.skipElement();
                break;
            }
        }
        // The end marker must come now. If digests are still running, no checksum item was read,
        // so all checksum state is cleared and the check below fails.
        in.expectEnd();
        if (legacyChecksum || checksumEnabled) {
            // disable checksum calculation
            legacyDigest = null;
            headerDigest = null;
            contentDigest = null;
            legacyChecksum = false;
            checksumEnabled = false;
            headerChecksumValid = false;
            checksumValid = false;
        }
        if (!headerChecksumValid) {
            throw new TemplateException(getChecksumErrorMessage(false), getChecksumErrorMessage(true));
        }
        // Defaults for missing items: issuer "???" and the license type text at index 3, so
        // computePermission always hashes a non-null type.
        if (issuer == null) issuer = "???";
        if (licenseType == null) licenseType = TemplateStrings.TEXTS[3];
        
        computePermission();

        maxIndex2 = in.currentLine();
        
        return magic;
    }
    
    /**
     * A value with '-' after its first character uses the dashed format, and any other value the
     * compact one; an unparseable date gives null instead of failing the load.
     */
    private static Date readDate(TemplateParser in)
        throws IOException, TemplateException
    {
        try {
            String date = in.readString();
            if (date.indexOf('-') > 0) {
                return dashedDateFormat.parse(date);
            }
            return compactDateFormat.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * The high bits give the major number and the low byte the minor: 279 is 0x117, giving "1.23",
     * and 0x10a gives "1.10".
     */
    private static String versionString(int magic)
    {
        StringBuffer ver = new StringBuffer();
        ver.append(Integer.toString(magic >> 8));
        ver.append('.');
        ver.append(Integer.toString(magic & 255));
        return ver.toString();
    }
    
    /**
     * Created on first use and shared by every event that createEvent builds.
     */
    private xyz.sellevia.api.flexquery.QueryState queryContext = null;
    
    /**
     * Needs schemaRef: the query comes from the schema, and an adapter on this template becomes
     * both an added context and the current context.
     */
    public final xyz.sellevia.api.flexquery.QueryState getQueryContext()
    {
        if (queryContext == null) {
            TemplateGeneratorAdapter mgr = new TemplateGeneratorAdapter(this);
            queryContext = schemaRef.createQuery(GOMContext.CLASS);
            queryContext.addContext(mgr);
            queryContext.setCurrentContext(mgr);
        }
        return queryContext;
    }

    @Override
    public final String getFileName() { return fileName; }
    
    @Override
    public final String getFilePath() { return filePath; }
    
    @Override
    public final String getLocation() { return location; }
    
    public final String getDirectory() { return directory; }
    
    public final File getFile()
    {
        return file;
    }
    
    public final boolean isFromUrl() { return fromUrl; }
    
    public final URL getUrl() { return url; }
    
    public final int getMode() { return mode; }
    
    /**
     * Includes in the description are expanded relative to the template's url, which stays null
     * until a file or URL is set.
     */
    public final String resolveDescription()
    {
        String text = description;
        final DocTemplate self = this;
        return xyz.sellevia.util.PathUrlUtil.expandDocIncludes(text, self.url);
    }
    
    /**
     * Needs schemaRef to be set.
     */
    @Override
    public final DSMType getDsmType()
    {
        return schemaRef.getDsmType();
    }
    
    @Override
    public final ParameterList getParameters() { return params; }
    
    /**
     * A template read from a URL resolves links against that URL; any other template treats link
     * itself as a URL or file.
     */
    public final URL resolveUrl(String link)
    {
        if (fromUrl) {
            return xyz.sellevia.util.PathUrlUtil.resolveUrl(url, link, true);
        }
        return xyz.sellevia.util.PathUrlUtil.toUrlOrFile(link, true);
    }
    
    /**
     * Null unless the owner is a Generator.
     */
    public final Generator getGenerator()
    {
        if (owner instanceof Generator)
            return (Generator)owner;
        return null;
    }
    
    @Override
    public final int getPermission()
    {
        return permission;
    }
    
    
    /**
     * As the context of the root group and the page areas, the template gives its output level
     * (2 paragraphs, 1 no direct output) as the kind its top sections nest in.
     */
    @Override
    public final int getDepth()
    {
        return outputLevel;
    }
    
    @Override
    public final String toString()
    {
        // Gives the mode's label and the file path in brackets, such as the mode-0 label followed
        // by ": [/t/a.tpl]".
        return xyz.sellevia.util.StringUtil.format("%1%: [%2%]", Constants.templateLabels[mode], filePath);
    }
    
    /**
     * A template cannot be collapsed, given a condition or selected; the matching setters ignore
     * their argument.
     */
    @Override
    public final boolean isCollapsed()
    {
        return false;
    }
    
    @Override
    public final void setCollapsed(boolean collapsed)
    {
    }
    
    @Override
    public final boolean hasCondition()
    {
        return false;
    }
    
    @Override
    public final xyz.sellevia.api.template.TemplateQuery getConditionExpr()
    {
        return null;
    }
    
    @Override
    public final boolean isSelected()
    {
        return false;
    }
    
    @Override
    public final void setSelected(boolean selected)
    {
    }
    
    /**
     * Builds a new list on each call: the header if present, the root group's children, then the
     * footer if present. Changes to the list do not reach the template.
     */
    @Override
    public final Iterator childIterator()
    {
        List list = new ArrayList<>();
        if (pageHeader != null) {
            list.add(pageHeader);
        }
        list.addAll(rootGroup.getChildren());
        if (pageFooter != null) {
            list.add(pageFooter);
        }
        return list.iterator();
    }
    
    /**
     * The template is the top section, SECTION_NAMES[0]; it has no enabling condition and cannot be
     * disabled, so the section members report its TemplateNode state.
     */
    @Override
    public final int getKind() { return 0; }

    @Override
    public final boolean isDisabled() { return isSelected(); }

    @Override
    public final void setDisabled(boolean value) { setSelected(value); }

    @Override
    public final boolean hasEnablingCondition() { return hasCondition(); }

    @Override
    public final xyz.sellevia.api.template.TemplateQuery getEnablingCondition() { return getConditionExpr(); }

    @Override
    public final boolean isSpecial() { return isCollapsed(); }

    @Override
    public final Iterator iterateChildren() { return childIterator(); }

    @Override
    public final boolean removeSection(SectionElement node) { return removeChild(node); }

    /**
     * A removed header or footer is not discarded but held as pending, so getPageHeader or
     * getPageFooter returns the same object later. Any other child goes to the root group and must
     * be a TemplateElement for the cast; a null child gives false.
     */
    @Override
    public final boolean removeChild(xyz.sellevia.api.template.TemplateNode child)
    {
        if (child == null) {
            return false;
        }
        if (pageHeader == child) {
            if (pageHeader != null) {
                pendingHeader = pageHeader;
                pageHeader = null;
            }
            return true;
        }
        if (pageFooter == child) {
            if (pageFooter != null) {
                pendingFooter = pageFooter;
                pageFooter = null;
            }
            return true;
        }
        return rootGroup.removeElement((TemplateElement)child);
    }
    
    @Override
    public final Object clone()
    {
        return null;
    }
    
    /**
     * The key is the base name and the label is the file name, so "report.tpl" has the key
     * "report".
     */
    @Override
    public final String getKey()
    {
        return getName();
    }
    
    @Override
    public final String getLabel()
    {
        return getDisplayName();
    }
    
    // A template has no expression, output format or encoding of its own: the generator that
    // runs it supplies them.
    @Override
    public final String getExpression()
    {
        return null;
    }
    
    @Override
    public final String getFormat()
    {
        return null;
    }
    
    @Override
    public final String getEncoding()
    {
        return null;
    }
    
    /**
     * The parameter list doubles as this template's visitor.
     */
    @Override
    public final xyz.sellevia.api.template.TemplateVisitor getVisitor()
    {
        return params;
    }
    
    /**
     * Ties a template run as a part of another template's output to that template.
     */
    public final void inheritFrom(DocTemplate parent)
    {
        inheritedFrom = parent;
    }

    /**
     * Used by getParentTemplate only when no calling element is set.
     */
    private DocTemplate inheritedFrom = null;

    /**
     * An element set through setParentNode takes precedence over inheritFrom.
     */
    @Override
    public final Template getParentTemplate()
    {
        // The template that calls this one, if any.
        if (context != null) {
            return context.getContainingTemplate();
        }
        return inheritedFrom;
    }
    
    @Override
    public final String getDisplayName()
    {
        return fileName;
    }
    
    @Override
    public final String getGeneratorName()
    {
        if (owner instanceof Generator) {
            return ((Generator)owner).getName();
        }
        return null;
    }
    
    @Override
    public final DocTemplate getTemplateContext()
    {
        // The template is the template context of all its elements.
        return this;
    }
    
    @Override
    public final ElementContext getParentContext()
    {
        // The template is the root of its element contexts.
        return null;
    }
    
    @Override
    public final Template getTemplate()
    {
        return this;
    }

    /**
     * The element that calls this template, set by setParentNode; null for a top-level template.
     */
    private TemplateElement context = null;
    
    /**
     * The factory that made the style sheet; it is this template itself for the one- and
     * three-argument constructors.
     */
    private ElementFactory owner;
    
    @Override
    public final TemplateElement getParentNode()
    {
        return context;
    }
    
    public final void setParentNode(TemplateElement ctx)
    {
        context = ctx;
    }
    
    @Override
    public final DocTemplate getOwnerTemplate()
    {
        return this;
    }
    
    @Override
    public final xyz.sellevia.dsm.Element2 getContext()
    {
        return getRootEntityType();
    }
    
    /**
     * Follows calling elements upward until it reaches a template with none, which is the root; a
     * template with no caller is its own root.
     */
    @Override
    public final Template getRootTemplate()
    {
        if (context != null) {
            return context.getTemplateContext().getRootTemplate();
        }
        return this;
    }
    
    @Override
    public final int getOutputLevel()
    {
        return outputLevel;
    }
    
    /**
     * The top bits of propId pick a group. Group 0x01000000 returns the page style, and 0x03000000
     * the base style itself; 0x02000000 and 0x04000000 read the base style's value; 0x0F000000
     * holds special ids; any other group reads rootProps. The loop runs a second time only for the
     * fallback.
     */
    @Override
    public final Object getPropertyValue(int propId)
    {
        for (;;) {
            switch (propId & 0x7F000000) {
            case 16777216:
                return getPageStyle();
                
            case 33554432: {
                Object v = getBaseStyle().getPropertyValue(propId);
                // 34603009 is 0x02100001, in group 0x02000000. When the base style has no value
                // for it, the id becomes 252706817, which is 0x0F100001, so the case below answers
                // it on the next pass.
                if (v == null && propId == 34603009) {
                    // retry with the fallback property
                    propId = 252706817;
                    continue;
                }
                return v;
            }
                
            case 50331648:
                return getBaseStyle();
                
            case 67108864:
                return getBaseStyle().getPropertyValue(propId);

            case 251658240:
                switch (propId) {
                // When the base style belongs to a template, that template's root properties
                // answer this id, so templates sharing that style read one value; otherwise this
                // template's properties answer.
                case 252706817: {
                    DocTemplate host = getBaseStyle().getDocTemplate();
                    if (host != null) {
                        return host.rootProps.getPropertyValue(252706817);
                    }
                    return rootProps.getPropertyValue(propId);
                }
                    
                // This id reads the base style's value for 34668545, the id that getRootExtent
                // reads from the root group.
                case 252706818:
                    return getBaseStyle().getPropertyValue(34668545);
                    
                default:
                    return rootProps.getPropertyValue(propId);
                }
            }
            // get from template itself
            return rootProps.getPropertyValue(propId);
        }
    }
    
    @Override
    public final boolean hasEntry(int propId)
    {
        // Mirrors getPropertyValue: groups 0x02000000 and 0x04000000 ask the base style, id
        // 252706817 asks the style's host template, and every other id asks rootProps; no fallback
        // id is tried here.
        switch (propId & 0x7F000000) {
        case 33554432:
        case 67108864:
            return getBaseStyle().hasEntry(propId);
            
        case 251658240:
            if (propId == 252706817) {
                DocTemplate host = getBaseStyle().getDocTemplate();
                if (host != null) {
                    return host.rootProps.hasEntry(252706817);
                }
            }
            break;
        }
        return rootProps.hasEntry(propId);
    }

    /**
     * Both isSetLocally and isSpecified give the same answer as hasEntry.
     */
    @Override
    public final boolean isSetLocally(int propId)
    {
        return hasEntry(propId);
    }
    
    @Override
    public final boolean isSpecified(int fontId)
    {
        return hasEntry(fontId);
    }
    
    @Override
    public final xyz.sellevia.util.property.ValueStore getChild(int propId)
    {
        // Returns the store that holds the value: the base style's child for the two style groups,
        // the host template for 252706817 when it has the entry, or this template when rootProps
        // has it, and null otherwise.
        switch (propId & 0x7F000000) {
        case 33554432:
        case 67108864:
            return getBaseStyle().getChild(propId);
            
        case 251658240:
            if (propId == 252706817) {
                DocTemplate host = getBaseStyle().getDocTemplate();
                if (host != null) {
                    return (host.rootProps.hasEntry(252706817)? host: null);
                }
            }
            break;
        }
        return rootProps.hasEntry(propId)? this: null;
    }

    @Override
    public final xyz.sellevia.util.property.ValueStore getParentStore()
    {
        // The parent store belongs to rootProps, so setParent and getParentStore act on the root
        // properties.
        return rootProps.getParentStore();
    }

    @Override
    public final void setParent(xyz.sellevia.util.property.ValueStore newLeader)
    {
        rootProps.setParent(newLeader);
    }
    
    /**
     * Indexed by element type: index 0 is null and indexes 1 to 18 hold the entries, so
     * createElementPrototype needs a type from 1 to 18.
     */
    static ElementFactoryEntry[] coreTypes = {
        null,
        new PartSelectorAreaSection(),
        new PartSelectorFolder(),
        new PartSelectorElementIter(),
        new PartSelectorAttrIter(),
        new PartSelectorSsCall(),
        new PartSelectorTemplateCall(),
        new PartSelectorQuerySection(),
        new PartSelectorControlGroup(),
        new PartSelectorHr(),
        new PartSelectorSpacer(),
        new PartSelectorPageBreak(),
        new PartSelectorTextControl(),
        new PartSelectorDataControl(),
        new PartSelectorSeparator(),
        new PartSelectorImageControl(),
        new PartSelectorPanel(),
        new PartSelectorSsCallControl(),
        new PartSelectorTemplateCallControl() };
    
    static ElementFactoryEntry[] extraTypes = {
        new PartSelectorSeparatorAlt(),
        new PartSelectorTextControlAlt() };
        
    public final ElementFactory getOwner() { return owner; }
    
    public final TemplateElement createElementPrototype(int etType)
    {
        // The prototype is created for owner, which may be a factory other than this template;
        // etType 0 reaches the null entry and fails.
        return coreTypes[etType].createElement(owner);
    }
    
    
    // Element factory methods. These are
    // used by factories of base elements
    
    @Override
    public final AreaElement createAreaElement()
    {
        // Of the factory methods, only createAreaElement, createShapeNode and createAreaGroup give
        // the new element a context; createStyle passes its id, and the rest call the no-argument
        // constructor.
        return new AreaElement(this);
    }
    
    @Override
    public final RepeatingSection createRepeatingSection()
    {
        return new RepeatingSection();
    }
    
    @Override
    public final ForEachElement createForEach()
    {
        return new ForEachElement();
    }
    
    @Override
    public final SortSpec createSortSpec()
    {
        return new SortSpec();
    }
    
    @Override
    public final StockSection createStockSection()
    {
        return new StockSection();
    }
    
    @Override
    public final TemplateControlElement createTemplateControlElement()
    {
        return new TemplateControlElement();
    }
    
    @Override
    public final ExpressionElement createExpressionElement()
    {
        return new ExpressionElement();
    }
    
    @Override
    public final AreaGroup createAreaGroup(ElementContext context)
    {
        return new AreaGroup(context);
    }
    
    @Override
    public final FlexContainer createFlexContainer()
    {
        return new FlexContainer();
    }
    
    @Override
    public final HorizontalRule createHorizontalRule()
    {
        return new HorizontalRule();
    }
    
    @Override
    public final VerticalSpacingElement createVerticalSpacingElement()
    {
        return new VerticalSpacingElement();
    }
    
    @Override
    public final TextBlockElement createTextBlockElement()
    {
        return new TextBlockElement();
    }
    
    @Override
    public final TextNode createTextNode()
    {
        return new TextNode();
    }
    
    @Override
    public final DataControl createDataControl()
    {
        return new DataControl();
    }
    
    @Override
    public final FrameElement createFrameElement()
    {
        return new FrameElement();
    }
    
    @Override
    public final ImageControl createImageControl()
    {
        return new ImageControl();
    }
    
    @Override
    public final ShapeNode createShapeNode()
    {
        return new ShapeNode(this);
    }
    
    @Override
    public final CallStockSection createCallStockSection()
    {
        return new CallStockSection();
    }
    
    @Override
    public final CallTemplateElement createCallTemplateElement()
    {
        return new CallTemplateElement();
    }
    
    @Override
    public final TemplateParam createTemplateParam()
    {
        return new TemplateParam();
    }
    
    @Override
    public final PassedParameter createPassedParameter()
    {
        return new PassedParameter();
    }
    
    @Override
    public final HyperTarget createHyperTarget()
    {
        return new HyperTarget();
    }
    
    @Override
    public final HyperKey createHyperKey()
    {
        return new HyperKey();
    }
    
    @Override
    public final Hyperlink createHyperlink()
    {
        return new Hyperlink();
    }
    
    @Override
    public final UrlHyperlink createUrlHyperlink()
    {
        return new UrlHyperlink();
    }
    
    @Override
    public final FrameSet createFrameSet()
    {
        return new FrameSet();
    }
    
    @Override
    public final Frame createFrame()
    {
        return new Frame();
    }
    
    @Override
    public final Style createStyle(int styleId)
    {
        return new Style(styleId);
    }
    
    @Override
    public final StyleOverride createStyleOverride()
    {
        return new StyleOverride();
    }
    
    @Override
    public final StyleSheet createStyleSheet()
    {
        // Default styles are filled in only for an owner template; a loaded or plain template
        // starts with an empty sheet and gets its defaults through message 2.
        StyleSheet ss = new StyleSheet();
        if (isOwnerTemplate()) {
            ss.populateDefaults((ElementFactory)this);
        }
        return ss;
    }
    
    
    /**
     * License and author data read by parse and written by save; computePermission computes the
     * license fields further down.
     */
    private Date creationDate = null;
    private Date lastChangeDate = null;
    private String issuer = null;
    private String licenseType = null;
    private String author = null;
    private String version = null;
    private String licenseInfo = null;
    private String[] licensees = null;
    private int[] licenseIds = null;
    private int accessMode = 0;
    private int licenseKind, licenseLevel, devLicenseCount, permission;
    private boolean exclusiveLicense, sharedLicense;
    
    /**
     * Moves an existing creation date to now; with none set, save stamps one.
     */
    public final void resetCreationDate()
    {
        if (creationDate != null) creationDate.setTime(System.currentTimeMillis());
    }
    
    /**
     * accessMode 2 is set only by parse, from the text at index 54.
     */
    public final boolean isFullAccess() { return (accessMode == 2); }
    
    /**
     * Once licensees exist, author, version and license info are frozen: these setters ignore
     * calls, and addLicensees has already cleared all three.
     */
    public final void setAuthor(String str)
    {
        if (licensees != null) return; else
            author = xyz.sellevia.util.StringUtil.emptyToNull(str);
    }
    
    @Override
    public final String getAuthor()
    {
        // Null is reported as empty text.
        return (author != null? author: xyz.sellevia.util.StringUtil.EMPTY);
    }
    
    public final void setVersion(String str)
    {
        if (licensees != null) return; else
            version = xyz.sellevia.util.StringUtil.emptyToNull(str);
    }
    
    @Override
    public final String getVersion()
    {
        return (version != null? version: xyz.sellevia.util.StringUtil.EMPTY);
    }
    
    public final void setLicenseInfo(String str)
    {
        if (licensees != null) return; else
            licenseInfo = xyz.sellevia.util.StringUtil.emptyToNull(str);
    }
    
    @Override
    public final String getLicenseInfo()
    {
        return (licenseInfo != null? licenseInfo: xyz.sellevia.util.StringUtil.EMPTY);
    }
    
    // author followed by the major version, or else the first licensee
    final String getAuthorAndMajorVersion()
    {
        int i;
        StringBuffer buf = new StringBuffer();
        if (author != null) {
            buf.append(author);
            // "2.5.1" gives the author followed by " 2.x": the text up to and including the first
            // dot, then 'x'. A version with no dot, or one starting with a dot, adds nothing.
            if (version != null && (i = version.indexOf('.')) > 0) {
                buf.append(' ').append(version.substring(0, i+1)).append('x');
            }
        } else {
            if (licensees != null) {
                buf.append(licensees[0]);
            }
        }
        return buf.toString();
    }
    
    /**
     * Uses the text at index 58 with author and version, gives the author alone when there is no
     * version, and gives null when there is no author.
     */
    public final String getAuthorAndVersion()
    {
        if (author != null) {
            if (version != null) {
                return xyz.sellevia.util.StringUtil.format(TemplateStrings.TEXTS[58], author, version);
            }
            return author;
        }
        return null;
    }
    
    public final String getLocalDirectory()
    {
        // A template read from a URL has no local directory.
        return fromUrl? null: directory;
    }
    
    /** Whether the template was read from a format older than 0x10a (single legacy digest). */
    public final boolean isLegacy()
    {
        return legacy;
    }
    
    public final boolean hasLicensees()
    {
        return (licensees != null);
    }
    
    public final String getLicenseesString()
    {
        if (licensees != null)
            return xyz.sellevia.util.StringUtil.join(licensees, ';');
        return xyz.sellevia.util.StringUtil.EMPTY;
    }
    
    public final String[] getLicensees()
    {
        return licensees;
    }
    
    /**
     * owners is stored by reference when there are no licensees yet, or appended after the
     * existing ones. Author, version and license info are cleared, and their setters then ignore
     * new values.
     */
    public final void addLicensees(String[] owners)
    {
        if (this.licensees == null) {
            this.licensees = owners;
        } else {
            final int j = this.licensees.length;
            this.licensees = (String[])xyz.sellevia.util.Tools.resize(this.licensees, j+owners.length);
            System.arraycopy(owners, 0, this.licensees, j, owners.length);
        }
        // reset internal data
        author = version = licenseInfo = null;
    }
    
    public final int[] getLicenseIds()
    {
        // Looked up from the engine once, in licensee order, and cached; licensees must be set.
        if (licenseIds == null) {
            if (licensees.length == 1) {
                licenseIds = new int[]{engine.findLicense(licensees[0], this)};
            } else {
                licenseIds = new int[licensees.length];
                for (int i = 0; i < licensees.length; i++)
                    licenseIds[i] = engine.findLicense(licensees[i], this);
            }
        }
        return licenseIds;
    }
    
    public final int getLicenseLevel()
    {
        return licenseLevel;
    }
    
    public final boolean isLicenseRestricted()
    {
        // True for license kind 8 unless accessMode is 1.
        return (licenseKind == 8 && accessMode != 1);
    }
    
    // acquire the least license rule
    private void computePermission()
    {
        // permission starts at 0 and stays 0 when the checksum failed under license mode 2,
        // because the whole rule below is then skipped. Kinds 4 and 5 count as shared and kind 6
        // as exclusive for the license texts.
        devLicenseCount = 0;
        permission = 0;
        
        int licenseMode = engine.getLicenseMode();
        if (checksumValid || licenseMode != 2) {
            licenseKind = xyz.sellevia.util.Tools.classify(
                xyz.sellevia.util.Tools.hash(licenseType));
            exclusiveLicense = false;
            sharedLicense = false;
            switch (licenseKind) {
            case 4:
            case 5:
                sharedLicense = true;
                break;
                
            case 6:
                exclusiveLicense = true;
                break;
            }
            
            // Without licensees the level is 7. Outside license mode 2 the permission is 2; inside
            // it, kinds 7 and 8 give 2 and other kinds give 0.
            if (licensees == null) {
                licenseLevel = 7;
                if (licenseMode != 2) {
                    permission = 2;
                } else {
                    switch (licenseKind) {
                    case 4:
                    case 5:
                    case 6:
                        permission = 0;
                        break;
                        
                    case 7:
                    case 8:
                        permission = 2;
                        break;
                    }
                }
            } else {
                // define the lowest license level
                int[] licensed = getLicenseIds();
                // Levels of 3 or less count as development licenses for getLicenseTitle.
                if (licensed.length == 1) {
                    licenseLevel = engine.getLicenseLevel(licensed[0]);
                    if (licenseLevel <= 3) {
                        devLicenseCount++;
                    }
                } else {
                    licenseLevel = 0;
                    for (int lid : licensed) {
                        int l = engine.getLicenseLevel(lid);
                        if (l < licenseLevel) licenseLevel = l;
                        if (l <= 3)
                            devLicenseCount++;
                    }
                }
                // acquire permissions
                if (licenseMode != 2) {
                    switch (licenseKind) {
                    case 4:
                    case 5:
                        switch (licenseLevel) {
                        case 3:
                            permission = 0;
                            break;
                        case 4:
                        case 5:
                            permission = 3;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            permission = 2;
                            break;
                        }
                        break;
                        
                    case 6:
                    case 7:
                        switch (licenseLevel) {
                        case 3:
                            permission = 0;
                            break;
                        case 4:
                        case 5:
                            permission = 3;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            permission = 2;
                            break;
                        }
                        break;
                    
                    case 8:
                        switch (licenseLevel) {
                        case 3:
                            permission = (accessMode == 1? 0: 1);
                            break;
                        case 4:
                        case 5:
                            permission = 3;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            permission = 2;
                            break;
                        }
                        break;
                    }
                } else {
                    // In license mode 2, kinds 4 to 6 always give 0, and only kinds 7 and 8 use
                    // the level table above.
                    switch (licenseKind) {
                    case 4:
                    case 5:
                    case 6:
                        permission = 0;
                        break;
                        
                    case 7:
                        switch (licenseLevel) {
                        case 3:
                            permission = 0;
                            break;
                        case 4:
                        case 5:
                            permission = 3;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            permission = 2;
                            break;
                        }
                        break;
                    
                    case 8:
                        switch (licenseLevel) {
                        case 3:
                            permission = (accessMode == 1? 0: 1);
                            break;
                        case 4:
                        case 5:
                            permission = 3;
                            break;
                        case 6:
                        case 7:
                        case 8:
                            permission = 2;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        
        // pass the permission on to the parameters
        params.setLevel(permission);
    }
    
    
    /**
     * Same value as getPermission.
     */
    public final int getPermissionCode() { return permission; }
    
    /**
     * A failed content checksum gives the text at index 24. Otherwise the count of development
     * licenses picks 29 for none, 27 for one and 28 for more. With permission 0, accessMode other
     * than 1 and license mode 2, an exclusive license switches to 26 and a shared one to 29 or 25.
     */
    final String getLicenseTitle()
    {
        String ttl = null;
        if (!checksumValid) {
            ttl = TemplateStrings.TEXTS[24];
        } else {
            switch (devLicenseCount) {
            case 0:
                ttl = TemplateStrings.TEXTS[29];
                break;
            default:
                ttl = TemplateStrings.TEXTS[28];
                break;
                
            case 1:
                ttl = TemplateStrings.TEXTS[27];
                break;
            }
            if (permission == 0) {
                if (accessMode != 1) {
                    if (engine.getLicenseMode() == 2) {
                        if (exclusiveLicense) {
                            ttl = TemplateStrings.TEXTS[26];
                        } else
                        if (sharedLicense) {
                            if (licensees != null && devLicenseCount > 0)
                                ttl = TemplateStrings.TEXTS[29];
                            else
                                ttl = TemplateStrings.TEXTS[25];
                        }
                    }
                }
            }
        }
        return ttl;
    }
    
    /**
     * Permission 0 gives the text at index 30. Permission 1 gives 31, or 30 when a master template
     * with another permission is passed. Any other permission gives an empty notice.
     */
    final String getLicenseNotice(DocTemplate master, boolean html)
    {
        StringBuffer buf = new StringBuffer();
        switch (permission) {
        case 0:
            buf.append(TemplateStrings.TEXTS[30]);
            break;
        case 1:
            if (master != null && master.permission != 1) {
                buf.append(TemplateStrings.TEXTS[30]);
            } else {
                buf.append(TemplateStrings.TEXTS[31]);
            }
            break;
        }
        return TemplateStrings.formatMessage(buf.toString(), html);
    }
    
    /**
     * Builds the detail text for the permission; in HTML a line break is a space, in plain text a
     * newline. Permission 0 has four layouts, tried in order: a failed check or an exclusive or
     * shared license under license mode 2, no licensees, one licensee without a shared license,
     * and a numbered licensee list. Permission 1 names the author or first licensee and the
     * license level, and other permissions give empty text.
     */
    final String getLicenseDetails(DocTemplate master, boolean html)
    {
        StringBuffer buf = new StringBuffer();
        char ln = (html? '\u0020': '\n');
        switch (permission) {
        case 0:
            // This layout ends the case early with the runtime info and the text at index 40.
            if (engine.getLicenseMode() == 2 && (exclusiveLicense || sharedLicense || !checksumValid)) {
                if (!checksumValid) {
                    buf.append(TemplateStrings.TEXTS[32]);
                } else {
                    xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[37], issuer,
                        TemplateStrings.escape(licenseType, html));
                }
                buf.append(ln);
                buf.append(TemplateStrings.formatMessage(
                    xyz.sellevia.util.StringUtil.format(TemplateStrings.TEXTS[39],
                        xyz.sellevia.util.Tools.runtimeInfo()), html));
                buf.append(ln);
                buf.append(TemplateStrings.TEXTS[40]);
                break;
            }
            if (licensees == null) {
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[37], issuer,
                    TemplateStrings.escape(licenseType, html));
                buf.append(ln);
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[41], TemplateStrings.escape(
                    xyz.sellevia.util.Tools.productName(), html));
                buf.append('\n');
                engine.appendLicenseInfo(buf, xyz.sellevia.util.Tools.defaultLicensee(), html);
                break;
            }
            if (licensees.length == 1 && !sharedLicense) {
                if (accessMode == 1) {
                    xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[33], TemplateStrings.escape(
                        licensees[0], html));
                } else {
                    xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[34], TemplateStrings.escape(
                        licensees[0], html));
                    buf.append(ln);
                    xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[38], issuer,
                        TemplateStrings.escape(licenseType, html));
                }
                buf.append(ln);
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[41], TemplateStrings.escape(
                    getAuthorAndMajorVersion(), html));
                // licenseIds was filled by computePermission through getLicenseIds; an id of 0
                // adds no license line.
                if (licenseIds[0] != 0) {
                    buf.append(ln);
                    buf.append(TemplateStrings.formatMessage(
                        xyz.sellevia.util.StringUtil.format(TemplateStrings.TEXTS[44],
                            TemplateStrings.escape(engine.getLicenseString(licenseIds[0],
                                1567343815), html)), html));
                }
                buf.append('\n');
                engine.appendLicenseInfo(buf, licensees[0], html);
                break;
            }
            if (accessMode == 1) {
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[33], TemplateStrings.escape(
                    getLicenseesString(), html));
            } else {
                String prm = (licensees.length == 1? TemplateStrings.TEXTS[34]:
                    TemplateStrings.TEXTS[35]);
                xyz.sellevia.util.StringUtil.formatInto(buf, prm, TemplateStrings.escape(
                    getLicenseesString(), html));
                buf.append(ln);
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[38], issuer,
                    TemplateStrings.escape(licenseType, html));
            }
            buf.append(ln);
            buf.append(TemplateStrings.TEXTS[42]);
            StringBuffer blockSb = new StringBuffer();
            int sqn = 0;
            // A shared license puts the product first as item 1, so in plain text two licensees
            // become items 2 and 3. In HTML, each item is wrapped with the text at index 22 and
            // the list with index 21 instead of being numbered.
            if (sharedLicense) {
                StringBuffer sb = new StringBuffer();
                xyz.sellevia.util.StringUtil.formatInto(sb, TemplateStrings.TEXTS[43],
                    xyz.sellevia.util.Tools.productName());
                sb.append(' ');
                String verStr = TemplateStrings.escape(engine.getVersionString(), html);
                if (engine.getLicenseMode() == 2) {
                    sb.append(TemplateStrings.formatMessage(xyz.sellevia.util.StringUtil.format(
                        TemplateStrings.TEXTS[44], verStr), html));
                    sb.append('\n');
                    engine.appendLicenseInfo(sb, xyz.sellevia.util.Tools.defaultLicensee(), html);
                } else {
                    xyz.sellevia.util.StringUtil.formatInto(sb, TemplateStrings.TEXTS[45], verStr);
                }
                sqn++;
                if (html) {
                    xyz.sellevia.util.StringUtil.formatInto(blockSb, TemplateStrings.TEXTS[22], sb.toString());
                } else {
                    blockSb.append('\n');
                    xyz.sellevia.util.StringUtil.formatInto(blockSb, TemplateStrings.TEXTS[23],
                        "1", sb.toString());
                }
            }
            for (int i = 0; i < licensees.length; i++) {
                StringBuffer sb = new StringBuffer();
                xyz.sellevia.util.StringUtil.formatInto(sb, TemplateStrings.TEXTS[43],
                    TemplateStrings.escape(licensees[i], html));
                int l = licenseIds[i];
                if (l != 0) {
                    sb.append(' ');
                    String verStr = TemplateStrings.escape(engine.getLicenseString(l,
                        1567343815), html);
                    // Level 3 licenses get the full license info, and other levels only the
                    // version line.
                    if (engine.getLicenseLevel(l) == 3) {
                        sb.append(TemplateStrings.formatMessage(xyz.sellevia.util.StringUtil.format(
                            TemplateStrings.TEXTS[44], verStr), html));
                        sb.append('\n');
                        engine.appendLicenseInfo(sb, licensees[i], html);
                    } else {
                        xyz.sellevia.util.StringUtil.formatInto(sb, TemplateStrings.TEXTS[45], verStr);
                    }
                }
                sqn++;
                if (html) {
                    xyz.sellevia.util.StringUtil.formatInto(blockSb, TemplateStrings.TEXTS[22], sb.toString());
                } else {
                    blockSb.append('\n');
                    xyz.sellevia.util.StringUtil.formatInto(blockSb, TemplateStrings.TEXTS[23],
                        String.valueOf(sqn), sb.toString());
                }
            }
            if (html) {
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[21], blockSb.toString());
            } else {
                buf.append(blockSb.toString());
            }
            break;
            
        // The name is the author with " v" and the full version, such as the author followed by "
        // v2.5.1", or the first licensee when there is no author.
        case 1: {
            String text = TemplateStrings.TEXTS[36];
            // author with the full version, or else the first licensee
            StringBuffer nameSb = new StringBuffer();
            if (author != null) {
                nameSb.append(author);
                if (version != null) {
                    nameSb.append(' ').append('v');
                    nameSb.append(version);
                }
            } else if (licensees != null) {
                nameSb.append(licensees[0]);
            }
            xyz.sellevia.util.StringUtil.formatInto(buf, text, TemplateStrings.escape(nameSb.toString(), html));
            buf.append(ln);
            String levelStr = TemplateStrings.escape(engine.getLicenseString(licenseIds[0], 1567343815), html);
            // A master with a different permission gets the short text at index 49 naming the
            // major version; otherwise three lines follow.
            if (master != null && master.permission != 1) {
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[49], levelStr,
                    TemplateStrings.escape(getAuthorAndMajorVersion(), html));
            } else {
                xyz.sellevia.util.StringUtil.formatInto(buf, TemplateStrings.TEXTS[46], levelStr);
                buf.append(ln);
                buf.append(TemplateStrings.TEXTS[47]);
                buf.append(ln);
                buf.append(TemplateStrings.formatMessage(xyz.sellevia.util.StringUtil.format(
                    TemplateStrings.TEXTS[48], TemplateStrings.escape(getAuthorAndMajorVersion(), html)), html));
            }
            buf.append('\n');
            engine.appendLicenseInfo(buf, licensees[0], html);
            break;
        }
            
        default:
            break;
        }
        return buf.toString();
    }
    
    /**
     * Joins the license title, ": " and the location, the notice and the details, separated by
     * newlines.
     */
    public final String buildErrorMessage(DocTemplate master, boolean html)
    {
        StringBuffer content = new StringBuffer();
        content.append(getLicenseTitle());
        content.append(':').append(' ').append(this.location).append('\n');
        content.append(getLicenseNotice(master, html));
        content.append('\n');
        content.append(getLicenseDetails(master, html));
        return content.toString();
    }
    
    /**
     * Builds the message for a failed checksum. The list markup in the text at index 17 is kept
     * for HTML, minus the newlines beside it, and turned into "- " lines for plain text. The four
     * values filled in are system info, product name, the default license description and the
     * license message.
     */
    private String getChecksumErrorMessage(boolean html)
    {
        StringBuffer descr = new StringBuffer();
        descr.append(TemplateStrings.TEXTS[16]).append(' ')
            .append(this.location).append('\n');
        descr.append(TemplateStrings.formatMessage(TemplateStrings.TEXTS[30], html))
            .append('\n');
        String tmp = TemplateStrings.TEXTS[17];
        if (html) {
            tmp = xyz.sellevia.util.StringUtil.replace(tmp,"\n<ul>", "<ul>");
            tmp = xyz.sellevia.util.StringUtil.replace(tmp, "\n<li>", "<li>");
            tmp = xyz.sellevia.util.StringUtil.replace(tmp, "</ul>\n", "</ul>");
            tmp = xyz.sellevia.util.StringUtil.replace(tmp, "</li>\n", "</li>");
        } else {
            tmp = xyz.sellevia.util.StringUtil.replace(tmp,"<ul>", "");
            tmp = xyz.sellevia.util.StringUtil.replace(tmp, "</ul>", "");
            tmp = xyz.sellevia.util.StringUtil.replace(tmp, "<li>", "- ");
            tmp = xyz.sellevia.util.StringUtil.replace(tmp, "</li>", "");
        }
        String[] paramValue = {
            xyz.sellevia.util.Tools.systemInfo(),
            TemplateStrings.escape(xyz.sellevia.util.Tools.productName(), html),
            engine.describeLicense(xyz.sellevia.util.Tools.defaultLicensee(), html),
            engine.getLicenseMessage(html)
        };
        xyz.sellevia.util.StringUtil.formatInto(descr, tmp,
            paramValue);
        
        return descr.toString();
    }
    
    // The raw-line digest that EscapedInputReader feeds while a file is read. Its algorithm is a
    // hidden string, so no load turns it on.
    boolean digestEnabled = false;
    DigestBuffer digestBuffer = null;
    
    /**
     * legacyDigest runs alone for files before 0x10a, and the header and content digests run
     * together for later ones; each is dropped as soon as its hash is taken.
     */
    ChecksumDigest legacyDigest = null;
    private ChecksumDigest headerDigest = null;
    private ChecksumDigest contentDigest = null;
    boolean legacyChecksum = false;
    private boolean legacy = false;
    /**
     * checksumEnabled and legacyChecksum tell which digests are running; checksumValid and
     * headerChecksumValid hold the result of the last checksum read.
     */
    private boolean checksumEnabled = false;
    private boolean checksumValid = false;
    private boolean headerChecksumValid = false;
    
    /**
     * 0x10a is 266, so magic 265 starts the single legacy digest and 279 starts the header and
     * content pair. If the digest algorithm is not available, no flag is set, and parse then fails
     * for lack of a valid header checksum.
     */
    private void initChecksum(int magic)
    {
        try {
            legacy = (magic < 0x10a);
            if (magic < 0x10a) {
                legacyDigest = new ChecksumDigest();
                legacyChecksum = true;
            } else {
                headerDigest = new ChecksumDigest();
                contentDigest = new ChecksumDigest();
                checksumEnabled = true;
            }
        } catch (NoSuchAlgorithmException ex) {
        }
    }
    
    /**
     * Feeds the header digest only while the two-part checksum runs; the legacy digest is not
     * touched here.
     */
    final void addDebugEntry(String data)
    {
        if (checksumEnabled)
            headerDigest.update(data);
    }
    
    /**
     * Feeds the content digest, the trailing part of the checksum, under the same rule.
     */
    final void addDebugEntry2(String data)
    {
        if (checksumEnabled)
            contentDigest.update(data);
    }

    
    /**
     * Shared by every template: readDate parses and save formats dates through these two static
     * formats.
     */
    private static DateFormat dashedDateFormat
        = new SimpleDateFormat(TemplateStrings.TEXTS[4]);
    private static DateFormat compactDateFormat
        = new SimpleDateFormat(TemplateStrings.TEXTS[5]);
}
