/*
 * Declares one factory method per template element type, each returning an instance of the type it
 * names, so code that builds templates can obtain elements without constructing the concrete
 * classes. Only two methods take input: createAreaGroup receives the element context the group is
 * made for, and createStyle receives an int id.
 */
package xyz.sellevia.element;

/**
 * Creates the template elements.
 */
public interface ElementFactory
{
	AreaElement createAreaElement();
	RepeatingSection createRepeatingSection();
	ForEachElement createForEach();
	SortSpec createSortSpec();
	StockSection createStockSection();
	TemplateControlElement createTemplateControlElement();
	ExpressionElement createExpressionElement();
	AreaGroup createAreaGroup(ElementContext section);
	FlexContainer createFlexContainer();
	HorizontalRule createHorizontalRule();
	VerticalSpacingElement createVerticalSpacingElement();
	TextBlockElement createTextBlockElement();
	TextNode createTextNode();
	DataControl createDataControl();
	FrameElement createFrameElement();
	ImageControl createImageControl();
	ShapeNode createShapeNode();
	CallStockSection createCallStockSection();
	CallTemplateElement createCallTemplateElement();
	TemplateParam createTemplateParam();
	PassedParameter createPassedParameter();
	HyperTarget createHyperTarget();
	HyperKey createHyperKey();
	Hyperlink createHyperlink();
	UrlHyperlink createUrlHyperlink();
	FrameSet createFrameSet();
	Frame createFrame();
	StyleSheet createStyleSheet();
	Style createStyle(int id);
	StyleOverride createStyleOverride();
}
