/*
 * Binds its GOM class to XSDGroupRef: create builds an XSDGroupRef from the given kit and GOM
 * node.
 */
package xyz.sellevia.xml.xsd;

final class XSDGroupRefFactory extends ComponentAssociation {
    XSDGroupRefFactory(Class gom_class) {
        super(gom_class);
    }

    @Override
    final XSDComponent create(DiagramKit mediator, Object gom_node) {
        return new XSDGroupRef(mediator, gom_node);
    }
}
