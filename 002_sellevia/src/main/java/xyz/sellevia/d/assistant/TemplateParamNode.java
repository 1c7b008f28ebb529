package xyz.sellevia.d.assistant;

import java.util.List;

import xyz.sellevia.element.TemplateParam;

/**
 * Tree node of a template parameter (or parameter group) in the Expression Assistant. Its
 * insertable calls are the parameter's getter forms.
 */
final class TemplateParamNode extends AssistantNode {

  private TemplateParam param;

  TemplateParamNode(ReferenceTreePanel assistant, TemplateParam param)
  {
    super(assistant, param.getName());
    // Kind 6 makes NodeRenderer cast this node to TemplateParamNode.
    kind = 6;
    this.param = param;
    loaded = true;
  }

  final TemplateParam getParam()
  {
    return param;
  }

  @Override
  final boolean hasSource()
  {
    return true;
  }

  @Override
  final void collectSourceNames(List names)
  {
    param.addGetterNames(names);
  }
}
