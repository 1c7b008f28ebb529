/*
 * Binds its GOM class to XSDElementWildcard: create builds an XSDElementWildcard from the given
 * kit and GOM node.
 */
package xyz.sellevia.xml.xsd;

final class XSDElementWildcardFactory extends ComponentAssociation {
    XSDElementWildcardFactory(Class gom_class) {
        super(gom_class);
    }

    @Override
    final XSDComponent create(DiagramKit mediator, Object gom_node) {
        return new XSDElementWildcard(mediator, gom_node);
    }
}
