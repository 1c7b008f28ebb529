/*
 * Base class for content components that can sit inside groups, holding an inherited flag and a
 * list of enclosing groups that is created on demand.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;

/**
 * Components that belong to groups.
 */
public abstract class XSDGroupMember extends ContentComponent
{
  
  boolean inherited = false;
  /**
   * Stays null until EnclosingGroupsHandler first reads it and stores an empty Vector.
   */
  Vector enclosingGroups = null;   // enclosing XSDGroups
  
  XSDGroupMember(DiagramKit kit, Object definition)
  {
    super(kit, definition);
  }

  /**
   * These definitions register the two fields with the flexquery layer through handlers that read
   * and write the fields directly.
   */
  static final PropertyDef enclosingGroupsProperty = new PropertyDef(
    "enclosingGroups", ValueTypes.VECTOR, new EnclosingGroupsHandler());

  static final PropertyDef inheritedProperty = new PropertyDef(
    "inherited", ValueTypes.BOOLEAN, 16, new InheritedHandler());
  
}
