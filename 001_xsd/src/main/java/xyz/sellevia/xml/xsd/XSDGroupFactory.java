/*
 * Binds its GOM class to XSDGroup: create builds an XSDGroup from the given kit and GOM node.
 */
package xyz.sellevia.xml.xsd;

final class XSDGroupFactory extends ComponentAssociation {
    XSDGroupFactory(Class gom_class) {
        super(gom_class);
    }

    @Override
    final XSDComponent create(DiagramKit mediator, Object gom_node) {
        return new XSDGroup(mediator, gom_node);
    }
}
