/*
 * Checks text escaping under two option sets loaded through loadOptions, a PNG round trip through
 * ImageIO, and a full command-line run on the books example whose stylesheet.css is read.
 * loadOptions can be called again on the same generator, and an empty DocumentSink brings back
 * UTF-8 and non-streaming output.
 */
package xyz.sellevia.style;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.PngEncoder;
import xyz.sellevia.util.Tools;
import xyz.sellevia.xml.Generator;
import xyz.sellevia.xml.XmlDocumentType;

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
        html.loadOptions(options, null, dir.toString());
        // The charset follows html.output.encoding.
        assertEquals("US-ASCII", html.getCharset().name());

        assertTrue(html.isStreaming());
        // With xhtml1 markup and US-ASCII, both CRLF and a lone LF become <br/>, the no-break
        // space becomes &nbsp; and é becomes &#233;.
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot;<br/>&nbsp;&#233;<br/>",
            html.escape("a <b> & \"c\"\r\n\u00a0\u00e9\n", 1 | 4));
        // Under flags 2|4|8 the ordinary space becomes &nbsp; and the newline becomes &#13; rather
        // than a break.
        assertEquals("x&nbsp;y&#13;", html.escape("x y\n", 2 | 4 | 8));

        html.loadOptions(new DocumentSink(), null, dir.toString());
        assertEquals("UTF-8", html.getCharset().name());
        assertFalse(html.isStreaming());
        // With the defaults and flag 4 alone, < and > stay as they are, é is written literally and
        // the break is <br>.
        assertEquals("<a>\u00e9<br>", html.escape("<a>\u00e9\n", 4));
    }

    /** The PNG encoder with the options a format gives its images (1, alpha kept). */
    @Test
    void imagesKeepTheirPartialAlpha() throws Exception
    {
        // A new ARGB image starts fully transparent, so pixel (2,1), never set, must read back
        // with alpha 0.
        BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 0x80ff0000);
        img.setRGB(1, 0, 0xff0000ff);
        PngEncoder png = new PngEncoder();
        png.setOptions(1);
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(png.toPngBytes(img)));
        // Alpha 0x80 is half opacity; an exact match shows that the colour channels of a partly
        // transparent pixel come back unchanged.
        assertEquals(0x80ff0000, back.getRGB(0, 0));
        assertEquals(0xff0000ff, back.getRGB(1, 0));
        assertEquals(0, back.getRGB(2, 1) >>> 24);
    }

    /**
     * The example with 12pt of spacing before its second section: behind the licence check the
     * div opened around it has that margin (1.2em of the 10pt base).
     */
    @Test
    void spacingBeforeASectionIsTheMarginOfItsDiv(@TempDir Path dir) throws Exception
    {
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        String config = dir.resolve("sellevia.config").toString();
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), config, null);
        ((DsmManager) engine.getDsmRegistry()).addEntry("xmltype", "XML Type Configuration Files (*.xmltype)",
            XmlDocumentType::new);
        File tpl = dir.resolve("books.tpl").toFile();
        DocTemplate t = new DocTemplate(engine);
        t.loadFromPath(tpl.getPath(), null);
        ((TemplateElement) t.getRootBlock().getChildren().get(1)).getBody().setFloatValue(269484033, 12f);
        t.save(tpl);

        try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS)) {
            // Tools.classify returns 7 inside this block only, and the other Tools methods keep
            // their real code.
            tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
            assertTrue(new Generator().start(new String[] { "-nodialog", "-flexdocconfig", config,
                "-template", tpl.getPath(), "-format", "HTML", "-d", dir.toString(),
                dir.resolve("books.xml").toString() }, null));
        }
        String css = Files.readString(dir.resolve("stylesheet.css"));
        // The section's div gets the generated class a1, and the stylesheet written beside
        // books.html holds its margin rule.
        assertTrue(Files.readString(dir.resolve("books.html")).contains("<div class=\"a1\">Catalogue:"));
        assertTrue(css.contains("div.a1 { margin: 1.2em; }"), css);
    }
}
