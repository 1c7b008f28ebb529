package xyz.sellevia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Passes a text stream on without the UTF-8 signature (byte order mark) that an editor may have
 * put at its start.
 */
public final class SignatureFilterStream extends PushbackInputStream {

    private boolean checked = false;

    public SignatureFilterStream(InputStream in) {
        super(in, 3);
    }

    private void skipSignature() throws IOException {
        checked = true;
        byte[] head = new byte[3];
        int n = 0, r;
        while (n < 3 && (r = super.read(head, n, 3 - n)) > 0)
            n += r;
        if (n == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)
            return;
        if (n > 0)
            unread(head, 0, n);
    }

    @Override
    public int read() throws IOException {
        if (!checked) skipSignature();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!checked) skipSignature();
        return super.read(b, off, len);
    }
}
