/*
 * Declares a package-private final class with no members.
 */
package xyz.sellevia.xml.xsd;

final class ShowSubstGroupSwitchMap
{
}
