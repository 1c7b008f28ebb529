/*
 * Page-layout property set of a DocTemplate, built on the document property tables. It supplies
 * page defaults: a fixed parent value for one id, and fixed or unit-dependent values for a few
 * ids. Other ids get values from DocTemplate.getDefaultPageValue and otherwise fall back to
 * PropertyNode. withTemplate copies the set onto another document.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;

final class PageLayoutProps extends PropertyNode
{
/*--------------------------------------------------
//  Internal API
/*-------------------------------------------------*/
  public PageLayoutProps(DocTemplate owner) {
    super(ElementProperties.documentProperties, ElementProperties.documentGroups);
    this.document = owner;
  }

  private PageLayoutProps(DocTemplate owner, PageLayoutProps source) {
    super(source);
    this.document = owner;
  }

  @Override
  protected final PropertyNode withTemplate(TemplateOwner owner) {
    return new PageLayoutProps((DocTemplate)owner, this);
  }

  @Override
  protected final TemplateNode getTemplate() {
    return document;
  }

  @Override
  public final boolean hasParentValue(int propertyId) {
    // This id always reports a parent value, which getParentValue supplies.
    if (propertyId == 251658242)
      return true;
    else
      return super.hasParentValue(propertyId);
  }

  @Override
  public final Object getParentValue(int propertyId) {
    if (propertyId == 251658242) {
      DocTemplate template;
      MeasureUnit unit = (template = document).unit;
      return MathUtil.valueOf(96);
    }
    else
      return super.getParentValue(propertyId);
  }

  @Override
  public final boolean isPageLayout() {
    return true;
  }

  @Override
  public final Object getValueOf(Property prop) {
    final int propId;
    // The flags value serves as the property id. Masking with 0x7ff00000 keeps the high bits that
    // select a group, and only the two groups below get page defaults here.
    switch ((propId = prop.getFlags())
            & 0x7ff00000) {
    case 254803968:
    case 255852544:
        {
        Object value;
        DocTemplate template;
        MeasureUnit unit = (template = document).unit;
        switch (propId) {
        case 254803969:
          return MathUtil.valueOf(3);
        case 254803972:
          return MathUtil.valueOf(0);
        case 255918086:
        case 255918087:
          // Unit codes without a case of their own share the 28.5 default.
          switch (unit.getUnit()) {
          case 1:
            return Float.valueOf(0.39f);
          case 2:
            return Float.valueOf(10f);
          case 3:
            return Float.valueOf(561.6f);
          default:
            return Float.valueOf(28.5f);
          }
        case 255918088:
          return Boolean.FALSE;
        default:
          // Other ids in the group are computed from the current values of properties 254803969
          // and 254803972 and the unit. A null result hands the lookup to PropertyNode.
          if ((value = DocTemplate.getDefaultPageValue(
            propId,
            getInt(254803969),
            getInt(254803972),
            unit)
          ) != null) {
            return value;
          }
          else {
            return super.getValueOf(prop);
          }
        }
        }
    default:
      return super.getValueOf(prop);
    }
  }

  @Override
  public final void performAction(int action, Object[] params) {
    // action 8 with a first parameter below 270: re-apply the
    // current value of property 252706817
    if (action == 8 && ((Integer)params[0]).intValue() < 270) {
      // When action is 8, params[0] must be an Integer or the cast throws ClassCastException. This
      // step runs before the superclass sees the action.
      collectAffected(
        252706817,
        getInt(252706817)
      );
    }
    super.performAction(action, params);
  }

  @Override
  public final Object computeValue(xyz.sellevia.util.property.Property prop) {
    // Accepts the generic property type but casts it to this package's Property, so any other
    // implementation throws ClassCastException.
    return getValueOf((Property)prop);
  }
}
