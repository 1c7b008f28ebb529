/*
 * Holds an XML qualified name: namespace URI, local name, optional prefix, and the derived
 * prefixed full name, with a hash of its Clark-notation form computed in advance. When a namespace
 * is present it alone identifies the name for equality and hashing, so prefixes matter only for
 * unqualified names. Ordering compares namespace, then local name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.StringUtil;

public class QName
    implements Comparable
{

    public final static Class qNameClass = QName.class;
    public final static Class qNameArrayClass = QName[].class;

    static QName blank = new QName();

    String namespaceURI;
    String localName;
    String prefix;
    String fullName;

    private int hash;

    QName() {}

    QName(QName that) {
        this.copyFrom(that);
    }

    QName(String namespaceURI, String localName, String prefix) {
        this.set(namespaceURI, localName, prefix);
    }

    public QName(String localName) {
        namespaceURI = null; // null namespaceURI means no qualification
        this.localName = localName;
        prefix = null;
        fullName = localName;
        // With a null namespace clarkName returns fullName, so this hash equals the one set would
        // compute for a null URI and prefix.
        hash = clarkName().hashCode();
    }

    final void set(String uri, String localName, String prefix) {

        this.namespaceURI = uri;
        this.localName = localName;
        // An empty prefix is stored as null so fullName never starts with a colon. For example,
        // set("urn:a", "item", "") gives "item", while prefix "p" gives "p:item".
        this.prefix = (prefix == null || prefix.length() <= 0)
            ? null : prefix;
        this.fullName = (this.prefix != null)
            ? this.prefix + ":" + localName : localName;

        // hashCode returns this stored value, so it must be recomputed whenever the name fields
        // change.
        hash = clarkName().hashCode();
    }

    final void copyFrom(QName that) {
        this.namespaceURI = that.namespaceURI;
        this.localName = that.localName;
        this.prefix = that.prefix;
        this.fullName = that.fullName;

        this.hash = that.hash;
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {

        if (!(obj instanceof QName)) return false;

        QName that = (QName) obj;
        // With a namespace the prefix is ignored: p:item and q:item bound to urn:a are equal,
        // matching their shared hash of "{urn:a}item".
        if (this.namespaceURI != null) {
            if (!this.namespaceURI.equals(that.namespaceURI)) return false;
        }
        else {
            // Without a namespace both prefixes must be null or equal, consistent with the
            // prefixed fullName the hash is built from.
            if (that.namespaceURI != null) return false;
            else if (this.prefix != null) {
                if (!this.prefix.equals(that.prefix)) return false;
            }
            else if (that.prefix != null) return false;
        }
        return this.localName.equals(that.localName);
    }

    @Override
    public String toString() {
        return fullName;
    }

    /**
     * Produces "{namespaceURI}localName", e.g. "{urn:a}item", and falls back to fullName for names
     * with no namespace.
     */
    public final String clarkName() {

        if (this.namespaceURI != null) {
            StringBuffer bld = new StringBuffer();
            bld.append('{').append(namespaceURI).append('}');
            bld.append(localName);
            return bld.toString();
        }
        else
            return fullName;
    }

    public final String getFullName() {
        return fullName;
    }

    public final String getNamespaceURI() {
        return namespaceURI;
    }

    public final String getLocalName() {
        return localName;
    }

    public final String getPrefix() {
        return prefix;
    }

// static registration
    static void registerProperties(FunctionRegistry freg) {
        // Declares namespaceURI, localName, prefix and fullName as string properties of QName in
        // the XML query scope, each served by its own handler.
        freg.declareProperties(Keywords.xmlScope, qNameClass, new PropertyDef[] {
            new PropertyDef("namespaceURI", ValueTypes.STRING, new NamespaceUriHandler()),
            new PropertyDef("localName", ValueTypes.STRING, new QNameLocalNameHandler()),
            new PropertyDef("prefix", ValueTypes.STRING, new PrefixHandler()),
            new PropertyDef("fullName", ValueTypes.STRING, new QualifiedNameHandler())
        });
    }


    // java.lang.Comparable interface implementation

    @Override
    public int compareTo(Object arg) {

        // Null namespaces compare as the empty string, so unqualified names sort before names with
        // a non-empty namespace; the prefix takes no part in the order.
        QName that = (QName) arg;

        String thisNs = this.namespaceURI;
        String thatNs = that.namespaceURI;

        if (null == thisNs) thisNs = StringUtil.EMPTY;
        if (null == thatNs) thatNs = StringUtil.EMPTY;

        // compare by namespace
        int ret;
        if (0 != (ret = thisNs.compareTo(thatNs))) {
            return ret;
        }

        // compare by local name
        return this.localName.compareTo(that.localName);
    }
}
