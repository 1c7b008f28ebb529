/*
 * Defines the HTML output format: it declares the user-editable options, reads them into fields
 * before a run, and builds the documents and helpers that write HTML. createPrinter registers the
 * options, configure and onPropertyEdited keep inspector rows visible or editable in line with the
 * options they depend on, and finish turns chosen values into flags and markup strings such as the
 * doctype and meta tag. createGenerator then loads pattern files, parses an optional custom CSS
 * rule file into frameSpecs and returns the main document. newSheet and the create methods supply
 * further documents, blocks, lists, tables and images, while escape and the static helpers build
 * the markup strings writers emit.
 */
package xyz.sellevia.style;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.generator.ExtendedOutputFormat;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.AbstractOutputFormat;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.LayoutVisitor;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.generator.StatefulValue;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.Tokenizer;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.NamedValue;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;

public final class HtmlGenerator
	extends AbstractOutputFormat
	implements ExtendedOutputFormat
{
	/**
	 * Declares the capabilities of this format; the option fields below keep their defaults until
	 * finish reads the property table.
	 */
	public HtmlGenerator(QueryContext context)
	{
		super(context);

		this.linksEnabled = true;
		this.paginatedOutput = true;
		this.framesSupported = true;
		this.depth = 0;
		this.encodingName = "GIF";
	}
	
	@Override
	protected final void reset()
	{
		super.reset();

		// Cleared along with the inherited state so named rules from a previous custom rule file
		// do not carry over.
		frameSpecs.clear();
	}

	@Override
	public final String getName()
	{
		return "HTML";
	}
	
	@Override
	public final String getDescription()
	{
		return "text/html";
	}
	
	/**
	 * Group names of the options, registered with the table besides the individual keys.
	 */
	private final static String[] optionKeys =
	{
		"html.output",
		"html.output.css",
		"html.text"
	};

	/**
	 * Property keys of the base font size, indexed like StyleConstants.unitCodes; index 0 has no
	 * key, and applyUnitsOption skips it.
	 */
	private final static String[] baseFontSizeKeys =
	{
		null,
		"html.output.css.units.baseFontSize.pixels",
		"html.output.css.units.baseFontSize.points"
	};

	boolean addCharset = false;
	boolean addMarkOfTheWeb = false;
	private String documentPatternFile = null;

	/**
	 * Whether styles go to a separate CSS file; HtmlDocWriter reads it to decide whether child
	 * documents build on their parent's style frame.
	 */
	boolean cssFile = true;
	private String cssFilePattern = null;
	/**
	 * Value of html.output.css.namedRules: 0 none, 1 all, 2 selected.
	 */
	int namedRulesMode;
	boolean namedRulesDescriptions = false;
	private String customRuleFile = null;
	/**
	 * Read by HtmlDocWriter: together with a CSS file it gives child documents a derived style
	 * frame instead of the parent's own.
	 */
	boolean anonymRules = false;

	/**
	 * Code from StyleConstants.unitCodes; when it is 0, finish leaves baseFontSize unchanged.
	 */
	int unitsMode;
	/**
	 * Base font size read from the pixels or points key that matches unitsMode.
	 */
	Number baseFontSize;

	/**
	 * Declares every option with its type, choices and defaults; finish and the apply methods read
	 * values back by the same keys, so a key renamed here must be renamed there.
	 */
	@Override
	protected final PropertyTable createPrinter()
	{
		PropertyTable printTable = new PropertyTable();

		StatefulValue markupLanguage = 
			new StatefulValue("html.output.markup", new int[] { 0, 1 }, new String[] { "html401", "xhtml1" });
		markupLanguage.setDisplayNames(new String[] { "HTML 4.01", "XHTML 1.0" });
		printTable.addEntry(markupLanguage);

		StatefulValue encoding = new StatefulValue("html.output.encoding", 1);
		encoding.setProperty(5, getSupportedEncodings());
		encoding.setDefaultValue((Object) "UTF-8");
		printTable.addEntry(encoding);

		printTable.addEntry(new StatefulValue("html.output.addCharset", 5, Property.trueDefault));

		printTable.addEntry(new StatefulValue("html.output.addMarkOfTheWeb", 5));

		StatefulValue noTimeStamp = new StatefulValue("html.output.noTimeStamp", 5);
		noTimeStamp.setState(1);
		printTable.addEntry(noTimeStamp);

		StatefulValue documentPattern = new StatefulValue(
			"html.output.documentPatternFile", 9);
		documentPattern.setOption(8192, true);
		documentPattern.setProperty(7, new NamedValue[]
		{
			new NamedValue("file_filter_exts", "html;htm"), 
			new NamedValue("file_filter_description", "HTML Files (*.htm;*.html)")
		});
		printTable.addEntry(documentPattern);

		StatefulValue cssFile = new StatefulValue("html.output.css.file", 5);
		cssFile.setDefaultBoolean(true);
		cssFile.setDefaultFlag(true);
		cssFile.setSubtype(0);
		printTable.addEntry(cssFile);

		// The same file filter serves the CSS pattern file and the custom rule file.
		NamedValue[] cssPattern = new NamedValue[]
		{
			new NamedValue("file_filter_exts", "css"),
			new NamedValue("file_filter_description", "Style Sheet Files (*.css)")
		};

		StatefulValue cssFilePattern = new StatefulValue("html.output.css.file.pattern", 9);
		cssFilePattern.setOption(8192, true);
		cssFilePattern.setProperty(7, cssPattern);
		printTable.addEntry(cssFilePattern);

		printTable.addEntry(new StatefulValue("html.output.css.file.anonymRules", 5, Property.trueDefault));

		StatefulValue namedRules = new StatefulValue("html.output.css.namedRules", 
			new int[] { 0, 1, 2 }, new String[] { "none", "all", "selected" });
		namedRules.setDisplayNames(new String[] { "none", "all", "selected only" });
		namedRules.setDefaultFlag(true);
		namedRules.setSubtype(0);
		namedRules.setState(1);
		printTable.addEntry(namedRules);

		printTable.addEntry(new StatefulValue("html.output.css.namedRules.descriptions", 5));

		StatefulValue customRuleFile = new StatefulValue("html.output.css.namedRules.customRuleFile", 9);
		customRuleFile.setOption(8192, true);
		customRuleFile.setProperty(7, cssPattern);
		printTable.addEntry(customRuleFile);

		StatefulValue units = new StatefulValue("html.output.css.units", 
			StyleConstants.unitCodes, StyleConstants.unitNames);
		units.setDefaultFlag(true);
		units.setDisplayMode(1);
		units.setSubtype(0);
		printTable.addEntry(units);

		StatefulValue pixels = new StatefulValue("html.output.css.units.baseFontSize.pixels", 
			4, 1);
		pixels.setUnit(3);
		pixels.setOption(2097152, true);
		pixels.setDefaultInt(16);
		printTable.addEntry(pixels);

		StatefulValue points = new StatefulValue("html.output.css.units.baseFontSize.points",
			3, 1);
		points.setUnit(2);
		points.setOption(2097152, true);
		points.setDefaultInt(12);
		printTable.addEntry(points);

		StatefulValue renderEmbeddedHTML = new StatefulValue("html.text.renderEmbeddedHTML", 5, Property.trueDefault);
		renderEmbeddedHTML.setDefaultFlag(true);
		renderEmbeddedHTML.setSubtype(0);
		printTable.addEntry(renderEmbeddedHTML);

		printTable.addEntry(new StatefulValue("html.text.renderEmbeddedHTML.fixMarkup", 5));

		printTable.addEntry(new StatefulValue("html.text.renderLineBreaks", 5));

		printTable.addExtraNames(optionKeys);

		return printTable;
	}
	
	/**
	 * Copies option values into fields; createGenerator and HtmlDocWriter read the fields set
	 * here, so this must run before them.
	 */
	@Override
	protected final void finish()
	{
		markup = printer.getInt("html.output.markup");

		setEncoding(printer.getString("html.output.encoding"));

		addCharset = printer.getBoolean("html.output.addCharset");
		addMarkOfTheWeb = printer.getBoolean("html.output.addMarkOfTheWeb");
		noTimeStamp = printer.getBoolean("html.output.noTimeStamp");

		documentPatternFile = StringUtil.normalize(printer.getString("html.output.documentPatternFile"));

		cssFile = printer.getBoolean("html.output.css.file");
		
		if (cssFile)
		{
			cssFilePattern = StringUtil.normalize(printer.getString("html.output.css.file.pattern"));
			// The field holds the opposite of the property: with the property off, anonymRules is
			// true and child documents get derived frames.
			anonymRules = !printer.getBoolean("html.output.css.file.anonymRules"); 
			sawErrors = anonymRules;
		}
		else
		{
			// Without a CSS file anonymRules is true, though HtmlDocWriter then gives each
			// document its own root frame anyway.
			anonymRules = true; 
			sawErrors = true;
		}

		namedRulesMode = printer.getInt("html.output.css.namedRules");

		// With named rules set to none, descriptions and the custom rule file are dropped, so
		// createGenerator reads no rule file.
		if (namedRulesMode != 0)
		{
			namedRulesDescriptions = printer.getBoolean("html.output.css.namedRules.descriptions");
			customRuleFile = StringUtil.normalize(printer.getString("html.output.css.namedRules.customRuleFile"));
		}
		else
		{
			namedRulesDescriptions = false;
			customRuleFile = null;
		}

		unitsMode = printer.getInt("html.output.css.units");

		if (unitsMode != 0)
		{
			// unitsMode is mapped to its position in unitCodes, which selects the matching key in
			// baseFontSizeKeys (1 pixels, 2 points).
			int unit = MathUtil.indexOf(StyleConstants.unitCodes, unitsMode);
			baseFontSize = (Number)printer.getValue(baseFontSizeKeys[unit]) ;
		}

		renderEmbeddedHtml = printer.getBoolean("html.text.renderEmbeddedHTML");

		if (renderEmbeddedHtml)
		{
			Property renderFixMarkup = printer.getEntry("html.text.renderEmbeddedHTML.fixMarkup");
			// fixing markup is on by default for XHTML
			renderFixMarkup.setDefaultBoolean(markup == 1);
			// Setting the default before reading means an unset value follows the markup: XHTML
			// fixes markup, HTML 4.01 does not.
			fixMarkupFlag = MathUtil.toBoolean(renderFixMarkup.getValueOrDefault());
		}
		
		renderLineBreaks = printer.getBoolean("html.text.renderLineBreaks");
			
		// XHTML (markup 1) always adds the charset and an XML declaration naming the chosen
		// encoding; any other value gives HTML 4.01 markup.
		switch (markup)
		{
		case 1: // XHTML 1.0
			this.xhtml = true;
			addCharset = true;
			this.xmlDeclaration = StringUtil.format(
				"<?xml version=\"1.0\" encoding=\"%1%\"?>", 
				getEncodingName());
			this.doctype = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
			this.framesetDoctype = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Frameset//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd\">";
			this.htmlTag = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
			this.emptyTagEnd = "/>";
			this.lineBreakTag = "<br/>";
			break;
		default:
			this.xhtml = false;
			this.doctype = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
			this.framesetDoctype = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/html4/frameset.dtd\">";
			this.htmlTag = "<html>";
			this.emptyTagEnd = ">";
			this.lineBreakTag = "<br>";
			break;
		}
		// Example: encoding name UTF-8 with XHTML gives <meta http-equiv="Content-Type"
		// content="text/html; charset=UTF-8"/>, while HTML 4.01 ends the tag with > instead.
		this.metaTag = StringUtil.formatPair(
			"<meta http-equiv=\"Content-Type\" " +
			"content=\"text/html; charset=%1%\"%2%", 
			getEncodingName(), emptyTagEnd);
	}
	
	/**
	 * For XHTML the charset row is set to show its default with no value of its own, since finish
	 * forces addCharset on, and the fix-markup default becomes true as in finish; for HTML 4.01
	 * both are turned back.
	 */
	private static void applyMarkupOption(PropertyInspector p)
	{
		boolean xhtml = p.getIntByName("html.output.markup") == 1;
		
		if (xhtml)
		{
			PropertyItem charset = p.findRowByName("html.output.addCharset");
			charset.setShowDefault(true);
			charset.setNoValue(true);
			charset.fireUpdate();

			PropertyItem fixMarkup = p.findRowByName("html.text.renderEmbeddedHTML.fixMarkup");
			((StatefulValue)fixMarkup.getAttribute()).setDefaultBoolean(true);
			fixMarkup.fireUpdate();
		}
		else // not XHTML
		{
			PropertyItem charset = p.findRowByName("html.output.addCharset");
			charset.setNoValue(false);
			charset.fireUpdate();

			PropertyItem fixMarkup = p.findRowByName("html.text.renderEmbeddedHTML.fixMarkup");
			((StatefulValue)fixMarkup.getAttribute()).setDefaultBoolean(false);
			fixMarkup.fireUpdate();
		}
	}

	/**
	 * Shows the pattern file and anonymous-rules rows only while a CSS file is generated, as
	 * finish reads them only then.
	 */
	private static void applyCssFileOption(PropertyInspector p)
	{
		boolean generateCssFile = p.getBooleanByName("html.output.css.file");
		
		PropertyItem cssPattern = p.findRowByName("html.output.css.file.pattern");
		cssPattern.setVisible(generateCssFile);
		cssPattern.fireUpdate();

		PropertyItem anonymRules = p.findRowByName("html.output.css.file.anonymRules");
		anonymRules.setVisible(generateCssFile);
		anonymRules.fireUpdate();
	}

	/**
	 * Shows the description and custom rule file rows only when named rules are not none, as
	 * finish reads them only then.
	 */
	private static void applyNamedRulesOption(PropertyInspector p)
	{
		boolean namedRulesEnabled = p.getIntByName("html.output.css.namedRules") != 0;

		PropertyItem namedRulesDescriptions = p.findRowByName("html.output.css.namedRules.descriptions");
		namedRulesDescriptions.setVisible(namedRulesEnabled);
		namedRulesDescriptions.fireUpdate();
			
		PropertyItem customRuleFile = p.findRowByName("html.output.css.namedRules.customRuleFile");
		customRuleFile.setVisible(namedRulesEnabled);
		customRuleFile.fireUpdate();
	}

	private static void applyUnitsOption(PropertyInspector p)
	{
		int units = p.getIntByName("html.output.css.units");

		// Visits indices 2 and 1, skipping index 0, which has no key; only the row whose unit code
		// equals the selected units stays editable, so choosing unitCodes[1] enables pixels and
		// locks points.
		for (int i = 3; --i > 0; )
		{
			PropertyItem font = p.findRowByName(baseFontSizeKeys[i]);
			font.setEditable(StyleConstants.unitCodes[i] == units);
		}
		p.refresh();
	}

	/**
	 * The fix-markup row is shown only while embedded HTML is rendered, as finish reads it only
	 * then.
	 */
	private static void applyFixMarkupOption(PropertyInspector p)
	{
		PropertyItem fixMarkup = p.findRowByName("html.text.renderEmbeddedHTML.fixMarkup");
		fixMarkup.setVisible(p.getBooleanByName("html.text.renderEmbeddedHTML"));
		fixMarkup.fireUpdate();
	}

	/**
	 * Applies every dependency rule once so the inspector starts in a state that matches the
	 * current values.
	 */
	@Override
	protected final void configure(PropertyInspector p)
	{
		applyMarkupOption(p);
		applyCssFileOption(p);
		applyNamedRulesOption(p);
		applyUnitsOption(p);
		applyFixMarkupOption(p);
	}
	
	/**
	 * Re-applies only the rule tied to the edited property; edits to other properties change
	 * nothing here.
	 */
	@Override
	public final void onPropertyEdited(PropertyEvent event)
	{
		String propertyName = event.getPropertyName();

		if (propertyName == "html.output.markup")
		{
			applyMarkupOption(event.getModel());
		}
		else if (propertyName == "html.output.css.file")
		{
			applyCssFileOption(event.getModel());
		}
		else if (propertyName == "html.output.css.namedRules")
		{
			applyNamedRulesOption(event.getModel());
		}
		else if (propertyName == "html.output.css.units")
		{
			applyUnitsOption(event.getModel());
		}
		else if (propertyName == "html.text.renderEmbeddedHTML")
		{
			applyFixMarkupOption(event.getModel());
		}
	}

	/**
	 * Pattern sets for documents and style sheets, loaded or reset by each createGenerator call.
	 */
	TemplateFile documentPatterns = new TemplateFile(0);
	TemplateFile cssPatterns = new TemplateFile(1);

	/**
	 * Must run after finish. Loads the document and CSS pattern files when given, reads the custom
	 * rule file and parses it into frameSpecs, then creates the main document; an IOException from
	 * reading propagates after the stream is closed.
	 */
	@Override
	public final Generator createGenerator() throws IOException
	{
		// load selected document patterns
		if (documentPatternFile != null)
		{
			documentPatterns.load(documentPatternFile);
		}
		else
		{
			documentPatterns.reset();
		}
		
		// load selected style sheet patterns
		if (cssFile && cssFilePattern != null)
		{
			cssPatterns.load(cssFilePattern);
		}
		else
		{
			cssPatterns.reset();
		}

		// Cleared here as well, so a run without a custom rule file ends with no named rules.
		frameSpecs.clear();

		String cssRuleSource = null;

		if (customRuleFile != null)
		{
			InputStream stream = null;

			try
			{
				cssRuleSource = PathUrlUtil.readText(
						stream = new FileInputStream(customRuleFile));
			}
			finally
			{
				if (stream != null)
				{
					// A failure to close is ignored, so it cannot replace an exception thrown by
					// the read.
					try { stream.close(); } catch (IOException ex) {};
				}
			}
		}

		// Parses rule blocks of the form names { body }: each simple selector listed before a
		// brace is mapped to a RuleBody of the text inside the braces. State 0 collects names;
		// state 1 marks a selector that is not a single word, which is dropped at the next comma
		// or brace.
		if (cssRuleSource != null)
		{
			// customRules --> frameSpecs
			Tokenizer tokenizer = new Tokenizer();
			// Word characters include '.', ':', '_' and '-', so .note or a:hover is one word.
			tokenizer.reset();
			tokenizer.addRange('a', 'z');
			tokenizer.addRange('A', 'Z');
			tokenizer.addRange('0', '9');
			tokenizer.addChar('_');
			tokenizer.addChar('-');
			tokenizer.addChar('.');
			tokenizer.addChar(':');
			tokenizer.enableComments(true);
			tokenizer.setSource(cssRuleSource);
			
			List preamble = new ArrayList();
			
			String section = null;
			
			int state = 0;

			// -1 marks the end of the source
			while (tokenizer.nextToken() != -1)
			{
				switch (tokenizer.tokenType)
				{
					case -3: // word token
						
						// A second word before a comma or brace, as in div p, makes the selector
						// compound, so it is dropped.
						if (state == 0)
						{
							if (section != null)
							{
								state = 1;
								section = null;
								continue;
							}
							section = tokenizer.tokenText;
						}
						continue; 

					case ',':
					case '{':

						// Example: div p, h1 { color: red } maps only h1, since div p was dropped
						// at the comma.
						if (state != 0)
						{
							state = 0;
						}
						else if (section != null)
						{
							preamble.add(section);
							section = null;
						}

						if (tokenizer.tokenType != '{')
							continue;
						
						Namespace startSpan = tokenizer.getTokenSpan().start; 
						Namespace endSpan = null;
						
						// Skips to the closing brace without counting nested braces, so the first
						// '}' ends the body.
						while (tokenizer.nextToken() != -1)
						{
							if (tokenizer.tokenType == '}')
							{
								endSpan = tokenizer.getTokenSpan().end; 
								break;
							}
						}
						
						// A block with no simple selector before it is consumed but stored under
						// no name.
						if (preamble.isEmpty())
							continue;
						
						if (endSpan != null)
						{
							// Body text runs from just after the '{' offset up to the end offset
							// of the closing brace's span.
							String body = cssRuleSource.substring(
									startSpan.offset+1, endSpan.offset);
							
							RuleBody spec = new RuleBody(body);
							
							for (Iterator i = preamble.iterator(); i.hasNext(); )
							{
								String name = (String)i.next();
								// Names of one block share the same RuleBody; a later block with
								// the same name replaces the earlier entry.
								frameSpecs.put(name, spec);
							}
						}
						
						preamble.clear();
						continue;
					default:
						// Any other token, such as '>' or '+', makes the current selector
						// unusable.
						state = 1;
						section = null;
						continue;
					
				}
			}
		}
		
		// The main document has no render context and mode 0; newSheet creates further documents
		// with a context and mode.
		return new HtmlDocument(null, this, 0);
	}
	
	@Override
	protected final AbstractGenerator newSheet(RenderContext context, int mode)
	{
		return new HtmlDocument(context, this, mode);
	}

	@Override
	protected final ContainerNode createContainerNode()
	{
		return new BlockElement(this);
	}

	@Override
	protected final ElementRenderer createElementRenderer()
	{
		return new ImageHandler(this);
	}

	@Override
	protected final LayoutVisitor createLayoutVisitor()
	{
		return new TableHandler(this);
	}

	@Override
	protected final AbstractBlockGenerator createBlockGenerator()
	{
		return new ListElement(this);
	}

	@Override
	protected final ElementRenderer createSplitElementRenderer()
	{
		return new ImageHandler(this);
	}

	HashMap frameSpecs = new HashMap();
	
	private int markup; 
	
	boolean xhtml = false;
	
	String xmlDeclaration;
	
	String doctype; 
	
	String framesetDoctype; 
	
	String htmlTag; 
	
	String metaTag; 
	
	String emptyTagEnd;

	String lineBreakTag;

	@Override
	public final boolean isStreaming()
	{
		return xhtml;
	}

	/**
	 * Wraps the body of each script element in a CDATA section commented with //, so XHTML parsers
	 * keep it as text; for example <script>x()</script> becomes <script>, a line break,
	 * //<![CDATA[x()//]]>, a line break and </script>.
	 */
	static String wrapScripts(String content)
	{
		int markStart;
		
		if ((markStart = content.indexOf("<script")) >= 0)
		{
			StringBuffer fixed = new StringBuffer();
			
			// wrap scripts in a CDATA block
			int p = 0, q, r, k;
			
			while (markStart >= 0 && 
				(q = content.indexOf('>', markStart+7)) >= 0)
			{
				k = q+1;
				
				// A script without a closing tag ends the loop and the rest is copied unchanged;
				// with no complete script at all, content is returned as it was.
				if ((r = content.indexOf("</script>", k)) < 0)
					break;
				
				fixed.append(content.substring(p, k)).append('\n');
				fixed.append("//<![CDATA[").append(content.substring(k, r));
				fixed.append("//]]>").append('\n');
				fixed.append("</script>");
				
				p = r+9;
				markStart = content.indexOf("<script", p);
			}
			if (p > 0)
				content = fixed.append(content.substring(p)).toString();
		}
		return content;
	}
	
	/**
	 * Escapes s by the flag bits in code; for example 13 (1+4+8) escapes markup and turns line
	 * breaks into &#13; but leaves spaces, while 0 changes only no-break spaces and characters the
	 * encoding cannot hold.
	 */
	final String escape(final String s, final int code)
	{
		// bit 1: markup characters, bit 2: spaces, bit 4: line breaks,
		// bit 8: line breaks as "&#13;" instead of the break tag
		final boolean quotes = 
			(code & 1) != 0;
		final boolean spaces = 
			(code & 2) != 0;
		boolean breaks =
			(code & 4) != 0;
		String lineBreak =
			(code & 8) != 0 ? "&#13;" : lineBreakTag;
		
		StringBuffer buffer = new StringBuffer();
		int i, k, c, end = s.length();

		for (i = 0; i < end; i += k)
		{
			k = 1;
			switch (c = s.charAt(i))
			{
				case '<':
					if (quotes)
					{
						buffer.append("&lt;");
						break;
					}
					buffer.append((char)c);
					break;
				case '>':
					if (quotes)
					{
						buffer.append("&gt;");
						break;
					}
					buffer.append((char)c);
					break;
				case '&':
					if (quotes)
					{
						buffer.append("&amp;");
						break;
					}
					buffer.append((char)c);
					break;
				case '"':
					if (quotes)
					{
						buffer.append("&quot;");
						break;
					}
					buffer.append((char)c);
					break;
				case ' ':
					if (spaces)
					{
						buffer.append("&nbsp;");
						break;
					}
					buffer.append((char)c);
					break;
				// A no-break space (160) always becomes "&nbsp;", whatever the flags.
				case (char)160:
					buffer.append("&nbsp;");
					break;
				case '\r':
					if (!breaks)
					{
						buffer.append((char)c);
						break;
					}
		            // A CR LF pair counts as one break: k becomes 2 so the loop steps over both
		            // characters.
		            if (i+1 < end && s.charAt(i+1) == '\n')
		            {
		            	k++;
		            }
					buffer.append(lineBreak);
					break;
		        case '\n': 
					if (!breaks)
					{
						buffer.append((char)c);
						break;
					}
					buffer.append(lineBreak);
		            break;	
				default:
					// Non-ASCII characters that canEncode rejects become numeric references of their
					// code points. For example, 'é' becomes "&#233;"; a surrogate pair is one character.
					k = Character.charCount(c = s.codePointAt(i));
					if (c < 128 || canEncode(s.substring(i, i + k)))
					{
						buffer.append(s, i, i + k);
						break;
					}
					buffer.append("&#")
						.append(Integer.toString(c))
						.append(';');
			}
		}
		return buffer.toString();
	}

	/**
	 * These helpers insert their arguments into markup as given, without escaping.
	 */
	static void appendClassAttribute(StringBuffer buffer, String ruleName)
	{
		buffer.append(" class=\"").append(ruleName).append('"');
	}
	
	static String divOpen(String className)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div class=\"").append(className).append("\">");
		return buffer.toString();
	}

	static String linkOpen(String attributes)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<a ").append(attributes).append('>');
		return buffer.toString();
	}

	/**
	 * The class attribute is left out when className is null or empty.
	 */
	static String linkOpenWithClass(String attributes, String className)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<a ").append(attributes);
		if (className != null && className.length() > 0)
			appendClassAttribute(buffer, className);
		buffer.append('>');
		return buffer.toString();
	}

	/**
	 * HtmlDocWriter uses this for the header comment and cssComment for the footer.
	 */
	static String htmlComment(String text)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<!-- ").append(text).append(" -->");
		return buffer.toString();
	}

	static String cssComment(String text)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("/* ").append(text).append(" */");
		return buffer.toString();
	}
}
