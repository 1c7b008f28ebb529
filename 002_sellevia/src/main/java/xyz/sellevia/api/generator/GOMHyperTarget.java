/*
 * Type with no methods; it only exposes its class object as CLASS.
 */
package xyz.sellevia.api.generator;

public interface GOMHyperTarget{
	public static final Class CLASS = xyz.sellevia.api.generator.GOMHyperTarget.class;
}
