package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectPool;

/**
 * An attribute of a generator element as the object model shows it: the attribute definition of
 * the element's type (null for an attribute the type does not declare) and the DSM attribute
 * (null for an inline attribute or one the element does not have). A declared attribute is
 * computed by the calculator of its definition, the others are read from the DSM attribute.
 * Instances are pooled; each holds one reference on its element until release.
 */
final class AttrValue implements GOMAttribute {

    private static final ObjectPool pool = new ObjectPool();

    private GenElement element;
    private AttributeDef definition;
    private DSMAttr attr;

    private AttrValue() {
    }

    static AttrValue create(GenElement element, AttributeDef definition, DSMAttr attr) {
        AttrValue value;
        if ((value = (AttrValue)pool.pop()) == null)
            value = new AttrValue();
        element.refCount++;
        value.element = element;
        value.definition = definition;
        value.attr = attr;
        return value;
    }

    /**
     * Drops the reference on the element and returns this instance to the pool.
     */
    final void release() {
        element.release();
        element = null;
        definition = null;
        attr = null;
        pool.push(this);
    }

    @Override
    public final String getName() {
        return (definition != null ? definition.getName() : attr.getName());
    }

    @Override
    public final String getDisplayName() {
        return (definition != null ? definition.getDisplayName() : attr.getName());
    }

    @Override
    public final int getValueType() {
        // an undeclared attribute is a string, as an untyped element
        return (definition != null ? definition.getValueType() : 2);
    }

    @Override
    public final String getPhysicalType() {
        return (definition != null ? definition.getPhysicalType() : null);
    }

    @Override
    public final int getValueMode() {
        return (definition != null ? definition.getFlags() : 0);
    }

    @Override
    public final Object getValue(GOMContext context) throws DSMException, GeneratorException {
        if (definition != null)
            return definition.getCalculator().getValue(element, (GeneratorContext) context);
        return (attr != null ? attr.getValue() : null);
    }

    @Override
    public final Object[] getValues(GOMContext context) throws DSMException, GeneratorException {
        Object[] values;
        if (definition != null)
            values = definition.getCalculator().getValues(element, (GeneratorContext) context);
        else
            values = (attr != null ? attr.getValues() : null);
        // never null, as GenElement.getAttributeValues
        return (values != null ? values : MathUtil.EMPTY_ARRAY);
    }

    @Override
    public final Object getFullValue(GOMContext context) throws DSMException, GeneratorException {
        if (definition != null)
            return definition.getCalculator().getRawValue(element, (GeneratorContext) context);
        return (attr != null ? attr.getRawValue() : null);
    }

    @Override
    public final DSMAttr getDSMAttr() {
        return attr;
    }

    // ************************* Properties ****************************/
    static void registerProperties(FunctionRegistry registry) {
        // Attribute Properties, as GenElement's element properties
        registry.declareProperties(FunctionGroups.GENERATOR, GOMAttribute.CLASS, new PropertyDef[] {
            new PropertyDef("name",
                            ValueTypes.STRING,
                            new AttrPropertyGetter(AttrPropertyGetter.NAME)),
            new PropertyDef("displayName",
                            ValueTypes.STRING,
                            new AttrPropertyGetter(AttrPropertyGetter.DISPLAY_NAME)),
            new PropertyDef("valueType",
                            ValueTypes.STRING,
                            new AttrPropertyGetter(AttrPropertyGetter.VALUE_TYPE)),
            new PropertyDef("physicalType",
                            ValueTypes.STRING,
                            new AttrPropertyGetter(AttrPropertyGetter.PHYSICAL_TYPE)),
            new PropertyDef("value",
                            ValueTypes.OBJECT,
                            new AttrPropertyGetter(AttrPropertyGetter.VALUE)),
            new PropertyDef("values",
                            ValueTypes.OBJECT_ARRAY,
                            new AttrPropertyGetter(AttrPropertyGetter.VALUES)),
            new PropertyDef("fullValue",
                            ValueTypes.OBJECT,
                            new AttrPropertyGetter(AttrPropertyGetter.FULL_VALUE)),
            new PropertyDef("dsmAttr",
                            DSMAttr.class,
                            new AttrPropertyGetter(AttrPropertyGetter.DSM_ATTR))
        });
    }
}
