/*
 * Checked exception that LPathParser.advance throws when no character is left to read.
 */
package xyz.sellevia.lpath;

final class EndOfInput
  extends Exception
{
  public EndOfInput ()
  {}
}
