/*
 * Defines the RTF output format: its name, capability flags, user options and the factories for
 * its generator and element renderers. createPrinter registers the options; finish copies their
 * values into the package-visible fields that the RTF classes read during generation. configure
 * and onPropertyEdited keep the long-string breaking options visible only when they apply.
 * appendEscaped and escapeHidden convert Java text into RTF text escapes.
 */
package xyz.sellevia.rtf;

import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.generator.ExtendedOutputFormat;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.AbstractOutputFormat;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.LayoutVisitor;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.generator.StatefulValue;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.NamedValue;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.TypedValue;

public final class RtfGenerator extends AbstractOutputFormat implements ExtendedOutputFormat {
	/**
	 * Category names handed to addExtraNames; each matches a prefix of the option names registered
	 * below.
	 */
	private static final String[] RESOURCE_NAMES = { "rtf.styles", "rtf.text", "rtf.hypertext",
			"rtf.tables", "rtf.images", "rtf.misc" };

	/**
	 * These fields hold the option values copied in by finish; before it runs they keep their Java
	 * defaults or the initialisers shown.
	 */
	boolean includeParStyles;
	boolean includeCharStyles;
	boolean hyperlinks;
	boolean bookmarks;
	String bookmarkPrefix;
	boolean allowAutoFit = false;
	boolean neverKeepRowsTogether = false;
	boolean breakLongStrings;
	int maxNbrLength;
	float maxNbrWidth;
	boolean useOptionalBreaks;

	String attachedTemplate;

	boolean storeGraphicsInRTF;
	boolean showFailedPaths;
	boolean allowRotation;

	/**
	 * One of 0, 1 or 2, the stored values of the three rtf.misc.tuneFor choices.
	 */
	int tuneFor;

	/**
	 * Constructor for RtfGenerator.
	 * 
	 * @param context The current <code>QueryContext</code>
	 */
	public RtfGenerator(QueryContext context) {
		super(context);

		supportsStyles = true;
		sawErrors = true;
		linksEnabled = true;
		renderEmbeddedHtml = true;
		outputType = 3;
		hasHeadersFooters = true;
		// RTF measures in twips
		lengthUnit = 3;
	}

	@Override
	public final String getName() {
		return "RTF";
	}

	@Override
	public final String getDescription() {
		return "application/rtf";
	}

	@Override
	public final boolean supportsPagination() {
		return true;
	}

	@Override
	public final boolean supportsPageRefs() {
		// Depends on the bookmarks option, so the answer reflects the options only after finish
		// has run.
		return bookmarks;
	}

	@Override
	protected final PropertyTable createPrinter() {
		// Builds the option table; finish reads these values back by the same names.
		PropertyTable pt = new PropertyTable();

		StatefulValue sv = new StatefulValue("rtf.styles.include.parStyles",
				5, Property.trueDefault);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.styles.include.charStyles", 5,
				Property.trueDefault);
		pt.addEntry(sv);

		// A file-name option whose chooser filter lists .dot template files.
		sv = new StatefulValue("rtf.styles.attachedTemplate", 9);
		sv.setOption(8192, true);
		sv.setProperty(7,
				new NamedValue[] { new NamedValue("file_filter_exts", "dot"), new NamedValue("file_filter_description", "Document Templates (*.dot)") });
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.text.renderEmbeddedHTML", 5,
				Property.trueDefault);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.text.renderLineBreaks", 5);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.hypertext.hlinks", 5, Property.trueDefault);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.hypertext.bookmarks", 5, Property.trueDefault);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.hypertext.bookmarks.prefix", 1,
				new TypedValue(393216));
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.tables.allowAutoFit", 5, Property.trueDefault);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.tables.breakLongStrings", 5);
		sv.setDefaultBoolean(true);
		// onPropertyEdited reacts to this option's name, and the child indent places the three
		// breakLongStrings options under it.
		sv.setNotifiesChange(true);
		sv.setIndent(0);
		sv.setChildIndent(1);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.tables.breakLongStrings.maxNbrLength", 4);
		sv.setDefaultInt(20);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.tables.breakLongStrings.maxNbrWidth", 3, 1,
				Property.singleUnit);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.tables.breakLongStrings.useOptionalBreaks", 5);
		sv.setDefaultBoolean(true);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.tables.neverKeepRowsTogether", 5);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.images.storeGraphicsInRTF", 5,
				Property.trueDefault);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.images.showFailedPaths", 5);
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.images.allowRotation", 5, Property.trueDefault);
		sv.setOption(256, false);
		pt.addEntry(sv);

		// A choice option storing 0, 1 or 2, with a key and a display name for each value in the
		// same order.
		sv = new StatefulValue("rtf.misc.tuneFor", new int[] { 0, 1, 2 }, new String[] {
				"ms_word", "docx", "libre_office" });
		sv.setDisplayNames(new String[] { "MS Word", "DOCX conversion", "LibreOffice" });
		pt.addEntry(sv);

		sv = new StatefulValue("rtf.misc.noTimeStamp", 5);
		pt.addEntry(sv);

		pt.addExtraNames(RESOURCE_NAMES);

		return pt;
	}

	@Override
	protected final void finish() {
		// Must run before generation, since the RTF writer classes read these fields rather than
		// the option table.
		includeParStyles = printer.getBoolean("rtf.styles.include.parStyles");
		includeCharStyles = printer.getBoolean("rtf.styles.include.charStyles");
		renderEmbeddedHtml = printer.getBoolean("rtf.text.renderEmbeddedHTML");
		renderLineBreaks = printer.getBoolean("rtf.text.renderLineBreaks");
		hyperlinks = printer.getBoolean("rtf.hypertext.hlinks");
		bookmarks = printer.getBoolean("rtf.hypertext.bookmarks");

		// keep only letters, digits and '_'; the prefix must start with a letter
		String rawPrefix = printer.getString("rtf.hypertext.bookmarks.prefix");
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = rawPrefix.length(); i < len; i++) {
			char c = rawPrefix.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_')
				sb.append(c);
		}
		if (sb.length() == 0 || !Character.isLetter(sb.charAt(0)))
			sb.insert(0, 'b');
		bookmarkPrefix = sb.toString();

		allowAutoFit = printer.getBoolean("rtf.tables.allowAutoFit");
		neverKeepRowsTogether = printer.getBoolean("rtf.tables.neverKeepRowsTogether");
		breakLongStrings = printer.getBoolean("rtf.tables.breakLongStrings");
		maxNbrLength = printer.getInt("rtf.tables.breakLongStrings.maxNbrLength");
		Object width = printer.getValue("rtf.tables.breakLongStrings.maxNbrWidth");
		// Any non-Number value, such as an unset one, is treated as width 0.
		maxNbrWidth = (width instanceof Number) ? ((Number)width).floatValue() : 0;
		useOptionalBreaks = printer.getBoolean("rtf.tables.breakLongStrings.useOptionalBreaks");
		// An empty path becomes null, so RtfDocument's null check leaves out the template group.
		attachedTemplate = StringUtil
				.emptyToNull(printer.getString("rtf.styles.attachedTemplate"));

		storeGraphicsInRTF = printer.getBoolean("rtf.images.storeGraphicsInRTF");
		showFailedPaths = printer.getBoolean("rtf.images.showFailedPaths");
		encodingName = printer.getString("rtf.images.elementImageFormat");
		allowRotation = printer.getBoolean("rtf.images.allowRotation");

		tuneFor = printer.getInt("rtf.misc.tuneFor");
		noTimeStamp = printer.getBoolean("rtf.misc.noTimeStamp");
	}

	/**
	 * breakLongStrings is shown only when allowAutoFit is on; its three sub-options only when both
	 * are on. For example, with allowAutoFit off all four rows are hidden whatever
	 * breakLongStrings holds. Each row is refreshed after its visibility changes.
	 */
	private static void syncBreakOptions(PropertyInspector pi) {
		boolean allow = pi.getBooleanByName("rtf.tables.allowAutoFit");
		PropertyItem row = pi.findRowByName("rtf.tables.breakLongStrings");

		row.setVisible(allow);
		row.fireUpdate();

		boolean breaklong = allow && row.getBoolean();
		row = pi.findRowByName("rtf.tables.breakLongStrings.maxNbrLength");
		row.setVisible(breaklong);
		row.fireUpdate();

		row = pi.findRowByName("rtf.tables.breakLongStrings.maxNbrWidth");
		row.setVisible(breaklong);
		row.fireUpdate();

		row = pi.findRowByName("rtf.tables.breakLongStrings.useOptionalBreaks");
		row.setVisible(breaklong);
		row.fireUpdate();
	}

	@Override
	protected final void configure(PropertyInspector pi) {
		// Sets the initial visibility when the inspector is set up.
		syncBreakOptions(pi);
	}

	@Override
	public final void onPropertyEdited(PropertyEvent pe) {
		String name = pe.getPropertyName();

		// Only edits to the two options that govern visibility trigger a resync.
		if (name != "rtf.tables.allowAutoFit" && name != "rtf.tables.breakLongStrings")
			return;

		syncBreakOptions(pe.getModel());
	}

	@Override
	public final Generator createGenerator() {
		// A stand-alone generator gets no render context and character set 0.
		return new RtfDocument(null, this, 0);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractOutputFormat#createWriter(xyz.sellevia.generator.RenderContext, int)
	 */
	@Override
	protected final AbstractGenerator newSheet(RenderContext state, int charset) {
		return new RtfDocument(state, this, charset);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractOutputFormat#createContainerNode()
	 */
	@Override
	protected final ContainerNode createContainerNode() {
		return new LayoutElement(this);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractOutputFormat#createElementRenderer()
	 */
	@Override
	protected final ElementRenderer createElementRenderer() {
		return new ImageElement(this);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractOutputFormat#createLayoutVisitor()
	 */
	@Override
	protected final LayoutVisitor createLayoutVisitor() {
		return new TableElement(this);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractOutputFormat#createBlockGenerator()
	 */
	@Override
	protected final AbstractBlockGenerator createBlockGenerator() {
		return new ParagraphElement(this);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractOutputFormat#createSplitElementRenderer()
	 */
	@Override
	protected final ElementRenderer createSplitElementRenderer() {
		return new EscapedTextWriter(this);
	}

	static void appendEscaped(StringBuffer sb, char c, boolean padding) {
		switch (c) {
		case '\\':
			sb.append("\\\\");
			break;
		case '{':
			sb.append("\\{");
			break;
		case '}':
			sb.append("\\}");
			break;
		case '\u00a0':
			sb.append("\\~");
			break;
		default:
			if (c < 128) {
				if (padding)
					sb.append(' ');
				sb.append(c);
			} else
				sb.append("\\u").append(Integer.toString((short) c)).append('?');
		}
	}

	/**
	 * Escapes the given text for RTF; a character following ESC (0x1b) is
	 * copied unchanged.
	 */
	static String escapeHidden(String s) {
		StringBuffer out = new StringBuffer();

		// The ESC character itself is never output, and an ESC at the very end produces nothing.
		// For example, "a", ESC, "{" yields "a{" with the brace left unescaped.
		boolean pad = false;
		for (int i = 0, len = s.length(); i < len; i++) {
			char c = s.charAt(i);

			if (pad) {
				out.append(c);
				pad = false;
				continue;
			} else if (c == 27) {
				pad = true;
				continue;
			}

			appendEscaped(out, c, false);
		}

		return out.toString();
	}
}
