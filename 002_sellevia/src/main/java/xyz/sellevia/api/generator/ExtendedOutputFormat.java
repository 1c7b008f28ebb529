/*
 * Subtype of OutputFormat that declares no members of its own.
 */
package xyz.sellevia.api.generator;

public interface ExtendedOutputFormat extends OutputFormat{
}
