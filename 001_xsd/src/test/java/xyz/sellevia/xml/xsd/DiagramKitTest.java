package xyz.sellevia.xml.xsd;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.Tools;
import xyz.sellevia.xml.Generator;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLImageProvider;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * The kit as the generator meets it: the xsddoc type finds it through ServiceLoader and initializes
 * it unlicensed (entry type 3), the template's functions and property setters build the model of
 * examples/order.xsd, and GenElement's calls draw one element's diagram and its image map.
 */
class DiagramKitTest
{
  @TempDir
  Path dir;

  private final Map<String, DSMElement> elements = new HashMap<>();

  private void collect(DSMElement e) throws Exception
  {
    Object name = e.getAttributeValue("name");
    elements.put(name != null ? name.toString() : e.getTypeName(), e);
    for (Iterator it = e.getChildren(); it.hasNext();)
      collect((DSMElement) it.next());
  }

  /** What ComponentAssociation.evaluate does for XSDGlobalElement(e), XSDType(e)... */
  private XSDComponent component(DiagramKit kit, ComponentAssociation function, String element)
  {
    Object id = elements.get(element).getSelf();
    XSDComponent c = function.create(kit, id);
    kit.componentsByElement.put(id, c);
    return c;
  }

  /** What AttributeAssociation.evaluate does for XSDAttribute(e, owner)... */
  private XSDGroupMember member(DiagramKit kit, AttributeAssociation function, String element)
  {
    return function.createAssociated(kit, elements.get(element).getSelf());
  }

  @Test
  void theKitOfTheXsddocTypeDrawsAnElementDiagramWithItsImageMap() throws Exception
  {
    DocumentEngine engine = new DocumentEngine(new ErrorReporter(), dir.resolve("sellevia.config").toString(), null);
    engine.putInt(428587915, 514);   // the kit's entry, as Generator.createSettings puts it
    DsmManager types = (DsmManager) engine.getDsmRegistry();
    types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", XmlDocumentType::new);
    DsmSchema schema = types.loadTypeFromUrl("xsddoc", DocumentEngine.class.getResource("/xyz/sellevia/xml/resources/"));
    for (String name : new String[] { "xs:schema", "xs:complexType", "xs:element", "xs:attributeGroup", "xs:choice" })
      assertNotNull(schema.findByName(name), name);   // the element types location paths resolve (xsddoc.dtd)
    DSMType type = schema.getDsmType();

    assertInstanceOf(DiagramKit.class, XMLImageProvider.findProvider("DiagramKit", getClass().getClassLoader()));
    assertNull(XMLImageProvider.findProvider("Other", getClass().getClassLoader()));
    DiagramKit kit = (DiagramKit) type.getImageProvider();
    assertEquals(3, kit.getStatus());   // unlicensed: trial, so GenElement draws only in generator mode 1
    assertEquals(3, kit.getWidth());
    assertTrue(kit.settings.trial);

    DSMElement root = type.createDocument(new Object[] { new File("../examples/order.xsd").getAbsolutePath() }, null).getRoot();
    assertEquals("xs:schema", root.getTypeName());
    collect(root);
    kit.start();
    XSDGlobalElement order = (XSDGlobalElement) component(kit, new XSDGlobalElementAssociation(XSDGlobalElement.runtimeClass), "order");
    new GlobalElementNamePropertyHandler().assign(order, new QName("order"));
    XSDType orderType = (XSDType) component(kit, new XSDTypeAssociation(XSDType.typeClass), "OrderType");
    new ComponentNameHandler().assign(orderType, new QName("OrderType"));
    new GlobalElementTypePropertyHandler().assign(order, orderType);
    XSDAttribute id = (XSDAttribute) member(kit, new XSDAttributeAssociation(XSDAttribute.runtimeClass), "id");
    new AttributeNameHandler().assign(id, "id");
    XSDAttributeGroup audit = (XSDAttributeGroup) component(kit, new XSDAttributeGroupAssociation(XSDAttributeGroup.runtimeClass), "audit");
    new ComponentNameHandler().assign(audit, new QName("audit"));
    XSDAttributeGroupAbnormality auditRef = (XSDAttributeGroupAbnormality) member(kit,
      new XSDAttributeGroupAbnormalityAssociation(XSDAttributeGroupAbnormality.runtimeClass), "xs:attributeGroup");
    new AttributeGroupRefHandler().assign(auditRef, audit);
    Vector attrs = (Vector) new TypeInheritedAttrListPropertyHandler().compute(null, orderType);
    attrs.add(id);
    attrs.add(auditRef);
    XSDCompositor sequence = (XSDCompositor) component(kit, new XSDCompositorFactory(XSDCompositor.runtimeClass), "xs:sequence");
    new TypeCompositorPropertyHandler().assign(orderType, sequence);
    XSDCompositor choice = (XSDCompositor) component(kit, new XSDCompositorFactory(XSDCompositor.runtimeClass), "xs:choice");
    new CompositorKindHandler().assign(choice, "choice");
    for (String name : new String[] { "customer", "item", "choice", "delivery", "pickup" }) {
      if (name.equals("choice")) {
        ((Vector) new CompositorInfoHandler().compute(null, sequence)).add(choice);
        continue;
      }
      XSDElement e = (XSDElement) component(kit, new XSDElementAssociation(XSDElement.runtimeClass), name);
      new ComponentNameHandler().assign(e, new QName(name));
      ((Vector) new CompositorInfoHandler().compute(null, name.equals("delivery") || name.equals("pickup") ? choice : sequence)).add(e);
    }
    new MaxOccursPropertyHandler().assign(kit.componentsByElement.get(elements.get("item").getSelf()), "unbounded");

    // GenElement: releaseImage, hasImageFor, getImageName, getImageTitle, writeImage, imageMapTo, flushImage
    DSMElement element = elements.get("order");
    assertFalse(kit.canProvide(elements.get("customer")));   // a local element has no diagram of its own
    kit.provide(element);
    assertEquals(kit.settings.maxBoxWidth, kit.settings.maxTextWidth);   // an unset text width follows the box width
    assertTrue(kit.canProvide(element));
    assertEquals("PNG", kit.getMimeType());
    assertEquals("element_order", kit.getTitle());
    File png = dir.resolve(kit.getTitle() + ".png").toFile();
    try (OutputStream out = new FileOutputStream(png)) {
      kit.writeTo(out);
    }
    BufferedImage image = ImageIO.read(png);
    assertTrue(image.getWidth() > 150 && image.getWidth() < 600 && image.getHeight() > 150 && image.getHeight() < 600,
      image.getWidth() + "x" + image.getHeight());
    int red = 0;   // the trial watermark is the only red in a diagram
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++) {
        int p = image.getRGB(x, y), g = p >> 8 & 255;
        if ((p >> 16 & 255) > g + 8 && g == (p & 255)) red++;
      }
    assertTrue(red > 200, "trial watermark: " + red);

    List<String> areas = new ArrayList<>();
    kit.render(element, (entry, el, preset) -> {
      ImageAreaRect r = entry.getArea();
      assertTrue(r.getX() >= 0 && r.getY() >= 0 && r.getWidth() > 0 && r.getHeight() > 0
        && r.getX() + r.getWidth() <= image.getWidth() && r.getY() + r.getHeight() <= image.getHeight());
      Object name = el.getAttributeValue("name");
      areas.add(name != null ? name.toString() : el.getTypeName());
    });
    assertEquals(List.of("order", "OrderType", "id", "audit", "xs:sequence", "customer", "item", "xs:choice", "delivery", "pickup"), areas);

    kit.settings.maxBoxWidth = 10;   // the next selection clamps it to the minimum box width
    kit.provide(element);
    assertEquals(kit.settings.minBoxWidth, kit.settings.maxBoxWidth);
    kit.release();
    assertNull(kit.getTitle());
    kit.stop();
    assertFalse(kit.canProvide(element));
  }

  /**
   * The job behind the licence checks: Tools.classify answers 7 (the template's permission) and the
   * kit found through ServiceLoader answers the non-trial entry 2 to GenElement.hasImageFor (what
   * behind.sh's DocumentEngine change gives; unpatched its entry is the trial, 3, which draws only in
   * demo mode); the generator documents the global elements of an XSD with a target namespace and
   * prefixed references (a named type used by two with a group reference, an element reference, a
   * wildcard, required and fixed attributes and an attribute group; a type derived from it by
   * extension; simple content with an attribute; an anonymous type with a local element of its own
   * anonymous type) with xsddoc.tpl, each
   * with its PNG diagram and an image map whose areas link to the documented parts (a reference to
   * the referenced element's part), from the model the template built.
   */
  @Test
  void theGeneratorWritesTheDiagramsOfAnXsdWithTheirImageMaps() throws Exception
  {
    Path xsd = Files.writeString(dir.resolve("parties.xsd"), String.join("\n",
      "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:p' xmlns:p='urn:p'>",
      "<xs:group name='names'><xs:sequence><xs:element name='first'/><xs:element name='last'/></xs:sequence></xs:group>",
      "<xs:attributeGroup name='contact'><xs:attribute name='email'/><xs:attribute name='phone'/></xs:attributeGroup>",
      "<xs:complexType name='AgentType'><xs:complexContent><xs:extension base='p:PartyType'><xs:sequence><xs:element name='agency'/>",
      "</xs:sequence><xs:attribute name='licence'/></xs:extension></xs:complexContent></xs:complexType>",
      "<xs:complexType name='PartyType'><xs:sequence><xs:group ref='p:names'/><xs:element ref='p:address' minOccurs='0'/>",
      "<xs:any namespace='##other'/></xs:sequence><xs:attribute name='id' use='required'/><xs:attribute name='kind' fixed='party'/>",
      "<xs:attributeGroup ref='p:contact'/></xs:complexType>",
      "<xs:element name='buyer' type='p:PartyType'/><xs:element name='seller' type='p:PartyType'/><xs:element name='agent' type='p:AgentType'/>",
      "<xs:element name='address'><xs:complexType><xs:simpleContent><xs:extension base='xs:string'><xs:attribute name='country'/>",
      "</xs:extension></xs:simpleContent></xs:complexType></xs:element>",
      "<xs:element name='deal'><xs:complexType><xs:sequence><xs:element ref='p:buyer'/><xs:element name='item'><xs:complexType>",
      "<xs:choice><xs:element name='good'/><xs:element name='service'/></xs:choice></xs:complexType></xs:element></xs:sequence>",
      "<xs:attribute name='date'/></xs:complexType></xs:element></xs:schema>"));
    Path out = dir.resolve("out");
    DiagramKit[] used = new DiagramKit[1];
    try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS);
         MockedStatic<XMLImageProvider> kits = mockStatic(XMLImageProvider.class, CALLS_REAL_METHODS)) {
      tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
      kits.when(() -> XMLImageProvider.findProvider(anyString(), any())).thenAnswer(call -> {
        DiagramKit kit = used[0] = spy((DiagramKit) call.callRealMethod());
        doReturn(2).when(kit).getWidth();
        doNothing().when(kit).stop();   // keeps the model the template built for the checks below
        return kit;
      });
      assertTrue(new Generator().start(new String[] { "-nodialog", "-flexdocconfig", dir.resolve("sellevia.config").toString(),
        "-template", new File("../examples/xsddoc.tpl").getAbsolutePath(), "-format", "HTML", "-d", out.toString(), xsd.toString() }, null));
    }
    String html = Files.readString(out.resolve("xsddoc.html"));
    Map<String, String> anchors = new HashMap<>();
    for (Matcher m = Pattern.compile("<a name=\"(\\w+)\"></a>Element +(\\w+)").matcher(html); m.find();)
      anchors.put(m.group(2), m.group(1));
    assertEquals(Set.of("buyer", "seller", "agent", "address", "deal"), anchors.keySet(), html);
    // each part's image map links the reference in its diagram to the referenced element's part
    for (String[] link : new String[][] { { "buyer", "address" }, { "seller", "address" }, { "agent", "address" }, { "address", "address" }, { "deal", "buyer" } }) {
      BufferedImage png = ImageIO.read(out.resolve("xsddoc_files/element_" + link[0] + ".png").toFile());
      assertTrue(png.getWidth() > 40 && png.getHeight() > 15, link[0]);
      Matcher part = Pattern.compile("Element +" + link[0] + "</div>\\s*<div><img src=\"xsddoc_files/element_" + link[0]
        + ".png\"[^>]* usemap=\"#(\\w+)\"><map name=\"\\1\">(.*?)</map>").matcher(html);
      assertTrue(part.find() && part.group(2).contains("<area shape=\"rect\" coords=\"")
        && part.group(2).contains("href=\"#" + anchors.get(link[1]) + "\""), link[0] + ": " + html);
    }

    Map<String, XSDGlobalElement> globals = new HashMap<>();
    for (Object c : used[0].componentsByElement.values())
      if (c instanceof XSDGlobalElement g)
        globals.put(g.getName(), g);
    XSDType party = globals.get("buyer").type, deal = globals.get("deal").type;
    assertSame(party, globals.get("seller").type);
    List<?> particles = party.compositor.children;   // in document order
    assertEquals(2, ((XSDGroupRef) particles.get(0)).group.compositor.children.size());
    assertSame(globals.get("address"), ((XSDElement) particles.get(1)).reference);
    assertArrayEquals(new String[] { "##other" }, ((XSDElementWildcard) particles.get(2)).namespaces);
    XSDAttribute id = (XSDAttribute) party.inheritedAttrList.get(0), kind = (XSDAttribute) party.inheritedAttrList.get(1);
    assertEquals("required optional party 3", id.use + " " + kind.use + " " + kind.fixedValue + " " + party.inheritedAttrList.size());
    particles = deal.compositor.children;   // the anonymous type: an element reference and a local element with its own type
    assertSame(globals.get("buyer"), ((XSDElement) particles.get(0)).reference);
    assertEquals("choice", ((XSDElement) particles.get(1)).type.compositor.kind);
    assertEquals("date", ((XSDAttribute) deal.attrList.get(0)).getName());
    XSDType agent = globals.get("agent").type;   // derived by extension: the base's content and attributes, then its own
    assertSame(party, agent.baseType);
    assertEquals("extension", agent.derivation);
    assertEquals("agency", ((XSDElement) agent.compositor.children.get(0)).getName());
    assertEquals(List.of(id, kind, party.inheritedAttrList.get(2)), agent.inheritedAttrList.subList(0, 3));
    assertEquals("licence", ((XSDAttribute) agent.inheritedAttrList.get(3)).getName());
    assertEquals("country", ((XSDAttribute) globals.get("address").type.attrList.get(0)).getName());
  }

  @Test
  void occurrencesAndTypeNamesFollowTheSchemaRules()
  {
    DiagramKit kit = new DiagramKit();
    XSDElement e = new XSDElement(kit, "e");
    String[][] cases = { { null, null, "1", "1" }, { "0", "unbounded", "0", "2147483647" },
      { "unbounded", "3", "1", "3" }, { " ", "x", "1", "1" } };
    for (String[] c : cases) {
      e.minOccurs = c[0];
      e.maxOccurs = c[1];
      XSDElementLayout layout = new XSDElementLayout(e, false, false);
      assertEquals(c[2] + ".." + c[3], layout.minOccurs + ".." + layout.maxOccurs);
    }

    XSDType type = new XSDType(kit, "t");
    assertTrue(type.isEmptyType());
    assertEquals("???", type.typeName());
    XSDType base = new XSDType(kit, "b");
    new ComponentNameHandler().assign(base, new QName("Base"));
    type.baseType = base;
    assertFalse(type.isEmptyType());
    assertEquals("Base", type.typeName());
    new ComponentNameHandler().assign(type, new QName("Derived"));
    assertEquals("Derived", type.typeName());
    assertFalse(type.isSimpleContent());
    new TypeContentKindPropertyHandler().assign(type, "mixed");
    assertTrue(type.isSimpleContent());
  }
}
