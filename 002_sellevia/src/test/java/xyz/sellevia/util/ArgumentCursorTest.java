package xyz.sellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.util.DocumentSink;

class ArgumentCursorTest
{
    @TempDir
    File dir;

    @Test
    void argumentFileSplitsOnWhitespaceAndQuotesJoinText() throws Exception
    {
        File f = new File(dir, "args.txt");
        Files.write(f.toPath(), "-template  t.tpl\n-d 'out dir' a\"b c\"d \"open".getBytes(StandardCharsets.ISO_8859_1));
        ArgumentCursor c = new ArgumentCursor(f.getPath());
        String[] read = new String[7];
        int n = 0;
        while (c.hasMore()) read[n++] = c.next();
        assertArrayEquals(new String[] { "-template", "t.tpl", "-d", "out dir", "ab cd", "open", null }, read);
    }

    @Test
    void requiredValueMustNotBeAnOption()
    {
        ArgumentCursor c = new ArgumentCursor(new String[] { "-d", "-quiet" });
        c.next();
        Exception e = assertThrows(Exception.class, c::nextRequiredValue);
        assertEquals("Missed value of option '-d'", e.getMessage());

        ArgumentCursor t = new ArgumentCursor(new String[] { "-time", "1", "2", "-time", "3" });
        t.next();
        assertArrayEquals(new String[] { "1", "2" }, t.nextPair(2));
        t.next();
        assertEquals("Missed value of option '-time'", assertThrows(Exception.class, () -> t.nextPair(2)).getMessage());
    }

    @Test
    void optionNamesMatchIgnoringCaseWithOrWithoutValue()
    {
        assertTrue(CliSupport.matchesOption("-Quiet=false", "-quiet"));
        assertFalse(CliSupport.matchesOption("-quieter", "-quiet"));
        assertTrue(CliSupport.hasValidValue("-quiet", "-quiet"));
        assertTrue(CliSupport.hasValidValue("-quiet=TRUE", "-quiet"));
        assertFalse(CliSupport.hasValidValue("-quiet=yes", "-quiet"));
        assertEquals("-p:", StringUtil.findOption("-p:a=b", OptionConstants.paramSwitches));
    }

    @Test
    void putOptionStoresNamedValuesAndCollectsRepeats()
    {
        DocumentSink params = new DocumentSink();
        assertTrue(CliSupport.putOption("-p:title=Doc", "-p:", null, params, "param.", ".value"));
        assertTrue(CliSupport.putOption("-Ptitle", "-P", "Other", params, "param.", ".value"));
        assertEquals(new Vector(Arrays.asList("Doc", "Other")), params.get("param.title.value"));
        assertFalse(CliSupport.putOption("-p:title", "-p:", null, params));

        DocumentSink options = new DocumentSink();
        assertTrue(CliSupport.putOption("-o:fonts=false", "-o:", null, options));
        assertEquals("false", options.get("fonts"));
    }
}
