/*
 * Extends the util Property with line bookkeeping so it can act as a template node. write prints
 * one topic=value; line and read parses one value, and each records the lines spanned in index and
 * line. Both pick the same form from subtype and type: subtype 111, type 1 with subtype 3 or 109,
 * and types 2 and 100 use the text form, type 9 uses a file path, and the rest use the plain
 * string form. So a written property is read back the way it was printed. Parent node and
 * containing template come from the store, which must be a PropertyNode.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.TypedValue;

/**
 * <b>Property</b> is a property that is also a node of its template.
 */
public class Property
      extends xyz.sellevia.util.property.Property
      implements TemplateNode {

   /**
    * The first line of the property in the template file, set by
    * methods write() and read().
    */
   int   index;
   /** The last line of the property in the template file. */
   int   line;

   public Property (int id, String name, int type) {
      // Single or paired options are wrapped into an array before initialize is called. Forms
      // without a maxSize pass 0, and all but the two multi forms pass multi false.
      initialize(id, name, type, 0, false, null);
   }

   public Property (int id, String name, int type,
         TypedValue[] options) {
      initialize(id, name, type, 0, false, options);
   }

   public Property (int id, String name, int type,
         TypedValue option) {
      initialize(id, name, type, 0, false, new TypedValue[] { option });
   }

   public Property (int id, String name, int type,
         TypedValue option1, TypedValue option2) {
      initialize(id, name, type, 0, false, new TypedValue[] { option1, option2 });
   }

   public Property (int id, String name, int type, int maxSize) {
      initialize(id, name, type, maxSize, false, null);
   }

   public Property (int id, String name, int type, int maxSize,
         TypedValue options[]) {
      initialize(id, name, type, maxSize, false, options);
   }

   public Property (int id, String name, int type, int maxSize,
         TypedValue option) {
      initialize(id, name, type, maxSize, false, new TypedValue[] { option });
   }

   public Property (int id, String name, int type, int maxSize,
         TypedValue option1, TypedValue option2) {
      initialize(id, name, type, maxSize, false, new TypedValue[] { option1, option2 });
   }

   public Property (int id, String name, int type,
         TypedValue option1, TypedValue option2, TypedValue option3) {
      initialize(id, name, type, 0, false, 
         new TypedValue[] { option1, option2, option3 });
   }

   public Property (int id, String name, int type, boolean multi,
         TypedValue[] options) {
      initialize(id, name, 1, 0, true, options);
   }

   public Property (int id, String name, int type, int maxSize,
         boolean multi, TypedValue[] options) {
      initialize(4, name, 1, 111, true, options);
   }

   public Property (int id, String name, int[] values, String[] labels) {
      // Enumerated forms pass parallel values and labels arrays to initEnum; defIndex is 0 where
      // it is not given.
      initEnum(id, name, values, labels, 0, false, null);
   }

   public Property (int id, String name, int[] values, String[] labels, int defIndex) {
      initEnum(id, name, values, labels, defIndex, false, null);
   }

   public Property (int id, String name, int[] values, String[] labels,
         TypedValue[] options) {
      initEnum(id, name, values, labels, 0, false, options);
   }
   
   public Property (int id, String name, int[] values, String[] labels,
         TypedValue option) {
      initEnum(id, name, values, labels, 0, false, new TypedValue[] { option });
   }
   
   public Property (int id, String name, int[] values, String[] labels,
         int defIndex, TypedValue option) {
      initEnum(id, name, values, labels, defIndex, false, new TypedValue[] { option });
   }
   
   public Property (int id, String name, int values[], String labels[], 
         int defIndex, TypedValue options[]) {
      initEnum(id, name, values, labels, defIndex, false, options);
   }
   
   public Property (int id, String name, int[] values, String[] labels,
         TypedValue option1, TypedValue option2) {
      initEnum(id, name, values, labels, 0, false,
         new TypedValue[] { option1, option2 });
   }
   
   public Property (int id, String name, int[] values, String labels[], 
         TypedValue option1, TypedValue option2, TypedValue option3) {
      initEnum(id, name, values, labels, 0, false, 
         new TypedValue[] { option1, option2, option3 });
   }
   
   // ------------------------------------------------------------------------------------
   protected Property (Property prop) {
      super(prop);
   }
   
   @Override
   public Object clone () {
      return new Property(this);
   }
   
   // ------------------------------------------------------------------------------------
   boolean isEditable () {
      // Option 512 rules the property out before its value is even checked.
      if (hasOption(512))
         return false;
      
      /**
       * The property must be set to qualify as 'active'.
       */
      if (!hasValue())
         return false;

      /**
       * Skip properties holding the default value, unless option 16384
       * is set.
       */
      if (hasOption(1056)) {
         if (isDefaultValue() && !hasOption(16384))
            return false;
      }
      
      return true;
   }
   
   // ------------------------------------------------------------------------------------
   void write (IndentWriter writer) {
      /** Property identifier. */
      String         topic    = getDescription() != null ?
         getDescription() : getName(), value;
      // Every value is also logged to the writer's tracker: addDebugEntry2 for the text and path
      // forms, addDebugEntry for plain strings.
      DocTemplate tracker = writer.tracker;
      tracker.addDebugEntry(topic);
   
      if (subtype == 111) {
         tracker.addDebugEntry2(value = super.toString());
      }
      else
      switch (type) {
      case 1:
         switch (subtype) {
         case 3:
         case 109:
            tracker.addDebugEntry2(value = super.toString());
            break;
            
         default:
            tracker.addDebugEntry(value = super.toString());
            break;
         }
         break;
         
      case 2:
      case 100:
         tracker.addDebugEntry2(value = super.toString());
         break;

      case 9:
      // A file path is resolved by the writer first, and the resolved form is both logged and
      // written.
      value = writer.resolvePath(super.toString());
      tracker.addDebugEntry2(value);
      break;
      
      default:
         tracker.addDebugEntry(value = super.toString());
         break;
      
      }

      StringBuffer buf = new StringBuffer();
      // The value goes through writer.quote, so the printed line reads topic=value; with the value
      // in the writer's quoted form.
      buf.append(topic).append('=')
         .append(writer.quote(value)).append(';');

      // index is the line count before printing and line is the count after minus one, so a value
      // printed on a single line gives both the same number.
      this.index = writer.getLineCount();
      writer.println(buf.toString());
      line = writer.getLineCount() - 1;
   }

   // ------------------------------------------------------------------------------------
   void read (TemplateParser reader, String topic)
         throws IOException, TemplateException {
      String value;
      
      // index takes the reader's line before the value and line the one after, bracketing what was
      // consumed.
      this.index = reader.currentLine();

      if (subtype == 111) {
         value = reader.readText();
      }
      else
      switch (type) {
      case 1:
         switch (subtype) {
         case 3:
         case 109:
            value = reader.readText();
            break;

         default:
            value = reader.readString();
            break;
         }
         break;
         
      case 2:
      case 100:
         value = reader.readText();
         break;
         
      case 9:
         value = reader.readFilePath();
         break;
         
      default:
         value = reader.readString();
         break;

      }
      
      // A value that fails to parse or normalize does not stop the read. Its raw text goes to
      // pendingValue. If parse() failed, value keeps its old value. If normalize() failed,
      // the parsed value stays in value.
      try {
         this.value = parse(value);
         this.value = normalize(this.value);
      }
      catch (Exception ex) {
         pendingValue = value;
      }

      this.line = reader.currentLine();
   }
   
   // ====================================================================================
   // Interface 'TemplateNode'

   @Override
   public final int getMinIndex () {
      return index;
   }
   
   @Override
   public final TemplateNode getTemplate () {
      return this;
   }
   
   @Override
   public final String getKey () {
      return StringUtil.format("Property '%1%'", getName());
   }

   @Override
   public final String getPrefix () {
      return null;
   }

   @Override
   public final String getSuffix () {
      return null;
   }

   @Override
   public final TemplateNode getParentNode () {
      // store must be a PropertyNode; any other store fails the cast here and in
      // getContainingTemplate.
      return ((PropertyNode) store).getTemplate();
   }

   @Override
   public final Template getContainingTemplate () {
      return ((PropertyNode) store).document;
   }

}
