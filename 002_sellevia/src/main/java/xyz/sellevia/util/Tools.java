package xyz.sellevia.util;

import xyz.sellevia.api.util.Binary;

/**
 * Helpers of the template files: format versions, hex digests, tag hashes and the product and
 * system information written into a template's header.
 */
public final class Tools {

    public static final Object[] EMPTY_ARGS = MathUtil.EMPTY_ARRAY;

    private Tools() {
    }

    /**
     * A format version number as text, one digit a level: 279 gives "2.7.9".
     */
    public static String toVersion(int version) {
        String digits = Integer.toString(version);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) sb.append('.');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static String productName() {
        return MathUtil.getProductName();
    }

    public static String productVersion() {
        return MathUtil.getVersion();
    }

    /**
     * The product's author, the third product text after name and version (MathUtil.pickThird):
     * a hidden text, shown as its opaque token.
     */
    public static String productAuthor() {
        return MathUtil.pickThird();
    }

    /**
     * Two lower-case hex digits a byte.
     */
    public static String toHex(byte[] bytes) {
        return MathUtil.toHex(bytes);
    }

    /**
     * The bytes of hex text; NumberFormatException on an odd length or a non-hex digit.
     */
    public static byte[] fromHex(String hex) {
        try {
            if (hex != null)
                return Binary.parseHex(hex).getBytes();
        } catch (java.text.ParseException e) {
        }
        throw new NumberFormatException("Invalid hex text: " + hex);
    }

    /**
     * The code a tag or name is matched by (the same as MathUtil.codeOf); 0 for null.
     */
    public static int hash(String s) {
        return MathUtil.hash(s);
    }

    /**
     * The licence kind of a licence type's hash. The known licence types are hidden texts that
     * this build does not hold, so no type is recognized: every hash gives kind 0.
     */
    public static int classify(int typeHash) {
        return 0;
    }

    public static Object[] resize(Object[] array, int length) {
        return MathUtil.truncate(array, length);
    }

    /**
     * The Java runtime that runs the program.
     */
    public static String runtimeInfo() {
        return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
    }

    /**
     * The operating system the program runs on.
     */
    public static String systemInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " (" + System.getProperty("os.arch") + ")";
    }

    /**
     * The licensee named when a template has none: a hidden text, shown as its opaque token.
     */
    public static String defaultLicensee() {
        return MathUtil.labels()[0];
    }
}
