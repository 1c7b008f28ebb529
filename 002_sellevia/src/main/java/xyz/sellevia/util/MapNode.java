/*
 * Entry in an ObjectIntMap bucket chain, holding a key, its int value and the next node.
 */
package xyz.sellevia.util;

final class MapNode
{


Object key;


int value;


MapNode next;


MapNode(Object key, int value, MapNode next)
  {
  this.value = value;
  this.next = next;
  this.key = key;
  return;
  }


} // class MapNode
