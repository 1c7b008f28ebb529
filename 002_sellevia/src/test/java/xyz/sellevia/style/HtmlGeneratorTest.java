package xyz.sellevia.style;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;

/**
 * The HTML format as the engine hands it out for "-format HTML": its -o: options and the escaping
 * of the text it writes.
 */
class HtmlGeneratorTest
{
    @Test
    void optionsSetMarkupAndEncodingOfTheEscapedText(@TempDir Path dir) throws Exception
    {
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), dir.resolve("sellevia.config").toString(), null);
        HtmlGenerator html = (HtmlGenerator) engine.createOutputFormat("HTML");
        DocumentSink options = new DocumentSink();
        options.putValue("html.output.markup", "xhtml1");
        options.putValue("html.output.encoding", "US-ASCII");
        html.writeDocument(options, null, dir.toString());
        assertEquals("US-ASCII", html.getCharset().name());

        assertTrue(html.isStreaming());
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot;<br/>&nbsp;&#233;<br/>",
            html.escape("a <b> & \"c\"\r\n\u00a0\u00e9\n", 1 | 4));
        assertEquals("x&nbsp;y&#13;", html.escape("x y\n", 2 | 4 | 8));

        html.writeDocument(new DocumentSink(), null, dir.toString());
        assertEquals("UTF-8", html.getCharset().name());
        assertFalse(html.isStreaming());
        assertEquals("<a>\u00e9<br>", html.escape("<a>\u00e9\n", 4));
    }
}
