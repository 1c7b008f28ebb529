package xyz.sellevia.style;

import java.awt.Color;
import java.util.List;

import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.generator.FlexLayout;
import xyz.sellevia.util.MathUtil;

/**
 * Style of a table, a table row or a table cell: background color, width, height, borders,
 * wrapping and padding, plus the box margins kept by StyleBase.
 */

final class CellStyle extends StyleBase {
	/** Background color, or null. */
	Color color;
	/** 0: no width, 1: width in percent, 2: absolute width. */
	int widthType;
	float width;
	/** Height; 0 or less means none. */
	float height;
	final BorderStyle border = new BorderStyle();
	/** False writes "white-space: nowrap"; null writes nothing. */
	Boolean wrap;
	final BoxSpacing padding = new BoxSpacing();

	private CellStyle() {
	}

	/**
	 * Same two-slot pool as the other styles. A reused instance keeps its old fields, so reset,
	 * applyTo or applyStyle must run before it is used.
	 */
	static CellStyle obtain(final StyleWriter owner) {
		CellStyle obj;
		if((obj = StyleWriter.cellStylePool[0]) != null) {
			StyleWriter.cellStylePool[0] = null;
		}
		else if((obj = StyleWriter.cellStylePool[1]) != null) {
			StyleWriter.cellStylePool[1] = null;
		}
		else {
			obj = new CellStyle();
		}
		obj.owner = owner;
		return obj;
	}

	@Override
	final void recycle() {
		if(StyleWriter.cellStylePool[0] == null) {
			StyleWriter.cellStylePool[0] = this;
		}
		else if(StyleWriter.cellStylePool[1] == null) {
			StyleWriter.cellStylePool[1] = this;
		}

		this.owner = null;
	}

	/////////////////////////////

	final void reset() {
		this.color = null;
		this.widthType = 0;
		this.width = 0f;
		this.height = 0f;
		this.border.clearMask();
		this.wrap = null;
		this.padding.clear();
		this.box.clear();
		this.hash = 0;
		this.count = 0;
	}

	/**
	 * The box is the last term, so StyleBase.snapshot can take it out of the hash.
	 */
	final void computeHash() {
		int hash = 0;
		int count = 0;
		if(this.color != null) {
			hash += this.color.hashCode();
			count++;
		}
		hash *= 31;
		if(this.widthType != 0) {
			hash += this.widthType * 31 + Float.floatToIntBits(this.width);
			count++;
		}
		hash *= 31;
		if(this.height > 0f) {
			hash += Float.floatToIntBits(this.height);
			count++;
		}
		hash *= 31;
		if(this.border.hasSides()) {
			hash += this.border.hashCode();
			count++;
		}
		hash *= 31;
		if(this.wrap != null) {
			hash += this.wrap.hashCode();
			count++;
		}
		hash *= 31;
		if(this.padding.isSet()) {
			hash += this.padding.hashCode();
			count++;
		}
		hash *= 31;
		if(this.box.isSet()) {
			hash += this.box.hashCode();
			count++;
		}
		this.hash = hash;
		this.count = count;
	}

	/**
	 * Loads the margins, borders and background of a table whose nodes are not in props.
	 */
	final void applyStyle(final FlexLayout table, final List props) {
		reset();
		this.box.readEdges(table, ElementProperties.tableMarginIds, props);
		this.box.round(1);
		this.border.loadFromList(table, ElementProperties.tableBorderSideIds, props);
		if(table.hasEntry(102760449) &&
				(props == null || !MathUtil.contains(props, table.getChild(102760449))))
		{
			this.color = table.getColor(102760449);
		}
		computeHash();
	}

	/**
	 * Loads a named table (type 2), row (type 3) or cell (type 4) style.
	 */
	@Override
	final void applyTo(final HtmlStyle spec) {
		reset();
		switch(spec.getType()) {
		case 2:
			if(spec.hasEntry(102760449))
				this.color = spec.getColor(102760449);
			this.border.loadFromArray(spec, ElementProperties.tableBorderSideIds);
			this.box.readEdges(spec, ElementProperties.tableMarginIds, null);
			this.box.round(1);
			break;
		case 3:
			if(spec.hasEntry(119537665))
				this.color = spec.getColor(119537665);
			this.border.loadFromArray(spec, ElementProperties.tableRowBorderSideIds);
			break;
		case 4:
			if(spec.hasEntry(138412033))
				this.color = spec.getColor(138412033);
			this.border.loadFromArray(spec, ElementProperties.tableCellBorderSideIds);
			if(spec.hasEntry(141557761))
				this.wrap = (Boolean) spec.getPropertyValue(141557761);
			this.padding.readValues(spec, ElementProperties.tableCellPaddingIds);
			this.padding.round(1);
			break;
		}
		computeHash();
	}

	/////////////////////////////

	@Override
	public final boolean equals(final Object obj) {
		if(!(obj instanceof CellStyle)) {
			return false;
		}
		final CellStyle other = (CellStyle) obj;
		return this.hash == other.hash &&
				MathUtil.equal(this.color, other.color) &&
				this.widthType == other.widthType &&
				this.width == other.width &&
				this.height == other.height &&
				this.border.equals(other.border) &&
				MathUtil.equal(this.wrap, other.wrap) &&
				this.padding.equals(other.padding) &&
				this.box.equals(other.box);
	}

	@Override
	final void appendTo(final StringBuffer sb, final int flags) {
		if(this.color != null) {
			sb.append("background-color: ").append(StyleWriter.colorToCss(this.color)).append("; ");
		}
		switch(this.widthType) {
		case 1:
			sb.append("width: ").append(String.valueOf(MathUtil.roundToInt(this.width))).append("%; ");
			break;
		case 2:
			sb.append("width: ");
			owner.appendLength(sb, this.width);
			sb.append("; ");
			break;
		}
		if(this.height > 0f) {
			sb.append("height: ");
			owner.appendLength(sb, this.height);
			sb.append("; ");
		}
		this.border.appendTo(sb);
		if(this.wrap != null && !this.wrap.booleanValue()) {
			sb.append("white-space: nowrap; ");
		}
		this.padding.writePadding(sb, owner);
		this.box.writeMargin(sb, owner);
	}
}
