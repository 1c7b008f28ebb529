/*
 * Keeps a template's parameters as an ordered list plus a map from upper-cased name to parameter,
 * and updates both on every add, insert, rename and remove. Dotted names form groups: a parameter
 * belongs to the nearest enabled parameter whose name is a dotted prefix of its own. Renaming,
 * sibling lookups, prefix collection and sort all follow that rule. Each parameter holds a 1-based
 * index; single inserts copy it from a neighbour, and updateIndices renumbers the whole list. read
 * and write record the block's line range for matchAndApply's line search, while addEntry and
 * removeEntry move values and group states to and from a DocumentSink.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.api.template.TemplateVisitor;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.StringUtil;

/**
 * <b>ParameterList</b> manages the creation, destruction and access to
 * template parameters.
 */
public final class ParameterList
      implements Comparator, TemplateVisitor {

   private DocTemplate   owner = null;
   /**
    * Maps each parameter's upper-cased name to the parameter. Every lookup upper-cases too, so
    * names match without regard to case, and a new name that differs only in case replaces the old
    * key.
    */
   private HashMap       index;
   /**
    * Parameters in document order; once updateIndices has run, slot i holds the parameter whose
    * index field is i + 1.
    */
   private List          entries;
   /**
    * First and last line of the parameter block, recorded by read and write; matchAndApply ignores
    * line numbers outside this range.
    */
   private int           minId, maxId;

   public ParameterList (DocTemplate owner) {
      this.owner = owner;
      index   = new HashMap();
      entries = new ArrayList();
   }

   // Used only by method clone().
   private ParameterList (ParameterList other) {
      this.owner = other.owner;
      List otherEntries;

      otherEntries = other.entries;
      // The copy gets new parameter objects from each clone(), re-pointed at the same owner and
      // keyed by upper-cased name like add does.
      index   = new HashMap(otherEntries.size());
      entries = new ArrayList(otherEntries.size());

      for (Iterator iter = otherEntries.iterator(); iter.hasNext(); ) {
         TemplateParam param = (TemplateParam) iter.next();

         param = (TemplateParam) param.clone();
         param.template = owner;

         index.put(param.getName().toUpperCase(), param);
         entries.add(param);
      }
   }

   @Override
   public final Object clone () {
      return new ParameterList(this);
   }

   public final void clear () {
      index.clear();
      entries.clear();
   }

   public final DocTemplate getOwner () {
      return owner;
   }

   public final void add (TemplateParam param) {
      // The index is the 1-based position of the appended item, so adding to an empty list gives
      // 1.
      index.put(param.getName().toUpperCase(), param);
      entries.add(param);
      param.index = entries.size();
      param.template = owner;
   }

   public final void insertAfter (TemplateParam refParam, TemplateParam param) {
      index.put(param.getName().toUpperCase(), param);

      int     index;
      // If refParam is found, the new parameter takes refParam's index value and later indices
      // stay as they are until updateIndices or sort renumbers them; if not found, it is appended
      // as in add.
      if ((index = entries.indexOf(refParam)) >= 0) {
         entries.add(index + 1, param);
         param.index = refParam.index;
      }
      else {
         entries.add(param);
         param.index = entries.size();
      }

      param.template = owner;
   }

   public final void remove (TemplateParam param) {
      index.remove(param.getName().toUpperCase());
      entries.remove(param);
   }

   public final void insertAll (
         int index, TemplateParam[] newParams, boolean insertOnly) {
      int         count = newParams.length;
      TemplateParam param, other;
      String      name, name2;

      for (int i = 0;  i < count;  ++i) {
         param = newParams[i];

         // With insertOnly, a name already in the map replaces the old parameter in its slot and
         // keeps its index. A new name is inserted at index, which then advances so the rest of
         // the batch follows it in order.
         if (insertOnly) {
            if ((other = (TemplateParam)
                  this.index.put(param.getName().toUpperCase(), param)) != null) {
               entries.set(entries.indexOf(other), param);
               param.index = other.index;
            }
            else {
               if (index >= 0  &&  index < entries.size()) {
                  other = (TemplateParam) entries.get(index);
                  entries.add(index, param);
                  param.index = other.index;
               }
               else {
                  entries.add(param);
                  param.index = entries.size();
               }

               ++index;
            }

            param.template = owner;
         }
         else {
            // Otherwise each name is made unique first. An enabled parameter that is renamed
            // carries the later array entries of its group along, so "G" becoming "G1" turns a
            // following "G.x" into "G1.x".
            name  = param.getName();
            name2 = makeUnique(name);

            if (name2 != name) {
               param.setName(name2);

               if (param.isEnabled()) {
                  name += ".";  name2 += ".";

                  for (int j = i + 1; j < count; ++j) {
                     if ((other = newParams[j]).getName().startsWith(name)) {
                        other.setName(
                           name2 + other.getName().substring(name.length()));
                     }
                  }
               }
            }

            add(param, index++);
         }
      }

      // Inserted items copied the index of the item they displaced, so the whole list is
      // renumbered once for the batch.
      updateIndices();
   }

   // Inserts the parameter at position pos, or appends it if pos is out of range.
   private void add (TemplateParam param, int pos) {
      this.index.put(param.getName().toUpperCase(), param);

      // A slot inside the list takes the displaced item's index; any other pos, negative or past
      // the end, appends with index equal to the new size.
      if (pos >= 0  &&  pos < entries.size()) {
         TemplateParam current = (TemplateParam) entries.get(pos);
         entries.add(pos, param);
         param.index = current.index;
      }
      else {
         entries.add(param);
         param.index = entries.size();
      }

      param.template = owner;
   }

   /**
    * By the time this is called, renamed already carries its new name, and name is the old one. The
    * result counts renamed together with every member moved to the new prefix. Renaming group "A"
    * to "B" with members "A.x" and "A.y" returns 3.
    */
   public final int rename (TemplateParam renamed, String name, boolean grouping) {
      // Starts at 1 to count renamed itself; an unchanged name leaves everything alone and returns
      // 1.
      int         count = 1;
      String      name2 = renamed.getName();

      if (!name.equals(name2)) {
         // Update our search index.
         index.remove(name.toUpperCase());
         index.put(name2.toUpperCase(), renamed);

         if (grouping  &&  renamed.isEnabled()) {
            TemplateParam   param;
            String          nameX, newName;
            // The trailing '.' keeps group "A" from also capturing a parameter named "AB.x".
            name  += ".";
            name2 += ".";

            // Now iterate our array list and rename all matching parameters
            // by substituting the old prefix.
            for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
               param = (TemplateParam) iter.next();

               if (param != renamed  &&  (nameX = param.getName()).startsWith(name)) {
                  newName = name2 + nameX.substring(name.length());
                  param.setName(newName);

                  // Update search index.
                  index.remove(nameX.toUpperCase());
                  index.put(newName.toUpperCase(), param);

                  ++count;
               }
            }
         }
      }

      return count;
   }

   public final List getList () {
      return entries;
   }

   /**
    * A blank name becomes "Param". For a taken name, trailing digits are split off and counted
    * upward: with "Item2" taken, the tries run "Item3", "Item4" and so on until find returns null.
    * A taken "Size" has no digits, so the count starts at 1 and gives "Size1" if that name is
    * free.
    */
   public final String makeUnique (String name) {
      String name2;

      if ((name2 = name.trim()).length() == 0) name2 = "Param";

      // Append or increment a numeric suffix until the name is unique.
      if (contains(name2)) {
         int len = name2.length(), id;
         while (--len >= 0  &&  Character.isDigit(name2.charAt(len))) ;
         name = name2.substring(0, ++len);

         // An empty digit run, or one too long for an int, throws NumberFormatException, so
         // counting starts from 0.
         try {  id = Integer.parseInt(name2.substring(len));  }
         catch (NumberFormatException ex) {  id = 0;  }

         do {
            name2 = name + String.valueOf(++id);
         }
         while (find(name2) != null);
      }

      return name2;
   }

   /**
    * Enabled parameters act as groups: they are the ones getParent accepts and whose group state
    * the sink methods read and write.
    */
   public final List getGroups () {
      List        list = new ArrayList();
      TemplateParam   param;

      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
         param = (TemplateParam) iter.next();
         if (param.isEnabled()) list.add(param);
      }

      return list;
   }

   public final TemplateParam getParent (TemplateParam param) {
      TemplateParam   parent;
      // Map keys are upper-case, so the name is upper-cased before it is cut into prefixes.
      String          name = param.getName().toUpperCase();

      int index, len = name.length();
      // Each pass cuts at the next '.' to the left, so "A.B.C" tries "A.B" and then "A"; the first
      // enabled match is the nearest group, and a name with no enabled prefix gives null.
      while ((index = name.lastIndexOf('.', len)) >= 0) {
         len = index - 1;
         if ((parent = (TemplateParam) this.index.get(name.substring(0, index)))
            != null  &&  parent.isEnabled())
            return parent;
      }

      return null;
   }

   private List getParents (TemplateParam param) {
      List     list = new ArrayList();
      String   name = param.getName().toUpperCase();
      
      int index, start = 0;
      // Walks the dots left to right, so "A.B.C" yields whichever of "A" and "A.B" are enabled,
      // outermost first; compare depends on this order.
      while ((index = name.indexOf('.', start)) >= 0) {
         start = index + 1;
         if ((param = (TemplateParam) this.index.get(name.substring(0, index))) != null  &&
             param.isEnabled())
            list.add(param);
      }

      return list;
   }

   /**
    * Matching is case-sensitive on the raw names. With prefix "A", the group "A" counts only if
    * enabled, "A.x" and "A.x.y" count, and "AB" does not. Returns how many were added to dst.
    */
   public final int collectByPrefix (List dst, String prefix) {
      TemplateParam   param;
      String          name;
      int             count = 0,
                      nameLen;
      int             len = prefix.length();
                           
      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
         param = (TemplateParam) iter.next();

         nameLen = (name = param.getName()).length();
         if (name.startsWith(prefix)  &&
               (nameLen == len &&  param.isEnabled()  ||
                nameLen > len  &&  name.charAt(len) == '.')) {
            dst.add(param);
            ++count;
         }
      }

      return count;
   }

   /**
    * Sets each index to its 1-based list position and reports whether any index changed, which is
    * also what sort returns.
    */
   public final boolean updateIndices () {
      boolean     changed = false;
      int         pos;
      TemplateParam   param;
      
      for (int i = entries.size();  --i >= 0; ) {
         param = (TemplateParam) entries.get(i);
         if (param.index != (pos = i + 1)) {
            param.index = pos;
            changed     = true;
         }
      }

      return changed;
   }

   public final boolean sort () {
      // The list is its own comparator; see compare for how dotted paths are ordered.
      entries.sort(this);
      
      return updateIndices();
   }

   public final TemplateParam get (int index) {
      return (TemplateParam) entries.get(index);
   }

   /**
    * Returns a 0-based position, taken from the stored 1-based index when that is above zero and
    * otherwise from a list search; an unknown name gives -1.
    */
   public final int indexOf (String name) {
      TemplateParam   param;
      
      if ((param = (TemplateParam) index.get(name.toUpperCase())) == null)
         return -1;

      return param.index > 0 ? param.index - 1 : entries.indexOf(param);
   }

   public final TemplateParam find (String name) {
      // Trims and upper-cases like contains, so " a.x " finds "A.X"; null gives null.
      return name != null
         ? (TemplateParam) index.get(name.trim().toUpperCase())
         : null;
   }

   public final TemplateParam previousSibling (TemplateParam param) {
      TemplateParam   parent, sibling;
      // Siblings share the same nearest enabled group, compared by identity; top-level parameters
      // all have a null parent and so count as siblings of each other.
      parent = getParent(param);

      for (int i = entries.indexOf(param);  --i >= 0; ) {
         sibling = (TemplateParam) entries.get(i);

         if (getParent(sibling) == parent) return sibling;
      }

      return null;
   }

   public final TemplateParam nextSibling (TemplateParam param) {
      TemplateParam   parent, sibling;
      parent = getParent(param);

      for (int i = entries.indexOf(param);  ++i < entries.size(); ) {
         if (getParent(sibling = (TemplateParam) entries.get(i)) == parent)
            return sibling;
      }

      return null;
   }

   final void setValues (int id, Object[] values) {
      TemplateParam   param;
      
      // Forwards the same message id and values to every parameter in list order.
      for (Iterator iter = entries.iterator(); iter.hasNext(); )
         (param = (TemplateParam) iter.next()).handleMessage(id, values);
   }

   /**
    * For kind 0, query.value is an Integer line number. The first entry whose position..lastLine
    * range holds it is handled, and only then is true returned. Any other kind validates every
    * entry and returns false.
    */
   final boolean matchAndApply (TemplateTraversal query, GOMElementType context) {
      TemplateParam   param;

      // Kind 0 is a line lookup and stops at the first matching entry; a parameter whose
      // validateType returns false is also added to the query's nodes.
      if (query.kind == 0) {
         int id = ((Integer) query.value).intValue();

         if (id >= minId  &&  id <=maxId) {
            for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
               param = (TemplateParam) iter.next();
               if (id >= param.position  &&  id <= param.lastLine) {
                  if (!param.validateType(query, context))
                     query.addNode(param);

                  return true;
               }
            }
         }
      }
      else {
         for (Iterator iter = entries.iterator(); iter.hasNext(); )
            (param = (TemplateParam) iter.next()).validateType(query, context);
      }

      return false;
   }

   final void read (TemplateParser reader)
         throws IOException, TemplateException {
      int     id;

      // The opening tag's attributes are consumed but not kept, and minId takes the reader's line
      // after them.
      reader.readAttributes((ValueWriter) null);
      minId = reader.currentLine();

      // Clearing before the loop makes read replace the list rather than extend it.
      clear();

      // nextName() returns -509029096 at the end of the parameter block.
      while ((id = reader.nextName()) != -509029096) {
         // Parameters are created through owner.getOwner(), so both must be set before reading;
         // each then reads itself from the reader starting at its name id.
         TemplateParam   param = owner.getOwner().createTemplateParam();
         param.readFrom(id, reader);
         add(param);
      }

      reader.expectEnd();
      maxId   = reader.currentLine();
   }

   final void write (IndentWriter writer) {
      // maxId is taken after the last parameter but before the closing tag, so the closing tag
      // line falls outside the range that matchAndApply searches.
      minId = writer.getLineCount();

      writer.writeOpenTag("<TEMPLATE_PARAMS", (ValueWriter) null);
      writer.indent();

      for (Iterator iter = entries.iterator(); iter.hasNext(); )
         ((TemplateParam) iter.next()).writeTo(writer);

      writer.outdent();
      maxId = writer.getLineCount();
      writer.writeTagEnd("</TEMPLATE_PARAMS");
   }

   public final void setLevel (int level) {
      for (Iterator iter = entries.iterator(); iter.hasNext(); )
         ((TemplateParam) iter.next()).setMode(level);
   }

   @Override
   public final Iterator getEntries () {
      TemplateParam   param;
      // Returns an iterator over a snapshot holding only the parameters with a value type, so
      // later changes to the list do not affect it.
      List        valued = new ArrayList(entries.size());
      
      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
         if ((param = (TemplateParam) iter.next()).hasValueType())
            valued.add(param);
      }

      return valued.iterator();
   }

   public final int size () {
      return entries.size();
   }

   public final boolean contains (String name) {
      return name != null  &&  index.containsKey(name.trim().toUpperCase());
   }

   public final TemplateParam getParam (String name) throws TemplateException {
      TemplateParam   param = null;

      // A null or blank name is reported as unknown with "???" in the message; a known name whose
      // type index is 0 is refused as well.
      if (name == null  ||  (name = name.trim()).length() == 0) name = null;
      else
      if ((param = (TemplateParam) index.get(name.toUpperCase())) != null) {
         // Parameters of void type carry no value.
         if (param.getTypeIndex() == 0)
            throw new TemplateException(StringUtil.format("Template parameter " +
               "'%1%' has void type", name));
      }

      if (param == null)
         throw new TemplateException(StringUtil.format("Unknown template " +
            "parameter '%1%'", name != null ? name : "???"));

      return param;
   }

   public final void setParam (String name, Object value)
         throws TemplateException {
      getParam(name).setValue(value);
   }

   public final void resetAll () {
      for (Iterator iter = entries.iterator(); iter.hasNext(); )
         ((TemplateParam) iter.next()).invalidate();
   }

   /**
    * Resets the count of every enabled parameter, which is the same value that removeEntry stores
    * as group state.
    */
   public final void clearGroupValues () {
      TemplateParam   param;
      
      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
         if ((param = (TemplateParam) iter.next()).isEnabled())
            param.resetCount();
      }
   }

   // ---------------------------------------------------------------------------------
   @Override
   public final void addEntry (DocumentSink sink, String prefix) {
      // Keys are prefix + name + ".group" or ".value"; buf keeps the prefix and is cut back to
      // lenP before each key is built.
      StringBuffer   buf = new StringBuffer();
      TemplateParam  param;
      Object         value, stored;
      List           list  = null, values;
      int            lenP;

      if ((lenP = prefix.length()) > 0) buf.append(prefix);

      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
         param = (TemplateParam) iter.next();

         if (param.isEnabled()) {
            buf.setLength(lenP);
            buf.append(param.getName());
            buf.append(".group");

            // The count is set from the stored group state, parsed against the group state tables
            // in Constants.
            param.setCount (
               StringUtil.parseGroupState(sink.getProperty(buf.toString()),
                  Constants.groupStates, Constants.groupStateIds,
                  param.readCount()));
         }

         switch (param.getTypeIndex()) {
         case 0:
         case 8:
         case 9:
            /** These types carry no value. */
            break;

         default:
            // Fixed parameters keep their own value and ignore the sink.
            if (!param.isFixed()) {
               buf.setLength(lenP);
               buf.append(param.getName());
               buf.append(".value");

               if (param.isArray()) {
                  // Each stored string is split into the shared scratch list, which becomes the
                  // value array and is then cleared for the next array parameter. A key with no
                  // stored values gives null.
                  if ((values = sink.getValues(buf.toString())) != null) {
                     if (list == null) list = new ArrayList();
                     for (Iterator iter2 = values.iterator(); iter2.hasNext(); ) {
                        param.splitValues((String) iter2.next(), list);
                     }

                     value = list.toArray();
                     list.clear();
                  }
                  else value = null;
               }
               else {
                  // A single value may be stored as a String or as a Vector. A Vector yields its
                  // last element, an empty Vector yields StringUtil.EMPTY, and a missing key
                  // passes null to parseValue.
                  stored = sink.get(buf.toString());
                  value  = param.parseValue(stored == null ? null
                     : stored instanceof String ? (String) stored
                     : ((Vector) stored).isEmpty() ? StringUtil.EMPTY
                     : (String) ((Vector) stored).lastElement());
               }

               try {
                  param.setValue(value);
               }
               catch (TemplateException ex) {
                  /** Drop a stored value that is not valid. */
                  param.clearValue();
               }
            }
            break;
         }
      }
   }

   // ---------------------------------------------------------------------------------
   @Override
   public final void removeEntry (DocumentSink sink, String prefix) {
      StringBuffer   buf = new StringBuffer();
      TemplateParam  param;
      int         lenP,  temp;

      // Writes state back under the same keys addEntry reads from. A group count equal to
      // readCount() and a parameter with no value have their keys removed rather than stored.
      if ((lenP = prefix.length()) > 0) buf.append(prefix);

      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
         param = (TemplateParam) iter.next();

         if (param.isEnabled()) {
            buf.setLength(lenP);
            buf.append(param.getName());
            buf.append(".group");

            if ((temp = param.getCount()) != param.readCount()) {
               sink.setProperty(buf.toString(),
                  StringUtil.formatGroupState(temp, Constants.groupStates,
                     Constants.groupStateIds));
            }
            else {
               sink.remove(buf.toString());
            }
         }

         switch (param.getTypeIndex()) {
         case 0:
         case 8:
         case 9:
            /** These types carry no value. */
            break;

         default:
            buf.setLength(lenP);
            buf.append(param.getName());
            buf.append(".value");

            if (param.hasValue()) {
               Object value = param.getResolvedValue();
               String text;

               if (param.isArray()) {
                  Object[] values = (Object[]) value;

                  // When joinValues gives no single string, the values are stored one string each
                  // through putArray, and the break leaves the switch before setProperty.
                  if ((text = param.joinValues(values)) == null) {
                     String[] texts = new String[values.length];
                     for (int i = 0; i < values.length; ++i)
                        texts[i] = TemplateParam.valueToString(values[i]);

                     sink.putArray(buf.toString(), texts);
                     break;
                  }
               }
               else text = TemplateParam.valueToString(value);

               sink.setProperty(buf.toString(), text);
            }
            else sink.remove(buf.toString());

            break;
         }
      }
   }

   // ---------------------------------------------------------------------------------
   @Override
   public final int compare (Object obj1, Object obj2) {
      TemplateParam   param1 = (TemplateParam) obj1,
                      param2 = (TemplateParam) obj2;
      int         diff;
      List        list1,
                  list2;

      // Collect the paths from the outermost group down to both parameters.
      list1 = getParents(param1);  list2 = getParents(param2);

      list1.add(param1);
      list2.add(param2);

      // Compare corresponding elements in our paths.
      int len = Math.min(list1.size(), list2.size());
      for (int i = 0; i < len; ++i) {
         param1 = (TemplateParam) list1.get(i);
         param2 = (TemplateParam) list2.get(i);

         if (param1 != param2) {
            if ((diff = param1.index - param2.index) == 0) {
               // Equal positions: fall back to the list order.
               diff = entries.indexOf(param1) - entries.indexOf(param2);
            }

            return diff;
         }
      }

      // The shorter path sorts first.
      return list1.size() - list2.size();
   }

}
