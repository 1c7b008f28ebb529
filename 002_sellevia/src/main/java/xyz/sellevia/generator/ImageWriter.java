/*
 * Manages where one generator's document is written and turns the images it references into files
 * or stream resources. From a File, or from baseDir, baseName and the format's extension, it
 * derives the output file, its URL and relative paths, and it creates directories and the output
 * stream lazily. generateElement binds a generator as activeContext and builds or extends the
 * shared main ResourceTable. The image, icon, name, URL and binary methods read activeContext's
 * unit and image count, so activeContext must be set first, and they memoise results in maps held
 * by the shared RenderContext. Write failures are either offered to the engine handler's ask,
 * which may let generation continue with an empty result, or rethrown as GeneratorException; the
 * URL methods fall back to empty results silently.
 */
package xyz.sellevia.generator;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import lombok.SneakyThrows;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.PrintableOutputFormat;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.util.Binary;
import xyz.sellevia.api.util.PairHashKey;
import xyz.sellevia.core.output.delegate.OutputDelegate;
import xyz.sellevia.element.Size;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.StringUtil;

public class ImageWriter {

	/**
	 * The engine whose handler is asked how to proceed when writing an image fails.
	 */
	private DocumentEngine handler;
	/**
	 * The generator this writer was built for; isMainContext compares it with the render context's
	 * host.
	 */
	protected AbstractGenerator context;
	/**
	 * The generator now producing output, set by generateElement and unwound by restoreContext;
	 * the image methods read its unit and increment its imageCount.
	 */
	protected AbstractGenerator activeContext;
	/**
	 * Shared render state that holds the caches, the PNG encoder and the status reporting used by
	 * every image method.
	 */
	private RenderContext documentContext;

	protected AbstractOutputFormat format;

	/**
	 * A dot plus the lower-cased format name, so a format named "HTML" gives ".html"; it ends the
	 * output and blank file names.
	 */
	String fileExtension;
	/**
	 * StringUtil.EMPTY for printable formats, otherwise the same text as fileExtension.
	 */
	String subfolder;

	/**
	 * Directory of the output file, concatenated directly with baseName and fileExtension in
	 * getOutputFile.
	 */
	private String baseDir;

	/**
	 * File view of baseDir, built on first use by getBaseDirFile and cleared whenever baseDir
	 * changes.
	 */
	private File baseDirFile = null;

	/**
	 * Directory for written images; stays null after construction until reset, setFile or
	 * setTargetDir gives it a value.
	 */
	private String targetDir;

	/**
	 * Lets ensureTargetDir skip the file system check; cleared whenever targetDir is replaced.
	 */
	private boolean targetDirCreated;

	private java.lang.String baseName = StringUtil.EMPTY;

	/**
	 * Either the File given to setFile or one built lazily from baseDir, baseName and
	 * fileExtension.
	 */
	private File outputFile = null;
	/**
	 * Records that openOutputStream has created a FileOutputStream.
	 */
	boolean streamOpened = false;

	private URL fileUrl = null;

	/**
	 * Opened at most once by openOutputStream, which returns the same stream until this field is
	 * cleared.
	 */
	private OutputStream outputStream = null;

	/**
	 * The ResourceTable shared by every generator using this writer; created on the first
	 * generateElement call and extended by later calls.
	 */
	ResourceTable mainResult = null;

	/**
	 * True when mainResult reported at least one slot in the last generateElement call.
	 */
	boolean hasChildren = false;

	boolean isSplit = false;
	
	/**
	 * Copied from mainResult.loaded at the end of generateElement.
	 */
	protected boolean forceNew = false;

	/** The link handler of the current link wrapper, null outside one. */
	xyz.sellevia.core.render.link.LinkHandler linkHandler = null;
	/** Set while a link handler is attached. */
	boolean linksActive = false;
	/** Link mode is on: nested link wrappers are refused. */
	boolean linksEnabled = false;


	/**
	 * Reads engine, progress and format from the generator and derives fileExtension and subfolder
	 * once; reset does not recompute them.
	 */
	public ImageWriter(AbstractGenerator generator) {
		handler = generator.engine;
		context = generator;
		documentContext = generator.getProgress();
		format = generator.format;
		fileExtension = '.' + format.getName().toLowerCase();
		subfolder = (format instanceof PrintableOutputFormat) ? StringUtil.EMPTY : fileExtension;
		baseDir = PathUrlUtil.dirPathOf(null);
	}

	/**
	 * Clears the per-output state so the writer can be reused; targetDir is set to the same value
	 * as baseDir and the cached File and URL are dropped.
	 */
	protected void reset() {
		setActiveContext((AbstractGenerator)null);
		mainResult = null;
		baseName = StringUtil.EMPTY;
		targetDir = baseDir = PathUrlUtil.dirPathOf(null);
		baseDirFile = null;
		outputFile = null;
		fileUrl = null;
		streamOpened = false;
		outputStream = null;
	}

	protected void setActiveContext(AbstractGenerator generator) {
		activeContext = generator;
	}


	public final RenderContext getDocumentContext() {
		return documentContext;
	}

	public final ResourceCache getFormat() {
		return documentContext.utils;
	}

	public final boolean isMainContext() { return context == documentContext.host; }

	public final ImageWriter getParentWriter() {
		return documentContext.host.imageWriter;
	}


	/**
	 * For "/out/report.v2.html" the parent's absolute path becomes both baseDir and targetDir and
	 * baseName is "report.v2", because only the last dot is cut. A file without a parent keeps the
	 * current directories, and a null file only clears outputFile so the next getOutputFile
	 * rebuilds it.
	 */
	final void setFile(File file) {
		String path;
		int ext;
		if (file != null) {
			File parent;
			if ((parent = file.getParentFile()) != null) {
				baseDir = path = PathUrlUtil.dirPathOf(parent.getAbsolutePath());
				baseDirFile = null;
				targetDir = path;
				targetDirCreated = false;
			}
			baseName = path = file.getName();
			if ((ext = baseName.lastIndexOf('.')) >= 0) {
				baseName = path.substring(0, ext);
			}
		}
		outputFile = file;
	}

	/**
	 * The built name uses the current baseDir and baseName, so later setFile or reset calls change
	 * the result only after outputFile has been cleared.
	 */
	final File getOutputFile() {
		if (outputFile == null) {
			outputFile = new File(baseDir + baseName + fileExtension);
		}
		return outputFile;
	}

	final String getOutputPath() {
		return getOutputFile().getAbsolutePath();
	}
	final String getFileName() {
		return getOutputFile().getName();
	}

	/**
	 * Built with File.toURL and cached; if that throws MalformedURLException the exception is
	 * dropped, null is returned and the next call tries again.
	 */
	public final URL getUrl() {
		if (fileUrl == null) {
			try {
				fileUrl = getOutputFile().toURL();
			} catch (MalformedURLException e) {} // ignore
		}
		return fileUrl;
	}


	public final String getBaseDir() { return baseDir; }
	private final File getBaseDirFile() {
		if (baseDirFile == null) baseDirFile = new File(baseDir);
		return baseDirFile;
	}

	final String getBaseName() { return baseName; }

	final void setTargetDir(String path) {
		targetDir = PathUrlUtil.dirPathOf(path);
		targetDirCreated = false;
	}

	public final String getTargetDir() {
		return targetDir;
	}

	/**
	 * The mkdirs result is not checked and the flag is set regardless, so later calls skip the
	 * file system until setTargetDir, setFile or a successful deleteTargetDir clears it.
	 */
	public final void ensureTargetDir() {
		if (!targetDirCreated) {
			File dir;
			if (!(dir = new File(targetDir)).exists()) dir.mkdirs();
			targetDirCreated = true;
		}
	}

	/**
	 * File.delete only removes an empty directory; the flag is cleared only when the delete
	 * succeeds.
	 */
	final void deleteTargetDir() {
		File dir;
		if ((dir = new File(targetDir)).delete()) {
			targetDirCreated = false;
		}
	}

	/**
	 * A null directory, or one equal to targetDir, goes through the cached ensureTargetDir; any
	 * other directory is checked and created on every call. The final path comes from the render
	 * context, so all callers share its naming.
	 */
	private String resolveOutputPath(String docName, String fileExt, String targetDir) {
		if (targetDir == null || targetDir.equals(this.targetDir)) {
			ensureTargetDir();
			targetDir = this.targetDir;
		} else {
			File dir;
			if (!(dir = new File(targetDir)).exists()) dir.mkdirs();
		}
		return documentContext.resolveOutputPath(targetDir, docName, fileExt, true);
	}

	final void resetOutputStream(OutputStream outputStream) { this.outputStream = null; }

	/**
	 * Creates missing parent directories before opening, so the first write to a new location does
	 * not fail on a missing folder.
	 */
	final OutputStream openOutputStream() throws FileNotFoundException {
		if (outputStream == null) {
			File file;
			PathUrlUtil.ensureParentDir(file = getOutputFile());
			outputStream = new FileOutputStream(file);
			streamOpened = true;
		}
		return outputStream;
	}

	
	public final ResourceTable getMainResult() { return mainResult; }

	/**
	 * On the first call mainResult is created from the output file and template, then the loop
	 * climbs the parent chain. For each generator it applies the template's license ids in reverse
	 * order when outputType is 3, clears loaded for license level 3 or 6, and applies the type of
	 * each ancestor whose dsmType differs from the starting one. Later calls only index the new
	 * template and apply that one generator's data. overrideContext must not be null.
	 */
	final void generateElement(AbstractGenerator overrideContext) throws GeneratorException {
		AbstractGenerator current = overrideContext;
		DocTemplate template = current.template;
		DSMType dsmType = current.dsmType;
		if (mainResult == null) {
			mainResult = documentContext.getOrCreateTemplate(getOutputFile(), template);
			mainResult.applyCode(handler, -1328504337);
			mainResult.loaded = format.sharedDocuments;
			// walk up the generator chain, collecting tag codes and types
			do {
				// current and template move together at the bottom of the loop, so each pass tests
				// one generator with its own template.
				if (current.outputType == 3) {
					int[] codes;
					int i = (codes = template.getLicenseIds()).length;
					while (--i >= 0) mainResult.applyCode(handler, codes[i]);
				}
				switch (template.getLicenseLevel()) {
				case 3:
				case 6:
					mainResult.loaded = false;
					break;
				}
				if ((current = current.parent) == null) break;
				if (current.dsmType != dsmType) mainResult.applyType(handler, current.dsmType);
				template = current.template;
			} while (true);
			// The starting generator's own type is applied last, after all ancestors' types.
			mainResult.applyType(handler, dsmType);
		} else {
			documentContext.indexTemplate(mainResult, template);
			if (dsmType != context.dsmType) mainResult.applyType(handler, dsmType);
			if (current.outputType == 3) {
				int[] codes;
				int i = (codes = template.getLicenseIds()).length;
				while (--i >= 0) mainResult.applyCode(handler, codes[i]);
			}
			switch (template.getLicenseLevel()) {
			case 3:
			case 6:
				mainResult.loaded = false;
				break;
			}
		}
		// Only the main generator resets the width budget used by appendEscaped, to 300.
		if (mainResult.slotCount > 0) {
			hasChildren = true;
			if (overrideContext == context) remainingWidth = 300;
		} else hasChildren = false;
		isSplit = mainResult.dirty;
		forceNew = mainResult.loaded;
		// prepareOutput runs before the generator becomes active.
		overrideContext.prepareOutput();
		setActiveContext(overrideContext);
	}

	/**
	 * Generators with outputType 1 or 3 hand control back to their parent; any other type clears
	 * activeContext. activeContext must be non-null when this is called.
	 */
	final void restoreContext() {
		switch (activeContext.outputType) {
		default:
			setActiveContext((AbstractGenerator)null);
			break;
		case 1:
		case 3:
			setActiveContext(activeContext.parent);
		}
	}


	/**
	 * Absolute paths are made relative to baseDir; relative paths are returned as given.
	 */
	public final String toRelativePath(String path) {
		File file;
		return (file = new File(path)).isAbsolute()
				? PathUrlUtil.relativize(getBaseDirFile(), file)
				: path;
	}

	public final String toRelativePath(File file) {
		return file.isAbsolute()
				? PathUrlUtil.relativize(getBaseDirFile(), file)
				: file.getPath();
	}

	/**
	 * The main result is the output file itself, so its relative path is StringUtil.EMPTY.
	 */
	public final String relativePathOf(ResourceTable document) {
		return document != mainResult
				? toRelativePath(document.file)
				: StringUtil.EMPTY;
	}

	public final String getAssociatedFilesDir() {
		return toRelativePath(documentContext.host.getAssociatedFilesDirectory());
	}

	/**
	 * Maps an exact upper-case image type name to its extension; any other name, including
	 * lower-case ones, yields StringUtil.EMPTY.
	 */
	private static final String imageExtension(String name) {
		String ext = StringUtil.EMPTY;
		if ("GIF".equals(name)) {
			ext = ".gif";
		} else
		if ("PNG".equals(name)) {
			ext = ".png";
		} else
		if ("WMF".equals(name)) {
			ext = ".wmf";
		} else
		if ("EMF".equals(name)) {
			ext = ".emf";
		} else
		if ("JPG".equals(name)) {
			ext = ".jpg";
		} else
		if ("SVG".equals(name)) {
			ext = ".svg";
		}
		return ext;
	}

	/**
	 * Calculates the image scale factor to fit it into the rectangle. If the rectangle
	 * is bigger, the scale factor is set to 1.0.
	 * 
	 * @param w the width
	 * @param h the height
	 * @param mw the width to fit into
	 * @param mh the height to fit into
	 * @return the scale factor
	 */
	private static final float scaleFactor(float w, float h, float mw, float mh) {
		// Non-positive sizes return 1.0, which also avoids dividing by a zero width. For w=200,
		// h=100 in a 100 by 100 box, the width step gives h=50 and w=100, the height fits, and the
		// result is 100/200 = 0.5. For w=100, h=400 in a 200 by 100 box, only the height step
		// runs, w becomes 25 and the result is 0.25.
		if (w <= 0 || h <= 0) return 1.0f;
		float fx = w;
		if (w > mw) {
			h = mw * h / w;
			w = mw;
		}
		if (h > mh) w = mh * w / h;
		return w / fx;
	}

	/**
	 * Saves element image into the stream. When bounds are given, the image is
	 * marked for compression if fitting it into them scales it below 80%.
	 * 
	 * @param out the stream to save the image into
	 * @param image the image to save
	 * @param bounds the scaling bounds
	 */
	private void writeImage(OutputStream out, Image image, Size bounds) {

		if (image == null) return;

		boolean compress = false;
		if (bounds != null) {
			int w, h;
			// A negative width means the image has not finished loading, so awaitImage blocks
			// until the size is known before width and height are read.
			if ((w = image.getWidth(null)) < 0) {
				ImageUtil.awaitImage(image);
				w = image.getWidth(null);
			}
			h = image.getHeight(null);
			// Pixel sizes are converted with activeContext.unit before they are compared with
			// bounds, so activeContext must be set whenever bounds are given.
			MeasureUnit units = activeContext.unit;
			float width = units.fromPixels(w);
			float height = units.fromPixels(h);
			float elF = scaleFactor(width, height, bounds.width, bounds.height);
			float imgF = scaleFactor(height, width, bounds.width, bounds.height);
			compress = elF / imgF < 0.8;
		}

		// The encoder is shared through documentContext, so compression and options are set on
		// every call rather than left over from an earlier one.
		documentContext.pngEncoder.setCompress(compress);
		documentContext.pngEncoder.setOptions(format.imageOptions);
		documentContext.pngEncoder.encode(image, out);
	}

	/**
	 * try-with-resources closes the file even when encoding fails; no bounds are passed, so these
	 * images are never marked for compression.
	 */
	private void writeImageFile(File file, Image image) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			writeImage(fos, image, (Size)null);
		}
	}


	/*
	 * **********  Image Resolving  **********
	 */

	@SneakyThrows
	final FileImageInfo getElementImage(GenElement reference, TemplateNode element, String storageDirectory, String fileName) {
		CachedImageEntry fcached = null;

		// Uses two caches. callCache, keyed by directory and element id, holds entries with a path
		// in that directory. ruleCache, keyed by element id alone, holds the first entry made for
		// the element. An element already written elsewhere gets an entry derived for the new
		// path, without calling its image provider again.
		if (reference.hasImageFor(activeContext)) {

			PairHashKey key = new PairHashKey(storageDirectory != null ? storageDirectory : targetDir, reference.getId());
			if ((fcached = (CachedImageEntry)documentContext.callCache.get(key)) == null) {

				String name;
				String fileExt = imageExtension(name = reference.getImageName(format.encodingName));
				// A given fileName wins; otherwise the image title is used, or "el" when the title
				// is empty.
				if (fileName == null && (fileName = reference.getImageTitle()).length() == 0)
					fileName = "el";

				String path = resolveOutputPath(fileName, fileExt, storageDirectory);

				CachedImageEntry cached;
				if ((cached = (CachedImageEntry)documentContext.ruleCache.get(reference.getId())) != null) {
					fcached = new CachedImageEntry(cached, path);
				} else {
					// no cache entry for this element exists
					String statusMsg = null;
					OutputStream fos = null;
					try {
						File file = new File(path);
						// Provider kind 0 copies the element's source file in 16 KiB chunks, and
						// creates an empty file when there is no source. Kind 1 lets the element
						// write the image itself and shows a status message while it does.
						switch (reference.hasImageProvider()) {
						case 0:
							fos = new FileOutputStream(file);
							File sourceFile;
							if ((sourceFile = reference.getImageFile()) != null) {
								final int DEFAULT_BUFFER_SIZE = 16*1024;
								try (FileInputStream fis = new FileInputStream(sourceFile)) {
									byte buf[] = new byte[DEFAULT_BUFFER_SIZE];
									int len;
									while ((len = fis.read(buf)) > 0) {
										fos.write(buf, 0, len);
									}
								}
							}
							break;
						case 1:
							// The current status text is saved here and restored after the write,
							// whether or not it succeeded.
							statusMsg = documentContext.getStatusText();
							String message = StringUtil.replaceParam("Saving %1%: ", fileExt.length() > 0
									? fileExt.substring(1).toUpperCase() : "image");
							documentContext.reportFileStatus(message, file, false);
							fos = new FileOutputStream(file);
							reference.writeImage(fos, name);
							break;
						}
						fos.close();
						fos = null;
						(fcached = new CachedImageEntry(reference, path, GomRegistrar.imageTypeByName(name)))
								.loadFromFilePath(activeContext.unit);
						++activeContext.imageCount;
					} catch (Throwable e) {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e1) {} // ignore
						}
						GeneratorException ge = new GeneratorException(
								e, e instanceof IOException ? null : e, element,
								"When generating/saving element image");
						// Errors are always rethrown. Other failures go to the handler, and a
						// false answer rethrows; otherwise a placeholder entry for the element is
						// stored.
						if (e instanceof Error) {
							throw ge;
						}
						if (!handler.getHandler().ask(ge, true)) throw ge;
						fcached = new CachedImageEntry(reference);
					}
					if (statusMsg != null) {
						documentContext.reportStatus(statusMsg, false);
					}
					// The result, placeholder included, is stored by element id, so a failed
					// element is not written again during this render.
					documentContext.ruleCache.put(reference.getId(), fcached);
				}
			}
			// Only entries with a file path are remembered for the directory.
			if (fcached.filePath != null) documentContext.callCache.put(key, fcached);
		
		}
		if (fcached != null) return fcached;
		return new FileImageInfo();
	}

	@SneakyThrows
	final StreamImageInfo getElementImageResource(GenElement reference, Size bounds, TemplateNode element) {
		// Unlike getElementImage this keeps no cache: every call resolves the image again and may
		// create new temporary files.
		StreamImageInfo info;
		
		if (reference.hasImageFor(activeContext)) {
			String statusMsg = null;
			String name;
			int kind = GomRegistrar.imageTypeByName(name = reference.getImageName(format.encodingName));
			java.io.File file = null;
			boolean temporaryFileCreated = false;
			java.io.File pngFile = null;
			FileOutputStream fos = null;
			try {
				switch (reference.hasImageProvider()) {
				case 0:
					// Provider kind 0 uses the element's own source file, which is never deleted
					// here.
					file = reference.getImageFile(); break;
				case 1:
					statusMsg = documentContext.getStatusText();

					String fileExt, title;
					String message = StringUtil.replaceParams("Generating %1%: %2% ...", (fileExt =
							imageExtension(name)).length() > 0 ? fileExt.substring(1).toUpperCase() : "image",
							(title = reference.getImageTitle()).length() > 0 ? title + fileExt : "???");

					documentContext.reportStatus(message, false);
					file = File.createTempFile("element", fileExt);
					// The flag passes ownership of the file to the StreamImageInfo, and the catch
					// block relies on it to delete only files this method created.
					temporaryFileCreated = true;
					fos = new FileOutputStream(file);
					reference.writeImage(fos, name);
					fos.close();
					fos = null;
					break;
				}

				// WMF (when configured) and SVG images are converted to PNG
				if (kind == 4 && format.convertWmf
					|| kind == 6
				) {
					pngFile = File.createTempFile("element", ".png");
					fos = new FileOutputStream(pngFile);
					writeImage(fos, ImageUtil.loadImage(file), bounds);
					fos.close();
					fos = null;
					// After conversion the original temporary file is deleted and the PNG takes
					// over as the owned file. pngFile is cleared so the catch block cannot delete
					// a file now held in file.
					if (temporaryFileCreated) file.delete();
					file = pngFile;
					temporaryFileCreated = true;
					kind = 5;
					pngFile = null;
				}

				(info = new StreamImageInfo(file, temporaryFileCreated, kind))
						.loadSource(activeContext.unit);
				++activeContext.imageCount;
			} catch (Throwable e) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {} // ignore
				}
				if (file != null && temporaryFileCreated) {
					file.delete();
				}
				if (pngFile != null) {
					pngFile.delete();
				}
				// For IOException the second argument is null and the exception is passed only as
				// the first; any other cause is passed in both.
				GeneratorException ge = new GeneratorException(
						e, e instanceof IOException ? null : e, element,
						"When generating/saving element image");
				if (e instanceof Error) {
					throw ge;
				}
				if (!handler.getHandler().ask(ge, true)) throw ge;
				info = new StreamImageInfo();
			}
			if (statusMsg != null) {
				documentContext.reportStatus(statusMsg, false);
			}
		} else {
			info = new StreamImageInfo();
		}
		return info;
	}

	/*
	 * **********  Icon Resolving  **********
	 */

	@SneakyThrows
	final FileImageInfo getElementIcon(GeneratorContext arena, String elementIcon, TemplateNode element, String storageDirectory, String fileName) {
		GenElement reference = arena.currentElement();
		Image icon;
		HashMap iconDataComplete, iconDataMap;
		// elementIcon is compared by reference, so only the interned "icon_b" literal selects the
		// big icon and any other value selects the thumbnail.
		if (elementIcon == "icon_b") {
			icon = reference.getImage();
			iconDataComplete = documentContext.imageCache;
			iconDataMap = documentContext.fileCache;
		} else {
			icon = reference.getThumbnail();
			iconDataComplete = documentContext.keyCache;
			iconDataMap = documentContext.lookupCache;
		}

		if (icon == null) {
			// no custom icon: use the standard icon of the element type
			Element2 eType;
			try {
				eType = (Element2) reference.getElementType();
			} catch (DSMException e) {
				throw new GeneratorException(e, element);
			}
			// Element types without a custom icon go through getImageByName with their stock icon
			// name, and so share its cache.
			return getImageByName((elementIcon == "icon_b" ? eType.getBigIconName() : eType.getSmallIconName()),
					element, storageDirectory, fileName);
		}

		// use the actual custom icon

		FileImageInfo iconResult;
		String iconKey;

		// When the render context gives no hash for the image, the key falls back to the render
		// context key plus the image's hashCode.
		if ((iconKey = documentContext.hashImage(icon)) == null) {
			iconKey = arena.output.renderContext.getKey() + String.valueOf(icon.hashCode());
		}
		String mapKey = (storageDirectory != null ? storageDirectory : targetDir) + iconKey;
		if ((iconResult = (FileImageInfo)iconDataMap.get(mapKey)) == null) {
			if (fileName == null)
				fileName = elementIcon + String.valueOf(iconDataMap.size() + 1);

			String path = resolveOutputPath(fileName, ".png", storageDirectory);

			FileImageInfo cached;
			if ((cached = (FileImageInfo)iconDataComplete.get(iconKey)) != null) {
				iconResult = new FileImageInfo(cached, path);
			} else {
				try {
					writeImageFile(new File(path), icon);
				} catch (Throwable e) {
					// Only an IOException can be accepted by the handler; on acceptance the path
					// becomes null and an info without a file is cached in the first map but not
					// in the per-directory map.
					if (!(e instanceof IOException)) {
						throw new GeneratorException(e, e, element, "When saving element icon");
					}
					GeneratorException ge = new GeneratorException(e, null, element,
							"When saving element icon");
					if (!handler.getHandler().ask(ge, true)) throw ge;
					path = null;
				}
				(iconResult = new FileImageInfo(path)).loadFromFilePath(activeContext.unit);
				iconDataComplete.put(iconKey, iconResult);
			}
			if (iconResult.path != null) iconDataMap.put(mapKey, iconResult);
		}
		return iconResult;
	}

	/**
	 * Icons are written to temporary PNG files of kind 5 and cached in stringRules by icon key;
	 * types without a custom icon go through getImageResourceByName.
	 */
	@SneakyThrows
	final StreamImageInfo getElementIconResource(GeneratorContext arena, String elementIcon, TemplateNode element) {
		GenElement reference = arena.currentElement();
		StreamImageInfo info = null;
		Image icon;

		if ((icon = elementIcon == "icon_b" ? reference.getImage() : reference.getThumbnail()) == null) {
			// no custom icon: use the standard icon of the element type
			Element2 eType;
			try {
				eType = (Element2) reference.getElementType();
			} catch (DSMException e) {
				throw new GeneratorException(e, element);
			}
			return getImageResourceByName((elementIcon == "icon_b" ? eType.getBigIconName() : eType.getSmallIconName()),
					element);
		}

		// use the actual custom icon

		String iconKey;
		if ((iconKey = documentContext.hashImage(icon)) == null) {
			iconKey = arena.output.renderContext.getKey() + String.valueOf(icon.hashCode());
		}

		if ((info = (StreamImageInfo)documentContext.stringRules.get(iconKey)) == null) {
			java.io.File iconFile = null;
			OutputStream fos = null;
			try {
				iconFile = File.createTempFile(elementIcon, ".png");
				fos = new FileOutputStream(iconFile);
				writeImage(fos, icon, (Size)null);
				fos.close();
				(info = new StreamImageInfo(iconFile, true, 5))
						.loadSource(activeContext.unit);
			} catch (Throwable e) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {} // ignore
				}
				if (iconFile != null) {
					iconFile.delete();
				}
				// Non-IO failures are rethrown before anything is cached, so the next call tries
				// again; an accepted IOException caches an empty info.
				if (!(e instanceof IOException)) {
					throw new GeneratorException(e, e, element, "When saving element icon");
				}
				GeneratorException ge = new GeneratorException(e, null, element,
						"When saving element icon");
				if (!handler.getHandler().ask(ge, true)) throw ge;
				info = new StreamImageInfo();
			}
			documentContext.stringRules.put(iconKey, info);
		}
		return info;
	}

	/**
	 * 
	 * @param imageName the name of the image resource
	 * @param element the template element
	 * @param storageDirectory the target directory or null for the current one
	 * @param fileName the base name of the file or null to derive it from the image name
	 * @return the image info
	 */
	@SneakyThrows
	final FileImageInfo getImageByName(String imageName, TemplateNode element, String storageDirectory, String fileName) {
		FileImageInfo info;
		if (imageName != null) imageName = imageName.trim();
		if (StringUtil.isNotEmpty(imageName)) {
			// Without a fileName one is derived from the image name: "icons/folder.small.png"
			// loses everything up to the last slash or backslash and then everything from the
			// first dot, giving "folder".
			if (fileName == null) {
				int separator;
				fileName = imageName;
				if ((separator = StringUtil.lastIndexOfAny(imageName, "/\\")) >= 0) {
					fileName = fileName.substring(separator + 1);
				}
				if ((separator = fileName.indexOf('.')) >= 0) {
					fileName = fileName.substring(0, separator);
				}
			}
	
			// The key is directory plus file name, so two image names that derive the same file
			// name in one directory share a single cached entry.
			String mapKey = (storageDirectory != null ? storageDirectory : targetDir) + fileName;
	
			if ((info = (FileImageInfo)documentContext.numberRules.get(mapKey)) == null) {
				String path = resolveOutputPath(fileName, ".png", storageDirectory); 
				Image image;
				// When the resource cache has no such image, or saving it fails with an
				// IOException the handler accepts, the entry points at the image name itself
				// instead of a written file.
				if ((image = documentContext.utils.getImage(imageName)) != null) {
					try {
						writeImageFile(new File(path), image);
						info = new FileImageInfo(path);
					} catch (Throwable e) {
						if (e instanceof IOException) {
							GeneratorException ge = new GeneratorException(e, null, element,
									"When saving image file");
							if (!handler.getHandler().ask(ge, true)) throw ge;
							info = new FileImageInfo();
							info.path = imageName;
						} else throw new GeneratorException(e, e, element, "When saving image file");
					}
				} else {
					info = new FileImageInfo();
					info.path = imageName;
				}
				info.loadFromFilePath(activeContext.unit);
				documentContext.numberRules.put(mapKey, info);
			}
		} else info = new FileImageInfo();
		return info;
	}

	@SneakyThrows
	public final StreamImageInfo getImageResourceByName(String imageName, TemplateNode element) {
		StreamImageInfo info;
		if (imageName != null) imageName = imageName.trim();
		if (imageName != null && imageName.length() > 0) {
			if ((info = (StreamImageInfo)documentContext.objectRules.get(imageName)) == null) {
				java.io.File imageFile = null; FileOutputStream fos = null;
				Image image;
				if ((image = documentContext.utils.getImage(imageName)) != null) {
					try {
						fos = new FileOutputStream(imageFile = File.createTempFile("img", ".png"));
						writeImage(fos, image, (Size)null);
						fos.close();
					} catch (Throwable e) {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e1) {} // ignore
						}
						if (imageFile != null) {
							imageFile.delete();
							imageFile = null;
						}
						if (!(e instanceof IOException)) {
							throw new GeneratorException(e, e, element, "When saving image file");
						}
						GeneratorException ge = new GeneratorException(e, null, element,
								"When saving image file");
						if (!handler.getHandler().ask(ge, true)) throw ge;
					}
				}
				(info = new StreamImageInfo(imageFile, true, 5))
						.path = imageName;
				info.loadSource(activeContext.unit);
				documentContext.objectRules.put(imageName, info);
			}
		} else info = new StreamImageInfo();
		
		return info;
	}

	/**
	 * The key joins directory, file name and the full URL text. pathRules, keyed by URL text
	 * alone, lets a URL already copied for another directory be reused through a derived entry.
	 */
	public final FileImageInfo getImageFromUrl(URL imageUrl, boolean fromUrl, String storageDirectory, String fileName) {
		FileImageInfo info = null;
		String file;
		if (StringUtil.isNotEmpty(file = imageUrl != null ? imageUrl.getFile() : null)) {
			String name = new File(file).getName();
			if (fileName == null) {
				fileName = name;
			}
			file = imageUrl.toString();
			
			String mapKey = (storageDirectory != null ? storageDirectory : targetDir) + fileName + file;
	
			if ((info = (FileImageInfo)documentContext.typeRules.get(mapKey)) == null) {
	
				// The extension follows the type recognised from the URL's last path segment, not
				// the name given in fileName.
				String path = resolveOutputPath(fileName,
						ImageFormats.extensions[GomRegistrar.imageTypeByExtension(name)], storageDirectory);
	
				FileImageInfo cached;
				if ((cached = (FileImageInfo)documentContext.pathRules.get(file)) != null) {
					cached = new FileImageInfo(cached, path);
				} else {
					cached = new FileImageInfo(path);
					try {
						File imageFile = new File(path);
						// copy only when the URL does not already point to the target file
						if (!imageUrl.equals(imageFile.toURL())) {
							InputStream fis = null;
							try {
								fis = imageUrl.openStream();
								PathUrlUtil.writeStreamToFile(fis, imageFile, true);
							} catch (IOException e) {
								// The partial file is deleted only if the stream had opened, and
								// the entry becomes empty; the path assignment below still applies
								// to it.
								if (fis != null) imageFile.delete();
								cached = new FileImageInfo();
							} finally {
								if (fis != null) {
									try {
										fis.close();
									} catch (IOException e) { // ignore
									}
									fis = null;
								}
							}
						}
					} catch (MalformedURLException e) {} // ignore
					// The recorded path then replaces the target path: the URL text when fromUrl
					// is set, otherwise the absolute local path of the URL's file part.
					cached.path = fromUrl ? file : new File(imageUrl.getFile()).getAbsolutePath();
					cached.loadFromFilePath(activeContext.unit);
					documentContext.pathRules.put(file, cached);
				}
	
				documentContext.typeRules.put(mapKey, info = cached);
			}
		}
		if (info != null) return info;
		return new FileImageInfo();
	}

	/**
	 * Returns the image resource for the given URL. WMF (when configured) and SVG images
	 * are converted to a temporary PNG file; with <code>fromUrl</code> the image is
	 * copied to a temporary file.
	 */
	public final StreamImageInfo getImageResourceFromUrl(URL url, boolean fromUrl) {

		if (url == null) {
			return new StreamImageInfo();
		}

		StreamImageInfo info;
		// Entries are keyed by the full URL text, so URLs that differ in host or query get their
		// own entries.
		if ((info = (StreamImageInfo)documentContext.arrayRules.get(url.toString())) == null) {

			// Three cases: WMF (when convertWmf is set) and SVG are decoded and written as a
			// temporary PNG of kind 5; with fromUrl the bytes are copied to a temporary file with
			// the recognised extension; otherwise the info reads the URL directly. Any failure
			// yields an empty info that is cached under the URL like a success.
			int kind;
			java.io.File imageFile = null; FileOutputStream fos = null;
			if ((kind = GomRegistrar.imageTypeByExtension(url.getFile())) == 4 && format.convertWmf
				|| kind == 6
			) {
				try {
					fos = new FileOutputStream(imageFile = File.createTempFile("img", ".png"));
					writeImage(fos, ImageUtil.loadImage(url), (Size)null);
					fos.close();
					fos = null;
					info = new StreamImageInfo(imageFile, true, 5);
				} catch (Exception e) { // ignore
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {}
						fos = null;
					}
					if (imageFile != null) imageFile.delete();
					info = new StreamImageInfo();
				}
				info.path = new File(url.getFile()).getAbsolutePath();
			} else if (fromUrl) {
				InputStream fis = null;
				try {
					imageFile = File.createTempFile("img", ImageFormats.extensions[kind]);
					PathUrlUtil.writeStreamToFile(fis = url.openStream(), imageFile, true);
					fis.close();
					info = new StreamImageInfo(imageFile, true, kind);
				} catch (Exception e) { // ignore
					
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e1) {} // ignore
					}
					if (imageFile != null) imageFile.delete();
					info = new StreamImageInfo();
				}
				info.path = url.toString();
			} else {
				(info = new StreamImageInfo(url, kind))
						.path = new File(url.getFile()).getAbsolutePath();
			}
			info.loadSource(activeContext.unit);
			documentContext.arrayRules.put(url.toString(), info);
		}
		return info;

	}

	/**
	 * Returns null rather than an empty info when there is no binary, its content type is not
	 * recognised (type 0), or the decoded image has no positive size. The whole image is decoded
	 * only to learn its width and height.
	 */
	@SneakyThrows
	final FileImageInfo getElementImageFromBinary(Binary binary, TemplateNode element, String storageDirectory,
			String fileName) {
		if (binary == null) return null;
		int iType;
		if ((iType = GomRegistrar.imageTypeForContent(binary)) == 0) return null;

		Image image;
		int imWidth = (image = ImageUtil.loadImage(binary.getBytes())).getWidth(null);
		int imHeight = image.getHeight(null);

		if (imWidth > 0 && imHeight > 0) {
			// The key separates its parts with ';', for example directory "out/", no file name and
			// hash h give "out/;;h"; the content hash lets identical bytes share a file.
			String mapKey = (storageDirectory != null ? storageDirectory : targetDir) + ';' + (fileName != null ? fileName : "") + ';' + documentContext.hashBinary(binary);

			HashMap iconDataMap;
			FileImageInfo info;
			if ((info = (FileImageInfo)(iconDataMap = documentContext.nestedRules).get(mapKey)) == null) {

				if (fileName == null) {
					fileName = "img" + String.valueOf(iconDataMap.size() + 1);
				}

				String path = resolveOutputPath(fileName,
						ImageFormats.extensions[iType], storageDirectory);
	
				try {
					// The bytes are stored in their own format without conversion. An accepted
					// IOException leaves path null, and such an info is not cached, so a later
					// call tries again.
					binary.store(path);
				} catch (Throwable e) {
					if (e instanceof IOException) {
						GeneratorException ge = new GeneratorException(e, null, element,
								"When saving image file");
						if (!handler.getHandler().ask(ge, true)) throw ge;
						path = null;
					} else throw new GeneratorException(e, e, element, "When saving image file");
				}
				(info = new FileImageInfo(path)).setSize(activeContext.unit,
						imWidth, imHeight);
				if (path != null) iconDataMap.put(mapKey, info);
			}
			return info;
		}
		return null;
	}

	/**
	 * Works in memory and caches nothing. WMF (when convertWmf is set) and SVG are re-encoded to
	 * PNG bytes without compression and reported as type 5; other types keep their original bytes.
	 */
	final StreamImageInfo getBinaryImageResource(Binary binary) {

		if (binary == null) return null;
		int iType;
		if ((iType = GomRegistrar.imageTypeForContent(binary)) == 0) return null;

		Image image;
		int imWidth = (image = ImageUtil.loadImage(binary.getBytes())).getWidth(null);
		int imHeight = image.getHeight(null);

		if (imWidth > 0 && imHeight > 0) {

			if (iType == 4 && format.convertWmf
				|| iType == 6
			) {
				documentContext.pngEncoder.setCompress(false);
				documentContext.pngEncoder.setOptions(format.imageOptions);
				binary = new Binary(documentContext.pngEncoder.toPngBytes(image));
				iType = 5;
			}

			StreamImageInfo info;
			(info = new StreamImageInfo(binary, iType))
					.setSize(activeContext.unit, imWidth, imHeight);
			return info;
		}
		return null;
	}


	/**
	 * Fixed by the first getBlankFilePath call from the targetDir of that moment, for example
	 * "blank__.html"; later changes of targetDir do not move it.
	 */
	private File blankFile = null;
	

	public final String getBlankFilePath() {
		if (blankFile == null) {
			blankFile = new File(targetDir + "blank__" + fileExtension);
		}
		return toRelativePath(blankFile.getAbsolutePath());
	}

	
	/**
	 * Does nothing unless getBlankFilePath has been called. Closing the PrintWriter also closes
	 * the underlying stream; if opening the file throws, there is nothing to close.
	 */
	final void writeBlankFile() throws FileNotFoundException {
		if (blankFile == null) return;
		PathUrlUtil.ensureParentDir(blankFile);
		PrintWriter out = null;
		try {
			FileOutputStream fos = new FileOutputStream(blankFile);
			out = new PrintWriter(fos);
			writeBlankContent(out);
		} finally {
			if (out != null) out.close();
		}
	}

	/**
	 * Empty by default, so the blank file stays empty unless a subclass writes content.
	 */
	protected void writeBlankContent(PrintWriter out) {
	}


	/**
	 * Uses the main generator's template, not the active one.
	 */
	public final Size getElementBounds() {
		DocTemplate template = context.template;
		Size b = template.getPaperDimensions();
		FloatPadding padding = template.getPageMargins();
		if (padding != null) {
			b.width -= padding.leftValue + padding.topValue;
			b.height -= padding.rightValue += padding.bottomValue;
		}
		return b;
	}

	/**
	 * Empty hooks and defaults that subclasses override to take part in output and layout; here
	 * they do nothing or return false.
	 */
	protected void onBegin() {
	}

	protected void onEnd() {
	}

	protected boolean hasSpecialLayout() { return false; }


	protected void onLayoutChanged(boolean printable) {
	}


	protected void onBeforeElement() {
	}
	protected void onAfterElement() {
	}


	protected boolean isOverflowing() { return false; }


	boolean ready = false;
	/**
	 * While delegating is set, renderElement and renderNested pass work to this delegate instead
	 * of renderContent.
	 */
	OutputDelegate delegate = null;
	boolean delegating = false;
	/**
	 * Width budget for appendEscaped, counted in characters; generateElement sets it to 300 for
	 * the main generator.
	 */
	private int remainingWidth;

	/**
	 * Inside a stock section call the section's url is used, else its label turned into a URL,
	 * else the output URL, and the result is stored on the section. Otherwise the generator's
	 * inputUrl, inputFilesPath or the output URL is used in that order and stored on the
	 * generator. A null result is stored too, so it is resolved again next time.
	 */
	public final URL getResourceUrl() {
		URL u;
		StockSection ss;
		if ((ss = activeContext.state.stockSectionCall) != null) {
			if ((u = ss.url) == null) {
				if ((u = PathUrlUtil.toUrl(ss.label)) == null) {
					u = getUrl();
				}
				ss.url = u;
			}
		} else if ((u = activeContext.inputUrl) == null) {
			if ((u = PathUrlUtil.toUrl(activeContext.inputFilesPath)) == null) {
				u = getUrl();
			}
			activeContext.inputUrl = u;
		}
		return u;
	}

	public final DefinitionRef findMatchingPart(LinkTarget[] targets) {
		// returns the first part target whose section result is the main result
		if (targets != null) {
			for (LinkTarget target : targets) {
				DefinitionRef part;
				// A type 0 target must be a DefinitionRef for this cast to work; its source is
				// compared with mainResult by identity. A null array or no match returns null.
				if (target.getType() == 0 && (part = (DefinitionRef)target).definition.source == mainResult) {
					return part;
				}
			}
		}
		return null;
	}

	final void renderElement(BaseRenderNode plugin, HyperTargetNode[] parts) throws GeneratorException {
		if (delegating) {
			delegate.render(plugin, parts);
		} else {
			renderContent(plugin, parts);
		}
		// Parts are marked visited after rendering, whichever path did the rendering.
		HyperTargetNode.markVisited(parts);
	}

	/**
	 * Without a delegate, nested rendering does nothing.
	 */
	final void renderNested(BaseRenderNode plugin, HyperTargetNode[] parts) throws GeneratorException {
		if (delegating) {
			delegate.renderNested(plugin, parts);
		}
	}

	public void renderContent(BaseRenderNode plugin, HyperTargetNode[] parts) {
	}

	// once the width budget is used up, the middle of longer texts is replaced by shade characters
	final void appendEscaped(StringBuffer buffer, String text) {
		// While the budget is not negative, text is appended whole and its length is subtracted
		// from the budget. Once the budget is negative, a text of 12 characters gets lenRemainder
		// 3 and lenEqual 4, so characters 0 to 3 are kept, three shade characters replace
		// characters 4 to 6, and characters 7 to 11 are kept, so the length stays the same. After
		// each such replacement the budget is set to 50.
		int len = text.length();
		int diff;
		if (remainingWidth < 0 && ((diff = len - 8) >= 0 || remainingWidth < diff << 2)) {
			int lenRemainder;
			// Texts shorter than 4 characters still get at least one shade character.
			if ((lenRemainder = len / 4) == 0) lenRemainder = 1;
			int lenEqual = (len - lenRemainder) / 2;
			int rightOffset = lenEqual + lenRemainder;
			buffer.append(text.substring(0, lenEqual));
			StringUtil.appendRepeated(buffer, (char)0x2591, lenRemainder);
			buffer.append(text.substring(rightOffset));
			remainingWidth = 50;
		} else {
			buffer.append(text);
			remainingWidth -= len;
		}
	}
}
