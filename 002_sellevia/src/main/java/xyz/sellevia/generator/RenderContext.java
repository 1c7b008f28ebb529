package xyz.sellevia.generator;

import java.awt.Image;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xyz.sellevia.api.generator.FlexCallHandler;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.PrintableOutputFormat;
import xyz.sellevia.api.generator.ProgressIndicator;
import xyz.sellevia.api.util.Binary;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.Key;
import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.ObjectPool;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.PngEncoder;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.StringUtil;

/**
 * Stores the state of one document generation.
 */


public class RenderContext
  extends BaseSection
{
  /**
   * Generator that renders its document using this context.
   */

  AbstractGenerator host;

	/**
	 * When set, rule lookups return no rule.
	 */
	
	boolean disabled = false;


  ResourceCache utils = new ResourceCache();

// Output target-related methods
//--------------------------------

  /**
   * Output format used to render the document.
   */

  private AbstractOutputFormat outputFormat;

  /**
   * Output format used for plain text: either the document's output format or the TXT format.
   * Do not reference directly, use {@link #getTextWriter()} method.
   */

  private AbstractOutputFormat textWriter = null;

  /**
   * Temporary character buffer; released on reset.
   */

  char[] buffer = null;

  /**
   * Instance of symbol table used to map string symbols to integer identifiers.
   */

  private ObjectIntMap symbolTable = new ObjectIntMap();


  /**
   * Creates new render context for the given generator.
   *
   * @param host Instance of {@link AbstractGenerator} that is currently
   *      rendering its document using this context.
   */

  public RenderContext(AbstractGenerator host)
  {
    this.host = host;
    // The output format is read from the host once, here.
    this.outputFormat = host.format;
  }


// Render section management
//---------------------------

  protected void reset()
  {
    outputFormat.reset();

    if (textWriter != null)
	    textWriter.reset();

	  buffer = null;
	  
	  
	  StreamImageInfo i;
	  FlexCallHandler h;
	  
    // The files of these entries are deleted before the maps are cleared below; after the clear
    // they are no longer reachable. Every value in stringRules, objectRules and arrayRules must be
    // a StreamImageInfo, or the cast fails.
    for(Iterator it = stringRules.values().iterator(); it.hasNext(); )
    {
      i = (StreamImageInfo)it.next();
      i.deleteFile();
    }

    for(Iterator it = objectRules.values().iterator(); it.hasNext(); )
    {
      i = (StreamImageInfo)it.next();
      i.deleteFile();
    }

    for(Iterator it = arrayRules.values().iterator(); it.hasNext(); )
    {
      i = (StreamImageInfo)it.next();
      i.deleteFile();
    }

    // Handlers are disposed here, before handlers.clear() drops them.
    for (Iterator it = handlers.values().iterator(); it.hasNext(); )
    {
      h = (FlexCallHandler)it.next();
      h.disposeCallHandler();
    }

		// Symbol ids restart at 0 after a reset, so ids handed out earlier do not carry over.
		symbolTable.clear();

// clear cached data
		
		outputNames.clear();
		callCache.clear();
		ruleCache.clear();
		imageCache.clear();
		fileCache.clear();
		keyCache.clear();
		lookupCache.clear();
		stringRules.clear();
		numberRules.clear();
		objectRules.clear();
		pathRules.clear();
		typeRules.clear();
		arrayRules.clear();
		nestedRules.clear();
		templatesByName.clear();
		templatesByFile.clear();
		rulesByKey.clear();
		resetSection();
		handlers.clear();
		handlerNames.clear();

		if (resultCache != null)
			resultCache.clear();

		if (nameIndex != null)
			nameIndex.clear();

		// The pools are static, so resetting one context empties the pools shared by every
		// RenderContext.
		pathPool.clear();
		filePool.clear();
		charPool.clear();
		listPool.clear();
		bufferPool.clear();
		entryPool.clear();
		nodePool.clear();
		cachePool.clear();
		imagePool.clear();
		digestPool.clear();
		tokenPool.clear();
		rulePool.clear();
		argPool.clear();
  }

// Section- and symbol-local symbol management
//------------------------------------------

  final int internSymbol(String symbol)
  {
    int k;

    // Ids are dense, 0 to size-1, in first-seen order. A negative result from get means the symbol
    // is new.
    if ((k = symbolTable.get(symbol))
        < 0)
    {
      k = symbolTable.getSize();
      symbolTable.put(symbol, k);
    }

    return k;
  }

  final AbstractOutputFormat getTextWriter()
  {
    // Created on first use. A printable output format writes plain text itself; otherwise the TXT
    // format is used.
    if (textWriter == null)
    {
      if (outputFormat instanceof PrintableOutputFormat)
        textWriter = outputFormat;
      else
        textWriter = (AbstractOutputFormat) host.engine.createOutputFormat("TXT");
    }

    return this.textWriter;
  }




// Interned resource name management
//------------------------------------

  /**
   * Index of the registered key names; maps a name to the position of its key in {@link #entries}.
   */

  ObjectIntMap nameIndex = null;

  /**
   * Keys registered in {@link #nameIndex}, stored at their index.
   */

  Key[] entries = null;


  /**
   * Registers the keys of the given template whose names are not registered yet.
   *
   * @param key Template that holds the keys.
   */

  final void registerAssets(DocTemplate key)
  {
    String name;
    Key entry;
    int index;

    if (key.getEntryCount() >0)
    {
      // nameIndex and entries are created together and grow in step. A name's index is the map
      // size before insertion, so entries[index] holds its key. The first key registered under a
      // name wins, and later keys of the same name are ignored.
      if (nameIndex== null)
      {
        nameIndex = new ObjectIntMap();
        entries = new Key[16];
      }

      for (Iterator it = key.getEntries().iterator(); it.hasNext(); )
      {
        entry = (Key)it.next();

        name = entry.getName();

        if (!nameIndex.containsKey(name))
        {
          // add new name to index and extend the entries array to hold the key

          index = nameIndex.getSize();
          nameIndex.put(name, index);
          // Grows 16 slots past the new index at a time rather than once per key.
          if (entries.length <= index)
            entries = MathUtil.resizeArray(entries, index + 16);

          // register the key in the entries array
          entries[index] = entry;
        }
      }
    }
  }


  /**
   * Searches for index of entry with given name. If the entry was not registered, method returns -1;
   * @param name Name of the entry.
   *
   * @return Zero-based index of the entry or -1 if name does not match supported entry.
   */

  final int lookupSymbol(String name)
  {
    return nameIndex!= null? nameIndex.get(name): -1;
  }


  /**
   * Returns the value of the registered key with given name. If the key was not registered, method returns 0;
   * @param name Name of the entry.
   *
   * @return Value of the key or 0 if name does not match a registered key.
   */

  public final int getAssetValue(String name)
  {
    int index;

    // Returns 0 both for an unregistered name and for a key whose value is 0. Use lookupSymbol to
    // tell them apart.
    if ((index = nameIndex!= null? nameIndex.get(name): -1)
      >= 0)
      return entries[index].getIndex();
    else
      return 0;
  }

// Output file management
//-------------------------

  /**
   * Output file paths used so far, each with the number to append to the next file of the same path.
   */

  private HashMap outputNames = new HashMap();

  final void resetOutputNames()
  {
    outputNames.clear();
    // Seeds the counts for the main output file and the associated files directory. A later
    // request whose lower-cased path equals one of these keys gets a numbered name.
    outputNames.put(host.getOutputFile(), MathUtil.INITIAL_COUNT);
    outputNames.put(host.getAssociatedFilesDirectory(), MathUtil.INITIAL_COUNT);
  }

  public final String resolveOutputPath(String target, String noteExt, String key, boolean allowSubDirs)
  {
    target = PathUrlUtil.normalizeSeparators(target.trim());
    noteExt = PathUrlUtil.normalizeSeparators(noteExt.trim());

    String filePath;

    // A path ending in a separator is a directory and is returned without extension or numbering.
    if (!(filePath = PathUrlUtil.resolvePath(target, noteExt)).endsWith(File.separator))
    {
      // The extension test lower-cases noteExt but not key, so key is expected in lower case.
      if (!noteExt.toLowerCase().endsWith(key))
        filePath+= key;

      // Counts are kept under the lower-cased path, so paths differing only in case share a count.
      // The first use stores NEXT_COUNT. Each later use inserts "_" and the stored count before
      // the extension, then stores the count plus one. For example, with a stored count n,
      // "doc/a.html" becomes "doc/a_n.html". The numbered name itself is not registered.
      if (allowSubDirs)
      {
        // get the number of times the same file path has been used

        String normalizedPath = filePath.toLowerCase();
        Integer v = (Integer)outputNames.get(normalizedPath);
        Integer nextv;

        // rename the output file to not erase the previous file !
        if (v != null)
        {
          // Relies on filePath ending with key, which holds here because the extension was either
          // appended or matched case-insensitively.
          int index = filePath.length() - key.length();
          filePath = new StringBuffer()
            .append(filePath.substring(0, index)).append('_').append(String.valueOf(v.intValue())).append(filePath.substring(index)).toString();
          nextv = MathUtil.toInteger(v.intValue() + 1);
        }
        else
          nextv = MathUtil.NEXT_COUNT;

        // register output file path again and increase number of occurrences

        outputNames.put(normalizedPath, nextv);
      }
    }

    return filePath;
  }

// Resolved value caches
//------------------------

  HashMap callCache = new HashMap();

  HashMap ruleCache = new HashMap();

  HashMap imageCache = new HashMap();

  HashMap fileCache = new HashMap();

  HashMap keyCache = new HashMap();

  HashMap lookupCache = new HashMap();

  HashMap stringRules = new HashMap();

  HashMap numberRules = new HashMap();

  HashMap objectRules = new HashMap();

  HashMap pathRules = new HashMap();

  HashMap typeRules = new HashMap();

  HashMap arrayRules = new HashMap();

  HashMap nestedRules = new HashMap();

  PngEncoder pngEncoder = new PngEncoder();

  private MessageDigest md5Digest = null;

  /**
   * One MD5 instance is reused and reset before each later use, so hashing calls must not overlap.
   * Returns null when MD5 is unavailable, and hashImage and hashBinary then return null.
   */
  private MessageDigest getDigest()
  {
    if (this.md5Digest == null)
      try
      {
        this.md5Digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException nsa)
      {
        return null;
      }
    else
      this.md5Digest.reset();

    return this.md5Digest;
  }


  final String hashImage(Image image)
  {
    MessageDigest digest = getDigest();
    if (digest == null)
      return null;

    return ImageUtil.hashImage(digest, image);
  }

  final String hashBinary(Binary binary)
  {
    MessageDigest digest = getDigest();
    if (digest == null)
      return null;

    digest.update(binary.getBytes());
    return MathUtil.toHex(digest.digest());
  }

// Task management resources of the render section
//--------------------------------------------------

  private static int progressTotal = 200;

  private int progressDone;

  private float progressScale;

  int workUnits;

  private int progressAccum;

  private boolean progressEnabled;


  private ProgressIndicator progressListener = null;

  final void setProgressListener(ProgressIndicator progressListener)
  {
    this.progressListener = progressListener;
  }

  final ProgressIndicator getProgressListener()
  {
    return this.progressListener;
  }

  final void startProgress()
  {
    if (progressListener != null)
    {
      progressListener.start(progressTotal);
      progressDone = 0;
      progressEnabled = true;
    }
  }

  final void finishProgress()
  {
    if (progressListener != null)
    {
      if (progressListener.isVisible())
        progressListener.setStatus("Finishing generation ...");

      if (progressDone < progressTotal)
        progressListener.setProgress(progressTotal);
    }
  }

  /**
   * Units are counted only while progress is enabled, so startProgress must run first or they are
   * lost.
   */
  final void addWorkUnits(int units)
  {
    if (progressEnabled)
      workUnits+= units;
  }

  final void computeProgressScale()
  {
    // Adding 1 keeps the divisor nonzero when no units were added. For example, 99 units give a
    // scale of 2.0, so 50 reported units show 100 of 200.
    progressScale = progressTotal / (workUnits + 1.0F);
    progressAccum = 0;
  }

  /**
   * Returns the previous state so the caller can restore it.
   */
  public final boolean enableProgress(boolean progressEnabled)
  {
    boolean old = this.progressEnabled;

    this.progressEnabled = progressEnabled;

    return old;
  }

  final void updateProgress(int units)
  {
    int progressValue;

    if (progressListener != null && progressEnabled)
    {
      progressAccum+= units;
      progressValue = MathUtil.round((float) progressAccum * progressScale);

      // Progress is clamped to the total and only moves forward.
      if (progressValue > progressTotal)
        progressValue = progressTotal;

      if (progressDone < progressValue)
      {
        progressDone = progressValue;
        progressListener.setProgress(progressValue);
      }
    }
  }

  final void reportStatus(String status, boolean optional)
  {
    // Optional statuses are shown even when the indicator is not visible; others are shown only
    // when it is.
    if (progressListener != null)
      if (optional || progressListener.isVisible())
        progressListener.setStatus(status);
  }

  public final void reportFileStatus(String status, File file, boolean optional)
  {
    if (progressListener != null)
    {
			// report file status only if progress is visible

      if (progressListener.isVisible())
      {
        StringBuffer b = new StringBuffer();
        b.append(status);
        b.append(PathUrlUtil.shortPath(file, progressListener.isIndeterminate()));
        b.append(" ...");
        progressListener.setStatus(b.toString());
      }
    }
  }

  final String getStatusText()
  {
    return
      progressListener != null? progressListener.getStatus(): StringUtil.EMPTY;
  }

// Generation cancelling
//-----------------------

  /**
   * Checks whether the generation was canceled and throws generator exception when it was.
   *
   * @throws GeneratorException Thrown when the generation should be canceled.
   */

  public final void checkCancelled()
    throws GeneratorException
  {
    if (progressListener != null)
      if (progressListener.isCancelled())
      {
        // Marks the host as cancelled before the exception unwinds the generation.
        host.canceled = true;
        throw new GeneratorException("Generation canceled by user !");
      }
  }


// Template management
//-------------------------

  /**
   * Lists of templates indexed by lower-case template name.
   */

  private HashMap templatesByName = new HashMap();

  /**
   * Templates indexed by their file.
   */

  private HashMap templatesByFile = new HashMap();

  final ResourceTable getOrCreateTemplate(File file, DocTemplate key)
  {
    ResourceTable r;

    // There is one table per file. Each call also indexes the table under the template's name, and
    // indexTemplate keeps a table from being listed twice under one name.
    if ((r = (ResourceTable) templatesByFile.get(file)) == null)
    {
      // create the table and index it by file
      r = new ResourceTable(file, key.getName());
      templatesByFile.put(file, r);
    }

    indexTemplate(r, key);

    return r;
  }


  final void indexTemplate(ResourceTable r, DocTemplate key)
  {
    List list;

    // add the table to the list of templates of the same name
    String kn = key.getName().toLowerCase();

    if ((list = (List) this.templatesByName.get(kn)) == null)
    {
      list = new ArrayList();
      this.templatesByName.put(kn, list);
    }

    if (!list.contains(r))
      list.add(r);
  }


  final void removeTemplate(File file)
  {
    ResourceTable sheet;
    String key;
    List refs;

    if ((sheet = (ResourceTable) templatesByFile.get(file)) != null)
    {
      // remove template from file index
      templatesByFile.remove(file);

      // remove template from name index
      key = sheet.key.toLowerCase();
      refs = (List) templatesByName.get(key);
      // The name is dropped when its list empties, which keeps every list in templatesByName
      // non-empty, as findTemplate's get(0) requires.
      refs.remove(sheet);

      // if this was the last occurence of template with given name, remove the name from dictionary
      if (refs.isEmpty())
        this.templatesByName.remove(key);
    }
  }

  /**
   * Searches for an instance of {@link ResourceTable} having given name. A trailing ".tpl" extension is ignored.
   *
   * @param key Name of the document template.
   *
   * @return Instance of {@link ResourceTable} or null if no template of given name is registered.
   */

  public final ResourceTable findTemplate(String key)
  {
    List list;

    // The ".tpl" suffix is matched in any case, so "Main.TPL" looks up "main".
    if (key.toLowerCase().endsWith(".tpl"))
      key = key.substring(0, key.length() - 4);

    if ((list = (List) templatesByName.get(key.toLowerCase())) != null)
    {
      // the first registered template is returned

      return (ResourceTable) list.get(0);
    }

    return null;
  }

// Model-aware template search
//-----------------------------

  /**
   * Rules indexed by each of their keys. A value is a single rule or a list of rules; {@link #sortRules()}
   * turns the lists into sorted arrays.
   */

  private HashMap rulesByKey = new HashMap();


  private void addRule(HyperTargetNode target, Object keyValue)
  {
    Object value;

    // A key's value grows from a single rule to a List, and sortRules later turns the List into an
    // array. Rules must not be added after sortRules, since an array value would fail the List
    // cast.
    if ((value = rulesByKey.get(keyValue))
        == null)
      rulesByKey.put(keyValue, target);
    else
      if (value instanceof HyperTargetNode)
      {
        // allocate a new list for the key holding the previous rule and the given rule

        List list = new ArrayList(2);
        list.add((HyperTargetNode) value);
        list.add(target);

        // replace the single rule of the key with the list
        rulesByKey.put(keyValue, list);
      }
      else
        ((List) value).add(target);
  }

  final void indexRuleKeys(HyperTargetNode target)
  {
    for (KeyEntry k : target.patterns)
    {
      // A visible entry holds an array of key values, each indexed separately, with null and noKey
      // skipped. Otherwise the value itself is the key.
      if (k.isVisible)
      {
        for (Object o: (Object[])k.value)
          if (o != null && o != KeyEntry.noKey)
            addRule(target, o);
      }
      else
        addRule(target, k.value);
    }
  }


  final void sortRules()
  {
    List list;
    HyperTargetNode[] from;

    // setValue replaces values in place, which is allowed while iterating the entry set.
    // Arrays.sort needs HyperTargetNode to be Comparable.
    for (Map.Entry entry: (Set<Map.Entry>) rulesByKey.entrySet())      
      if (entry.getValue() instanceof List)
      {
        list = (List)entry.getValue();
        // get list of rules and convert it to array to be stored
        from = (HyperTargetNode[]) list.toArray(new HyperTargetNode[list.size()]);
        // sort the rules in their natural order
        Arrays.sort(from);
        entry.setValue(from);
      }
  }

  /**
   * Finds the rule that matches given keys.
   *
   * @param context Context whose template is preferred when several rules match.
   * @param keys Composite key of the rule.
   * @param keyCount Number of keys in key array specifed by the argument.
   * @param mode lookup mode: 0 accepts rules with at least keyCount patterns, 1 rules with exactly keyCount patterns,
   *      2 rules with at most keyCount and at least weightLimit patterns.
   * @param weightLimit Number of leading keys looked up in the rule index.
   *
   * @return Matching rule, or null if there is no rule matching the keys.
   */

  public final HyperTargetNode findRule(GeneratorContext context, Object[] keys, int keyCount, int mode, int weightLimit)
  {
    // rule lookup is switched off
    if (this.disabled)
      return null;

    HyperTargetNode target;
    HyperTargetNode[] last, rules;
    Object value;
    int k;

    DsmBinding doc = context.getDocument();
    ResourceTable source = context.getRegistry();

// find the shortest rule list of the looked up keys

    last = null;

    // Only the first weightLimit keys are looked up in the index, and a missing one ends the
    // search. A key held by a single rule settles the lookup right here under the mode's test, and
    // later keys are not consulted.
    for (int i = 0; i < weightLimit; i++)
		{
			if ((value = rulesByKey.get(keys[i])) == null)
				// at least one key is missing, no rules can be found
				return null;

			if (value instanceof HyperTargetNode)
			{
				target = (HyperTargetNode)value;

				// a single rule is checked directly against the lookup mode

				k = target.patterns.length;

				switch (mode)
				{
					case (0):
						if (k < keyCount || !target.matchesAny(doc, keys, keyCount))
							return null;
						return target;

					case (1):
						if (k != keyCount || !target.matchesAny(doc, keys, keyCount))
							return null;
						return target;

					case (2):
						if (k > keyCount || k < weightLimit || !target.matchesAll(doc, keys, keyCount, weightLimit))
							return null;
						return target;
				}
			}

			// Rule lists only become arrays in sortRules(). Calling findRule between
			// indexRuleKeys() and sortRules() makes this cast fail for any key that holds more
			// than one rule.
			rules = (HyperTargetNode[])value;

			// Keeps the shortest rule array among the looked-up keys, so the scan below tests the
			// fewest candidates.
			if (last == null || last.length > rules.length)
				last = rules;
		}


    target = null;

		if (last != null)
    {
      int ruleListLength;

			switch (mode)
			{
				case (0):
					// Modes 0 and 1 take the first match of the current template and stop. Without
					// one, the first match in array order is kept.
					for (HyperTargetNode nestedRule: last)
					{
						// skip rules with fewer patterns than keys
						if (nestedRule.patterns.length < keyCount)
							continue;

						// a rule of the current template wins, otherwise the first match is kept

						if (nestedRule.matchesAny(doc, keys, keyCount))
						{
							if (nestedRule.source == source)
							{
								target = nestedRule;
								break;
							}
							else
								if (target == null)
									target = nestedRule;
						}
					}
					break;

				case (1):
					for (HyperTargetNode nestedRule: last)
					{
						if (nestedRule.patterns.length == keyCount && nestedRule.matchesAny(doc, keys, keyCount))
						{
							if (nestedRule.source == source)
							{
								target = nestedRule;
								break;
							}
							else
								if (target == null)
									target = nestedRule;
						}
					}
					break;

				case (2):
				{
					HyperTargetNode nestedRule;

					// scan from the last rule; rules of the current template and rules with more patterns are preferred

					for (int i = last.length; --i >= 0;)
					{
						nestedRule = last[i];

						if ((ruleListLength = nestedRule.patterns.length) <= keyCount && ruleListLength >= weightLimit && nestedRule.matchesAll(doc, keys, keyCount, weightLimit))
						{
							if (target != null)
							{
								if (target.source == source)
								{
									if (ruleListLength < target.patterns.length)
										break;
									if (nestedRule.source != source)
										continue;
								}
								else
									if (nestedRule.source != source && ruleListLength < target.patterns.length)
										continue;
							}

							target = nestedRule;
						}
					}
					break;
				}
			} // switch
		}

		return target;
	}

  public final HyperTargetNode findRuleVariant(GeneratorContext context, Object[] keys, int keyCount,
			Object[][] alternatives, int rowCount, int mode, int weightLimit)
	{
		HyperTargetNode rule = null;
		Object variant;
		Object[] v;
		Object[] query = new Object[keyCount];
		int k, ki;

		rows:
		for (int i = 0; i < rowCount; i++)
		{
			// build the keys of the row, using the default key where the row has no alternatives

			k = 0;
			ki = weightLimit;

			// Builds one query per row. A null alternatives[j] falls back to keys[j], a row past
			// the end of v reuses its last entry, a null entry skips the row, and noKey drops the
			// key from the query. For example, with keyCount 3 and weightLimit 2, where
			// alternatives[0][i] is noKey and the other alternatives are null, the query is
			// keys[1], keys[2], k is 2 and ki is 1.
			for (int j = 0; j < keyCount; j++)
			{
				if ((v = alternatives[j]) != null)
				{
					if ((variant = v[i < v.length? i: v.length - 1]) == null)
						continue rows;

					if (variant == KeyEntry.noKey)
					{
						// Each key dropped within the first weightLimit positions lowers the
						// number of keys findRule looks up. When none would remain, the row is
						// skipped.
						if (j < weightLimit)
						{
							// missing keys in scope are acceptable, but decrement the key request

							if (--ki <= 0)
								continue rows;
						}
					}
					else
						query[k++] = variant;

					continue;
				}

				// add default key

				variant = keys[j];
				query[k++] = variant;
			}

			if ((rule = findRule(context, query, k, mode, ki)) != null)
				break;
		}

		return rule;
	}

  
// Dynamic user function resolution resources
//---------------------------------------------

  /**
   * Call handlers; they are disposed on reset.
   */

  HashMap handlers = new HashMap();

  HashMap handlerNames = new HashMap();

  /**
   * Cache of resolved relative paths and copy results, created on first use.
   */

  private HashMap resultCache = null;

  public final String getRelativePath(String base, String path)
  {
    if (StringUtil.isEmpty(base))
      return StringUtil.EMPTY;

    if (StringUtil.isEmpty(path))
      return StringUtil.EMPTY;

    String filePath = PathUrlUtil.absolutePathOf(path);

    StringBuffer b = new StringBuffer();
    // The '1' prefix here and the '*' prefix in copyFiles keep the two kinds of entries apart in
    // the shared resultCache. Empty results are cached too.
    b.append('1');
    b.append(base).append(';');
    b.append(filePath);

    String cacheKey = b.toString();
    String result;

    if (resultCache != null)
    {
      if ((result = (String) resultCache.get(cacheKey)) != null)
        return result;
    }
    else
      resultCache = new HashMap();

    File file = new File(PathUrlUtil.relativize(PathUrlUtil.toFile(base), new File(filePath)));
    result = file != null? file.getPath().replace(File.separatorChar, '/'): StringUtil.EMPTY;

    resultCache.put(cacheKey, result);

    return result;
  }

  public final Integer copyFiles(String source, String target, boolean recursive, String[] patterns)
  {
    if (StringUtil.isEmpty(source))
      return MathUtil.INITIAL_COUNT;

    if (StringUtil.isEmpty(target))
      return MathUtil.INITIAL_COUNT;

    String sourcePath = PathUrlUtil.absolutePathOf(source);
    String targetPath = PathUrlUtil.absolutePathOf(target);

    StringBuffer b = new StringBuffer();
    b.append('*');
    b.append(sourcePath).append(';');
    b.append(targetPath).append(';');
    b.append(String.valueOf(recursive));

    if (patterns != null)
    {
      b.append(';');

      for (int i = 0; i < patterns.length; i++)
      {
        if (i > 0)
          b.append(':');
        b.append(patterns[i]);
      }
    }

    String cacheKey = b.toString();
    Integer result;

    // A repeated call with the same arguments returns the cached count and does not copy again.
    if (resultCache != null)
    {
      if ((result = (Integer) resultCache.get(cacheKey)) != null)
        return result;
    }
    else
      resultCache = new HashMap();

    result = MathUtil.toInteger(PathUrlUtil.copyTree(new File(sourcePath), new File(targetPath), recursive, patterns, null));

    resultCache.put(cacheKey, result);

    return result;
  }

// Object pools
//----------------------------

  static final ObjectPool pathPool = new ObjectPool();

  static final ObjectPool filePool = new ObjectPool();

  static final ObjectPool charPool = new ObjectPool();

  static final ObjectPool listPool = new ObjectPool();

  static final ObjectPool bufferPool = new ObjectPool();

  static final ObjectPool entryPool = new ObjectPool();

  static final ObjectPool nodePool = new ObjectPool();

  static final ObjectPool cachePool = new ObjectPool();

  static final ObjectPool imagePool = new ObjectPool();

  static final ObjectPool digestPool = new ObjectPool();

  static final ObjectPool tokenPool = new ObjectPool();

  static final ObjectPool rulePool = new ObjectPool();

  static final ObjectPool argPool = new ObjectPool();

  /**
   * Up to two spare maps reused by {@link #acquireMap()} and {@link #releaseMap(HashMap)}.
   */

  private static HashMap mapPool = null;
  private static HashMap mapPoolSpare = null;

  /**
   * The two slots are static and unsynchronized, shared by all contexts.
   */
  public static HashMap acquireMap()
  {
    HashMap instance;

    if (mapPool != null)
    {
      instance = mapPool;
      mapPool = null;
    }
    else
      if (mapPoolSpare != null)
      {
        instance = mapPoolSpare;
        mapPoolSpare = null;
      }
      else
        instance = new HashMap();

    return instance;
  }

  public static void releaseMap(HashMap o)
  {
    o.clear();

    // A map released while both slots are full replaces the spare, which is then dropped. A
    // released map must not be used afterwards, since it may be handed out again.
    if (mapPool == null)
      mapPool = o;
    else
      mapPoolSpare = o;
  }

  /**
   * Up to two spare symbol maps reused by {@link #acquireSet()} and {@link #releaseSet(ObjectIntMap)}.
   */
  private static ObjectIntMap setPool = null;
  private static ObjectIntMap setPoolSpare = null;

  public static ObjectIntMap acquireSet()
  {
    ObjectIntMap instance;

    if (setPool != null)
    {
      instance = setPool;
      setPool = null;
    }
    else
      if (setPoolSpare != null)
      {
        instance = setPoolSpare;
        setPoolSpare = null;
      }
      else
        instance = new ObjectIntMap();

    return instance;
  }

  public static void releaseSet(ObjectIntMap o)
  {
    o.clear();

    // Same two-slot rule as releaseMap: a third released set replaces the spare.
    if (setPool == null)
      setPool = o;
    else
      setPoolSpare = o;
  }
}
