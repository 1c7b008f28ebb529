package xyz.sellevia.generator;

/**
 * Image type codes shared by GomRegistrar's lookups, the image writer and the RTF image output:
 * 0 unknown, 1 WMF, 2 EMF, 3 JPG, 4 GIF, 5 PNG, 6 BMP, 7 SVG.
 */
final class ImageFormats {

	private ImageFormats() {
	}

	/** File name extension of each image type code, with the dot; empty for an unknown type. */
	static final String[] extensions = {
		"", ".wmf", ".emf", ".jpg", ".gif", ".png", ".bmp", ".svg"
	};

	/** Leading bytes of a GIF file ("GIF8"). */
	static final byte[] GIF_SIGNATURE = { 0x47, 0x49, 0x46, 0x38 };

	/** Leading bytes of a PNG file. */
	static final byte[] PNG_SIGNATURE = { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };

	/** Leading bytes of a JPEG file (start of image marker). */
	static final byte[] JPG_SIGNATURE = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF };

	/** Leading bytes of a BMP file ("BM"). */
	static final byte[] BMP_SIGNATURE = { 0x42, 0x4D };

	/** Leading bytes of an EMF file: the type of its header record, 1, as a little-endian int. */
	static final byte[] EMF_SIGNATURE = { 0x01, 0x00, 0x00, 0x00 };
}
