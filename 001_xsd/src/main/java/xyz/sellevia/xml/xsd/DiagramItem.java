/*
 * Factory that builds a fresh DiagramNode for one diagram entry.
 */
package xyz.sellevia.xml.xsd;

interface DiagramItem
{

  public
  DiagramNode
    create();

}
