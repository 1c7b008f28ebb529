/*
 * Evaluates the generator's element functions against a small library document: a schema, a type
 * file naming it and an XML file are written once into a shared temporary directory, the type is
 * loaded through the engine, and a TXT generator is wired by hand to the document with its root as
 * the current element. Every test then compiles and evaluates expressions through that generator's
 * query evaluator, so all tests share one state and one root element.
 */
package xyz.sellevia.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * The generator's functions evaluated by the query state of a generator context over an XML
 * document, the way a template's expressions run; the XML type is loaded from its .xmltype file.
 */
class GeneratorFunctionsTest
{
  @TempDir
  static Path dir;

  private static QueryState qs;
  private static GenElement root;

  @BeforeAll
  static void loadDocument() throws Exception
  {
    // The schema types year as xs:int, since as xs:date and price as xs:decimal, which is why the
    // queries below get integers, a date and 12.5 back rather than text.
    Files.writeString(dir.resolve("library.xsd"),
      "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
      + "<xs:element name='library'><xs:complexType><xs:sequence>"
      + "<xs:element name='book' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
      + "<xs:element name='title' type='xs:string'/>"
      + "<xs:element name='price' type='xs:decimal' minOccurs='0'/></xs:sequence>"
      + "<xs:attribute name='year' type='xs:int'/><xs:attribute name='since' type='xs:date'/>"
      + "</xs:complexType></xs:element></xs:sequence>"
      + "<xs:attribute name='name' type='xs:string'/></xs:complexType></xs:element></xs:schema>");
    Files.writeString(dir.resolve("doc.xmltype"),
      "doc=Library\ndoc.name=Library\ndoc.xsd.files=library.xsd\n");
    // Three books: only the first has a since date, and Beta has no price.
    Files.writeString(dir.resolve("lib.xml"), "<library name='City'>"
      + "<book year='1999' since='2001-02-03'><title>Alpha</title><price>12.5</price></book>"
      + "<book year='2005'><title>Beta</title></book>"
      + "<book year='2010'><title>Gamma</title><price>3</price></book></library>");

    DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
      dir.resolve("sellevia.config").toString(), null);
    DsmManager types = (DsmManager) engine.getDsmRegistry();
    types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", XmlDocumentType::new);
    DsmSchema schema = types.loadTypeFromFile("doc", dir.toString());

    // what initTemplate and generateInternal set up from a template and an input file
    AbstractGenerator g = (AbstractGenerator) engine.createOutputFormat("TXT").createGenerator();
    g.schema = schema;
    g.dsmType = schema.getDsmType();
    // The document is read from lib.xml through the loaded type.
    DSM dsm = ((XmlDocumentType) g.dsmType).createDocument(
      new Object[] { dir.resolve("lib.xml").toString() }, null);
    g.bindRenderContext(new DsmBinding(dsm, g));
    // reset makes the root element current; contextElement in the tests below depends on it.
    g.state.reset(root = GenElement.create(g.renderContext, dsm.getRoot()));
    qs = g.state.getQueryEvaluator();
  }

  private static Object eval(String expression) throws Exception
  {
    return qs.evaluate(qs.createQuery(expression));
  }

  @Test
  void locationPathsFollowTheirAxesAndPredicates() throws Exception
  {
    assertEquals(3, eval("countElementsByLPath(\"book/title\")"));
    // the child axis does not reach the titles, the descendant axis does
    assertEquals(3, eval("countElementsByLPath(\"(book|title)\")"));
    assertEquals(3, eval("countElementsByLPath(\"descendant::title\")"));
    // Below the root are 3 books, 3 titles and 2 prices, 8 elements in all.
    assertEquals(8, eval("count(findDescendants(\"*\"))"));
    // The years come back as integers because the schema types the attribute as xs:int.
    assertArrayEquals(new Object[] { 1999, 2005, 2010 }, (Object[]) eval("getValuesByLPath(\"book/@year\")"));
    // Each \\\" in the Java text becomes \" in the query, a quote inside the path string; the
    // predicate keeps the books after 2000, Beta and Gamma.
    assertArrayEquals(new Object[] { "Beta", "Gamma" },
      (Object[]) eval("getValuesByLPath(\"book[getAttrIntValue(\\\"year\\\") > 2000]/title\")"));
    assertEquals(true, eval("hasValueByLPath(\"book/@year\", 2005)"));
    // Only the first and third books have a price, and the first found, 12.5, is returned.
    assertEquals(12.5, eval("getValueByLPath(\"descendant::price\")"));
  }

  @Test
  void selfAndFormulaStepsFindTheirElementsAndKeepTheContext() throws Exception
  {
    // Each repeated run must give true, so evaluating the path leaves nothing behind that changes
    // the next result; afterwards the context element is still the library.
    for (int i = 0; i < 4; i++)
      assertEquals(true, eval("checkElementsByLPath(\"self::library\")"));
    assertEquals("library", eval("contextElement.name"));
    // The braces hold a query whose result supplies the elements for the step; the first title
    // found is Alpha.
    assertEquals("Alpha",
      eval("findElementByLPath(\"{findChildren(\\\"book\\\")}::book/title\").value"));
  }

  @Test
  void elementAndAttributeQueriesReadTheCurrentOrTheGivenElement() throws Exception
  {
    assertEquals("library", eval("contextElement.name"));
    assertEquals("City", eval("getAttrValue(\"name\")"));
    assertEquals(true, eval("hasAttrValue(\"name\", \"City\")"));
    // The first book's year is 1999, and adding 1 gives 2000.
    assertEquals(2000, eval("b = findElementByLPath(\"book\"); getAttrIntValue(b, \"year\") + 1"));
    assertEquals("03.02.2001",
      eval("format(getAttrDateValue(findChild(\"book\"), \"since\"), \"dd.MM.yyyy\")"));
    assertEquals(true, eval("hasChild(\"book\") && !hasChild(\"title\")"));
    // Of the three books, Alpha and Gamma have a price, so the count is 2.
    assertEquals(2, eval("countChildren(\"book\", BooleanQuery(hasChild(\"price\")))"));
    assertEquals("library", eval("findAncestor(findElementByLPath(\"book/title\"), \"library\").name"));
    assertEquals(true, eval("instanceOf(\"library\") && !instanceOf(\"book\")"));
    assertEquals("City", eval("getAttrValue(CustomElement(5, getAttr(\"name\")), \"name\")"));
  }

  @Test
  void wrongPathsAndArgumentsAreReportedWhenTheQueryIsBuilt()
  {
    // The path names an element type the schema does not declare, and the error comes when the
    // query is created.
    FlexQueryException path =
      assertThrows(FlexQueryException.class, () -> eval("findElementsByLPath(\"book/chapter\")"));
    assertTrue(path.toString().contains("Unknown Element Type 'chapter'"), path.toString());
    FlexQueryException args =
      assertThrows(FlexQueryException.class, () -> eval("getAttrValue(1)"));
    assertTrue(args.getMessage().contains("Cannot match parameters of function 'getAttrValue'"));
  }

  @Test
  void anElementWrapperSeesEachAttributeNameOncePerCurrentItem()
  {
    // The wrapper records each attribute name it is asked about: the first check gives false and
    // the second true, and setting a current item clears the record.
    GroupElementWrapper w = GroupElementWrapper.forElement(null, root);
    AttrValue name = root.wrapAttributeNamed("name");
    assertFalse(w.containsField(name));
    assertTrue(w.containsField(name));
    w.setCurrent(root);
    assertFalse(w.containsField(name));
    name.release();
    w.release();
  }
}
