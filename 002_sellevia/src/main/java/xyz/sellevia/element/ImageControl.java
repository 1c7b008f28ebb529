package xyz.sellevia.element;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Implements the image control. The image is given by a file name, or by an
 * URL, resource name or binary object expression.
 */
public class ImageControl extends ElementBase
{
   /**
    * Image source type: 0 file, 1 URL expression, 2 resource name expression,
    * 3 binary object expression.
    */
   protected int imageType = 0;

   /**
    * Image file name as set from the user interface.
    */
   private String fileName = StringUtil.EMPTY;

   /**
    * Expression for image URL.
    */
   protected TemplateQuery imageUrlExpr = new TemplateQuery(this, "Expression for Image URL", ValueTypes.STRING, true);

   /**
    * Expression for image resource name.
    */
   protected TemplateQuery imageResourceExpr = new TemplateQuery(this, "Expression for Image Resource Name", ValueTypes.STRING, true);

   /**
    * Expression for binary object bound to the image control.
    */
   protected TemplateQuery binaryObjectExpr = new TemplateQuery(this, "Expression for Binary Object", ValueTypes.BINARY, true);

   /**
    * Resolved image path. The property is lazy-instantiated.
    */
   private String resolvedPath = null;

   /**
    * Path expression for image output directory (optional).
    */
   protected TemplateQuery outputDirExpr = new TemplateQuery(this, "Expression for Image Output Directory", ValueTypes.STRING);

   /**
    * Path expression for image output file name (optional).
    */
   protected TemplateQuery outputFileNameExpr = new TemplateQuery(this, "Expression for Image File Name", ValueTypes.STRING);

   /**
    * Template query for image title.
    */
   protected TemplateQuery titleExpr = new TemplateQuery(this, "Expression for Image Title", ValueTypes.STRING);

   /**
    * Expression for alternative text.
    */
   protected TemplateQuery altTextExpr = new TemplateQuery(this, "Expression for Alternative Text", ValueTypes.STRING);

   /**
    * Each image control gets its own ImageLayoutPart bound to this element.
    */
   @Override
   protected final PropertyNode createModel()
   {
      return new ImageLayoutPart(this);
   }

   /**
    * Image element model constructor.
    */
   public ImageControl()
   {
      super();
   }

   /**
    * Copy-c'tor.
    */
   private ImageControl(ImageControl src)
   {
      // resolvedPath is not copied. The copy recomputes it lazily from the copied file name.
      super(src);
      imageType = src.imageType;
      fileName = src.fileName;
      // Each query is a new object owned by the copy.
      imageUrlExpr = new TemplateQuery(this, src.imageUrlExpr);
      imageResourceExpr = new TemplateQuery(this, src.imageResourceExpr);
      binaryObjectExpr = new TemplateQuery(this, src.binaryObjectExpr);
      outputDirExpr = new TemplateQuery(this, src.outputDirExpr);
      outputFileNameExpr = new TemplateQuery(this, src.outputFileNameExpr);
      titleExpr = new TemplateQuery(this, src.titleExpr);
      altTextExpr = new TemplateQuery(this, src.altTextExpr);
   }

   /**
    * Returns the image source type.
    */
   public final int getImageType()
   {
      return imageType;
   }

   /**
    * Sets image type.
    *
    * @param value Image source type.
    */
   public final void setImageType(int value)
   {
      imageType = value;
   }

   /**
    * Returns the image file name as set from the user interface.
    *
    * @see #getResolvedPath()
    */
   public final String getFileName()
   {
      return fileName;
   }

   /**
    * Sets the file name.
    *
    * @param value Image file name/path, or an empty string.
    */
   public final void setFileName(String value)
   {
      fileName = value;
      // Clears the cached display path so that the next getResolvedPath() call recomputes it.
      resolvedPath = null;
   }

   /**
    * Returns the image path as shown to the user. An absolute path is
    * relativized against the template base directory; "???" is returned
    * if no file name is set.
    */
   public final String getResolvedPath()
   {
      // The result, including the "???" placeholder for a null or empty name, is cached until
      // setFileName() clears it.
      if (resolvedPath == null) {
         if (fileName != null && fileName.length() > 0) {
            if (new File(fileName).isAbsolute()) {
               // Absolute paths are shown relative to the template base directory. Relative names
               // are kept as given.
               String relPath = PathUrlUtil.relativizeStrings(getTemplateContext().directory, fileName);
               resolvedPath = relPath;
            }
            else {
               resolvedPath = fileName;
            }
         }
         else {
            resolvedPath = "???";
         }
      }
      return resolvedPath;
   }

   /**
    * Returns the URL of the image file, resolved by the template context.
    */
   public final URL getFileUrl()
   {
      // This is resolved on every call; it is not cached like the display path.
      return getTemplateContext().resolveUrl(fileName);
   }

   /**
    * Returns the template expression for declaring the URL of a linked image.
    */
   public final TemplateQuery getImageUrlExpr()
   {
      return imageUrlExpr;
   }

   /**
    * Returns the template expression for declaring the resource name for the
    * image.
    */
   public final TemplateQuery getImageResourceExpr()
   {
      return imageResourceExpr;
   }

   /**
    * Returns the template expression for the binary object of the image.
    */
   public final TemplateQuery getBinaryObjectExpr()
   {
      return binaryObjectExpr;
   }

   /**
    * Returns the template expression for the image output directory.
    */
   public final TemplateQuery getOutputDirExpr()
   {
      return outputDirExpr;
   }

   /**
    * Returns the template expression for declaring the output file name.
    */
   public final TemplateQuery getOutputFileNameExpr()
   {
      return outputFileNameExpr;
   }

   /**
    * Returns query for image title attribute.
    */
   public final TemplateQuery getTitleExpr()
   {
      return titleExpr;
   }

   /**
    * Returns query for image alternative text.
    */
   public final TemplateQuery getAltTextExpr()
   {
      return altTextExpr;
   }

   /**
    * Returns the element type ID.
    */
   @Override
   public final int getType()
   {
      return 15;
   }

   /**
    * Overrides clone method.
    */
   @Override
   public final TemplateElement copy()
   {
      return new ImageControl(this);
   }

   /**
    * Slot element type ID's.
    */
   private static final int[][] slotTypes = {
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.imageTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.imageTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.tableCellTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
      ElementTypes.noneTypes,
   };

   /**
    * Returns the types of child elements that are considered distinct layout slots.
    */
   @Override
   public final int[] getSubtypeIds(int childKind)
   {
      // childKind must be in 0..21, and other values throw ArrayIndexOutOfBoundsException. Only
      // kinds 3, 8 and 13 have slot types.
      return slotTypes[childKind];
   }

   /**
    * Returns the subtypes for the target element.
    */
   @Override
   public final int[] getChildTypes(int propertyId)
   {
      // The same image types are returned for every property ID.
      return ElementTypes.imageTypes;
   }

   /**
    * Returns 22.
    */
   @Override
   public final int getDepth()
   {
      return 22;
   }

   /**
    * Visitor handler.
    */
   @Override
   protected final boolean handleEvent(TemplateTraversal tc)
   {
      // Events handled by the base element are not passed on to the expressions.
      if (super.handleEvent(tc)) {
         return true;
      }
      Element2 context = getContext();

      switch (tc.kind) {

      // Only the listed traversal kinds visit the expressions. All other kinds return false.
      case 0:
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
      case 16: {
         // Only the expression selected by imageType is visited, and a file source (0) has none to
         // match. The output, title and alternative text expressions are checked for every image
         // type.
         switch (imageType) {
         case 1:
            if (imageUrlExpr.matchEvent(tc, context)) {
               return true;
            }
            break;
         case 2:
            if (imageResourceExpr.matchEvent(tc, context)) {
               return true;
            }
            break;
         case 3:
            if (binaryObjectExpr.matchEvent(tc, context)) {
               return true;
            }
            break;
         }
         if (outputDirExpr.matchEvent(tc, context) ||
             outputFileNameExpr.matchEvent(tc, context)) {
            return true;
         }
         if (titleExpr.matchEvent(tc, context) ||
             altTextExpr.matchEvent(tc, context)) {
            return true;
         }
         break;
         }
      }
      return false;
   }

   /**
    * Overrides the superclass method.
    */
   @Override
   public final boolean readProperty(int tag, TemplateParser parser)
      throws IOException, TemplateException
   {
      switch (tag) {

      // Tags are the String.hashCode() values of the attribute names written by writeAttributes().
      // For example, "FILE".hashCode() is 2157948, so renaming an attribute means changing both
      // places.
      case -928113730: // IMAGE_TYPE
         imageType = parser.readEnum(Constants.imageTypes);
         return true;

      case 2157948: // FILE
         fileName = parser.readFilePath();
         return true;

      case -158426395: // URL_EXPR
         parser.readTextBinding(imageUrlExpr);
         return true;

      case 455867988: // RES_EXPR
         parser.readTextBinding(imageResourceExpr);
         return true;

      case 897198173: // OBJ_EXPR
         parser.readTextBinding(binaryObjectExpr);
         return true;

      case 1074320389: // OUTPUT_DIR_EXPR
         parser.readTextBinding(outputDirExpr);
         return true;

      case -1558007004: // OUTPUT_FILE_NAME_EXPR
         parser.readTextBinding(outputFileNameExpr);
         return true;

      case -1259150436: // TITLE_EXPR
         parser.readTextBinding(titleExpr);
         return true;

      case -1001799023: // ALT_TEXT_EXPR
         parser.readTextBinding(altTextExpr);
         return true;
      }

      // Unknown tags go to the base element.
      return super.readProperty(tag, parser);
   }

   /**
    * Writes the attributes of the element.
    */
   @Override
   protected final void writeAttributes(IndentWriter writer)
   {
      super.writeAttributes(writer);
      writer.writeIndexedAttribute(imageType, Constants.imageTypes, "IMAGE_TYPE");

      // Only the source matching imageType is saved. Expressions of the other source types are not
      // written.
      switch (imageType) {

      case 0:
         writer.writeQuotedAttribute(fileName, "FILE");
         break;

      case 1:
         writer.writeTemplateAttribute(imageUrlExpr, "URL_EXPR");
         break;

      case 2:
         writer.writeTemplateAttribute(imageResourceExpr, "RES_EXPR");
         break;

      case 3:
         writer.writeTemplateAttribute(binaryObjectExpr, "OBJ_EXPR");
         break;
      }
      // Optional expressions are written only when they are not empty.
      if (outputDirExpr.isNotEmpty()) {
         writer.writeTemplateAttribute(outputDirExpr, "OUTPUT_DIR_EXPR");
      }
      if (outputFileNameExpr.isNotEmpty()) {
         writer.writeTemplateAttribute(outputFileNameExpr, "OUTPUT_FILE_NAME_EXPR");
      }
      if (titleExpr.isNotEmpty()) {
         writer.writeTemplateAttribute(titleExpr, "TITLE_EXPR");
      }
      if (altTextExpr.isNotEmpty()) {
         writer.writeTemplateAttribute(altTextExpr, "ALT_TEXT_EXPR");
      }
   }
}
