/*
 * Base of the output formats. It holds the flags a format sets and the generator reads, an option
 * table (printer) that the subclass builds, the output encoding, and a cache of generator sheets.
 * Options reach the printer from a DocumentSink through loadOptions, or from the
 * FormatOptionsDialog through editOptions, and each path then calls finish(). Sheets are handed
 * out by addChild, findSheet and getMainSheet and given back with addSheet; reset() drops them
 * together with the object pools. registerProperties exposes the name, the encoding and three
 * capability flags as query properties.
 */
package xyz.sellevia.generator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.OutputFormat;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.element.Constants;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.ObjectPool;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyListener;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;


public abstract class AbstractOutputFormat implements OutputFormat, PropertyListener
{
   /**
    * The QueryContext passed to the constructor, held as a DocumentEngine; the cast throws
    * ClassCastException for any other implementation.
    */
   protected DocumentEngine settings;
   /**
    * The option table that createPrinter() builds once in the constructor; loadOptions,
    * saveOptions and the options dialog all read or write it.
    */
   protected PropertyTable  printer;
   protected int            depth=0;
   
   protected boolean sawErrors=false;
   protected boolean streamed=false;
   protected boolean needsFlush=false; 
   protected boolean buffered=false;
   protected boolean explicitEncoding=false;
   public boolean strict=false;
   protected boolean renderEmbeddedHtml=false;
   protected boolean lenient;
   protected String  encodingName=null;
   protected boolean paginate=false;
   protected boolean escaping=true;
   protected boolean compact=false;
   /**
    * Set by a format that wraps the cells of a flex layout line onto lines of their own instead of
    * keeping skipped cells as placeholders.
    */
   protected boolean wrapLines=false;
   
   // Format flags: the format constructors and option readers set them, the generator reads them.
   protected boolean paginatedOutput=false;
   protected boolean framesSupported=false;
   protected boolean hasHeadersFooters=false;
   protected boolean linksEnabled=false;
   protected boolean supportsStyles=false;
   protected boolean sharedDocuments=false;
   protected boolean noTimeStamp=false;
   protected boolean fixMarkupFlag=false;
   protected boolean renderLineBreaks=false;
   protected boolean convertWmf=false;
   // the PNG encoder's options for the images the format writes (see AbstractPngEncoder.setOptions)
   protected int imageOptions=1;
   protected boolean forceLinks=false;
   protected boolean inlineAllowed=false;
   protected boolean blockMode=false;
   protected int outputType=0;
   // the unit (a MeasureUnit code) of the lengths the format's writers read: the generator
   // converts each template's lengths to it
   protected int lengthUnit=0;
   protected String defaultName=null;
   
   /**
    * reset() empties each of these pools.
    */
   ObjectPool rootNodePool=new ObjectPool();
   ObjectPool containerNodePool=new ObjectPool();
   ObjectPool splitElementRendererPool=new ObjectPool();
   ObjectPool elementRendererPool=new ObjectPool();
   ObjectPool layoutVisitorPool=new ObjectPool();
   ObjectPool blockGeneratorPool=new ObjectPool();
   ObjectPool containerSectionPool=new ObjectPool();
   
   
   /**
    * The block style in effect, which the link handler of an element keeps when link mode starts
    * in block mode; formats that write in block mode override it, none by default.
    */
   protected Object getBlockStyle()
   {
      return null;
   }
   
   
   /**
    * setEncoding runs before createPrinter(), so the encoding is already the platform default when
    * the subclass builds its table. createPrinter() runs inside this constructor, before any field
    * initializers of the subclass, so it must not rely on them.
    */
   public AbstractOutputFormat(QueryContext s)
   {
      this.settings=(DocumentEngine) s;
      
      setEncoding(detectDefaultEncoding());
      printer=createPrinter();
      printer.applyRules(Property.disabledFlag);
   }
   
   
   /**
    * Clears slots sheetCount-1 down to 0, then the name index and the main sheet, so the next new
    * key starts again at slot 0; the sheets array keeps whatever length it has grown to.
    */
   protected void reset()
   {
      for (int i=sheetCount; --i>=0; ) 
         sheets[i]=null;
      sheetCount=0;
      sheetNameIndex.clear();
      mainSheet=null;
      
      rootNodePool.clear();
      containerNodePool.clear();
      splitElementRendererPool.clear();
      elementRendererPool.clear();
      layoutVisitorPool.clear();
      blockGeneratorPool.clear();
      containerSectionPool.clear();
   }
   
   
   @Override
   public String toString()
   {
      return getName();
   }
   
   
   protected boolean isStreaming()
   {
      return false;
   }
   
   
   @Override
   public boolean supportsPagination()
   {
      return false;
   }
   
   
   public boolean supportsPageRefs()
   {
      return false;
   }
   
   
   public final boolean isRenderEmbeddedHtml()
   {
      return renderEmbeddedHtml;
   }

   
   @Override
   public final void loadOptions
   (DocumentSink sink, String keyPrefix, String baseDir)
   {
      // The table is recalculated and given baseDir as its default text before loading; finish()
      // then runs, the same step editOptions takes after a change.
      printer.recalcAll();
      printer.setDefaultText(baseDir);
      printer.loadProperties(sink,null);
      
      this.finish();
   }
   
   
   @Override
   public final void saveOptions
   (DocumentSink sink, String keyPrefix, String baseDir)
   {
      printer.setDefaultText(baseDir);
      printer.saveProperties(sink,keyPrefix);
   }
   
   
   /**
    * The dialog gets the owner window when that is a Frame or a Dialog, and no owner otherwise.
    * After show() returns, finish() is called and true returned only when the dialog reports a
    * change.
    */
   @Override
   public final boolean editOptions(Window window, String title)
   {
      SwingUtils.setWaitCursor((Component) window);
      
      FormatOptionsDialog showInfo=null;
      
      if (window instanceof Frame)
      {
         showInfo=new FormatOptionsDialog
         (this,(Frame) window,title);
      }
      else
      if (window instanceof Dialog)
      {
         showInfo=new FormatOptionsDialog
         (this,(Dialog) window,title);
      }
      else showInfo=new FormatOptionsDialog
      (this,title);
      
      showInfo.show();
      
      if (showInfo.changed)
      {
         finish();
         return true;
      }
      
      return false;
   }
   
   
   /**
    * Called once, from the constructor, to build the printer table.
    */
   protected abstract PropertyTable createPrinter();

   /**
    * Called after loadOptions and after an options dialog that reported a change.
    */
   protected abstract void finish();
   
   
   protected void configure(PropertyInspector insp)
   {
   }
   
   
   @Override
   public void onPropertyEdited(PropertyEvent ev)
   {
   }
   
   
   @Override
   public final void onSelectionChanged(PropertyEvent ev)
   {
   }
   
   
   /**
    * Slot array indexed by a sheet's sheetIndex. Each slot is null, a single AbstractGenerator or
    * an ObjectPool of them, and findSheet grows the array 100 slots at a time.
    */
   private Object[] sheets=new Object[100];
   private int sheetCount=0;
   /**
    * Maps a sheet key built in addChild to its slot index in sheets; a negative get result means
    * the key is new.
    */
   private ObjectIntMap sheetNameIndex=new ObjectIntMap(100);
   /**
    * The sheet getMainSheet returns as long as its schema stays the same.
    */
   private AbstractGenerator mainSheet=null;
   
   
   // A slot holds either a single sheet or a pool of sheets.
   final void addSheet(AbstractGenerator sheet)
   {
      // Puts a sheet back into its slot so findSheet can hand it out again; the slot comes from
      // the sheet's own sheetIndex, set when findSheet or addChild created it.
      int sheetIndex=sheet.sheetIndex;
      
      Object entry;
      
      // A second sheet for an occupied slot turns the slot into an ObjectPool created with GS and
      // GG that holds the earlier sheet, and each later sheet is pushed onto that pool; for
      // example, returning A and then B leaves a pool of A and B in the slot.
      if ((entry=sheets[sheetIndex]) != null)
      {
         final int GS=4, GG=10;
         
         ObjectPool sheetList;
         
         if (entry instanceof AbstractGenerator)
         {
            sheetList=
            new ObjectPool(GS,GG);
            sheetList.push((AbstractGenerator) entry);
            sheets[sheetIndex]=sheetList;
         }
         else
         {
            sheetList=(ObjectPool) entry;
         }
         
         sheetList.push(sheet);
         return;
      }
      
      sheets[sheetIndex]=sheet;
   }
   
   
   /**
    * Takes a free sheet out of a slot. A single sheet empties the slot; a pool gives up one sheet
    * through pop() and stays in the slot; an empty slot gives null.
    */
   final AbstractGenerator getSheetAt(int index)
   {
      Object entry;
      
      if ((entry=sheets[index]) != null)
      {
         if (entry instanceof AbstractGenerator)
         {
            sheets[index]=null;
            return (AbstractGenerator) entry;
         }
         
         ObjectPool list=(ObjectPool) entry;

         return (AbstractGenerator) list.pop();
      }
      
      return null;
   }
   
   
   /**
    * A known key first tries to reuse a free sheet from its slot. If none is free, or the key is
    * new, newSheet makes a fresh sheet and tags it with the slot index, so addSheet later returns
    * it to that slot.
    */
   private AbstractGenerator findSheet(String key, RenderContext s, int type)
   {
      int index;
      
      if ((index=sheetNameIndex.get(key)) >= 0)
      {
         AbstractGenerator cached;

         if ((cached=getSheetAt(index)) != null)
         return cached;
      }
      else
      {
         // A new key takes the next slot. For example, with 100 slots and sheetCount 100 it gets
         // index 100, sheetCount becomes 101, and the array grows to 200 entries before the index
         // is stored.
         index=sheetCount++;
         if (sheets.length < sheetCount)
         sheets=MathUtil.grow(sheets,sheets.length+100);
         
         sheetNameIndex.put(key,index);
      }
      
      AbstractGenerator sheet=newSheet(s,type);
      sheet.sheetIndex=index;
      
      return sheet;
   }
   
  
   /**
    * With index >= 0 a fresh sheet is always made for that slot and generated at once. Otherwise
    * the sheet is looked up by key, reused if cached, and generated only when it has no template
    * yet, that is, when findSheet has just created it. Both paths pass src's schema only when type
    * is 0, and resolve nestedUrl against the template URL when the template came from a URL.
    */
   final AbstractGenerator addChild
   (AbstractGenerator src,int index,String nestedUrl, int type, int mode)
   throws IOException, DSMException, TemplateException
   {
      AbstractGenerator sheet;
      
      if (index >= 0)
      {
         DsmSchema schema=(type == 0 ? src.schema : null);
         sheet=newSheet(src.progress,mode);
         sheet.sheetIndex=index;
         if (src.template.isFromUrl()==false)
         sheet.generate(nestedUrl,schema);
         else
         {
            sheet.generate
            (PathUrlUtil.resolveUrl
             (src.template.getUrl(),nestedUrl,true),schema);
         }
      }
      else
      {
         DsmSchema doc=null;
         StringBuffer sheetKey=new StringBuffer();
         
         if (type==0)
         {
            doc=src.schema;
            sheetKey.append(doc.getId());
         }
         
         // The key joins with colons the schema id (only for type 0), the entry of
         // Constants.scopes for mode, and then the resolved URL or the plain nestedUrl. For
         // example, schema id "d1", scope entry "s" and path "a.tpl" give "d1:s:a.tpl"; without a
         // schema the key is ":s:a.tpl".
         sheetKey.append(':').append(Constants.scopes[mode]).append(':');
         
         if (src.template.isFromUrl())
         {
            URL u;
            
            if
            ((u=PathUrlUtil.resolveUrl
            (src.template.getUrl(),nestedUrl,true)) != null)
            sheetKey.append(u.toString());
            
            sheet=findSheet(sheetKey.toString(),src.progress,mode);
            if (sheet.template==null)
               sheet.generate(u,doc);
         }
         else
         {
            sheetKey.append(nestedUrl);
            
            sheet=findSheet(sheetKey.toString(),src.progress,mode);
            if (sheet.template==null)
               sheet.generate(nestedUrl,doc);
         }
      }
      
      return sheet;
   }
   
   
   /**
    * Reuses the cached main sheet while its schema is the very same object as src's, compared by
    * reference. Otherwise it makes a new sheet with mode 1, gives it src's schema and caches it in
    * place of the old one.
    */
   protected AbstractGenerator getMainSheet(AbstractGenerator src)
   throws IOException, DataFormatException, DSMException, TemplateException
   {
      AbstractGenerator sheet=mainSheet;
      
      DsmSchema doc=src.schema;
      
      if (sheet == null || sheet.schema != doc)
      {
         sheet=newSheet(src.progress,1);
         sheet.schema=doc;
         mainSheet=sheet;
      }
      
      return sheet;
   }

   
   protected abstract AbstractGenerator newSheet(RenderContext s,int mode);
   
   
   protected abstract ContainerNode createContainerNode();

   protected abstract ElementRenderer createElementRenderer();
   protected abstract LayoutVisitor createLayoutVisitor();
   protected abstract AbstractBlockGenerator createBlockGenerator();
   
   /**
    * By default split elements get the same kind of renderer that createElementRenderer() builds.
    */
   protected  ElementRenderer createSplitElementRenderer()
   {
   return createElementRenderer();
   }
   
   
   /**
    * Encodings offered after the detected platform default.
    */
   private final static String[] DEFAULT_ENCODINGS=new String[]
   {
       "UTF-8"
     , "US-ASCII"
     , "ISO-8859-1"
   };
   
   
   /**
    * Cached by detectDefaultEncoding(); setEncoding falls back to it for an empty name.
    */
   private String defaultEncoding=null;
   private String currentEncoding;
   // Created lazily by getCharset().
   private Charset charset;
   private CharsetEncoder encoder;
   
   
   /**
    * Lists the platform default first, then each entry of DEFAULT_ENCODINGS that differs from it
    * when case is ignored. For example, a default of "Cp1252" gives four names, while a default of
    * "utf-8" gives "utf-8", "US-ASCII" and "ISO-8859-1".
    */
   protected final String[] getSupportedEncodings()
   {
      List result=new ArrayList();
      String first=detectDefaultEncoding();
      
      result.add(first);
      
      for (String encoding : DEFAULT_ENCODINGS)
      {
         if (!encoding.equalsIgnoreCase(first)) result.add(encoding);
      }
      
      return (String[]) result.toArray(new String[result.size()]);
   }
   
   
   /**
    * Reads the name of the charset an OutputStreamWriter picks when none is given, which is the
    * platform default, and caches it; an IOException from closing the writer is ignored.
    */
   protected final String detectDefaultEncoding()
   {
      if (defaultEncoding==null)
      {
         try (OutputStreamWriter sniffer = new OutputStreamWriter(new ByteArrayOutputStream()))
         {
            defaultEncoding=sniffer.getEncoding();
         }
         catch (IOException x)
         {
         }
      }
      
      return defaultEncoding;
   }
   
   
   /**
    * Trims the name and falls back to the default encoding when nothing is left; a null value
    * throws NullPointerException. The comparison is case-sensitive, and only a different name
    * drops charset and encoder so that getCharset() resolves them again.
    */
   protected final void setEncoding(String value)
   {
      String mapped=value.trim();
      
      if (mapped.length()==0) mapped=defaultEncoding;
      if (mapped.equals(currentEncoding)==false)
      {
         // Resets the codec for the new encoding.
         currentEncoding=mapped; charset=null; encoder=null;
      }
   }
   
   
   public final String getEncodingName()
   {
      return currentEncoding;
   }
   
   
   /**
    * True when the current name starts with "UTF-", such as "UTF-8" or "UTF-16".
    */
   public final boolean isUnicodeEncoding()
   {
      return StringUtil.startsWith(currentEncoding,"UTF-");
   }
   
   
   /**
    * Resolves the charset on first use after an encoding change and creates its encoder in the
    * same step; canEncode depends on that encoder.
    */
   public final Charset getCharset() throws UnsupportedEncodingException
   {
      if (charset==null)
      {
         charset=PathUrlUtil.charsetOf(currentEncoding);
         encoder=charset.newEncoder();
      }
      
      return charset;
   }
   
   
   /**
    * Answers false while no encoder exists, that is, until getCharset() has run since the last
    * change of encoding name; otherwise it returns whatever the encoder answers for the text.
    */
   public final boolean canEncode(CharSequence text)
   {
      if (encoder != null && encoder.canEncode(text)) return true;
      
      return false;
   }
   
   
   /**
    * Declares five query properties of OutputFormat in the generator function group. Each handler
    * computes its value from the format object the query is applied to, as NameHandler and
    * EncodingHandler do by casting it to AbstractOutputFormat.
    */
   static void registerProperties(FunctionRegistry source)
   {
      source.declareProperties
      (FunctionGroups.GENERATOR,OutputFormat.CLASS,
       new PropertyDef[]
       {
          new PropertyDef("name",ValueTypes.STRING,new NameHandler())
        , new PropertyDef("encoding",ValueTypes.STRING,new EncodingHandler())
        , new PropertyDef("supportsPagination",ValueTypes.BOOLEAN,new PaginationSupportHandler())
        , new PropertyDef("supportsPageRefs",ValueTypes.BOOLEAN,new PageRefsSupportHandler())
        , new PropertyDef("renderEmbeddedHTML",ValueTypes.BOOLEAN,new RenderEmbeddedHtmlHandler())
       });
   }
}
