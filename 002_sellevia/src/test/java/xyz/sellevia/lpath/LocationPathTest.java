/*
 * Writes an XSD and a .xmltype file into a temporary folder, loads them as a type the way the
 * generator does, then resolves location paths from the library element type and inspects the
 * steps. loadType runs once, so every test shares one schema.
 */
package xyz.sellevia.lpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * Location paths parsed against the element types of a small XML type, loaded from its .xmltype
 * and XSD files the way the generator loads a DSM type.
 */
class LocationPathTest
{
  @TempDir
  static Path dir;

  private static DsmSchema schema;

  @BeforeAll
  static void loadType() throws Exception
  {
    // Schema: a library root holding any number of book elements, each with a title child and an
    // integer year attribute.
    Files.writeString(dir.resolve("library.xsd"),
      "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
      + "<xs:element name='library'><xs:complexType><xs:sequence>"
      + "<xs:element name='book' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
      + "<xs:element name='title' type='xs:string'/></xs:sequence>"
      + "<xs:attribute name='year' type='xs:int'/></xs:complexType></xs:element>"
      + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
    // The properties name the type and list library.xsd by its bare file name, next to the
    // .xmltype file.
    Files.writeString(dir.resolve("doc.xmltype"),
      "doc=Library\ndoc.name=Library\ndoc.xsd.files=library.xsd\n");

    DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
      dir.resolve("sellevia.config").toString(), null);
    DsmManager types = (DsmManager) engine.getDsmRegistry();
    // Registers the reader for .xmltype files before the type is loaded by the name doc from this
    // folder.
    types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", XmlDocumentType::new);
    schema = types.loadTypeFromFile("doc", dir.toString());
  }

  private static LocationStep[] steps(String path) throws Exception
  {
    // Paths start at the library element type, so the first step of book/title is a child step of
    // library; exactly one resolved path is required.
    LocationPath[] paths = schema.locateItems(schema.findByName("library"), path);
    assertEquals(1, paths.length);
    return paths[0].getSteps();
  }

  private static String typeOf(LocationStep step)
  {
    // For element steps only: the step is cast to AxisStep and the name of its first context type
    // is returned.
    return ((AxisStep) step).getContextTypes()[0].getName();
  }

  @Test
  void stepsFollowTheirAxesThroughTheElementTypes() throws Exception
  {
    LocationStep[] steps = steps("book/title");
    assertEquals(2, steps.length);
    assertEquals("child", LocationStep.axisName(steps[0].getOptions()));
    assertEquals("book", typeOf(steps[0]));
    assertEquals("title", typeOf(steps[1]));

    steps = steps("descendant::title");
    assertEquals("descendant", LocationStep.axisName(steps[0].getOptions()));
    assertEquals("title", typeOf(steps[0]));

    // The abbreviated @year and the spelled-out attribute:: axis both give an AttributeStep as the
    // second step.
    assertTrue(steps("book/@year")[1] instanceof AttributeStep);
    assertEquals("year", ((AttributeStep) steps("book/attribute::year")[1]).getAttributeName());
  }

  @Test
  void aPredicateBecomesTheFilterOfItsStep() throws Exception
  {
    LocationStep[] steps = steps("book[@year > 2000]/title");
    // The predicate text is kept as the step's filter pattern, compared trimmed; a step without a
    // predicate gets an empty filter, not null.
    assertEquals("@year > 2000", steps[0].getFilter().getPattern().trim());
    assertTrue(steps[1].getFilter().isEmpty());
  }

  @Test
  void unknownElementTypesAndAxesAreErrors()
  {
    // chapter is not declared under book, so resolving fails; an unknown axis name is quoted in
    // the message.
    assertThrows(LocationPathException.class, () -> steps("book/chapter"));
    LocationPathException axis =
      assertThrows(LocationPathException.class, () -> steps("sideways::book"));
    assertTrue(axis.getMessage().contains("Invalid Axis 'sideways'"), axis.getMessage());
  }
}
