/*
 * Image provider that turns XSD components into PNG diagrams for the document engine. initialize
 * stores the engine and resolves a registration id and an entry mode; in every mode except 0 and 1
 * it also registers the query properties and starts the diagram toolkit. start and stop clear the
 * per-run state. provide selects the component mapped to an element, getTitle, writeTo and render
 * then work on that component, and release drops it. The exporter is built lazily on the first
 * writeTo and reused by render, so render does nothing until writeTo has run for the current
 * element.
 */
package xyz.sellevia.xml.xsd;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.generator.ImageMapHandler;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLImageProvider;
import xyz.sellevia.xml.XMLResources;

@XMLImageProvider.Name(value="DiagramKit")
public
class DiagramKit
  implements XMLImageProvider
{
  private DocumentEngine context;
  /**
   * Id the engine returned for this provider; start uses it to look up the entry mode again on
   * every run.
   */
  private int registrationId;  
  private int mode;

  XSDDiagramSettings settings = new XSDDiagramSettings();
  /**
   * Lookup from an element's getSelf() value to its XSDComponent, used by canProvide and provide;
   * reset empties it.
   */
  HashMap componentsByElement = new HashMap();


@Override
 public
final
void
  initialize(DocumentEngine context)
{
  this.context = context;

  this.registrationId = context.resolveVersion(this);
  this.mode = context.getEntryType(registrationId);
  // Modes 0 and 1 skip image registration and toolkit setup entirely.
  switch (mode)
  {
    case 0:
    case 1: return;

    default:
      registerImages(context.getQueryEngine());
      DiagramExporter.initToolkit();
  }
}


/**
 * Drops all per-run state, including the lookup table and the PNG writer session, so the next run
 * starts empty.
 */
private
void
  reset()
{
  componentsByElement.clear();
  currentComponent = null;
  currentIW = null;
  session = null;
}


@Override
 public
final
void
  start()
{
  reset();
  // The mode is read again here, so a change of entry type between runs takes effect at the next
  // start.
  this.mode = context.getEntryType(registrationId);
  // replaceMode is on only in mode 4; the trial watermark only in the trial mode 3.
  settings.replaceMode = (mode == 4);
  settings.trial = (mode == 3);
  session = new PngWriter();
}


@Override
 public
final
void
  stop()
{
  reset();
}


private XSDComponent currentComponent = null;
private DiagramExporter currentIW = null;


@Override
 public
final
boolean
  canProvide(DSMElement element)
{
  // While provide has selected a component, any element is answered from it. Otherwise the element
  // is looked up in the table, and an unknown element or one without a diagram gives false.
  XSDComponent cmp = (currentComponent != null)
    ? currentComponent
    : (XSDComponent) componentsByElement.get(element.getSelf());

  if ((cmp != null) && cmp.hasDiagram())
    return true;
  else
    return false;
}


@Override
 public
final
void
  provide(DSMElement elem)
{
  // An element missing from the table leaves currentComponent null; getTitle then returns null,
  // and writeTo and render do nothing.
  currentComponent = (XSDComponent) componentsByElement.get(elem.getSelf());
  XSDDiagramSettings settings = this.settings;

  // Keeps the width limits consistent on the shared settings object. For example, minBoxWidth 100
  // with maxBoxWidth 80 raises the max to 100, and a maxTextWidth of 0 then also becomes 100.
  if (settings.maxBoxWidth < settings.minBoxWidth)
    settings.maxBoxWidth = settings.minBoxWidth;

  if (settings.maxTextWidth <= 0)
    settings.maxTextWidth = settings.maxBoxWidth;
}


@Override
 public
final
void
  release()
{
  currentComponent = null;
  currentIW = null;
}


@Override
 public
final
String
  getMimeType()
{
  return "PNG";
}


PngWriter session;

@Override
 public
final
String
  getTitle()
{
  if (currentComponent != null)
  {
    XSDComponent cmp = currentComponent;
    // If getKindName gives "element" and the local name is "order", the title is "element_order";
    // a component without a QName gives the kind name alone.
    StringBuffer fileName = new StringBuffer();
    fileName.append(cmp.getKindName());

    QName qname = cmp.getQName();
    if (qname != null)
      fileName.append('_').append(qname.getLocalName());

    return fileName.toString();
  }
  else
    return null;
}


@Override
 public
final
void
  writeTo(OutputStream out)
{
  if (currentComponent != null)
  {
    // The exporter is created once per selected component from createDiagram(true) and reused by
    // later writes and by render until release clears it.
    if (currentIW == null)
    {
      XSDComponent cmp = currentComponent;
      currentIW = new DiagramExporter(cmp.createDiagram(true));
    }

    currentIW.writeImage(out);
  }
}


@Override
 public
final
void
  render(DSMElement elem, ImageMapHandler gen) throws DSMException
{
  // Without a prior writeTo for this element there is no exporter, and no image map is produced.
  if (currentIW != null)
  {
    DSM dsm = elem.getDocument();
    try
    {
      currentIW.renderDiagram(dsm, gen);
    }
    catch (SelleViaException bx)
    {
      // Library exceptions are wrapped directly; any other Throwable is also turned into a
      // DSMException, so callers see only that type.
      throw new DSMException(bx);
    }
    catch (Throwable t)
    {
      throw new DSMException(t, t);
    }
  }
}


@Override
 public
final
int
  getWidth()
{
  return mode;
}


@Override
 public
final
int
  getStatus()
{
  return mode;
}


@Override
 public
final
int
  getHeight()
{
  return registrationId;
}


@Override
 public
final
String
  getName()
{
  return "SelleVia/XML DiagramKit";
}


@Override
 public
final
String
  getDescription()
{
  return "2.0";
}


@Override
 public
final
int
  getOrder()
{
 return 33554432;
}


@Override
 public
final
String
  getExtension()
{
  return "sellevia-xml-diagramkit2";
}


@Override
 public
final
int
  getPriority()
{
  return 428587915;
}


private static String resourcePath = "/xyz/sellevia/xml/xsd/resources/flexquery.properties";


/**
 * Runs the registration only once per query engine: declareType at the end marks this class, and
 * hasType then skips the whole block on later calls.
 */
private
void
  registerImages(FunctionRegistry sess)
{
  if (!sess.hasType(getClass()))
  {
    //register components
    XSDComponent.registerBaseProperties(sess);
    XSDElement.registerProperties(sess);
    XSDGlobalElement.registerProperties(sess);
    XSDType.registerProperties(sess);
    XSDGroup.registerProperties(sess);
    XSDGroupRef.registerProperties(sess);
    XSDCompositor.registerProperties(sess);
    XSDElementWildcard.registerProperties(sess);
    XSDAttribute.registerProperties(sess);
    XSDGlobalAttribute.registerProperties(sess);
    XSDAttributeWildcard.registerProperties(sess);
    XSDAttributeGroup.registerProperties(sess);
    XSDAttributeGroupAbnormality.registerProperties(sess);
    XSDAlternative.registerProperties(sess);
    XSDAssertion.registerProperties(sess);
    XSDConstraint.registerProperties(sess);
    XSDConstraintSelector.registerProperties(sess);
    XSDConstraintField.registerProperties(sess);
    XSDProperty.registerProperties(sess);
    XSDPropertyRow.registerProperties(sess);
    XSDDiagramSettings.registerProperties(sess);

    //register global attributes/functions
    ComponentAssociation.registerComponentFunctions(sess);
    AttributeAssociation.registerAttributeFunctions(sess);
    XSDDiagramSettingsProvider.registerDefinition(sess);
    AddPropertyRowFunction.registerFunction(sess);


    // A missing or unreadable properties file is tolerated; the type is still declared, so no
    // later call retries the load.
    URL resourceUrl = getClass().getResource(resourcePath);
    if (resourceUrl != null)
    {
      try
      {
        sess.loadDefinitions(resourceUrl, XMLResources.DEFAULT);
      }
      catch (IOException iox)
      {
        // ignore it if the properties could not be loaded
      }
    }

    sess.declareType(getClass());
  }
}


/**
 * Finds the active DiagramKit through the template's DSM type; any other image provider raises
 * DiagramKitException.
 */
static
DiagramKit
  fromContext(
    TemplateParamContext ctx)
{
  DSMImageProvider prv = ctx.getDsmType().getImageProvider();
  if (prv instanceof DiagramKit)
    return (DiagramKit) prv;
  else
    throw new DiagramKitException("XSD Diagram Kit not activated!");
}


}
