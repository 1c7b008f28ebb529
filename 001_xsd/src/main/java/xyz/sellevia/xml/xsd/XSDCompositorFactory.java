/*
 * Binds its GOM class to XSDCompositor: create builds an XSDCompositor from the given kit and GOM
 * node.
 */
package xyz.sellevia.xml.xsd;

final class XSDCompositorFactory extends ComponentAssociation {
    XSDCompositorFactory(Class gom_class) {
        super(gom_class);
    }

    @Override
    final XSDComponent create(DiagramKit mediator, Object gom_node) {
        return new XSDCompositor(mediator, gom_node);
    }
}
