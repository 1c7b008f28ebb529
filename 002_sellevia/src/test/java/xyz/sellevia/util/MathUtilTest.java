package xyz.sellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class MathUtilTest
{
    @Test
    void templateTagsAreMatchedByHashCode()
    {
        assertEquals("TEMPLATE_TYPE".hashCode(), MathUtil.codeOf("TEMPLATE_TYPE"));
    }

    @Test
    void cipherTablesGiveOneOpaquePiecePerByte()
    {
        byte[] table = { 0, 105, -68 };
        assertArrayEquals(new String[] { "00", "69", "bc" },
            StringUtil.splitToArray(MathUtil.decode(table, 27726238), '$'));
        assertArrayEquals(new String[] { "00", "69", "bc" },
            StringUtil.splitToArray(MathUtil.transform(table, 25822034), "\n$\n", false));
        assertEquals(3, StringUtil.splitToArray(MathUtil.transform(table, 85068198), '$').length);
    }

    @Test
    void licenceEntriesReadFromFilesAreNeverUsable()
    {
        String[] labels = MathUtil.labels();
        Properties src = new Properties();
        src.setProperty(labels[8], "SomeType");
        src.setProperty(labels[4], "Someone");
        IntHashMap entry = MathUtil.readSingleEntry(src, labels);
        MathUtil.initEntry(entry, null);
        assertEquals(5, entry.getInt(-1349790145));
        assertEquals(1, entry.getInt(-1439978625));
        assertFalse(MathUtil.isUsable(entry));
    }

    @Test
    void versionsAreCompatibleByMajorVersion()
    {
        assertTrue(MathUtil.versionsCompatible("2.5", "2.0.1"));
        assertFalse(MathUtil.versionsCompatible("2.5", "3.0"));
        assertFalse(MathUtil.versionsCompatible(null, "3.0"));
    }

    @Test
    void typeNameCarriesTheVersionLevelAboveOne()
    {
        assertEquals("AB", MathUtil.extension("A/B", 0x01130000));
        assertEquals("AB12", MathUtil.extension("A B", 0x12000000));
        assertEquals("AB".hashCode(), MathUtil.typeIdOf("AB"));
    }

    @Test
    void resizedArraysKeepTheirElementType()
    {
        String[] a = MathUtil.truncate(new String[] { "a", "b", "c" }, 2);
        assertArrayEquals(new String[] { "a", "b" }, a);
        assertEquals(String[].class, ((Object) MathUtil.grow(a, 4)).getClass());
    }

    @Test
    void queryValuesConvert()
    {
        assertEquals(Boolean.TRUE, MathUtil.toBoolean("TRUE"));
        assertEquals(Boolean.FALSE, MathUtil.toBoolean(Double.valueOf(0)));
        assertEquals(Boolean.FALSE, MathUtil.toBoolean(null));
        assertTrue(Double.isNaN(MathUtil.toNumber("x").doubleValue()));
        assertEquals(Integer.valueOf(3), MathUtil.toInt("3.7"));
        assertNull(MathUtil.toInt(null));
    }

    @Test
    void valuesCompareByKindAndCase()
    {
        assertTrue(MathUtil.compareValues(Integer.valueOf(2), Double.valueOf(10), true) < 0);
        assertEquals(0, MathUtil.compareValues("abc", "ABC", false));
        assertTrue(MathUtil.compareValues("abc", "ABC", true) > 0);
        assertTrue(MathUtil.compareValues(null, "a", true) < 0);
    }

    @Test
    void roundingToDecimals()
    {
        assertEquals(1.3f, MathUtil.round(1.25f, 1), 1e-6);
        assertEquals(2, MathUtil.round(1.5f));
        assertEquals(32, MathUtil.capacityFor(16, 16));
    }
}
