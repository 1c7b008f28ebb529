/*
 * Binds its GOM class to XSDGlobalAttribute: create builds an XSDGlobalAttribute from the given
 * kit and GOM node.
 */
package xyz.sellevia.xml.xsd;

final class XSDGlobalAttributeFactory extends ComponentAssociation {
    XSDGlobalAttributeFactory(Class gom_class) {
        super(gom_class);
    }

    @Override
    final XSDComponent create(DiagramKit mediator, Object gom_node) {
        return new XSDGlobalAttribute(mediator, gom_node);
    }
}
