package xyz.sellevia.generator;

import java.io.PrintWriter;

/**
 * The text sink the generator context writes the output through: a print writer (the output
 * file) or a string buffer (a stock section rendered to text). It counts the characters written
 * and knows whether the output stands at the start of a line.
 */
public final class TextOutput {

    private static final String LINE_SEPARATOR = System.lineSeparator();

    private PrintWriter writer;
    private StringBuffer buffer;

    /**
     * Number of characters written so far.
     */
    long charCount = 0;

    /**
     * True when nothing has been written since the last line break.
     */
    boolean atLineStart = false;

    TextOutput(PrintWriter writer) {
        this.writer = writer;
    }

    TextOutput(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Writes further output to the given writer, keeping the count and line state.
     */
    final void setWriter(PrintWriter writer) {
        this.writer = writer;
        this.buffer = null;
    }

    private void put(String text) {
        if (writer != null)
            writer.write(text);
        else
            buffer.append(text);
        charCount += text.length();
    }

    /**
     * Writes text; the output no longer stands at a line start.
     */
    final void write(String text) {
        put(text);
        atLineStart = false;
    }

    /**
     * Writes data as it is; the line state follows its last character.
     */
    final void writeRaw(String data) {
        if (data.length() > 0) {
            put(data);
            atLineStart = data.charAt(data.length() - 1) == '\n';
        }
    }

    /**
     * Ends the current line, unless the output already stands at a line start.
     */
    final void newLine() {
        if (!atLineStart)
            lineBreak(true);
    }

    /**
     * Writes a line break; with always false, only when the output is not at a line start.
     */
    final void lineBreak(boolean always) {
        if (always || !atLineStart) {
            put(LINE_SEPARATOR);
            atLineStart = true;
        }
    }
}
