/*
 * Named definition that DsmAttribute uses to look up an attribute's name, default value and
 * ValueConverter. One constructor takes a QName and a data object, the other a plain name and a
 * kind code; getName and getFullName both return the full name string.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.ChildDefinition;

public final class ElementDef extends TypeDefinition implements ChildDefinition {
    private QName name;
    private String fullName;
    Object data;
    ValueConverter resolver = null;

    public ElementDef(QName qname, Object data) {
        name = qname;
        fullName = qname.fullName;
        this.data = data;
    }

    public ElementDef(String name, int qtype) {
        this.name = new QName(name);
        fullName = name;
        kind = qtype;
    }

    final QName getQName() {
        return name;
    }

    @Override
    public final String getName() {
        return fullName;
    }

    @Override
    public final String getFullName() {
        return fullName;
    }

    /** Returns the documentation paragraphs gathered for the attribute. */
    @Override
    public final String getDescription() {
        return super.getName();
    }
}
