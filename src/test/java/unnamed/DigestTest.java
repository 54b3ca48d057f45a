/*
 * Checks that Digest gives the lowercase MD5 hex for the empty string, "abc" and an 80-byte text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestTest {

    /**
     * Feeds the whole text in one update call, then reads the hex result.
     */
    private static String md5(String text) {
        Digest digest = new Digest();
        digest.update(text);
        return digest.digest();
    }

    @Test
    public void givesTheMd5HexOfTheSignInHashes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
        // 80 bytes: crosses a 64-byte block and pads into a second one.
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
