/*
 * Builds and holds the application context. The constructors run initialize, which seeds two
 * integer flags, reads the main configuration through loadConfig and then creates the DSM registry
 * and the function library. loadConfig fills the settings, the directories, the DSM and document
 * file lists and the URL openers. DSM type entries live in the entries map, keyed by type id. They
 * are read lazily from the document files and from template-side files on the first resolveEntry,
 * resolveName or findLicense call, merged by timestamp, and marked validated once resolved.
 * Problems are collected as deduplicated messages, which showMessages, flushMessages and
 * collectMessages hand out, marking each one they show.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMRepository;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.generator.OutputFormat;
import xyz.sellevia.api.generator.WindowTemplateAction;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.api.util.UrlOpener;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.expr.FlexQueryLibrary;
import xyz.sellevia.generator.AbstractOutputFormat;
import xyz.sellevia.generator.GomRegistrar;
import xyz.sellevia.rtf.RtfGenerator;
import xyz.sellevia.style.HtmlGenerator;
import xyz.sellevia.txt.TextGenerator;
import xyz.sellevia.ui.DesignerManager;
import xyz.sellevia.ui.TemplateFrame;

/**
 * Application context of SelleVia: holds the main configuration settings,
 * the registered DSM type entries, the collected messages, the designer
 * window and the URL openers.
 */
public final class DocumentEngine extends QueryContext implements UrlOpener {

	/**
	 * Effective properties, built in this order: the FDH default, the additional settings, the
	 * config macros, then THIS_DIR and the resolved FDH and TGH. getSettings returns this object
	 * itself, so changes a caller makes are seen here.
	 */
	private Properties settings;
	/**
	 * FDH after it is passed to resolvePath with the config directory as base; getName returns it.
	 */
	private String fdhPath;
	private String templateDir, outputDir; // absolute paths of template directory / output directory
	/**
	 * Stays null unless one of the two dsmtype config keys is present; iterateDsmFiles treats null
	 * as an empty list.
	 */
	private List dsmConfigFiles;
	/**
	 * Created on the first non-empty string given to addExtraDsmFiles, so it stays null until
	 * then.
	 */
	private List extraDsmFiles;
	/**
	 * configFilePath is null only when loadConfig runs without a path; openUrl adds it to its
	 * error text only when it is non-null.
	 */
	private String configFilePath, designerConfigPath, generatorConfigPath, xmlCatalogPath;

	/**
	 * Constructs a SelleVia application context using the default
	 * "sellevia.config" file located in the package directory of this class.
	 * @throws IOException a fatal configuration problem occurred.
	 */
	public DocumentEngine() throws IOException {
		// Passing null makes initialize fall back to the bundled "sellevia.config".
		initialize(null, null, null);
	}

	/**
	 * Constructs a SelleVia application context.
	 * @param handler handler of GUI-oriented messages
	 * @param selleViaConfigPath pathname of SelleVia main configuration file.
	 *     If this parameter is empty, "sellevia.config" in the package
	 *     directory of this class is used.
	 * @param additionalSettings settings added to the effective settings
	 *     before the macros of the configuration file.
	 * @throws IOException a fatal configuration problem occurred.
	 */
	public DocumentEngine(MessageHandler handler, String selleViaConfigPath, Properties additionalSettings) throws IOException {
		initialize(handler, selleViaConfigPath, additionalSettings);
	}

	private void initialize(MessageHandler handler, String selleViaConfigPath, Properties additionalSettings) throws IOException {
		// The handler is set before the configuration is read, because loadConfig may ask it
		// whether to create a missing config file.
		setHandler(handler);
		if (StringUtil.isEmpty(selleViaConfigPath)) {
			// The fallback path ends in "sellevia.config", so it is never empty and loadConfig
			// always takes its file branch when called from here.
			selleViaConfigPath = PathUrlUtil.packageDirOf(getClass()) + "sellevia.config";
		}
		// These seed the flags that resolveEntry reads through getInt for the ids given to
		// sdkEntry and generatorEntry. Value 2 sets bit 2 and value 1 sets bit 1, so an SDK
		// fallback gets entry type 3 and a generator fallback gets entry type 2.
		putInt(102910038, 2);
		putInt(-1328504337, 1);
		loadConfig(selleViaConfigPath, additionalSettings);

		// The registry and the function library are created only after loadConfig has succeeded; a
		// config failure throws before either exists.
		dsmRegistry = new DsmManager(this);
		queryLoader = new FlexQueryLibrary();
		GomRegistrar.registerFunctions(queryLoader);
	}

	private void loadConfig(String configPath, Properties additionalSettings) throws IOException {
		DocumentSink config = new DocumentSink();
		// The file branch records the canonical path, can create a missing file, and bases every
		// relative path on the file's own directory.
		boolean workspace = StringUtil.isNotEmpty(configPath);
		String thisDir;

		if (workspace) {
			File configFile = new File(configPath);
			configFilePath = PathUrlUtil.canonicalPathOf(configFile);
			// thisDir is the base for every relative path resolved below and is exposed as
			// THIS_DIR.
			thisDir = configFile.getAbsoluteFile().getParentFile().getAbsolutePath();
			if (!configFile.exists()) {
				String config_file_path_msg = StringUtil.format(
					"No SelleVia.XYZ Main Configuration File (%1%)", configFilePath);
				MessageHandler handler = getHandler();
				// The line break suits an enabled handler's dialog, while ". " keeps the text on
				// one line otherwise.
				String msg = config_file_path_msg  + (handler.isEnabled() ? "\n" : ". ")
					+ "A new file with such a pathname and default content will be created!";
				// If the handler refuses, a FileNotFoundException ends construction. If it
				// accepts, the bundled default is extracted to that path and then loaded like any
				// existing file.
				if (!handler.ask(msg, true)) {
					throw new FileNotFoundException(config_file_path_msg);
				}
				PathUrlUtil.extractResource(getClass(), "/xyz/sellevia/resources/sellevia.config", configFile, false);
			}
			config.loadFile(configFile);
		} else {
			configFilePath = null;
			thisDir = new File(PathUrlUtil.packageDirOf(getClass())).getAbsolutePath();
		}

		// A fresh Properties is built on each call. FDH defaults to thisDir, so with no override
		// FDH resolves to the config directory.
		settings = new Properties();
		settings.setProperty("FDH", thisDir); // default value
		if (additionalSettings != null) {
			// Additional settings may override the FDH default, and the macros copied next
			// override both.
			settings.putAll(additionalSettings);
		}

		// collect and store macros
		Enumeration e = config.childKeys("macro");
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			settings.setProperty(key, config.getProperty("macro." + key));
		}

		// THIS_DIR is set after the macros so that no macro or additional setting can replace it,
		// and any URL setting is dropped.
		settings.setProperty("THIS_DIR", thisDir);
		settings.remove("URL"); // discard any URL setting
		fdhPath = PathUrlUtil.resolvePath(thisDir, settings.getProperty("FDH"));
		settings.setProperty("FDH", fdhPath);
		// TGH is resolved against thisDir only when some earlier source defined it.
		if (settings.containsKey("TGH")) {
			settings.setProperty("TGH", PathUrlUtil.resolvePath(thisDir, settings.getProperty("TGH")));
		}

		// References are resolved only after the settings are complete, so config values may use
		// FDH, THIS_DIR and the macros.
		config.resolveReferences(settings, false);

		// A missing template.directory gives an empty value, which is resolved against thisDir.
		templateDir = PathUrlUtil.resolvePath(thisDir,
			PathUrlUtil.normalizeSeparators(config.getProperty("template.directory", StringUtil.EMPTY)));
		// The trailing separator lets callers append a file name directly; the output directory
		// below gets no such separator.
		if (!templateDir.endsWith(File.separator)) {
			templateDir = templateDir + File.separator;
		}

		outputDir = PathUrlUtil.resolvePath(thisDir,
			PathUrlUtil.normalizeSeparators(config.getProperty("output.directory", StringUtil.EMPTY)));

		String s;
		// The first key wins and the second is an alias; the ';'-separated list is split with
		// thisDir as base.
		if ((s = config.getProperty("dsmtype.config.files")) != null || (s = config.getProperty("config.file.dsmtypes")) != null) {
			dsmConfigFiles = PathUrlUtil.splitSearchPath(thisDir, s, ';');
		}

		// The same two-key lookup applies here, falling back to "designer.config" in the config
		// directory; the generator config below follows the same pattern.
		if ((s = config.getProperty("designer.config.file")) == null && (s = config.getProperty("config.file.designer")) == null) {
			s = "designer.config";
		}
		designerConfigPath = PathUrlUtil.resolvePath(thisDir, PathUrlUtil.normalizeSeparators(s));

		if ((s = config.getProperty("generator.config.file")) == null && (s = config.getProperty("config.file.generator")) == null) {
			s = "generator.config";
		}
		generatorConfigPath = PathUrlUtil.resolvePath(thisDir, PathUrlUtil.normalizeSeparators(s));

		if ((s = config.getProperty("xml.defaultcatalog.file")) != null) {
			// Only values that isFilePath accepts are resolved against thisDir; other values are
			// stored unchanged.
			if (PathUrlUtil.isFilePath(s)) {
				s = PathUrlUtil.resolvePath(thisDir, PathUrlUtil.normalizeSeparators(s));
			}
			setXmlCatalogPath(s);
		}

		// The URL openers and the document list are read from the same config after all paths are
		// set.
		loadUrlOpeners(config);
		loadDocumentList(config, thisDir);

	}

	/**
	 * Returns effective SelleVia settings (both user-defined and default/calculated).
	 */
	public final Properties getSettings() {
		return settings;
	}

	/**
	 * Returns the pathname of FDH installation directory.
	 */
	@Override
	public final String getName() {
		return fdhPath;
	}

	/**
	 * Returns the absolute pathname of SelleVia template directory.
	 * The directory pathname ends with a separator.
	 */
	public final String getTemplateDir() {
		return templateDir;
	}

	/**
	 * Returns the absolute pathname of SelleVia document output
	 * directory.
	 */
	public final String getOutputDir() {
		return outputDir;
	}

	/**
	 * Appends extra DSM type configuration files.
	 * @param filePaths collection of path lists
	 */
	public final void addExtraDsmFiles(List filePaths) {
		// A null list is ignored and empty strings are skipped. Each remaining string is split
		// into single paths and appended in order.
		if (filePaths != null) {
			for (Iterator i=filePaths.iterator(); i.hasNext(); ) {
				String s = (String) i.next();
				if (StringUtil.isNotEmpty(s)) {
					if (extraDsmFiles == null) {
						extraDsmFiles = new ArrayList();
					}
					extraDsmFiles.addAll(PathUrlUtil.splitPathList(s));
				}
			}
		}
	}

	/**
	 * Returns pathnames of all DSM source files specified as
	 * "dsmtype.config.files" or added with {@link #addExtraDsmFiles(List)}.
	 * Extra config files come first, when both lists are not empty.
	 */
	public final Iterator iterateDsmFiles() {
		// The four null/non-null cases avoid allocating when a list is missing. When both lists
		// exist, the extra files come first in the chain.
		if (dsmConfigFiles == null && extraDsmFiles == null) {
			return new EmptyIterator();
		} else if (dsmConfigFiles == null) {
			return extraDsmFiles.iterator();
		} else if (extraDsmFiles == null) {
			return dsmConfigFiles.iterator();
		} else {
			return new ChainedIterator(extraDsmFiles.iterator(),
				dsmConfigFiles.iterator());
		}
	}

	/**
	 * Sets up an alternative configuration file for { @link DesignerManager }.
	 */
	public final void setDesignerConfigPath(String configPath) {
		if (configPath != null) {
			// Unlike loadConfig, this resolves with a null base rather than the config directory.
			// A null argument keeps the current path.
			designerConfigPath = PathUrlUtil.resolvePath(null, PathUrlUtil.normalizeSeparators(configPath));
		}
	}

	/**
	 * Returns the absolute pathname of the configuration file of
	 * { @link DesignerManager } (cf. "designer.config.file").
	 */
	public final String getDesignerConfigPath() {
		return designerConfigPath;
	}

	/**
	 * Returns the absolute pathname of the configuration file of
	 * output generators (cf. "generator.config.file").
	 */
	public final String getGeneratorConfigPath() {
		return generatorConfigPath;
	}

	/**
	 * Sets up the default XML catalog file; an empty value clears it.
	 */
	public final void setXmlCatalogPath(String path) {
		// An empty string is stored as null, so getXmlCatalogPath never returns "".
		xmlCatalogPath = StringUtil.isNotEmpty(path) ? path : null;
	}

	/**
	 * Returns the default XML catalog file.
	 * @see #setXmlCatalogPath(String)
	 */
	public final String getXmlCatalogPath() {
		return xmlCatalogPath;
	}

	/**
	 * Holds the per-type flags set by putInt and read by getInt.
	 */
	private IntHashMap intStore = new IntHashMap();
	/**
	 * Message and file-name texts, used throughout by index.
	 */
	private String [] labels = MathUtil.labels();
	/**
	 * Every file loadFile has attempted, so each is read at most once; findFile skips these files.
	 */
	private HashMap filesSeen = new HashMap();
	/**
	 * Document file paths from the config or addDocumentFiles; loadDocuments reads them once.
	 */
	private List documentFiles;
	private boolean documentsLoaded = false;
	/**
	 * Type id mapped to its entry map; the SDK entry is also stored under the generator id.
	 */
	private IntHashMap entries = new IntHashMap();
	ProductInfo sdkEntry = new ProductInfo("SelleVia/XML SDK", 102910038);
	ProductInfo generatorEntry = new ProductInfo("SelleVia/XML Generator", -1328504337);
	/**
	 * rootType and rootName are copied only from an entry stored under the SDK or generator id.
	 */
	private int rootType = 0;
	private String rootName = null;
	/**
	 * Loaded lazily by the first multi-entry file that has a status-1 entry.
	 */
	private String [] reservedTypes = null;

	/**
	 * Sets the value of an integer property.
	 */
	public final void putInt(int key, int value) {
		intStore.putInt(key, value);
	}

	/**
	 * For internal use: retrieve an integer property.
	 */
	final int getInt(int key) {
		// A key that was never set yields 0, which means no flag bits; resolveEntry then takes its
		// last branch.
		Object obj = intStore.get(key);
		if (obj != null) {
			return ((Integer) obj).intValue();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the listable entries, sorted by SortKeyComparator.
	 */
	final Object [] listEntries() {
		List list = new ArrayList();
		// mergeEntry also stores the SDK entry under the generator id, so skipping that key when
		// the SDK exists keeps one object from being listed twice.
		boolean haveSdk = entries.containsKey(102910038);

		Iterator i = ((Set) entries.entrySet()).iterator();
		while (i.hasNext()) {
			HashEntry entry = (HashEntry) i.next();
			// the generator entry is skipped when the SDK entry exists
			if (entry.key != -1328504337 || !haveSdk) {
				IntHashMap item = (IntHashMap) entry.value;
				// Status -1 marks the bits-clear fallback that resolveEntry creates, so such
				// placeholders never appear in the list.
				if (item.getInt(-1349790145) != -1) {
					list.add(item);
				}
			}
		}
		Collections.sort(list, new SortKeyComparator(this));
		return list.toArray();
	}

	/**
	 * A validated old entry always wins. Otherwise the newer timestamp wins, and a tie keeps the
	 * old entry; for example, old at 10:00 and new at 09:00 keeps the old one. The old entry must
	 * then hold a Date.
	 */
	private void mergeEntry(IntHashMap existing, File file, boolean checkTime) {
		if (existing == null) {
			return;
		}
		int type = existing.getInt(968808332);
		IntHashMap oldEntry = (IntHashMap) entries.get(type);
		if (oldEntry != null) {
			if (oldEntry.containsKey(-1728224507)) {
				return;
			} else {
				Date oldTime = (Date) oldEntry.get(140194490);
				if (oldTime.compareTo((Date) existing.get(140194490)) >= 0) {
					return;
				}
			}
		}
		// Entries from the document list are marked validated, so later files can never replace
		// them.
		if (checkTime) {
			existing.putBoolean(-1728224507, true);
		}
		existing.put(1566911241, file);
		entries.put(type, existing);

		// Merging the SDK entry also sets the root fields and fills the generator slot with the
		// same object.
		if (type == 102910038) {
			rootType = existing.getInt(-1439978625);
			rootName = existing.getString(1567343815);
			entries.put(-1328504337, existing);
		}
	}

	/**
	 * Reads the entries of a DSM type file (once per file).
	 * @param file file to read
	 * @param checkTime if true, the read entries are marked as validated
	 *     and a missing file is reported
	 * @return false in case the file could not be read
	 */
	private boolean loadFile(File file, boolean checkTime) {
		// Returns true for a file seen before, even if that earlier read failed. The file is
		// recorded before reading, so a failed read is not retried.
		if (filesSeen.containsKey(file)) {
			return true;
		}
		filesSeen.put(file, file);
		DocumentSink src = new DocumentSink();
		try {
			src.loadFile(file);
		} catch (FileNotFoundException ex) {
			// A missing file is reported only for document-list files, so misses during the
			// template-side search stay silent. Other IO errors are always reported.
			if (checkTime) {
				addFormattedMessage(1, 0, new String [] { file.getPath() });
			}
			return false;
		} catch (IOException ioe) {
			addFormattedMessage(1, 1, new String [] { file.getPath() });
			return false;
		}

		// When the label-8 key is absent at top level, the file holds several entries. Each
		// top-level name that has a "name.<label 8>" key is read as one entry.
		if (!src.containsKey(labels[8])) {
			// loop through (multiple entry) file
			int n = 0;
			for (Enumeration e=src.topLevelKeys(); e.hasMoreElements(); ) {
				String entryName = (String) e.nextElement();
				if (src.containsKey(entryName + "." + labels[8])) {
					n++;
					IntHashMap existing = MathUtil.readEntry(src, entryName, labels);
					int status = existing.getInt(-1349790145);
					// A status-1 entry whose type string matches a reserved type is treated like
					// status 5 and rejected.
					if (status == 1) {
						String type = existing.getString(-1406189080);
						if (reservedTypes == null) {
							reservedTypes = MathUtil.reservedTypes();
						}
						for (int i = 0, len = reservedTypes.length; i < len; i++) {
							if (reservedTypes[i].equals(type)) {
								status = 5;
								break;
							}
						}
					}
					if (status != 5) {
						MathUtil.initEntry(existing, this);
						mergeEntry(existing, file, checkTime);
					} else {
						addFormattedMessage(1, 4, new String [] { entryName, file.getPath() });
						// errorCount starts at 0, so the fourth rejection adds the limit message
						// and stops this file. loadDocuments and resolveTemplate also stop once
						// the count is above 3.
						if (++errorCount > 3) {
							reportLimit(0, 5);
							break;
						}
					}
				}
			}
			// A multi-entry file with no recognised entry is reported, but it still counts as
			// read.
			if (n == 0) {
				addFormattedMessage(1, 2, new String [] { file.getPath() });
			}
		} else {
			IntHashMap entry = MathUtil.readSingleEntry(src, labels);
			// A single-entry file with status 5 is rejected and counts toward the same error
			// limit.
			if (entry.getInt(-1349790145) == 5) {
				addFormattedMessage(1, 3, new String [] { file.getPath() });
				if (++errorCount > 3) {
					reportLimit(0, 5);
				}
			} else {
				MathUtil.initEntry(entry, this);
				mergeEntry(entry, file, checkTime);
			}
		}
		return true;
	}

	private void loadDocumentList(DocumentSink src, String thisDir) {
		String s;
		// The same pattern as the other config keys: the first of two label keys, split on ';'
		// with thisDir as base.
		if ((s = src.getProperty(labels[1])) != null || (s = src.getProperty(labels[2])) != null) {
			documentFiles = PathUrlUtil.splitSearchPath(thisDir, s, ';');
		}
	}

	/**
	 * Appends DSM type definition files.
	 * @param fileOrPathList collection of individual pathnames
	 *     and/or path lists
	 */
	public final void addDocumentFiles(List fileOrPathList) {
		// Works like addExtraDsmFiles. Files added after loadDocuments has run are not read by the
		// lazy loading paths, because documentsLoaded stays true.
		if (fileOrPathList != null) {
			for (Iterator i=fileOrPathList.iterator(); i.hasNext(); ) {
				String s = (String) i.next();
				if (StringUtil.isNotEmpty(s)) {
					if (documentFiles == null) {
						documentFiles = new ArrayList();
					}
					documentFiles.addAll(PathUrlUtil.splitPathList(s));
				}
			}
		}
	}

	private void loadDocuments() {
		List paths = documentFiles;
		if (paths != null) {
			// Each file is read with checkTime true, so its entries become validated. Reading
			// stops early once errorCount exceeds 3.
			for (Iterator i=paths.iterator(); i.hasNext() && errorCount <= 3; ) {
				loadFile(new File((String) i.next()), true);
			}
		}
		// Set even after an early stop, so the document list is never read again.
		documentsLoaded = true;
	}

	private File findFile(String [] dirs, String fileName) {
		// Only the first two directories are tried, in order. A null directory is skipped, and a
		// file already in filesSeen is passed over so the search can reach the next candidate.
		for (int i = 0; i < 2; i++) {
			String dir = dirs[i];
			if (dir != null) {
				File file = new File(PathUrlUtil.resolvePath(dir, fileName));
				if (!filesSeen.containsKey(file) && file.exists()) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Looks for a definition file in this order: the exact type name, its short alias, the current
	 * product's type name and its alias, and finally the generic file from the label-3 entry in
	 * the package directory alone.
	 */
	private boolean resolveTemplate(String docTypeName, String templateDir) {
		if (errorCount > 3) {
			return false;
		}

		// A name starting with the label-7 prefix also gets an alias with the label-6 prefix.
		String shortType = docTypeName.startsWith(labels[7])
			? StringUtil.replacePrefix(docTypeName, labels[7], labels[6])
			: null;
		String [] dirs = { templateDir, PathUrlUtil.packageDirOf(getClass()) };
		File file = findFile(dirs, docTypeName + labels[0]);
		if (file == null && shortType != null) {
			file = findFile(dirs, shortType + labels[0]);
		}
		if (file == null) {
			String maxDsmMinor = MathUtil.productTypeName(MathUtil.currentProduct(), 18022400);
			// This step is skipped when the product type name equals the requested name, which was
			// already tried.
			if (!maxDsmMinor.equals(docTypeName)) {
				file = findFile(dirs, maxDsmMinor + labels[0]);
				if (file == null && shortType != null) {
					String shortTypeAliasMaxDsmMinor = StringUtil.replacePrefix(maxDsmMinor, labels[7], labels[6]);
					file = findFile(dirs, shortTypeAliasMaxDsmMinor + labels[0]);
				}
			}
		}
		if (file == null) {
			// Clearing the template directory limits the last fallback to the package directory.
			dirs[0] = null;
			file = findFile(dirs, labels[3]);
		}
		// checkTime false leaves these entries unvalidated, so a file with a newer timestamp can
		// still replace them.
		if (file != null && loadFile(file, false)) {
			return true;
		} else {
			return false;
		}
	}

	private IntHashMap resolveEntry(Descriptor node, Descriptor defaultNode, IntHashMap entry) {
		int dsmType = node.getPriority();
		// The first call reads the document list. An entry that list validated is returned at
		// once, with no template search and no version check.
		if (!documentsLoaded) {
			loadDocuments();
			entry = (IntHashMap) entries.get(dsmType);
			if (entry != null && entry.containsKey(-1728224507)) {
				return entry;
			}
		}
		String docTypeName = node.getExtension();

		// The SDK definition is always tried first, and then the type's own name unless the node
		// is the SDK descriptor itself.
		if (resolveTemplate(sdkEntry.getExtension(), null)) {
			entry = (IntHashMap) entries.get(dsmType);
		}

		if (node != sdkEntry && entry == null && resolveTemplate(docTypeName, null)) {
			entry = (IntHashMap) entries.get(dsmType);
		}

		if (entry == null) {
			// try to derive the entry from the one of the previous version level
			IntHashMap nearest = null;
			int order = node.getOrder();
			// The level is two decimal digits taken from the top two nibbles of the order. For
			// example, nibbles 1 and 2 give 12, so two characters are cut and "11" is appended.
			// Level 3 with "abc3" gives "abc2"; level 2 with "abc2" gives "abc".
			int level = ((order >> 28) & 15) * 10 + ((order >> 24) & 15);
			if (level > 1) {
				String partialDocTypeName = docTypeName.substring(0, docTypeName.length() - (level < 10 ? 1 : 2));
				if (level > 2) {
					partialDocTypeName += Integer.toString(level - 1);
				}
				int partialType = MathUtil.typeIdOf(partialDocTypeName);
				IntHashMap partialEntry = (IntHashMap) entries.get(partialType);

				if (partialEntry == null && resolveTemplate(partialDocTypeName, null)) {
					partialEntry = (IntHashMap) entries.get(partialType);
				}
				// A usable entry of the previous level is copied into a new entry under this type
				// id, with status 2. Only the listed optional keys are copied, and only when
				// present.
				if (partialEntry != null && MathUtil.isUsable(partialEntry)) {
					nearest = new IntHashMap();
					nearest.put(969122858, node.getName());
					nearest.put(-1001350439, node.getDescription());
					nearest.put(1752961658, docTypeName);
					nearest.putInt(968808332, dsmType);
					nearest.put(1567343815, partialEntry.get(1567343815));
					nearest.put(-14993135, partialEntry.get(-14993135));
					nearest.put(-1439978625, partialEntry.get(-1439978625));
					nearest.putInt(-1349790145, 2);
					int [] items = { -1442334219, 1241846675, 398467741, -300471222, 931388551, -1770653326 };

					for (int i = 0, len = items.length; i < len; i++) {
						int item = items[i];
						if (partialEntry.containsKey(item)) {
							nearest.put(item, partialEntry.get(item));
						}
					}
					entries.put(dsmType, nearest);
					if (dsmType == -1328504337) {
						rootType = nearest.getInt(-1439978625);
						rootName = nearest.getString(1567343815);
					}
				}
			}

			// With no derived entry, a placeholder is built. It comes from defaultNode when one is
			// given; ensureGeneratorLoaded passes generatorEntry here, so the placeholder lands
			// under the generator id.
			if (nearest == null) {
				Descriptor effectiveNode = node;
				String effectiveDocTypeName = docTypeName;
				int effectiveDsmType = dsmType;
				if (defaultNode != null) {
					effectiveNode = defaultNode;
					effectiveDocTypeName = defaultNode.getExtension();
					effectiveDsmType = effectiveNode.getPriority();
				}
				nearest = new IntHashMap();
				nearest.put(969122858, effectiveNode.getName());
				nearest.put(-1001350439, effectiveNode.getDescription());
				nearest.put(1752961658, effectiveDocTypeName);
				nearest.putInt(968808332, effectiveDsmType);
				// Flags come from putInt; for example, the SDK id gives 2 and the generator id
				// gives 1.
				int effectiveDsmFlags = getInt(effectiveDsmType);

				// Bit 1 gives entry type 2 with status 0 and no message.
				if ((effectiveDsmFlags & 1) != 0) {
					nearest.put(1567343815, labels[10]);
					nearest.putInt(-1439978625, 2);
					nearest.putInt(-1349790145, 0);
				} else {
					int [] msgLines;
					if ((effectiveDsmFlags & 2) != 0) {
						nearest.put(1567343815, labels[11]);
						nearest.putInt(-1439978625, 3);
						nearest.putInt(-1349790145, 0);
						msgLines = (effectiveDsmFlags & 0x200) != 0
							? (new int [] { 26, 27 })
							: (new int [] { 26 });
					} else {
						nearest.putInt(-1439978625, 1);
						nearest.putInt(-1349790145, -1);
						msgLines = new int [] { 25 };
					}
					String effectiveTitle = effectiveNode.getName();
					String version = effectiveNode.getDescription();
					int dot;
					// For example, the name "Gen" with version "4.2.7" becomes "Gen 4.x". A
					// version with no dot, or a leading dot, leaves the name alone.
					if (StringUtil.isNotEmpty(version) && (dot = version.indexOf('.')) > 0) {
						StringBuffer sb = new StringBuffer(); // "name 1.x"
						sb.append(effectiveTitle);
						sb.append(' ');
						sb.append(version.substring(0, dot + 1));
						sb.append('x');
						effectiveTitle = sb.toString();
					}
					// The message bitmask is derived from the flags by NamedEntry.channelCount.
					addMessageWithLines(NamedEntry.channelCount(effectiveDsmFlags),
						7, new String [] { effectiveTitle }, msgLines, effectiveDocTypeName);
				}
				entries.put(effectiveDsmType, nearest);
				if (effectiveDsmType == -1328504337) {
					rootType = nearest.getInt(-1439978625);
					rootName = nearest.getString(1567343815);
				}
			}
			entry = nearest;
		} else {
			// For a found entry with an incompatible version, bit 1 suppresses the change.
			// Otherwise the status becomes 3 and a message reports both versions.
			Object existingVersion = entry.get(-1001350439);
			int effectiveDsmFlags;
			if (existingVersion != null
				&& !MathUtil.versionsCompatible(existingVersion.toString(), node.getDescription())
				&& ((effectiveDsmFlags = getInt(dsmType)) & 1) == 0) {
				entry.putInt(-1349790145, 3);
				int [] msgLines;
				if ((effectiveDsmFlags & 2) != 0) {
					entry.putInt(-1439978625, 3);
					msgLines = (effectiveDsmFlags & 0x200) != 0
						? (new int [] { 26, 27 })
						: (new int [] { 26 });
				} else {
					entry.putInt(-1439978625, 1);
					msgLines = new int [] { 25 };
				}
				addMessageWithLines(NamedEntry.channelCount(effectiveDsmFlags),
					8,
					new String [] {
						entry.getString(1567343815),
						node.getName(),
						existingVersion.toString(),
						node.getDescription()
					}, msgLines, docTypeName);
			}
		} // entry was found

		// Every returned entry is marked validated, so resolveVersion and the ensure methods skip
		// it next time.
		entry.putBoolean(-1728224507, true);
		return entry;
	}

	/**
	 * Makes sure that the entry of the given descriptor is validated.
	 * @return DSM type id of the descriptor
	 */
	public final int resolveVersion(Descriptor node) {
		int dsmType = node.getPriority();
		IntHashMap entry = (IntHashMap) entries.get(dsmType);
		// The passed entry is ignored by resolveEntry once documents are loaded; it reloads from
		// the map.
		if (entry == null || !entry.containsKey(-1728224507)) {
			resolveEntry(node, null, entry);
			dsmType = node.getPriority();
		}
		return dsmType;
	}

	/**
	 * Makes sure that the entry of the given DSM type name is validated,
	 * using the product information of the template when no entry is found.
	 * @return DSM type id, or 0 if no entry could be created
	 */
	public final int resolveName(String docTypeName, DocTemplate tpl) {
		// Returns 0 only when no entry exists and the template is not a legacy one.
		int dsmType = MathUtil.typeIdOf(docTypeName);
		IntHashMap entry = (IntHashMap) entries.get(dsmType);
		if (entry == null || !entry.containsKey(-1728224507)) {
			if (!documentsLoaded) {
				loadDocuments();
				entry = (IntHashMap) entries.get(dsmType);
				if (entry != null && entry.containsKey(-1728224507)) {
					return dsmType;
				}
			}
			// The template's own directory is searched first here, while resolveEntry passes null.
			if (resolveTemplate(docTypeName, tpl.getDirectory())) {
				entry = (IntHashMap) entries.get(dsmType);
			}
			if (entry == null) { // still unresolved
				// A legacy template gets a placeholder of entry type 3 with status 0. Otherwise
				// entry stays null and the type id returned is 0.
				if (tpl.isLegacy()) {
					entry = new IntHashMap();
					entry.put(1752961658, docTypeName);
					entry.put(1567343815, labels[11]);
					entry.putInt(-1439978625, 3);
					entry.putInt(-1349790145, 0);
				}
				String product = tpl.getAuthor();
				String msgInsert;
				// The message names the template author, with the major version if it has a dot;
				// for example, author "Foo" with version "2.5" gives "Foo 2.x". With no author,
				// the type name is used.
				if (StringUtil.isNotEmpty(product)) {
					if (entry != null) {
						entry.put(969122858, product);
					}
					StringBuffer sb = new StringBuffer();
					sb.append(product);
					String version = tpl.getVersion();
					if (StringUtil.isNotEmpty(version)) {
						if (entry != null) {
							entry.put(-1001350439, version);
						}
						int dot = version.indexOf('.');
						if (dot > 0) {
							sb.append(' ');
							sb.append(version.substring(0, dot + 1));
							sb.append('x');
						}
					}
					msgInsert = sb.toString();
				} else {
					if (entry != null) {
						entry.put(969122858, labels[9]);
					}
					msgInsert = docTypeName;
				}
				int msgLine;
				if (entry != null) {
					entries.put(dsmType, entry);
					msgLine = 26;
				} else {
					dsmType = 0;
					msgLine = 25;
				}
				addMessageWithLines(3, 7, new String [] { msgInsert }, new int [] { msgLine }, docTypeName);
			} else {
				Object resolvedVersion = entry.get(-1001350439);
				String templateEffectiveVersion;
				// Versions are compared only when both the entry and the template have one. A
				// mismatch sets both the status and the type to 3.
				if (resolvedVersion != null && StringUtil.isNotEmpty(templateEffectiveVersion = tpl.getVersion())
					&& !MathUtil.versionsCompatible(resolvedVersion.toString(), templateEffectiveVersion)) {
					entry.putInt(-1349790145, 3);
					entry.putInt(-1439978625, 3);
					String title = tpl.getAuthor(); // may be null
					addMessageWithLines(3,
						8,
						new String [] {
							entry.getString(1567343815),
							StringUtil.isNotEmpty(title) ? title : docTypeName,
							resolvedVersion.toString(),
							templateEffectiveVersion
						}, new int [] { 26 }, docTypeName);
				}
			} // entry was found
			if (entry != null) {
				entry.putBoolean(-1728224507, true);
			}
		}
		return dsmType;
	}

	/**
	 * @return an empty string if there is no entry of the DSM type
	 */
	public final String getStringOf(int dsmType, int key) {
		// A missing entry gives "" rather than null, so callers can format the result directly.
		IntHashMap entry = (IntHashMap) entries.get(dsmType);
		if (entry != null) {
			return entry.getString(key);
		} else {
			return StringUtil.EMPTY;
		}
	}

	public final int getEntryType(int dsmType) {
		IntHashMap entry = (IntHashMap) entries.get(dsmType);
		if (entry != null) {
			return entry.getInt(-1439978625);
		} else {
			// 1 matches the entry type of the bits-clear placeholder.
			return 1;
		}
	}


	/**
	 * @return an empty string if there is no SDK entry
	 */
	public final String getSdkString(int key) {
		IntHashMap entry = (IntHashMap) entries.get(102910038);
		if (entry != null) {
			return entry.getString(key);
		} else {
			return StringUtil.EMPTY;
		}
	}

	public final int getSdkStatus() {
		IntHashMap entry = (IntHashMap) entries.get(102910038);
		// An absent SDK entry is resolved first, so the result is always the type of some entry.
		// An existing SDK entry that is not yet validated is read as it is.
		if (entry == null) {
			if ((entry = (IntHashMap) entries.get(102910038)) == null
				|| !entry.containsKey(-1728224507)) {
				entry = resolveEntry(sdkEntry, null, entry);
			}
		}
		return entry.getInt(-1439978625);
	}

	/**
	 * The licence mode: 2, the restricted mode, unless the SDK entry holds a verified licence
	 * (status 1 or 2 of a type above none), which gives mode 1. Entries read from files are never
	 * verified by this build, so every run is in mode 2.
	 */
	public final int getLicenseMode() {
		// The SDK entry is resolved first, so the check below never sees a missing entry when a
		// placeholder could be built.
		ensureSdkLoaded();
		IntHashMap sdk = (IntHashMap) entries.get(102910038);
		return (sdk != null && MathUtil.isUsable(sdk)) ? 1 : 2;
	}

	/**
	 * The id of the verified licence entry of the given licensee, or 0 if there is none.
	 */
	public final int findLicense(String licensee, DocTemplate tpl) {
		// Returns the first usable entry whose name field equals the licensee, in the order of
		// entries.keys(). A null licensee always gives 0.
		if (!documentsLoaded) {
			loadDocuments();
		}
		int [] keys = entries.keys();
		for (int i = 0; i < keys.length; i++) {
			IntHashMap entry = (IntHashMap) entries.get(keys[i]);
			if (MathUtil.isUsable(entry) && licensee != null && licensee.equals(entry.getString(969122858))) {
				return keys[i];
			}
		}
		return 0;
	}

	/**
	 * The level of a licence: the level its verified entry records, or 3, the lowest, when the
	 * id names no verified entry.
	 */
	public final int getLicenseLevel(int licenseId) {
		IntHashMap entry = (IntHashMap) entries.get(licenseId);
		// Only a recorded level above 3 is returned; for example, a stored 2 still gives 3.
		if (licenseId != 0 && entry != null && MathUtil.isUsable(entry) && entry.getInt(-14993135) > 3) {
			return entry.getInt(-14993135);
		}
		return 3;
	}

	/**
	 * @return an empty string if there is no entry of the licence id
	 */
	public final String getLicenseString(int licenseId, int key) {
		return getStringOf(licenseId, key);
	}

	/**
	 * The version of the SDK entry.
	 */
	public final String getVersionString() {
		// Resolving first means the placeholder's version is returned when no file defines one;
		// with no version at all, the result is "".
		ensureSdkLoaded();
		return getSdkString(-1001350439);
	}

	/**
	 * The licensee and the licence found for it, or the licensee and the label of "no licence".
	 */
	public final String describeLicense(String licensee, boolean html) {
		int id = findLicense(licensee, null);
		// Gives "licensee (name)" when a licence is found, and "licensee: label 37" otherwise.
		// Escaping happens only after formatting, so both parts are escaped.
		String s = (id != 0)
			? StringUtil.format("%1% (%2%)", licensee, getLicenseString(id, 1567343815))
			: StringUtil.format("%1%: %2%", licensee, labels[37]);
		return html ? StringUtil.escapeHtml(s) : s;
	}

	public final void appendLicenseInfo(StringBuffer sb, String licensee, boolean html) {
		sb.append(describeLicense(licensee, html));
	}

	/**
	 * The licence messages collected so far, one a line (HTML: escaped, lines joined by br).
	 */
	public final String getLicenseMessage(boolean html) {
		// Joins every collected message, shown or not, in list order. The shown marks are not
		// changed.
		StringBuffer sb = new StringBuffer();
		for (Iterator i=messages.iterator(); i.hasNext(); ) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(StringUtil.toDisplayText(StringUtil.stripFormatting(i.next().toString())));
		}
		return html ? StringUtil.toHtml(sb.toString()) : sb.toString();
	}

	/**
	 * Drops the collected messages.
	 */
	public final void clearMessages() {
		messages.clear();
		// The counter is reset with the list, so flushMessages then has nothing pending.
		messagesShown = 0;
	}

	/**
	 * A time stamp as date and time, or as date alone.
	 */
	public final String formatStamp(long time, boolean withTime) {
		// Uses the default locale's date and time styles.
		DateFormat form = withTime ? DateFormat.getDateTimeInstance() : DateFormat.getDateInstance();
		return form.format(new Date(time));
	}

	public final int getRootType() {
		return rootType;
	}

	public final String getRootName() {
		return rootName;
	}

	private void ensureSdkLoaded() {
		// Resolves the SDK entry only when it is missing or not yet validated.
		IntHashMap sdk = (IntHashMap) entries.get(102910038);
		if (sdk == null || !sdk.containsKey(-1728224507)) {
			resolveEntry(sdkEntry, null, sdk);
		}
	}

	public final void ensureGeneratorLoaded() {
		// Resolution goes through the SDK descriptor with the generator as default. A found SDK
		// entry already fills the generator slot, while a miss stores the generator placeholder
		// under the generator id.
		IntHashMap generator = (IntHashMap) entries.get(-1328504337);
		if (generator == null || !generator.containsKey(-1728224507)) {
			resolveEntry(sdkEntry, generatorEntry, generator);
		}
	}

	/**
	 * Re-initializes all registered entries.
	 */
	public final void refreshAll() {
		// The SDK entry is stored under two ids, so initEntry may run on the same object twice.
		for (Iterator i=((Collection) entries.values()).iterator(); i.hasNext(); ) {
			IntHashMap entry = (IntHashMap) i.next();
			MathUtil.initEntry(entry, this);
		}
	}

	/**
	 * Counts rejected entries; once it is above 3, further loading is skipped.
	 */
	private int errorCount = 0;
	private List messages = new ArrayList();
	/**
	 * How many messages the last show or collect covered; compared with messages.size() to detect
	 * new ones.
	 */
	private int messagesShown = 0;
	private DSMRepository dsmRegistry;
	private FunctionRegistry queryLoader;

	private void addMessage(int bitmask, String line) {
		// Messages with the same text are kept once, and the first bitmask stays.
		for (Iterator i=messages.iterator(); i.hasNext(); ) {
			if (i.next().toString().equals(line)) {
				return;
			}
		}
		messages.add(new NamedEntry(bitmask, line));
	}

	private void reportLimit(int bitmask, int code) {
		// Adds the label-33 limit text; deduplication keeps it to one copy.
		addMessage(0, labels[33]);
	}

	private void addFormattedMessage(int bitmask, int code, String [] msgInserts) {
		// A message code picks its text at label index code + 28.
		addMessage(1, StringUtil.formatArray(labels[code + 28], msgInserts));
	}

	final void addMessageWithLines(int bitmask, int code, String [] msgInserts, int [] msgLines, String causeType) {
		StringBuffer sb = new StringBuffer();
		// The formatted text comes first, then each label from msgLines on its own line. Code 6
		// ends with fixed labels 16 to 18; every other code ends with an error header naming
		// causeType.
		StringUtil.appendFormat(sb, labels[code + 28], msgInserts);
		for (int i = 0, len = msgLines.length; i < len; i++) {
			sb.append('\n');
			sb.append(labels[msgLines[i]]);
		}
		sb.append('\n');
		switch (code) {
			case 6: {
				sb.append(labels[16]);
				sb.append('\n');
				StringUtil.appendFormatSingle(sb, labels[18], labels[17]);
				break;
			}
			default: {
				appendErrorHeader(sb, causeType, true);
			}
		}
		addMessage(bitmask, sb.toString());
	}

	/**
	 * Shows the collected messages in a text dialog.
	 * @param forceAll if true, all messages are shown, also already shown ones
	 * @param asDialog selects the dialog variant used
	 */
	public final void showMessages(Component parent, boolean forceAll, boolean asDialog) {
		int msgCount = messages.size();
		// Returns when nothing is new and showing all is not forced; a forced call always shows a
		// dialog, even an empty one.
		if (!forceAll && messagesShown == msgCount) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		int status;
		if (msgCount == 0) {
			sb.append(labels[22]);
			status = 0;
		} else {
			// The list is sorted in place, so the order of messages changes for all later readers.
			Collections.sort(messages);
			List jam = new ArrayList(); // message lines; null stands for a separator line
			int maxWidth = 0;

			if (forceAll) {
				// A forced show starts with the label-23 heading, which also sets the starting
				// width.
				String s = labels[23];
				maxWidth = s.length();
				jam.add(s);
			}
			String indent = SwingUtils.toHtmlColor(SwingUtils.getErrorTint(255));
			for (int i = 0; i < msgCount; i++) {
				NamedEntry entry = (NamedEntry) messages.get(i);
				if (forceAll || !entry.marked) {
					if (!(jam.isEmpty())) {
						jam.add(null);
					}
					// Only the first line of each message gets the label-24 prefix with the error
					// colour.
					boolean keyed = true; // only the first line of a message is prefixed
					for (Iterator j=StringUtil.split(entry.toString(), '\n', false).iterator(); j.hasNext(); ) {
						String line = (String) j.next();
						// The width is measured without formatting, so the separator dashes match
						// the longest visible line.
						int len = StringUtil.stripFormatting(line).length();
						if (maxWidth < len) {
							maxWidth = len;
						}
						if (keyed) {
							line = StringUtil.formatPair(labels[24], indent, line);
							keyed = false;
						}
						jam.add(line);
					}
					// Marked messages are skipped by later unforced shows and by collectMessages.
					entry.marked = true;
				}
			}
			int jamCount = jam.size();
			for (int i = 0; i < jamCount; i++) {
				if (i > 0) {
					sb.append('\n');
				}
				String line = (String) jam.get(i);
				if (line == null) {
					StringUtil.appendRepeated(sb, '-', maxWidth);
				} else {
					sb.append(line);
				}
			}

			// Status 2 is used when there are messages and 0 when there are none, to choose the
			// dialog style.
			status = 2;
		}

		if (asDialog) {
			TextDialog.display(parent, 2,
				sb.toString(), labels[12], status, this);
		} else {
			TextDialog.display(parent, 2,
				sb.toString(), labels[12], status, this);
		}
		// The count includes the messages just shown, so the next unforced call returns early
		// until a new one arrives.
		messagesShown = msgCount;
	}

	public final void flushMessages() {
		if (messagesShown == messages.size()) {
			return;
		}
		MessageHandler handler = getHandler();
		// An enabled handler gets the dialog. Otherwise the pending messages go to the handler as
		// a list and are then confirmed.
		if (handler.isEnabled()) {
			showMessages(handler.getParent(), false, false);
			return;
		}
		List list = collectMessages();
		handler.showList(list);
		handler.confirm(list);
	}

	private List collectMessages() {
		List list = new ArrayList();
		int msgCount = messages.size();
		// Each unmarked message gets the label-12 title and plain text, and is then marked shown.
		if (messagesShown < msgCount) {
			for (Iterator i=messages.iterator(); i.hasNext(); ) {
				NamedEntry entry = (NamedEntry) i.next();
				if (!entry.marked) {
					StringBuffer sb = new StringBuffer();
					sb.append(labels[12]);
					sb.append(':').append('\n');
					sb.append(StringUtil.toDisplayText(StringUtil.stripFormatting(entry.toString())));
					list.add(sb.toString());
					entry.marked = true;
				}
			}
			messagesShown = msgCount;
		}

		return list;
	}

	/**
	 * General utility.
	 */
	public final String formatLabel(String dsmTypeName, boolean subgroupNode) {
		// The type name goes into label 15; for a subgroup node, that result is wrapped again with
		// label 18.
		String label = StringUtil.format(labels[15], dsmTypeName);
		if (subgroupNode) {
			label = StringUtil.format(labels[18], label);
		}
		return label;
	}

	/**
	 * General utility.
	 */
	public final void appendErrorHeader(StringBuffer sb, String dsmTypeName, boolean subgroupNode) {
		// Label 13, a line break, then the formatted label; addMessageWithLines and
		// processDirectory use this as a message footer.
		sb.append(labels[13]);
		sb.append('\n');
		sb.append(formatLabel(dsmTypeName, subgroupNode));
	}

	/**
	 * General utility.
	 */
	public final void appendSubheader(StringBuffer sb, String dsmTypeName, boolean subgroupNode) {
		sb.append(labels[14]);
		sb.append(' ');
		sb.append(formatLabel(dsmTypeName, subgroupNode));
	}

	/**
	 * General utility.
	 */
	public final String getHeading(boolean critical) {
		String label = labels[20];
		if (critical) {
			return StringUtil.format(labels[19], label);
		}
		return label;
	}



	/**
	 * The getClassLoader override returns this class's loader rather than this field.
	 */
	private ClassLoader classLoader = null;
	private ButtonFactory generatorProperties = new ButtonFactory("/xyz/sellevia/resources/generator.properties");
	private MessageHandler handler = null;

	public final DSMRepository getDsmRegistry() {
		return dsmRegistry;
	}

	@Override
	public final FunctionRegistry getQueryEngine() {
		return queryLoader;
	}

	@Override
	public final ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	/**
	 * General resource.
	 */
	public final ButtonFactory getGeneratorProperties() {
		return generatorProperties;
	}

	private void setHandler(MessageHandler handler) {
		this.handler = handler;
		// An ErrorReporter gets this context as its dialogStyle, also when getHandler creates the
		// default one.
		if (handler instanceof ErrorReporter) {
			((ErrorReporter) handler).dialogStyle = this;
		}
	}

	public final MessageHandler getHandler() {
		// A default handler is created on first use, so loadConfig can ask through it even when
		// none was passed.
		if (handler == null) {
			setHandler(new ErrorReporter());
		}
		return handler;
	}

	public final Template createTemplate(String templateSource) throws IOException, DSMException, TemplateException {
		DocTemplate doc = new DocTemplate(this);
		// A null source is loaded as an empty path.
		doc.loadFromPath((templateSource != null) ? templateSource : StringUtil.EMPTY, null);
		return doc;
	}

	/**
	 * Reads and rewrites all ".tpl" files of a directory, backing up each
	 * file first.
	 * @return number of processed templates
	 */
	public final int processDirectory(File path, boolean recursive) {
		int status = getSdkStatus();
		// When the SDK resolves to entry type 3, the pending messages and a label-21 notice are
		// shown, nothing is processed, and 0 is returned.
		if (status == 3) {
			List list = collectMessages();
			StringBuffer sb = new StringBuffer();
			sb.append(labels[12]);
			sb.append(':').append('\n');
			sb.append(labels[21]);
			sb.append('\n');
			appendErrorHeader(sb, MathUtil.sdkTypeName(), false);
			list.add(sb.toString());
			getHandler().showList(list);
			return 0;
		}

		File [] docs = path.listFiles();
		int n = 0;

		// listFiles returns null for a path that is not a readable directory, which is reported on
		// standard output and counts 0.
		if (docs == null) {
			System.out.println("Directory not found: " + path.getAbsolutePath());
		} else {
			for (int i = 0; i < docs.length; i++) {
				File doc = docs[i];
				// The ".tpl" test ignores case. The backup is made only after a successful load
				// and before saving. A failure is printed, not counted, and the loop goes on.
				if (doc.isFile() && doc.getName().toLowerCase().endsWith(".tpl")) {
					System.out.print(PathUrlUtil.canonicalPathOf(doc));
					try {
						DocTemplate template = new DocTemplate(this);
						template.loadFromFile(doc, null);
						PathUrlUtil.backupFile(doc);
						template.save(doc);
						System.out.println();
						n++;
					} catch (SelleViaException e) {
						System.out.println(": " + e.toString());
					} catch (IOException io) {
						System.out.println(": " + io.toString());
					}
				}
			}

			// Subdirectories are visited after the files of this directory, and their counts are
			// added.
			if (recursive) {
				for (int i = 0; i < docs.length; i++) {
					File doc = docs[i];
					if (doc.isDirectory()) {
						n += processDirectory(doc, true);
					}
				}
			}
		}
		return n;
	}






	/**
	 * The flag starts true, and only markDirty changes it.
	 */
	private boolean dirty = true;
	private DesignerManager designerWindow = null;
	private HashMap generators = new HashMap();

	/**
	 * Shows the designer window, opening its current template if possible.
	 */
	public final void showDesigner() {
		// The designer is created once, and the SDK entry is resolved on that first creation.
		if (designerWindow == null) {
			designerWindow = new DesignerManager(this);
			ensureSdkLoaded();
		}
		String doc = designerWindow.getCurrentTemplateName();
		if (doc != null) {
			try {
				DocTemplate template = (DocTemplate) createTemplate(doc);
				designerWindow.showDocument(template);
				return;
			} catch (Throwable afe) {
				// A missing file is ignored silently, other errors are shown with the template
				// name, and both cases fall through to an empty window.
				if (!(afe instanceof FileNotFoundException)) {
					getHandler().showThrowableWithTitle(afe, doc);
				}
			}
		}
		designerWindow.openEmptyWindow();
	}

	/**
	 * Opens a template in the designer; an already open frame is shown.
	 */
	public final void openDesigner(String templatePath) throws IOException, DSMException, TemplateException {
		if (designerWindow == null) {
			designerWindow = new DesignerManager(this);
			ensureSdkLoaded();
		}
		// An already open frame is brought forward instead of loading the template again.
		TemplateFrame frame = designerWindow.findWindow(templatePath);
		if (frame != null) {
			frame.show();
		} else {
			DocTemplate doc = (DocTemplate) createTemplate(templatePath);
			designerWindow.showDocument(doc);
		}
	}

	public final void markDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final void registerGenerator(Class entryType, WindowTemplateAction generator) {
		generators.put(entryType, generator);
	}

	/**
	 * Finds the generator registered for the most specific superclass
	 * (or interface) of the given entry type.
	 */
	public final WindowTemplateAction findGenerator(Class entryType) {
		Class found = null;
		// Keeps the most specific registered class or interface assignable from the type. For
		// example, with Object and Number registered, Integer finds Number. A null type or no
		// match looks up the null key, so a generator registered under null acts as the fallback.
		if (entryType != null) {
			for (Iterator i=generators.keySet().iterator(); i.hasNext();) {
				Class entry = (Class) i.next();
				if (entry != null
					&& entry.isAssignableFrom(entryType)
					&& (found == null || found.isAssignableFrom(entry))) {
					found = entry;
				}
			}
		}
		return (WindowTemplateAction) generators.get(found);
	}



	private IntHashMap valueStore = new IntHashMap();

	/**
	 * Stores a value under a key within a category; the value is also
	 * stored as the current value of the category.
	 */
	public final void putValue(int category, Object key, Object value) {
		HashMap map = (HashMap) valueStore.get(category);
		if (map == null) {
			map = new HashMap();
			valueStore.put(category, map);
		}
		map.put(key, value);
		// The map itself is the key for the current value, so getSelfValue returns the last value
		// put in this category. removeValue does not change that current value.
		map.put(this, value); // current value
	}

	public final void removeValue(int category, Object key) {
		HashMap map = (HashMap) valueStore.get(category);
		if (map != null) {
			map.remove(key);
		}
	}

	public final Object getValue(int category, Object key) {
		HashMap map = (HashMap) valueStore.get(category);
		return (map != null) ? map.get(key) : null;
	}

	public final Object getSelfValue(int category) {
		HashMap map = (HashMap) valueStore.get(category);
		return (map != null) ? map.get(this) : null;
	}

	private UrlOpener urlHandler = null;
	private List urlOpeners = new ArrayList();

	private void loadUrlOpeners(DocumentSink config) {
		// The base "openURL" opener comes first, followed by numbered children in enumeration
		// order. A child whose suffix is not an integer, or whose opener fails to build, is
		// skipped silently.
		urlOpeners.clear();
		try {
			urlOpeners.add(new ExternalViewer(config, "openURL"));
		} catch (Exception ignore) {
		}
		for (Enumeration e = config.childKeys("openURL"); e.hasMoreElements(); ) {
			String openUrlSuffix = (String) e.nextElement();
			try {
				Integer.parseInt(openUrlSuffix);
				urlOpeners.add(new ExternalViewer(config, "openURL." + openUrlSuffix));
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Opens a URL with the best matching configured URL opener.
	 */
	@Override
	public final void openUrl(URL url, String mimeType) throws SelleViaException {
		int bestScore = -1;
		ExternalViewer bestOpener = null;
		for (Iterator i=urlOpeners.iterator(); i.hasNext(); ) {
			ExternalViewer urlOpener = (ExternalViewer) i.next();
			int score = urlOpener.matchScore(url, mimeType);
			// Any score above -1 can win, and a tie keeps the earlier opener in the list.
			if (score > bestScore) {
				bestScore = score;
				bestOpener = urlOpener;
			}
		}
		try {
			if (bestOpener != null) {
				bestOpener.launch(url);
			} else {
				throw new SelleViaException("No URL opener specified !");
			}
		} catch (Exception ex) {
			StringBuffer sb = new StringBuffer();
			StringUtil.appendFormatSingle(sb, "Cannot open URL: %1%\n",
				(url != null) ? url.toString() : "null");
			sb.append((ex instanceof SelleViaException)
				? ex.getMessage()
				: ex.toString());
			if (configFilePath != null) {
				sb.append("\nThe external system command to open a URL is specified in SelleVia.XYZ main configuration file:\n");
				sb.append(configFilePath);
			}
			throw new SelleViaException(sb.toString());
		}
	}

	public final OutputFormat createOutputFormat(String format) {
		AbstractOutputFormat generator = null;
		// A null format returns null without resolving the generator entry. Names are matched
		// case-sensitively, and any other name also gives null.
		if (format != null) {
			ensureGeneratorLoaded();
			switch (format.intern()) {
				case "HTML":
					generator = new HtmlGenerator(this);
					break;
				case "RTF":
					generator = new RtfGenerator(this);
					break;
				case "TXT":
					generator = new TextGenerator(this);
			}
		}

		return generator;
	}

	/**
	 * Returns the names of the supported output formats.
	 */
	public static String [] getFormatNames() {
		// A new array is returned on each call, so callers may change it.
		return new String[] {
			"HTML",
			"RTF",
			"TXT"
		};
	}

}
