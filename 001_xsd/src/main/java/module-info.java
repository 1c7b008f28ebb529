module sellevia.xml.diagramkit
{
  requires javafx.base;
  requires javafx.swing;
  requires javafx.graphics;
  requires sellevia.xml;
  // Lets sellevia.xml read resources in this package, such as the flexquery properties file.
  opens  xyz.sellevia.xml.xsd.resources to sellevia.xml;

  provides xyz.sellevia.xml.XMLImageProvider   with xyz.sellevia.xml.xsd.DiagramKit;
}
