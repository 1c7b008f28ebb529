package xyz.sellevia.generator;

import xyz.sellevia.core.generator.FunctionGroups;

/**
 * Constants shared by the generator object model: the request classes of its properties and the
 * image header signatures that ImageInfo checks.
 */
final class GeneratorConstants {

	private GeneratorConstants() {
	}

	/** Request classes of the generator object model properties; see {@link FunctionGroups}. */
	static final Class[] PROPERTY_SCOPE = FunctionGroups.GENERATOR;

	/** Leading bytes of a placeable WMF file (its key, 0x9AC6CDD7, little-endian). */
	static final byte[] WMF_SIGNATURE = { (byte) 0xD7, (byte) 0xCD, (byte) 0xC6, (byte) 0x9A };

	/** Signature of the EMF header record (" EMF"), 40 bytes into the file. */
	static final byte[] EMF_SIGNATURE = { 0x20, 0x45, 0x4D, 0x46 };
}
