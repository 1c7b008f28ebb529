package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.DataControl;
import xyz.sellevia.element.Layout;

/**
 * The generator's data field: its value is, by mode, the value of its expression (0), of an
 * attribute of the context element (1), of the elements a location path reaches (2), the
 * context element's own value (3) or a document field (4, written by the formats that know such
 * fields). Its condition tests that the field has a value.
 */
public class FormattedField extends DataControl implements SortSpec {

	private ExistenceCheckNode condition;
	private AbstractGenerator owner;

	/**
	 * The compiled expression (mode 0) and file expression (document fields), or null.
	 */
	private FlexQuery query = null, fileQuery = null;

	public FormattedField(AbstractGenerator owner) {
		super();
		this.owner = owner;
		this.condition = new ExistenceCheckNode(owner, this);
	}

	@Override
	public final BaseCondition getCondition() {
		return this.condition;
	}

	@Override
	public final void attachToTemplate() throws TemplateException {
		// A disabled field keeps its queries unprepared.
		if (this.isDisabled()) {
			return;
		}
		super.attachToTemplate();
		this.query = getExpression().resolveQueryChecked(owner.getQueryContext(), getContext());
		this.fileQuery = getFileExpression().resolveQueryChecked(owner.getQueryContext(), getContext());
		this.condition.loadFilters();
	}

	/**
	 * The kind of value the field gives: its mode.
	 */
	public final int getValueType() {
		return getMode();
	}

	/**
	 * Which document field a field of mode 4 stands for.
	 */
	public final int getFieldKind() {
		return getExpressionIndex();
	}

	/**
	 * The values of the field, one string each.
	 */
	public final Object[] getItems(GeneratorContext ctx) throws GeneratorException {
		return keysAsStrings(ctx);
	}

	/**
	 * The value of the file expression, or the empty string without one.
	 */
	public final String getTextValue(GeneratorContext ctx) throws GeneratorException {
		return (fileQuery != null) ? ctx.evaluateToString(fileQuery) : "";
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	@Override
	public final boolean isDefault() {
		return false;
	}

	/**
	 * A location path can reach several elements, so its values are taken one by one.
	 */
	@Override
	public final boolean matchesContext(GeneratorContext ctx) {
		return getMode() == 2;
	}

	@Override
	public final Layout getDataType() {
		return null;
	}

	@Override
	public String keyAsString(GeneratorContext ctx) throws GeneratorException {
		Object value;
		try {
			switch (getMode()) {
			case 0:
				return (query != null) ? ctx.evaluateToString(query) : null;
			case 1:
				value = ctx.currentElement().getAttributeValue(ctx, getAttrName());
				break;
			case 2: {
				String[] values = keysAsStrings(ctx);
				return (values.length > 0) ? values[0] : null;
			}
			case 3:
				value = ctx.currentElement().getValue(ctx);
				break;
			default:
				return null;
			}
		} catch (DSMException e) {
			throw new GeneratorException(e, this);
		}
		return (value != null) ? value.toString() : null;
	}

	@Override
	public final String[] keysAsStrings(GeneratorContext ctx) throws GeneratorException {
		if (getMode() != 2) {
			String value = keyAsString(ctx);
			return (value != null) ? new String[] { value } : new String[0];
		}
		List elements = ctx.collectElements(ctx.currentElement(), getLpathItems());
		String[] values = new String[elements.size()];
		int count = 0;
		try {
			for (int i = 0, n = elements.size(); i < n; i++) {
				Object value = ((GenElement)elements.get(i)).getValue(ctx);
				if (value != null)
					values[count++] = value.toString();
			}
		} catch (DSMException e) {
			throw new GeneratorException(e, this);
		}
		if (count < values.length) {
			String[] trimmed = new String[count];
			System.arraycopy(values, 0, trimmed, 0, count);
			values = trimmed;
		}
		return values;
	}
}
