package xyz.sellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringUtilMessagesTest
{
    @Test
    void messageFormatsFillNumberedArguments()
    {
        assertEquals("Missing 'x'\nat y specification",
            StringUtil.replaceArgs("Missing '%1%'\nat %2% specification", "x", "y"));
        StringBuffer sb = new StringBuffer("> ");
        StringUtil.appendFormat(sb, "%1% %2%px %3%; height: %2%px", "solid", "2", "red");
        assertEquals("> solid 2px red; height: 2px", sb.toString());
    }

    @Test
    void splitWithTwoArgumentsKeepsEmptyFields()
    {
        assertEquals(Arrays.asList("a", "", "b"), StringUtil.split("a;;b", ';'));
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.parseList(" a , b ", ',', true));
    }

    @Test
    void quotesAndSpecialRuns()
    {
        assertEquals("abc", StringUtil.unquote("'abc'"));
        assertEquals("'abc", StringUtil.unquote("'abc"));
        assertEquals("a", StringUtil.trim("  a ", ' '));
        assertEquals(1, StringUtil.indexOfSpecial("a<b>c", 0));
        assertEquals(2, StringUtil.indexOfSpecialEnd("a<b>c", 1));
        String[] names = { "a", "b" };
        assertEquals(1, StringUtil.indexOfIdentity(new String("b"), names));
        assertEquals(-1, StringUtil.indexOfIdentity("c", names));
        assertEquals(-1, StringUtil.indexOfIdentity(null, names));
    }
}
