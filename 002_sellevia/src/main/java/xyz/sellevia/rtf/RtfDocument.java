/*
 * Produces the RTF output for a top-level document and for nested ones, on top of the shared
 * generation flow in AbstractGenerator. afterWrite emits the opening group, the font, colour and
 * style tables, the list table, the info group and the page setup. Page header and footer are
 * rendered into strings kept in a SectionProps, which is installed on the writer as its
 * footerHandler. A nested document builds a new SectionProps from its parent's and restores the
 * parent's after running. The writer's suppressed flag marks header and footer rendering, so that
 * rendering does not open yet another section.
 */
package xyz.sellevia.rtf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.DataControl;
import xyz.sellevia.element.FormattedElement;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.util.StringUtil;

public final class RtfDocument extends AbstractGenerator {
	private RtfWriter model;

	/**
	 * Header and footer strings of the section in force; set in generateIncluded for the top level
	 * and in runWithRules for nested documents.
	 */
	private SectionProps headerFooter;

	/**
	 * Constructor for RtfDocument.
	 * 
	 * @param eGen RenderContext
	 * @param format The output format configuration
	 * @param charset The character set number
	 */
	RtfDocument(RenderContext eGen, RtfGenerator format, int charset) {
		super(eGen, format, charset);
	}

	@Override
	protected final void setWriter(ImageWriter m) {
		super.setWriter(m);
		this.model = (RtfWriter) m;
	}

	@Override
	protected final void afterWrite() throws GeneratorException {
		state.writeRaw("{\\rtf1\\ansi\\deflang1033\\deff0");

		// Style definitions are built here but written later, inside the stylesheet group that
		// follows the font and colour tables.
		List styles = new ArrayList();
		for (Iterator it = model.collectStyles().iterator(); it.hasNext();) {
			RtfStyle tas = (RtfStyle) it.next();

			// 0: character style, 1: paragraph style
			switch (tas.getStyleType()) {
			// Character styles are kept only when that option is on; paragraph styles are also
			// kept when flagged always-included; any other type is skipped.
			case 0:
				if (model.config.includeCharStyles)
					styles.add(model.writeStyleDefinition(tas));

				break;

			case 1:
				if (model.config.includeParStyles || tas.isAlwaysIncluded())
					styles.add(model.writeStyleDefinition(tas));

				break;
			}
		}

		model.fontTable.writeFontTable(state);

		model.colorTable.writeTable(state);
		state.writeRaw("{\\stylesheet");
		for (Iterator it = styles.iterator(); it.hasNext();)
			state.writeRaw(((String) it.next()));

		state.writeRaw("}");

		model.writeListTable(state);
		writeInfo();
		writePageSetup();
	}

	@Override
	protected final void generateIncluded() throws GeneratorException {
		// Loading defaults first gives the default font index 0 when the table is empty, because
		// createFont numbers entries by the table's size; the \deff0 in the header refers to that
		// index. The second preloaded font then gets index 1.
		model.fontTable.loadDefaults(propertyNode);

		headerFooter = new SectionProps(model);
		// initTemplate and initQueries replace the block context with a fresh one, so the current
		// one is saved here and put back afterwards.
		BlockContext state = model.blockContext;
		if (hasHeader)
			headerFooter.header = initTemplate();
		if (hasFooter)
			headerFooter.footer = initQueries();
		model.blockContext = state;
		model.footerHandler = headerFooter;

		super.generateIncluded();

		if (model.headerHandler != null)
			this.state.writeText("}");
	}

	@Override
	protected final void onGenerated() {
		state.writeText("}");
	}

	/**
	 * @see xyz.sellevia.generator.AbstractGenerator#writeContent(HyperTargetNode[])
	 */
	@Override
	protected final int runWithRules(HyperTargetNode[] targets) throws GeneratorException {
		SectionProps oldSection = ((RtfDocument) parent).headerFooter;
		// The loop body always returns, so it runs at most once: only when a header or footer is
		// defined, the block context is the top-level one (its own parent) and no header or footer
		// is being rendered.
		for (BlockContext state = model.blockContext; (hasHeader || hasFooter)
				&& state.parentElement == state && !model.suppressed;) {
			headerFooter = new SectionProps(oldSection);
			if (hasHeader)
				headerFooter.header = initTemplate();
			if (hasFooter)
				headerFooter.footer = initQueries();

			model.blockContext = state;
			model.footerHandler = headerFooter;

			int element = super.runWithRules(targets);

			model.footerHandler = oldSection;
			return element;
		}

		// With no section of its own, this document reuses its parent's header and footer.
		headerFooter = oldSection;
		return super.runWithRules(targets);
	}

	private String initTemplate() throws GeneratorException {
		StringBuffer sb = new StringBuffer();
		StringUtil.appendFormatted(sb, "\\headery%1%{\\header",
				String.valueOf(propertyNode.getInt(255918086)));

		FormattedElement fe;
		if ((fe = template.peekPageHeader()) != null) {
			model.blockContext = new BlockContext(model);
			// While suppressed is set, runWithRules in nested content skips starting a new
			// section, so header content cannot nest another header.
			model.suppressed = true;
			generateBlock(sb, fe);
			model.suppressed = false;
		}

		sb.append('}');
		return sb.toString();
	}

	private String initQueries() throws GeneratorException {
		StringBuffer sb = new StringBuffer();
		StringUtil.appendFormatted(sb, "\\footery%1%{\\footer",
				String.valueOf(propertyNode.getInt(255918087)));

		model.blockContext = new BlockContext(model);
		model.suppressed = true;
		generateBlock(sb, template.peekPageFooter());
		model.suppressed = false;

		sb.append('}');
		return sb.toString();
	}

	private void writeInfo() throws GeneratorException {
		StringBuffer sb = new StringBuffer();
		sb.append("{\\info");

		String title;
		// The title group is written only for non-empty first text.
		if ((title = getFirstText()).length() > 0)
			StringUtil.appendFormatted(sb, "{\\title %1%}",
					RtfGenerator.escapeHidden(title));

		StringUtil.appendFormatted(sb, "{\\comment %1%}",
				RtfGenerator.escapeHidden(model.generatorSignature()));

		// Uses the default time zone; Calendar.MONTH counts from 0, so March yields 2 and is
		// written as \mo3.
		Calendar now = new GregorianCalendar();
		StringUtil.appendFormattedArgs(sb,
				"{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}",
				new String[] { String.valueOf(now.get(Calendar.YEAR)),
						String.valueOf(now.get(Calendar.MONTH) + 1),
						String.valueOf(now.get(Calendar.DAY_OF_MONTH)),
						String.valueOf(now.get(Calendar.HOUR_OF_DAY)),
						String.valueOf(now.get(Calendar.MINUTE)),
						String.valueOf(now.get(Calendar.SECOND)) });

		sb.append('}');
		state.writeRaw(sb.toString());
	}

	private void writePageSetup() {
		PropertyNode pp = propertyNode;

		StringBuffer ps = new StringBuffer();
		// The paper size value indexes the paperSizes table; orientation value 1 adds \landscape.
		ps.append("\\psz").append(RtfTables.paperSizes[pp.getInt(254803969)]);
		ps.append("\\paperw").append(String.valueOf(pp.getInt(254803970)));
		ps.append("\\paperh").append(String.valueOf(pp.getInt(254803971)));

		if (pp.getInt(254803972) == 1)
			ps.append("\\landscape");

		ps.append("\\margl").append(String.valueOf(pp.getInt(255918081)));
		ps.append("\\margr").append(String.valueOf(pp.getInt(255918082)));

		ps.append("\\margt").append(String.valueOf(pp.getInt(255918083)));
		ps.append("\\margb").append(String.valueOf(pp.getInt(255918084)));

		if (pp.getBoolean(255918088))
			ps.append("\\margmirror");

		// Backslashes in the template path are doubled for RTF, so dir\a.dot is written as
		// dir\\a.dot.
		if (((RtfGenerator) format).attachedTemplate != null)
			StringUtil.appendFormatted(ps,
					"{\\*\\template %1%}\\linkstyles",
					StringUtil
							.replaceChar(((RtfGenerator) format).attachedTemplate, '\\', "\\\\"));

		state.writeRaw(ps.toString());
		ps.append('{');
	}

	/**
	 * The width between the page margins, in twips.
	 */
	final int textWidth() {
		// For example, a 12240-twip page with 1440-twip margins on each side leaves 9360 twips.
		return propertyNode.getInt(254803970) - propertyNode.getInt(255918081)
				- propertyNode.getInt(255918082);
	}

	/**
	 * The height between the page margins, in twips.
	 */
	final int textHeight() {
		return propertyNode.getInt(254803971) - propertyNode.getInt(255918083)
				- propertyNode.getInt(255918084);
	}

	@Override
	protected final ImageWriter createState() {
		// These factory methods supply the RTF-specific writer, field and style objects to the
		// generic generator.
		return new RtfWriter(this);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractGenerator#createExpressionElement()
	 */
	@Override
	public final DataControl createDataControl() {
		return new FieldWriter(this);
	}

	/**
	 * @see xyz.sellevia.generator.AbstractGenerator#createStyle(int)
	 */
	@Override
	public final Style createStyle(int v) {
		return new RtfStyle(v, this);
	}
}
