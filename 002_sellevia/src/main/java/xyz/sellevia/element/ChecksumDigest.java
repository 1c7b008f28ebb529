package xyz.sellevia.element;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One digest of a template's checksum: 16 bytes over the strings fed to it in order. DocTemplate
 * keeps two of them, the header digest and the content digest, and stores them one after the
 * other in the checksum tag.
 */
final class ChecksumDigest
{
    private MessageDigest digest;
    
    ChecksumDigest() throws NoSuchAlgorithmException
    {
        digest = MessageDigest.getInstance("MD5");
    }
    
    final void update(String data)
    {
        digest.update(data.getBytes(StandardCharsets.UTF_8));
    }
    
    final byte[] digest()
    {
        return digest.digest();
    }
}
