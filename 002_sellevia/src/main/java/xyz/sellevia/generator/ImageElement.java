package xyz.sellevia.generator;

import java.io.File;
import java.net.URL;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.util.Binary;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ImageControl;
import xyz.sellevia.element.Size;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 *  Embedded image.
 */
public final class ImageElement extends ImageControl
                                implements Resolver, ImageProvider, NodeFilter {

/////////////////////////////////////////////
// PRIVATE DATA (accessed by public methods)
/////////////////////////////////////////////

  /** query producing the image source URL */
  private FlexQuery srcQuery = null;

  /** query producing the name of image resource */
  private FlexQuery nameQuery = null;

  /** query producing the binary image data */
  private FlexQuery binQuery = null;

  /** generator sub-directory where to save the linked image */
  private FlexQuery subdirQuery = null;

  /** query supplying a custom name for the saved image */
  private FlexQuery saveNameQuery = null;

  /** [alt] image description */
  private FlexQuery altQuery = null;

  /** [title] image title */
  private FlexQuery titleQuery = null;

//////////////////////////
// PRIVATE TEMPORARY DATA
//////////////////////////

  /** worker */
  private ItemCondition worker;

/////////////////////////////////////////////
// METHODS TO PERFORM INTERNAL TEMPLATE LOGIC
/////////////////////////////////////////////

  /** Constructor */
  public ImageElement(AbstractGenerator main) {
    // The worker holds the condition state, the image map and the element types used below.
    worker = new ItemCondition(main, this);
  }

  /** Returns the image kind: the image source type. */
  @Override
  public final int getKind() {
    return imageType;
  }

  /** returns the worker of this element */
  @Override
  public final BaseCondition getCondition() {
    return worker;
  }

  /** Prepares the element and all its child parts for generation. */
  @Override
  public final void attachToTemplate() throws TemplateException {
    // A disabled element compiles no queries, so every query field stays null.
    if (isDisabled())
      return;
    // The queries below are compiled against the worker's current state, so the worker is prepared
    // first.
    super.attachToTemplate();
    worker.loadFilters();

    QueryState state = worker.currentState();
    Element2 ctx = getContext();

    // image kinds: 1 - dynamic URL, 2 - named resource, 3 - binary data
    switch (imageType) {
      case 1:
        srcQuery = imageUrlExpr.resolveQueryChecked(state, ctx);
        break;

      case 2:
        nameQuery = imageResourceExpr.resolveQueryChecked(state, ctx);
        break;

      case 3:
        binQuery = binaryObjectExpr.resolveQueryChecked(state, ctx);
        break;

      default:
        break;
    }

    // These four queries are compiled for every image kind; only the source query depends on
    // imageType.
    subdirQuery = outputDirExpr.resolveQueryChecked(state, ctx);
    saveNameQuery = outputFileNameExpr.resolveQueryChecked(state, ctx);
    altQuery = altTextExpr.resolveQueryChecked(state, ctx);
    titleQuery = titleExpr.resolveQueryChecked(state, ctx);
  }

  /** returns src URL */
  private URL resolveUrl(GeneratorContext context) throws GeneratorException {
    // Used only for kind 1, the only kind for which srcQuery is compiled.
    return PathUrlUtil.toUrl(context.evaluateToString(srcQuery));
  }

  /** returns image resource name */
  private String resolveName(GeneratorContext ctx) throws GeneratorException {
    return ctx.evaluateToString(nameQuery);
  }

  /** returns binary image data */
  private Binary resolveBinary(GeneratorContext ctx) throws GeneratorException {
    // Without a compiled query the result is null, which accepts() treats as not renderable.
    return binQuery != null
           ? (Binary) ctx.evaluateObject(binQuery)
           : null;
  }

/////////////////////////////////////////////////
// METHODS REQUIRED TO IMPLEMENT ImageProvider
/////////////////////////////////////////////////

  /** Prepares to render the image. */
  @Override
  public final void beginNode(GeneratorContext ctx) {
    // Only kind 4 draws from the current element, so only that kind releases and flushes the
    // element image around rendering.
    if (imageType == 4)
      ctx.currentElement().releaseImage();
  }

  /** Finishes rendering the image. */
  @Override
  public final void endNode(GeneratorContext ctx) {
    if (imageType == 4)
      ctx.currentElement().flushImage();
  }

  /** Creates the image that needs to be rendered. */
  @Override
  public final FileImageInfo createImage(GeneratorContext ctx, Size hint)
      throws GeneratorException {
    FileImageInfo res = null;
    GeneratorContext context = ctx;
    ImageWriter imageWriter = context.output.imageWriter;

    // check for sub-directory
    String outputDir = null;
    String value;
    if (subdirQuery != null) {
      // A blank sub-directory leaves outputDir null.
      value = ctx.evaluateToString(subdirQuery).trim();
      if (value.length() > 0) {
        String targetDir = imageWriter.getTargetDir();

        // fix path separator
        value = value.replace('/', File.separatorChar);

        outputDir = PathUrlUtil.resolvePath(targetDir, value);
        // Guarantees a trailing separator so a file name can be appended directly.
        if (!outputDir.endsWith(File.separator))
          outputDir += File.separator;
      }
    }

    // check for file name
    String outputFile = null;
    if (saveNameQuery != null) {
      value = ctx.evaluateToString(saveNameQuery).trim();
      // An empty name after sanitizing is passed on as null.
      outputFile = PathUrlUtil.sanitizeFileName(value);
      if (outputFile.length() == 0)
        outputFile = null;
    }

    switch (imageType) {
      case 0:
        // The boolean argument is true only for the dynamic URL of kind 1.
        res = imageWriter.getImageFromUrl(getFileUrl(), false,
            outputDir, outputFile);
        break;

      case 1:
        res = imageWriter.getImageFromUrl(resolveUrl(ctx), true,
            outputDir, outputFile);
        break;

      case 2:
        res = imageWriter.getImageByName(resolveName(ctx), this,
            outputDir, outputFile);
        break;

      case 3:
        res = imageWriter.getElementImageFromBinary(resolveBinary(ctx), this,
            outputDir, outputFile);
        break;

      case 4:
        res = imageWriter.getElementImage(ctx.currentElement(), this,
            outputDir, outputFile);
        break;

      case 5:
        res = imageWriter.getElementIcon(ctx, "icon_s", this,
            outputDir, outputFile);
        break;

      case 6:
        res = imageWriter.getElementIcon(ctx, "icon_b", this,
            outputDir, outputFile);
        break;

      default:
        break;
    }

    // Never returns null; an empty info stands for no image.
    return res != null ? res : new FileImageInfo();
  }

  /**
   *  Creates an input stream from the image that needs to be rendered
   *  (not saved as file).
   */
  @Override
  public final StreamImageInfo createStream(GeneratorContext ctx, Size hint)
      throws GeneratorException {
    StreamImageInfo res = null;
    GeneratorContext context = ctx;
    ImageWriter imageWriter = context.output.imageWriter;

    switch (imageType) {
      case 0:
        res = imageWriter.getImageResourceFromUrl(getFileUrl(), false);
        break;

      case 1:
        res = imageWriter.getImageResourceFromUrl(resolveUrl(ctx), true);
        break;

      case 2:
        // Unlike createImage, kinds 2 and 3 skip the lookup when no query was compiled.
        if (nameQuery != null)
          res = imageWriter.getImageResourceByName(resolveName(ctx), this);
        break;

      case 3:
        if (binQuery != null)
          res = imageWriter.getBinaryImageResource(resolveBinary(ctx));
        break;

      case 4:
        res = imageWriter.getElementImageResource(
                ctx.currentElement(), hint, this);
        break;

      case 5:
        res = imageWriter.getElementIconResource(ctx, "icon_s", this);
        break;

      case 6:
        res = imageWriter.getElementIconResource(ctx, "icon_b", this);
        break;

      default:
        break;
    }

    return res != null ? res : new StreamImageInfo();
  }

  /** returns [alt] image description */
  @Override
  public final String getAltText(GeneratorContext ctx)
      throws GeneratorException {
    String alt;
    if (altQuery != null) {
      // Blank alt text yields null, while the title below is returned untrimmed and may be empty.
      alt = ctx.evaluateToString(altQuery).trim();
      if (alt.length() > 0)
        return alt;
    }
    return null;
  }

  /** returns [title] image title */
  @Override
  public final String getTitle(GeneratorContext ctx)
      throws GeneratorException {
    return titleQuery != null
        ? ctx.evaluateToString(titleQuery)
        : null;
  }

  /** Checks whether image map is defined for the image. */
  @Override
  public final boolean hasImageMap() {
    return worker.leadingFilters != null;
  }

  /**
   *  Returns the image map areas, or null if no image map is defined.
   */
  @Override
  public final LinkTarget[] getImageMapAreas(GeneratorContext context)
      throws GeneratorException {
    return worker.leadingFilters != null
      ? worker.selectMatches(context)
      : null;
  }
  
  /** Checks whether we can render this element. */
  @Override
  public final boolean accepts(GeneratorContext context)
      throws GeneratorException {
    
    // Kinds 2 and 3 need a non-blank name or non-empty data. Kind 4 needs the current element to
    // match one of the worker's types. All other kinds are always accepted.
    switch (imageType) {
      case 2:
        String resName = resolveName(context);
        return StringUtil.hasText(resName);
  
      case 3:
        Binary bin = resolveBinary(context);
        return bin != null && bin.size() > 0;
        
      case 4:
        return context.currentElement().hasImageFor(context.output);
        
      default:
        break;
    }
    
    return true;
  }
  
  /** 
   *  Checks in check mode whether this element can be rendered.
   */
  @Override
  public final boolean accepts(GeneratorContext context, boolean checkMode)
      throws GeneratorException {
    if (checkMode) {
      // Evaluates with mode 0, then sets mode 1. Without checkMode nothing is evaluated and false
      // is returned.
      context.mode = 0;
      boolean yes = accepts(context);
      context.mode = 1;
      
      return yes;
    }
    
    return false;
  }
  
  /** Delegates to the element renderer held by the context state. */
  @Override
  public final int countMatches(GeneratorContext context)
      throws GeneratorException {
    // context.state must hold an ElementRenderer here.
    return ((ElementRenderer) context.state).render(this);
  }
  
} // ImageElement
