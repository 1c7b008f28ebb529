/*
 * Loads an .xmltype definition from a temporary directory through a DocumentEngine with the XML
 * type provider registered. It then reads XML files through the resulting XmlDocumentType and
 * checks the element tree, attribute values, the document node's xmlDecl attribute and the error
 * for malformed input. The second test evaluates QName properties in a query state whose context
 * element is a proxy stub wrapping a loaded root. The stub helper builds such context objects from
 * interfaces by answering a single method name.
 */
package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;

/**
 * An .xmltype configuration and XML documents loaded as the generator loads them.
 */
class XmlDocumentTypeTest
{
    @TempDir
    Path dir;

    @Test
    void anXmlTypeLoadsItsDocumentsElementsAndAttributes() throws Exception
    {
        // The example files are taken from ../examples relative to the working directory, so the
        // test depends on where it is run from.
        for (String f : new String[] { "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        // only a key "<id>" beside "<id>.name" defines a type
        Files.writeString(dir.resolve("notype.xmltype"), "notype.name=No Type\n");
        // The configuration path names a file this test never writes.
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
            dir.resolve("sellevia.config").toString(), null);
        XMLTypeProvider.registerDefaults(engine);
        DsmManager types = (DsmManager) engine.getDsmRegistry();
        // notype.xmltype has only the notype.name key and no notype key, so loading it must throw.
        assertThrows(DSMException.class, () -> types.loadTypeFromFile("notype", dir.toString()));

        DsmSchema schema = types.loadTypeFromFile("books", dir.toString());
        XmlDocumentType type = (XmlDocumentType) schema.getDsmType();
        // The file path is passed as the only element of the argument array.
        DSMElement root = type.createDocument(
            new Object[] { dir.resolve("books.xml").toString() }, null).getRoot();
        assertEquals("catalog", root.getTypeName());
        assertEquals("Library", root.getAttributeValue("name"));
        assertEquals(2, root.getChildCount());
        Iterator books = root.getChildren();
        // Skips the first book so that the second one, published in 2004, is checked.
        books.next();
        DSMElement book = (DSMElement) books.next();
        assertEquals("2004", book.getAttributeValue("year"));
        DSMElement title = (DSMElement) book.getChildren().next();
        assertEquals("title", title.getTypeName());
        assertEquals("Schemas Explained", title.getValue());
        // the document node's attributes give their values, and the reused parser forgets the
        // declaration of the document before
        XmlElement doc = (XmlElement) root.getParent();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", doc.getXmlAttribute("xmlDecl"));
        Files.writeString(dir.resolve("plain.xml"), "<catalog name=\"Shelf\"/>");
        doc = (XmlElement) type.createDocument(
            new Object[] { dir.resolve("plain.xml").toString() }, null).getRoot().getParent();
        // plain.xml has no declaration, so xmlDecl must be empty rather than the value left over
        // from books.xml.
        assertEquals("", doc.getXmlAttribute("xmlDecl"));

        // The book element is never closed, so parsing fails.
        Files.writeString(dir.resolve("bad.xml"), "<catalog><book></catalog>");
        DSMException bad = assertThrows(DSMException.class, () -> type.createDocument(
            new Object[] { dir.resolve("bad.xml").toString() }, null));
        assertTrue(bad.toString().contains("When reading XML file"), bad.toString());
    }

    /**
     * A template's QName property fullName, evaluated with a context element of a document that
     * binds the prefix b, is the prefixed name.
     */
    @Test
    void theFullNameOfAQNameIsItsPrefixedName() throws Exception
    {
        Files.writeString(dir.resolve("shelf.xmltype"), "shelf=\nshelf.name=Shelf\nshelf.ns=true\n");
        Files.writeString(dir.resolve("ns.xml"), "<shelf xmlns:b=\"urn:books\"/>");
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
            dir.resolve("sellevia.config").toString(), null);
        XMLTypeProvider.registerDefaults(engine);
        XmlDocumentType type = (XmlDocumentType) ((DsmManager) engine.getDsmRegistry())
            .loadTypeFromFile("shelf", dir.toString()).getDsmType();
        DSMElement root = type.createDocument(
            new Object[] { dir.resolve("ns.xml").toString() }, null).getRoot();
        // Two stubs chain the context: the GOMContext gives this GOMElement, which gives the
        // loaded root, so queries see the root and its xmlns:b binding.
        GOMElement element = stub(GOMElement.class, "getDSMElement", root);
        QueryState qs = engine.getQueryEngine().createState(Keywords.xmlScope, null);
        qs.setCurrentContext(stub(GOMContext.class, "getContextElement", element));

        // The prefix b resolves through the binding declared on the root element of ns.xml.
        assertEquals("urn:books", qs.evaluate(qs.createQuery("toQName(\"b:book\").namespaceURI")));
        assertEquals("b:book", qs.evaluate(qs.createQuery("toQName(\"b:book\").fullName")));
    }

    /** An object of the interface whose method gives result, and whose other methods give null. */
    private static <T> T stub(Class<T> type, String method, Object result)
    {
        // The handler compares only method names, so every overload of that name returns result.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
            (proxy, m, args) -> method.equals(m.getName()) ? result : null));
    }
}
