package xyz.sellevia.generator;

import xyz.sellevia.element.HyperKey;

/**
 * The generator's hyper key. isArray is set when the key expression yields
 * an array of values; a required key is locked.
 */
final
class ArgumentBinding extends HyperKey {

	boolean isArray = false;

	final boolean isLocked() {
		return isRequired();
	}
}
